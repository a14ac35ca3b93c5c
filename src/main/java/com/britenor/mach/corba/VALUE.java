package com.britenor.mach.corba;

/**
 * IDL struct for a single reading, where the numeric and string readings are each optional.
 */
public final class VALUE implements org.omg.CORBA.portable.IDLEntity {

  // Indicates whether no value is present.

  public boolean nullValue = false;

  // Indicates where the value came from.

  public String valueSource = null;

  // The numeric reading, if any.

  public Double numericValue = null;

  // The unit for this reading; may be null.

  public String unit = null;

  // The string reading, if any.

  public String stringValue = null;

  /**
   * Starts with nullValue false and every reference field null.
   */
  public VALUE() {
  } // ctor

  /**
   * Values are stored exactly as passed, with no check between nullValue and the reading fields.
   */
  public VALUE(boolean _nullValue, String _valueSource, Double _numericValue, String _unit, String _stringValue) {
    nullValue = _nullValue;
    valueSource = _valueSource;
    numericValue = _numericValue;
    unit = _unit;
    stringValue = _stringValue;
  }

} // class VALUE
