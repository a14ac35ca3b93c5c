/*
 * Remote reference type combining the ODS administration operations with CORBA object typing.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface MachODSAdministration extends MachODSAdministrationOperations, org.omg.CORBA.Object, IDLEntity {
} // interface MachODSAdministration
