/*
 * Marshals UNCERTAINTY_RESULTS, a String[][] sent as a sequence of STANDARD_RESULTS. The outer
 * long count goes first, then each inner String[] is written and read entirely by
 * STANDARD_RESULTSHelper. For example, [["a","b"],[]] goes out as count 2, then count 2 with two
 * strings, then count 0.
 */
package com.britenor.mach.corba;

abstract public class UNCERTAINTY_RESULTSHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/UNCERTAINTY_RESULTS:1.0";

  public static void insert (org.omg.CORBA.Any a, String[][] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static String[][] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, STANDARD_RESULTSHelper.type ());
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (UNCERTAINTY_RESULTSHelper.id (), "UNCERTAINTY_RESULTS", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static String[][] read (org.omg.CORBA.portable.InputStream istream)
  {
    String[][] value = null;
    int _len0 = istream.read_long ();
    // Only the outer dimension is allocated here; each row is the array returned by
    // STANDARD_RESULTSHelper.read.
    value = new String[_len0][];
    for (int _o0 = 0; _o0 < value.length; ++_o0)
      value[_o0] = STANDARD_RESULTSHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, String[][] value)
  {
    ostream.write_long (value.length);
    for (int _i0 = 0; _i0 < value.length; ++_i0)
      STANDARD_RESULTSHelper.write (ostream, value[_i0]);
  }

}
