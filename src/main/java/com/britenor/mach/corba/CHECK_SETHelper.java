/*
 * Marshals CHECK_SET structs to and from CORBA streams and Any values, and builds their type code
 * once. write emits checkName, then the expression count as a long, then each string. read
 * consumes them in the same order, so read, write and the type code must change together.
 */
package com.britenor.mach.corba;

/**
* The result of a check on a coordinate.  Contains the check name (CPK, etc.)
* and the expression list.
*/
abstract public class CHECK_SETHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/CHECK_SET:1.0";

  public static void insert (org.omg.CORBA.Any a, CHECK_SET that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // read_value loads the marshalled bytes into the Any under the CHECK_SET type code.
    a.read_value (out.create_input_stream (), type ());
  }

  public static CHECK_SET extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Set while the type code is being built, so a reentrant call returns a recursive type code by
   * id instead of recursing forever.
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // A bound of 0 makes the string unbounded.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "checkName",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          // Wraps the string type code in an unbounded sequence for expressions.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _members0[1] = new org.omg.CORBA.StructMember (
            "expressions",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (CHECK_SETHelper.id (), "CHECK_SET", _members0);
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

  public static CHECK_SET read (org.omg.CORBA.portable.InputStream istream)
  {
    CHECK_SET value = new CHECK_SET ();
    value.checkName = istream.read_string ();
    // Example: a count of 2 followed by "a" and "b" gives expressions {"a", "b"}; a count of 0
    // gives an empty array, not null.
    int _len0 = istream.read_long ();
    value.expressions = new String[_len0];
    for (int _o1 = 0; _o1 < value.expressions.length; ++_o1)
      value.expressions[_o1] = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, CHECK_SET value)
  {
    ostream.write_string (value.checkName);
    // expressions must be non-null, since its length is written before the elements.
    ostream.write_long (value.expressions.length);
    for (int _i0 = 0; _i0 < value.expressions.length; ++_i0)
      ostream.write_string (value.expressions[_i0]);
  }

}
