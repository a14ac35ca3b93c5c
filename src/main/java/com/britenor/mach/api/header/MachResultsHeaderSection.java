package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.MachValueSources.MachValueSource;
import com.britenor.mach.impl.MachMediator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class describes a header section in the results file.
 * 
 * Each header section starts with a single row containing the
 * section type (ex. "_REDUNDANCY").  Then the subsequent rows
 * are used to describe the rest of the section data.
 */
@I18NResourceBundle(baseName="MachBundle")
public abstract class MachResultsHeaderSection implements MachHeaderSection
{
	@I18NMessage("Coordinate Value")
	public static final String COORDINATE_VALUE = "MachResultsHeaderSection.coordinateValue";
	
	@I18NMessage("Coordinate Time")
	public static final String COORDINATE_TIME = "MachResultsHeaderSection.coordinateTime";

	/**
	 * SimpleDateFormat is not thread safe, and this shared static instance is used by every
	 * section.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.S");             

	protected MachMediator mediator;
	
	/**
	 * The constructor
	 */
	protected MachResultsHeaderSection(MachMediator mediator)
	{
		this.mediator = mediator;
	}

	/**
	 * Gets the strings that compose the particular section
	 * 
	 * @return List<String>
	 */
	public abstract List<String> getSectionStrings();

	/**
	 * Convert the MachValuesKeywords to List<String> representation.
	 * 
	 * Results in the List<String> will be in the following format:
	 *  1. Keyword Names separated by commas.
	 *  2. Units Strings separated by commas.
	 *  3. Value Source Strings separated by commas.
	 *  4. Coordinate Values with Keyword Values separated by commas for each row.
	 * 
	 * @param values List<List<MachKeywordValue>>
	 * @param coordinates List<MachDataSetCoordinate>
	 * 
	 * @return List<String>
	 */
	protected List<String> convertMachValueKeywords(List<List<MachKeywordValue>> values, List<MachDataSetCoordinate> coordinates)
	{
		// this contains the set of keyword names found
		Set<String> keywordNamesSet = new HashSet<String>();
		
		// maps each keyword name found to its unit
		Map<String,MachUnit> keywordNameToUnit = new HashMap<String,MachUnit>(); 
		
		// find all the keyword names
		for (List<MachKeywordValue> list : values)
		{
			if (list == null)
			{
				continue;
			}
			
			// Sorting reorders the caller's list in place; elements without a keyword name are
			// placed first and skipped by the null check further down.
			Collections.sort(list, new Comparator<MachKeywordValue>()
			{				
				@Override
				public int compare(MachKeywordValue mkv1, MachKeywordValue mkv2)
				{
					String n1 = nameOf(mkv1);
					String n2 = nameOf(mkv2);
					if (n1 == null)
					{
						return (n2 == null ? 0 : -1);
					}
					if (n2 == null)
					{
						return 1;
					}
					return (n1.compareTo(n2));
				}
			});
			
			for (MachKeywordValue mkv : list)
			{
				// The first value seen for a name fixes that column's unit; later values with
				// other units do not change it.
				if (nameOf(mkv) == null || mkv.getValue() == null || keywordNamesSet.contains(mkv.getKeyword().getName()))
				{
					continue;
				}
				
				// add the keyword to the list of those seen
				keywordNamesSet.add(mkv.getKeyword().getName());

				// remember the unit of the keyword
				keywordNameToUnit.put(mkv.getKeyword().getName(), mkv.getValue().getUnit());
			}
		}

		// sort the keyword names alphabetically
		List<String> keywordNames = new ArrayList<String>();
		// Sorting the set gives a fixed column order, because HashSet iteration order is
		// undefined.
		keywordNames.addAll(keywordNamesSet);
		Collections.sort(keywordNames);
		
		// sets of value sources for the keyword column
		List<Set<MachValueSource>> valueSourcesList = new ArrayList<Set<MachValueSource>>();
		
		StringBuffer keywords = new StringBuffer();
		StringBuffer units = new StringBuffer();
		
		// Coordinate Value and Time
		keywords.append(mediator.findMsg(COORDINATE_VALUE));			
		keywords.append(",");
		keywords.append(mediator.findMsg(COORDINATE_TIME));			

		// Cooresponding Units for Coordinate Value and Time
		String none = mediator.getUnitsFactory().getUnitForInternal("none").getName();
		units.append(none);
		units.append(",");
		units.append(none);
		
		for (String keyword : keywordNames)
		{
			keywords.append(",");
			units.append(",");
			
			keywords.append(keyword);
			
			MachUnit mu = keywordNameToUnit.get(keyword);
			
			// a unit was found for this keyword
			if (mu != null)
			{
				units.append(mu.getName());
			}
			// otherwise fall back to the keyword's default unit
			else if (mediator.getKeyword(keyword).getDefaultUnit() != null)
			{
				units.append(mediator.getKeyword(keyword).getDefaultUnit().getName());
			}
			
			// Exactly one source set is added per keyword column, so counter in the row loop
			// indexes the set matching that column.
			valueSourcesList.add(new HashSet<MachValueSource>());
		}
		
		List<String> rows = new ArrayList<String>();
		
		int coordinateIndex = 0;
		
		for (List<MachKeywordValue> list : values)
		{
			// A null list is skipped without advancing coordinateIndex, so after a null list the
			// later rows pair with the wrong coordinates.
			if (list == null)
			{
				continue;
			}
						
			StringBuffer sb = new StringBuffer();
			
			sb.append(" ");
			sb.append(coordinates.get(coordinateIndex).getObject().toString());
			sb.append(",");
			sb.append(formatter.format(coordinates.get(coordinateIndex).getAttributes().getAttribute("date_time"))); 

			coordinateIndex++;
			
			int counter = 0;
			
			for (String keyword : keywordNames)
			{
				// Data cells are separated by ", " with a space, unlike the plain commas in the
				// three header rows.
				sb.append(", ");
				
				boolean missing = true;
				
				for (MachKeywordValue mkv : list)
				{
					if (keyword.equals(nameOf(mkv)))
					{
						// value from MACH was found
						if (mkv.getValue() != null)
						{						
							MachValue mv = mkv.getValue();
							
							// real value
							if (mv.getDoubleValue() != null)
							{
								sb.append( mv.getDoubleValue().toString() );
								valueSourcesList.get(counter).add(mv.getValueSource());
							}
							else if (mv.getStringValue() != null)
							{
								sb.append( mv.getStringValue() );
								valueSourcesList.get(counter).add(mv.getValueSource());
							}
							else if (mv.getObjectValue() != null)
							{
								sb.append( mv.getObjectValue().toString() );
								valueSourcesList.get(counter).add(mv.getValueSource());
							}						
							// unavailable value
							else
							{
								// A present value holding no double, string or object still writes
								// an empty cell but is reported as unavailable.
								valueSourcesList.get(counter).add(MachValueSources.UNAVAILABLE);
							}
							
							missing = false;
						}
						
						break;
					}
				}
				
				// A keyword absent from this row gets an empty cell and marks the column
				// unavailable.
				if (missing)
				{
					valueSourcesList.get(counter).add(MachValueSources.UNAVAILABLE);
				}
				
				counter++;
			}	
			
			rows.add(sb.toString());
		}
		
		StringBuffer valueSources = new StringBuffer();
		
		// Coordinate Value	and Time Descriptions
		valueSources.append(MachValueSources.STORED_VALUE.getName());
		valueSources.append(",");
		valueSources.append(MachValueSources.STORED_VALUE.getName());
		
		// now add the MachValueSources to the top row of value sources
		for (Set<MachValueSource> lvs : valueSourcesList)
		{
			valueSources.append(",");
			
			boolean addSlash = false;
			
			List<MachValueSource> sortedSources = new ArrayList<MachValueSource>();
			sortedSources.addAll(lvs);
			
			// Sources are sorted by name and joined with "/", so a column with both kinds reads
			// like "A/B" in a stable order.
			Collections.sort(sortedSources, new Comparator<MachValueSource>(){
				@Override
				public int compare(MachValueSource mvs1, MachValueSource mvs2)
				{
					return (mvs1.getName().compareTo(mvs2.getName()));
				}});
				
			for (MachValueSource vs : sortedSources)
			{
				if (addSlash)
				{
					valueSources.append("/");
				}
				
				valueSources.append(vs.toString());
				
				addSlash = true;
			}
		}
		
		// now add the various rows to the resultant list and return
		List<String> results = new ArrayList<String>();

		results.add(keywords.toString());
		results.add(units.toString());
		// The value source row is built last but emitted third, because it depends on every data
		// row.
		results.add(valueSources.toString());
		results.addAll(rows);
		
		return results;
	}

	/**
	 * Returns the keyword name of the value, or null when the value or its keyword is missing.
	 */
	private static String nameOf(MachKeywordValue mkv)
	{
		if (mkv == null || mkv.getKeyword() == null)
		{
			return null;
		}
		return mkv.getKeyword().getName();
	}
}
