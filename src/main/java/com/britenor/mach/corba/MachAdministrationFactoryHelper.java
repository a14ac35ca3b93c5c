/*
 * Moves administration factory references between Java code, CORBA streams and Any values, and
 * narrows generic object references to the typed interface. read sends each unmarshalled reference
 * through narrow, so a caller gets the same object back, a new stub sharing the remote delegate,
 * or a BAD_PARAM failure. The TypeCode is built on first request from the singleton ORB and cached
 * in a static field; the synchronized type method keeps that first build to one thread at a time.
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

public abstract class MachAdministrationFactoryHelper {
    private static String _id = "IDL:com/britenor/mach/corba/MachAdministrationFactory:1.0";

    public static void insert(Any any, MachAdministrationFactory that) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        // Writes the reference into a scratch stream first, then has the Any read those bytes back
        // under the interface TypeCode, so the Any holds the marshalled reference.
        any.read_value(out.create_input_stream(), type());
    }

    public static MachAdministrationFactory extract(Any any) {
        return read(any.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public synchronized static TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "MachAdministrationFactory");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static MachAdministrationFactory read(InputStream istream) {
        // Asks the stream for an instance of the factory stub class, then still passes it through
        // narrow for the type check.
        return narrow(istream.read_Object(_MachAdministrationFactoryStub.class));
    }

    public static void write(OutputStream ostream, MachAdministrationFactory value) {
        ostream.write_Object(value);
    }

    public static MachAdministrationFactory narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachAdministrationFactory) {
            return (MachAdministrationFactory) obj;
        }
        else if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachAdministrationFactoryStub stub = new _MachAdministrationFactoryStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Same as narrow without the _is_a check: any non-null ObjectImpl is wrapped in a factory
     * stub.
     */
    public static MachAdministrationFactory unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachAdministrationFactory) {
            return (MachAdministrationFactory) obj;
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachAdministrationFactoryStub stub = new _MachAdministrationFactoryStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }
} // class MachAdministrationFactoryHelper
