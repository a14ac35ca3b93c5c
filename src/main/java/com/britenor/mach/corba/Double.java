/*
 * Boxes a primitive double as a CORBA value type whose only truncatable id is DoubleHelper's
 * repository id.
 */
package com.britenor.mach.corba;

public class Double implements org.omg.CORBA.portable.ValueBase
{
  // constructor
  public Double (double initial)
  {
    value = initial;
  }

  public double value;

  // repository ID methods
  private static String [] _truncatable_ids = { DoubleHelper.id()};
  @Override
  public String[] _truncatable_ids () { return _truncatable_ids; }
}
