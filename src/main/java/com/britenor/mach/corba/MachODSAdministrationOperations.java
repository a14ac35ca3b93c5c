/*
 * Declares the one administration operation servants implement: shutdown with an exit code.
 */
package com.britenor.mach.corba;

public interface MachODSAdministrationOperations
{
        void shutdown(int exit) ;
}
