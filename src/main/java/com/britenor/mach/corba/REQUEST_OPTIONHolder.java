package com.britenor.mach.corba;

/**
 * A data structure which contains the options for a check request
 * name - option name. This can be any string that the client and the server 
 * have agreed upon.
 * description - The description of the option, and values. 
 * 
 */


public final class REQUEST_OPTIONHolder implements org.omg.CORBA.portable.Streamable
{
        /**
         * Carrier for a single REQUEST_OPTION passed as an out or inout parameter. It starts as
         * null, and reading replaces the whole value instead of filling the existing object.
         */
        public REQUEST_OPTION value = null;

        public REQUEST_OPTIONHolder ()
        {
        }

        public REQUEST_OPTIONHolder (REQUEST_OPTION initialValue)
        {
                value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                value = REQUEST_OPTIONHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                REQUEST_OPTIONHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
                return REQUEST_OPTIONHelper.type ();
        }

}
