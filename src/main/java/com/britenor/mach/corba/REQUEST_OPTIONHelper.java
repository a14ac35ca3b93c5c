/*
 * Marshals REQUEST_OPTION, a struct of two strings, name then description. The struct TypeCode is
 * built on first use and cached. read and write handle the two strings in that same order, which
 * the stream relies on because it carries no field names.
 */
package com.britenor.mach.corba;

abstract public class REQUEST_OPTIONHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/REQUEST_OPTION:1.0";

  public static void insert (org.omg.CORBA.Any a, REQUEST_OPTION that)
  {
    // The Any's type is set before the value is encoded, and the encoded stream is then read back
    // into the Any under that TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static REQUEST_OPTION extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // A call that re-enters type() on the same thread during construction gets a recursive
          // TypeCode for _id instead of looping.
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember ("name", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[1] = new org.omg.CORBA.StructMember ("description", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (REQUEST_OPTIONHelper.id (), "REQUEST_OPTION", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static REQUEST_OPTION read (org.omg.CORBA.portable.InputStream istream)
  {
    REQUEST_OPTION value = new REQUEST_OPTION ();
    // Both fields are strings, so reading them in the other order would not fail but would swap
    // name and description.
    value.name = istream.read_string ();
    value.description = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, REQUEST_OPTION value)
  {
    // The write order must match read: name first, then description.
    ostream.write_string (value.name);
    ostream.write_string (value.description);
  }

}
