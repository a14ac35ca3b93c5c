package com.britenor.mach.corba;

/**
 *  This structure contains the result of the KEYWORD::CONTENT.UNIT.VALUE
 *  If the value cannot be found, then the expression value field is an
 *  empty string.
 *
 */

public final class RETRIEVAL_RESULT implements org.omg.CORBA.portable.IDLEntity
{
        /**
         * The expression result, the raw keyword value and its uncertainty are kept as separate
         * VALUE fields. All three are null until they are set.
         */
        public VALUE expressionValue = null;
        public VALUE keywordValue = null;
        public VALUE uncertaintyValue = null;

        public RETRIEVAL_RESULT ()
        {
        } 

        public RETRIEVAL_RESULT (
           VALUE  _expressionValue,
           VALUE  _keywordValue,
           VALUE  _uncertaintyValue
        )
        {
                expressionValue = _expressionValue;
                keywordValue = _keywordValue;
                uncertaintyValue = _uncertaintyValue;
        }

}
