/*
 * Holds one uncertainty entry: a data-set coordinate, a keyword, and an optional instance name,
 * constant value and unit. It renders the entry as one comma-separated row, and the matching
 * column titles are looked up as a localized message through the mediator. Equality and hashing
 * cover all five fields, nulls included.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachMediator;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class MachUncertaintyEntry
{
	/**
	 * Pairs the message key HEADER with its six column titles, which line up with the six values
	 * toString writes.
	 */
	@I18NMessage(value="Effective Coordinate,Effective Time,Keyword,Instance Name,Constant value,Constant Value Unit")
	public static final String HEADER = "Mach.UNCERTAINTY_ENTRY_HEADER";
	
	private MachDataSetCoordinate coordinate;
	private MachKeyword keyword;
	private String instanceName;
	private Double constantValue;
	private MachUnit unit;
	
	/**
	 * No argument is checked. Coordinate and keyword must be non-null before toString is called,
	 * because toString dereferences them; the other three may be null.
	 */
	public MachUncertaintyEntry(MachDataSetCoordinate coordinate, MachKeyword keyword, String instanceName, Double constantValue, MachUnit unit)
	{
		this.coordinate = coordinate;
		this.keyword = keyword;
		this.instanceName = instanceName;
		this.constantValue = constantValue;
		this.unit = unit;
	}
	
	/**
	 * Returns whatever the mediator's findMsg yields for HEADER, so the mediator must be non-null.
	 */
	public static String getColumnHeaders(MachMediator mediator)
    {
    	return mediator.findMsg(HEADER);
    }
	
	public String toString()
	{
		// Effective time is the coordinate's "date_time" attribute. A null optional field becomes
		// an empty column, so an entry with no instance name, value or unit ends in "keyword,,,".
		return
			(
					coordinate.getObject() + "," +
					coordinate.getAttributes().getAttribute("date_time") +  "," +
					keyword.getName()+ "," +
					(instanceName != null ? instanceName : "") + "," +
					(constantValue != null ? constantValue : "") + "," +
					(unit != null ? unit.getName() : "")
			);
	}

	public MachDataSetCoordinate getCoordinate()
	{
		return coordinate;
	}

	public MachKeyword getKeyword()
	{
		return keyword;
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public Double getConstantValue()
	{
		return constantValue;
	}

	public MachUnit getUnit()
	{
		return unit;
	}
	
	
	/**
	 * Each setter changes what equals and hashCode see, so an entry held in a hash set or used as
	 * a map key should not be changed in place.
	 */
	public void setCoordinate(MachDataSetCoordinate coordinate)
	{
		this.coordinate = coordinate;
	}

	
	public void setKeyword(MachKeyword keyword)
	{
		this.keyword = keyword;
	}

	
	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}

	
	public void setConstantValue(Double constantValue)
	{
		this.constantValue = constantValue;
	}

	
	public void setUnit(MachUnit unit)
	{
		this.unit = unit;
	}

	public boolean equals(Object o)
	{
		if (o == this) return true;
		if (!(o instanceof MachUncertaintyEntry)) return false;
		MachUncertaintyEntry other = (MachUncertaintyEntry) o;
		// Letting the other object veto through canEqual allows a subclass that overrides it to
		// refuse equality with plain entries, which keeps equals symmetric.
		if (!other.canEqual(this)) return false;
		Object this$constantValue = getConstantValue();Object other$constantValue = other.getConstantValue();
		if (this$constantValue == null ? other$constantValue != null : !this$constantValue.equals(other$constantValue)) return false;
		Object this$coordinate = getCoordinate();Object other$coordinate = other.getCoordinate();
		if (this$coordinate == null ? other$coordinate != null : !this$coordinate.equals(other$coordinate)) return false;
		Object this$keyword = getKeyword();Object other$keyword = other.getKeyword();
		if (this$keyword == null ? other$keyword != null : !this$keyword.equals(other$keyword)) return false;
		Object this$instanceName = getInstanceName();Object other$instanceName = other.getInstanceName();
		if (this$instanceName == null ? other$instanceName != null : !this$instanceName.equals(other$instanceName)) return false;
		Object this$unit = getUnit();Object other$unit = other.getUnit();return this$unit == null ? other$unit == null : this$unit.equals(other$unit);
	}
	
	protected boolean canEqual(Object other)
	{
		return other instanceof MachUncertaintyEntry;
	}
	
	public int hashCode()
	{
		// The hash starts at 1, multiplies by 59 before adding each field's hash, and uses 43 for
		// a null field, so all-null fields give 1244954382. It reads the same fields equals
		// compares, so equal entries hash equally.
		int PRIME = 59;int result = 1;Object $constantValue = getConstantValue();result = result * PRIME + ($constantValue == null ? 43 : $constantValue.hashCode());Object $coordinate = getCoordinate();result = result * PRIME + ($coordinate == null ? 43 : $coordinate.hashCode());Object $keyword = getKeyword();result = result * PRIME + ($keyword == null ? 43 : $keyword.hashCode());Object $instanceName = getInstanceName();result = result * PRIME + ($instanceName == null ? 43 : $instanceName.hashCode());Object $unit = getUnit();result = result * PRIME + ($unit == null ? 43 : $unit.hashCode());return result;
	}
}
