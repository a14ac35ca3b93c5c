package com.britenor.mach.corba;

/**
* The result of a check on a coordinate.  Contains the check name (CPK, etc.)
* and the expression list.
*/
public final class CHECK_SETHolder implements org.omg.CORBA.portable.Streamable
{
  public CHECK_SET value = null;

  public CHECK_SETHolder ()
  {
  }

  public CHECK_SETHolder (CHECK_SET initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read struct.
    value = CHECK_SETHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value and its fields must be non-null before marshalling.
    CHECK_SETHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    // Returns the cached struct TypeCode.
    return CHECK_SETHelper.type ();
  }

}
