package com.britenor.mach.corba;

/**
 * IDL enum for the kind of a keyword: external channel, external parameter, calculated, or
 * non-validated. One shared instance per ordinal, so instances can be compared with ==.
 */
public class KEYWORD_TYPE implements org.omg.CORBA.portable.IDLEntity {
  private        int __value;
  private static int __size = 4;
  private static KEYWORD_TYPE[] __array = new KEYWORD_TYPE [__size];

  public static final int _CHANNEL = 0;
  public static final KEYWORD_TYPE CHANNEL = new KEYWORD_TYPE (_CHANNEL);
  public static final int _PARAMETER = 1;
  public static final KEYWORD_TYPE PARAMETER = new KEYWORD_TYPE (_PARAMETER);
  public static final int _CALCULATED = 2;
  public static final KEYWORD_TYPE CALCULATED = new KEYWORD_TYPE (_CALCULATED);
  public static final int _NON_VALIDATED = 3;
  public static final KEYWORD_TYPE NON_VALIDATED = new KEYWORD_TYPE (_NON_VALIDATED);

  public int value ()
  {
    return __value;
  }

  public static KEYWORD_TYPE from_int (int value)
  {
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected KEYWORD_TYPE (int value)
  {
    __value = value;
    __array[__value] = this;
  }
}
