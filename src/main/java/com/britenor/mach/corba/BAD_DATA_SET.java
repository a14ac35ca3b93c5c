package com.britenor.mach.corba;

/**
* Thrown when a data set is not found.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_DATA_SET extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_DATA_SET ()
  {
    // Without a reason, the message is the repository id alone.
    super(BAD_DATA_SETHelper.id());
  } // ctor

  public BAD_DATA_SET (String _errorMessage)
  {
    super(BAD_DATA_SETHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_DATA_SET (String $reason, String _errorMessage)
  {
    // As with the other user exceptions, the reason follows the repository id after two spaces in
    // getMessage().
    super(BAD_DATA_SETHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_DATA_SET
