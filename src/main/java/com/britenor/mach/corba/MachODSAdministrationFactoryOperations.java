/*
 * Exchanges a username and password for an ODS administration interface, failing with
 * MACH_ODS_ADMINISTRATION_EXCEPTION.
 */
package com.britenor.mach.corba;

public interface MachODSAdministrationFactoryOperations {
    MachODSAdministration getAdministrationInterface(String username, String password) throws MACH_ODS_ADMINISTRATION_EXCEPTION;
} // interface MachODSAdministrationFactoryOperations
