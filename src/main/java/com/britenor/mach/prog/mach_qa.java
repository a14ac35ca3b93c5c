package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachMessageLevel;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 This is the module that runs the test cases configured in a Mach QA test case file.
 */
public class mach_qa {

	// set this tolerance to be as tight or looser than needed
	private static final double tol = 1.0e-04;

	private BufferedReader br;

	// when set, failed calculations are reported with their input line
	@SuppressWarnings("ucd")
	private boolean test = false;

	private boolean displayMessages = false;

	private int countTests = 0;

	private int countFailures = 0;

	private String datapoint;

	private MachKeyword keyword;

	private Double expectedNumber;

	private String expectedString;

	private MachUnit unit;

	private MachUnit characterUnit;

	/** Diagnostic output stream and test driver communication */
	private PrintStream output;

	private String line;

	private Mach mach;

	private MachDataSetName dataSetName;

	private boolean nameDisplayed;

	private String nameCoordinate;

	/** Writer for the test ids and keywords of failed tests */
	private PrintWriter failureFile = null;

	private MachUncertaintyType uncertaintyType;

	private MachDataSetCoordinatesName spcCoordinatesName;

	/**
	 * Entry point to the mach_qa module.
	 * <p>
	 * Requires two command line arguments: the full path name of the Mach QA
	 * test case file and a Mach tag name.
	 *
	 * Optional command line argument 'test' indicating to driver a test
	 * operation
	 *
	 * @param args
	 *            command line arguments
	 */
	private mach_qa(final String[] args) {

		output = System.err;

		if (args.length < 2) {
			output.println(
					"This program requires 2 command line arguments:\n" + "an input file and a Mach tag name.");
			close();
			System.exit(7);
		}

		try {
			Properties properties = MachLib.getProperties();

			mach = new Mach(properties);
			if (!mach.isApplicationAccessPermitted("mach_qa", "Retrieve")) {
				output.println("Application access denied: " + mach.getPermissionDeniedMessage());
				close();
				System.exit(7);
			}

			// The tag must be set before units are looked up, because later lookups go through
			// this Mach.
			List<String> result = mach.setTag(args[1]);
			assert (result == null || result.size() == 0);

			characterUnit = mach.getKeywords().getUnit("CHARACTER");

			Path file = Paths.get(args[0]);

			if (!Files.isReadable(file)) {
				output.println("mach_qa input file isn't readable: " + args[0]);
				close();
				System.exit(7);
			}

			uncertaintyType = null;

			// Options after the first two arguments may come in any order. 'spc' and 'failures'
			// each use up the following argument.
			for (int i = 2; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("test")) {
					// driver wants test results
					test = true;
				} else if (args[i].equals("spc")) {
					uncertaintyType = MachUncertaintyType.SPC;
					if (i + 1 == args.length) {
						output.println("Missing SPC coordinate group name after the 'spc' option.");
						close();
						System.exit(7);
					}
					String spcGroupName = args[i + 1];
					this.spcCoordinatesName = new MachDataSetCoordinatesName(spcGroupName);
					i++;
				} else if (args[i].equals("model")) {
					uncertaintyType = MachUncertaintyType.MODEL;
				} else {
					String levelName = args[i];
					if (levelName.equalsIgnoreCase("diagnostic")) {
						mach.setMessageLevel(MachMessageLevel.DIAGNOSTIC);
						displayMessages = true;
					} else if (levelName.equalsIgnoreCase("debug")) {
						mach.setMessageLevel(MachMessageLevel.DEBUG);
						displayMessages = true;
					} else if (levelName.equalsIgnoreCase("error")) {
						mach.setMessageLevel(MachMessageLevel.ERROR);
						displayMessages = true;
					} else if (levelName.equalsIgnoreCase("failures")) {
						// The next argument is taken as a file name.
						if (i + 1 == args.length) {
							output.println("Missing file name after the 'failures' option.");
							close();
							System.exit(7);
						}
						i++;
						try {
							// Treat the next argument as a filename for writing failures. Each test ID, (i.e.,
							// data set combination, that has one or more test failures for a calculated variable,
							// will be written to this file on a separate line.  Then each calculated variable that
							// failed should be printed after that test ID.  So, for example, the resulting file
							// may look like this...
							//
							//  [Dataset1]Report/0001_HDC
							//  PoreSizeGriddedData
							//  [Dataset2]Report/0002_HDC
							//  PoreSizeGriddedData
							//  BinderProportion
							//  [Dataset3]Report/0003_HDC
							//  PoreSizeGriddedData
							//  BinderProportion
							//  PoreSizeDeviation
							this.failureFile = new PrintWriter(new FileWriter(new File(args[i])));
						} catch (IOException e) {
							e.printStackTrace();
							close();
							System.exit(7);
						}
					} else {
						output.println("Bad command line argument: " + args[i]);
						close();
						System.exit(7);
					}
				}
			}

			br = Files.newBufferedReader(file, Charset.defaultCharset());
		} catch (IOException e) {
			close();
			throw new MachRuntimeException("Failed to open the mach_qa input file: " + args[0], e);
		} catch (Exception ex) {
			// The Mach is closed before the exception is rethrown, so that no connection is left
			// open.
			close();
			throw ex;
		}
	}

	/**
	 * Creates a Mach qa checker that uses an existing Mach and writes its
	 * results to the given stream.
	 *
	 * @param mach
	 * @param qaFile
	 * @param output
	 */
	public mach_qa(Mach mach, File qaFile, PrintStream output) {

		this.mach = mach;
		this.output = output;

		// for this test, we always want test set to true
		// and we never want display statements to the user
		test = true;
		displayMessages = false;
		uncertaintyType = null;

		try {
			br = Files.newBufferedReader(qaFile.toPath(), Charset.defaultCharset());
		} catch (IOException e) {
			throw new MachRuntimeException("Failed to open the mach_qa input file: " + qaFile, e);
		}

		characterUnit = mach.getKeywords().getUnit("CHARACTER");
	}

	public boolean process() {
		try {
			calcqa();
		} catch (IOException e) {
			throw new MachRuntimeException("Error while reading the mach_qa input file.", e);
		}

		// The failure file is closed before the totals are printed, so its contents are complete
		// whatever the result.
		if (failureFile != null) {
			failureFile.close();
		}

		output.println(" Total tests: " + countTests);

		if (countFailures > 0) {

			output.println("Failed tests: " + countFailures);
			mach.close();
			return false;
		}

		output.println("All tests completed successfully");

		// Mach.close must be called before exiting the program.
		mach.close();

		return true;
	}

	/**
	 * This method drives the sequence of operations to be performed on the Mach
	 * QA test cases file.
	 *
	 * @throws IOException
	 *             if the file can't be read.
	 */
	private void calcqa() throws IOException {

		// Lines are handled in file order, so a test ID line must come before the keyword lines
		// that use its data set and data point.
		for (line = br.readLine(); line != null; line = br.readLine()) {
			line = line.trim();

			if (line.startsWith("#")) {
				continue;
			}

			if (line.startsWith("."))
				continue;

			if (line.isEmpty()) {
				continue;
			}

			// This check must come before the general '%' test, or a data store switch would be
			// parsed as a test ID.
			if (line.toUpperCase().startsWith("%DATASTORE")) {
				// we're switching the data store
				processDataStore(line);
				continue;
			}

			if (line.startsWith("%")) {
				testid(line);
				continue;
			}

			// We have a keyword line.
			countTests++;
			parse(line);
			check();

		}

		br.close();
	}

	/**
	 * line should be of the form
	 *
	 * %DATASTORE/some_data_store_name
	 *
	 * @param line
	 */
	private void processDataStore(String line) {
		// The store name is the text after the first '/'. A line with no '/' throws
		// ArrayIndexOutOfBoundsException.
		String[] datastore = line.split("/");
		mach.getMach().getMediator().changeDataStore(datastore[1].toUpperCase());
	}

	/**
	 * Parse an input line from the Mach QA test case file. If there are 3 tokens
	 * then we have a keyword, value and unit test specification. If there are 2
	 * tokens then we have character value type test specification. With 1 token
	 * we have a test that a keyword will be in the list of available data for a
	 * data point coordinate set.
	 *
	 * @param line
	 *            input line from the Mach QA test case file
	 */
	void parse(String line) {
		String tokens[] = line.trim().split(",");
		if (!(tokens.length == 3 || tokens.length == 2 || tokens.length == 1)) {
			output.println("Invalid keyword line - not 1, 2 or 3 tokens: " + line);
			close();
			System.exit(7);
		}

		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokens[i].trim();
		}

		keyword = mach.getKeywords().getKeyword(tokens[0].toUpperCase());

		if (keyword == null) {
			output.println("Invalid keyword on line: " + line);
			close();
			System.exit(1);
		}

		// one token on line? Case where we have a keyword and no unit nor
		// value.
		if (tokens.length == 1) {
			// Both expectations are cleared here. A two-token line leaves expectedNumber as it
			// was, which is harmless because character comparison ignores it.
			expectedString = null;
			expectedNumber = null;
			return;
		}

		// Two tokens on line? We have a keyword and single quoted value.
		if (tokens.length == 2) {
			// The length check rejects a lone quote, which both starts and ends with "'". The
			// empty value '' is still allowed.
			if (!(tokens[1].startsWith("'") && tokens[1].endsWith("'") && tokens[1].length() > 1)) {
				output.println("Bad character value in keyword line: " + line);
				close();
				System.exit(7);
			}

			expectedString = tokens[1].substring(1, tokens[1].length() - 1);
			unit = characterUnit;
			return;
		}

		unit = mach.getKeywords().getUnit(tokens[2].toUpperCase());

		if (unit == null) {
			output.println("Invalid unit on keyword line: " + line);
			close();
			System.exit(7);
		}

		if (unit.getQuantityType().getQuantityTypeInformation().contains("numeric")) {
			// expecting a word
			expectedString = tokens[1];
		} else {

			try {
				// expectedString is cleared before parsing so that check() sees a purely numeric
				// expectation.
				expectedString = null;
				expectedNumber = Double.parseDouble(tokens[1]);
			} catch (NumberFormatException e) {
				output.println("Invalid number on keyword line: " + line);
				close();
				System.exit(7);
			}
		}

	}

	/**
	 * This method processes a Mach QA test case file line that is a test ID
	 * line.
	 *
	 * @param line
	 *            to be processed
	 */
	private void testid(String line) {
		nameCoordinate = line.trim();
		String[] tokens = line.substring(1).split("/");

		// For an "[ODS-Path]" name that contains further slashes, everything up to the last slash
		// becomes the data set name and the last segment becomes the data point. For example,
		// "%[ODS-Path]/a/b/P1" gives "[ODS-Path]/a/b" and "P1".
		if (tokens.length > 2 && tokens[0].equals("[ODS-Path]")) {
			tokens[0] = line.substring(1, line.length() - 1 - tokens[tokens.length - 1].length());
			tokens[1] = tokens[tokens.length - 1];
		}

		dataSetName = mach.createDataSetName(tokens[0]);

		if (dataSetName == null) {
			output.println("************************************");
			output.println("Invalid data set name: " + tokens[0]);
			close();
			System.exit(3);
		}

		// Starting a new test ID lets its first failure write the ID again.
		nameDisplayed = false;

		if (tokens.length < 2) {
			output.println("Data point value missing from line: " + line);
			output.println("Format: Name!Extension/Datapoint");
			close();
			System.exit(1);
		}

		datapoint = tokens[tokens.length - 1];

		MachDataSetCoordinate mdsc = mach.createDataSetCoordinate(datapoint);

		if (mdsc == null) {
			output.println("Data point invalid: " + line);
			close();
			System.exit(1);
		}

		// The result of this call is not kept. Later checks read values through mach.getValues()
		// for the data point set here.
		ArrayList<String> k = new ArrayList<String>();
		k.add("1");
		mach.getResults(tokens[0], tokens[1], k, new ArrayList<String>(), MachValidationLevel.STRICT);

	}

	/**
	 * This method is called to perform the check of a Mach result value.
	 */
	private void check() {
		List<MachKeyword> keywords = new ArrayList<MachKeyword>(1);
		keywords.add(keyword);
		MachDataSetCoordinate coordinate = mach.createDataSetCoordinate(datapoint);
		MachDataSetCoordinates coordinates = new MachDataSetCoordinates();
		// A single coordinate is used as both ends of a one-point range.
		MachDataSetCoordinate[] datapointRange = new MachDataSetCoordinate[2];
		datapointRange[0] = coordinate;
		datapointRange[1] = coordinate;
		coordinates.getRanges().add(datapointRange);
		List<MachRetrievalItem> items = new ArrayList<MachRetrievalItem>(keywords.size());
		for (MachKeyword mk : keywords) {
			items.add(new MachRetrievalItem(mk, null, mk.getName(), null));
		}

		List<List<MachRetrievalValue>> results =  null;
		if( this.uncertaintyType == null ) {
			results = mach.getValues().getResults(coordinates, items);
		} else if (this.uncertaintyType == MachUncertaintyType.MODEL) {
			// Both uncertainty modes request the same multiplier of 2.0. Only SPC mode also names
			// the data set and the coordinate group given after the 'spc' option.
			results = mach.getValues().getUncertaintyResults(coordinates, items, uncertaintyType, null, null, 2.0);
		} else {
			results = mach.getValues().getUncertaintyResults(coordinates, items, uncertaintyType, dataSetName.getName(), spcCoordinatesName.getName(), 2.0);
		}

		// The first keyword value at the first coordinate must exist and carry a double or a
		// string. When it does not, that is correct only for a one-token line, which expects no
		// value.
		if( results == null || results.size() < 1 || results.get(0) == null || results.get(0).size() < 1 || results.get(0).get(0) == null ||
				results.get(0).get(0).getKeywordValue() == null || ( results.get(0).get(0).getKeywordValue().getDoubleValue() == null &&
						results.get(0).get(0).getKeywordValue().getStringValue() == null) ) {
			if( expectedNumber == null && expectedString == null ) {
				return;
			}
			countFailures++;
			output.println( dataSetName.getName() + " / " + coordinate );
			output.println( keyword.getName() + " expected value not produced." );
			display();
			return;
		}
		MachValue value = results.get(0).get(0).getKeywordValue();
		// A one-token line expects the keyword to produce nothing, so any value counts as a
		// failure.
		if( expectedNumber == null && expectedString == null ) {
			if( value.getStringValue() != null || value.getDoubleValue() != null ) {
				output.println( dataSetName.getName() + " / " + coordinate );
				output.println( keyword.getName() + " produced a value when none was expected." );
				display();
				countFailures++;
				return;
			}
		}


		if (!check(value)) {
			MachValue mv = results.get(0).get(0).getKeywordValue();
			output.println( dataSetName.getName() + " / " + coordinate );
			// The produced value is converted into the line's unit, when possible, so that it
			// prints in the same unit as the expectation.
			MachValue converted = MachLib.convert(mv, unit);
			if (converted != null) {
				mv = converted;
			}
			output.println( keyword.getName() + " " +
					(expectedString == null ? expectedNumber : expectedString) + " " + unit.getName() + " " +
					(mv.getDoubleValue() == null ? mv.getStringValue() : mv.getDoubleValue() + " " + mv.getUnit().getName() ) );

			// If the user set up a failure file, then we should write all failed calculated
			// variables to that file along with their data set combination ID
			if (this.failureFile != null) {
				// The test ID is written to the failure file only once, before the first failing
				// keyword under it, giving the grouped layout shown in the constructor.
				if (!nameDisplayed) {
					failureFile.println(nameCoordinate);
					nameDisplayed = true;
				}
				failureFile.println(keyword.getName());
			}
		} else {
			if( uncertaintyType != null ) {
				;
			}
		}

		display();

	}

	/**
	 * Helper print routine.
	 */
	private void display() {
		if (displayMessages) {
			for (String s : mach.getMessages()) {
				output.println(s);
			}
		}
	}

	/**
	 * This method carries out the test of a Mach result value.
	 *
	 * @param resultValue
	 *            Mach result value to be tested.
	 *
	 * @return true on successful test of the result value.
	 */
	private boolean check(MachValue resultValue) {

		Double value = resultValue.getDoubleValue();
		String string = resultValue.getStringValue();
		MachUnit valueUnit = resultValue.getUnit();

		// This failure prints the raw input line only when test is set, because the caller has
		// already printed the data set and coordinate.
		if (value == null && string == null) {
			countFailures++;
			if (test) {
				output.println("Failed calculation: " + line);
			}
			return false;
		}

		// Only two-token lines set unit to characterUnit, so a quoted expectation is compared
		// exactly against the string value.
		if (unit == characterUnit) {
			if (string != null && string.equals(expectedString)) {
				return true;
			}
		} else if (valueUnit.getQuantityType().getQuantityTypeInformation().contains("numeric")) {
			MachValue converted = MachLib.convert(resultValue, unit);
			if (converted != null && expectedString != null
					&& expectedString.equals(converted.getStringValue())) {
				return true;
			}
		} else {
			// A numeric result with no expected number, or an expected number with no numeric
			// result, drops through and is counted as a failure.
			if (value == null || expectedNumber == null) {
			} else {
				// An infinite or NaN result never matches, whatever value was expected.
				if (value.isInfinite() || value.isNaN()) {
					// test failed
				} else {
					// The expected number is written in the line's unit, so it is converted into
					// the result's unit before the comparison. Identical unit objects skip that
					// conversion.
					double baseValue = unit == valueUnit ? expectedNumber.doubleValue()
							: mach.getKeywords().convert(valueUnit, unit, expectedNumber.doubleValue());
					// The difference is taken relative to the produced value. A zero result leaves
					// no divisor, so the expected value itself must be within tol of zero.
					double relDiff = (value != 0 ? Math.abs((value.doubleValue() - baseValue) / value.doubleValue())
							: Math.abs(baseValue));
					boolean ok = (relDiff > tol) ? false : true;
					if (ok) {
						return true;
					}
				}
			}
		}

		countFailures++;
		return false;
	}

	/**
	 * Closes the failure file and the Mach, if they are still open.
	 */
	public void close() {
		if (failureFile != null)
			failureFile.close();
		if (mach != null)
			mach.close();
		mach = null;
	}

	/**
	 * Main to run mach_qa from the command line.
	 *
	 * @param args
	 */
	@SuppressWarnings("ucd")
	public static void main(final String[] args) {
		mach_qa program = null;
		try {
			program = new mach_qa(args);
			boolean result = program.process();
			// Exit status 0 means every test passed and 7 means at least one failed. Startup
			// errors also exit with 7.
			System.exit(result ? 0 : 7);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (program != null)
				program.close();
		}
	}

}
