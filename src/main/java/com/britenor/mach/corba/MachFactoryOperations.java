/*
 * Exchanges a username and password for a retrieval interface, or raises ACCESS_DENIED.
 */
package com.britenor.mach.corba;

public interface MachFactoryOperations {
    MachRetrieval getRetrievalInterface(String username, String password) throws ACCESS_DENIED;
} // interface MachFactoryOperations
