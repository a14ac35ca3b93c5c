/*
 * Marshals a KEYWORDS_RESULT struct to and from CORBA streams and Any values. Its three fields
 * travel in a fixed order, parameters, channels, then errorMessages, with no names on the wire, so
 * the TypeCode, read and write must list them identically. The struct TypeCode is built once from
 * the member helpers' TypeCodes and cached.
 */
package com.britenor.mach.corba;

abstract public class KEYWORDS_RESULTHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/KEYWORDS_RESULT:1.0";

  public static void insert (org.omg.CORBA.Any a, KEYWORDS_RESULT that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static KEYWORDS_RESULT extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Locking TypeCode.class serialises construction with the other helpers that lock the same
      // object. The null check is repeated once that lock is held.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // __active is true only while members are being built. If a member's type() call leads
          // back here on the same thread, a recursive placeholder TypeCode is returned instead of
          // recursing without end.
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [3];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // parameters and channels share the KEYWORD_STRINGS type, so they are encoded
          // identically, and only their position tells them apart.
          _tcOf_members0 = KEYWORD_STRINGSHelper.type ();
          _members0[0] = new org.omg.CORBA.StructMember ("parameters", _tcOf_members0, null);
          _tcOf_members0 = KEYWORD_STRINGSHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember ("channels", _tcOf_members0, null);
          _tcOf_members0 = ERROR_MESSAGESHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember ("errorMessages", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (KEYWORDS_RESULTHelper.id (), "KEYWORDS_RESULT", _members0);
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

  public static KEYWORDS_RESULT read (org.omg.CORBA.portable.InputStream istream)
  {
    KEYWORDS_RESULT value = new KEYWORDS_RESULT ();
    // The reads mirror write. Swapping parameters and channels would raise no error, because both
    // are the same string sequence; the two lists would simply trade places.
    value.parameters = KEYWORD_STRINGSHelper.read (istream);
    value.channels = KEYWORD_STRINGSHelper.read (istream);
    value.errorMessages = ERROR_MESSAGESHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, KEYWORDS_RESULT value)
  {
    KEYWORD_STRINGSHelper.write (ostream, value.parameters);
    KEYWORD_STRINGSHelper.write (ostream, value.channels);
    ERROR_MESSAGESHelper.write (ostream, value.errorMessages);
  }

}
