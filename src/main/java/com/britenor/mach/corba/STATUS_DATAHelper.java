/*
 * Converts STATUS_DATA to and from CORBA streams and Any values, and supplies its cached struct
 * TypeCode. The wire layout is three 32-bit counters followed by ten METHOD_PERFORMANCE records,
 * each encoded by METHOD_PERFORMANCEHelper. read, write and the TypeCode members list the fields
 * in the same order, so any field added or moved must change all three together. insert and
 * extract go through write and read, giving a single encoding path.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;

abstract public class STATUS_DATAHelper {
  /**
   * Repository id passed to create_struct_tc and to create_recursive_tc.
   */
  private static String  _id = "IDL:com/britenor/mach/corba/STATUS_DATA:1.0";

  /**
   * Sets the Any's type first, writes into a stream obtained from the Any, then has the Any absorb
   * the encoded bytes with that type.
   */
  public static void insert (org.omg.CORBA.Any a, STATUS_DATA that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Decodes straight from the Any's contents without comparing its TypeCode against type().
   */
  public static STATUS_DATA extract (org.omg.CORBA.Any a) {
    return read (a.create_input_stream ());
  }

  /**
   * Cached struct TypeCode; null until the first type() call finishes building it.
   */
  private static TypeCode __typeCode = null;
  /**
   * True only while type() is in the middle of building the TypeCode.
   */
  private static boolean __active = false;
  /**
   * Checks twice, under both the class lock and the TypeCode.class lock. The inner null test lets
   * a thread that waited reuse the finished TypeCode, and __active turns a re-entrant call during
   * construction into a recursive TypeCode reference.
   */
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      synchronized (TypeCode.class) {
        if (__typeCode == null) {
          if (__active) {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // Thirteen members: indexes 0 to 2 are the counters and 3 to 12 are the per-method
          // statistics.
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [13];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // IDL long is the 32-bit type that matches the Java int fields.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[0] = new org.omg.CORBA.StructMember (
            "requestsInQueue",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[1] = new org.omg.CORBA.StructMember (
            "numRunningServlets",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[2] = new org.omg.CORBA.StructMember (
            "idealNumServlets",
            _tcOf_members0,
            null);
          // Each statistics member uses METHOD_PERFORMANCEHelper's TypeCode, fetched once per
          // member.
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[3] = new org.omg.CORBA.StructMember (
            "overall",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[4] = new org.omg.CORBA.StructMember (
            "getDiagnosticResults",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[5] = new org.omg.CORBA.StructMember (
            "getModelDiagnosticResults",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[6] = new org.omg.CORBA.StructMember (
            "getResults",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[7] = new org.omg.CORBA.StructMember (
            "getModelUncertaintyResults",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[8] = new org.omg.CORBA.StructMember (
            "getRetrievalItems",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[9] = new org.omg.CORBA.StructMember (
            "getUUTNames",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[10] = new org.omg.CORBA.StructMember (
            "getCalculatedKeywords",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[11] = new org.omg.CORBA.StructMember (
            "getUUT",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.type ();
          _members0[12] = new org.omg.CORBA.StructMember (
            "getUUTs",
            _tcOf_members0,
            null);
          // __active drops only after the TypeCode is stored, so later calls take the cached path.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (STATUS_DATAHelper.id (), "STATUS_DATA", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  /**
   * Fields are read in exactly the order write emits them. All ten records share one layout, so
   * swapping two METHOD_PERFORMANCE lines would silently file one method's statistics under
   * another's name.
   */
  public static STATUS_DATA read (org.omg.CORBA.portable.InputStream istream) {
    STATUS_DATA value = new STATUS_DATA ();
    value.requestsInQueue = istream.read_long ();
    value.numRunningServlets = istream.read_long ();
    value.idealNumServlets = istream.read_long ();
    // Each nested record consumes its own bytes from the same stream, so the next read starts
    // where the previous one ended.
    value.overall = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getDiagnosticResults = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getModelDiagnosticResults = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getResults = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getModelUncertaintyResults = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getRetrievalItems = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getUUTNames = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getCalculatedKeywords = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getUUT = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    value.getUUTs = com.britenor.mach.corba.METHOD_PERFORMANCEHelper.read (istream);
    return value;
  }

  /**
   * The METHOD_PERFORMANCE fields are handed to the helper as they are, so a null field reaches
   * METHOD_PERFORMANCEHelper.write unchanged.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, STATUS_DATA value) {
    ostream.write_long (value.requestsInQueue);
    ostream.write_long (value.numRunningServlets);
    ostream.write_long (value.idealNumServlets);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.overall);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getDiagnosticResults);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getModelDiagnosticResults);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getResults);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getModelUncertaintyResults);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getRetrievalItems);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getUUTNames);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getCalculatedKeywords);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getUUT);
    com.britenor.mach.corba.METHOD_PERFORMANCEHelper.write (ostream, value.getUUTs);
  }

}
