/*
 * Sets up a gas manifold by initializing GasIn from its upstream source and copying it unchanged
 * to GasOut.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.List;

public class MachGasManifoldCompCalc extends MachGenericComponentCalculations {

    @Override
    public boolean initializePorts(MachCoordinateData mcd,List<String> notes) {
        MachPort mp,mp2;
        mp = findPort("GasIn");
        initializeInPortFindOrCopy(mp,mcd,notes);

        mp2 = findPort("GasOut");
        copyPort(mp, mp2, mcd,notes);
        return false;
    }

}
