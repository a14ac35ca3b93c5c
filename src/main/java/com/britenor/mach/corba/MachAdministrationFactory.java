/*
 * Remote reference type for the administration factory: its operation plus CORBA object typing.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface MachAdministrationFactory extends MachAdministrationFactoryOperations, org.omg.CORBA.Object, IDLEntity {
} // interface MachAdministrationFactory
