/*
 * Puts a flow value on the first port of an air source and then has the port type derive the other
 * port properties. initializePorts tries a measured volume flow channel first, then a measured
 * mass flow channel. Only when neither has a value does it run meterLib, which computes mass flow
 * from air meter inputs through either GDrive or a PAMMeterType built with the shared datastore
 * connection. meterLib runs while holding the lock object that PAMLib returns for this mediator.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachGenericComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortType;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Air sources do not provide calculations for their outputs. They set
 * the flow at their port, either from a measured channel or from the
 * air meter calculation.
 */
@I18NResourceBundle(baseName="PAMBundle")
public class PAMAirSourceCompCalc extends MachGenericComponentCalculations {

	@I18NMessage("Missing air inlet properties for meter lib calculations.")
	public static final String MISSING_AIR_INLET = "PAMAirSourceCompCalc.missingAirInlet";
	
	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
		MachPort port = getPorts().get(0);
		MachPortType pt = port.getPortType();

		// The port is marked initialized before any flow is found, so it counts as initialized
		// even when meterLib only adds a note.
		mcd.setPortInitialized(port.getPortName());
		
		boolean valueSet = checkAndSetFlow("VF", pt, mcd);
		if(!valueSet) {
			valueSet = checkAndSetFlow("MF", pt, mcd);
		}
		if(!valueSet) {
			synchronized (PAMLib.getSynchObject(mediator)) {
				meterLib(mcd,pt,notes);
			}
		}
		port.getPortType().calculateProperties(mcd, port, notes);
		// Returns false on every path, whichever source supplied the flow.
		return false;
	}

	/**
	 * Calculates the mass flow from the air meter readings.
	 */
	private void meterLib(MachCoordinateData mcd, MachPortType pt, List<String> notes) {
		MachInternalKeyword mik = pt.getInternalKeyword("MF");

		Double serialNumber = getCoherentValue("airMeterSerialNumber",mcd,mik);
		Double operatingValue = getCoherentValue("airMeterOperatingValue",mcd,mik);
		Double vaporPressure = getCoherentValue("vaporPressure",mcd,mik);
		Double temperature = getCoherentValue("AirOut.T",mcd,mik);
		Double pressureGage = getCoherentValue("AirOut.Pgage",mcd,mik);
		Double pressureAbsolute = getCoherentValue("AirOut.Pabs",mcd,mik);
		Double barometer = getCoherentValue("barometer",mcd,mik);

		// Gage and absolute pressure are replaced by the values calculatePressures returns, and
		// the null check below tests those returned values.
		Double[] pressures = MachLib.calculatePressures(pressureGage, pressureAbsolute, barometer);
		pressureGage = pressures[0];
		pressureAbsolute = pressures[1];

		// Verify not null
		if (temperature == null || vaporPressure == null || 
				operatingValue == null || serialNumber == null || 
				pressureGage == null || pressureAbsolute == null || barometer == null) {
			notes.add(PAMLib.getMsg(MISSING_AIR_INLET));
			// When any input is missing, only a note is added and no mass flow value is written
			// for the port.
			return;
		}

		Double flow = null;
		// intValue truncates the stored value, so a serial of 10903.0 selects meter 4 (10903 -
		// 10899).
		int serial = serialNumber.intValue();
		if(serial >= 10900 && serial <= 10906) {
			//Serial numbers 10900 - 10906 map to gdrive meters 1 - 7
			int imeter = serial-10899;
			
			MachUnit inHG = mediator.getUnitsFactory().getUnitForInternal("inHg");
			MachUnit pascal = mediator.getUnitsFactory().getUnitForInternal("Pa");

			// GDrive.gdrive rejects pBarom outside 27-33 and ptinch outside (0, 70], so these two
			// conversions must produce inches of mercury and inches of water.
			double pBarom = MachLib.convert(inHG, pascal, barometer);			
			
			
			MachUnit inH2O = mediator.getUnitsFactory().getUnitForInternal("inH2O");
			
			double ptinch = MachLib.convert(inH2O, pascal, operatingValue);
			GDrive.GdriveProperties properties = GDrive.gdrive(pBarom, 
					temperature, imeter, ptinch, mediator);

			// When gdrive rejects its inputs, it returns before setting q. q then stays NaN, and
			// NaN is the value that gets converted and stored.
			flow = properties.getQ();
			
			// gdrive reports q in lbm/sec, so this conversion between lb/s and the coherent
			// mass_flow unit has to happen before the value is stored with the coherent unit
			// below.
			flow = MachLib.convert(mediator.getUnitsFactory().getQuantityTypeForInternal("mass_flow").getCoherentUnit(), 
					       mediator.getUnitsFactory().getUnitForInternal("lb/s"), flow);
			
		} else {
			PAMMeterType mt = PAMMeterType.createPAMMeterTypeGaseous(serial, operatingValue,
					temperature, pressureAbsolute, vaporPressure, 
					(Connection) mediator.getGeneralStorage().get("datastore_connection"), mediator);

			try {
				// If the factory returns no meter type, flow stays null, and that null is still
				// stored below as a CALCULATED value.
				flow = mt == null ? null : mt.calculateFlow();
			} catch(Exception e) {
				throw new MachRuntimeException("mt.calculateFlow error",e);
			}
			
		}

		mcd.setInternalKeywordValue(mik, MachLib.createKeywordValue(mik, new MachValue.Builder()
						.setValueSource(MachValueSources.CALCULATED)
						.setDoubleValue(flow)
						.setUnit(mediator.getUnitsFactory().getQuantityTypeForInternal("mass_flow").getCoherentUnit())
						.build()
		));
	}

	/**
	 * Copies a measured flow channel to the port, if one is mapped and has a value.
	 */
	private boolean checkAndSetFlow(String attribute, MachPortType pt, MachCoordinateData mcd) {
		// Returns true only when the attribute has an internal keyword that is mapped to a channel
		// keyword, and that channel's value has a non-null coherent value. In that case the
		// channel value is copied unchanged onto the internal keyword.
		MachInternalKeyword mik = pt.getInternalKeyword(attribute); 
		if(mik != null) {
			MachKeyword mk = getInternalMappings().get(mik);
			if(mk != null) {
				if(mk instanceof MachChannelKeyword) {
					MachKeywordValue mkv = mcd.getAllChannelValues().get(mk);
					if(MachLib.getCoherentValue(mkv) != null) {
						mcd.setInternalKeywordValue(mik, MachLib.createKeywordValue(mik, mkv.getValue()));
						return true;
					}
				}
			}
		}
		return false;		
	}

}
