package com.elmelix.ods_http;

import com.britenor.mach.api.MachDataSetName;

/**
 * Data set name of a measurement read from an ODS server over HTTP.
 */
public class OdsHttpDataSetName extends MachDataSetName
{
	public OdsHttpDataSetName(String name)
	{
		super(name) ;
	}
}
