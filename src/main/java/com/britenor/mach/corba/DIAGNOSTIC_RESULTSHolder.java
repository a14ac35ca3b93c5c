/*
 * Carries a string array as a CORBA out or inout parameter, with DIAGNOSTIC_RESULTSHelper doing
 * the marshalling and supplying the type code.
 */
package com.britenor.mach.corba;

/**
* A list of all the diagnostic areas in the UUT.
*/
public final class DIAGNOSTIC_RESULTSHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public DIAGNOSTIC_RESULTSHolder ()
  {
  }

  public DIAGNOSTIC_RESULTSHolder (String[] initialValue)
  {
    // Stores the caller's array reference as given, so later changes to that array show through.
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = DIAGNOSTIC_RESULTSHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    DIAGNOSTIC_RESULTSHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return DIAGNOSTIC_RESULTSHelper.type ();
  }

}
