/*
 * Marshals administration references to and from CORBA streams and Any values, and narrows generic
 * references to MachAdministration. Every read passes through narrow, which returns the object as
 * is if it already implements the interface. Otherwise narrow checks the repository id with _is_a
 * and then wraps the existing delegate in a fresh administration stub. The interface TypeCode is
 * created lazily from the singleton ORB and cached under the class lock.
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

public abstract class MachAdministrationHelper {
    private static String _id = "IDL:com/britenor/mach/corba/MachAdministration:1.0";

    public static void insert(Any any, MachAdministration that) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        // The value goes through a temporary output stream and is read back into the Any under the
        // interface TypeCode, so the Any carries the encoded reference.
        any.read_value(out.create_input_stream(), type());
    }

    public static MachAdministration extract(Any any) {
        return read(any.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public synchronized static TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "MachAdministration");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static MachAdministration read(InputStream istream) {
        // The stream is asked for an administration stub instance; narrow still follows to reject
        // references of the wrong type.
        return narrow(istream.read_Object(_MachAdministrationStub.class));
    }

    public static void write(OutputStream ostream, MachAdministration value) {
        ostream.write_Object(value);
    }

    public static MachAdministration narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachAdministration) {
            return (MachAdministration) obj;
        }
        else if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachAdministrationStub stub = new _MachAdministrationStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Skips the _is_a check, so any non-null ObjectImpl is wrapped without confirming its type.
     */
    public static MachAdministration unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof MachAdministration) {
            return (MachAdministration) obj;
        }
        else {
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _MachAdministrationStub stub = new _MachAdministrationStub();
            ((org.omg.CORBA.portable.ObjectImpl) stub)._set_delegate(delegate);
            return stub;
        }
    }

} // class MachAdministrationHelper
