package com.britenor.mach.corba;

/**
* Thrown when the MACH retrieval service fails on a request.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class MACH_EXCEPTION extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public MACH_EXCEPTION ()
  {
    super(MACH_EXCEPTIONHelper.id());
  } // ctor

  public MACH_EXCEPTION (String _errorMessage)
  {
    super(MACH_EXCEPTIONHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public MACH_EXCEPTION (String $reason, String _errorMessage)
  {
    super(MACH_EXCEPTIONHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class MACH_EXCEPTION
