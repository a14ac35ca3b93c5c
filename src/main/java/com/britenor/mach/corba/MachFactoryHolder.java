/*
 * Holds a retrieval factory reference for out and inout parameters, delegating reading, writing
 * and TypeCode lookup to MachFactoryHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class MachFactoryHolder implements Streamable {
    /**
     * Null until set by a constructor or by _read.
     */
    public MachFactory value = null;

    public MachFactoryHolder() {
    }

    public MachFactoryHolder(MachFactory initialValue) {
        value = initialValue;
    }

    public void _read(InputStream input) {
        value = MachFactoryHelper.read(input);
    }

    public void _write(OutputStream output) {
        MachFactoryHelper.write(output, value);
    }

    public TypeCode _type() {
        return MachFactoryHelper.type();
    }
} // class MachFactoryHolder
