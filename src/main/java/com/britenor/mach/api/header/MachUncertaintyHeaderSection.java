package com.britenor.mach.api.header;

import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * This section holds one type row, one column header row, then one row per entry in list order.
 */
public class MachUncertaintyHeaderSection implements MachHeaderSection
{
	private List<MachUncertaintyEntry> entries;
	private MachMediator mediator;

	/**
	 * The constructor
	 * 
	 * @param entries
	 * @param mediator
	 */
	public MachUncertaintyHeaderSection(List<MachUncertaintyEntry> entries, MachMediator mediator)
	{
		this.entries = entries;
		this.mediator = mediator;	
	}

	/**
	 * returns a list of strings that contain the header section results
	 */
	public List<String> getSectionStrings()
	{
		List<String> results = new ArrayList<String>();
		
		results.add(MachDataSection.UNCERTAINTY.getName());
		
		// add the column headers
		results.add(MachUncertaintyEntry.getColumnHeaders(mediator));

		// add the values
		for (MachUncertaintyEntry entry : entries)
		{
			// Each entry's toString must produce cells matching the column headers from
			// getColumnHeaders.
			results.add(entry.toString());
		}
		
		return results;
	}
}
