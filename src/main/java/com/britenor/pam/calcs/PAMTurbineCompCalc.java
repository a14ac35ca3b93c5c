/*
 * Sets the turbine's GasIn temperature, gage pressure and absolute pressure to the mean of its
 * front, rear, left and right inlet readings, then runs the base port initialization and returns
 * its result.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachTurbineCompCalc;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.pam.prog.PAMLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class PAMTurbineCompCalc extends MachTurbineCompCalc {

    @I18NMessage("No values were found for the list of internal names. Cannot set value for {0} in port {1}")
    public static final String NO_VALUES_FOUND = "PAMTurbineCompCalc.noValuesFound";
    /**
     * Internal names averaged for each property; all three arrays list the inlets in the same
     * front, rear, left, right order.
     */
    private final static String[] temperatureNames
                                          = new String[]{"temperatureFrontInlet", "temperatureRearInlet", "temperatureLeftInlet", "temperatureRightInlet"};
    private final static String[] pressureNames
                                          = new String[]{"pressureFrontInlet", "pressureRearInlet", "pressureLeftInlet", "pressureRightInlet"};
    private final static String[] absolutePressureNames
                                          = new String[]{"absolutePressureFrontInlet", "absolutePressureRearInlet", "absolutePressureLeftInlet", "absolutePressureRightInlet"};

    /**
     * Averages only readings with a coherent value, so 500, missing, 510 and 520 give 510; with
     * none the port value is left unset and a note is added.
     */
    private void average(String attribute, MachCoordinateData mcd, String[] names, MachPort mp, List<String> notes) {
        double sum = 0;
        int count = 0;
        for (String s : names) {
            MachKeywordValue mkv = mcd.getValue(getInternalKeyword(s));
            Double result = MachLib.getCoherentValue(mkv);
            if (result != null) {
                sum += result;
                count++;
            }
            // Every internal name is recorded as used for the port keyword, whether or not it had
            // a value.
            mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword(attribute).getName(), new String[]{getInternalKeyword(s).getName()});
        }
        if (count > 0) {
            mp.setPropertyValue(sum / count, attribute, mcd);
        }
        else {
            notes.add(PAMLib.getMsg(NO_VALUES_FOUND, attribute, mp.getName()));
        }
    }

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        // The averages are written to GasIn before the base initialization runs.
        MachPort mp = this.findPort("GasIn");
        average("T", mcd, temperatureNames, mp, notes);
        average("Pgage", mcd, pressureNames, mp, notes);
        average("Pabs", mcd, absolutePressureNames, mp, notes);
        return super.initializePorts(mcd, notes);
    }
}
