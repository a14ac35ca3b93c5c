/*
 * Holds a primitive double for CORBA parameter passing, converting to and from the Double value
 * type at the stream.
 */
package com.britenor.mach.corba;

public final class DoubleHolder implements org.omg.CORBA.portable.Streamable
{
  public double value;

  public DoubleHolder() { }

  public DoubleHolder(double initial)
  {
    value = initial;
  }

  @Override
  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = (DoubleHelper.read(i)).value;
  }

  @Override
  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    // Wraps the double in a fresh Double because DoubleHelper marshals the boxed value type.
    Double vb = new Double(value);
    DoubleHelper.write(o,vb);
  }

  @Override
  public org.omg.CORBA.TypeCode _type()
  {
    return DoubleHelper.type();
  }
}
