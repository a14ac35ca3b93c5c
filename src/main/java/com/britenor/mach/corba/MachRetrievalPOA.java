/*
 * Receives incoming CORBA requests for the MachRetrieval interface and turns each one into a call
 * on an abstract operation that a concrete subclass supplies through MachRetrievalOperations. A
 * static table maps each operation name to an index. _invoke looks up the incoming name and reads
 * that operation's arguments from the request stream in a fixed order, using the per-type Helper
 * classes. It then calls the operation and marshals either its result into a normal reply or a
 * declared user exception into an exception reply. Unknown names are rejected with BAD_OPERATION,
 * and the remaining methods report the repository id this servant supports and produce typed
 * object references for it.
 */
package com.britenor.mach.corba;

/**
 * Abstract because every operation from MachRetrievalOperations is left to a subclass; this class
 * supplies only the InvokeHandler dispatch that the POA calls for each request. Extending Servant
 * lets an instance be activated in a POA, after which requests for any of the twenty-four names in
 * the table reach _invoke on that instance.
 */
public abstract class MachRetrievalPOA extends org.omg.PortableServer.Servant
 implements com.britenor.mach.corba.MachRetrievalOperations, org.omg.CORBA.portable.InvokeHandler
{

  // Maps each operation name to its dispatch index in _invoke
  private static java.util.Hashtable<String, Integer> methods = new java.util.Hashtable<>();
  /**
   * Runs once when the class is loaded, and the table is only read after that, so every instance
   * shares the same mapping. The indices must agree with the case labels in _invoke. If an
   * operation is renamed here without changing its case, or an index is reused, requests go to the
   * wrong branch or fall through to the default.
   */
  static
  {
    // Keys must match the operation names exactly as they arrive in $method, including the
    // underscore-style names at indices 18 to 20. String keys in a Hashtable are case-sensitive,
    // so a client sending getuut instead of getUUT gets BAD_OPERATION.
    methods.put ("getDiagnosticResults", new java.lang.Integer (0));
    methods.put ("getModelDiagnosticResults", new java.lang.Integer (1));
    methods.put ("getStringResults", new java.lang.Integer (2));
    methods.put ("getStringModelUncertaintyResults", new java.lang.Integer (3));
    methods.put ("getRetrievalItems", new java.lang.Integer (4));
    methods.put ("getUUTNames", new java.lang.Integer (5));
    methods.put ("getCalculatedKeywords", new java.lang.Integer (6));
    methods.put ("getUUT", new java.lang.Integer (7));
    methods.put ("getUUTs", new java.lang.Integer (8));
    methods.put ("close", new java.lang.Integer (9));
    methods.put ("getRevisionNumber", new java.lang.Integer (10));
    methods.put ("getCombinedStringResults", new java.lang.Integer (11));
    methods.put ("getCombinedStringResultsChecks", new java.lang.Integer (12));
    methods.put ("getRetrievalResults", new java.lang.Integer (13));
    methods.put ("getCombinedDiagnosticResults", new java.lang.Integer (14));
    methods.put ("getResultOptions", new java.lang.Integer (15));
    methods.put ("getStandardizedChecks", new java.lang.Integer (16));
    methods.put ("getStandardizedChecksByUUT", new java.lang.Integer (17));
    methods.put ("find_calculated_keywords", new java.lang.Integer (18));
    methods.put ("match_calculated_measured", new java.lang.Integer (19));
    methods.put ("find_measured_keywords", new java.lang.Integer (20));
    methods.put ("getFileTypes", new java.lang.Integer (21));
    methods.put ("getFileResults", new java.lang.Integer (22));
    methods.put ("getFileDiagnosticResults", new java.lang.Integer (23));
  }

  /**
   * The ORB calls this once per request, passing the operation name, the stream holding the
   * marshaled arguments, and a handler used to create the reply stream; the stream returned is the
   * reply sent back. Example: a request named getUUT maps to 7. Case 7 then reads a data set name
   * and a coordinate, calls getUUT, and writes the returned string into a normal reply.
   */
  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    // Stays null until a branch creates a reply. Every branch that finishes assigns it from
    // createReply or createExceptionReply before its break, so a known operation never returns
    // null from here.
    org.omg.CORBA.portable.OutputStream out = null;
    // Hashtable.get yields null for any name missing from the table, for example a request named
    // getFoo. The check below turns that into BAD_OPERATION before a single argument is read from
    // the stream.
    java.lang.Integer __method = methods.get ($method);
    // Minor code 0 with COMPLETED_MAYBE is thrown out of _invoke to the ORB, which passes it to
    // the caller as a system exception rather than as a reply built here.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    // Each case has the same shape. It reads the arguments in the exact order the client marshaled
    // them, calls the abstract operation, and creates the reply only after that call returns.
    // Because of this order, an operation that throws never leaves a half-written normal reply;
    // its declared exception gets a separate exception reply instead. Exceptions not named in a
    // case's catch clauses, including runtime errors, leave _invoke and are handled by the ORB.
    switch (__method.intValue ())
    {

       // Reads a data set name, one coordinate and a raw keyword string, then returns a string
       // array through DIAGNOSTIC_RESULTSHelper. Four user exceptions are mapped: MACH_EXCEPTION,
       // BAD_DATA_SET, BAD_DATA_SET_COORDINATE and BAD_KEYWORD.
       case 0:  // com/britenor/mach/corba/MachRetrieval/getDiagnosticResults
       {
         try {
           // The stream is consumed sequentially with no field names. Swapping these three reads
           // would hand the coordinate's bytes to the name parameter and misalign every later read
           // in this request.
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $in_data_set_coordinate = com.britenor.mach.corba.DATA_SET_COORDINATEHelper.read (in);
           String $_in_keyword_string = in.read_string ();
           // The null start value is never written out, because createReply and the write happen
           // only after the call returns normally.
           String[] $result = null;
           $result = this.getDiagnosticResults ($_in_data_set_name, $in_data_set_coordinate, $_in_keyword_string);
           // createReply opens a normal reply. The result array is then marshaled into it by the
           // sequence Helper matching the IDL return type.
           out = $rh.createReply();
           com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           // createExceptionReply marks the reply as carrying a user exception. The matching
           // Helper then writes the exception so the client side can rebuild it as the same type.
           // Each catch below pairs an exception type with its own Helper in the same way.
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATE $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_KEYWORD $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_KEYWORDHelper.write (out, $ex);
         }
         break;
       }


       // Takes the same three inputs as case 0 plus a confidence coverage double read last, maps
       // the same four exceptions, and returns the same kind of result.
       case 1:  // com/britenor/mach/corba/MachRetrieval/getModelDiagnosticResults
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinate = com.britenor.mach.corba.DATA_SET_COORDINATEHelper.read (in);
           String $in_keyword_string = in.read_string ();
           double $_in_confidence_coverage = in.read_double ();
           String[] $result = null;
           $result = this.getModelDiagnosticResults ($_in_data_set_name, $_in_data_set_coordinate, $in_keyword_string, $_in_confidence_coverage);
           out = $rh.createReply();
           com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATE $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_KEYWORD $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_KEYWORDHelper.write (out, $ex);
         }
         break;
       }


       // Takes a coordinates string instead of a single coordinate, plus a sequence of
       // RETRIEVAL_ITEM structures, and returns results through STANDARD_RESULTSHelper. Its
       // coordinate error is BAD_DATA_SET_COORDINATES rather than the single-coordinate type used
       // in cases 0 and 1. BAD_KEYWORD is not mapped here.
       case 2:  // com/britenor/mach/corba/MachRetrieval/getStringResults
       {
         try {
           String $in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $_in_retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           String[] $result = null;
           $result = this.getStringResults ($in_data_set_name, $_in_data_set_coordinates, $_in_retrieval_items);
           out = $rh.createReply();
           com.britenor.mach.corba.STANDARD_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         }
         break;
       }


       // Like case 2 with a confidence coverage double appended. The result is a two-dimensional
       // String[][] written by UNCERTAINTY_RESULTSHelper, the same writer used by cases 11, 12 and
       // 22.
       case 3:  // com/britenor/mach/corba/MachRetrieval/getStringModelUncertaintyResults
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $in_retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           double $_confidence_coverage = in.read_double ();
           String[][] $result = null;
           $result = this.getStringModelUncertaintyResults ($_in_data_set_name, $in_data_set_coordinates, $in_retrieval_items, $_confidence_coverage);
           out = $rh.createReply();
           com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         }
         break;
       }


       // The only argument is a string sequence. The result is a single RETRIEVAL_DATA value
       // rather than an array, and only MACH_EXCEPTION is mapped.
       case 4:  // com/britenor/mach/corba/MachRetrieval/getRetrievalItems
       {
         try {
           String[] $_in_data_string = com.britenor.mach.corba.RETRIEVAL_STRINGSHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_DATA $result = null;
           $result = this.getRetrievalItems ($_in_data_string);
           out = $rh.createReply();
           com.britenor.mach.corba.RETRIEVAL_DATAHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Has no arguments, so nothing is read from in before the call. The name list goes out
       // through UUT_NAMESHelper, the same writer case 8 uses.
       case 5:  // com/britenor/mach/corba/MachRetrieval/getUUTNames
       {
         try {
           String[] $result = null;
           $result = this.getUUTNames ();
           out = $rh.createReply();
           com.britenor.mach.corba.UUT_NAMESHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // BAD_UUT is mapped only in this case; it covers a unit name the operation rejects. The
       // result is a KEYWORD sequence.
       case 6:  // com/britenor/mach/corba/MachRetrieval/getCalculatedKeywords
       {
         try {
           String $in_uut_name = com.britenor.mach.corba.UUT_NAMEHelper.read (in);
           com.britenor.mach.corba.KEYWORD[] $result = null;
           $result = this.getCalculatedKeywords ($in_uut_name);
           out = $rh.createReply();
           com.britenor.mach.corba.KEYWORDSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_UUT $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_UUTHelper.write (out, $ex);
         }
         break;
       }


       // The result is a plain string written with write_string rather than through a Helper. Only
       // BAD_DATA_SET and BAD_DATA_SET_COORDINATE are mapped, so these are the only failures this
       // branch can turn into an exception reply.
       case 7:  // com/britenor/mach/corba/MachRetrieval/getUUT
       {
         try {
           String $_in_data_set = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $in_data_set_coordinate = com.britenor.mach.corba.DATA_SET_COORDINATEHelper.read (in);
           String $result = null;
           $result = this.getUUT ($_in_data_set, $in_data_set_coordinate);
           out = $rh.createReply();
           out.write_string ($result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATE $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.write (out, $ex);
         }
         break;
       }


       // Plural counterpart of case 7: a coordinates string comes in, and a sequence of names goes
       // out. It maps BAD_DATA_SET_COORDINATES instead of the single-coordinate exception.
       case 8:  // com/britenor/mach/corba/MachRetrieval/getUUTs
       {
         try {
           String $_in_data_set = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String[] $result = null;
           $result = this.getUUTs ($_in_data_set, $in_data_set_coordinates);
           out = $rh.createReply();
           com.britenor.mach.corba.UUT_NAMESHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         }
         break;
       }


       // Has no arguments and no return value, so the reply is created empty after close returns.
       // With no try block, nothing thrown by close becomes a user exception reply; it leaves
       // _invoke as is.
       case 9:  // com/britenor/mach/corba/MachRetrieval/close
       {
         this.close ();
         out = $rh.createReply();
         break;
       }


       // Also takes no arguments and has no try block. The revision string is written directly
       // with write_string.
       case 10:  // com/britenor/mach/corba/MachRetrieval/getRevisionNumber
       {
         String $result = null;
         $result = this.getRevisionNumber ();
         out = $rh.createReply();
         out.write_string ($result);
         break;
       }


       // Reads ten arguments in declaration order. The primary data set arrives name first and
       // then coordinates, while the SPC pair arrives coordinates first and then name. The client
       // and this reader must agree on that order, or the strings land in the wrong parameters
       // without any error.
       case 11:  // com/britenor/mach/corba/MachRetrieval/getCombinedStringResults
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $_in_retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           String $_in_overrides = com.britenor.mach.corba.OVERRIDESHelper.read (in);
           com.britenor.mach.corba.UNCERTAINTY_TYPE $_in_uncertainty_type = com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.read (in);
           String $_in_spc_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_spc_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           double $_confidence_coverage = in.read_double ();
           // A single boolean controlling whether units appear in the keyword row; it sits between
           // the confidence double and the request options on the wire.
           boolean $_in_include_units_in_keyword_row = in.read_boolean ();
           com.britenor.mach.corba.REQUEST_OPTION[] $in_request_options = com.britenor.mach.corba.REQUEST_OPTIONSHelper.read (in);
           String[][] $result = null;
           $result = this.getCombinedStringResults ($_in_data_set_name, $_in_data_set_coordinates, $_in_retrieval_items, $_in_overrides, $_in_uncertainty_type, $_in_spc_data_set_coordinates, $_in_spc_data_set_name, $_confidence_coverage, $_in_include_units_in_keyword_row, $in_request_options);
           out = $rh.createReply();
           com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_OVERRIDES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_OVERRIDESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Reads the same ten values as case 11 in the same order, then two more: the user CHECK_SET
       // sequence and the STANDARDIZED_CHECK_SET sequence. Because the new values are appended at
       // the end, the leading part of the stream matches case 11 exactly. The exceptions mapped
       // and the result writer are also the same as in case 11.
       case 12:  // com/britenor/mach/corba/MachRetrieval/getCombinedStringResultsChecks
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $_in_retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           String $_in_overrides = com.britenor.mach.corba.OVERRIDESHelper.read (in);
           com.britenor.mach.corba.UNCERTAINTY_TYPE $_in_uncertainty_type = com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.read (in);
           String $_in_spc_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_spc_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           double $_confidence_coverage = in.read_double ();
           boolean $_in_include_units_in_keyword_row = in.read_boolean ();
           com.britenor.mach.corba.REQUEST_OPTION[] $in_request_options = com.britenor.mach.corba.REQUEST_OPTIONSHelper.read (in);
           com.britenor.mach.corba.CHECK_SET[] $_user_checks = com.britenor.mach.corba.CHECK_SETSHelper.read (in);
           com.britenor.mach.corba.STANDARDIZED_CHECK_SET[] $_standardized_checks = com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.read (in);
           String[][] $result = null;
           $result = this.getCombinedStringResultsChecks ($_in_data_set_name, $_in_data_set_coordinates, $_in_retrieval_items, $_in_overrides, $_in_uncertainty_type, $_in_spc_data_set_coordinates, $_in_spc_data_set_name, $_confidence_coverage, $_in_include_units_in_keyword_row, $in_request_options, $_user_checks, $_standardized_checks);
           out = $rh.createReply();
           com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_OVERRIDES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_OVERRIDESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Reads the same sequence as case 11 minus the include-units boolean, so the request
       // options follow the confidence double directly. The result is a two-dimensional array of
       // RETRIEVAL_RESULT structures instead of strings.
       case 13:  // com/britenor/mach/corba/MachRetrieval/getRetrievalResults
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $_in_retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           String $_in_overrides = com.britenor.mach.corba.OVERRIDESHelper.read (in);
           com.britenor.mach.corba.UNCERTAINTY_TYPE $_in_uncertainty_type = com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.read (in);
           String $_in_spc_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_spc_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           double $_confidence_coverage = in.read_double ();
           com.britenor.mach.corba.REQUEST_OPTION[] $in_request_options = com.britenor.mach.corba.REQUEST_OPTIONSHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_RESULT[][] $result = null;
           $result = this.getRetrievalResults ($_in_data_set_name, $_in_data_set_coordinates, $_in_retrieval_items, $_in_overrides, $_in_uncertainty_type, $_in_spc_data_set_coordinates, $_in_spc_data_set_name, $_confidence_coverage, $in_request_options);
           out = $rh.createReply();
           com.britenor.mach.corba.RETRIEVAL_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_OVERRIDES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_OVERRIDESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Takes the keywords as one string read with read_string, and has no retrieval items. Six
       // user exceptions are mapped here, including BAD_KEYWORD; only case 23 maps as many.
       case 14:  // com/britenor/mach/corba/MachRetrieval/getCombinedDiagnosticResults
       {
         try {
           String $_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_keywords = in.read_string ();
           String $_in_overrides = com.britenor.mach.corba.OVERRIDESHelper.read (in);
           com.britenor.mach.corba.UNCERTAINTY_TYPE $_in_uncertainty_type = com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.read (in);
           String $_in_spc_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_spc_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           double $_in_confidence_coverage = in.read_double ();
           String[] $result = null;
           $result = this.getCombinedDiagnosticResults ($_data_set_name, $_in_data_set_coordinates, $_in_keywords, $_in_overrides, $_in_uncertainty_type, $_in_spc_data_set_coordinates, $_in_spc_data_set_name, $_in_confidence_coverage);
           out = $rh.createReply();
           com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATE $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_OVERRIDES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_OVERRIDESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_KEYWORD $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_KEYWORDHelper.write (out, $ex);
         }
         break;
       }


       // Takes no arguments and returns a sequence of the REQUEST_OPTION type, the same type that
       // cases 11, 12, 13 and 22 read as their request options argument.
       case 15:  // com/britenor/mach/corba/MachRetrieval/getResultOptions
       {
         try {
           com.britenor.mach.corba.REQUEST_OPTION[] $result = null;
           $result = this.getResultOptions ();
           out = $rh.createReply();
           com.britenor.mach.corba.REQUEST_OPTIONSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Both arguments are read directly with read_string rather than through the data set
       // Helpers. The result is the STANDARDIZED_CHECK_SET sequence type that cases 12 and 22
       // accept as input.
       case 16:  // com/britenor/mach/corba/MachRetrieval/getStandardizedChecks
       {
         try {
           String $_in_data_set_name = in.read_string ();
           String $_in_data_set_coordinates = in.read_string ();
           com.britenor.mach.corba.STANDARDIZED_CHECK_SET[] $result = null;
           $result = this.getStandardizedChecks ($_in_data_set_name, $_in_data_set_coordinates);
           out = $rh.createReply();
           com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         }
         break;
       }


       // The unit name is read directly with read_string, and only MACH_EXCEPTION is mapped.
       case 17:  // com/britenor/mach/corba/MachRetrieval/getStandardizedChecksByUUT
       {
         try {
           String $in_uut_name = in.read_string ();
           com.britenor.mach.corba.STANDARDIZED_CHECK_SET[] $result = null;
           $result = this.getStandardizedChecksByUUT ($in_uut_name);
           out = $rh.createReply();
           com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Reads a unit name and then two keyword string sequences, parameter names before channel
       // names. The result is a single KEYWORDS_RESULT, the same type cases 19 and 20 return.
       case 18:  // com/britenor/mach/corba/MachRetrieval/find_calculated_keywords
       {
         try {
           String $_uut_name = com.britenor.mach.corba.UUT_NAMEHelper.read (in);
           String[] $_parameter_names = com.britenor.mach.corba.KEYWORD_STRINGSHelper.read (in);
           String[] $_channel_names = com.britenor.mach.corba.KEYWORD_STRINGSHelper.read (in);
           com.britenor.mach.corba.KEYWORDS_RESULT $result = null;
           $result = this.find_calculated_keywords ($_uut_name, $_parameter_names, $_channel_names);
           out = $rh.createReply();
           com.britenor.mach.corba.KEYWORDS_RESULTHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Extends case 18's arguments with a retrieval item sequence read last; the result type and
       // the single mapped exception are unchanged.
       case 19:  // com/britenor/mach/corba/MachRetrieval/match_calculated_measured
       {
         try {
           String $_uut_name = com.britenor.mach.corba.UUT_NAMEHelper.read (in);
           String[] $_parameter_names = com.britenor.mach.corba.KEYWORD_STRINGSHelper.read (in);
           String[] $_channel_names = com.britenor.mach.corba.KEYWORD_STRINGSHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           com.britenor.mach.corba.KEYWORDS_RESULT $result = null;
           $result = this.match_calculated_measured ($_uut_name, $_parameter_names, $_channel_names, $retrieval_items);
           out = $rh.createReply();
           com.britenor.mach.corba.KEYWORDS_RESULTHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Reads a unit name followed by a retrieval item sequence, with no parameter or channel
       // names.
       case 20:  // com/britenor/mach/corba/MachRetrieval/find_measured_keywords
       {
         try {
           String $_uut_name = com.britenor.mach.corba.UUT_NAMEHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           com.britenor.mach.corba.KEYWORDS_RESULT $result = null;
           $result = this.find_measured_keywords ($_uut_name, $retrieval_items);
           out = $rh.createReply();
           com.britenor.mach.corba.KEYWORDS_RESULTHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Takes no arguments and returns a string sequence through FILE_TYPESHelper. Cases 22 and
       // 23 each read a single file type name as a plain string.
       case 21:  // com/britenor/mach/corba/MachRetrieval/getFileTypes
       {
         try {
           String[] $result = null;
           $result = this.getFileTypes ();
           out = $rh.createReply();
           com.britenor.mach.corba.FILE_TYPESHelper.write (out, $result);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Reads fourteen arguments: the twelve of case 12 in the same order, then a file type name
       // and the file contents as a string sequence. Because the shared prefix is identical, a
       // change to how case 12 reads its arguments has to be repeated here.
       case 22:  // com/britenor/mach/corba/MachRetrieval/getFileResults
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           com.britenor.mach.corba.RETRIEVAL_ITEM[] $_in_retrieval_items = com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.read (in);
           String $_in_overrides = com.britenor.mach.corba.OVERRIDESHelper.read (in);
           com.britenor.mach.corba.UNCERTAINTY_TYPE $_in_uncertainty_type = com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.read (in);
           String $_in_spc_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_spc_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           double $_confidence_coverage = in.read_double ();
           boolean $_in_include_units_in_keyword_row = in.read_boolean ();
           com.britenor.mach.corba.REQUEST_OPTION[] $in_request_options = com.britenor.mach.corba.REQUEST_OPTIONSHelper.read (in);
           com.britenor.mach.corba.CHECK_SET[] $_user_checks = com.britenor.mach.corba.CHECK_SETSHelper.read (in);
           com.britenor.mach.corba.STANDARDIZED_CHECK_SET[] $_standardized_checks = com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.read (in);
           // The file type name and the file data are the last two values in the stream, so they
           // are read only after every earlier argument has been consumed.
           String $file_type_name = in.read_string ();
           String[] $file_data = com.britenor.mach.corba.DATA_FILEHelper.read (in);
           String[][] $result = null;
           $result = this.getFileResults ($_in_data_set_name, $_in_data_set_coordinates, $_in_retrieval_items, $_in_overrides, $_in_uncertainty_type, $_in_spc_data_set_coordinates, $_in_spc_data_set_name, $_confidence_coverage, $_in_include_units_in_keyword_row, $in_request_options, $_user_checks, $_standardized_checks, $file_type_name, $file_data);
           out = $rh.createReply();
           com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_OVERRIDES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_OVERRIDESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         }
         break;
       }


       // Reads the eight arguments of case 14 followed by a file type name and the file data. The
       // result writer and the six mapped exceptions are also identical to case 14.
       case 23:  // com/britenor/mach/corba/MachRetrieval/getFileDiagnosticResults
       {
         try {
           String $_in_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           String $_in_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_keywords = in.read_string ();
           String $_in_overrides = com.britenor.mach.corba.OVERRIDESHelper.read (in);
           com.britenor.mach.corba.UNCERTAINTY_TYPE $_in_uncertainty_type = com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.read (in);
           String $_in_spc_data_set_coordinates = com.britenor.mach.corba.DATA_SET_COORDINATESHelper.read (in);
           String $_in_spc_data_set_name = com.britenor.mach.corba.DATA_SET_NAMEHelper.read (in);
           double $_in_confidence_coverage = in.read_double ();
           String $in_file_type_name = in.read_string ();
           String[] $_in_file_data = com.britenor.mach.corba.DATA_FILEHelper.read (in);
           String[] $result = null;
           $result = this.getFileDiagnosticResults ($_in_data_set_name, $_in_data_set_coordinates, $_in_keywords, $_in_overrides, $_in_uncertainty_type, $_in_spc_data_set_coordinates, $_in_spc_data_set_name, $_in_confidence_coverage, $in_file_type_name, $_in_file_data);
           out = $rh.createReply();
           com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.write (out, $result);
         } catch (com.britenor.mach.corba.BAD_DATA_SET $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SETHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_DATA_SET_COORDINATE $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_OVERRIDES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_OVERRIDESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.MACH_EXCEPTION $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.MACH_EXCEPTIONHelper.write (out, $ex);
         } catch (com.britenor.mach.corba.BAD_KEYWORD $ex) {
           out = $rh.createExceptionReply ();
           com.britenor.mach.corba.BAD_KEYWORDHelper.write (out, $ex);
         }
         break;
       }

       // Reached only if the table holds an index that has no case. Every index from 0 to 23 has a
       // case, so with the current table this branch never runs; a name added to the table without
       // a new case would land here.
       default:
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // For a known operation that returns normally or throws a mapped exception, out holds the
    // reply stream that the branch wrote.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:com/britenor/mach/corba/MachRetrieval:1.0"};

  /**
   * Both parameters are ignored, so every object served by this servant reports the single
   * MachRetrieval repository id. A clone is returned so a caller that alters the array cannot
   * change the shared static array seen by later calls.
   */
  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone ();
  }

  /**
   * Gets this servant's object reference from Servant._this_object and narrows it through
   * MachRetrievalHelper. Callers therefore receive a typed MachRetrieval reference instead of a
   * plain CORBA object.
   */
  public MachRetrieval _this() 
  {
    return MachRetrievalHelper.narrow(
    super._this_object());
  }

  /**
   * Same as _this() but passes an ORB to _this_object, for use when the servant has not yet been
   * associated with one. The narrowing step is identical.
   */
  public MachRetrieval _this(org.omg.CORBA.ORB orb) 
  {
    return MachRetrievalHelper.narrow(
    super._this_object(orb));
  }


} // class MachRetrievalPOA
