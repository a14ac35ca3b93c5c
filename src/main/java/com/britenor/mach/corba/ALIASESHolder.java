/*
 * Wraps a string array so it can be passed as a CORBA out or inout parameter, with ALIASESHelper
 * doing the marshalling.
 */
package com.britenor.mach.corba;

/**
* The list of alias names in a CM-X data set.
*/
public final class ALIASESHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public ALIASESHolder ()
  {
  }

  public ALIASESHolder (String[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces the held array with a new one read from the stream.
    value = ALIASESHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ALIASESHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return ALIASESHelper.type ();
  }

}
