package com.britenor.mach.corba;

/**
* Thrown when a coordinate is not found in a data set.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_DATA_SET_COORDINATE extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_DATA_SET_COORDINATE ()
  {
    // errorMessage stays null unless a later constructor or the caller sets it.
    super(BAD_DATA_SET_COORDINATEHelper.id());
  } // ctor

  public BAD_DATA_SET_COORDINATE (String _errorMessage)
  {
    super(BAD_DATA_SET_COORDINATEHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_DATA_SET_COORDINATE (String $reason, String _errorMessage)
  {
    // The message is the repository id, two spaces, then the reason; errorMessage is kept as a
    // separate field.
    super(BAD_DATA_SET_COORDINATEHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_DATA_SET_COORDINATE
