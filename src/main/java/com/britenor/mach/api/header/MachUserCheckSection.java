package com.britenor.mach.api.header;

import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachValues;

/**
 * This class describes the content as it relates to user check items.
 */
public class MachUserCheckSection extends MachCheckSection
{
	public MachUserCheckSection(MachCheckSet check, MachDataSetCoordinates mdsc, MachValues values)
	{
		super(check, mdsc, values);		
	}
    
	/**
	 * Return user check section header name.
	 * 
	 * @return String
	 */
	public String getSectionHeaderString()
	{
		// This fixed name is the first row of the section and sets this section apart from other
		// check sections.
		return "_USER_CHECK";
	}
}
