/*
 * Holds a two-dimensional String array for by-reference CORBA parameters;
 * UNCERTAINTY_RESULTSHelper supplies the encoding and type code.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class UNCERTAINTY_RESULTSHolder implements Streamable {
  public String value[][] = null;

  public UNCERTAINTY_RESULTSHolder() {
  }

  public UNCERTAINTY_RESULTSHolder(String[][] initialValue) {
    value = initialValue;
  }

  /**
   * Replaces the reference with a fresh array built by the helper.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = UNCERTAINTY_RESULTSHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    UNCERTAINTY_RESULTSHelper.write(o,value);
  }

  public TypeCode _type() {
    return UNCERTAINTY_RESULTSHelper.type();
  }

}
