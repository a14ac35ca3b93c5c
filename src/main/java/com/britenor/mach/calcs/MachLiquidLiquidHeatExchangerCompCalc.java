/*
 * Sets up a liquid-to-liquid heat exchanger as two independent inlet/outlet pairs, target and
 * control, and re-derives each outlet's port type from its own inlet whenever the ports are
 * refreshed.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.List;

public class MachLiquidLiquidHeatExchangerCompCalc extends MachGenericComponentCalculations {

    public MachLiquidLiquidHeatExchangerCompCalc() {
        super();
    }

    /**
     * Each inlet is initialized before its outlet, since the outlet copies from it. The two pairs
     * never share a port. The method returns false in every case.
     */
    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        MachPort targetIn = findPort("TargetLiquidIn");
        initializeInPortFindOrCopy(targetIn, mcd, notes);
        MachPort targetOut = findPort("TargetLiquidOut");
        initializeOutPort(targetOut, targetIn, mcd, notes);

        MachPort controlIn = findPort("ControlLiquidIn");
        initializeInPortFindOrCopy(controlIn, mcd, notes);
        MachPort controlOut = findPort("ControlLiquidOut");
        initializeOutPort(controlOut, controlIn, mcd, notes);

        return false;
    }

    @Override
    public void refreshPorts() {
        MachPort targetIn = findPort("TargetLiquidIn");
        // Both pairs are refreshed, and each outlet takes its type from its own inlet.
        updatePortType(targetIn, targetIn);
        MachPort targetOut = findPort("TargetLiquidOut");
        updatePortType(targetIn, targetOut);

        MachPort controlIn = findPort("ControlLiquidIn");
        updatePortType(controlIn, controlIn);
        MachPort controlOut = findPort("ControlLiquidOut");
        updatePortType(controlIn, controlOut);
    }

}
