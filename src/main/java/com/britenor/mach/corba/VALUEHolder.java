/*
 * Holds one VALUE struct for out and inout CORBA parameters, forwarding _read, _write and _type to
 * VALUEHelper.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class VALUEHolder implements Streamable {
  public VALUE value = null;

  public VALUEHolder() {
  }

  public VALUEHolder(VALUE initialValue) {
    value = initialValue;
  }

  /**
   * Replaces value with a newly decoded struct.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = VALUEHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    VALUEHelper.write(o,value);
  }

  public TypeCode _type() {
    return VALUEHelper.type();
  }

}
