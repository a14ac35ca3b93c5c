/*
 * Plain data struct with four public fields: name, type, an enabled flag array and a CHECK_SET
 * array. STANDARDIZED_CHECK_SETHelper encodes and decodes them in that field order.
 */
package com.britenor.mach.corba;

public final class STANDARDIZED_CHECK_SET implements org.omg.CORBA.portable.IDLEntity {
  public String name = null;
  public String type = null;
  public boolean enabled[] = null;
  public CHECK_SET checks[] = null;

  public STANDARDIZED_CHECK_SET() {
  }

  public STANDARDIZED_CHECK_SET(String _name, String _type, boolean[] _enabled, CHECK_SET[] _checks) {
    name = _name;
    type = _type;
    enabled = _enabled;
    checks = _checks;
  }

} // class STANDARDIZED_CHECK_SET
