package com.britenor.mach.corba;

/**
* Thrown when read/write access is denied to a UUT mount point.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class ACCESS_DENIED extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public ACCESS_DENIED ()
  {
    // The repository id is passed as the exception message, so getMessage() gives the id and
    // errorMessage stays null.
    super(ACCESS_DENIEDHelper.id());
  } // ctor

  public ACCESS_DENIED (String _errorMessage)
  {
    super(ACCESS_DENIEDHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public ACCESS_DENIED (String $reason, String _errorMessage)
  {
    // The reason is appended after two spaces to the repository id, so getMessage() gives the id
    // then the reason; errorMessage stays a separate field.
    super(ACCESS_DENIEDHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class ACCESS_DENIED
