package com.britenor.mach.corba;

/**
* Thrown when the data set either does not exist or is not SPC or statistics enabled.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_SPC_DATA_SET_COORDINATESHolder implements org.omg.CORBA.portable.Streamable
{
  public BAD_SPC_DATA_SET_COORDINATES value = null;

  public BAD_SPC_DATA_SET_COORDINATESHolder ()
  {
  }

  public BAD_SPC_DATA_SET_COORDINATESHolder (BAD_SPC_DATA_SET_COORDINATES initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The value is replaced with a newly read exception instance.
    value = BAD_SPC_DATA_SET_COORDINATESHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be non-null before the helper writes it.
    BAD_SPC_DATA_SET_COORDINATESHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return BAD_SPC_DATA_SET_COORDINATESHelper.type ();
  }

}
