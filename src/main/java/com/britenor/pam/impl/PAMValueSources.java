package com.britenor.pam.impl;

import com.britenor.mach.api.MachValueSources;

/**
 * A class just for initializing PAM value sources
 */
public class PAMValueSources extends MachValueSources {

	/**
	 * PAM value source: averaged
	 */
	public final static MachValueSource AVERAGED    = new MachValueSource("AVERAGED");

	/**
	 * Constructor - add PAM value sources to the list of value sources
	 */
	public PAMValueSources() {
		// Each instance adds AVERAGED to the inherited valueSources.
		valueSources.add(AVERAGED);
	}
}
