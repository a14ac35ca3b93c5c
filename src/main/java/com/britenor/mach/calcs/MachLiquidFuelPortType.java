/*
 * Calculates liquid fuel port properties only for fuel codes 1 and 2. Each calculated keyword is
 * first registered with the diagnostics as depending on the fuel code. A missing or unsupported
 * code marks the properties unavailable and stops. Otherwise pressure states are handled before
 * the petroleum superclass calculation and the attribute display run.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachLiquidFuelPortType extends MachPetroleumPortType {

	@I18NMessage("Fuel code provided is invalid.")
	public static final String FUEL_CODE_UNAVAILABLE = "MachLiquidFuelPortType.fuelCodeUnavailable";

	@Override
	public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
		Double tempCode = getPortState("liquid_fuel_code", mcd, port, notes);

		// Registration happens before the code checks, so the dependency is recorded even when
		// properties end up unavailable.
		for (String s :calculatedKeywords) {
			 mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword(s).getName(), getInternalKeyword("liquid_fuel_code").getName());
		}

		if (tempCode == null) {
			setPropertiesUnavailable(mcd);
			return;
		}

		// intValue truncates, so 2.7 is accepted as code 2 while 0.5 becomes 0 and is rejected.
		iCode = tempCode.intValue();
		// only fuel codes 1 and 2 are supported
		if (iCode < 1 || iCode > 2) {
			setPropertiesUnavailable(mcd);
			notes.add(MachLib.getMsg(FUEL_CODE_UNAVAILABLE));
			return;
		}

		handlePressureStates(mcd, port, notes);

		super.calculateProperties(mcd, port, notes);
		this.displayAttributes( port, mcd);
	}

}
