/*
 * Remote reference type for the retrieval factory, combining its operation with CORBA typing.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface MachFactory extends MachFactoryOperations, org.omg.CORBA.Object, IDLEntity {
} // interface MachFactory
