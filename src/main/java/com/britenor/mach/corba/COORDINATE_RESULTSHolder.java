/*
 * Carries an array of RETRIEVAL_RESULT as a CORBA out or inout parameter. Reading, writing and the
 * type code all go to COORDINATE_RESULTSHelper.
 */
package com.britenor.mach.corba;

/**
* An array of RETRIEVAL_RESULT structures.
*/
public final class COORDINATE_RESULTSHolder implements org.omg.CORBA.portable.Streamable
{
  public RETRIEVAL_RESULT value[] = null;

  public COORDINATE_RESULTSHolder ()
  {
  }

  public COORDINATE_RESULTSHolder (RETRIEVAL_RESULT[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Assigns a new array from the stream, discarding any previous one.
    value = COORDINATE_RESULTSHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    COORDINATE_RESULTSHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return COORDINATE_RESULTSHelper.type ();
  }

}
