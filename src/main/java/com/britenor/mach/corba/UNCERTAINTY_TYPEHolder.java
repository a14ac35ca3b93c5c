/*
 * Holds an UNCERTAINTY_TYPE for by-reference CORBA parameters, delegating stream reads, writes and
 * the type code to UNCERTAINTY_TYPEHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class UNCERTAINTY_TYPEHolder implements Streamable {
  /**
   * Null until assigned or read.
   */
  public UNCERTAINTY_TYPE value = null;

  public UNCERTAINTY_TYPEHolder() {
  }

  public UNCERTAINTY_TYPEHolder(UNCERTAINTY_TYPE initialValue) {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = UNCERTAINTY_TYPEHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    UNCERTAINTY_TYPEHelper.write(o,value);
  }

  public TypeCode _type() {
    return UNCERTAINTY_TYPEHelper.type();
  }

}
