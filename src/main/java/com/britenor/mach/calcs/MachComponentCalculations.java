/*
 * Declares the contract for a component calculation: its module and component name, per-keyword
 * analysis expressions, two-way maps between internal and external keywords, its ports, and the
 * entry points that initialize ports and compute a requested internal keyword from coordinate
 * data. The calculations in this package that override initializePorts return false from it. The
 * default isAvailable helper treats null and zero the same way.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MachComponentCalculations
{
	static final String STOICHMETRIC_RATIO = "stoichmetricRatio";
	
	void initialize(MachMediator mediator);

	String getModule();

	void setModule(String module);
	/**
	 * @return the componentCode
	 */
	String getComponentName();

	/**
	 * @param componentCode
	 *            the componentCode to set
	 */
	void setComponentName(String componentCode);

	void setExpressions(Map<MachKeyword, MachAnalysisExpression> expressions);

	Map<MachKeyword, MachAnalysisExpression> getExpressions();

	void setRevision(int revision);

	MachKeywordValue calculate(MachInternalKeyword requestedKeyword, MachCoordinateData coordinateData);

	Map<MachInternalKeyword, MachKeyword> getInternalMappings();

	void setInternalMappings(Map<MachInternalKeyword, MachKeyword> iMaps);

	void setPorts(List<MachPort> ports);

	List<MachPort> getPorts();

	MachPort findPort(String portName);

	void updateInternalKeywords(Set<MachInternalKeyword> keys);

	MachInternalKeyword getInternalKeyword(String name);

	void setExternalMappings(Map<MachKeyword, MachInternalKeyword> xMaps);

	Map<MachKeyword, MachInternalKeyword> getExternalMappings();

	void refreshPorts();

	Map<String, MachInternalKeyword> getInternalKeywords();

	void setInternalKeywords(Map<String, MachInternalKeyword> internalKeywords);

	/**
	 * The forms that take requestKeyword also name the keyword the value is fetched for.
	 * MachCoolantPartCompCalc passes the keyword it is computing.
	 */
	Double getCoherentValue(String portName, MachCoordinateData mcd); 
	Double getCoherentValue(String portName, MachCoordinateData mcd, MachKeyword requestKeyword); 

	MachAnalysisExpression getExpression(MachKeyword key);

	MachKeywordValue tryExpressions(MachInternalKeyword ik, MachCoordinateData coordinateData);

	boolean initializePorts(MachCoordinateData coordinateData, List<String> notes);

	String getDummyPortName();

	Double getCoherentValue(MachKeyword k, MachCoordinateData mcd, MachKeyword requestKeyword, List<String> notes);
	
	boolean isAggregator();
	
	/**
	 * Returns false for null and for zero, so a zero reading counts as missing: isAvailable(0.0)
	 * is false and isAvailable(2.5) is true. The Double is unboxed for the comparison, so -0.0 is
	 * also unavailable.
	 */
	default boolean isAvailable(Double value)
	{
		return value != null && value != 0;
	}

}
