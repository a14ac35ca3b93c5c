package com.britenor.mach.impl;

import com.britenor.mach.api.MachLicensedFeatures;

/**
 * An implementation of MachLicensedFeatures that reports every feature as enabled
 * and has no licensed properties set.
 */
public class MachLicensedFeaturesAdapter implements MachLicensedFeatures {

    /**
     * Nothing to load, since every feature is reported as enabled.
     */
    @Override
    public void populateFeatures() {
        
    }

    @Override
    public boolean isEnabled(String feature) {
        return true;
    }

    @Override
    public String getLicensedProperty(String feature) {
        return null;
    }

    @Override
    public Integer getLicensedIntegerProperty(String feature) {
        return null;
    }

}
