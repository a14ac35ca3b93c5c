/*
 * Holds a String array for by-reference CORBA parameters, forwarding stream reads, writes and the
 * type code to STANDARD_RESULTSHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class STANDARD_RESULTSHolder implements Streamable {
  public String value[] = null;

  public STANDARD_RESULTSHolder() {
  }

  public STANDARD_RESULTSHolder(String[] initialValue) {
    value = initialValue;
  }

  /**
   * Assigns a new array from the stream; code still holding the old array keeps it unchanged.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = STANDARD_RESULTSHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    STANDARD_RESULTSHelper.write(o,value);
  }

  public TypeCode _type() {
    return STANDARD_RESULTSHelper.type();
  }

}
