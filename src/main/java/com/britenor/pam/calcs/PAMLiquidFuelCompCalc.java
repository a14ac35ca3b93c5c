/*
 * Extends the liquid fuel composition calculation with a setup of the port for this program.
 * initializePorts fills the single port's fuel code, flow, temperature, HC ratio and
 * stoichiometric ratio from keywords and defaults, and then calculates the port properties. It
 * runs once per port name for each coordinate data object. calculate adds totalFuelVolumeFlow,
 * which it gets from a meter type built from meter keywords, and passes every other keyword to the
 * superclass.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachLiquidFuelCompCalc;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortType;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="PAMBundle")
public class PAMLiquidFuelCompCalc extends MachLiquidFuelCompCalc {

	@I18NMessage("No liquid fuel specified. No liquid fuel properties can be calculated.")
	public static final String NO_LIQUID_FUEL = "PAMLiquidFuelCompCalc.noLiquidFuel";
	@I18NMessage("LPMP_IN_T is unavailable. Using FPMP_IN_T instead.")
	public static final String LPMP_IN_T_UNAVAILABLE = "PAMLiquidFuelCompCalc.lpmpInTUnavailable";
	@I18NMessage("No value available for HC ratio. Using default value of {0}")
	public static final String NO_HC_RATIO = "PAMLiquidFuelCompCalc.noHcRatio";
	@I18NMessage("Missing meter values for liquid fuel. Check id, signal, temperature, and liquid fuel code.")
	public static final String MISSING_METER_VALUES = "PAMLiquidFuelCompCalc.missingMeterValues";
	@I18NMessage("No valid meter configuration was found.")
	public static final String NO_VALID_CONFIG = "PAMLiquidFuelCompCalc.noValidConfig";
	@I18NMessage("Using default value for {0} of {1}")
	public static final String STOICMETRIC_RATIO = "PAMLiquidFuelCompCalc.stoicmetricRatio";
	

	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {

		MachPort port = getPorts().get(0);
		MachPortType pt = port.getPortType();
		
		// The per-port flag makes a repeat call on the same coordinate data return false with no
		// changes.
		if(mcd.isPortInitialized(port.getPortName())) {
			return false;
		}
		else {
			mcd.setPortInitialized(port.getPortName());
		}		

		MachInternalKeyword mikInternal = null;
		MachKeywordValue mkv = null; 
		Double value = null;
		
		// Default liquid fuel code
		port.setPropertyValue(2.0, "liquid_fuel_code" , mcd);
		
		
		// fuelType is read coherently against liquid_fuel_code after the default code 2.0 has been
		// set.
		Double fuelType = getCoherentValue(getInternalKeyword("fuelType"), mcd,port.getInternalKeyword("liquid_fuel_code"), notes);
		
		boolean liquidFuelKeywords = false;
		
		// Check liquid fuel type keyword
		if(fuelType == null || fuelType == 5) {
			fuelType = getCoherentValue(getInternalKeyword("liquidFuelType"), mcd, port.getInternalKeyword("liquid_fuel_code"), notes);
			if(fuelType != null) {
				// Finding liquidFuelType blocks the later fallbacks to fuelRate and
				// totalLiquidFuelMassFlow.
				liquidFuelKeywords = true;
				port.setPropertyValue(fuelType, "liquid_fuel_code", mcd);
			}
		}
		
		
		// Without a fuel type, fall back to the default liquid fuel code
		if(fuelType != null)
			port.setPropertyValue(fuelType, "liquid_fuel_code", mcd);
		else {
			// Without any fuel type, the code is reset to 2.0 and then read coherently against MF.
			port.setPropertyValue(2.0, "liquid_fuel_code" , mcd);
			
			fuelType = getCoherentValue(port.getInternalKeyword("liquid_fuel_code"), mcd, port.getInternalKeyword("MF"), notes);
			
			getCoherentValue(port.getInternalKeyword("liquid_fuel_code"), mcd, port.getInternalKeyword("VF"), notes);
		}
		
		// The flow search order is liquidFuelMassFlow into MF, liquidFuelVolumeFlow into VF, then
		// fuelRate and totalLiquidFuelMassFlow into MF. These lookups pass null notes.
		Double fuelRate = getCoherentValue(getInternalKeyword("liquidFuelMassFlow"), mcd, port.getInternalKeyword("MF"), null);
		if(fuelRate != null)
			port.setPropertyValue(fuelRate, "MF", mcd);
		else {
			fuelRate = getCoherentValue(getInternalKeyword("liquidFuelVolumeFlow"), mcd, port.getInternalKeyword("VF"), null);
			if(fuelRate != null)
				port.setPropertyValue(fuelRate, "VF", mcd);
		}
		
		if(!liquidFuelKeywords && fuelRate == null) {
			fuelRate = getCoherentValue(getInternalKeyword("fuelRate"), mcd, port.getInternalKeyword("MF"), null);
			port.setPropertyValue(fuelRate, "MF", mcd);
		}
		
		if(!liquidFuelKeywords && fuelRate == null) {
			fuelRate = getCoherentValue(getInternalKeyword("totalLiquidFuelMassFlow"), mcd, port.getInternalKeyword("MF"), null);
			port.setPropertyValue(fuelRate, "MF", mcd);
		}

		// If every source is missing, MF is set to 0.0 and a note reports that 0.0 is in use.
		if(fuelRate == null) {
			fuelRate = 0.0;
			notes.add(MachLib.getMsg("MachLiquidFuelCompCalc.fuelRateUnavailable", new Object[]{ fuelRate }));
			port.setPropertyValue(fuelRate, "MF", mcd);
		}

		
		MachInternalKeyword fuelCodeKeyword = port.getPortType().getInternalKeyword("liquid_fuel_code");
		mkv = mcd.getValue(fuelCodeKeyword);
		Double code = MachLib.getCoherentValue(mkv);
		// A code of 3 sets every state keyword to 0.0, records in the diagnostics that the code
		// supplied them, marks the properties unavailable and returns false before any properties
		// are calculated.
		if(code != null && code == 3) {

			for(MachInternalKeyword ik : port.getPortType().getStateInternalKeywords()) {
				port.getPortType().setPropertyValue(0.0, ik.getLastName(), mcd, port,MachValueSources.CALCULATED);
				mediator.getMachDiagnose().addCodeUsedKeyword(ik.getName(),fuelCodeKeyword.getName());
			}
			port.getPortType().setPropertiesUnavailable(mcd);
			notes.add(PAMLib.getMsg(NO_LIQUID_FUEL));
			return false;
		}	
		

		// If no Liquid Fuel Temperature is found, grab LPMP
		Double liquidFuelTemperature = getCoherentValue(getInternalKeyword("liquidFuelTemperature"), mcd, pt.getInternalKeyword("T"), null);
		// Without liquidFuelTemperature, T is copied straight from the LPMP_IN_T channel value, or
		// from FPMP_IN_T when LPMP_IN_T has no coherent value, and the diagnostics record which
		// channel was used.
		if(liquidFuelTemperature != null)
			port.setPropertyValue(liquidFuelTemperature, "T", mcd);
		else {
			mkv = mcd.getAllChannelValues().get(mediator.getChannelFactory().getKeyword("LPMP_IN_T"));
			mediator.getMachDiagnose().addCodeUsedKeyword(pt.getInternalKeyword("T").getName(),"LPMP_IN_T");
			if (MachLib.getCoherentValue(mkv) == null) {
				notes.add(PAMLib.getMsg(LPMP_IN_T_UNAVAILABLE));
				mkv = mcd.getAllChannelValues().get(mediator.getChannelFactory().getKeyword("FPMP_IN_T"));
				mediator.getMachDiagnose().addCodeUsedKeyword(pt.getInternalKeyword("T").getName(), "FPMP_IN_T");
			}
	
			mikInternal = pt.getInternalKeyword("T");
			mcd.setInternalKeywordValue(mikInternal, mkv);
		}

		
		// API
		mikInternal = pt.getInternalKeyword("api");
		mkv = mcd.getValue(mikInternal);
		
		// Initialize HC Ratio
		mikInternal = this.getInternalKeyword("parameterHCRatio");
		value = getCoherentValue(mikInternal, mcd, pt.getInternalKeyword("fuel_hc_ratio"),notes);
		// With no parameterHCRatio, the HC ratio defaults to 1.85 and a note reports the default.
		if(value == null) {
			value = 1.85;
			notes.add(PAMLib.getMsg(NO_HC_RATIO, value));
		}
		mikInternal = pt.getInternalKeyword("fuel_hc_ratio");
		mcd.setInternalKeywordValue(mikInternal, generateKeywordValue(mikInternal, value));

		//Stoichmetric ratio
		mikInternal = pt.getInternalKeyword("stoichmetricRatio");
		// The stoichiometric ratio is always set to this default, with a note, on each
		// initialization.
		double defaultStoichmetricRatio = 0.067623;
		mcd.setInternalKeywordValue(mikInternal, generateKeywordValue(mikInternal, defaultStoichmetricRatio));
		notes.add(PAMLib.getMsg(STOICMETRIC_RATIO, mikInternal.getName(), defaultStoichmetricRatio));

		// Calculate Properties
		port.getPortType().calculateProperties(mcd, port, notes);
		// The result of the inherited finishInitialization becomes the return value.
		return finishInitialization(mcd, notes);

	}

	@Override
	public MachKeywordValue calculate(MachInternalKeyword keyword,
			MachCoordinateData mcd) {
		List<String> notes = new ArrayList<String>();
		MachKeywordValue mkv = null;
		// Only totalFuelVolumeFlow is computed here; every other keyword goes to the superclass.
		switch(keyword.getLastName()) {
		case "totalFuelVolumeFlow":
			mkv = this.totalFuelVolumeFlow(keyword, mcd, notes);
			break;
		default:
			mkv = super.calculate(keyword, mcd);
		}
		
		if(!notes.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			boolean notFirst = false;
			for(String s: notes) {
				if(notFirst)
					sb.append(System.lineSeparator());
				else
					notFirst = true;
				sb.append(s);
			}
		}
		return mkv;
	}
	
	/**
	 * Needs the meter serial number, the meter operating value, and the outlet temperature and
	 * fuel code all non-null. The serial number is truncated to an int and the code is passed
	 * minus one, so code 2.0 becomes 1. The database connection comes from general storage and the
	 * date from the coordinate's date_time attribute. If no meter type is found, the result is a
	 * failure with a note; otherwise the value is the meter's calculated flow.
	 */
	private MachKeywordValue totalFuelVolumeFlow(MachInternalKeyword keyword, MachCoordinateData mcd, List<String> notes) {
		//get fields
		Double id = this.getCoherentValue("meterSerialNumber", mcd, keyword);
		Double signal = this.getCoherentValue("meterOperatingValue", mcd, keyword);
		Double temp = this.getCoherentValue("LiquidFuelOut.T", mcd, keyword);
		Double code = this.getCoherentValue("LiquidFuelOut.liquid_fuel_code", mcd, keyword);
		
		//if all non-nulls...
		if(id != null && signal != null && temp != null && code != null) {
			
			//create meterType and calc
			PAMMeterType pmt = PAMMeterType.createPAMMeterTypeFluid(
					id.intValue(), 
					signal, 
					temp, 
					(Connection)mediator.getGeneralStorage().get("datastore_connection"), 
					mediator, 
					1, 
					code.intValue() - 1, 
					1.0, 
					true, 
					(Date)mcd.getCoordinate().getAttributes().getAttribute("date_time"));
			
			//is null?
			if(pmt == null) {
				//log
				notes.add(PAMLib.getMsg(NO_VALID_CONFIG));
				return this.generateCalculationFailure(keyword);
			}
			
			//convert
			return this.generateKeywordValue(keyword, pmt.calculateFlow());
		}
		else {
			notes.add(PAMLib.getMsg(MISSING_METER_VALUES));
			return this.generateCalculationFailure(keyword);
		}
		
	}

}
