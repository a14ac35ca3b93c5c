/*
 * Wraps one retrieval reference for out and inout arguments, with MachRetrievalHelper doing the
 * reading, writing and TypeCode lookup.
 */
package com.britenor.mach.corba;

public final class MachRetrievalHolder implements org.omg.CORBA.portable.Streamable
{
    public MachRetrieval value = null;

    public MachRetrievalHolder ()
    {
    }

    public MachRetrievalHolder (MachRetrieval initialValue)
    {
        value = initialValue;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        // Overwrites whatever value was held before.
        value = MachRetrievalHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        MachRetrievalHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return MachRetrievalHelper.type ();
    }

}
