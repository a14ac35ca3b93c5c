package com.britenor.mach.corba;

/**
* Thrown when a UUT keyword is not found in a keyword list.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_KEYWORDHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_KEYWORD value = null;

  public BAD_KEYWORDHolder ()
  {
  }

  public BAD_KEYWORDHolder (BAD_KEYWORD initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read instance.
    value = BAD_KEYWORDHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before marshalling.
    BAD_KEYWORDHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_KEYWORDHelper.type ();
  }

}
