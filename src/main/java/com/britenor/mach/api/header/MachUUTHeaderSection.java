package com.britenor.mach.api.header;

import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * The UUT section of the results file header.
 * It lists the UUT changes with their effective point and time.
 */
public class MachUUTHeaderSection implements MachHeaderSection
{
	// the list of UUTs that were in use
	private List<MachUUTChange> uutChanges;
	
	private MachMediator mediator;

	public MachUUTHeaderSection(List<MachUUTChange> uutChanges, MachMediator mediator)
	{
		this.uutChanges = uutChanges;
		this.mediator = mediator;
	}

	/**
	 * returns a list of strings that contain the header results
	 */
	public List<String> getSectionStrings()
	{
		List<String> results = new ArrayList<String>();
		
		// The first row names the section type, followed by one header row and one row per change
		// in list order.
		results.add(MachDataSection.UUTS.getName());
		
		// add the column headers
		results.add(MachUUTChange.getColumnHeaders(mediator));

		// add the values
		for (MachUUTChange uutChange : uutChanges)
		{
			// With an empty list the section is just the type row and the header row.
			results.add(uutChange.toString());
		}
		
		return results;
	}	
}
