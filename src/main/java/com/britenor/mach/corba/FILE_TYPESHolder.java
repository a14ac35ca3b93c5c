/*
 * Holds a string array for CORBA out and inout parameters. FILE_TYPESHelper does all marshalling
 * and supplies the type code.
 */
package com.britenor.mach.corba;

/**
* The list of file type to manual names supported in a component.
*/
public final class FILE_TYPESHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public FILE_TYPESHolder ()
  {
  }

  public FILE_TYPESHolder (String[] initialValue)
  {
    value = initialValue;
  }

  @Override
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value outright with the decoded array.
    value = FILE_TYPESHelper.read (i);
  }

  @Override
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    FILE_TYPESHelper.write (o, value);
  }

  @Override
  public org.omg.CORBA.TypeCode _type ()
  {
    return FILE_TYPESHelper.type ();
  }

}
