package com.britenor.mach.api;

/**
 * Defines a diagnostic level for the MACH Library internals.
 * <ul>
 * <li><em>NONE</em> reports no diagnostics,
 * <li><em>STANDARD</em> reports the important diagnostics, and
 * <li><em>VERBOSE</em> reports everything.
 * </ul>
 * 
 *
 */
public enum MachDiagnosticLevel {
    /**
     * The constants are listed from least to most output.
     */
    NONE,
    STANDARD,
    VERBOSE;
 
}
