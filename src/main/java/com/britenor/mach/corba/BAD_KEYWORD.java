package com.britenor.mach.corba;

/**
* Thrown when a UUT keyword is not found in a keyword list.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class BAD_KEYWORD extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public BAD_KEYWORD ()
  {
    // errorMessage stays null here.
    super(BAD_KEYWORDHelper.id());
  } // ctor

  public BAD_KEYWORD (String _errorMessage)
  {
    super(BAD_KEYWORDHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public BAD_KEYWORD (String $reason, String _errorMessage)
  {
    // The reason goes after the repository id and two spaces in getMessage().
    super(BAD_KEYWORDHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class BAD_KEYWORD
