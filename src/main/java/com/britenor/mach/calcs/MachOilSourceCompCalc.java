/*
 * Reports a text description of the oil that the OilOut port carries, selected by the port's oil
 * code. All other keywords go to the generic component calculations.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachOilSourceCompCalc extends MachGenericComponentCalculations {

    @I18NMessage("Oil type code not specified")
    public static final String OIL_CODE_NOT_SPECIFIED = "MachOilSourceCompCalc.oil_code__not_specified";

    @I18NMessage("Oil type code not recognized")
    public static final String OIL_CODE_NOT_RECOGNIZED = "MachOilSourceCompCalc.oil_code_not_recognized";

    @I18NMessage("15W40 Lube Oil")
    public static final String OIL_CODE_3 = "MachOilSourceCompCalc.oil_code_3";

    @I18NMessage("10W Lube Oil")
    public static final String OIL_CODE_4 = "MachOilSourceCompCalc.oil_code_4";

    @I18NMessage("30W Lube Oil")
    public static final String OIL_CODE_5 = "MachOilSourceCompCalc.oil_code_5";
    
    
    public MachOilSourceCompCalc() {
        super();
    }

    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
        switch (keyword.getLastName()) {
            case "oilTypeDescription":
                return oilTypeDescription(keyword, mcd);
            default:
                return super.calculate(keyword, mcd);
        }
    }

    /**
     * The code is compared with exact equality after unboxing. So 3, 4 and 5 each have their own
     * text, a missing code gives "not specified", and any other value, including 3.5 or 2, gives
     * "not recognized".
     */
    public MachKeywordValue oilTypeDescription(MachInternalKeyword keyword, MachCoordinateData mcd) {
        Double oilType = getCoherentValue("OilOut.oil_code", mcd, keyword);
        String description = null;
        if (oilType == null) {
            description = MachLib.getMsg(OIL_CODE_NOT_SPECIFIED);
            
        } else if (oilType == 3) {
            description = MachLib.getMsg(OIL_CODE_3);
            
        } else if (oilType == 4) {
            description = MachLib.getMsg(OIL_CODE_4);
            
        } else if (oilType == 5) {
            description = MachLib.getMsg(OIL_CODE_5);
        
        } else {
            description = MachLib.getMsg(OIL_CODE_NOT_RECOGNIZED);
        }

        // The description is returned as a calculated string value, with the unit the units
        // factory gives for the internal name "string".
        MachValue mv = new MachValue.Builder().setValueSource(MachValueSources.CALCULATED).setStringValue(description)
                .setUnit(mediator.getUnitsFactory().getUnitForInternal("string")).build();
        return MachLib.createKeywordValue(keyword, mv);
    }
    
}
