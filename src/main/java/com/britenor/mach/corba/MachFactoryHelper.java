/*
 * Converts retrieval factory references to and from CORBA streams and Any values, and narrows
 * generic references to MachFactory. read and narrow work together: a reference that already
 * implements the interface is returned directly. One that passes the _is_a check is rewrapped as a
 * factory stub sharing its delegate. Any other reference raises BAD_PARAM. The TypeCode is created
 * once from the singleton ORB and cached under the class lock.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class MachFactoryHelper {
    private static String _id = "IDL:com/britenor/mach/corba/MachFactory:1.0";

    public static void insert(Any any, MachFactory that) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        // Encodes the reference into a temporary stream and has the Any read it back with the
        // interface TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static MachFactory extract(Any any) {
        return read(any.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public synchronized static TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "MachFactory");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static MachFactory read(InputStream istream) {
        // Requests a factory stub from the stream, then narrows it to confirm the type.
        return narrow(istream.read_Object(_MachFactoryStub.class));
    }

    public static void write(OutputStream ostream, MachFactory value) {
        ostream.write_Object(value);
    }

    public static MachFactory narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachFactory) {
            return (MachFactory) obj;
        }
        else if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachFactoryStub stub = new _MachFactoryStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Same as narrow minus the _is_a check; any non-null ObjectImpl is wrapped in a factory stub
     * without confirming its type.
     */
    public static MachFactory unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachFactory) {
            return (MachFactory) obj;
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachFactoryStub stub = new _MachFactoryStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }
} // class MachFactoryHelper
