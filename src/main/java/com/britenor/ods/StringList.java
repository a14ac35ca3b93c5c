package com.britenor.ods;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values separated by commas, such as 0,0.1,0.2 (the string counterpart of
 * com.britenor.pam.extend.IntegerList).
 */
public class StringList
{
	private final List<String> items = new ArrayList<String>() ;

	/**
	 * Parses the list, replacing any previously parsed one.
	 * Returns the problems found, or null if there were none.
	 */
	public String populate(String listIn)
	{
		items.clear() ;
		for (String s : listIn.split(",", -1))
		{
			if (s.trim().isEmpty()) return "Empty value in list: " + listIn ;
			items.add(s.trim()) ;
		}
		return null ;
	}
}
