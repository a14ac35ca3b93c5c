/*
 * Marshals an array of RETRIEVAL_ITEM as the named sequence RETRIEVAL_ITEMS, handing each element
 * to RETRIEVAL_ITEMHelper. The wire form is a 32-bit count followed by that many encoded items,
 * and RETRIEVAL_DATAHelper uses it for its first member.
 */
package com.britenor.mach.corba;

abstract public class RETRIEVAL_ITEMSHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/RETRIEVAL_ITEMS:1.0";

  public static void insert (org.omg.CORBA.Any a, RETRIEVAL_ITEM[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static RETRIEVAL_ITEM[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Bound 0 leaves the sequence unbounded. The alias on the next line gives it the
      // RETRIEVAL_ITEMS repository ID.
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, RETRIEVAL_ITEMHelper.type ());
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (RETRIEVAL_ITEMSHelper.id (), "RETRIEVAL_ITEMS", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static RETRIEVAL_ITEM[] read (org.omg.CORBA.portable.InputStream istream)
  {
    RETRIEVAL_ITEM[] value = null;
    // A count of 0 gives an empty array without reading any item. A negative count throws
    // NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new RETRIEVAL_ITEM[_len0];
    for (int _o0 = 0; _o0 < value.length; ++_o0)
      value[_o0] = RETRIEVAL_ITEMHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, RETRIEVAL_ITEM[] value)
  {
    // A null array throws NullPointerException here, and a null element fails inside
    // RETRIEVAL_ITEMHelper.write.
    ostream.write_long (value.length);
    for (int _i0 = 0; _i0 < value.length; ++_i0)
      RETRIEVAL_ITEMHelper.write (ostream, value[_i0]);
  }

}
