package com.britenor.mach.corba;

/**
* Thrown when the data set either does not exist or is not SPC or statistics enabled.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_SPC_DATA_SET_COORDINATES extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_SPC_DATA_SET_COORDINATES ()
  {
    // With no arguments, errorMessage stays null.
    super(BAD_SPC_DATA_SET_COORDINATESHelper.id());
  } // ctor

  public BAD_SPC_DATA_SET_COORDINATES (String _errorMessage)
  {
    super(BAD_SPC_DATA_SET_COORDINATESHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_SPC_DATA_SET_COORDINATES (String $reason, String _errorMessage)
  {
    // getMessage() holds the repository id, two spaces and the reason, while errorMessage keeps
    // the detail for the caller.
    super(BAD_SPC_DATA_SET_COORDINATESHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_SPC_DATA_SET_COORDINATES
