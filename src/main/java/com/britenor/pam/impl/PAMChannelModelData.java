package com.britenor.pam.impl;

import com.britenor.mach.impl.uncertainty.MachChannelModelData;

/**
 * PAM implementation of MachChannelModelData.
 */
public class PAMChannelModelData implements MachChannelModelData {

    /**
     * Model instance id, or null if none.
     */
    private Integer instanceId;

    /**
     * Ids of zero or less become null, meaning no model instance.
     */
    public PAMChannelModelData(int instanceId) {
        if (instanceId <= 0) {
            this.instanceId = null;
        } else {
            this.instanceId = instanceId;
        }
    }

    @Override
    public Object getObject() {
        return instanceId;
    }

}
