package com.britenor.mach.corba;

/**
* Thrown when read/write access is denied to a UUT mount point.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class ACCESS_DENIEDHolder implements org.omg.CORBA.portable.Streamable
{
  public ACCESS_DENIED value = null;

  public ACCESS_DENIEDHolder ()
  {
  }

  public ACCESS_DENIEDHolder (ACCESS_DENIED initialValue)
  {
    value = initialValue;
  }

  /**
   * Lets this holder carry the exception as an out or inout parameter.
   */
  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a new instance read from the stream, and any earlier instance is
    // dropped.
    value = ACCESS_DENIEDHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before marshalling because the helper writes whatever the field holds.
    ACCESS_DENIEDHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return ACCESS_DENIEDHelper.type ();
  }

}
