/*
 * Remote reference type for the ODS administration factory, combining its operation with CORBA
 * object typing.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface MachODSAdministrationFactory extends MachODSAdministrationFactoryOperations, org.omg.CORBA.Object,
        IDLEntity {
} // interface MachODSAdministrationFactory
