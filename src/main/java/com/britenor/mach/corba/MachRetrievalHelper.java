/*
 * Static marshalling support for the retrieval interface. It writes and reads references on CORBA
 * streams, moves them in and out of Any values, and creates the interface TypeCode lazily. It also
 * turns generic object references into typed ones by wrapping their delegate in a
 * _MachRetrievalStub. MachRetrievalHolder relies on it for all stream work.
 */
package com.britenor.mach.corba;

public abstract class MachRetrievalHelper
{
    private static String  _id = "IDL:com/britenor/mach/corba/MachRetrieval:1.0";

    public static void insert (org.omg.CORBA.Any any, MachRetrieval that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, that);
        // Writing to a scratch stream and reading it back is how the reference and its TypeCode
        // end up inside the Any.
        any.read_value (out.create_input_stream (), type ());
    }

    public static MachRetrieval extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * The lock ensures only one TypeCode is built even if first calls race.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(MachRetrievalHelper.id (), "MachRetrieval");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static MachRetrieval read (org.omg.CORBA.portable.InputStream istream)
    {
        // The stream builds a _MachRetrievalStub proxy, which narrow then verifies.
        return narrow (istream.read_Object(_MachRetrievalStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, MachRetrieval value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    public static MachRetrieval narrow (org.omg.CORBA.Object obj)
    {
        // A null reference yields null and an object already of this type is cast. Any other
        // reference must pass _is_a, possibly a remote call, or BAD_PARAM is thrown; on success
        // its delegate is moved into a fresh stub.
        if (obj == null)
            return null;
        else
            if (obj instanceof MachRetrieval)
                return(MachRetrieval)obj;
            else
                if (!obj._is_a (id ()))
                    throw new org.omg.CORBA.BAD_PARAM ();
                else {
                    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
                    _MachRetrievalStub stub;
                    stub = new _MachRetrievalStub();
                    stub._set_delegate(delegate);
                    return stub;
                }
    }

    /**
     * Skips the _is_a check, so the caller must already know the reference has this type; the
     * object must also be an ObjectImpl.
     */
    public static MachRetrieval unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else
            if (obj instanceof MachRetrieval)
                return(MachRetrieval)obj;
            else {
                org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
                _MachRetrievalStub stub;
                stub = new _MachRetrievalStub();
                stub._set_delegate(delegate);
                return stub;
            }
    }

}
