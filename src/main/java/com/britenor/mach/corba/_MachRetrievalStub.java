/*
 * Gives a client a local object whose methods forward each MachRetrieval operation to a remote
 * servant through the CORBA portable stub API. Every operation follows the same sequence: open a
 * request that expects a reply, write the arguments in a fixed order with typedef helpers or raw
 * stream writes, invoke, and read the typed result from the reply stream. A user-exception reply
 * is matched on its repository ID and rethrown as the declared Java exception, an unrecognized ID
 * becomes a MARSHAL system exception, and a remarshal signal makes the method call itself again
 * with the same arguments. All calls share the delegate held by ObjectImpl, which the ORB installs
 * when it hands out the reference or readObject installs when the stub is deserialized.
 */
package com.britenor.mach.corba;

// Client-side stub that marshals MachRetrieval calls through the ORB
public class _MachRetrievalStub extends org.omg.CORBA.portable.ObjectImpl implements com.britenor.mach.corba.MachRetrieval {
 /**
  * Leaves the delegate unset, so ObjectImpl throws BAD_OPERATION from any remote call until a
  * delegate is supplied by the ORB or by readObject.
  */
 public _MachRetrievalStub() {
}
 /**
  * Sends one data-set name, one coordinate and a keyword string, and returns the server's
  * diagnostic strings. Four user exceptions can come back, and any other exception ID in the reply
  * is turned into MARSHAL.
  */
 public java.lang.String[] getDiagnosticResults (java.lang.String dataSetName, java.lang.String coordinate, java.lang.String keywordString) throws com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATE,com.britenor.mach.corba.BAD_KEYWORD {
    // Declared outside the try so that finally can release whichever reply stream was obtained,
    // either the normal reply or the exception reply. It stays null if the request fails before
    // any reply arrives.
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      // The second argument, true, marks the request as expecting a response, so _invoke waits for
      // the reply. Without it, no result or exception could be read back.
      org.omg.CORBA.portable.OutputStream out$ = _request("getDiagnosticResults", true);
      // Arguments go on the wire by position, so this order (name, coordinate, keyword) must match
      // the order in which the server reads them. Swapping two string writes would hand the server
      // swapped values with no error at this end.
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATEHelper.write(out$, coordinate);
      out$.write_string(keywordString);
      // _invoke sends the marshalled request and returns the reply stream positioned at the return
      // value. A user exception arrives instead as ApplicationException, and a request that must
      // be sent again arrives as RemarshalException.
      in$ = _invoke(out$);
      // The result must be read with the helper that matches the server's return type, so changing
      // that type means changing both ends together.
      java.lang.String _result[] = com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      // The exception reply stream carries the exception body. Reassigning in$ lets finally
      // release this stream as well.
      in$ = e$.getInputStream();
      // The repository ID names which user exception was raised. For example, an ID ending in
      // BAD_KEYWORD:1.0 selects BAD_KEYWORDHelper, which reads the exception fields from in$, and
      // the result is thrown to the caller.
      java.lang.String _id = e$.getId();
      // Only IDs declared in this method's throws clause are recognized. An ID outside this chain
      // falls through to MARSHAL, which carries the ID as its message.
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATE:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_KEYWORD:1.0")) throw com.britenor.mach.corba.BAD_KEYWORDHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      // RemarshalException means the ORB wants the request sent again, for example after a
      // location forward. The method calls itself with the original arguments, so a fresh request
      // is built and every argument is written again.
      return getDiagnosticResults(dataSetName,coordinate,keywordString);
    } finally {
      // Runs on every path, including the recursive retry, and returns the reply stream to the
      // ORB. in$ may be null here when no reply was received.
      _releaseReply(in$);
    }
  }

 /**
  * Builds the same request as getDiagnosticResults plus a trailing coverage value written after
  * the keyword string. The result is read with the same diagnostic-results helper.
  */
 public java.lang.String[] getModelDiagnosticResults (java.lang.String dataSetName, java.lang.String coordinate, java.lang.String keywordString, double coverage) throws com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATE,com.britenor.mach.corba.BAD_KEYWORD {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getModelDiagnosticResults", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATEHelper.write(out$, coordinate);
      out$.write_string(keywordString);
      // Coverage goes last as a raw CDR double, so it must be the last value the server reads for
      // this operation.
      out$.write_double(coverage);
      in$ = _invoke(out$);
      java.lang.String _result[] = com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATE:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_KEYWORD:1.0")) throw com.britenor.mach.corba.BAD_KEYWORDHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      // The retry passes coverage unchanged along with the other three arguments.
      return getModelDiagnosticResults(dataSetName,coordinate,keywordString,coverage);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Takes a coordinates string, written with the plural typedef helper, and an array of retrieval
  * items, and returns a flat string array read with the standard-results helper. Coordinate errors
  * come back as BAD_DATA_SET_COORDINATES, not the singular form used by the diagnostic calls.
  */
 public java.lang.String[] getStringResults (java.lang.String dataSetName, java.lang.String coordinates, com.britenor.mach.corba.RETRIEVAL_ITEM[] retrievalItems) throws com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getStringResults", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, coordinates);
      // The items array is handed to its sequence helper with no length or content checks in this
      // stub.
      com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.write(out$, retrievalItems);
      in$ = _invoke(out$);
      java.lang.String _result[] = com.britenor.mach.corba.STANDARD_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      // Three IDs are recognized here; the keyword exception is not part of this operation's
      // contract.
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getStringResults(dataSetName,coordinates,retrievalItems);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Takes the same arguments as getStringResults followed by coverage. The reply is a
  * two-dimensional string array read by the uncertainty-results helper, the same helper the
  * combined and file result calls use.
  */
 public java.lang.String[][] getStringModelUncertaintyResults (
          java.lang.String dataSetName, 
          java.lang.String coordinates, 
          com.britenor.mach.corba.RETRIEVAL_ITEM[] retrievalItems, 
          double coverage
          ) throws com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getStringModelUncertaintyResults", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, coordinates);
      com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.write(out$, retrievalItems);
      out$.write_double(coverage);
      in$ = _invoke(out$);
      // Gives a String[][] whose row count and row lengths come entirely from the reply.
      java.lang.String _result[][] = com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getStringModelUncertaintyResults(dataSetName,coordinates,retrievalItems,coverage);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Sends an array of retrieval strings and reads back one RETRIEVAL_DATA structure. MACH_EXCEPTION
  * is the only user exception recognized.
  */
 public com.britenor.mach.corba.RETRIEVAL_DATA getRetrievalItems (java.lang.String[] retrievalStrings) throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getRetrievalItems", true);
      com.britenor.mach.corba.RETRIEVAL_STRINGSHelper.write(out$, retrievalStrings);
      in$ = _invoke(out$);
      com.britenor.mach.corba.RETRIEVAL_DATA _result = com.britenor.mach.corba.RETRIEVAL_DATAHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      // Any ID other than MACH_EXCEPTION, even one of the data-set exceptions, becomes MARSHAL
      // here because none of them is declared.
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getRetrievalItems(retrievalStrings);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Takes no arguments, so the request carries only the operation name. The reply is a string array
  * of names.
  */
 public java.lang.String[] getUUTNames () throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getUUTNames", true);
      in$ = _invoke(out$);
      // UUT_NAMESHelper is also used by getUUTs, so both calls decode the same string-array
      // encoding.
      java.lang.String _result[] = com.britenor.mach.corba.UUT_NAMESHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getUUTNames();
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Sends one UUT name and returns a KEYWORD array. BAD_UUT is recognized in addition to
  * MACH_EXCEPTION.
  */
 public com.britenor.mach.corba.KEYWORD[] getCalculatedKeywords (java.lang.String uutName) throws com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_UUT {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getCalculatedKeywords", true);
      com.britenor.mach.corba.UUT_NAMEHelper.write(out$, uutName);
      in$ = _invoke(out$);
      com.britenor.mach.corba.KEYWORD _result[] = com.britenor.mach.corba.KEYWORDSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_UUT:1.0")) throw com.britenor.mach.corba.BAD_UUTHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getCalculatedKeywords(uutName);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Looks up a single UUT name for one data set and coordinate. Its throws clause lacks
  * MACH_EXCEPTION, so a MACH_EXCEPTION reply for this operation reaches the caller as MARSHAL.
  */
 public java.lang.String getUUT (java.lang.String dataSetName, java.lang.String dataSetCoordinate) throws com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATE {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getUUT", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATEHelper.write(out$, dataSetCoordinate);
      in$ = _invoke(out$);
      // The single name is read with UUT_NAMEHelper, the same helper that writes a UUT name in
      // getCalculatedKeywords and the keyword-search calls.
      java.lang.String _result = com.britenor.mach.corba.UUT_NAMEHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATE:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getUUT(dataSetName,dataSetCoordinate);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Plural form of getUUT: the coordinates are written with the plural helper and the result is a
  * string array. Coordinate errors map to BAD_DATA_SET_COORDINATES.
  */
 public java.lang.String[] getUUTs (java.lang.String dataSetName, java.lang.String dataSetCoordinates) throws com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getUUTs", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, dataSetCoordinates);
      in$ = _invoke(out$);
      java.lang.String _result[] = com.britenor.mach.corba.UUT_NAMESHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getUUTs(dataSetName,dataSetCoordinates);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * A void operation with no declared user exceptions. After _invoke nothing is read from the
  * reply, and any ApplicationException is converted to MARSHAL.
  */
 public void close () {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("close", true);
      // A reply is still requested, so the call returns only after the server has answered. The
      // stream is then released in finally without being read.
      in$ = _invoke(out$);
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      // The retry recurses without a return statement because there is no value to pass back.
      close();
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Reads the reply as a plain CDR string rather than through a typedef helper. No user exceptions
  * are declared, so every ApplicationException becomes MARSHAL.
  */
 public java.lang.String getRevisionNumber () {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getRevisionNumber", true);
      in$ = _invoke(out$);
      java.lang.String _result = in$.read_string();
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getRevisionNumber();
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Takes the fullest argument list of the string-result calls and returns a two-dimensional string
  * array. Five user exceptions are recognized; their order in the chain does not matter because
  * each ID string is distinct.
  */
 public java.lang.String[][] getCombinedStringResults (
          java.lang.String dataSetName, 
          java.lang.String coordinates, 
          com.britenor.mach.corba.RETRIEVAL_ITEM[] retrievalItems, 
          java.lang.String overrides, 
          com.britenor.mach.corba.UNCERTAINTY_TYPE uncertaintyType, 
          java.lang.String spcCoordinates, 
          java.lang.String spcDataSet, 
          double coverage, 
          boolean includeUnitsInKeywordRow, 
          com.britenor.mach.corba.REQUEST_OPTION[] requestOptions
          ) throws com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES,com.britenor.mach.corba.BAD_OVERRIDES,com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES,com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getCombinedStringResults", true);
      // The write order is dataSetName, coordinates, items, overrides, uncertaintyType,
      // spcCoordinates, spcDataSet, coverage, flag, options. The second pair is written
      // coordinates first and name second, the reverse of the first pair, and it must be read back
      // in that order.
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, coordinates);
      com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.write(out$, retrievalItems);
      com.britenor.mach.corba.OVERRIDESHelper.write(out$, overrides);
      com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.write(out$, uncertaintyType);
      // spcCoordinates and spcDataSet reuse the data-set coordinates and name helpers, so they
      // travel with the same encoding as the primary data set.
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, spcCoordinates);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, spcDataSet);
      out$.write_double(coverage);
      // The boolean travels as a single CDR octet after coverage.
      out$.write_boolean(includeUnitsInKeywordRow);
      com.britenor.mach.corba.REQUEST_OPTIONSHelper.write(out$, requestOptions);
      in$ = _invoke(out$);
      java.lang.String _result[][] = com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_OVERRIDES:1.0")) throw com.britenor.mach.corba.BAD_OVERRIDESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      // The retry forwards all ten arguments in declaration order. Adding a parameter means
      // updating the signature, the writes and this call together.
      return getCombinedStringResults(dataSetName,coordinates,retrievalItems,overrides,uncertaintyType,spcCoordinates,spcDataSet,coverage,includeUnitsInKeywordRow,requestOptions);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Extends getCombinedStringResults with user check sets and standardized check sets, written
  * after the request options. The distinct operation name is the only thing on the wire that marks
  * the two extra arrays.
  */
 public java.lang.String[][] getCombinedStringResultsChecks (
          java.lang.String dataSetName, 
          java.lang.String coordinates, 
          com.britenor.mach.corba.RETRIEVAL_ITEM[] retrievalItems, 
          java.lang.String overrides, 
          com.britenor.mach.corba.UNCERTAINTY_TYPE uncertaintyType, 
          java.lang.String spcCoordinates, 
          java.lang.String spcDataSet, 
          double coverage, 
          boolean includeUnitsInKeywordRow, 
          com.britenor.mach.corba.REQUEST_OPTION[] requestOptions, 
          com.britenor.mach.corba.CHECK_SET[] userChecks, 
          com.britenor.mach.corba.STANDARDIZED_CHECK_SET[] standardizedChecks
          ) throws com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES,com.britenor.mach.corba.BAD_OVERRIDES,com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES,com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getCombinedStringResultsChecks", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, coordinates);
      com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.write(out$, retrievalItems);
      com.britenor.mach.corba.OVERRIDESHelper.write(out$, overrides);
      com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.write(out$, uncertaintyType);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, spcCoordinates);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, spcDataSet);
      out$.write_double(coverage);
      out$.write_boolean(includeUnitsInKeywordRow);
      com.britenor.mach.corba.REQUEST_OPTIONSHelper.write(out$, requestOptions);
      // Both check-set arrays come after requestOptions and are encoded by their sequence helpers
      // in this fixed position.
      com.britenor.mach.corba.CHECK_SETSHelper.write(out$, userChecks);
      com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.write(out$, standardizedChecks);
      in$ = _invoke(out$);
      java.lang.String _result[][] = com.britenor.mach.corba.UNCERTAINTY_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_OVERRIDES:1.0")) throw com.britenor.mach.corba.BAD_OVERRIDESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getCombinedStringResultsChecks(dataSetName,coordinates,retrievalItems,overrides,uncertaintyType,spcCoordinates,spcDataSet,coverage,includeUnitsInKeywordRow,requestOptions,userChecks,standardizedChecks);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Takes the same inputs as getCombinedStringResults minus the units flag, but returns structured
  * RETRIEVAL_RESULT rows instead of strings.
  */
 public com.britenor.mach.corba.RETRIEVAL_RESULT[][] getRetrievalResults (
          java.lang.String dataSetName, 
          java.lang.String coordinates, 
          com.britenor.mach.corba.RETRIEVAL_ITEM[] retrievalItems, 
          java.lang.String overrides, 
          com.britenor.mach.corba.UNCERTAINTY_TYPE uncertaintyType, 
          java.lang.String spcCoordinates, 
          java.lang.String spcDataSet, 
          double coverage, 
          com.britenor.mach.corba.REQUEST_OPTION[] requestOptions) 
          throws com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES,com.britenor.mach.corba.BAD_OVERRIDES,com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES,com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getRetrievalResults", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, coordinates);
      com.britenor.mach.corba.RETRIEVAL_ITEMSHelper.write(out$, retrievalItems);
      com.britenor.mach.corba.OVERRIDESHelper.write(out$, overrides);
      com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.write(out$, uncertaintyType);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, spcCoordinates);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, spcDataSet);
      out$.write_double(coverage);
      // Request options follow coverage directly here because this operation has no units flag.
      // Copying the write list from getCombinedStringResults without dropping that flag would
      // shift every later value.
      com.britenor.mach.corba.REQUEST_OPTIONSHelper.write(out$, requestOptions);
      in$ = _invoke(out$);
      // RETRIEVAL_RESULTSHelper decodes a two-dimensional array of result structures, one
      // RETRIEVAL_RESULT per cell.
      com.britenor.mach.corba.RETRIEVAL_RESULT _result[][] = com.britenor.mach.corba.RETRIEVAL_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_OVERRIDES:1.0")) throw com.britenor.mach.corba.BAD_OVERRIDESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getRetrievalResults(dataSetName,coordinates,retrievalItems,overrides,uncertaintyType,spcCoordinates,spcDataSet,coverage,requestOptions);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Diagnostic counterpart of the combined call: a keyword string replaces the retrieval items, and
  * the result is a flat diagnostic string array.
  */
 public java.lang.String[] getCombinedDiagnosticResults (
          java.lang.String dataSetName, 
          java.lang.String coordinates, 
          java.lang.String keywordString, 
          java.lang.String overrides, 
          com.britenor.mach.corba.UNCERTAINTY_TYPE uncertaintyType, 
          java.lang.String spcCoordinates, 
          java.lang.String spcDataSet, 
          double coverage) 
          throws com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATE,com.britenor.mach.corba.BAD_OVERRIDES,com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES,com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_KEYWORD {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getCombinedDiagnosticResults", true);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, dataSetName);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, coordinates);
      // The keyword string is written as a raw CDR string, not through a helper, between the
      // coordinates and the overrides.
      out$.write_string(keywordString);
      com.britenor.mach.corba.OVERRIDESHelper.write(out$, overrides);
      com.britenor.mach.corba.UNCERTAINTY_TYPEHelper.write(out$, uncertaintyType);
      com.britenor.mach.corba.DATA_SET_COORDINATESHelper.write(out$, spcCoordinates);
      com.britenor.mach.corba.DATA_SET_NAMEHelper.write(out$, spcDataSet);
      out$.write_double(coverage);
      in$ = _invoke(out$);
      java.lang.String _result[] = com.britenor.mach.corba.DIAGNOSTIC_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      // Six IDs are checked, with BAD_KEYWORD last. An unmatched ID becomes MARSHAL.
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATE:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_OVERRIDES:1.0")) throw com.britenor.mach.corba.BAD_OVERRIDESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_KEYWORD:1.0")) throw com.britenor.mach.corba.BAD_KEYWORDHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getCombinedDiagnosticResults(dataSetName,coordinates,keywordString,overrides,uncertaintyType,spcCoordinates,spcDataSet,coverage);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Returns an array of the same REQUEST_OPTION type that the combined, retrieval and file calls
  * take as their requestOptions parameter, decoded with the same sequence helper.
  */
 public com.britenor.mach.corba.REQUEST_OPTION[] getResultOptions () throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getResultOptions", true);
      in$ = _invoke(out$);
      com.britenor.mach.corba.REQUEST_OPTION _result[] = com.britenor.mach.corba.REQUEST_OPTIONSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getResultOptions();
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Writes the data-set name and coordinates with write_string directly rather than through the
  * name and coordinates helpers used elsewhere. The reply is read as a STANDARDIZED_CHECK_SET
  * array.
  */
 public STANDARDIZED_CHECK_SET[] getStandardizedChecks(
   String dataSetName, String coordinates)
     throws com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_DATA_SET,com.britenor.mach.corba.BAD_DATA_SET_COORDINATES {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getStandardizedChecks", true);
      out$.write_string(dataSetName);
      out$.write_string(coordinates);
      in$ = _invoke(out$);
      STANDARDIZED_CHECK_SET _result[] = com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.read(in$);
    return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getStandardizedChecks(dataSetName, coordinates);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Has the same reply type as getStandardizedChecks but is keyed by one UUT name written as a raw
  * string. Only MACH_EXCEPTION is recognized.
  */
 public STANDARDIZED_CHECK_SET[] getStandardizedChecksByUUT(
   String uutName)
     throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getStandardizedChecksByUUT", true);
      out$.write_string(uutName);
      in$ = _invoke(out$);
      STANDARDIZED_CHECK_SET _result[] = com.britenor.mach.corba.STANDARDIZED_CHECK_SETSHelper.read(in$);
    return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getStandardizedChecksByUUT(uutName);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Sends a UUT name and two keyword string arrays, parameters then channels, and returns one
  * KEYWORDS_RESULT structure.
  */
 public KEYWORDS_RESULT find_calculated_keywords (
          String uutName, 
          String[] parameters, 
          String[] channels) 
          throws MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("find_calculated_keywords", 
                                                          true);
      UUT_NAMEHelper.write(out$, uutName);
      // Both arrays share one helper, so nothing in the encoding distinguishes them. Only their
      // position tells the receiver which is parameters and which is channels.
      KEYWORD_STRINGSHelper.write(out$, parameters);
      KEYWORD_STRINGSHelper.write(out$, channels);
      in$ = _invoke(out$);
      KEYWORDS_RESULT _result = KEYWORDS_RESULTHelper.read(in$);
    return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return find_calculated_keywords(uutName,parameters,channels);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Sends the same three values as find_calculated_keywords followed by a retrieval-item array,
  * under a different operation name, and gets the same KEYWORDS_RESULT reply.
  */
 public KEYWORDS_RESULT match_calculated_measured (
          String uutName, 
          String[] parameters, 
          String[] channels, 
          RETRIEVAL_ITEM[] items) 
          throws MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("match_calculated_measured", 
                                                          true);
      UUT_NAMEHelper.write(out$, uutName);
      KEYWORD_STRINGSHelper.write(out$, parameters);
      KEYWORD_STRINGSHelper.write(out$, channels);
      RETRIEVAL_ITEMSHelper.write(out$, items);
      in$ = _invoke(out$);
      KEYWORDS_RESULT _result = KEYWORDS_RESULTHelper.read(in$);
    return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return match_calculated_measured(uutName,parameters,channels,items);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Sends a UUT name and retrieval items only, with no keyword arrays, and reads back
  * KEYWORDS_RESULT.
  */
 public KEYWORDS_RESULT find_measured_keywords (String uutName, RETRIEVAL_ITEM[] items) 
          throws MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("find_measured_keywords", 
                                                          true);
      UUT_NAMEHelper.write(out$, uutName);
      RETRIEVAL_ITEMSHelper.write(out$, items);
      in$ = _invoke(out$);
      KEYWORDS_RESULT _result = KEYWORDS_RESULTHelper.read(in$);
    return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return find_measured_keywords(uutName, items);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * A no-argument query that returns a string array decoded by FILE_TYPESHelper. MACH_EXCEPTION is
  * the only typed failure.
  */
 public String[] getFileTypes() throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = 
        _request("getFileTypes", true);
      in$ = _invoke(out$);
      String[] _result = FILE_TYPESHelper.read(in$);
    return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) 
        throw MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getFileTypes();
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * Carries the full getCombinedStringResultsChecks argument list plus a file type string and a
  * file content array at the end, and reads back the same two-dimensional string result.
  */
 public String[][] getFileResults(String dataSetName, String coordinates, 
                                  RETRIEVAL_ITEM[] retrievalItems, String overrides, 
                                  UNCERTAINTY_TYPE uncertaintyType, 
                                  String spcCoordinates, 
                                  String spcDataSet, double coverage, 
                                  boolean includeUnitsInKeywordRow, 
                                  REQUEST_OPTION[] requestOptions, 
                                  CHECK_SET[] userChecks, 
                                  STANDARDIZED_CHECK_SET[] standardizedChecks, 
                                  String fileType, String[] file) throws 
    com.britenor.mach.corba.BAD_DATA_SET, com.britenor.mach.corba.BAD_DATA_SET_COORDINATES, 
                                           com.britenor.mach.corba.BAD_OVERRIDES, 
                                           com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES, 
                                           com.britenor.mach.corba.MACH_EXCEPTION 
    {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = 
        _request("getFileResults", true);
      DATA_SET_NAMEHelper.write(out$, dataSetName);
      DATA_SET_COORDINATESHelper.write(out$, coordinates);
      RETRIEVAL_ITEMSHelper.write(out$, retrievalItems);
      OVERRIDESHelper.write(out$, overrides);
      UNCERTAINTY_TYPEHelper.write(out$, uncertaintyType);
      DATA_SET_COORDINATESHelper.write(out$, spcCoordinates);
      DATA_SET_NAMEHelper.write(out$, spcDataSet);
      out$.write_double(coverage);
      out$.write_boolean(includeUnitsInKeywordRow);
      REQUEST_OPTIONSHelper.write(out$, requestOptions);
      CHECK_SETSHelper.write(out$, userChecks);
      STANDARDIZED_CHECK_SETSHelper.write(out$, standardizedChecks);
      // fileType is a raw string, and the file content follows as a string array through
      // DATA_FILEHelper. These last two writes must stay after the standardized checks.
      out$.write_string(fileType);
      DATA_FILEHelper.write(out$, file);
      in$ = _invoke(out$);
      String _result[][] = UNCERTAINTY_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw 
        com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATES:1.0")) throw 
        com.britenor.mach.corba.BAD_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_OVERRIDES:1.0")) throw 
        com.britenor.mach.corba.BAD_OVERRIDESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0")) throw 
        com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw 
        com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      // The retry resends the whole file array along with every other argument, because each
      // attempt builds a new request from scratch.
      return getFileResults(dataSetName, coordinates, retrievalItems, overrides,
                            uncertaintyType, spcCoordinates, spcDataSet, 
                            coverage, includeUnitsInKeywordRow, requestOptions, userChecks, 
                            standardizedChecks, fileType, file);
    } finally {
      _releaseReply(in$);
    }
  }

 /**
  * File-based form of getCombinedDiagnosticResults: the same eight values, then fileType and file.
  * It recognizes the same six exception IDs and returns a flat diagnostic string reply.
  */
 public String[] getFileDiagnosticResults(String dataSetName, 
                                          String coordinates, 
                                          String keywordString, String overrides, 
                                          UNCERTAINTY_TYPE uncertaintyType, 
                                          String spcCoordinates, 
                                          String spcDataSet, double coverage, 
                                          String fileType, String[] file) throws 
    com.britenor.mach.corba.BAD_DATA_SET, com.britenor.mach.corba.BAD_DATA_SET_COORDINATE, 
                                        com.britenor.mach.corba.BAD_OVERRIDES, 
                                        com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES, 
                                        com.britenor.mach.corba.MACH_EXCEPTION,com.britenor.mach.corba.BAD_KEYWORD 
    {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = 
        _request("getFileDiagnosticResults", true);
      DATA_SET_NAMEHelper.write(out$, dataSetName);
      DATA_SET_COORDINATESHelper.write(out$, coordinates);
      out$.write_string(keywordString);
      OVERRIDESHelper.write(out$, overrides);
      UNCERTAINTY_TYPEHelper.write(out$, uncertaintyType);
      DATA_SET_COORDINATESHelper.write(out$, spcCoordinates);
      DATA_SET_NAMEHelper.write(out$, spcDataSet);
      out$.write_double(coverage);
      out$.write_string(fileType);
      DATA_FILEHelper.write(out$, file);
      in$ = _invoke(out$);
      String _result[] = DIAGNOSTIC_RESULTSHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET:1.0")) throw 
        com.britenor.mach.corba.BAD_DATA_SETHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_DATA_SET_COORDINATE:1.0")) throw 
        com.britenor.mach.corba.BAD_DATA_SET_COORDINATEHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_OVERRIDES:1.0")) throw 
        com.britenor.mach.corba.BAD_OVERRIDESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_SPC_DATA_SET_COORDINATES:1.0")) throw 
        com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATESHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw 
        com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else if (_id.equals("IDL:com/britenor/mach/corba/BAD_KEYWORD:1.0")) throw 
        com.britenor.mach.corba.BAD_KEYWORDHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getFileDiagnosticResults(dataSetName, coordinates, keywordString, 
                                      overrides, uncertaintyType, spcCoordinates, 
                                      spcDataSet, coverage, fileType, file);
    } finally {
      _releaseReply(in$);
    }
  }
 
 // Type-specific CORBA::Object operations
 private static String[] __ids = {
    "IDL:com/britenor/mach/corba/MachRetrieval:1.0"};

 /**
  * Returns a copy of the single-entry repository ID array, so callers cannot alter the shared
  * static array that names the interface this stub implements.
  */
 public String[] _ids() { return (String[])__ids.clone(); }

 /**
  * Java deserialization hook paired with writeObject. It reads the stringified object reference
  * and rebinds this stub to it instead of restoring fields.
  */
 private void readObject(java.io.ObjectInputStream s) throws java.io.IOException
   {
     // Must read exactly what writeObject wrote, one modified-UTF string, so the two methods have
     // to change together.
     String str = s.readUTF();
     String[] args = null;
     java.util.Properties props = null;
     // A temporary ORB is created with no arguments or properties only to parse the reference
     // string.
     org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, props);
     try {
       // The cast on the next line assumes the ORB returns an ObjectImpl; any other object type
       // would raise ClassCastException there.
       org.omg.CORBA.Object obj = orb.string_to_object(str);
       // Only the delegate is taken from the parsed object. Installing it on this instance is what
       // lets the deserialized stub issue requests.
       org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
       _set_delegate( delegate );
     } finally {
       // The temporary ORB is destroyed in finally, whether parsing succeeded or threw.
       orb.destroy();
     }
   }

 /**
  * Serializes the stub as its stringified reference, produced by a temporary ORB, instead of
  * writing its fields.
  */
 private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException
   {
     String[] args = null;
     java.util.Properties props = null;
     org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, props);
     try {
       // The string produced here is the one readObject later passes to string_to_object.
       String str = orb.object_to_string( this );
       // writeUTF throws UTFDataFormatException if the encoded reference exceeds 65535 bytes.
       s.writeUTF(str);
     } finally {
       // Releases the temporary ORB even when conversion or writing fails.
       orb.destroy();
     }
   }
} // class _MachRetrievalStub
