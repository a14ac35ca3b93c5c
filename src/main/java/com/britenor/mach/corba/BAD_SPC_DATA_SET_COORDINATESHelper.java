/*
 * Handles marshalling for the BAD_SPC_DATA_SET_COORDINATES exception, a type with one errorMessage
 * string. The helper keeps a single cached TypeCode, filled on the first use of type, and uses it
 * whenever insert labels an Any. Values travel as two strings, the repository ID and the message,
 * written by write and consumed in that order by read. extract relies on the Any already holding
 * that layout.
 */
package com.britenor.mach.corba;

abstract public class BAD_SPC_DATA_SET_COORDINATESHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0";

  public static void insert (org.omg.CORBA.Any a, BAD_SPC_DATA_SET_COORDINATES that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static BAD_SPC_DATA_SET_COORDINATES extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Null until the first type call; afterwards every call returns this same TypeCode.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        // Second check within the lock, so only the first caller to get here builds the TypeCode.
        if (__typeCode == null)
        {
          if (__active)
          {
            // A recursive TypeCode is returned when construction re-enters type, so the nesting
            // terminates.
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [1];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember ("errorMessage", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (BAD_SPC_DATA_SET_COORDINATESHelper.id (), "BAD_SPC_DATA_SET_COORDINATES", _members0);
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

  public static BAD_SPC_DATA_SET_COORDINATES read (org.omg.CORBA.portable.InputStream istream)
  {
    // A fresh instance is filled from the stream rather than reusing an existing one.
    BAD_SPC_DATA_SET_COORDINATES value = new BAD_SPC_DATA_SET_COORDINATES ();
    // read and discard the repository ID
    istream.read_string ();
    value.errorMessage = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, BAD_SPC_DATA_SET_COORDINATES value)
  {
    // write the repository ID
    ostream.write_string (id ());
    ostream.write_string (value.errorMessage);
  }

}
