package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.List;

/**
 * <p>
 * Simple component calcs for DEF sources. Presently, this calcs calculates
 * nothing [Flows, Properties, stoichiometric ratio, etc].
 */
public class MachDEFCompCalc extends MachGenericComponentCalculations {

    /**
     * Nothing beyond initializing the DEF output port is computed.
     */
    public MachDEFCompCalc() {
    }

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        //
        // Get pointers to ports and generate some initial data.
        //
        MachPort defOut = this.findPort("DEFOut");
        // Passes a null second argument, the same form used for the cylinders exhaust port.
        this.initializeOutPort(defOut, null, mcd, notes);
        return false;
    }
}
