package com.elmelix.ods_http;

import com.britenor.mach.api.MachChannelKeyword;

/**
 * A channel of an ODS HTTP measurement, wrapping the MACH channel keyword it stands for.
 */
public class OdsHttpChannelKeyword
{
	private final MachChannelKeyword keyword ;

	public OdsHttpChannelKeyword(MachChannelKeyword keyword)
	{
		this.keyword = keyword ;
	}

	/** the wrapped channel keyword */
	public MachChannelKeyword getKeyword()
	{
		return keyword ;
	}
}
