/*
 * Static marshalling support for the administration interface. It writes and reads object
 * references on CORBA streams, stores them in and extracts them from Any values, and builds the
 * interface TypeCode once. It also narrows generic object references to the typed interface by
 * wrapping their delegate in a _MachODSAdministrationStub. The Holder and both POA skeletons call
 * into it.
 */
package com.britenor.mach.corba;

public abstract class MachODSAdministrationHelper
{
    private static String  _id = "IDL:com/britenor/mach/corba/MachODSAdministration:1.0";

    public static void insert (org.omg.CORBA.Any any, MachODSAdministration that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, that);
        // The reference is first written to a scratch stream, then read back into the Any together
        // with the TypeCode set above.
        any.read_value (out.create_input_stream (), type ());
    }

    public static MachODSAdministration extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Synchronized so that concurrent first calls build only one TypeCode, created lazily through
     * the singleton ORB.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(MachODSAdministrationHelper.id (), "MachODSAdministration");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static MachODSAdministration read (org.omg.CORBA.portable.InputStream istream)
    {
        // The stub class tells the stream which proxy type to build, and narrow then checks the
        // result.
        return narrow (istream.read_Object(_MachODSAdministrationStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, MachODSAdministration value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    public static MachODSAdministration narrow (org.omg.CORBA.Object obj)
    {
        // An object that already implements the interface is returned as is. Otherwise _is_a,
        // which may query the remote object, must confirm the id or BAD_PARAM is thrown, and the
        // existing delegate is reused in a new stub.
        if (obj == null)
            return null;
        else
            if (obj instanceof MachODSAdministration)
                return(MachODSAdministration)obj;
            else
                if (!obj._is_a (id ()))
                    throw new org.omg.CORBA.BAD_PARAM ();
                else {
                    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
                    _MachODSAdministrationStub stub;
                    stub = new _MachODSAdministrationStub();
                    stub._set_delegate(delegate);
                    return stub;
                }
    }

    /**
     * Like narrow but without the _is_a check, so no type check is made; a non-null object that
     * does not implement the interface must be an ObjectImpl for the cast to succeed.
     */
    public static MachODSAdministration unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else
            if (obj instanceof MachODSAdministration)
                return(MachODSAdministration)obj;
            else {
                org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
                _MachODSAdministrationStub stub;
                stub = new _MachODSAdministrationStub();
                stub._set_delegate(delegate);
                return stub;
            }
    }

}
