/*
 * Holds one STANDARDIZED_CHECK_SET for out and inout CORBA parameters. _read, _write and _type
 * forward to STANDARDIZED_CHECK_SETHelper, so the struct's field order is defined in one place.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class STANDARDIZED_CHECK_SETHolder implements Streamable {
  public STANDARDIZED_CHECK_SET value = null;

  public STANDARDIZED_CHECK_SETHolder() {
  }

  public STANDARDIZED_CHECK_SETHolder(STANDARDIZED_CHECK_SET initialValue) {
    value = initialValue;
  }

  /**
   * Discards any previous value and stores a newly built struct.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = STANDARDIZED_CHECK_SETHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    STANDARDIZED_CHECK_SETHelper.write(o,value);
  }

  public TypeCode _type() {
    return STANDARDIZED_CHECK_SETHelper.type();
  }

} // class STANDARDIZED_CHECK_SETHolder
