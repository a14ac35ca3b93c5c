package com.britenor.mach.configs;

import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;

import java.util.List;

/**
 * Generic trigger handling that does not trigger any user interface updates.
 */
public class MachGenericTriggerHandling extends MachTriggerHandling {
    
    /**
     * Adds no behaviour beyond the superclass initialization.
     */
    @Override
    public void initialize(MachMediator mediator) {
        super.initialize(mediator);
    }

    /**
     * Trigger keywords are ignored because this handler drives no user interface.
     */
    @Override
    public void setTriggers(List<MachParameterKeyword> triggerKeywords) {
        // No user interface updates defined
    }

    @Override
    public void fireUutChange(MachCoordinateData changeData) {
        // No user interface updates defined
    }
}
