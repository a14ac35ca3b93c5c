package com.britenor.mach.corba;

/**
 * A data structure which contains the options for a check request
 * name - option name. This can be any string that the client and the server 
 * have agreed upon.
 * description - The description of the option, and values. 
 * 
 */


public final class REQUEST_OPTIONSHolder implements org.omg.CORBA.portable.Streamable
{
        /**
         * Holds the whole option sequence as one array. _read replaces the array reference with
         * the one the helper builds from the stream.
         */
        public REQUEST_OPTION value [] = null;

        public REQUEST_OPTIONSHolder ()
        {
        }

        public REQUEST_OPTIONSHolder (REQUEST_OPTION[] initialValue)
        {
                value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                // The length and elements come from the stream through the sequence helper, not
                // from the current array.
                value = REQUEST_OPTIONSHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                REQUEST_OPTIONSHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
                return REQUEST_OPTIONSHelper.type ();
        }

}
