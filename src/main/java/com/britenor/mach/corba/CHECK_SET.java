package com.britenor.mach.corba;

/**
* The result of a check on a coordinate.  Contains the check name (CPK, etc.)
* and the expression list.
*/
public final class CHECK_SET implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * A null checkName cannot be marshalled as a CORBA string.
   */
  public String checkName = null;
  /**
   * write() reads expressions.length, so a null array cannot be marshalled; use an empty array
   * instead.
   */
  public String expressions[] = null;

  public CHECK_SET ()
  {
  } // ctor

  public CHECK_SET (String _checkName, String[] _expressions)
  {
    checkName = _checkName;
    expressions = _expressions;
  } // ctor

} // class CHECK_SET
