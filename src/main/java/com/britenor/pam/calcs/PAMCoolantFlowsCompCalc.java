/*
 * Computes the mass or volume coolant flow for meter 0, 1 or 2, choosing the meter and flow kind
 * from the keyword's last name and handing any other keyword to the inherited calculation. For the
 * meter it finds a temperature, a coolant type and, for non-water coolant, a volume concentration.
 * Each of these is tried first as a meter-specific value and then as a coherent keyword value, and
 * the type falls back to 1. From these it builds coolant properties to get a density and passes
 * everything to getFlows. It returns the requested flow and stores the companion flow on the same
 * coordinate data. Progress messages are collected in a local notes list as it goes.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.props.CoolantBuilder;
import com.britenor.mach.props.WaterCoolant;
import com.britenor.pam.prog.PAMLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class provides the flow calculations for determination
 * of meter flows for a data coordinate.
 * <p>
 *
 * This is done by looking for the external temperature, coolant type
 * and concentrations for multiple meters. The meter is
 * identified by the keyword from the dataStore being requested.
 * These values are used to calculate the mass and / or volume flows for the
 * the specific data coordinate
 */

@I18NResourceBundle(baseName="PAMBundle")
public class PAMCoolantFlowsCompCalc extends PAMCoolantMeterCompCalc {
    /**
     * Each constant is a message key, and its annotation gives the default text that PAMLib.getMsg
     * resolves from the PAMBundle resource bundle.
     */
    @I18NMessage("Detected meter number {0}")
    public static final String DETECTED_METER_NUMBER =
    "PAMCoolantFlowsCompCalc.detected_meter_number";

    @I18NMessage("No temperature was detected for this calculation. Coolant flow calculations require a temperature to be specified")
    public static final String NO_TEMP_DETECTED =
    "PAMCoolantFlowsCompCalc.no_temp_detected";

    @I18NMessage("No value for preferred coolant type. Checking values for other keywords")
    public static final String NO_PREF_CLNT_TYP =
    "PAMCoolantFlowsCompCalc.no_pref_clnt_typ";

    @I18NMessage("No coolant type detected. Defaulting to type 1")
    public static final String NO_CLNT_TYP =
    "PAMCoolantFlowsCompCalc.no_clnt_typ";

    @I18NMessage("Determining concentration for non-water coolant")
    public static final String DETERMINE_CONCENTRATION =
    "PAMCoolantFlowsCompCalc.determine_concentration";

    @I18NMessage("Trying meter specific concentration.")
    public static final String TRY_METER_CONCENTRATION =
    "PAMCoolantFlowsCompCalc.try_meter_concentration";

    @I18NMessage("No meter specific concentration detected.")
    public static final String NO_METER_CONCENTRATION =
    "PAMCoolantFlowsCompCalc.no_meter_concentration";


    @I18NMessage("Trying engine specified concentration.")
    public static final String TRY_ENG_CONCENTRATION =
    "PAMCoolantFlowsCompCalc.try_engine_concentration";

    @I18NMessage("No concentration detected. Setting type to water.")
    public static final String NO_ENG_CONCENTRATION =
    "PAMCoolantFlowsCompCalc.no_engine_concentration";

    @I18NMessage("This is not a recognized meter number.")
    public static final String UNRECOGNIZED_METER =
    "PAMCoolantFlowsCompCalc.unrecognizedMeter";

	/**
	 * Nothing is prepared here, so the call always reports success.
	 */
	public boolean initializePorts ( MachCoordinateData mcd, List<String> notes ) {
		return true;
	}

	/**
	 * Returns the requested flow, or null when no temperature is found or when getFlows gives no
	 * value for the requested flow; as a side effect it may set the companion flow keyword on mcd.
	 */
	public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
		List<String> notes = new ArrayList<String>();
		//Find the keyword to decide which meter this is
		boolean isMassFlow = true;
		// The value -1 stays when no case below matches, and that routes the call to the
		// superclass.
		int meterNumber = -1;
		String otherInternalName = null;
		// Each case pairs the requested keyword with its companion on the same meter, for example
		// "meter1VolumeFlow" gives meter 1, volume flow, and companion "meter1MassFlow".
		switch(keyword.getLastName()) {
		case "meter0MassFlow":
			meterNumber = 0;
			otherInternalName = "meter0VolumeFlow";
			break;
		case "meter0VolumeFlow":
			meterNumber = 0;
			isMassFlow = false;
			otherInternalName = "meter0MassFlow";
			break;
		case "meter1MassFlow":
			meterNumber = 1;
			otherInternalName = "meter1VolumeFlow";
			break;
		case "meter1VolumeFlow":
			meterNumber = 1;
			isMassFlow = false;
			otherInternalName = "meter1MassFlow";
			break;
		case "meter2MassFlow":
			meterNumber = 2;
			otherInternalName = "meter2VolumeFlow";
			break;
		case "meter2VolumeFlow":
			meterNumber = 2;
			isMassFlow = false;
			otherInternalName = "meter2MassFlow";
			break;
		}
		if(meterNumber < 0) {
			notes.add(PAMLib.getMsg(UNRECOGNIZED_METER));
			return super.calculate(keyword, mcd);
		}

		// An empty note starts a new section in the notes.
		notes.add("");
		notes.add(PAMLib.getMsg(DETECTED_METER_NUMBER, meterNumber));

		//Now find all the required variables
		Double temperature = findExternalMeterValue(meterNumber, "CLNT_MTRx_T", "C", mcd, keyword.getName(), notes);
		// Temperature has no fallback, because both branches that build coolant properties below
		// need it.
		if(temperature == null) {
    	    notes.add(PAMLib.getMsg(NO_TEMP_DETECTED));
    	    return null;
		}
		Double type = findExternalMeterValue(meterNumber, "CL_TYP_MTRx", "P", mcd, keyword.getName(), notes);
		// The type is resolved in order: the meter-specific value, then the coherent "coolantType"
		// value, then 1.0.
		if(type == null) {
			type = getCoherentValue("coolantType", mcd, keyword);
			notes.add(PAMLib.getMsg(NO_PREF_CLNT_TYP));
		}
		if(type == null) {
			type = 1.0;
			notes.add(PAMLib.getMsg(NO_CLNT_TYP));
		}
		Double concentration = null;
		// A type of 0.0 is treated as water, so no concentration is looked up and concentration
		// stays null.
		if(type != 0.0) {
			notes.add("");
			notes.add(PAMLib.getMsg(DETERMINE_CONCENTRATION));
			concentration = findExternalMeterValue(meterNumber, "VOFR_CL_MTRx", "P", mcd, keyword.getName(), notes);
			notes.add(PAMLib.getMsg(TRY_METER_CONCENTRATION));
			if(concentration == null) {
				concentration = getCoherentValue("coolantVolumeConcentration", mcd, keyword);
				notes.add(PAMLib.getMsg(NO_METER_CONCENTRATION));
				notes.add(PAMLib.getMsg(TRY_ENG_CONCENTRATION));
			}

			// A null concentration here makes the property step below use water even though the
			// type is non-zero.
			if(concentration == null) {
				notes.add(PAMLib.getMsg(NO_ENG_CONCENTRATION));
			}
		}
		Double rho = null;
		Coolant.CoolantProperties coolantProperties = null;
		if(type != 0.0 && concentration != null) {
			Coolant.CoolantType cType;
			// Type 1.0 selects EG and any other non-zero type selects PG, so a type of 2.0 or 3.0
			// both give PG.
			if(type == 1.0)
				cType = Coolant.CoolantType.EG;
			else
				cType = Coolant.CoolantType.PG;
			// The mediator used here is inherited from the superclass.
			Coolant cProp= CoolantBuilder.buildCoolant(mediator, cType, temperature, concentration);
			coolantProperties= cProp.getProperties();
		}
		else {
			WaterCoolant waterProp= new WaterCoolant(mediator, temperature);
			coolantProperties= waterProp.getProperties();
		}
		// Both branches above assign coolantProperties, so the density is read from whichever
		// coolant was built.
		rho = coolantProperties.getRho();
		// Add the keyword to the keywords list passed to the flows calculation.
		List<MachKeyword> flowKeywords = new ArrayList<MachKeyword>();
		flowKeywords.add(keyword);
		Double[] flows = getFlows(meterNumber, temperature, type, concentration, true, rho, mcd, notes, flowKeywords);
		// As this code reads the array, index 1 holds the mass flow and index 0 the volume flow,
		// so for a mass-flow request the companion is flows[0].
		Double otherResult = flows[isMassFlow ? 0 : 1];
		if(otherResult != null) {
			// The companion flow is written into mcd under its own internal keyword. A null
			// companion leaves mcd unchanged.
			MachInternalKeyword mik = getInternalKeyword(otherInternalName);
			mcd.setInternalKeywordValue(mik,
					generateKeywordValue(mik, otherResult));
		}
		Double result = flows[isMassFlow ? 1 : 0];
		return result == null ? null :
			generateKeywordValue(keyword, result.doubleValue());
	}

}
