/*
 * Initializes a gas compressor's ports: GasIn is set up from its upstream source, then GasOut is
 * initialized from GasIn.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.List;

public class MachGasCompressorCompCalc extends MachGenericComponentCalculations {

    @Override
    public boolean initializePorts(MachCoordinateData mcd,List<String> notes) {
        MachPort gasIn = findPort("GasIn");
        initializeInPortFindOrCopy(gasIn,mcd,notes);
        MachPort gasOut = findPort("GasOut");
        initializeOutPort(gasOut,gasIn,mcd,notes);
        return false;
    }
    
}
