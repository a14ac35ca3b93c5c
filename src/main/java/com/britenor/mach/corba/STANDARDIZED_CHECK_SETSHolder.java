/*
 * Wraps an array of STANDARDIZED_CHECK_SET for by-reference CORBA passing. The sequence encoding
 * comes from STANDARDIZED_CHECK_SETSHelper, not from the single-struct helper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class STANDARDIZED_CHECK_SETSHolder implements Streamable {
  public STANDARDIZED_CHECK_SET value[] = null;

  public STANDARDIZED_CHECK_SETSHolder() {
  }

  public STANDARDIZED_CHECK_SETSHolder(STANDARDIZED_CHECK_SET[] initialValue) {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = STANDARDIZED_CHECK_SETSHelper.read(i);
  }

  /**
   * Hands the helper whatever array value currently references, including null.
   */
  public void _write(org.omg.CORBA.portable.OutputStream o) {
    STANDARDIZED_CHECK_SETSHelper.write(o,value);
  }

  public TypeCode _type() {
    return STANDARDIZED_CHECK_SETSHelper.type();
  }

}
