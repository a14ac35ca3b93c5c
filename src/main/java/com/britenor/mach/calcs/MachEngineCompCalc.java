/*
 * Turns the alternator measurement configuration string into five yes-or-no keywords, one for each
 * wiring code such as 1P3W or 3P4W. A matching configuration gives a calculated value of 1. A
 * mismatch or a missing configuration gives a keyword value with no value. Other keyword names go
 * to the generic calculation.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

public class MachEngineCompCalc extends MachGenericComponentCalculations {

    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
        switch (keyword.getLastName()) {
            case "singlePhaseThreeWire":
                return equals(keyword, mcd, "1P3W");
            case "threePhaseFourWire":
                return equals(keyword, mcd, "3P4W");
            case "threePhaseThreeWireThreeVoltThreeAmp":
                return equals(keyword, mcd, "3P3W3V3A");
            case "threePhaseThreeWire":
                return equals(keyword, mcd, "3P3W");
            case "singlePhaseTwoWire":
                return equals(keyword, mcd, "1P2W");
        }
        return super.calculate(keyword, mcd);
    }

    /**
     * Compares the whole configuration string with the code, case-sensitively, so 3P3W does not
     * match 3P3W3V3A. A missing value or a missing string counts as no match.
     */
    private MachKeywordValue equals(MachInternalKeyword keyword, MachCoordinateData mcd, String desired) {
        MachInternalKeyword mik = getInternalKeyword("alternatorMeasurementConfiguration");
        MachKeywordValue mkv = mcd.getValue(mik);
        boolean result = false;
        if (mkv != null
            && mkv.getValue() != null
            && mkv.getValue().getStringValue() != null) {
            String value = mkv.getValue().getStringValue();
            result = value.equals(desired);
        }
        
        return result ? MachLib.createKeywordValue(keyword,
                                        new MachValue.Builder().setDoubleValue(1.d).
                                        setValueSource(MachValueSources.CALCULATED).
                                        setUnit(mediator.getUnitsFactory().getUnitForInternal("string")).build()) :
                                MachLib.createKeywordValue(keyword, null);
    }
}
