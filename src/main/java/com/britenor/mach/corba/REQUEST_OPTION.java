package com.britenor.mach.corba;

/**
 * A data structure which contains the options for a check request
 * name - option name. This can be any string that the client and the server 
 * have agreed upon.
 * description - The description of the option, and values. 
 * 
 */


public final class REQUEST_OPTION implements org.omg.CORBA.portable.IDLEntity
{
        /**
         * The name is free text that client and server must agree on; the server does not check it
         * here.
         */
        public String name = null;
        public String description = null;

        /**
         * The fields stay null until they are set, and a null string cannot be marshalled as an
         * IDL string.
         */
        public REQUEST_OPTION ()
        {
        } 

        public REQUEST_OPTION (
           String _name,
           String _description
        )
        {
                name = _name;
                description = _description;
        }

}
