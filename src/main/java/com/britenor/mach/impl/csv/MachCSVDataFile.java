package com.britenor.mach.impl.csv;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachDataFile;
import com.britenor.mach.impl.MachDataFileCoordinate;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.ods.StringList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a csv file that has been used to create
 * a mach dataset.
 */
public class MachCSVDataFile extends MachDataFile {

	/**
	 * The order of precedence for value sources. Earlier entries take precedence; the highest precedence source is TYPE_B_UNCERTAINTY.
	 */
	private static final MachValueSources.MachValueSource[] valueSourcePreferences = {
		MachValueSources.TYPE_B_UNCERTAINTY,
		MachValueSources.SPC_RESULTS,
		MachValueSources.CONSTANT,
		MachValueSources.UNCERTAINTY,
		MachValueSources.UNITS_CONFLICT,
		MachValueSources.RECALC_DRIVEN,
		MachValueSources.DERIVED_FROM_USER_OVERRIDE,
		MachValueSources.USER_OVERRIDE,
		MachValueSources.TEMP_OVERRIDE,
		MachValueSources.PERM_OVERRIDE,
		MachValueSources.DERIVED_FROM_TEMP_OVERRIDE,
		MachValueSources.DERIVED_FROM_PERM_OVERRIDE,
		MachValueSources.CALCULATED,
		MachValueSources.PARTIALLY_AGGREGATED,
		MachValueSources.AGGREGATED,
		MachValueSources.STORED_VALUE,
		MachValueSources.UNAVAILABLE
	};

	/**
	 * Keyed by the zero-based data row index, counted from the fourth line of the file; each list
	 * holds one keyword value per column in header order.
	 */
	private Map<Integer,List<MachKeywordValue>> data = new HashMap<Integer,List<MachKeywordValue>>();

	/**
	 * Returns the preferred value source from a list of value sources in a string.
	 * The return value is selected using precedence order specified in {@link #valueSourcePreferences}.
	 * If there are two different value sources in the string, the one with the higher precedence
	 * will be returned.
	 *
	 * @param valueSourceString The string of value source(s). Each of which should be separated by "/"
	 * @return The value source that was contained in the string with the highest precedence.
	 */
	private MachValueSources.MachValueSource getPreferredValueSource(String valueSourceString) {

		// The outer loop walks the precedence table and the inner loop walks the tokens, so the
		// first table entry found anywhere in the string wins regardless of token order. For
		// "CALCULATED/CONSTANT" this returns CONSTANT.
		for(int i = 0; i < MachCSVDataFile.valueSourcePreferences.length; i++) {
			for(String s : valueSourceString.split("/")) {
				if(s.equals(MachCSVDataFile.valueSourcePreferences[i].getName())) {
					return MachCSVDataFile.valueSourcePreferences[i];
				}
			}
		}

		//We have failed to parse the value sources in the string. Return null.
		return null;
	}

	/**
	 * Parses a string of comma delimited data into uniquely identified values.
	 * This method will properly handle quoted strings. Quoted strings should have already
	 * been un-escaped before calling this method.
	 */
	private static List<String> parseData(final String input) {
		// A double quote only toggles quoting and is never kept, so a quoted comma stays inside
		// the field. For a,"b, c",d the result is [a, b, c, d] with "b, c" as one field.
		boolean inQuote = false;
		StringBuilder sb = new StringBuilder();
		ArrayList<String> results = new ArrayList<String>();

		for(char c : input.toCharArray()){
			if(c == '\"') {
				inQuote = !inQuote;
			} else if(inQuote == false && c == ','){
				results.add(sb.toString());
				sb.setLength(0);
			}
			//Keep quoted characters and non-whitespace characters
			else if (inQuote || !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}

		// The final field is added even when empty, so n commas always give n+1 fields and an
		// empty input gives one empty field.
		results.add(sb.toString());

		return results;
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.impl.MachDataFile#parse(java.lang.String[])
	 */
	@Override
	protected void parse(String[] values) {

		// The first three lines are headers: keywords, units and value sources. Columns are
		// matched by index, so each data row must not have more non-empty trailing fields than these headers.
		String[] keywords = values[0].replaceAll("\\s+","").split(",");
		String[] units = values[1].replaceAll("\\s+","").split(",");
		String[] valueSources = values[2].replaceAll("\\s+","").split(",");

		int k = 0;
		// Data rows start at index 3; k still advances past blank rows, so a blank row leaves a
		// gap in the keys and row numbering follows file position.
		for(int i = 3; i < values.length; i++) {
			if(!values[i].isEmpty()) {

				List<String> split = MachCSVDataFile.parseData(values[i]);
				while(split.size() > keywords.length && split.get(split.size() - 1).isEmpty()) {
					split.remove(split.size() - 1);
				}

				List<MachKeywordValue> valueList = new ArrayList<MachKeywordValue>();
				data.put(k, valueList);

				for(int j = 0; j < split.size(); j++) {
					MachKeyword mk = mediator.getKeyword(keywords[j]);
					MachUnit mu = mediator.getUnitsFactory().getUnit(units[j]);
					MachValueSources.MachValueSource valueSource = getPreferredValueSource(valueSources[j]);
					Double doubleValue = null;
					Object objectValue = null;
					String stringValue = null;

					// With no unit both the double and string values stay null. CHARACTER units
					// keep the raw text; any other unit that fails to parse as a number falls back
					// to the text.
					if(mu != null) {
						if(mu.getName().equals("CHARACTER")) {
							stringValue = split.get(j);
						}
						else {
							try {
								doubleValue = Double.parseDouble(split.get(j));
							}
							catch(Exception ex){
								stringValue = split.get(j);
							}
						}
					}

					//An unsupported value source was encountered
					if(valueSource == null) {
						this.data.clear();
						return;
					}

					MachValue mv =
							new MachValue.Builder()
								.setValueSource(valueSource)
								.setDoubleValue(doubleValue)
								.setObjectValue(objectValue)
								.setStringValue(stringValue)
							.setUnit(mu)
							.build();

					valueList.add(new MachKeywordValue(mk, mv));
				}
			}

			k++;
		}
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.impl.MachDataFile#getAllCoordinateObjects()
	 */
	@Override
	protected Collection<Object> getAllCoordinateObjects() {
		// A copy, so callers cannot change the row keys.
		return new HashSet<Object>(data.keySet());
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.api.MachDataSet#createDataSetCoordinate(java.lang.Object)
	 */
	@Override
	public MachDataSetCoordinate createDataSetCoordinate(Object o) {
		return MachDataFileCoordinate.build(o, this.mediator, this);
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.impl.MachDataFile#getValues(com.britenor.mach.api.MachDataSetCoordinate)
	 */
	@Override
	protected Collection<MachKeywordValue> getValues(MachDataSetCoordinate coordinate) {
		// Returns null for a row index that was never stored, including skipped blank rows.
		return data.get(coordinate.getObject());
	}

	/**
	 * getCoordinates is able to recognize an independent
	 * variable name such as T:0,0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9
	 * or
	 * P,T:0-99:1
	 *
	 * TODO
	 * The logic in this method will need to be modified if a better method is used to
	 * define and work with multiple independent variables
	 */
	@Override
	public MachDataSetCoordinates getCoordinates(String groupList) {
		// Upper-cased first so the channel prefix matches the same way whatever case was supplied.
		groupList = groupList.toUpperCase();

		//look for a ":" in the first group in the list
		String[] groupListArray = groupList.split(":");

		//if there are any alphabetical characters in the first group, it
		//is likely that there is an independent variable name separated from
		//the the list of values or range by ":"
		Pattern p = Pattern.compile("[\\p{L}]");
		Matcher m = p.matcher(groupListArray[0]);

		//Check to see if there were any alphabetical characters in the first group
		String independentChannel = null;
		if (m.find()) {

			//keep track of the variable name
			independentChannel = groupListArray[0];

			//the independent channel is specified in front of every "group",
			//so we need to strip it out before continuing
			groupList = groupList.replace(groupListArray[0] + ":", "");
		}

		// With a channel name the list is populated but null is returned, so callers such as
		// convertToRange treat it as unavailable.
		if (independentChannel != null) {

			//TODO
			//implement code to handle splitting the group list and convert
			//the values into a MachDataSetCoordinates object
			StringList stringList = new StringList();
			stringList.populate(groupList);
			return null;
		} else {

			//without an independent channel name the superclass handles the group list
			return super.getCoordinates(groupList);
		}
	}

	@Override
	public MachDataSetCoordinates convertToRange(String start, String end) {
		String independentChannel = "";
		String[] startListArray = start.split(":");

		//if there are any alphabetical characters in the first group, it
		//is likely that there is an independent variable name separated from
		//the the list of values or range by ":"
		Pattern p = Pattern.compile("[\\p{L}]");
		Matcher m = p.matcher(startListArray[0]);

		//Check to see if there were any alphabetical characters in the first group
		if (m.find()) {
			//keep track of the variable name
			independentChannel = startListArray[0];

			//the independent channel is specified in front of every "group",
			//so we need to strip it out before continuing
			start = start.replace(startListArray[0] + ":", "");
		}

		//The ending coordinates also need to start with the independent channel name
		if (!independentChannel.isEmpty()) {

			//The end coordinates should also start with the same channel
			 if (end.startsWith(startListArray[0] + ":")) {
				 end = end.replace(startListArray[0] + ":", "");
			 }
			 else {
				 throw new MachRuntimeException("Provided coordinates for override are incompatible. Starting coordinate specifies " + independentChannel + " but ending coordinate is specified as " + end);
			 }
		}

		// Without a channel this gives ":start-end", whose first group has no letters and so goes
		// to the superclass.
		String range = independentChannel + ":" + start + "-" + end;
		MachDataSetCoordinates mdsc = this.getCoordinates(range);

		// A null result from getCoordinates is turned into an exception, so this method never
		// returns null.
		if(mdsc == null) {
			throw new MachRuntimeException("Provided override range is unavailable or invalid: " + range);
		}

		return mdsc;
	}

	/**
	 * getDataSetInfo
	 *
	 * @see com.britenor.mach.api.MachDataSet#getDataSetInfo()
	 */
	@Override
	public MachDataSetInfo getDataSetInfo() {
		return MachDataSetInfo
				.buildMachDataSetInfo(this.mediator.getDataSetInfoAttributes());
	}

	/**
	 * @see com.britenor.mach.api.MachDataSet#getAvailableCoordinateNames()
	 */
	@Override
	public List<String> getAvailableCoordinateNames() {

		//TODO
		//Need a solution for csv
		return null;
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.api.MachDataSet#getAvailableCoordinates()
	 */
	@Override
	public List<MachDataSetCoordinates> getAvailableCoordinates() {

		return null;
	}

	/* (non-Javadoc)
	 *
	 * @see com.britenor.mach.api.MachDataSet#validCoordinate(com.britenor.mach.api.MachDataSetCoordinate)
	 */
	@Override
	public boolean validCoordinate(MachDataSetCoordinate mdsc) {
		//For the datafile there just needs to be a data element that corresponds to the coordinate.
		if(mdsc instanceof MachDataFileCoordinate || mdsc instanceof MachCSVDataSetCoordinate) {
			// Valid only when a row was stored under that key.
			return data.containsKey(mdsc.getObject());
		}
		else {
			throw new MachRuntimeException("Invalid coordinate provided for csv file");
		}
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.api.MachDataSet#previousCoordinate(com.britenor.mach.api.MachDataSetCoordinate)
	 */
	@Override
	public MachDataSetCoordinate previousCoordinate(
			MachDataFileCoordinate c) {

		if(!(c.getObject() instanceof Integer)) {
			return null;
		}
		int datapoint = (Integer) c.getObject();
		// Stepping below row 0 yields null without a lookup; a gap left by a blank row also ends
		// the walk.
		MachDataFileCoordinate coordinate = (--datapoint >= 0 ? MachDataFileCoordinate.build(datapoint, this.mediator, this) : null);
		return coordinate != null && this.validCoordinate(coordinate) ? coordinate : null;
	}

	/* (non-Javadoc)
	 * @see com.britenor.mach.api.MachDataSet#nextCoordinate(com.britenor.mach.api.MachDataSetCoordinate)
	 */
	@Override
	public MachDataSetCoordinate nextCoordinate(
			MachDataFileCoordinate c) {

		if(!(c.getObject() instanceof Integer)) {
			return null;
		}

		int datapoint = (Integer) c.getObject();
		// There is no upper bound check; the past-the-end row fails validCoordinate and gives
		// null.
		datapoint++;
		MachDataFileCoordinate coordinate = MachDataFileCoordinate.build(datapoint, this.mediator, this);
		return this.validCoordinate(coordinate) ? coordinate : null;
	}
}
