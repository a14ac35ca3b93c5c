/*
 * Marshals the METHOD_PERFORMANCE statistics struct as two 64-bit integers followed by five
 * doubles. The stream carries no field names, so the member order in the TypeCode, in read and in
 * write must stay the same. The TypeCode is built once under the class lock and a lock on
 * TypeCode.class, guarded by __active against re-entry, and cached. insert and extract wrap the
 * same read and write for Any values.
 */
package com.britenor.mach.corba;

abstract public class METHOD_PERFORMANCEHelper
{
  private static String  _id = "IDL:com/britenor/mach/corba/METHOD_PERFORMANCE:1.0";

  public static void insert (org.omg.CORBA.Any a, METHOD_PERFORMANCE that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // The value is encoded into an output stream and then loaded back into the Any with the struct
    // TypeCode, which was set on the Any before writing.
    a.read_value (out.create_input_stream (), type ());
  }

  public static METHOD_PERFORMANCE extract (org.omg.CORBA.Any a)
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
          // If building the members re-enters type() on the same thread, the recursive TypeCode is
          // returned; this struct holds only primitives, so the branch is not reached from here.
          if (__active)
          {
            return org.omg.CORBA.ORB.init ().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [7];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // tk_longlong matches the Java long fields currentCount and runningTime; the other five
          // members use tk_double.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
          _members0[0] = new org.omg.CORBA.StructMember ("currentCount", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
          _members0[1] = new org.omg.CORBA.StructMember ("runningTime", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[2] = new org.omg.CORBA.StructMember ("averageTimeSpent", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[3] = new org.omg.CORBA.StructMember ("averageRequestsPerSecond", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[4] = new org.omg.CORBA.StructMember ("timePerKeyword", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[5] = new org.omg.CORBA.StructMember ("timePerCoordinate", _tcOf_members0, null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[6] = new org.omg.CORBA.StructMember ("timePerKeywordCoordinatePair", _tcOf_members0, null);
          // The member names are fixed strings here. Renaming a Java field does not change the
          // name the TypeCode reports.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (METHOD_PERFORMANCEHelper.id (), "METHOD_PERFORMANCE", _members0);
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

  public static METHOD_PERFORMANCE read (org.omg.CORBA.portable.InputStream istream)
  {
    METHOD_PERFORMANCE value = new METHOD_PERFORMANCE ();
    // Two read_longlong calls and then five read_double calls, in write order. Swapping two
    // doubles would silently move each value into the other field, because both have the same
    // size.
    value.currentCount = istream.read_longlong ();
    value.runningTime = istream.read_longlong ();
    value.averageTimeSpent = istream.read_double ();
    value.averageRequestsPerSecond = istream.read_double ();
    value.timePerKeyword = istream.read_double ();
    value.timePerCoordinate = istream.read_double ();
    value.timePerKeywordCoordinatePair = istream.read_double ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, METHOD_PERFORMANCE value)
  {
    // Values go out unchanged. runningTime keeps the nanosecond total the sender held, and the
    // averages keep their seconds.
    ostream.write_longlong (value.currentCount);
    ostream.write_longlong (value.runningTime);
    ostream.write_double (value.averageTimeSpent);
    ostream.write_double (value.averageRequestsPerSecond);
    ostream.write_double (value.timePerKeyword);
    ostream.write_double (value.timePerCoordinate);
    ostream.write_double (value.timePerKeywordCoordinatePair);
  }

}
