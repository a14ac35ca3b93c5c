package com.britenor.mach.corba;

/**
* Thrown when a data set is not found.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_DATA_SETHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_DATA_SET value = null;

  public BAD_DATA_SETHolder ()
  {
  }

  public BAD_DATA_SETHolder (BAD_DATA_SET initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read exception instance.
    value = BAD_DATA_SETHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before marshalling.
    BAD_DATA_SETHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_DATA_SETHelper.type ();
  }

}
