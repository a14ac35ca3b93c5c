package com.britenor.pam.calcs;

import com.britenor.mach.api.MachInternalKeyword;

/**
 * Interface to support accessing the test id values used in PAM data paths.
 *
 */
public interface PAMTestId {

	/**
	 * @param keyword the PAM test id keyword.
	 * @return the path name for the keyword.
	 */
	public String getPathValue(MachInternalKeyword keyword);
}
