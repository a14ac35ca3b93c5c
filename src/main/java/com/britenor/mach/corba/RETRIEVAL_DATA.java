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

public final class RETRIEVAL_DATA implements org.omg.CORBA.portable.IDLEntity
{
        /**
         * Holds the resolved retrieval items together with any error messages for the request.
         * Both arrays are null until they are assigned.
         */
        public RETRIEVAL_ITEM retrievalItems [] = null;
        public String[]errorMessages = null;

        /**
         * The fields default to null, so set both before marshalling.
         */
        public RETRIEVAL_DATA ()
        {
        } 

        public RETRIEVAL_DATA (
           RETRIEVAL_ITEM[] _retrievalItems,
       	   String[] _errorMessages
        )
        {
                retrievalItems = _retrievalItems;
                errorMessages = _errorMessages;
        }

}
