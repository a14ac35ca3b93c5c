/*
 * Vee engines average exhaust port temperatures over the base, left or right keyword table, and
 * pass any other keyword upward.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;

public class MachDefaultVeeCompCalc extends MachDefaultCompCalc {

    @Override
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        // The suffixes "Left" and "Right" map to the "L" and "R" table selectors; no suffix
        // selects the base table.
        switch (mik.getLastName()) {
            case "averageExhaustPortTemperature": {
                return averageTemperatures("", mcd, mik);            }
            case "averageExhaustPortTemperatureLeft": {
                return averageTemperatures("L", mcd, mik);
            }
            case "averageExhaustPortTemperatureRight": {
                return averageTemperatures("R", mcd, mik);
            }
        }
        return super.calculate(mik, mcd);
    }

}
