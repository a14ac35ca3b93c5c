/*
 * Marshals the KEYWORD struct field by field for CORBA streams and Any values. write emits
 * nullValue as a boolean, then name, description and quantityType as strings, then aliases through
 * ALIASESHelper, keywordType through KEYWORD_TYPEHelper and finally unit. read consumes the same
 * fields in the same order into a new KEYWORD, and unlike the exception helpers, no repository ID
 * precedes the fields. type builds a struct TypeCode whose seven members follow that order,
 * pulling the nested TypeCodes from the two helper classes.
 */
package com.britenor.mach.corba;

abstract public class KEYWORDHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/KEYWORD:1.0";

  public static void insert (org.omg.CORBA.Any a, KEYWORD that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static KEYWORD extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Marks construction in progress, so a call back into type during building gets a recursive
   * TypeCode instead of looping.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          // One slot per KEYWORD field, and the member order must match read and write.
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [7];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[0] = new org.omg.CORBA.StructMember ("nullValue", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[1] = new org.omg.CORBA.StructMember ("name", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[2] = new org.omg.CORBA.StructMember ("description", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[3] = new org.omg.CORBA.StructMember ("quantityType", _tcOf_members0, null);
          // The nested TypeCodes come from their own helpers, which may build them during this
          // call.
          _tcOf_members0 = ALIASESHelper.type ();
          _members0[4] = new org.omg.CORBA.StructMember ("aliases", _tcOf_members0, null);
          _tcOf_members0 = KEYWORD_TYPEHelper.type ();
          _members0[5] = new org.omg.CORBA.StructMember ("keywordType", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[6] = new org.omg.CORBA.StructMember ("unit", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (KEYWORDHelper.id (), "KEYWORD", _members0);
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

  public static KEYWORD read (org.omg.CORBA.portable.InputStream istream)
  {
    KEYWORD value = new KEYWORD ();
    // Any change to this order must be mirrored in write and in the TypeCode members, or fields
    // land in the wrong slots.
    value.nullValue = istream.read_boolean ();
    value.name = istream.read_string ();
    value.description = istream.read_string ();
    value.quantityType = istream.read_string ();
    value.aliases = ALIASESHelper.read (istream);
    value.keywordType = KEYWORD_TYPEHelper.read (istream);
    value.unit = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, KEYWORD value)
  {
    // A null KEYWORD fails on this first field access with NullPointerException.
    ostream.write_boolean (value.nullValue);
    ostream.write_string (value.name);
    ostream.write_string (value.description);
    ostream.write_string (value.quantityType);
    ALIASESHelper.write (ostream, value.aliases);
    KEYWORD_TYPEHelper.write (ostream, value.keywordType);
    ostream.write_string (value.unit);
  }

}
