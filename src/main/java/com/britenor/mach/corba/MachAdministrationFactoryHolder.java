/*
 * Wraps a factory reference in a mutable box so it can be passed as an out or inout argument;
 * reading, writing and type lookup all go through the factory helper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class MachAdministrationFactoryHolder implements Streamable {
    /**
     * Starts null, and _write hands a null value straight to the helper.
     */
    public MachAdministrationFactory value = null;

    public MachAdministrationFactoryHolder() {
    }

    public MachAdministrationFactoryHolder(MachAdministrationFactory initialValue) {
        value = initialValue;
    }

    public void _read(InputStream input) {
        value = MachAdministrationFactoryHelper.read(input);
    }

    public void _write(OutputStream output) {
        MachAdministrationFactoryHelper.write(output, value);
    }

    public TypeCode _type() {
        return MachAdministrationFactoryHelper.type();
    }
} // class MachAdministrationFactoryHolder
