/*
 * Computes coolant heat rejection for a component with CoolantIn and CoolantOut ports. During
 * initialization the out port is derived from the in port. This class answers the
 * coolantHeatRejection keyword itself, and every other keyword goes to the generic calculations.
 * Enthalpies at the inlet and outlet temperatures come from
 * MachCoolantPortType.getCoolantProperties, using the inlet coolant's code and ratios.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

public class MachCoolantPartCompCalc extends MachGenericComponentCalculations
{
	@Override
	public boolean initializePorts(MachCoordinateData coordinateData, List<String> notes)
	{
		// The in port is initialized first because initializeOutPort receives it as the source for
		// CoolantOut.
		MachPort coolIn = this.findPort("CoolantIn");
		initializeInPortFindOrCopy( coolIn, coordinateData, notes);
		
		MachPort coolOut = this.findPort("CoolantOut");
		initializeOutPort( coolOut, coolIn, coordinateData, notes);
		return false;
	}
	
	@Override
	public MachKeywordValue calculate(MachInternalKeyword requestedKeyword, MachCoordinateData coordinateData)
	{
		List<String> notes = new ArrayList<>();
		// Dispatch uses only the keyword's last name, so any keyword whose last name matches is
		// handled here.
		switch (requestedKeyword.getLastName())
		{
			case "coolantHeatRejection":
				return coolantHeatRejection(requestedKeyword, notes, coordinateData);
			default:
				return super.calculate(requestedKeyword, coordinateData);
		}
	}
	private MachKeywordValue coolantHeatRejection(MachInternalKeyword keyword, List<String> notes,
			MachCoordinateData mcd)
	{
		Double tIn = getCoherentValue("coolantHeatRejectionTempIn", mcd, keyword);
		Double tOut = getCoherentValue("coolantHeatRejectionTempOut", mcd, keyword);
		if(tIn == null || tOut == null) return generateCalculationFailure(keyword);

		Double code = getCoherentValue("CoolantIn.coolant_code", mcd, keyword);
		Double massRatio = getCoherentValue("CoolantIn.coolant_mass_ratio", mcd, keyword);
		Double volumeRatio = getCoherentValue("CoolantIn.coolant_volume_ratio", mcd, keyword);
		Double mf = getCoherentValue("CoolantIn.MF", mcd, keyword);
		Double hIn, hOut;
		
		// Both temperatures use the inlet's code and ratios, so the outlet's own coolant values
		// are never read. The notes list collects property messages but is not returned.
		Coolant.CoolantProperties psIn = MachCoolantPortType.getCoolantProperties(code, tIn, null, mediator, massRatio, volumeRatio, notes);
		hIn = psIn != null ? psIn.getH() : null;
		Coolant.CoolantProperties psOut = MachCoolantPortType.getCoolantProperties(code, tOut, null, mediator, massRatio, volumeRatio, notes);
		hOut = psOut != null ? psOut.getH() : null;
		
		// A null enthalpy occurs when getCoolantProperties returns null, for example when the
		// coolant code is missing.
		if(mf == null || hIn == null || hOut == null ) return generateCalculationFailure(keyword);
		// Heat rejection is mass flow times enthalpy rise. For example, MF 2, H in 100 and H out
		// 150 give 2 * (150 - 100) = 100, stored in the keyword's coherent unit.
		double provisional = mf * (hOut - hIn);
		
		
		return MachLib.createKeywordValue(keyword,
				new MachValue.Builder().setDoubleValue(provisional)
				.setValueSource(MachValueSources.CALCULATED)
				.setUnit(keyword.getQuantityType().getCoherentUnit()).build());
	}
}
