package com.britenor.mach.corba;

/**
* Thrown when a UUT file has invalid or missing
* data and cannot be used for inspection.
*/
public final class BAD_UUT extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_UUT ()
  {
    // errorMessage stays null here.
    super(BAD_UUTHelper.id());
  } // ctor

  public BAD_UUT (String _errorMessage)
  {
    super(BAD_UUTHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_UUT (String $reason, String _errorMessage)
  {
    // The reason follows the repository id after two spaces.
    super(BAD_UUTHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_UUT
