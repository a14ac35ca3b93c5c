/*
 * Converts VALUE structs to and from CORBA streams and Any values, and builds their struct
 * TypeCode once. The struct has five members in a fixed order: boolean nullValue, string
 * valueSource, numericValue through DoubleHelper, string unit and string stringValue. read, write
 * and type() all follow that order. RETRIEVAL_RESULTHelper uses this helper for each of its three
 * fields.
 */
package com.britenor.mach.corba;

abstract public class VALUEHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/VALUE:1.0";

  public static void insert (org.omg.CORBA.Any a, VALUE that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static VALUE extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The second null check under the TypeCode class lock lets only one build happen. The outer
      // check skips the lock once the TypeCode exists.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // True only while this code is still building the TypeCode, so a nested call returns a
          // recursive reference to _id instead of recursing again.
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [5];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[0] = new org.omg.CORBA.StructMember ("nullValue", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[1] = new org.omg.CORBA.StructMember ("valueSource", _tcOf_members0, null);
          _tcOf_members0 = DoubleHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember ("numericValue", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[3] = new org.omg.CORBA.StructMember ("unit", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[4] = new org.omg.CORBA.StructMember ("stringValue", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (VALUEHelper.id (), "VALUE", _members0);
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

  public static VALUE read (org.omg.CORBA.portable.InputStream istream)
  {
    VALUE value = new VALUE ();
    value.nullValue = istream.read_boolean ();
    value.valueSource = istream.read_string ();
    value.numericValue = DoubleHelper.read (istream);
    value.unit = istream.read_string ();
    value.stringValue = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, VALUE value)
  {
    // The order must match read and the TypeCode members. Swapping valueSource and unit, which are
    // both strings, would still decode, but with the two values exchanged.
    ostream.write_boolean (value.nullValue);
    ostream.write_string (value.valueSource);
    DoubleHelper.write (ostream, value.numericValue);
    ostream.write_string (value.unit);
    ostream.write_string (value.stringValue);
  }

}
