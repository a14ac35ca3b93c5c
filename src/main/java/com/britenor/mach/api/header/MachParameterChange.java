package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Lombok generates the getters used elsewhere, such as getCoordinate, along with setters, equals
 * and hashCode over all three fields.
 */
@Data
@I18NResourceBundle(baseName="MachBundle")
public class MachParameterChange 
{	
	/**
	 * The message text is two comma separated column titles, so it fills the first two cells of
	 * the keyword row.
	 */
	@I18NMessage("Effective Coordinate,Effective Time")
	public static final String HEADER = "Mach.PARAMETER_CHANGE_HEADER";
		
	private MachDataSetCoordinate coordinate;
	private List<MachParameterValue> values;
	private MachMediator mediator;

	/**
	 * This class creates a parameter change header row item
	 * 
	 * @param coordinate
	 * @param values
	 * @param mediator
	 */
	public MachParameterChange(MachDataSetCoordinate coordinate, List<MachParameterValue> values, MachMediator mediator)
	{
		this.coordinate = coordinate;
		this.values = values;
		this.mediator = mediator;
	}
	
	/**
	 * Return a List<String> of the Column Headers for the Parameter Change Data Section.
	 *  1. Keyword Strings separated by commas.
	 *  2. Units Strings separated by commas.
	 *  3. Value Source Strings separated by commas.
	 * 
	 * @return List<String>
	 */
	public List<String> getColumnHeaders()
	{
		List<String> results = new ArrayList<String>();
		
		StringBuffer sb = new StringBuffer();
		
		// The header message supplies two cells, which the units and value source rows match with
		// two leading cells of their own.
		sb.append(mediator.findMsg("Mach.PARAMETER_CHANGE_HEADER"));
		
		for (MachParameterValue mpv : values)
		{
			// The comma is appended before any null check, so a skipped value still leaves an
			// empty cell and columns stay aligned with the values list.
			sb.append(",");
			
			if (mpv == null || mpv.getKeyword() == null || mpv.getKeyword().getName() == null)
			{
				continue;
			}
			
			sb.append(mpv.getKeyword().getName());
		}
		
		results.add(sb.toString());
		
		sb = new StringBuffer();
		
		// Two leading unit cells match the two header columns: "none" for the coordinate and
		// "string" for the time.
		sb.append(mediator.getUnitsFactory().getUnitForInternal("none").getName());
		sb.append(",");
		sb.append(mediator.getUnitsFactory().getUnitForInternal("string").getName());
		
		for (MachParameterValue mpv : values)
		{
			sb.append(",");
			
			if (mpv == null || mpv.getValue() == null || mpv.getValue().getUnit() == null || mpv.getValue().getUnit().getName() == null)
			{
				continue;
			}
			
			sb.append(mpv.getValue().getUnit().getName());
		}
		
		results.add(sb.toString());
		
		sb = new StringBuffer();
		
		sb.append(MachValueSources.STORED_VALUE.getName());
		sb.append(",");
		sb.append(MachValueSources.STORED_VALUE.getName());
		
		for (MachParameterValue mpv : values)
		{
			sb.append(",");
			
			if (mpv == null || mpv.getValue() == null || mpv.getValue().getValueSource() == null)
			{
				continue;
			}
			
			// The value source object is appended through its toString, not getName as in the
			// leading cells.
			sb.append(mpv.getValue().getValueSource());
		}
		
		results.add(sb.toString());
		
		return results;
	}
	
	/**
	 * Convert the object to String.  This object shall be in the following format:
	 *  Effective Point, Effective Time, Value
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		// The time attribute is appended unformatted here, unlike the formatted time written by
		// MachResultsHeaderSection and MachUUTChange.
		sb.append(this.coordinate.getObject().toString());
		sb.append(",");
		sb.append(this.coordinate.getAttributes().getAttribute("date_time"));
		
		for (MachParameterValue mpv : this.values)
		{
			sb.append(",");
			
			// A double value wins over a string value, which wins over an object value; a value
			// with none of these leaves an empty cell.
			if (mpv != null && mpv.getValue() != null && mpv.getValue().getDoubleValue() != null)
			{
				sb.append(mpv.getValue().getDoubleValue());
			}
			else if (mpv != null && mpv.getValue() != null && mpv.getValue().getStringValue() != null)
			{
				sb.append(mpv.getValue().getStringValue());
			}
			else if (mpv != null && mpv.getValue() != null && mpv.getValue().getObjectValue() != null)
			{
				sb.append(mpv.getValue().getObjectValue());
			}
		}
		
		return sb.toString();
	}	
	
	/**
	 * Returns a copy of the keyword values list.
	 * 
	 * @return List<MachKeywordValue>
	 */
	public List<MachKeywordValue> getKeywordValues()
	{
		// A new list is returned, so callers may sort it without reordering this object's values.
		List<MachKeywordValue> list = new ArrayList<MachKeywordValue>();
		
		list.addAll(values);
		
		return list;
	}	
}
