/*
 * Holds a string array of error messages for CORBA out and inout parameters. Stream reads, writes
 * and the type code go to ERROR_MESSAGESHelper.
 */
package com.britenor.mach.corba;

/**
* A list of error message strings.
*/
public final class ERROR_MESSAGESHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until set by a constructor or by _read.
   */
  public String value[] = null;

  public ERROR_MESSAGESHolder ()
  {
  }

  public ERROR_MESSAGESHolder (String[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = ERROR_MESSAGESHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ERROR_MESSAGESHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return ERROR_MESSAGESHelper.type ();
  }

}
