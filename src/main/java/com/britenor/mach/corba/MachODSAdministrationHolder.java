/*
 * Wraps a single administration reference so it can be passed as an out or inout argument,
 * delegating reading, writing and its TypeCode to MachODSAdministrationHelper.
 */
package com.britenor.mach.corba;

public final class MachODSAdministrationHolder implements org.omg.CORBA.portable.Streamable
{
    public MachODSAdministration value = null;

    public MachODSAdministrationHolder ()
    {
    }

    public MachODSAdministrationHolder (MachODSAdministration initialValue)
    {
        value = initialValue;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        // Replaces any earlier value.
        value = MachODSAdministrationHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        MachODSAdministrationHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return MachODSAdministrationHelper.type ();
    }

}
