/*
 * Marshals RETRIEVAL_DATA, a struct of a RETRIEVAL_ITEMS sequence followed by an ERROR_MESSAGES
 * value, handing each member to its own helper. Its cached TypeCode is put together from those
 * helpers' TypeCodes, so building it on first use builds theirs as well. read and write keep the
 * same member order.
 */
package com.britenor.mach.corba;

abstract public class RETRIEVAL_DATAHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/RETRIEVAL_DATA:1.0";

  public static void insert (org.omg.CORBA.Any a, RETRIEVAL_DATA that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static RETRIEVAL_DATA extract (org.omg.CORBA.Any a)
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
          // __active marks construction in progress. A nested call on the same thread gets a
          // recursive TypeCode rather than starting construction again.
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // Calling RETRIEVAL_ITEMSHelper.type() here in turn pulls in RETRIEVAL_ITEMHelper and
          // KEYWORDHelper TypeCodes.
          _tcOf_members0 = RETRIEVAL_ITEMSHelper.type ();
          _members0[0] = new org.omg.CORBA.StructMember ("retrievalItems", _tcOf_members0, null);
          _tcOf_members0 = ERROR_MESSAGESHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember ("errorMessages", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (RETRIEVAL_DATAHelper.id (), "RETRIEVAL_DATA", _members0);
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

  public static RETRIEVAL_DATA read (org.omg.CORBA.portable.InputStream istream)
  {
    RETRIEVAL_DATA value = new RETRIEVAL_DATA ();
    // Items are read before error messages because write emits them in that order. Reversing
    // either side would misparse the stream.
    value.retrievalItems = RETRIEVAL_ITEMSHelper.read (istream);
    value.errorMessages = ERROR_MESSAGESHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, RETRIEVAL_DATA value)
  {
    // A null retrievalItems array reaches RETRIEVAL_ITEMSHelper.write, where value.length throws
    // NullPointerException.
    RETRIEVAL_ITEMSHelper.write (ostream, value.retrievalItems);
    ERROR_MESSAGESHelper.write (ostream, value.errorMessages);
  }

}
