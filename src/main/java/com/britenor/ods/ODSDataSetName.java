package com.britenor.ods;

import com.britenor.mach.api.MachDataSetName;

/**
 * Data set name of a measurement on an ASAM ODS server, such as [ODS-Path]/a/b/P1.
 */
public class ODSDataSetName extends MachDataSetName
{
	public ODSDataSetName(String name)
	{
		super(name) ;
	}
}
