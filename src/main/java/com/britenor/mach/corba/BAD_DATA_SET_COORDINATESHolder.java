package com.britenor.mach.corba;

/**
* Thrown when a data set is not found or a coordinate has
* been corrupted or deleted.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_DATA_SET_COORDINATESHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_DATA_SET_COORDINATES value = null;

  public BAD_DATA_SET_COORDINATESHolder ()
  {
  }

  public BAD_DATA_SET_COORDINATESHolder (BAD_DATA_SET_COORDINATES initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read exception instance.
    value = BAD_DATA_SET_COORDINATESHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before writing; the helper marshals the field as it stands.
    BAD_DATA_SET_COORDINATESHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_DATA_SET_COORDINATESHelper.type ();
  }

}
