package com.britenor.mach.corba;

/**
* Thrown when the MACH ODS server administration refuses a request.
* The errorMessage attribute contains information describing
* the cause of the problem.
*/
public final class MACH_ODS_ADMINISTRATION_EXCEPTION extends org.omg.CORBA.UserException
{
  public String errorMessage = null;

  public MACH_ODS_ADMINISTRATION_EXCEPTION ()
  {
    super(MACH_ODS_ADMINISTRATION_EXCEPTIONHelper.id());
  } // ctor

  public MACH_ODS_ADMINISTRATION_EXCEPTION (String _errorMessage)
  {
    super(MACH_ODS_ADMINISTRATION_EXCEPTIONHelper.id());
    errorMessage = _errorMessage;
  } // ctor

  public MACH_ODS_ADMINISTRATION_EXCEPTION (String $reason, String _errorMessage)
  {
    super(MACH_ODS_ADMINISTRATION_EXCEPTIONHelper.id() + "  " + $reason);
    errorMessage = _errorMessage;
  } // ctor

} // class MACH_ODS_ADMINISTRATION_EXCEPTION
