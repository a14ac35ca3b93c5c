/*
 * Lets a STATUS_DATA travel as an out or inout CORBA parameter, with _read, _write and _type
 * forwarding to STATUS_DATAHelper and value holding the current struct.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class STATUS_DATAHolder implements Streamable {
  public STATUS_DATA value = null;

  public STATUS_DATAHolder() {
  }

  public STATUS_DATAHolder(STATUS_DATA initialValue) {
    value = initialValue;
  }

  /**
   * Overwrites value with a newly decoded struct.
   */
  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = STATUS_DATAHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    STATUS_DATAHelper.write(o,value);
  }

  public TypeCode _type() {
    return STATUS_DATAHelper.type();
  }

} // class STATUS_DATAHolder
