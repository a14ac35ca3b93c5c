package com.britenor.mach.corba;

/**
* Thrown when an override is invalid.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_OVERRIDES extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_OVERRIDES ()
  {
    // errorMessage stays null here.
    super(BAD_OVERRIDESHelper.id());
  } // ctor

  public BAD_OVERRIDES (String _errorMessage)
  {
    super(BAD_OVERRIDESHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_OVERRIDES (String $reason, String _errorMessage)
  {
    // The reason goes after the repository id and two spaces; errorMessage is separate.
    super(BAD_OVERRIDESHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_OVERRIDES
