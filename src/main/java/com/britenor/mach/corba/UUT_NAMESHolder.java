/*
 * Wraps a String array for by-reference CORBA passing, with every stream operation and the type
 * code handed to UUT_NAMESHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class UUT_NAMESHolder implements Streamable {
  public String value[] = null;

  public UUT_NAMESHolder() {
  }

  public UUT_NAMESHolder(String[] initialValue) {
    value = initialValue;
  }

  /**
   * Replaces value with a newly decoded array.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = UUT_NAMESHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    UUT_NAMESHelper.write(o,value);
  }

  public TypeCode _type() {
    return UUT_NAMESHelper.type();
  }

}
