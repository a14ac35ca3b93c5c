package com.britenor.mach.corba;

/**
* Thrown when an override is invalid.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_OVERRIDESHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_OVERRIDES value = null;

  public BAD_OVERRIDESHolder ()
  {
  }

  public BAD_OVERRIDESHolder (BAD_OVERRIDES initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read instance.
    value = BAD_OVERRIDESHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before marshalling.
    BAD_OVERRIDESHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_OVERRIDESHelper.type ();
  }

}
