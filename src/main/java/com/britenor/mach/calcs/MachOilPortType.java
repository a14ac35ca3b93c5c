/*
 * Computes oil properties for a port from its oil code and temperature. The code must truncate to
 * 3, 4 or 5; anything else, or a missing code or temperature, marks the properties unavailable.
 * When an API value is present, an API-based routine supplies enthalpy, density and specific heat.
 * Otherwise a routine keyed by oil type also supplies thermal conductivity. Flows are handled only
 * after one of those routines has been called and has not returned null.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.PetroleumAPIProp;
import com.britenor.mach.props.PetroleumTypeProp;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Port type behavior for oil ports. The oil_code keyword is mandatory for this
 * port type.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachOilPortType extends MachPetroleumPortType {

    @I18NMessage("Oil code is unavailable. No oil port values can be calculated.")
    public static final String OIL_CODE_UNAVAILABLE = "MachOilPortType.oilCodeUnavailable";

    @I18NMessage("Oil code provided is invalid. No oil port values can be calculated.")
    public static final String OIL_CODE_INVALID = "MachOilPortType.oilCodeInvalid";

    @I18NMessage("Oil temperature is unavailable. No oil port values can be calculated.")
    public static final String OIL_TEMP_UNAVAILABLE = "MachOilPortType.oilTempUnavailable";

    @I18NMessage("An error occurred in the Petroleum API properties routine. Check provided oil properties.")
    public static final String PETROLEUM_API_ERROR = "MachOilPortType.petroleumApiError";

    @I18NMessage("Petroleum type properties ran into an error. Check provided oil properties.")
    public static final String PETROLEUM_TYPE_ERROR = "MachOilPortType.petroleumTypeError";

    @I18NMessage("Errors occurred calculating oil properties. Some properties were not able to be calculated.")
    public static final String PROPERTIES_ERROR = "MachOilPortType.propertiesError";

    /**
     * Performs oil property calculations.
     *
     * @param mcd The coordinate that should be assigned to any calculations
     * instructed by this method.
     * @param port The port whose values are being calculated.
     * @param notes The output notes line with results from any calculations
     * executed by this method.
     */
    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
        // Only the value from the H lookup is kept. The same lookup is repeated with Cp, K and Rho
        // in turn as the third argument.
        Double oilCode = port.getMcc().getCoherentValue(getInternalKeyword("oil_code"), mcd, getInternalKeyword("H"), notes);
        port.getMcc().getCoherentValue(getInternalKeyword("oil_code"), mcd, getInternalKeyword("Cp"), notes);
        port.getMcc().getCoherentValue(getInternalKeyword("oil_code"), mcd, getInternalKeyword("K"), notes);
        port.getMcc().getCoherentValue(getInternalKeyword("oil_code"), mcd, getInternalKeyword("Rho"), notes);

        if (oilCode == null) {
            setPropertiesUnavailable(mcd);
            notes.add(MachLib.getMsg(OIL_CODE_UNAVAILABLE));
            return;
        }

        // The code is truncated by intValue, so 4.8 counts as 4 and 5.9 as 5, while 2.9 becomes 2
        // and is rejected.
        iCode = oilCode.intValue();
        if (iCode >= 3 && iCode <= 5) {
            // Temperature is needed by both property routines, so it is checked before choosing
            // between them.
            Double t = port.getMcc().getCoherentValue(getInternalKeyword("T"), mcd, getInternalKeyword("H"), notes);
            port.getMcc().getCoherentValue(getInternalKeyword("T"), mcd, getInternalKeyword("Cp"), notes);
            port.getMcc().getCoherentValue(getInternalKeyword("T"), mcd, getInternalKeyword("K"), notes);
            port.getMcc().getCoherentValue(getInternalKeyword("T"), mcd, getInternalKeyword("Rho"), notes);

            if (t == null) {
                setPropertiesUnavailable(mcd);
                notes.add(MachLib.getMsg(OIL_TEMP_UNAVAILABLE));
                return;
            }

            Double api = port.getMcc().getCoherentValue(getInternalKeyword("api"), mcd, getInternalKeyword("H"), notes);
            port.getMcc().getCoherentValue(getInternalKeyword("api"), mcd, getInternalKeyword("Cp"), notes);
            port.getMcc().getCoherentValue(getInternalKeyword("api"), mcd, getInternalKeyword("K"), notes);
            port.getMcc().getCoherentValue(getInternalKeyword("api"), mcd, getInternalKeyword("Rho"), notes);
            
            if (api != null) {
                // use Petroleum API properties as this is provided
                PetroleumAPIProp propertyRoutine = new PetroleumAPIProp();
                // Returning non-null with an error code of zero is treated as success. On any
                // other outcome only a note is added: properties are not marked unavailable and
                // handleFlows still runs.
                PetroleumAPIProp.PetroleumAPIProperties props = propertyRoutine.PetroleumAPIProperties(api, t, mediator);
                if (props != null && props.getIer() == 0) {
                    setPropertyValue(props.getH(), "H", enthalpy, mcd, port);
                    handleRho(props.getRho(), mcd, port);
                    // This routine's results never set thermal conductivity; only the oil-type
                    // routine below does.
                    setPropertyValue(props.getCp(), "Cp", specificHeat, mcd, port);
                } else {
                    notes.add(MachLib.getMsg(PETROLEUM_API_ERROR));
                }
                
            } else {
                // The enum is indexed by iCode - 1, so codes 3, 4 and 5 pick the third, fourth and
                // fifth LCode constants.
                PetroleumTypeProp.LCode lCode = PetroleumTypeProp.LCode.values()[iCode - 1];
                PetroleumTypeProp pProp = new PetroleumTypeProp();
                PetroleumTypeProp.PetroleumTypeProperties pLmProp = pProp.ptrlmProp(lCode, t, mediator);
                // Unlike the API routine, a null result here marks all properties unavailable and
                // returns before flows are handled.
                if (pLmProp == null) {
                    setPropertiesUnavailable(mcd);
                    notes.add(MachLib.getMsg(PETROLEUM_TYPE_ERROR));
                    return;
                }
                
                if (pLmProp.getIer() == 0) {
                    setPropertyValue(pLmProp.getH(), "H", enthalpy, mcd, port);
                    handleRho(pLmProp.getRho(), mcd, port);
                    setPropertyValue(pLmProp.getCp(), "Cp", specificHeat, mcd, port);
                    setPropertyValue(pLmProp.getK(), "K", thermalCond, mcd, port);
                } else {
                    notes.add(MachLib.getMsg(PROPERTIES_ERROR));
                }
            }

            handleFlows(mcd, port, notes);
        } else {
            setPropertiesUnavailable(mcd);
            notes.add(MachLib.getMsg(OIL_CODE_INVALID));
        }
    }

    /**
     * Writes the routine's density only when no coherent Rho value already exists at this
     * coordinate, so a density that is already present is kept.
     */
    private void handleRho(Double rhoIn, MachCoordinateData mcd, MachPort port) {
        Double rho = MachLib.getCoherentValue(mcd.getInternalKeywordValue(getInternalKeyword("Rho")));
        if (rho == null) setPropertyValue(rhoIn, "Rho", mcd, port);
    }
    
}
