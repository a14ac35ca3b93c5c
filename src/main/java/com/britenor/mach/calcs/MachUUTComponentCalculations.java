package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

/**
 * Component calculations for the Unit Under Test.
 * 
 * 
 */
public class MachUUTComponentCalculations extends MachGenericComponentCalculations {

	/**
	 * <b>Details:</b>
	 * <p>
	 * This class looks up the expression of the INTERNAL keyword through the
	 * internal mappings of the component.
	 */
	@Override
	public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
		// get expression
		MachKeyword mk = getInternalMappings().get(keyword);
		// A keyword with no internal mapping gives null, not an error, so callers must accept
		// null.
		if (mk == null)
			return null;

		// A mapped keyword with no expression also gives null.
		MachAnalysisExpression mae = expressions.get(mk);
		if (mae == null)
			return null;

		// do calculation
		Double doubleResult = mae.evaluate(mcd, mediator);
		MachValue valueResult;
		// A failed evaluation still yields a keyword value, carrying a null value.
		if (doubleResult == null) {
			valueResult = null;
		} else {
			valueResult = new MachValue.Builder().setValueSource(mae.getValueSource()).setDoubleValue(doubleResult).setUnit(mae.getUnits()).build();
		}

		// return in internal keyword form
		return MachLib.createKeywordValue(keyword, valueResult);
	}

}
