/*
 * Marshals the boxed Double value type through CORBA 2.3 value streams. The static read and write
 * hand the stream the shared _instance, and the stream calls back read_value or write_value on it
 * to move the single double inside the box. type gives a value box TypeCode over the primitive
 * double, and get_id reports the same repository ID to the stream.
 */
package com.britenor.mach.corba;

/**
 * Boxed double value type: a null reference marshals as a null value.
 */
public class DoubleHelper implements org.omg.CORBA.portable.BoxedValueHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/Double:1.0";

  /**
   * A single helper object passed to the value streams for their callbacks; it holds no state.
   */
  private static DoubleHelper _instance = new DoubleHelper ();

  public static void insert (org.omg.CORBA.Any a, Double that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static Double extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
      __typeCode = org.omg.CORBA.ORB.init ().create_value_box_tc (_id, "Double", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static Double read (org.omg.CORBA.portable.InputStream istream)
  {
    // Only CORBA 2.3 input streams can read value types, so any other stream is rejected with
    // BAD_PARAM.
    if (!(istream instanceof org.omg.CORBA_2_3.portable.InputStream))
      throw new org.omg.CORBA.BAD_PARAM ();
    return (Double) ((org.omg.CORBA_2_3.portable.InputStream) istream).read_value (_instance);
  }

  public java.io.Serializable read_value (org.omg.CORBA.portable.InputStream istream)
  {
    // Called by the stream for the box content, and wraps the double it reads in a new Double.
    return new Double (istream.read_double ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, Double value)
  {
    if (!(ostream instanceof org.omg.CORBA_2_3.portable.OutputStream))
      throw new org.omg.CORBA.BAD_PARAM ();
    ((org.omg.CORBA_2_3.portable.OutputStream) ostream).write_value (value, _instance);
  }

  public void write_value (org.omg.CORBA.portable.OutputStream ostream, java.io.Serializable value)
  {
    // Casts the boxed value to Double and writes its value field as a raw double.
    ostream.write_double (((Double) value).value);
  }

  public String get_id ()
  {
    return _id;
  }
}
