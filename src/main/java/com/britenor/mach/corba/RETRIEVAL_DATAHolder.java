package com.britenor.mach.corba;

/**
 * Here, we put the keywords to retrieve and return RETRIEVAL_OBJECTS.
 * The RETRIEVAL_ITEMS contains a keyword, it's ancestry, measured
 * versus calculated; and the value contained in each successive keyword.
 * Each keyword in the root may have multiple instances.  
 *
 * For example, if we were to ask for:
 * mass::MEASURED, force::CALCULATED, length::CALCULATED the root
 * retrieval_object would contain 1 entry (the keyword mass MEASURED)
 * and would contain one ancestor (choices for both CALC keywords).
 * The next retrieval object would contain the one name derived from
 * inserting the first choice for each of the calculated variables.
 * The third retrieval object would contain the next choice for each
 * calculated variable.
 * 
 * Note that this input will be supported: <BR>
 * mass::MEASURED, length::CALCULATED, mass::CALCULATED. This
 * means that these keywords might be coranical, like:<BR>
 * length = mass * 3.
 * </PRE>
 *
 */

public final class RETRIEVAL_DATAHolder implements org.omg.CORBA.portable.Streamable
{
        /**
         * Out and inout carrier for RETRIEVAL_DATA. It starts as null and is replaced as a whole
         * by _read.
         */
        public RETRIEVAL_DATA value = null;

        public RETRIEVAL_DATAHolder ()
        {
        }

        public RETRIEVAL_DATAHolder (RETRIEVAL_DATA initialValue)
        {
                value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                // A new RETRIEVAL_DATA is built from the stream, with both arrays read in field
                // order.
                value = RETRIEVAL_DATAHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                // Marshals the items first and then the error messages, through the helper.
                RETRIEVAL_DATAHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
                return RETRIEVAL_DATAHelper.type ();
        }

}
