package com.britenor.mach.api.header;

import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.util.MachResultsFormatting;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains and implements the services required for reporting the
 * results of a MachResultsRetrieval request.
 */
public class MachRetrievalResults
{	
	private List<List<MachRetrievalValue>> retrievalValues;
	private List<MachHeaderSection> headerSections;
	private List<MachRetrievalItem> retrievalItems;
	
	/**
	 * Constructs a new MACH Results object.
	 * 
	 * @param headerSections List<MachHeaderSection> - a list of the header sections
	 * @param retrievalValues List<List<MachRetrievalValue>> - Value list is sorted same as list of items requested.
	 * @param retrievalItems List<MachRetrievalItem> - Manner in which retrieval was requested and parameters used.
	 */
	public MachRetrievalResults(List<MachHeaderSection> headerSections, List<List<MachRetrievalValue>> retrievalValues, List<MachRetrievalItem> retrievalItems)
	{
		this.retrievalValues = retrievalValues;
		this.headerSections = headerSections;
		this.retrievalItems = retrievalItems;		
	}
	
	/**
	 * Returns the retrieval results as a List of Strings which are lines in a CSV file,
	 * suitable for writing to CSV file.
	 * 
	 * @param includeUnitsInKeywordRow boolean - if true, units are included in the keyword row
	 * @param uncertainty boolean - passed on to the results formatting
	 * 
	 * @return List<String>
	 */
	public List<String> toCSV(boolean includeUnitsInKeywordRow, boolean uncertainty)
	{
		List<String> results = new ArrayList<String>();
		
		// used to space each header section
		boolean addSpaces = false;
		
		// add the individual header sections to the results
		for (MachHeaderSection mhs : headerSections)
		{
			// Two empty lines separate consecutive header sections; none comes before the first.
			if (addSpaces)
			{
				results.add("");
				results.add("");
			}
			else
			{
				addSpaces = true;
			}
			
			results.addAll(mhs.getSectionStrings());
		}
		
		// add a break between the header section and the results section
		if (!headerSections.isEmpty())
		{
			results.add("");
			results.add("");
		}
		
		// The flag is inverted on purpose, since the formatter's argument means units go on their
		// own row rather than in the keyword row.
		MachResultsFormatting formatting = new MachResultsFormatting(!includeUnitsInKeywordRow);
		results.addAll(formatting.getExtendedResults(this, uncertainty));
		
		return results;
	}	
	
	/**
	 * Returns the header sections, in the order they were requested.
	 *
	 * @return List<MachHeaderSection>
	 */
	public List<MachHeaderSection> getHeaderSections()
	{
		return headerSections;
	}

	/**
	 * Returns the retrieval values managed by this object.
	 *  
	 * @return List<List<MachRetrievalValue>>
	 */
	public List<List<MachRetrievalValue>> getRetrievalValues()
	{
		// The stored list itself is returned, so changes by the caller affect this object.
		return retrievalValues;
	}
		
	/**
	 * Returns a list of the MachRetrievalItem instances managed by this class that
	 * represent how the various requests were made.  This list should be in the same manner 
	 * ordering in which the original request were made.
	 * 
	 * @return List<MachRetrievalItem>
	 */
	public List<MachRetrievalItem> getRetrievalItems()
	{
		return retrievalItems;
	}
}
