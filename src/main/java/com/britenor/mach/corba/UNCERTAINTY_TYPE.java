/*
 * IDL enum with three fixed instances, MODEL, SPC and NONE. Each registers itself by ordinal, so
 * from_int can map a wire integer back to its shared instance.
 */
package com.britenor.mach.corba;

public class UNCERTAINTY_TYPE implements org.omg.CORBA.portable.IDLEntity {
  private        int __value;
  private static int __size = 3;
  /**
   * Must be declared before the constants, since each constant's constructor stores itself here.
   */
  private static UNCERTAINTY_TYPE[] __array = new UNCERTAINTY_TYPE [__size];

  public static final int _MODEL = 0;
  public static final UNCERTAINTY_TYPE MODEL = new UNCERTAINTY_TYPE (_MODEL);
  public static final int _SPC = 1;
  public static final UNCERTAINTY_TYPE SPC = new UNCERTAINTY_TYPE (_SPC);
  public static final int _NONE = 2;
  public static final UNCERTAINTY_TYPE NONE = new UNCERTAINTY_TYPE (_NONE);

  public int value ()
  {
    return __value;
  }

  public static UNCERTAINTY_TYPE from_int (int value)
  {
    // For example, from_int(1) returns SPC, while 3 or -1 throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected UNCERTAINTY_TYPE (int value)
  {
    __value = value;
    __array[__value] = this;
  }
}
