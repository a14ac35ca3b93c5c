/*
 * Carries a String array by reference for CORBA calls. Reading, writing and the type code are all
 * handed to RETRIEVAL_STRINGSHelper, so the wire format is defined there.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class RETRIEVAL_STRINGSHolder implements Streamable {
  /**
   * Null until set by a constructor or by _read.
   */
  public String value[] = null;

  public RETRIEVAL_STRINGSHolder() {
  }

  public RETRIEVAL_STRINGSHolder(String[] initialValue) {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = RETRIEVAL_STRINGSHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    RETRIEVAL_STRINGSHelper.write(o,value);
  }

  public TypeCode _type() {
    return RETRIEVAL_STRINGSHelper.type();
  }

}
