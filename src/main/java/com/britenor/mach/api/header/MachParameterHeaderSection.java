package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * This class produces the content for the Parameter Section of the MACH 
 * header.
 */
public class MachParameterHeaderSection extends MachResultsHeaderSection 
{
	// the list of parameter change items
	private List<MachParameterChange> parameterChanges;
	
	/**
	 * The constructor
	 * 
	 * @param parameterChanges
	 * @param mediator
	 */
	public MachParameterHeaderSection(List<MachParameterChange> parameterChanges, MachMediator mediator)
	{
		super(mediator);
		
		this.parameterChanges = parameterChanges;
	}

	/**
	 * returns a list of strings that contain the header section results
	 */
	public List<String> getSectionStrings()
	{
		List<String> results = new ArrayList<String>();

		results.add(MachDataSection.PARAMETERS.getName());

		List<List<MachKeywordValue>> keywordValues = new ArrayList<List<MachKeywordValue>>();
		List<MachDataSetCoordinate> coordinates = new ArrayList<MachDataSetCoordinate>();
		
		// keywordValues and coordinates are filled in step so that entry i of each belongs to the
		// same parameter change.
		for (MachParameterChange parameterChange: parameterChanges)
		{
			keywordValues.add(parameterChange.getKeywordValues());
			coordinates.add(parameterChange.getCoordinate());
		}
		
		// convert the MachValue Keywords to String values
		List<String> keywords = convertMachValueKeywords(keywordValues, coordinates);
		
		results.addAll(keywords);
		
		return results;
	}
}
