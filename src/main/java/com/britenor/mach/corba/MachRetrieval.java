package com.britenor.mach.corba;

/** an interface which extends MachRetrievalOperations
*/
public interface MachRetrieval extends MachRetrievalOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity 
{
}
