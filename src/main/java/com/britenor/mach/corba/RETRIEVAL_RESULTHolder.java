package com.britenor.mach.corba;

/**
 *  This structure contains the result of the KEYWORD::CONTENT.UNIT.VALUE
 *  If the value cannot be found, then the expression value field is an
 *  empty string.
 *
 */

public final class RETRIEVAL_RESULTHolder implements org.omg.CORBA.portable.Streamable
{
        /**
         * Out and inout carrier for one RETRIEVAL_RESULT. It starts as null.
         */
        public RETRIEVAL_RESULT value = null;

        public RETRIEVAL_RESULTHolder ()
        {
        }

        public RETRIEVAL_RESULTHolder (RETRIEVAL_RESULT initialValue)
        {
                value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                // Builds a new result from the stream and replaces the current value.
                value = RETRIEVAL_RESULTHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                RETRIEVAL_RESULTHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
                return RETRIEVAL_RESULTHelper.type ();
        }

}
