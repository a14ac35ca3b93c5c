/*
 * Boxes an administration reference so it can travel as an out or inout parameter, delegating
 * marshalling and TypeCode lookup to MachAdministrationHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class MachAdministrationHolder implements Streamable {
    /**
     * Starts null until set by a constructor or by _read.
     */
    public MachAdministration value = null;

    public MachAdministrationHolder() {
    }

    public MachAdministrationHolder(MachAdministration initialValue) {
        value = initialValue;
    }

    public void _read(InputStream input) {
        value = MachAdministrationHelper.read(input);
    }

    public void _write(OutputStream output) {
        MachAdministrationHelper.write(output, value);
    }

    public TypeCode _type() {
        return MachAdministrationHelper.type();
    }
} // class MachAdministrationHolder
