package com.britenor.mach.corba;

/**
* The set of coordinate data and indictment information
* retrieved from a .dat or .dbs file.
* The contents is a line by line collection of the data file.
*/
public final class DATA_FILEHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public DATA_FILEHolder ()
  {
  }

  public DATA_FILEHolder (String[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces the line array with a new one read from the stream.
    value = DATA_FILEHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be non-null before writing; each element is one line of the file.
    DATA_FILEHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    // This is the sequence TypeCode from the helper.
    return DATA_FILEHelper.type ();
  }

}
