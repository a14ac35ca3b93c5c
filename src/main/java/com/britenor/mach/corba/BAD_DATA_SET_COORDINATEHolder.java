package com.britenor.mach.corba;

/**
* Thrown when a coordinate is not found in a data set.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_DATA_SET_COORDINATEHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_DATA_SET_COORDINATE value = null;

  public BAD_DATA_SET_COORDINATEHolder ()
  {
  }

  public BAD_DATA_SET_COORDINATEHolder (BAD_DATA_SET_COORDINATE initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value with a newly read instance.
    value = BAD_DATA_SET_COORDINATEHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be non-null when marshalled.
    BAD_DATA_SET_COORDINATEHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_DATA_SET_COORDINATEHelper.type ();
  }

}
