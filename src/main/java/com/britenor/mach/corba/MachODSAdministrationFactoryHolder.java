/*
 * Boxes an ODS administration factory reference so it can be passed as an out or inout argument;
 * all marshalling and TypeCode lookup go through MachODSAdministrationFactoryHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class MachODSAdministrationFactoryHolder implements Streamable {
    /**
     * Starts null, and _write passes whatever it holds, null included, to the helper.
     */
    public MachODSAdministrationFactory value = null;

    public MachODSAdministrationFactoryHolder() {
    }

    public MachODSAdministrationFactoryHolder(MachODSAdministrationFactory initialValue) {
        value = initialValue;
    }

    public void _read(InputStream input) {
        value = MachODSAdministrationFactoryHelper.read(input);
    }

    public void _write(OutputStream output) {
        MachODSAdministrationFactoryHelper.write(output, value);
    }

    public TypeCode _type() {
        return MachODSAdministrationFactoryHelper.type();
    }
} // class MachODSAdministrationFactoryHolder
