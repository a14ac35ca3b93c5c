package com.britenor.mach.corba;

/**
* Thrown when a UUT file has invalid or missing
* data and cannot be used for inspection.
*/
public final class BAD_UUTHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_UUT value = null;

  public BAD_UUTHolder ()
  {
  }

  public BAD_UUTHolder (BAD_UUT initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read instance.
    value = BAD_UUTHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before writing.
    BAD_UUTHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_UUTHelper.type ();
  }

}
