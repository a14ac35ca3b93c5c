package com.britenor.mach.corba;

/**
* A collection of CHECK_SET structures, one for each active and enabled check
* for a coordinate on the UUT.
*/
public final class CHECK_SETSHolder implements org.omg.CORBA.portable.Streamable
{
  public CHECK_SET value[] = null;

  public CHECK_SETSHolder ()
  {
  }

  public CHECK_SETSHolder (CHECK_SET[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces the array with a new one read from the stream.
    value = CHECK_SETSHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be non-null before writing.
    CHECK_SETSHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    // This is the sequence TypeCode, not the element type.
    return CHECK_SETSHelper.type ();
  }

}
