package com.britenor.mach.corba;

/**
 * A keyword of a UUT: its name, description, quantity type, aliases, kind and default unit.
 * nullValue is true when the keyword was not found.
 */
public final class KEYWORD implements org.omg.CORBA.portable.IDLEntity
{
  public boolean nullValue = false;
  public String name = null;
  public String description = null;
  public String quantityType = null;
  public String aliases[] = null;
  public KEYWORD_TYPE keywordType = null;
  public String unit = null;

  public KEYWORD ()
  {
  } // ctor

  public KEYWORD (boolean _nullValue, String _name, String _description, String _quantityType, String[] _aliases, KEYWORD_TYPE _keywordType, String _unit)
  {
    nullValue = _nullValue;
    name = _name;
    description = _description;
    quantityType = _quantityType;
    aliases = _aliases;
    keywordType = _keywordType;
    unit = _unit;
  } // ctor

} // class KEYWORD
