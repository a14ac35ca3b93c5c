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

public final class RETRIEVAL_ITEMSHolder implements org.omg.CORBA.portable.Streamable
{
        /**
         * Carries a whole RETRIEVAL_ITEM sequence as one array. _read replaces the array
         * reference.
         */
        public RETRIEVAL_ITEM value [] = null;

        public RETRIEVAL_ITEMSHolder ()
        {
        }

        public RETRIEVAL_ITEMSHolder (RETRIEVAL_ITEM[] initialValue)
        {
                value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                // The array length comes from the length prefix on the stream.
                value = RETRIEVAL_ITEMSHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                RETRIEVAL_ITEMSHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
                return RETRIEVAL_ITEMSHelper.type ();
        }

}
