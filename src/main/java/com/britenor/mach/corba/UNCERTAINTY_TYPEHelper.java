/*
 * Marshals the UNCERTAINTY_TYPE enum as its integer value and describes it with an enum TypeCode
 * listing MODEL, SPC and NONE. write sends value() as a long, and read maps the long back through
 * from_int.
 */
package com.britenor.mach.corba;

abstract public class UNCERTAINTY_TYPEHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/UNCERTAINTY_TYPE:1.0";

  public static void insert (org.omg.CORBA.Any a, UNCERTAINTY_TYPE that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static UNCERTAINTY_TYPE extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // In this TypeCode MODEL is member 0, SPC is member 1 and NONE is member 2, so reordering
      // the labels changes what the TypeCode describes.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (UNCERTAINTY_TYPEHelper.id (), "UNCERTAINTY_TYPE", new String[] { "MODEL", "SPC", "NONE" } );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static UNCERTAINTY_TYPE read (org.omg.CORBA.portable.InputStream istream)
  {
    return UNCERTAINTY_TYPE.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, UNCERTAINTY_TYPE value)
  {
    ostream.write_long (value.value ());
  }

}
