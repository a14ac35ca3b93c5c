/*
 * Exchanges a username and password for an administration interface, or raises ACCESS_DENIED.
 */
package com.britenor.mach.corba;

public interface MachAdministrationFactoryOperations {
    MachAdministration getAdministrationInterface(String username, String password) throws ACCESS_DENIED;
} // interface MachAdministrationFactoryOperations
