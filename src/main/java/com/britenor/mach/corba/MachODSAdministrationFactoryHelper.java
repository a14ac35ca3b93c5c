/*
 * Moves ODS administration factory references between Java, CORBA streams and Any values, and
 * narrows generic object references to the typed interface. Each reference read from a stream
 * passes through narrow. narrow returns an existing implementation unchanged. It wraps a reference
 * that passes _is_a in a new factory stub sharing the same delegate. Other references are refused
 * with BAD_PARAM. The interface TypeCode is created lazily from the singleton ORB and kept in a
 * static field guarded by the synchronized type method.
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

public abstract class MachODSAdministrationFactoryHelper {
    private static String _id = "IDL:com/britenor/mach/corba/MachODSAdministrationFactory:1.0";

    public static void insert(Any any, MachODSAdministrationFactory that) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        // Writes the reference into a scratch stream, then loads those bytes into the Any under
        // the factory TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static MachODSAdministrationFactory extract(Any any) {
        return read(any.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public synchronized static TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "MachODSAdministrationFactory");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static MachODSAdministrationFactory read(InputStream istream) {
        // Asks the stream for a factory stub instance, then narrows it so the type is checked.
        return narrow(istream.read_Object(_MachODSAdministrationFactoryStub.class));
    }

    public static void write(OutputStream ostream, MachODSAdministrationFactory value) {
        ostream.write_Object(value);
    }

    public static MachODSAdministrationFactory narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachODSAdministrationFactory) {
            return (MachODSAdministrationFactory) obj;
        }
        else if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachODSAdministrationFactoryStub stub = new _MachODSAdministrationFactoryStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Skips the _is_a check; any non-null ObjectImpl is wrapped in a factory stub without
     * confirming its type.
     */
    public static MachODSAdministrationFactory unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachODSAdministrationFactory) {
            return (MachODSAdministrationFactory) obj;
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachODSAdministrationFactoryStub stub = new _MachODSAdministrationFactoryStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }
} // class MachODSAdministrationFactoryHelper
