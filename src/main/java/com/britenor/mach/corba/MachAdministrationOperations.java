/*
 * Administrative control calls; servlet and log actions may raise MACH_EXCEPTION, while shutdown
 * and status reads declare none.
 */
package com.britenor.mach.corba;

public interface MachAdministrationOperations {
    void setNumberServlets(int desiredNumber) throws MACH_EXCEPTION;

    void restartAllServlets() throws MACH_EXCEPTION;

    void flushLogFiles() throws MACH_EXCEPTION;

    void shutdown(int delay);

    STATUS_DATA getStatusData();
} // interface MachAdministrationOperations
