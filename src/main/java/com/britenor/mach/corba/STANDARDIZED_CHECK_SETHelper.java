/*
 * Converts STANDARDIZED_CHECK_SET values to and from CORBA streams and Any values, and builds the
 * struct's TypeCode once and caches it. insert and extract reuse write and read, so those two
 * methods define the wire format. They must visit fields in the same order as the TypeCode
 * members. Each array field goes out as a length followed by its elements, and CHECK_SET elements
 * are delegated to CHECK_SETHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;

abstract public class STANDARDIZED_CHECK_SETHelper {
  /**
   * Repository id used both for the struct TypeCode and for a recursive placeholder.
   */
  private static String  _id = "IDL:com/britenor/mach/corba/STANDARDIZED_CHECK_SET:1.0";

  public static void insert (org.omg.CORBA.Any a, STANDARDIZED_CHECK_SET that) {
    // Encodes into a stream created from the Any, then loads those bytes back into the Any tagged
    // with the struct TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static STANDARDIZED_CHECK_SET extract (org.omg.CORBA.Any a) {
    return read (a.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * Builds the TypeCode lazily under two locks. The __active flag marks construction in progress,
   * so a re-entrant call, such as one from a member helper's type(), gets a recursive TypeCode by
   * id instead of recursing without end.
   */
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      synchronized (TypeCode.class) {
        if (__typeCode == null) {
          if (__active) {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // A bound of 0 means an unbounded string; the 0 passed to create_sequence_tc below
          // likewise makes the sequences unbounded.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "name",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[1] = new org.omg.CORBA.StructMember (
            "type",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _members0[2] = new org.omg.CORBA.StructMember (
            "enabled",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.CHECK_SETHelper.type ();
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _members0[3] = new org.omg.CORBA.StructMember (
            "checks",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (STANDARDIZED_CHECK_SETHelper.id (), "STANDARDIZED_CHECK_SET", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static STANDARDIZED_CHECK_SET read (org.omg.CORBA.portable.InputStream istream) {
    STANDARDIZED_CHECK_SET value = new STANDARDIZED_CHECK_SET ();
    value.name = istream.read_string ();
    value.type = istream.read_string ();
    // Each sequence arrives as a length and then its elements, so enabled {true, false} is read as
    // 2 followed by two booleans. A negative length makes the array creation throw.
    int _len0 = istream.read_long ();
    value.enabled = new boolean [_len0];
    istream.read_boolean_array (value.enabled, 0, _len0);
    int _len1 = istream.read_long ();
    value.checks = new com.britenor.mach.corba.CHECK_SET[_len1];
    for (int _o2 = 0;_o2 < value.checks.length; ++_o2)
      value.checks[_o2] = com.britenor.mach.corba.CHECK_SETHelper.read (istream);
    return value;
  }

  /**
   * enabled and checks must be non-null, because their lengths are read directly before the
   * elements are written.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, STANDARDIZED_CHECK_SET value) {
    ostream.write_string (value.name);
    ostream.write_string (value.type);
    ostream.write_long (value.enabled.length);
    ostream.write_boolean_array (value.enabled, 0, value.enabled.length);
    ostream.write_long (value.checks.length);
    for (int _i0 = 0;_i0 < value.checks.length; ++_i0)
      com.britenor.mach.corba.CHECK_SETHelper.write (ostream, value.checks[_i0]);
  }

}
