package com.britenor.mach.corba;

/**
* Thrown when a data set is not found or a coordinate has
* been corrupted or deleted.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_DATA_SET_COORDINATES extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_DATA_SET_COORDINATES ()
  {
    // errorMessage stays null with this constructor.
    super(BAD_DATA_SET_COORDINATESHelper.id());
  } // ctor

  public BAD_DATA_SET_COORDINATES (String _errorMessage)
  {
    super(BAD_DATA_SET_COORDINATESHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_DATA_SET_COORDINATES (String $reason, String _errorMessage)
  {
    // getMessage() holds the repository id, two spaces and the reason; the detail text is kept in
    // errorMessage.
    super(BAD_DATA_SET_COORDINATESHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_DATA_SET_COORDINATES
