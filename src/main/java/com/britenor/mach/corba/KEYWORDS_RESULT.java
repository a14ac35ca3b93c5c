package com.britenor.mach.corba;

/**
 * The keywords found by find_calculated_keywords, match_calculated_measured and
 * find_measured_keywords, split into parameters and channels, with the error messages.
 */
public final class KEYWORDS_RESULT implements org.omg.CORBA.portable.IDLEntity
{
  public String parameters[] = null;
  public String channels[] = null;
  public String errorMessages[] = null;

  public KEYWORDS_RESULT ()
  {
  } // ctor

  public KEYWORDS_RESULT (String[] _parameters, String[] _channels, String[] _errorMessages)
  {
    parameters = _parameters;
    channels = _channels;
    errorMessages = _errorMessages;
  } // ctor

} // class KEYWORDS_RESULT
