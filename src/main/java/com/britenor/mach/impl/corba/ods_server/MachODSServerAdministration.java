package com.britenor.mach.impl.corba.ods_server;

import com.britenor.mach.corba.MachODSAdministrationPOA;

/**
 * Wrapper class for an ODS server administration module. 
 * 
 */
public class MachODSServerAdministration extends MachODSAdministrationPOA
{
	public void shutdown(int delay)
	{
		// This ends the whole JVM after the delay, in seconds.
		try {
			Thread.sleep(delay*1000);
		} catch(Exception e) {}
		System.exit(0);
	}
}
