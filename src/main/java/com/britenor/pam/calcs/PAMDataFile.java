/*
 * Reads a PAM test data file, given as lines of text, into keyword values keyed by point number
 * and serves them as Mach data set coordinates. parse walks the lines section by section.
 * PARAMETER and DATA sections go through processSection into the parameters and channels maps, and
 * REGISTRATION fills the site and engine fields that getDataSetInfo reports. After parsing, the
 * sorted DATA point numbers become the coordinates used for lookup and navigation, and each DATA
 * point is paired with the PARAMETER point in effect for it. With exactly one DATA point the file
 * works in single-coordinate mode, where every lookup uses that point and navigation returns null.
 * parse must run first, since it creates every map and list the other methods read.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachDataFile;
import com.britenor.mach.impl.MachDataFileCoordinate;
import com.britenor.mach.util.MachRuntimeException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PAMDataFile extends MachDataFile {

	/**
	 * DATA point number to the keyword values read from that DATA section; a later section with
	 * the same point replaces the earlier list.
	 */
	private Map<Integer, List<MachKeywordValue>> channels;
	/**
	 * DATA point numbers in ascending order, filled at the end of parse; previousCoordinate,
	 * nextCoordinate and getUutBreakPoints depend on this ordering.
	 */
	private List<Integer> coordinates;

	/**
	 * PARAMETER point number to its keyword values, keyed the same way as channels.
	 */
	private Map<Integer, List<MachKeywordValue>> parameters;
	/**
	 * PARAMETER point numbers in ascending order, which effectivePoint scans from the top down.
	 */
	private List<Integer> effectivePoints;

	private String testSite;
	private String creationDate;
	private String engineSerialNumber;
	private String engineRebuild;
	private String engineFamily;
	private String engineModel;

	/**
	 * TIME patterns tried in this order; the first one that parses wins.
	 */
	private static DateFormat[] dateFormats = new DateFormat[] { new SimpleDateFormat("MM/dd/yy HH:mm:ss"),
			new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"), new SimpleDateFormat("HH:mm:ss MM/dd/yy"),
			new SimpleDateFormat("HH:mm:ss MM/dd/yyyy") };
	/**
	 * DATA point number to the date parsed from its TIME line, later attached to coordinates as
	 * date_time.
	 */
	private Map<Integer, Date> dateTimes;
	/**
	 * False only when exactly one DATA point was read; a file with no DATA section also counts as
	 * multiple.
	 */
	private boolean supportMultipleCoordinates;

	/**
	 * Returns the index of the first *END or *DONE line at or after i, compared case-insensitively
	 * after trimming; throws if the file has none.
	 */
	private int findEnd(int i, String[] file) {
		while (i < file.length) {
			if (file[i].trim().equalsIgnoreCase("*END") || file[i].trim().equalsIgnoreCase("*DONE"))
				return i;
			i++;
		}
		throw new MachRuntimeException("PAM data file does not end with '*END' or '*DONE'");
	}

	/**
	 * Parses one PARAMETER or DATA section that starts at line i into data and returns the index
	 * just past its end marker. Lines i+1 to i+8 are fixed header lines read by position, and
	 * every line from i+9 up to the marker is a keyword line.
	 */
	private int processSection(int i, String sectionName, String[] file, Map<Integer, List<MachKeywordValue>> data) {
		int endIndex = findEnd(i, file);

		// Header plus eight fixed lines plus at least one keyword line, so at least ten lines must
		// come before the end marker.
		if (endIndex - i < 10) {
			throw new MachRuntimeException(sectionName + " has less than 10 lines");
		}

		if (!file[i].trim().equalsIgnoreCase(sectionName)) {
			throw new MachRuntimeException(file[i] + " was the section provided but " + sectionName + " was expected");
		}

		String testid = file[i + 2].trim();
		String version = file[i + 4].trim();
		String testcell = file[i + 5].trim();
		String time = file[i + 6].trim();
		Integer point = null;
		try {
			// A non-numeric point line fails the whole parse, and the original parse exception is
			// not kept.
			point = Integer.parseInt(file[i + 8].trim());
		} catch (Exception ex) {
			throw new MachRuntimeException("Point value in section " + sectionName + " is not an integer");
		}

		data.put(point, new ArrayList<MachKeywordValue>());

		// PARAMETER sections record the test id and test cell from the header, while DATA sections
		// record the point number and raw TIME text, all as stored values.
		if (sectionName.trim().equalsIgnoreCase("PARAMETER")) {
			data.get(point).add(new MachKeywordValue(mediator.getKeyword("TESTID"),
					new MachValue.Builder().setUnit(mediator.getUnitsFactory().getUnit("CHARACTER"))
							.setValueSource(MachValueSources.STORED_VALUE).setStringValue(testid).build()));
			data.get(point).add(new MachKeywordValue(mediator.getKeyword("TESTCELL"),
					new MachValue.Builder().setUnit(mediator.getUnitsFactory().getUnit("CHARACTER"))
							.setValueSource(MachValueSources.STORED_VALUE).setStringValue(testcell).build()));
		} else if (sectionName.trim().equalsIgnoreCase("DATA")) {
			data.get(point)
					.add(new MachKeywordValue(mediator.getKeyword("POINT"),
							new MachValue.Builder().setUnit(mediator.getUnitsFactory().getUnit("NONE"))
									.setValueSource(MachValueSources.STORED_VALUE)
									.setDoubleValue(Double.valueOf(point.doubleValue())).build()));
			data.get(point).add(new MachKeywordValue(mediator.getKeyword("TIME"),
					new MachValue.Builder().setUnit(mediator.getUnitsFactory().getUnit("CHARACTER"))
							.setValueSource(MachValueSources.STORED_VALUE).setStringValue(time).build()));

			Date foundDateTime = null;
			// Each failed pattern is skipped silently; only when all four fail is the section
			// rejected. For example, 14:30:00 01/02/2024 fails the first two patterns and is read
			// by the fourth.
			for (DateFormat df : dateFormats) {
				try {
					foundDateTime = df.parse(time);
					break;
				} catch (Exception ex) {
				}
			}
			if (foundDateTime == null) {
				throw new MachRuntimeException("TIME value provided is in an unsupported format");
			}
			dateTimes.put(point, foundDateTime);
		}

		// Skips the header and the fixed lines, so that i points at the first keyword line.
		i += 9;
		while (i < endIndex) {
			String test = file[i].trim();
			String[][] strings = parseString(test);
			MachKeyword mk = null;
			MachUnit mu = null;
			String value = null;
			String keywordString = null;
			for (String[] ss : strings) {
				if (ss[0].equalsIgnoreCase("KEYWORD")) {
					keywordString = ss[1].toUpperCase();
				} else if (ss[0].equalsIgnoreCase("UNITS")) {
					mu = mediator.getUnitsFactory().getUnit(ss[1]);
				} else if (ss[0].equalsIgnoreCase("VALUE")) {
					value = ss[1].trim();
				}
			}

			// The reported line number is 1-based, one more than the array index.
			if (keywordString == null || value == null) {
				throw new MachRuntimeException(
						"Line " + (i + 1) + " in section " + sectionName + " has no KEYWORD or VALUE");
			}

			MachValue.Builder builder = new MachValue.Builder();
			// A line without UNITS is treated as text in CHARACTER units.
			if (mu == null || mu.getName().equals("CHARACTER")) {
				mu = mediator.getUnitsFactory().getUnit("CHARACTER");
				// Lines without a KEYWORD= or VALUE= token have already been rejected above.
				if ((value.startsWith("\"") && value.endsWith("\""))
						|| (value.startsWith("'") && value.endsWith("'"))) {
					// Strips one pair of matching quotes, so 'ABC' becomes ABC; a value such as
					// 'ABC" keeps both quote marks.
					value = value.substring(1, value.length() - 1);
				}
				builder.setStringValue(value);
			} else {
				try {
					builder.setDoubleValue(Double.parseDouble(value.trim()));
				} catch (Exception ex) {
					// Handles case variants and the INF abbreviation, which Double.parseDouble
					// rejects. For example, -inf becomes -Infinity and +nan becomes NaN; anything
					// else fails with the original exception attached.
					Double newValue = null;
					value = value.trim().toUpperCase();
					String plusSign = "";
					if (value.startsWith("-")) {
						plusSign = "-";
						value = value.substring(1);
					} else if (value.startsWith("+")) {
						value = value.substring(1);
					}
					if (value.equals("NAN")) {
						value = plusSign + "NaN";
						newValue = Double.valueOf(value);
					} else if (value.startsWith("INF")) {
						value = plusSign + "Infinity";
						newValue = Double.valueOf(value);
					}
					if (newValue == null) {
						throw new MachRuntimeException(
								keywordString + " is a double value but cannot be parsed as a double", ex);
					}
					builder.setDoubleValue(newValue);
				}
			}

			MachValue mv = builder.setUnit(mu).setValueSource(MachValueSources.STORED_VALUE).build();

			// A KEYWORD list such as N1,N1C adds one entry per name, all sharing the same value
			// object.
			String[] keywords = keywordString.split(",");
			for (String keyword : keywords) {
				mk = mediator.getKeyword(keyword.trim());

				MachKeywordValue keywordValue = null;
				// Parameter keywords are wrapped as MachParameterValue so that callers can tell
				// them apart from plain keyword values.
				if (mk instanceof MachParameterKeyword) {
					keywordValue = new MachParameterValue((MachParameterKeyword) mk, mv);
				} else {
					keywordValue = new MachKeywordValue(mk, mv);
				}

				data.get(point).add(keywordValue);
			}

			i++;
		}
		return returnEnd(endIndex, file);
	}

	/**
	 * Steps past the end marker, and also past a second marker directly after it, so that an *END
	 * followed by *DONE closes a single section.
	 */
	private int returnEnd(int endIndex, String[] file) {
		endIndex++;
		if (endIndex < file.length && (file[endIndex].trim().equalsIgnoreCase("*END")
				|| file[endIndex].trim().equalsIgnoreCase("*DONE"))) {
			endIndex++;
		}
		return endIndex;
	}

	/**
	 * Splits a line of NAME=VALUE pairs. Values may contain spaces, because only the last word
	 * before the next '=' is taken as the next name.
	 */
	private String[][] parseString(String s) {
		int start = 0;
		List<String[]> strings = new ArrayList<String[]>();
		while (s.indexOf('=') >= 0) {
			int position = s.indexOf('=');
			String name = s.substring(start, position).trim();
			String value = null;
			int position2 = s.indexOf('=', position + 1);
			if (position2 < 0) {
				value = s.substring(position + 1).trim();
				s = "";
			} else {
				// Backs up over spaces and then over the next name. For example, in KEYWORD=N1
				// UNITS=RPM the next '=' is at 16, i stops on the space at 10, the value is N1,
				// and parsing resumes at UNITS=RPM.
				int i = position2 - 1;
				while (i > position && s.charAt(i) == ' ') {
					i--;
				}
				while (i > position && s.charAt(i) != ' ') {
					i--;
				}
				value = s.substring(position + 1, i).trim();
				s = s.substring(i + 1);
			}
			strings.add(new String[] { name, value });
		}

		return strings.toArray(new String[strings.size()][]);
	}

	/**
	 * Reads the REGISTRATION header by fixed line positions, which needs at least 13 lines before
	 * the end marker, and keeps the site, creation date and engine fields.
	 */
	private int registrationSection(String[] file, int index) {
		int endIndex = findEnd(index, file);
		if (endIndex - index < 13) {
			throw new MachRuntimeException("REGISTRATION section does not contain at least 13 data lines");
		} else if (!file[index].trim().equalsIgnoreCase("REGISTRATION")) {
			throw new MachRuntimeException("REGISTRATION section is not titled properly");
		}

		String submitter = file[index + 2].trim();
		testSite = file[index + 4].trim();
		String applicationCode = file[index + 5].trim();
		creationDate = file[index + 6].trim();
		engineSerialNumber = file[index + 9].trim();
		engineRebuild = file[index + 10].trim();
		engineFamily = file[index + 11].trim();
		engineModel = file[index + 12].trim();
		int i = 13 + index;

		return returnEnd(endIndex, file);
	}

	/**
	 * Every non-blank line outside a section must start one, and so must blank lines, because any
	 * other text, empty lines included, throws as an unrecognized section. The loop relies on each
	 * handler returning an index past its end marker.
	 */
	protected void parse(String[] file) {
		channels = new HashMap<Integer, List<MachKeywordValue>>();
		parameters = new HashMap<Integer, List<MachKeywordValue>>();
		coordinates = new ArrayList<Integer>();
		effectivePoints = new ArrayList<Integer>();
		dateTimes = new HashMap<Integer, Date>();
		int i = 0;
		while (i < file.length) {
			if (file[i].trim().equalsIgnoreCase("PARAMETER")) {
				i = processSection(i, "PARAMETER", file, parameters);
			} else if (file[i].trim().equalsIgnoreCase("DATA")) {
				i = processSection(i, "DATA", file, channels);
			} else if (file[i].trim().equalsIgnoreCase("REGISTRATION")) {
				i = registrationSection(file, i);
			} else {
				throw new MachRuntimeException("Unrecognized section " + file[i] + " was provided.");
			}
		}
		// Sorting here gives navigation and effectivePoint the ascending order they need, whatever
		// order the sections appeared in.
		coordinates.addAll(channels.keySet());
		Collections.sort(coordinates);
		effectivePoints.addAll(parameters.keySet());
		Collections.sort(effectivePoints);
		supportMultipleCoordinates = channels.size() != 1;
	}

	protected Collection<Object> getAllCoordinateObjects() {
		// The set of all DATA point numbers; these Integers are the objects inside every
		// coordinate of this file.
		return new HashSet<Object>(coordinates);
	}

	public MachDataSetCoordinate createDataSetCoordinate(Object o) {
		return MachDataFileCoordinate.build(o, mediator, this);
	}

	protected Collection<MachKeywordValue> getValues(MachDataSetCoordinate coordinate) {
		Collection<MachKeywordValue> collection = new ArrayList<MachKeywordValue>();

		// In single-coordinate mode the only DATA list and the PARAMETER list in effect for its
		// point (the first one when none precedes it) are combined, whatever coordinate was asked
		// for.
		if (!supportMultipleCoordinates) {
			if (!channels.isEmpty()) {
				collection.addAll(channels.values().iterator().next());
			}
			if (!parameters.isEmpty()) {
				// effectivePoints.get(0) is the fallback when no PARAMETER point precedes the data
				// point or no DATA section exists.
				Integer effectivePoint = channels.isEmpty() ? null : effectivePoint(channels.keySet().iterator().next());
				collection.addAll(parameters.get(effectivePoint != null ? effectivePoint : effectivePoints.get(0)));
			}
		} else if (channels.containsKey(coordinate.getObject())) {
			Integer effectivePoint = effectivePoint((Integer) coordinate.getObject());
			collection.addAll(channels.get(coordinate.getObject()));
			if (effectivePoint != null && parameters.containsKey(effectivePoint)) {
				collection.addAll(parameters.get(effectivePoint));
			}
		}

		return collection;
	}

	/**
	 * The parameters in effect for a data point come from the greatest PARAMETER point not above
	 * it, null when there is none. For example, with parameter points 1 and 5, data point 4 uses
	 * point 1 and data point 7 uses point 5.
	 */
	private Integer effectivePoint(Integer dataPoint) {
		// Scanning from the top of the ascending list means the first point not above dataPoint is
		// the greatest such point.
		for (int index = effectivePoints.size() - 1; index >= 0; index--) {
			Integer i = effectivePoints.get(index);
			if (i.compareTo(dataPoint) <= 0) {
				return i;
			}
		}
		return null;
	}

	public MachDataSetCoordinates convertToRange(String start, String end) {
		String independentChannel = "";
		// The independent channel part is empty, so start 3 and end 7 give the range :3-7, which
		// is resolved by getCoordinates.
		String range = independentChannel + ":" + start + "-" + end;
		MachDataSetCoordinates mdsc = getCoordinates(range);
		if (mdsc == null) {
			throw new MachRuntimeException("Provided override range is unavailable or invalid: " + range);
		}
		return mdsc;
	}

	public MachDataSetInfo getDataSetInfo() {
		// Only the registration site and engine fields are added; if no REGISTRATION section was
		// read, they are null.
		MachDataSetInfo dataSetInfo = MachDataSetInfo.buildMachDataSetInfo(mediator.getDataSetInfoAttributes());
		dataSetInfo.getAttributes().addAttribute("test_site", testSite);
		dataSetInfo.getAttributes().addAttribute("engine_serial_number", engineSerialNumber);
		dataSetInfo.getAttributes().addAttribute("engine_rebuild", engineRebuild);
		dataSetInfo.getAttributes().addAttribute("engine_family", engineFamily);
		dataSetInfo.getAttributes().addAttribute("engine_model", engineModel);

		return dataSetInfo;
	}

	public List<String> getAvailableCoordinateNames() {
		return null;
	}

	public List<MachDataSetCoordinates> getAvailableCoordinates() {
		return null;
	}

	public boolean validCoordinate(MachDataSetCoordinate mdsc) {
		// In single-coordinate mode every coordinate maps to the one DATA point, so any coordinate
		// is accepted.
		if (!supportMultipleCoordinates) {
			return true;
		}

		// In multiple mode only MachDataFileCoordinate is accepted; any other coordinate type
		// throws.
		if (mdsc instanceof MachDataFileCoordinate) {
			if (channels == null || parameters == null || mdsc == null) {
				return false;
			}
			return channels.containsKey(mdsc.getObject());
		} else {
			throw new MachRuntimeException("Invalid coordinate provided for csv file");
		}
	}

	/**
	 * Returns the greatest DATA point below the given one, or null. With points 2, 5 and 9, point
	 * 5 gives 2, point 6 gives 5, and point 2 gives null.
	 */
	public MachDataSetCoordinate previousCoordinate(MachDataFileCoordinate c) {
		if (!supportMultipleCoordinates) {
			return null;
		}

		if (!(c.getObject() instanceof Integer)) {
			return null;
		}
		int datapoint = (Integer) c.getObject();
		Integer newDatapoint = null;
		for (int index = coordinates.size() - 1; index >= 0; index--) {
			Integer i = coordinates.get(index);
			if (i.intValue() < datapoint) {
				newDatapoint = i;
				break;
			}
		}

		if (newDatapoint != null) {
			return MachDataFileCoordinate.build(newDatapoint, mediator, this);
		}
		return null;
	}

	/**
	 * Returns the smallest DATA point above the given one, or null. With points 2, 5 and 9, point
	 * 5 gives 9 and point 9 gives null.
	 */
	public MachDataSetCoordinate nextCoordinate(MachDataFileCoordinate c) {
		if (!supportMultipleCoordinates) {
			return null;
		}

		if (!(c.getObject() instanceof Integer)) {
			return null;
		}
		int datapoint = (Integer) c.getObject();
		Integer newDatapoint = null;
		for (int index = 0; index < coordinates.size(); index++) {
			Integer i = coordinates.get(index);
			if (i.intValue() > datapoint) {
				newDatapoint = i;
				break;
			}
		}

		if (newDatapoint != null) {
			return MachDataFileCoordinate.build(newDatapoint, mediator, this);
		}
		return null;
	}

	@Override
	public MachCoordinateData getCoordinateData(MachDataSetCoordinate coordinate) {
		MachCoordinateData mcd = super.getCoordinateData(coordinate);
		if (mcd != null) {
			if (supportMultipleCoordinates) {
				// In multiple mode date_time is the date parsed for this point, or null if the
				// point has none. In single mode it is the date of the only DATA section.
				mcd.getCoordinate().getAttributes().addAttribute("date_time", dateTimes.get(coordinate.getObject()));
			} else if (!dateTimes.isEmpty()) {
				mcd.getCoordinate().getAttributes()
						.addAttribute("date_time", dateTimes.get(dateTimes.keySet().iterator().next()));
			}
			// The superclass result is wrapped as PAMCoordinateData before it is returned.
			mcd = PAMCoordinateData.convertToPAMCoordinateData(mcd, mediator);
		}
		return mcd;
	}

	/**
	 * Pairs the sorted DATA points with coordinatesArg by position and looks up PARAMETER values
	 * stored under the very same point number. It adds the matching argument coordinate each time
	 * the integer part of AIR_CONF changes. For example, with points 1, 2 and 3 and AIR_CONF 2.0
	 * at 1 and 4.0 at 3, it returns the first and third argument coordinates.
	 */
	public List<MachDataSetCoordinate> getUutBreakPoints(List<MachDataSetCoordinate> coordinatesArg) {
		List<MachDataSetCoordinate> list = new ArrayList<MachDataSetCoordinate>();
		// Starts at -1, so the first AIR_CONF found counts as a change unless its integer part is
		// itself -1.
		int airConfig = -1;
		int i = 0;
		for (Integer index : coordinates) {
			// Stops when the argument list runs out, so extra DATA points are ignored.
			if (i >= coordinatesArg.size()) {
				break;
			}

			List<MachKeywordValue> params = parameters.get(index);
			if (params != null) {
				for (MachKeywordValue mkv : params) {
					if (mkv != null && mkv.getKeyword().getName().equals("AIR_CONF")) {
						MachValue mv = mkv.getValue();
						if (mv != null) {
							if (mv.getDoubleValue() != null) {
								int ac = mv.getDoubleValue().intValue();
								if (ac != airConfig) {
									airConfig = ac;
									list.add(coordinatesArg.get(i));
								}
							}
						}
						// only the first AIR_CONF entry of a point is considered
						break;
					}
				}
			}
			// Advances even for points without parameters, which keeps the position aligned with
			// coordinatesArg.
			i++;
		}
		return list;
	}

}
