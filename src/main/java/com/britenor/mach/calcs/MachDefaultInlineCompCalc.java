/*
 * Inline engines answer naturallyAspirated and the base-table average exhaust port temperature,
 * passing other keywords to the superclass.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;

import java.util.ArrayList;
import java.util.List;

public class MachDefaultInlineCompCalc extends MachDefaultCompCalc {

    @Override
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        // The keyword's last name picks the case; unmatched names fall through to
        // MachDefaultCompCalc.
        switch (mik.getLastName()) {
            case "naturallyAspirated": {
                List notes = new ArrayList();
                return this.naturallyAspirated(mik, notes);
            }
            case "averageExhaustPortTemperature": {
                return averageTemperatures("", mcd, mik);
            }
        }
        return super.calculate(mik, mcd);
    }

}
