package com.britenor.mach.api;

/**
 * Type of Uncertainty.
 */
public enum MachUncertaintyType{
    /** Uncertainty based upon a model. */
    MODEL,
    /** Uncertainty based upon statistical process control. */
    SPC;
}
