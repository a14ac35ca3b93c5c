/*
 * Marshals KEYWORD_TYPE enum values as their ordinal in a 32-bit integer, and builds the matching
 * enum TypeCode.
 */
package com.britenor.mach.corba;

abstract public class KEYWORD_TYPEHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/KEYWORD_TYPE:1.0";

  public static void insert (org.omg.CORBA.Any a, KEYWORD_TYPE that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static KEYWORD_TYPE extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The label order must match the ordinals in KEYWORD_TYPE, CHANNEL at 0 through
      // NON_VALIDATED at 3, because the wire carries only the position.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (KEYWORD_TYPEHelper.id (), "KEYWORD_TYPE", new String[] { "CHANNEL", "PARAMETER", "CALCULATED", "NON_VALIDATED" } );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static KEYWORD_TYPE read (org.omg.CORBA.portable.InputStream istream)
  {
    // A received 2 maps to CALCULATED. Any value outside 0 to 3 makes from_int throw BAD_PARAM.
    return KEYWORD_TYPE.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, KEYWORD_TYPE value)
  {
    ostream.write_long (value.value ());
  }

}
