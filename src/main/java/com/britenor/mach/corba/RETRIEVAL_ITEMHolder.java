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

public final class RETRIEVAL_ITEMHolder implements org.omg.CORBA.portable.Streamable
{
        /**
         * Carrier for a single RETRIEVAL_ITEM as an out or inout parameter. The value starts as
         * null.
         */
        public RETRIEVAL_ITEM value = null;

        public RETRIEVAL_ITEMHolder ()
        {
        }

        public RETRIEVAL_ITEMHolder (RETRIEVAL_ITEM initialValue)
        {
                value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                // Replaces the value with a new item read from the stream.
                value = RETRIEVAL_ITEMHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                RETRIEVAL_ITEMHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
                return RETRIEVAL_ITEMHelper.type ();
        }

}
