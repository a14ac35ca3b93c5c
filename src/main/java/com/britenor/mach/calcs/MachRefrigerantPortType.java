/*
 * Derives refrigerant properties for one port from its temperature and absolute pressure.
 * calculateProperties reads T and Pabs and asks a lazily created Refrigerant for density, enthalpy
 * and entropy, saturation pressure and temperature, and enthalpy from pressure and entropy. It
 * then writes all six as CALCULATED properties before handing over to handleFlows.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.Refrigerant;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachRefrigerantPortType extends MachBasePortType {

    /**
     * Note keys, one per missing-input case; several may be added for one coordinate.
     */
    @I18NMessage("Can not calculate refrigerant density, enthalpy and entropy - missing temperature and pressure values")
    public static final String MISSING_T_P = "Refrigerant_T_P";

    @I18NMessage("Can not calculate refrigerant saturation pressure- missing temperature value")
    public static final String MISSING_T = "Refrigerant_T";
    
    @I18NMessage("Can not calculate refrigerant saturation temperature- missing pressure value")
    public static final String MISSING_P = "Refrigerant_P";

    @I18NMessage("Can not calculate refrigerant enthalpy (SP) - missing pressure or entropy values")
    public static final String MISSING_P_E = "Refrigerant_P_E";

	/**
	 * Created on the first calculateProperties call and reused for later calls on this port type.
	 */
	private Refrigerant refrigerant;
    
    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
        // Both come back in coherent units, or null when unavailable even from connected ports.
        Double t = getPortState("T", mcd, port, notes);
        Double p = getPortState("Pabs", mcd, port, notes);
        if (refrigerant == null) {
            refrigerant = new Refrigerant();
        }
        
        Double rho = null;
        Double enthalpy = null;
        Double enthalpySP = null;
        Double entropy = null;
        Double satP = null;
        Double satT = null;
        
        if ((t != null) && (p != null)) {
        	rho = refrigerant.getDensity(t, p, notes);
        	enthalpy = refrigerant.getEnthalpyTP(t, p, notes);
        	entropy = refrigerant.getEntropy(t, p, notes);
        } else if ((t == null) && (p == null)) {
        	notes.add(MachLib.getMsg(MISSING_T_P));
        }

        if(t != null ) {
        	satP = refrigerant.getSaturationPressure(t, notes);
        } else {
        	notes.add(MachLib.getMsg(MISSING_T));
        }

        if(p != null ) {
        	satT = refrigerant.getSaturationTemperature(p, notes);
        } else {
        	notes.add(MachLib.getMsg(MISSING_P));
        }

        // Entropy exists only when T and P are both known, so this note appears whenever either is
        // missing. Example: T known and P missing gives notes MISSING_P and MISSING_P_E but not
        // MISSING_T_P.
        if(p != null && entropy != null) {
        	enthalpySP = refrigerant.getEnthalpyPS(entropy, p, notes);
        } else {
        	notes.add(MachLib.getMsg(MISSING_P_E));
        }
        
    	// Every property is written even when null, so each output has an entry for this
    	// coordinate, with null meaning it was not computed.
    	setPropertyValue(rho, "Rho", mcd, port);
    	setPropertyValue(enthalpy, "H", mcd, port);
    	setPropertyValue(entropy, "S", mcd, port);
    	setPropertyValue(satP, "Psat", mcd, port);
    	setPropertyValue(satT, "Tsat", mcd, port);
 	    setPropertyValue(enthalpySP, "HBySP", mcd, port);

        handleFlows(mcd, port, notes);
    }
}
