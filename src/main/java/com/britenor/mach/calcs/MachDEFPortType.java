/*
 * Validates the DEF mass ratio on a DEF source port, and handles flows only when that ratio is in
 * range.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * <p>
 * PortType implementation for DEF sources.
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachDEFPortType extends MachBasePortType {

    @I18NMessage("DEF concentration is required and must be between 31.8 and 33.2.")
    public static final String DEF_CONC_OUT_OF_RANGE = "def_source.conc";

    public MachDEFPortType() {
    }

    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
        Double concentration = this.getPortState("DEF_mass_ratio", mcd, port, notes);
        // Both bounds are inclusive: 32.5 passes and 31.7 fails. A missing ratio marks the
        // properties unavailable, the same as an out-of-range one.
        if (concentration == null || (concentration < 31.8) ||  (concentration > 33.2)){
            notes.add(MachLib.getMsg(DEF_CONC_OUT_OF_RANGE));
            setPropertiesUnavailable(mcd);
            return;
        }
        handleFlows(mcd, port, notes);
    }
}
