/*
 * Generates SPC statistics for a coordinate group and writes them as a header section followed by
 * a comma-separated data table. main builds the program, whose constructor creates the Mach,
 * parses options with getoptions (which sets the tag) and checks access. process then resolves the
 * data set and group names and loads the group's coordinates into a field before getKeywords runs,
 * because getKeywords reads that field when no keyword file is given. doDataImpl fetches both SPC
 * results and raw values for the same keywords and pairs them by position for each coordinate.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jcmdline.BooleanParam;
import jcmdline.CmdLineHandler;
import jcmdline.FileParam;
import jcmdline.HelpCmdLineHandler;
import jcmdline.Parameter;
import jcmdline.StringParam;

/**
 * Command line program to generate SPC results.
 *
 */
public class mach_spc {

	/**
	 * Formats the date_time attribute of each coordinate for the Timestamp column; it is an
	 * instance field, so each program object has its own formatter.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

	/**
	 * Each row pairs a column label with an attribute suffix, giving six columns per keyword. Rows
	 * 0 and 1 are filled from the raw value and the channel value; the output loop reads rows 2 to
	 * 5 from attributes.
	 */
	@SuppressWarnings("ucd")
	static final String[][] valueTypes = { { "Value", "" }, { "Average", "spc_average" },
			{ "Stdev", "spc_standard_deviation" }, { "Median", "spc_median" },
			{ "MAD", "spc_median_adjusted_deviation" }, { "95% Conf", "spc_95_pct_confidence" } };

	private static final String HELP_TEXT = "This program generates Mach SPC Results";

	private String testid;

	private Path keyFile;

	private Path outputFile;

	@SuppressWarnings("ucd")
	private boolean uncertainty;

	private String group;

	private Mach mach;

	@SuppressWarnings("ucd")
	private MachDataSetCoordinates coordinates;

	private mach_spc(String[] args) throws Exception {

		// The Mach must exist before getoptions, which calls setTag on it.
		Properties properties = MachLib.getProperties();

		mach = new Mach(properties);

		getoptions(args);

		if (!mach.isApplicationAccessPermitted("mach_spc", "Retrieve")) {
			System.err.println("Application access denied: " + mach.getPermissionDeniedMessage());
			System.exit(7);
		}
	}



	/**
	 * Calculates the SPC results for the group and writes them to the output file.
	 */
	private void process() throws Exception {

		MachDataSetName testidName = mach.createDataSetName(testid);
		MachDataSetCoordinatesName groupName = mach.createDataSetCoordinatesName(group);

		// Must be assigned before getKeywords, whose no-file branch reads the first coordinate of
		// the first range.
		coordinates = mach.getCoordinates(groupName);

		List<MachChannelKeyword> keywords = getKeywords();

		doData(coordinates, keywords, outputFile, testidName, groupName);
	}

	/**
	 * Handle possible reduced list of keywords from a file of long names,
	 * one per line; else all keywords.
	 *
	 * @return the channel keywords to process
	 */
	private List<MachChannelKeyword> getKeywords() {
		// With no keyword file, every channel value at the group's first coordinate is kept unless
		// its unit's quantity type is the same object as the Miscellaneous quantity type.
		if (keyFile == null) {
			// drop values of the Miscellaneous quantity type
			Map<MachKeyword, MachKeywordValue> channelValues = mach.getValues().getAllChannelValues(
					coordinates.getRanges().get(0)[0]);
			List<MachChannelKeyword> reducedList = new ArrayList<>(channelValues.size());
			for (MachKeywordValue mcv : channelValues.values()) {
				if (mcv.getValue().getUnit().getQuantityType() != mach.getKeywords()
						.getQuantityType("Miscellaneous")) {
					// The cast assumes every keyword returned by getAllChannelValues is a channel
					// keyword.
					reducedList.add((MachChannelKeyword) mcv.getKeyword());
				}
			}
			return reducedList;
		}

		try {
			List<MachChannelKeyword> list = new ArrayList<>();
			BufferedReader br = Files.newBufferedReader(keyFile, Charset.defaultCharset());
			// Each line is looked up exactly as read, with no trimming, so a blank or padded line
			// is reported as a bad keyword and ends the program with status 7.
			for (String keyword = br.readLine(); keyword != null; keyword = br.readLine()) {
				MachChannelKeyword mck = mach.getKeywords().getChannelKeyword(keyword);
				if (mck == null) {
					System.err.println("Bad keyword: " + keyword);
					System.exit(7);
				}
				list.add(mck);
			}

			br.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(7);
			// Not reached after System.exit, but the compiler requires a return on this path.
			return null;
		}
	}

	/**
	 * Parse the command line options.
	 *
	 * @param args
	 */
	private void getoptions(String[] args) {
		FileParam keywordFileParam = new FileParam("f", "File of keywords, one per line", 65515, true);
		BooleanParam uncertaintyParam = new BooleanParam("uncertainty", "Run in uncertainty mode - otherwise SPC mode", true);
		StringParam testidParam = new StringParam("t", "Data set to run  uncertainty for", false);
		FileParam outputFileParam = new FileParam("o", "Output file to create with results", false);
		StringParam groupNameParam = new StringParam("g", "Name of SPC group - required for SPC mode", false);
		StringParam tagParam = new StringParam("tag", "Mach tag name", false);

		// Parses all six options at once; usage errors are reported through this handler.
		CmdLineHandler clh = new HelpCmdLineHandler(HELP_TEXT, "mach_spc", "Calculate MUA SPC results", new Parameter[] { keywordFileParam, testidParam, uncertaintyParam, outputFileParam, groupNameParam, tagParam }, null);

		clh.parse(args);

		this.testid = testidParam.getValue();
		this.group = groupNameParam.getValue();
		File keywordFile = keywordFileParam.getValue();
		this.keyFile = keywordFile == null ? null : keywordFile.toPath();
		this.outputFile = outputFileParam.getValue().toPath();
		this.uncertainty = uncertaintyParam.isTrue();

		// The keyword file is required whenever the uncertainty flag is off.
		if (!this.uncertainty && this.keyFile == null) {
			clh.exitUsageError("For SPC uncertainty, the keyword file, -f option, is required.");
		}

		mach.setTag(tagParam.getValue());

	}

	private void doData(MachDataSetCoordinates coordinates, List<MachChannelKeyword> reducedList, Path outputFile,
			MachDataSetName testidName, MachDataSetCoordinatesName groupName) {

		try {
			doDataImpl(coordinates, reducedList, outputFile, testidName, groupName);
		} catch (IOException e) {
			throw new MachRuntimeException("Failure in DoData.doData", e);
		}
	}



	private void doDataImpl(MachDataSetCoordinates coordinates, List<MachChannelKeyword> reducedList,
			Path outputFile, MachDataSetName testidName, MachDataSetCoordinatesName groupName) throws IOException {
		// A null result returns before the output file is opened, so no file is written.
		List<List<MachChannelValue>> results = this.mach.getValues().getSPCResults(coordinates, reducedList);

		if (results == null) {
			return;
		}

		// Items are built in reducedList order, so each raw-value row is read in that same order
		// below.
		List<MachRetrievalItem> items = new ArrayList<>(reducedList.size());
		for (MachChannelKeyword mck : reducedList) {
			items.add(new MachRetrievalItem(mck, null, mck.getName(), null));
		}
		// Rows of rawData line up by index with the rows of results and with the group's
		// coordinates.
		List<List<MachRetrievalValue>> rawData = this.mach.getValues().getResults(coordinates, items);


		MachMediator mediator = this.mach.getMach().getMediator();
		try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(outputFile, Charset.defaultCharset()))) {

		pw.println("[HEADER]");
		pw.println("TESTID=" + testidName.getName());
		pw.println("GROUP=" + groupName.getName());
		pw.println("\n[DATA]");

		StringBuilder keywords = new StringBuilder();
		keywords.append("Datapoint, Timestamp");
		StringBuilder units = new StringBuilder();
		units.append("NONE, NONE");

		// The units row is taken from the first coordinate's raw values, one unit per keyword
		// repeated across its six columns.
		Iterator<MachRetrievalValue> keywordIterator = rawData.get(0).iterator();

		for (MachChannelKeyword mck : reducedList) {
			MachValue unitsValue = keywordIterator.next().getKeywordValue();
			for (String[] valueType : valueTypes) {
				keywords.append(", ").append(mck.getName()).append(" ").append(valueType[0]);
				units.append(", ").append(unitsValue.getUnit().getName());
			}
		}

		pw.println(keywords.toString());
		pw.println(units.toString());

		// Indexes rawData in step with the coordinate iterator and the results loop.
		int coordinateIndex = 0;
		// step through each coordinate
		Iterator<MachDataSetCoordinate> iter = coordinates.iterator();

		// Each row of SPC results is paired by position with the next group coordinate and with
		// the raw values at the same index; within a row, the statistics are found by keyword.
		for (List<MachChannelValue> values : results) {
			StringBuilder sb = new StringBuilder();
			MachDataSetCoordinate mdsc = iter.next();
			// The date_time attribute is cast to Date; formatting fails if the attribute is
			// missing or has another type.
			sb.append(mdsc.toString()).append(", ").append(formatter.format((Date) mdsc.getAttributes().getAttribute("date_time")));
			keywordIterator = rawData.get(coordinateIndex).iterator();
			coordinateIndex++;
			for (MachChannelKeyword mck : reducedList) {
				MachValue baseKeywordValue = keywordIterator.next().getKeywordValue();
				// The "Value" column shows the raw value and the "Average" column shows the
				// channel value. The loop from index 2 then reads the remaining statistics from
				// attributes named "com.britenor.mach." plus the second entry of each valueTypes row.
				sb.append(", ").append(MachLib.toSignificantDigits(baseKeywordValue.getDoubleValue().doubleValue(), 7));
				// Linear scan over the row; if a keyword appeared twice, the last match would be
				// used.
				MachChannelValue mcv = null;
				for (MachChannelValue v : values) {
					if (v.getKeyword().equals(mck)) {
						mcv = v;
					}
				}
				// A keyword without stored values has no statistics: its columns stay empty.
				if (mcv == null) {
					// The Value column is already written, so five separators stay for Average,
					// Stdev, Median, MAD and 95% Conf; with six valueTypes rows this appends ", "
					// five times.
					sb.append(", ".repeat(valueTypes.length - 1));
					continue;
				}
				// The channel value is converted between the quantity type's coherent unit and the
				// raw value's unit, with the same argument order as the statistics loop uses.
				double value = MachLib.convert(baseKeywordValue.getUnit(), mcv.getValue().getUnit().getQuantityType()
						.getCoherentUnit(), mcv.getValue().getDoubleValue());
				sb.append(", ").append(MachLib.toSignificantDigits(value, 7));

				for (int i = 2; i < valueTypes.length; i++) {
					// The median is a value; the other statistics are spreads, converted as differences
					// (a temperature spread in delta units).
					MachUnit toUnit = baseKeywordValue.getUnit();
					MachUnit fromUnit = mcv.getValue().getUnit().getQuantityType().getCoherentUnit();
					// Only the median is converted as an absolute value; the other three go
					// through resolveUncertaintyUnits for both units before conversion.
					if (!valueTypes[i][1].equals("spc_median")) {
						toUnit = MachLib.resolveUncertaintyUnits(toUnit, mediator);
						fromUnit = MachLib.resolveUncertaintyUnits(fromUnit, mediator);
					}
					// The attribute key is the prefix plus the row's suffix, for example
					// "com.britenor.mach.spc_median" for i = 3.
					value = MachLib.convert(toUnit, fromUnit, (Double) mcv.getValue().getAttributes().getAttribute("com.britenor.mach."
							+ valueTypes[i][1]));
					sb.append(", ").append(MachLib.toSignificantDigits(value, 7));
				}
			}

			// One line per coordinate: datapoint, timestamp, then six columns per keyword.
			pw.println(sb.toString());
		}

		}
	}

	/**
	 * Command line entry point.
	 *
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Setup, option parsing and the access check all happen in the constructor before any
		// processing.
		mach_spc program = new mach_spc(args);

		program.process();
	}
}
