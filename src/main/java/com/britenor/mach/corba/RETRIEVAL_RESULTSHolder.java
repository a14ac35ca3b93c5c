/*
 * Wraps a two-dimensional RETRIEVAL_RESULT array so it can be passed and returned by reference
 * through CORBA streams. Encoding, decoding and the type code are all handed to
 * RETRIEVAL_RESULTSHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class RETRIEVAL_RESULTSHolder implements Streamable {
  public RETRIEVAL_RESULT value[][] = null;

  public RETRIEVAL_RESULTSHolder() {
  }

  public RETRIEVAL_RESULTSHolder(RETRIEVAL_RESULT[][] initialValue) {
    value = initialValue;
  }

  /**
   * Replaces value with a freshly decoded array rather than filling the existing one.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = RETRIEVAL_RESULTSHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    RETRIEVAL_RESULTSHelper.write(o,value);
  }

  public TypeCode _type() {
    return RETRIEVAL_RESULTSHelper.type();
  }

}
