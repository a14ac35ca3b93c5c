package com.britenor.mach.corba;

/**
 * The following holds the name of the root keyword, and then
 * the ancestors of that keyword.  
 *
 * Retrieval item holds the keyword, whether it's calculated or
 * measured, and the units to be returned.  An empty unit means
 * the default units of the keyword are to be returned.
 *
 * </PRE>
 *
 *	boolean null_value - set to true to return an empty string value
 */

public final class RETRIEVAL_ITEM implements org.omg.CORBA.portable.IDLEntity
{
        /**
         * When this is true, the caller asks for an empty value instead of a looked-up one.
         */
        public boolean nullValue = false;
        public KEYWORD keyword = null;
        /**
         * An empty unit means the keyword's default units are used.
         */
        public String unit = null;
        public String defaultUnits = null;
        public String expression = null;
        public String userEntry = null;

        /**
         * The string and keyword fields start as null, so set them before marshalling.
         */
        public RETRIEVAL_ITEM ()
        {
        } 

        public RETRIEVAL_ITEM (
           boolean _nullValue,
           KEYWORD _keyword,
           String _unit,
           String _defaultUnits,
           String _expression,            
   	   String _userEntry
        )
        {
                nullValue = _nullValue;
                keyword = _keyword;
                unit = _unit;
                defaultUnits = _defaultUnits;
                expression = _expression;
                userEntry = _userEntry;
        }

}
