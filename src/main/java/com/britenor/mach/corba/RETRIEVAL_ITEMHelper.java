/*
 * Marshals RETRIEVAL_ITEM: a boolean nullValue, a KEYWORD, then four strings, unit, defaultUnits,
 * expression and userEntry. The TypeCode, read and write list the six members in the same order,
 * which the stream depends on because it carries no names. The embedded keyword is handed to
 * KEYWORDHelper for both its TypeCode and its encoding. The TypeCode is built once, guarded
 * against re-entry, and cached.
 */
package com.britenor.mach.corba;

abstract public class RETRIEVAL_ITEMHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/RETRIEVAL_ITEM:1.0";

  public static void insert (org.omg.CORBA.Any a, RETRIEVAL_ITEM that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static RETRIEVAL_ITEM extract (org.omg.CORBA.Any a)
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
          // If construction re-enters this method on the same thread, a recursive TypeCode for _id
          // is returned instead of building again.
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [6];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[0] = new org.omg.CORBA.StructMember ("nullValue", _tcOf_members0, null);
          // KEYWORDHelper.type() is called while __active is true, so if it led back here, the
          // recursive branch above would answer it.
          _tcOf_members0 = KEYWORDHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember ("keyword", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[2] = new org.omg.CORBA.StructMember ("unit", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[3] = new org.omg.CORBA.StructMember ("defaultUnits", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[4] = new org.omg.CORBA.StructMember ("expression", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[5] = new org.omg.CORBA.StructMember ("userEntry", _tcOf_members0, null);
          // All six member descriptions must be filled before this call; the array positions 0 to
          // 5 match the read order below.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (RETRIEVAL_ITEMHelper.id (), "RETRIEVAL_ITEM", _members0);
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

  public static RETRIEVAL_ITEM read (org.omg.CORBA.portable.InputStream istream)
  {
    RETRIEVAL_ITEM value = new RETRIEVAL_ITEM ();
    // nullValue is read like any other field, and every later field is read whatever its value.
    value.nullValue = istream.read_boolean ();
    value.keyword = KEYWORDHelper.read (istream);
    // The four strings share one type, so reordering these reads would swap their contents without
    // any error.
    value.unit = istream.read_string ();
    value.defaultUnits = istream.read_string ();
    value.expression = istream.read_string ();
    value.userEntry = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, RETRIEVAL_ITEM value)
  {
    // Writing must follow the same sequence as read: the boolean, the keyword, then the four
    // strings.
    ostream.write_boolean (value.nullValue);
    KEYWORDHelper.write (ostream, value.keyword);
    ostream.write_string (value.unit);
    ostream.write_string (value.defaultUnits);
    ostream.write_string (value.expression);
    ostream.write_string (value.userEntry);
  }

}
