/*
 * Combines the administration operations with CORBA object and IDL entity typing.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface MachAdministration extends MachAdministrationOperations, org.omg.CORBA.Object, IDLEntity {
} // interface MachAdministration
