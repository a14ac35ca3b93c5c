/*
 * Converts RETRIEVAL_RESULT structs to and from CORBA streams and Any values, and builds the
 * matching struct TypeCode once and caches it. insert writes the value into a fresh output stream
 * and then loads those bytes into the Any under type(). extract and read decode the three VALUE
 * fields in the same order that write encodes them, each through VALUEHelper.
 */
package com.britenor.mach.corba;

abstract public class RETRIEVAL_RESULTHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/RETRIEVAL_RESULT:1.0";

  public static void insert (org.omg.CORBA.Any a, RETRIEVAL_RESULT that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // The Any takes its content by reading back the stream just written, so the bytes in the Any
    // match what write produced exactly.
    a.read_value (out.create_input_stream (), type ());
  }

  public static RETRIEVAL_RESULT extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Set while the struct TypeCode is being built. A re-entrant call during that build gets a
   * recursive TypeCode for _id instead of starting a second build.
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [3];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = VALUEHelper.type ();
          _members0[0] = new org.omg.CORBA.StructMember ("expressionValue", _tcOf_members0, null);
          _tcOf_members0 = VALUEHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember ("keywordValue", _tcOf_members0, null);
          _tcOf_members0 = VALUEHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember ("uncertaintyValue", _tcOf_members0, null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (RETRIEVAL_RESULTHelper.id (), "RETRIEVAL_RESULT", _members0);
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

  public static RETRIEVAL_RESULT read (org.omg.CORBA.portable.InputStream istream)
  {
    // The field order expressionValue, keywordValue, uncertaintyValue must match write and the
    // member order in type(), or decoded values land in the wrong fields.
    RETRIEVAL_RESULT value = new RETRIEVAL_RESULT ();
    value.expressionValue = VALUEHelper.read (istream);
    value.keywordValue = VALUEHelper.read (istream);
    value.uncertaintyValue = VALUEHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, RETRIEVAL_RESULT value)
  {
    VALUEHelper.write (ostream, value.expressionValue);
    VALUEHelper.write (ostream, value.keywordValue);
    VALUEHelper.write (ostream, value.uncertaintyValue);
  }

}
