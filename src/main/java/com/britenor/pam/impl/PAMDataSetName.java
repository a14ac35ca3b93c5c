package com.britenor.pam.impl;

import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.pam.calcs.PAMTestId;

/**
 * data set name for a PAM test id; supplies the value of the testid keyword.
 * 
 */
public class PAMDataSetName extends MachDataSetName implements PAMTestId
{
	public PAMDataSetName(String name)
	{
		super(name) ;
	}

	/**
	 * return testid value if keyword is testid
	 * 
	 * @param mik MachInternalKeyword
	 * @return String
	 */
	@Override
	public String getPathValue(MachInternalKeyword mik)
	{
		// Only the keyword whose last name is testid has a value here; the data set name is the
		// test id.
		if (mik.getLastName().equals("testid"))
		{
			return getName() ;
		}
		else
 		{
			// Null tells the caller this name has no value for other keywords.
			return null ;			
		}
	}
}
