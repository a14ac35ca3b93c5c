package com.britenor.mach.impl.corba.servlet;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachDiagnosticLevel;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.corba.BAD_DATA_SET;
import com.britenor.mach.corba.BAD_DATA_SET_COORDINATE;
import com.britenor.mach.corba.BAD_DATA_SET_COORDINATES;
import com.britenor.mach.corba.BAD_KEYWORD;
import com.britenor.mach.corba.BAD_OVERRIDES;
import com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES;
import com.britenor.mach.corba.BAD_UUT;
import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.KEYWORD;
import com.britenor.mach.corba.KEYWORDS_RESULT;
import com.britenor.mach.corba.KEYWORD_TYPE;
import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.MachRetrievalPOA;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.corba.VALUE;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.doc_map.MachFindCalculated;
import com.britenor.mach.impl.doc_map.MachFindMeasured;
import com.britenor.mach.impl.doc_map.MachMatchCalcMeas;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachResultsFormatting;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.omg.PortableServer.POA;

/**
 * This class implements the MachRetrieval interface defined by the IDL specification. This class
 * is built on top of the Mach class and works as an adaptor to convert Java data structures to
 * CORBA data structures.
 * 
 */
public class MachCORBAImplementation extends MachRetrievalPOA {
	/**
	 * Mediator class used to get at low level functions
	 */
	protected MachMediator mediator;

	/**
	 * Mach class used to get at high level functions
	 */
	private Mach mach;

	/**
	 * Holds onto the POA used to create this object
	 */
	protected POA rootpoa;

	/**
	 * Set to true if MachCORBAImplementation has been requested to shutdown.
	 */
	private boolean closed;

	/**
	 * DateFormat used to record timing of calls. Formatted as: yyyy-MM-dd_HH:mm:ss.SSS
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");

	/**
	 * Property value that controls whether or not retrievals prefer standalone keywords over
	 * external keywords that have the same name.
	 */
	private boolean preferStandaloneKeyword = false;

	/**
	 * Array of size 1 that holds a REQUEST_OPTION to select the $DATA data set. Used when invoking
	 * getMachResults.
	 */
	private REQUEST_OPTION[] dataOptions;

	/**
	 * Set when the calls are replayed by MachRunReplay.
	 */
	private boolean replayMode;

	/**
	 * The replay log that MachRunReplay reads, logDirectory/replay.nameSegment; null in replay mode.
	 */
	private PrintWriter replayFile;

	/**
	 * Numbers the calls in the replay log.
	 */
	private static int counter = 0;

	/**
	 * Performs initialization for this class. The POA is passed as an argument.
	 * 
	 * @param rootpoa The POA that created this object
	 * @param tag The tag to set on the Mach instance
	 */
	public void initialize(POA rootpoa, String tag) {
		// The system property mach_properties must name a readable properties file. A missing
		// property reaches Paths.get as null and fails before any I/O.
		Path path = Paths.get(System.getProperty("mach_properties"));
		Properties properties = new Properties();
		try {
			BufferedReader br = Files.newBufferedReader(path, Charset.defaultCharset());
			properties.load(br);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new MachRuntimeException("I/O error inputting properties file: "
				+ System.getProperty("mach_properties"), e);
		}

		mach = new Mach(properties);
		mediator = mach.getMach().getMediator();
		mach.setTag(tag);
		this.rootpoa = rootpoa;
		closed = false;
		// Close Mach when the JVM shuts down
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				mach.close();
			}
		});
		// Get property that controls whether or not retrievals prefer standalone
		// keywords over external keywords that have the same name.
		String preferStandaloneKeyword =
				MachLib.getRequiredProperty(
					"com.britenor.mach.util.preferStandaloneKeyword",
					MachLib.getProperties());
		// Any value other than TRUE in any letter case, such as "yes" or "1", leaves standalone
		// keywords not preferred. The value is read from MachLib.getProperties, not from the file
		// loaded above.
		this.preferStandaloneKeyword =
				preferStandaloneKeyword.equalsIgnoreCase("TRUE");
		// Set up $DATA option for retrievals.
		this.dataOptions = new REQUEST_OPTION[1];
		// This single $DATA option is reused by getMachOverrideResults on every call, so it must
		// not be changed per request.
		this.dataOptions[0] = new REQUEST_OPTION();
		this.dataOptions[0].name = "$DATA";
	}

	/**
	 * As initialize(rootpoa, tag), with standard output and error first sent to
	 * logDirectory/servlet.nameSegment and each call written to logDirectory/replay.nameSegment,
	 * unless in replay mode, where output stays on the console and no calls are written.
	 */
	public void initialize(POA rootpoa, String tag, String logDirectory, String nameSegment) {
		if (!replayMode) {
			try {
				PrintStream ps = new PrintStream(Paths.get(logDirectory, "servlet." + nameSegment).toFile());
				System.setOut(ps);
				System.setErr(ps);
				replayFile = new PrintWriter(Files.newBufferedWriter(Paths.get(logDirectory, "replay." + nameSegment)));
			} catch (IOException e) {
				throw new MachRuntimeException("I/O error creating log file in " + logDirectory, e);
			}
		}
		initialize(rootpoa, tag);
	}

	/**
	 * @param replayMode true when the calls are replayed from a log (MachRunReplay)
	 */
	public void setReplayMode(boolean replayMode) {
		this.replayMode = replayMode;
	}

	/**
	 * Writes a call to the replay log as MachRunReplay reads it: a header line, the method name,
	 * then each argument, "null" for a null. Only the calls that come in through the skeleton are
	 * written, not those that the methods make of each other.
	 */
	private synchronized void replay(String invoker, Object... arguments) {
		if (replayFile == null || StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.skip(2).findFirst()).get().getDeclaringClass() != MachRetrievalPOA.class) {
			return;
		}
		replayFile.println("Instance " + (++counter) + " ********************************");
		replayFile.println(invoker);
		replayFields(arguments);
		replayFile.flush();
	}

	/**
	 * Writes values one after another: an array as its length and its elements, a structure as
	 * its fields in order, an enumeration as its number, anything else as its text.
	 */
	private void replayFields(Object... values) {
		for (Object o : values) {
			if (o == null) {
				replayFile.println("null");
			} else if (o instanceof Object[]) {
				replayFile.println(((Object[]) o).length);
				replayFields((Object[]) o);
			} else if (o instanceof boolean[]) {
				replayFile.println(((boolean[]) o).length);
				for (boolean b : (boolean[]) o) {
					replayFile.println(b);
				}
			} else if (o instanceof RETRIEVAL_ITEM) {
				RETRIEVAL_ITEM i = (RETRIEVAL_ITEM) o;
				replayFields(i.nullValue, i.keyword, i.unit, i.defaultUnits, i.expression, i.userEntry);
			} else if (o instanceof KEYWORD) {
				KEYWORD k = (KEYWORD) o;
				replayFields(k.nullValue, k.name, k.description, k.quantityType, k.aliases, k.keywordType.value(), k.unit);
			} else if (o instanceof UNCERTAINTY_TYPE) {
				replayFile.println(((UNCERTAINTY_TYPE) o).value());
			} else if (o instanceof REQUEST_OPTION) {
				replayFields(((REQUEST_OPTION) o).name, ((REQUEST_OPTION) o).description);
			} else if (o instanceof CHECK_SET) {
				replayFields(((CHECK_SET) o).checkName, ((CHECK_SET) o).expressions);
			} else if (o instanceof STANDARDIZED_CHECK_SET) {
				STANDARDIZED_CHECK_SET set = (STANDARDIZED_CHECK_SET) o;
				replayFields(set.name, set.type, set.enabled, set.checks);
			} else {
				replayFile.println(o);
			}
		}
	}

	@Override
	public String[] getDiagnosticResults(String dataSetName, String coordinate, String keywordString)
			throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATE, BAD_KEYWORD {
		replay("getDiagnosticResults", dataSetName, coordinate, keywordString);
		// A null uncertainty type with coverage 0.0 requests diagnostics without uncertainty
		// evaluation.
		return getDiagnosticResults("getDiagnosticResults", dataSetName, coordinate, keywordString,
			0.0, null, null, null, null, MachDiagnosticLevel.VERBOSE, null, null);
	}

	@Override
	public String[] getModelDiagnosticResults(String dataSetName, String coordinate,
			String keywordString, double coverage) throws MACH_EXCEPTION, BAD_DATA_SET,
			BAD_DATA_SET_COORDINATE, BAD_KEYWORD {
		replay("getModelDiagnosticResults", dataSetName, coordinate, keywordString, coverage);
		return getDiagnosticResults("getModelDiagnosticResults", dataSetName, coordinate,
			keywordString, coverage, MachUncertaintyType.MODEL, null, null, null,
			MachDiagnosticLevel.VERBOSE, null, null);
	}

	@Override
	public String[] getCombinedDiagnosticResults(String dataSetName, String coordinate,
			String keywordString, String overrides, UNCERTAINTY_TYPE uncertaintyType,
			String spcCoordinates, String spcDataSet, double coverage) throws BAD_DATA_SET,
			BAD_DATA_SET_COORDINATE, BAD_OVERRIDES, BAD_SPC_DATA_SET_COORDINATES, MACH_EXCEPTION,
			BAD_KEYWORD {
		replay("getCombinedDiagnosticResults", dataSetName, coordinate, keywordString, overrides, uncertaintyType,
			spcCoordinates, spcDataSet, coverage);
		MachUncertaintyType uncertainty = null;
		String spcSet = null;
		String spcCoord = null;

		// Code 0 selects MODEL and code 1 selects SPC; any other code leaves the uncertainty null,
		// meaning none.
		switch (uncertaintyType.value()) {
		case UNCERTAINTY_TYPE._MODEL:
			uncertainty = MachUncertaintyType.MODEL;
			break;
		case UNCERTAINTY_TYPE._SPC:
			uncertainty = MachUncertaintyType.SPC;
			spcSet = spcDataSet;
			spcCoord = spcCoordinates;
			break;
		default:
			break;
		}

		// An empty override name is treated the same as no override.
		if (overrides == null || overrides.isEmpty()) {
			overrides = null;
		}

		return getDiagnosticResults("getCombinedDiagnosticResults", dataSetName, coordinate,
			keywordString, coverage, uncertainty, spcSet, spcCoord, overrides,
			MachDiagnosticLevel.VERBOSE, null, null);
	}

	private String[] getDiagnosticResults(String invoker, String dataSetName, String coordinate,
			String keywordString, double coverage, MachUncertaintyType type, String spcDataSetName,
			String spcCoordinatesName, String overrides, MachDiagnosticLevel level,
			String fileType, String[] file) throws MACH_EXCEPTION, BAD_DATA_SET,
			BAD_DATA_SET_COORDINATE, BAD_KEYWORD {
		// GC is hinted before timing starts so that earlier garbage is less likely to be collected
		// during the timed work.
		System.gc();
		long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		// Thread CPU time is in nanoseconds and counts only this request thread, not work done by
		// other threads.
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + invoker + "(" + dataSetName + ", "
				+ coordinate + ", " + keywordString + ")");
		// Trigger handling is cleared so a simulation trigger left by an earlier call does not
		// apply to this request.
		mediator.getConfigurator().getTriggerHandling().clear();
		mach.clearMessages();

		try {

			// Make sure the file type is valid
			boolean found = false;
			// The file type is matched case-insensitively against the configured list. An unknown
			// type is dropped silently together with its file, and the call falls back to the data
			// set name.
			if (fileType != null) {
				for (String s : getFileTypes()) {
					if (fileType.equalsIgnoreCase(s)) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				fileType = null;
				file = null;
			}

			// Make sure only one of data set name, or file is set
			if (fileType != null && dataSetName != null && !dataSetName.isEmpty()) {
				throw new MACH_EXCEPTION("Data set name and file type are both set",
						"Data set name and file type are both set");
			}

			// Make sure any previously set data file and/or file type is cleared
			mediator.getGeneralStorage().remove(
				"MachAbstractFileDataStore.dataFile");
			mediator.getGeneralStorage().remove(
				"MachAbstractFileDataStore.dataFileType");

			// If there is a value for file type, replace data file and/or file type with values
			// supplied
			if (fileType != null) {
				mediator.getGeneralStorage().put("MachAbstractFileDataStore.dataFile", file);
				mediator.getGeneralStorage().put(
					"MachAbstractFileDataStore.dataFileType", fileType);
			}

			// Get the data set name
			MachDataSetName dsn = mach.createDataSetName(dataSetName);
			// if we can't get a valid DataSetName and no file type is set, create a BAD_DATA_SET
			// exception
			if (dsn == null && fileType == null) {
				this.displayMessages();
				throw new BAD_DATA_SET(dataSetName, "");
			}
			MachDataSetCoordinate mdsc = mach.createDataSetCoordinate(coordinate);
			if (mdsc == null) {
				this.displayMessages();
				throw new BAD_DATA_SET_COORDINATE(dataSetName, coordinate);
			}

			// Create a keyword and make sure it is valid
			MachKeyword keyword = mach.getKeywords().getKeyword(keywordString);
			if (keyword == null) {
				this.displayMessages();
				throw new BAD_KEYWORD(keywordString,
					"");
			}

			// Get the SPC data set coordinates name
			MachDataSetCoordinatesName spcCoordinates = null;
			if (spcCoordinatesName != null) {
				spcCoordinates = new MachDataSetCoordinatesName(spcCoordinatesName);
				// The name is kept only if coordinates of that name exist; otherwise the request
				// fails as a bad SPC data set.
				spcCoordinates = mach.getCoordinates(spcCoordinates) != null ? spcCoordinates : null;
				if (spcCoordinates == null) {
					this.displayMessages();
					throw new BAD_DATA_SET("SPC DATASET", spcCoordinatesName);
				}
			}

			// A new temporary HTML file is created for every call; the diagnostic output is
			// written there and read back as UTF-8 lines.
			Path htmlFile = Files.createTempFile("mach_diagnose_", ".html");
			List<String> result;
			try {
			String diagramDirectory =
					MachLib.getRequiredProperty(
						"com.britenor.mach.diagnose.uutImages",
						mediator.getProperties());

			mach.getValues().getDiagnosticResults(mdsc, keyword, type, spcDataSetName,
				spcCoordinatesName, coverage, level, null, htmlFile, diagramDirectory, overrides);
			result =
					Files
						.readAllLines(htmlFile, StandardCharsets.UTF_8);
			} finally {
				Files.deleteIfExists(htmlFile);
			}

			// print to sysout elapsed wall clock time and cpu time
			System.out.println("end: " + df.format(new Date())
					+ System.getProperty("line.separator") + invoker + "(" + dataSetName + ", "
					+ coordinate + ", " + keywordString + ")"
					+ System.getProperty("line.separator") + "elapsed: "
					+ (System.nanoTime() - start) + System.getProperty("line.separator")
					+ "cpu time: "
					+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
			// One array element per line of the generated HTML.
			return result.toArray(new String[result.size()]);
		} catch (MachRuntimeException ex) {
			ex.printStackTrace();
			throw new MACH_EXCEPTION(ex.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new MACH_EXCEPTION(e.getMessage(),
					"Failed to create mach_diagnose temporary html file");
		}
	}

	@Override
	public String[] getStringResults(String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems) throws MACH_EXCEPTION, BAD_DATA_SET,
			BAD_DATA_SET_COORDINATES {
		replay("getStringResults", dataSetName, coordinates, retrievalItems);

		// Call the version of getStringResults that will return just the results.
		String[][] rr = null;
		try {
			// An empty override string becomes null and NONE becomes a null uncertainty type
			// inside getFileResults. With no request options or checks, the output is the table
			// format. The keyword row shows units unless standalone keywords are preferred.
			rr = getFileResults(dataSetName, coordinates, retrievalItems, "",
					UNCERTAINTY_TYPE.NONE, "", "",
					0.0d, !preferStandaloneKeyword, new REQUEST_OPTION[0], new CHECK_SET[0],
					new STANDARDIZED_CHECK_SET[0], null, null);
		} catch (BAD_OVERRIDES ex) {
			ex.printStackTrace();
			throw new MACH_EXCEPTION("Unexpected overrides exception occurred.", ex.toString());
		} catch (BAD_SPC_DATA_SET_COORDINATES ex) {
			ex.printStackTrace();
			throw new MACH_EXCEPTION("Unexpected spc exception occurred.", ex.toString());
		}

		// Only the results half is returned; the uncertainty half is empty because no uncertainty
		// type was requested.
		return rr.length == 0 ? new String[0] : rr[0];
	}

	@Override
	public String[][] getStringModelUncertaintyResults(String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, double coverage) throws MACH_EXCEPTION, BAD_DATA_SET,
			BAD_DATA_SET_COORDINATES {
		replay("getStringModelUncertaintyResults", dataSetName, coordinates, retrievalItems, coverage);
		String[][] rr = null;
		// Call the version of getStringResults that will also return uncertainty.
		try {
			// rr[0] holds the results and rr[1] the model uncertainties at the given coverage.
			rr = getFileResults(dataSetName, coordinates, retrievalItems, "",
					UNCERTAINTY_TYPE.MODEL, "", "",
					coverage, !preferStandaloneKeyword, new REQUEST_OPTION[0], new CHECK_SET[0], new STANDARDIZED_CHECK_SET[0], null, null);
		} catch (BAD_OVERRIDES ex) {
			ex.printStackTrace();
			throw new MACH_EXCEPTION("Unexpected overrides exception occurred.", ex.toString());
		} catch (BAD_SPC_DATA_SET_COORDINATES ex) {
			ex.printStackTrace();
			throw new MACH_EXCEPTION("Unexpected spc exception occurred.", ex.toString());
		}
		return rr;
	}

	/**
	 * Get results from the Mach class with the specified results override.
	 * @param invoker The method that called retrieval
	 * @param dataSetName the DATA SET for the results.
	 * @param coordinates the DATA SET COORDINATES for the results.
	 * @param retrievalItems An array of retrieval items for which to get results.
	 * @param type Type of uncertainty (could be model, SPC or none). null means no uncertainty evaluation.
	 * @param coverage Statistical coverage, used if obtaining model or SPC uncertainties.
	 * @param spcDataSet the DATA SET to use as an SPC model, for SPC uncertainties.
	 * @param spcCoordinates the DATA SET COORDINATES to use as an SPC model, for SPC uncertainties.
	 * @param overrides the name of a RESULTS OVERRIDE to apply when obtaining results.
	 * @return two dimensional array of RETRIEVAL_RESULT objects, one row per result row
	 * @throws MACH_EXCEPTION
	 * @throws BAD_DATA_SET
	 * @throws BAD_DATA_SET_COORDINATES
	 * @throws BAD_OVERRIDES
	 */
	private RETRIEVAL_RESULT[][] getMachOverrideResults(String invoker, String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, MachUncertaintyType type, double coverage, String spcDataSet, String spcCoordinates,
			String overrides)
			throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES, BAD_OVERRIDES {
		return getMachResults(invoker, dataSetName, coordinates, retrievalItems,
				type, coverage, spcDataSet, spcCoordinates, overrides, dataOptions);
	}

	/**
	 * get retrieval items with given UEs
	 * @param retrievalItems CORBA array of retrieval items
	 * @param level validation level to use
	 * @return list of MACH versions of retrieval items
	 */
	private List<MachRetrievalItem> getItems(RETRIEVAL_ITEM[] retrievalItems,
			MachValidationLevel level) {
		// A null item becomes an empty string rather than being skipped, so validated item i still
		// matches input item i.
		String[] retrievalStrings = new String[retrievalItems.length];
		for (int i = 0; i < retrievalItems.length; i++) {
			retrievalStrings[i] = retrievalItems[i].nullValue ? ""
					: retrievalItems[i].userEntry;
		}
		return mach.getValues().validateRetrievalItems(Arrays.asList(retrievalStrings), level);
	}

	/**
	 * Get results from the Mach class. Return a two
	 * dimensional array of RETRIEVAL_RESULT CORBA objects.
	 * @param invoker calling method or client
	 * @param dataSetName the DATA SET for the results.
	 * @param coordinates the DATA SET COORDINATES for the results.
	 * @param retrievalItems An array of retrieval items for which to get results.
	 * @param type Type of uncertainty (could be model, SPC or none). null means no uncertainty evaluation.
	 * @param coverage Statistical coverage, used if obtaining model or SPC uncertainties.
	 * @param spcDataSet the DATA SET to use as an SPC model, for SPC uncertainties.
	 * @param spcCoordinates the DATA SET COORDINATES to use as an SPC model, for SPC uncertainties.
	 * @param overrides the name of a RESULTS OVERRIDE to apply when obtaining results.
	 * @param requestOptions An array of options for the results.
	 * @return two dimensional array of RETRIEVAL_RESULT objects, one row per result row
	 * @throws MACH_EXCEPTION
	 * @throws BAD_DATA_SET
	 * @throws BAD_DATA_SET_COORDINATES
	 * @throws BAD_OVERRIDES
	 */
	private RETRIEVAL_RESULT[][] getMachResults(String invoker, String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, MachUncertaintyType type, double coverage, String spcDataSet, String spcCoordinates,
				String overrides, REQUEST_OPTION[] requestOptions)
			throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES, BAD_OVERRIDES {
		// hint to garbage collector
		System.gc();
		// get wall clock time
		long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());

		// Make sure that the simulation trigger is not active.
		mediator.getConfigurator().getTriggerHandling().clear();

		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + invoker + "(" + dataSetName + ", "
				+ coordinates + ", " + retrievalItems + ")");
		// Get retrieval items
		List<MachRetrievalItem> items =
				getItems(retrievalItems, MachValidationLevel.FORGIVING);
		// Retrieval problems come back as a null list here, not as exceptions, and are answered
		// with an empty array below; rejected overrides and empty coordinates throw.
		List<List<MachRetrievalValue>> results = getRetrievalValues("getMachResults", dataSetName, coordinates,
				spcDataSet, spcCoordinates, coverage, items, overrides, type);
		try {
			if (results == null) {
				return new RETRIEVAL_RESULT[0][0];
			}
			RETRIEVAL_RESULT[][] rr = new RETRIEVAL_RESULT[results.size()][];
			for (int i = 0; i < rr.length; i++) {
				// Set the inner size of the retrieval result array
				if (results.get(i) == null) {
					rr[i] = new RETRIEVAL_RESULT[0];
				} else {
					// The row width comes from the results. Each cell j is paired with
					// items.get(j), so a row must have no more cells than there are retrieval
					// items.
					rr[i] = new RETRIEVAL_RESULT[results.get(i).size()];
				}
				for (int j = 0; j < rr[i].length; j++) {
					rr[i][j] = toCORBARetrievalValue(results.get(i).get(j), items.get(j));
				}
				// release the results value associated with this row so that they may be garbage
				// collected
				results.set(i, null);
				// hint to garbage collector every 1000 rows
				if ((i % 1000) == 0) {
					System.gc();
				}
			}
			// Overrides applied temporarily in getRetrievalValues are removed so they do not carry
			// over into the next request.
			if (overrides != null) {
				mach.clearTemporaryOverrides();
			}
			// print to sysout elapsed wall clock time and cpu time
			System.out.println("end: " + df.format(new Date())
					+ System.getProperty("line.separator") + invoker + "(" + dataSetName + ", "
					+ coordinates + ", " + retrievalItems + ")"
					+ System.getProperty("line.separator") + "elapsed: "
					+ (System.nanoTime() - start) + System.getProperty("line.separator")
					+ "cpu time: "
					+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
			return rr;
		} catch (MachRuntimeException ex) {
			this.displayMessages();
			ex.printStackTrace();
			throw new MACH_EXCEPTION(ex.getMessage());
		}
	}

	/**
	 * Get results from the Mach class. Return a two
	 * dimensional array of String objects. These strings are in CSV format when checks or
	 * sections other than $DATA are requested, otherwise in a table format.
	 * 
	 * @param invoker
	 * @param dataSetName Name of data set
	 * @param coordinates Data set coordinates
	 * @param retrievalItems Retrieval items to be retrieved
	 * @param type Type of uncertainty (could be model, SPC or none). null means no uncertainty evaluation.
	 * @param coverage Statistical coverage, used if type is not null
	 * @param spcDataSet Data set to use as SPC model
	 * @param spcCoordinates Coordinates within data set to use as SPC model
	 * @param includeUnitsInKeywordRow Whether or not to use keyword:unit as the first row.
	 * @return The first entry holds the results, the second the uncertainties (empty if type is
	 *         null).
	 * @throws MACH_EXCEPTION
	 * @throws BAD_DATA_SET
	 * @throws BAD_DATA_SET_COORDINATES
	 */
	private String[][] getMachStringResults(String invoker, String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, MachUncertaintyType type, double coverage, String spcDataSet,
			String spcCoordinates, String overrides, boolean includeUnitsInKeywordRow, List<MachDataSection> options,
			List<MachCheckSet> userChecks, List<MachStandardizedCheckSets> standardizedChecks, boolean validateDataSetName)
			throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES {
		// hint to garbage collector
		System.gc();
		// get wall clock time
		long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());

		// Make sure that the simulation trigger is not active.
		mediator.getConfigurator().getTriggerHandling().clear();

		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + invoker + "(" + dataSetName + ", "
				+ coordinates + ", " + retrievalItems);
		if (type != null && type == MachUncertaintyType.MODEL) {
			System.out.println("coverage: " + coverage);
		} else if (type != null && type == MachUncertaintyType.SPC) {
			System.out.println("coverage: " + coverage + " spcDataSet: " + spcDataSet
					+ " spcCoordinates: " + spcCoordinates);
		}
		if (overrides != null) {
			System.out.println("overrides: " + overrides);
		}
		// The data set left by an earlier request is cleared before this request names its own.
		mach.getMach().setDataSet(null);
		// Get data set
		MachDataSetName dsn = mach.createDataSetName(dataSetName);
		// if we can't get a valid DataSetName and it is specified to do so, create a BAD_DATA_SET
		// exception
		if (dsn == null && validateDataSetName) {
			throw new BAD_DATA_SET("DataSetName was not set properly",
					"bad dataset provided");
		}
		// Get data set coordinates
		MachDataSetCoordinates mdsc = mach.getCoordinates(coordinates);
		// Coordinates must resolve to at least one range; an empty selection is rejected before
		// any retrieval.
		if (mdsc == null || mdsc.getRanges() == null || mdsc.getRanges().isEmpty()) {
			throw new BAD_DATA_SET_COORDINATES(
					"DataSetCoordinates was not set properly", "bad coordinates provided");
		}
		// Get retrieval items
		List<String> retrievalStrings = new ArrayList<String>(retrievalItems.length);
		for (RETRIEVAL_ITEM ri : retrievalItems) {
			retrievalStrings.add(ri.nullValue ? ""
					: ri.userEntry);
		}
		// Inline overrides from an earlier request are cleared so they cannot affect these
		// results.
		mediator.getInlineOverrides().clearOverrides();
		// Get the results using mach method
		MachRetrievalResults mrr =
				mach.getResults(dataSetName, coordinates, retrievalStrings,
					MachValidationLevel.FORGIVING, options, Double.valueOf(coverage), type, spcDataSet,
					spcCoordinates, overrides, userChecks, standardizedChecks);
		if (mrr == null || mrr.getRetrievalValues() == null) {
			// A missing result yields a zero-length outer array, not the usual two entries.
			return new String[0][0];
		}
		String[][] rr = new String[2][];
		// CSV output is used when any checks are requested, or when the sections are anything
		// other than empty or exactly [DATA]. For example, [DATA] gives the table format, while
		// [DATA, another section] gives CSV.
		if ((userChecks != null && !userChecks.isEmpty())
			|| (standardizedChecks != null && !standardizedChecks.isEmpty())
			|| (options != null && options.size() != 0
					&& !(options.size() == 1 && options.get(0) == MachDataSection.DATA))) {
			// obtain CSV outputs
			List<String> csvLines = mrr.toCSV(includeUnitsInKeywordRow, false);
			rr[0] = csvLines.toArray(new String[csvLines.size()]);
			// If the type is none, then set the uncertainties results to the empty string array.
			if (type != null) {
				csvLines = mrr.toCSV(includeUnitsInKeywordRow, true);
				rr[1] = csvLines.toArray(new String[csvLines.size()]);
			} else {
				rr[1] = new String[0];
			}
		} else {
			// obtain table outputs
			List<List<MachRetrievalValue>> results = mrr.getRetrievalValues();
			MachResultsFormatting formatting =
					new MachResultsFormatting(!includeUnitsInKeywordRow);
			List<String> strings = formatting.getResults(results, false, mrr.getRetrievalItems());
			rr[0] = strings.toArray(new String[0]);
			// If the type is none, then set the uncertainties results to the empty string array.
			if (type != null) {
				strings = formatting.getResults(results, true, mrr.getRetrievalItems());
				rr[1] = strings.toArray(new String[0]);
			} else {
				rr[1] = new String[0];
			}
		}
		if (overrides != null) {
			mach.clearTemporaryOverrides();
		}
		// print to sysout elapsed wall clock time and cpu time
		System.out.println("end: " + df.format(new Date())
				+ System.getProperty("line.separator") + invoker
				+ System.getProperty("line.separator") + "elapsed: "
				+ (System.nanoTime() - start) + System.getProperty("line.separator")
				+ "cpu time: "
				+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
		return rr;
	}

	@Override
	public RETRIEVAL_DATA getRetrievalItems(String[] retrievalStrings) throws MACH_EXCEPTION {
		replay("getRetrievalItems", (Object) retrievalStrings);
		// hint to garbage collector
		System.gc();
		long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + "getRetrievalItems("
				+ Arrays.toString(retrievalStrings) + ")");
		// Items are validated under the UUT name Mach.None.1, not under any UUT set by an earlier
		// request.
		mach.getMach().setUUT("Mach.None.1");
		try {
			List<MachRetrievalItem> lmri =
					mach.getValues().validateRetrievalItems(Arrays.asList(retrievalStrings),
						MachValidationLevel.FORGIVING);
			RETRIEVAL_ITEM[] ri = new RETRIEVAL_ITEM[lmri.size()];
			List<String> errorMessages = new ArrayList<String>(retrievalStrings.length);
			for (int i = 0; i < ri.length; i++) {
				ri[i] = toCORBARetrievalItem(lmri.get(i));
				// An item counts as unresolved when it is null or has no keyword, expression or
				// script.
				if (lmri.get(i) == null || (lmri.get(i).getKeyword() == null
						&& lmri.get(i).getExpression() == null && lmri.get(i).getScript() == null)) {
					// Messages are cleared and the failing entry is validated again on its own, so
					// the collected messages belong only to that entry.
					mediator.clearMessages();
					List<String> problemString = new ArrayList<String>(1);
					problemString.add(retrievalStrings[i]);
					mach.getValues().validateRetrievalItems(problemString,
						MachValidationLevel.FORGIVING);
					List<String> messages = mediator.getMessages();
					StringBuilder sb = new StringBuilder();
					boolean firstTime = true;
					for (String s : messages) {
						if (firstTime) {
							firstTime = false;
						} else {
							sb.append("\n");
						}
						sb.append(s);
					}
					// The errors list stays parallel to ri: there is one entry per item, and the
					// entry is empty when the item resolved.
					errorMessages.add(sb.toString());
				} else {
					errorMessages.add("");
				}
			}
			String[] errors = errorMessages.toArray(new String[errorMessages.size()]);
			// print to sysout elapsed wall clock time and cpu time
			System.out.println("end: " + df.format(new Date())
					+ System.getProperty("line.separator") + "getRetrievalItems("
					+ Arrays.toString(retrievalStrings) + ")"
					+ System.getProperty("line.separator") + "elapsed: "
					+ (System.nanoTime() - start) + System.getProperty("line.separator")
					+ "cpu time: "
					+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
			return new RETRIEVAL_DATA(ri, errors);
		} catch (MachRuntimeException ex) {
			this.displayMessages();
			ex.printStackTrace();
			throw new MACH_EXCEPTION(ex.getMessage());
		}
	}

	@Override
	public String[] getUUTNames() throws MACH_EXCEPTION {
		replay("getUUTNames");
		// hint to garbage collector
		System.gc();
		// get wall clock time
		long start = System.nanoTime();
		// get thread cpu time
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + "getUUTNames()");
		mach.clearMessages();
		try {
			List<String> list = mediator.getConfigurator().getMachReleasedLatestUUTs();
			// print to sysout elapsed wall clock time and cpu time
			System.out.println("end: " + df.format(new Date())
					+ System.getProperty("line.separator") + "getUUTNames()"
					+ System.getProperty("line.separator") + "elapsed: "
					+ (System.nanoTime() - start) + System.getProperty("line.separator")
					+ "cpu time: "
					+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
			return list.toArray(new String[list.size()]);
		} catch (Exception ex) {
			this.displayMessages();
			ex.printStackTrace();
			throw new MACH_EXCEPTION(ex.getMessage());
		}
	}

	@Override
	public KEYWORD[] getCalculatedKeywords(String uutName) throws MACH_EXCEPTION, BAD_UUT {
		replay("getCalculatedKeywords", uutName);
		// hint to garbage collector
		System.gc();
		// get wall clock time
		long start = System.nanoTime();
		// get thread cpu time
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + "getCalculatedKeywords(" + uutName
				+ ")");
		mach.clearMessages();
		try {
			List<MachKeyword> list = mach.getCalculatedKeywords(uutName);
			if (list == null) {
				this.displayMessages();
				throw new BAD_UUT(uutName, "");
			}
			KEYWORD[] result = new KEYWORD[list.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = toCORBAKeyword(list.get(i));
			}
			// print to sysout elapsed wall clock time and cpu time
			System.out.println("end: " + df.format(new Date())
					+ System.getProperty("line.separator") + "getCalculatedKeywords("
					+ uutName + ")" + System.getProperty("line.separator") + "elapsed: "
					+ (System.nanoTime() - start) + System.getProperty("line.separator")
					+ "cpu time: "
					+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
			return result;
		} catch (MachRuntimeException ex) {
			this.displayMessages();
			ex.printStackTrace();
			throw new MACH_EXCEPTION(ex.getMessage());
		}
	}

	/**
	 * Convert from MachKeyword to CORBA KEYWORD object
	 * @param mk MachKeyword to be converted
	 * @return CORBA KEYWORD object representing MachKeyword
	 */
	public static KEYWORD toCORBAKeyword(MachKeyword mk) {
		KEYWORD k = new KEYWORD();
		// IDL strings cannot be marshalled as null, so absent fields become empty strings and
		// nullValue records a missing keyword.
		k.nullValue = mk == null;
		k.name = mk != null && mk.getName() != null ? mk.getName() : "";
		k.description =
				mk != null && mk.getDescription() != null ? mk.getDescription() : "";
		k.quantityType =
				mk != null && mk.getQuantityType() != null
						&& mk.getQuantityType().getName() != null ? mk.getQuantityType()
					.getName() : "";
		k.aliases =
				mk != null && mk.getAliases() != null ? mk.getAliases().toArray(
					new String[mk.getAliases().size()]) : new String[0];
		k.keywordType = toCORBAKeywordType(mk);
		// A unit is reported only when the keyword has a quantity type, even if a default unit
		// exists.
		k.unit =
				mk != null && mk.getQuantityType() != null
						&& mk.getDefaultUnit() != null && mk.getDefaultUnit().getName() != null ? mk
					.getDefaultUnit().getName() : "";
		return k;
	}

	/**
	 * Convert from MachKeyword to CORBA KEYWORD_TYPE object
	 * @param mk MachKeyword
	 * @return CORBA KEYWORD_TYPE object
	 */
	public static KEYWORD_TYPE toCORBAKeywordType(MachKeyword mk) {
		// 2 unless the keyword is an external channel (0), an external parameter (1) or
		// non-validated (3)
		int keywordType = KEYWORD_TYPE._CALCULATED;
		if (mk == null) {
			return KEYWORD_TYPE.from_int(keywordType);
		}
		// External channels map to 0 and external parameters to 1. Non-validated keywords map to
		// 3, and everything else, including null, maps to 2.
		if (mk.getKeywordType() == MachKeyword.KeywordType.EXTERNAL && mk instanceof MachChannelKeyword) {
			keywordType = KEYWORD_TYPE._CHANNEL;
		} else if (mk.getKeywordType() == MachKeyword.KeywordType.EXTERNAL && mk instanceof MachParameterKeyword) {
			keywordType = KEYWORD_TYPE._PARAMETER;
		} else if (mk instanceof MachNonValidatedKeyword) {
			keywordType = KEYWORD_TYPE._NON_VALIDATED;
		}
		return KEYWORD_TYPE.from_int(keywordType);
	}

	@Override
	public String getUUT(String dataSetName, String dataSetCoordinate) throws BAD_DATA_SET,
			BAD_DATA_SET_COORDINATE {
		replay("getUUT", dataSetName, dataSetCoordinate);
		// hint to garbage collector
		System.gc();
		// get wall clock time
		long start = System.nanoTime();
		// get thread cpu time
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + "getUUT(" + dataSetName + ", "
				+ dataSetCoordinate + ")");
		mach.clearMessages();
		// Make sure the data set is valid
		MachDataSetName dsn = mach.createDataSetName(dataSetName);
		if (dsn == null) {
			this.displayMessages();
			throw new BAD_DATA_SET(dataSetName, "");
		}
		// Now try to initialize the coordinate
		try {
			MachDataSetCoordinate mdsCoordinate = mach.createDataSetCoordinate(dataSetCoordinate);
			if (mdsCoordinate == null) {
				this.displayMessages();
				throw new BAD_DATA_SET_COORDINATE(dataSetName, dataSetCoordinate);
			}
			// Initialising the coordinate sets the UUT name on the configurator, which is read
			// back below.
			mach.getValues().initializeCoordinate(mdsCoordinate);
		} catch (IllegalArgumentException ex) {
			this.displayMessages();
			throw new BAD_DATA_SET_COORDINATE(dataSetName, dataSetCoordinate);
		}
		String result = mediator.getConfigurator().getUutName();
		// print to sysout elapsed wall clock time and cpu time
		System.out.println("end: " + df.format(new Date())
				+ System.getProperty("line.separator") + "getUUT(" + dataSetName + ", "
				+ dataSetCoordinate + ")" + System.getProperty("line.separator")
				+ "elapsed: " + (System.nanoTime() - start)
				+ System.getProperty("line.separator") + "cpu time: "
				+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
		// A coordinate with no UUT gives an empty string, since null cannot be returned over
		// CORBA.
		if (result == null) {
			return "";
		}
		return result;
	}

	@Override
	public String[] getUUTs(String dataSetName, String dataSetCoordinates) throws BAD_DATA_SET,
			BAD_DATA_SET_COORDINATES {
		replay("getUUTs", dataSetName, dataSetCoordinates);
		// hint to garbage collector
		System.gc();
		// get wall clock time
		long start = System.nanoTime();
		// get thread cpu time
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
		// print start time to sysout
		System.out.println("start: " + df.format(new Date())
				+ System.getProperty("line.separator") + "getUUTs(" + dataSetName + ", "
				+ dataSetCoordinates + ")");
		mach.clearMessages();
		// Make sure the data set is valid
		MachDataSetName dsn = mach.createDataSetName(dataSetName);
		if (dsn == null) {
			this.displayMessages();
			throw new BAD_DATA_SET(dataSetName, "");
		}
		// Now try to initialize the coordinates
		try {
			MachDataSetCoordinates mdsCoordinates = mach.getCoordinates(dataSetCoordinates);
			if (mdsCoordinates == null || mdsCoordinates.getRanges().isEmpty()) {
				this.displayMessages();
				throw new BAD_DATA_SET_COORDINATES(dataSetName, dataSetCoordinates);
			}
			// The set removes duplicates when several coordinates share a UUT, and the order of
			// the returned names is not defined.
			Set<String> referencedUUTS = new HashSet<String>();
			Iterator<MachDataSetCoordinate> iter = mdsCoordinates.iterator();
			while (iter.hasNext()) {
				MachDataSetCoordinate mdsCoordinate = iter.next();
				// Each coordinate is initialised in turn, and the UUT name is read before the next
				// one replaces it.
				mach.getValues().initializeCoordinate(mdsCoordinate);
				String result = mediator.getConfigurator().getUutName();
				if (result != null) {
					referencedUUTS.add(result);
				}
			}
			// print to sysout elapsed wall clock time and cpu time
			System.out.println("end: " + df.format(new Date())
					+ System.getProperty("line.separator") + "getUUTs(" + dataSetName + ", "
					+ dataSetCoordinates + ")" + System.getProperty("line.separator")
					+ "elapsed: " + (System.nanoTime() - start)
					+ System.getProperty("line.separator") + "cpu time: "
					+ (threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
			return referencedUUTS.toArray(new String[referencedUUTS.size()]);
		} catch (IllegalArgumentException ex) {
			this.displayMessages();
			throw new BAD_DATA_SET_COORDINATES(dataSetName, dataSetCoordinates);
		}
	}

	/**
	 * Close the Mach reference, mark this object as closed and notify any threads waiting
	 * on this object.
	 */
	public void close() {
		// Mach is closed outside the lock; only the flag update and the notify need the monitor
		// held by waitUntilSignaled.
		mach.close();
		synchronized (this) {
			closed = true;
			this.notify();
		}
	}

	/**
	 * Wait until the close method is called.
	 */
	public void waitUntilSignaled() throws InterruptedException {
		synchronized (this) {
			// closed is checked and set under the same lock, so a close() that happens before this
			// call is seen and the thread does not wait for a notify that already happened.
			if (!closed) {
				System.out.println("Waiting for shutdown signal");
				this.wait();
			}
		}
	}

	/**
	 * Convert from MachRetrievalItem to CORBA RETRIEVAL_ITEM object
	 * @param item MachRetrievalItem to be converted
	 * @return CORBA RETRIEVAL_ITEM representing input MachRetrievalItem
	 * @throws MACH_EXCEPTION Thrown if the input is bad
	 */
	private RETRIEVAL_ITEM toCORBARetrievalItem(MachRetrievalItem item) throws MACH_EXCEPTION {
		RETRIEVAL_ITEM ri = new RETRIEVAL_ITEM();

		ri.nullValue = item == null;
		// A null item still gets a KEYWORD object, flagged as null, because the CORBA structure
		// cannot hold null.
		ri.keyword = item == null ? toCORBAKeyword(null) : toCORBAKeyword(item.getKeyword());
		ri.unit =
				item != null && item.getUnit() != null && item.getUnit().getName() != null ? item
					.getUnit().getName() : "";
		ri.expression = item != null && item.getExpression() != null ? (item.getExpression()
				.getExpressionString() == null ? "" : item
				.getExpression().getExpressionString()) : "";
		// NONE is sent when no default unit can be found.
		ri.defaultUnits =
				item != null && item.getKeyword() != null
						&& item.getKeyword().getQuantityType() != null
						&& item.getKeyword().getDefaultUnit() != null
						&& item.getKeyword().getDefaultUnit().getName() != null ? item
					.getKeyword().getDefaultUnit().getName() : "NONE";
		ri.userEntry =
				item != null && item.getUserEntry() != null ? item.getUserEntry()
						: "";
		// An alias is appended to the user entry; for example, entry "kw" with alias "a" is sent
		// as "kw -> a".
		if (item != null && item.getAlias() != null) {
			ri.userEntry = ri.userEntry + " -> " + item.getAlias();
		}
		return ri;
	}

	/**
	 * Convert from MachValue to VALUE
	 * @param mv MachValue to be converted
	 * @param mri MachRetrievalItem that led to the generation of this value
	 * @return CORBA VALUE representing input MachValue
	 * @throws MACH_EXCEPTION Thrown if the input is bad
	 */
	public static VALUE toCORBAValue(MachValue mv, MachRetrievalItem mri) throws MACH_EXCEPTION {

		VALUE value = new VALUE();

		// A value counts as present when any one of its double, string or object forms is set.
		if (mv != null && (mv.getDoubleValue() != null
			|| mv.getStringValue() != null || mv.getObjectValue() != null)) {
			value.nullValue = false;
			value.valueSource = mv.getValueSource().getName();
			// Without a value unit, the unit is an empty string.
			value.unit = mv.getUnit() != null && mv.getUnit().getName() != null ? mv.getUnit().getName() : "";
			// This branch covers a keyword item with no explicit unit, a non-string value and a
			// source other than STORED_VALUE. The number is sent and the string is left empty.
			if (mri != null && mri.getUnit() == null
					&& mv.getStringValue() == null && mv.getValueSource() != MachValueSources.STORED_VALUE && mri.getKeyword() != null) {
				Double d = mv.getDoubleValue();
				value.numericValue = d == null ? null
						: new com.britenor.mach.corba.Double(d
							.doubleValue());
				value.stringValue = "";
			} else {
				value.numericValue = mv.getDoubleValue() == null ? null
						: new com.britenor.mach.corba.Double(mv.getDoubleValue()
							.doubleValue());
				value.stringValue =
						mv.getStringValue() == null ? "" : mv
							.getStringValue();
			}
		} else {
			// nullValue is true only when the value object itself is missing. A value that exists
			// but is empty is sent as non-null with no number.
			value.nullValue = mv == null;
			value.valueSource =
					mv != null && mv.getValueSource() != null ? mv.getValueSource().getName()
							: "";
			value.numericValue = null;
			// The unit for an empty value comes from the item's unit first, then from the
			// keyword's default unit, and is otherwise empty.
			if (mri != null && mri.getUnit() != null) {
				value.unit = mri.getUnit().getName();
			} else if (mri != null && mri.getKeyword() != null
					&& mri.getKeyword().getDefaultUnit() != null
					&& mri.getKeyword().getDefaultUnit().getName() != null) {
				value.unit = mri.getKeyword().getDefaultUnit().getName();
			} else {
				value.unit = "";
			}
			value.stringValue = "";
		}

		return value;
	}

	/**
	 * Convert from name of MachValueSource "none", "calculated", etc. to a MachValueSource object
	 * @param vs String to be converted
	 * @return MachValueSource with given name
	 */
	public MachValueSources.MachValueSource toMachValueSource(String vs) {
		return mediator.getValueSources().getValueSource(vs);
	}

	/**
	 * Create a RETRIEVAL_RESULT object to represent the provided MachRetrievalValue.
	 * @param value MachRetrievalValue to be converted
	 * @param item MachRetrievalItem used to generate value in the cell
	 * @return CORBA RETRIEVAL_RESULT object representing the MachRetrievalValue
	 * @throws MACH_EXCEPTION Thrown if there is an unexpected run-time error
	 */
	private RETRIEVAL_RESULT toCORBARetrievalValue(MachRetrievalValue value, MachRetrievalItem item)
			throws MACH_EXCEPTION {
		if (value == null) {
			// A missing cell becomes a result whose three parts are all null.
			return new RETRIEVAL_RESULT(null, null, null);
		}
		return new RETRIEVAL_RESULT(toCORBAValue(value.getExpressionValue(), item),
			toCORBAValue(value.getKeywordValue(), item),
			toCORBAValue(value.getUncertainty(), item));
	}

	/**
	 * Print the Mach messages to standard error.
	 */
	private void displayMessages() {
		for (String s : mach.getMessages()) {
			System.err.println(s);
		}
		System.err.flush();
	}

	/**
	 * Get the revision number of Mach being used by the service
	 * @return String specifying the revision number of Mach
	 */
	public String getRevisionNumber() {
		replay("getRevisionNumber");
		return mach.getRevisionNumber();
	}

	/**
	 * Get an array of REQUEST_OPTION objects representing the options for selecting different data
	 * sets for use in getResults
	 * @return array of REQUEST_OPTION objects representing different data sets that may be used by
	 *         getResults
	 */
	@Override
	public REQUEST_OPTION[] getResultOptions() throws MACH_EXCEPTION {
		replay("getResultOptions");
		// There is one option per MachDataSection constant, in enum order. These names are what
		// getFileResults matches request options against.
		ArrayList<REQUEST_OPTION> options = new ArrayList<REQUEST_OPTION>();
		for (MachDataSection mds : MachDataSection.values()) {
			REQUEST_OPTION ro = new REQUEST_OPTION();
			ro.name = mds.getName();
			ro.description = mds.getDescription();
			options.add(ro);
		}
		return options.toArray(new REQUEST_OPTION[options.size()]);
	}

	@Override
	public String[][] getCombinedStringResults(String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, String overrides, UNCERTAINTY_TYPE uncertaintyType,
			String spcCoordinates, String spcDataSet, double coverage,
			boolean includeUnitsInKeywordRow, REQUEST_OPTION[] requestOptions)
			throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES, BAD_OVERRIDES,
			BAD_SPC_DATA_SET_COORDINATES, MACH_EXCEPTION {
		replay("getCombinedStringResults", dataSetName, coordinates, retrievalItems, overrides, uncertaintyType,
			spcCoordinates, spcDataSet, coverage, includeUnitsInKeywordRow, requestOptions);
		return getCombinedStringResultsChecks(dataSetName, coordinates, retrievalItems,
			overrides, uncertaintyType, spcCoordinates, spcDataSet, coverage, includeUnitsInKeywordRow,
			requestOptions, new CHECK_SET[0], new STANDARDIZED_CHECK_SET[0]);
	}

	@Override
	public String[][] getCombinedStringResultsChecks(String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, String overrides, UNCERTAINTY_TYPE uncertaintyType,
			String spcCoordinates, String spcDataSet, double coverage,
			boolean includeUnitsInKeywordRow, REQUEST_OPTION[] requestOptions,
			CHECK_SET[] userChecks, STANDARDIZED_CHECK_SET[] standardChecks) throws BAD_DATA_SET,
			BAD_DATA_SET_COORDINATES, BAD_OVERRIDES, BAD_SPC_DATA_SET_COORDINATES, MACH_EXCEPTION {
		replay("getCombinedStringResultsChecks", dataSetName, coordinates, retrievalItems, overrides,
			uncertaintyType, spcCoordinates, spcDataSet, coverage, includeUnitsInKeywordRow, requestOptions,
			userChecks, standardChecks);
		return getFileResults(dataSetName, coordinates,	retrievalItems, overrides, uncertaintyType,
				spcCoordinates, spcDataSet, coverage, includeUnitsInKeywordRow,	requestOptions,
				userChecks, standardChecks, null, null);
	}

	/**
	 * This method uses the RETRIEVAL_ITEM entries and the given calculated keywords to match
	 * calculated and measured keywords for the specified UUT.
	 * @param uutName the name of the UUT
	 * @param parameters parameter keywords to match
	 * @param channels channel keywords to match
	 * @param items the retrieval items to match against
	 * @return a KEYWORDS_RESULT object containing lists of the matched keywords
	 *         in the parameters and channels and the associated error messages
	 */
	@Override
	public KEYWORDS_RESULT match_calculated_measured(String uutName, String[] parameters,
			String[] channels, RETRIEVAL_ITEM[] items) throws MACH_EXCEPTION {
		replay("match_calculated_measured", uutName, parameters, channels, items);
		// Null items are skipped, so positions in the matcher's results do not line up with
		// positions in the input items.
		List<String> retrievalList = new ArrayList<String>(items.length);
		for (int i = 0; i < items.length; i++) {
			if (!items[i].nullValue) {
				retrievalList.add(items[i].userEntry);
			}
		}
		// Parameters come first and channels after them in the single list given to the matcher.
		List<String> keywords = new ArrayList<String>(parameters.length + channels.length);
		for (String s : parameters) {
			keywords.add(s);
		}
		for (String s : channels) {
			keywords.add(s);
		}
		MachMatchCalcMeas mmcm = new MachMatchCalcMeas(mach);
		String[][] results = mmcm.process(uutName, retrievalList, keywords);
		KEYWORDS_RESULT kr = new KEYWORDS_RESULT();
		kr.parameters = results[0];
		kr.channels = results[1];
		kr.errorMessages = results[2];
		return kr;
	}

	@Override
	public RETRIEVAL_RESULT[][] getRetrievalResults(String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, String overrides, UNCERTAINTY_TYPE uncertaintyType,
			String spcCoordinates, String spcDataSet, double coverage, REQUEST_OPTION[] requestOptions)
			throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES, BAD_OVERRIDES,
			BAD_SPC_DATA_SET_COORDINATES, MACH_EXCEPTION {
		replay("getRetrievalResults", dataSetName, coordinates, retrievalItems, overrides, uncertaintyType,
			spcCoordinates, spcDataSet, coverage, requestOptions);
		MachUncertaintyType uncertainty = null;
		String spcDS = null;
		String spcC = null;

		switch (uncertaintyType.value()) {
		case UNCERTAINTY_TYPE._MODEL:
			uncertainty = MachUncertaintyType.MODEL;
			break;
		case UNCERTAINTY_TYPE._SPC:
			uncertainty = MachUncertaintyType.SPC;
			spcDS = spcDataSet;
			spcC = spcCoordinates;
			break;
		default:
			break;
		}

		// Only an empty name is normalised here; a null name is already treated as no override.
		if (overrides != null && overrides.isEmpty()) {
			overrides = null;
		}

		// File input from an earlier request is cleared, so this retrieval reads the data set
		// named by the caller.
		mediator.getGeneralStorage().remove("MachAbstractFileDataStore.dataFile");
		mediator.getGeneralStorage().remove("MachAbstractFileDataStore.dataFileType");
		mediator.getInlineOverrides().clearOverrides();
		return getMachResults("getRetrievalResults", dataSetName, coordinates, retrievalItems,
				uncertainty, coverage, spcDS, spcC, overrides, requestOptions);
	}

	/**
	 * Get the models for <code>coordinates</code> and obtain the results for
	 * <code>coordinates</code> with <code>items</code>.
	 *
	 * @param invoker A String identifying the caller.
	 * @param dataSetName The name of the data set to obtain.
	 * @param coordinates The name of the data set coordinates to obtain.
	 * @param spcDataSet The name of the data set to use for SPC models, if any.
	 * @param spcCoordinates The name of the data set coordinates (within <code>spcDataSet</code>)
	 *            to use for SPC models, if any.
	 * @param coverage the statistical coverage for obtaining uncertainty.
	 * @param items the items validated from the input arguments.
	 * @param overrides A String holding the name of a results override.
	 * @param type the uncertainty results type to create
	 * @return the result rows, or null if the results could not be obtained.
	 * @throws BAD_DATA_SET if the data set can not be found.
	 * @throws BAD_DATA_SET_COORDINATES if the data set coordinates can not be found or hold no
	 *             coordinate.
	 * @throws BAD_OVERRIDES if the overrides are rejected.
	 */
	private List<List<MachRetrievalValue>> getRetrievalValues(String invoker, String dataSetName,
			String coordinates, String spcDataSet, String spcCoordinates, double coverage,
			List<MachRetrievalItem> items, String overrides, MachUncertaintyType type)
			throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES, BAD_OVERRIDES {
		List<List<MachRetrievalValue>> results = null;
		mach.clearMessages();
		// Make sure the data set is valid
		MachDataSetName dsn = mach.createDataSetName(dataSetName);
		if (dsn == null) {
			this.displayMessages();
			throw new BAD_DATA_SET(dataSetName, "");
		}
		MachDataSetCoordinates mdsc = mach.getCoordinates(coordinates);
		if (mdsc == null) {
			this.displayMessages();
			throw new BAD_DATA_SET_COORDINATES(dataSetName, coordinates);
		}

		// Get the spc data set coordinates, if specified
		MachDataSetCoordinatesName spc = null;
		if (spcCoordinates != null && !spcCoordinates.isEmpty()) {
			spc = new MachDataSetCoordinatesName(spcCoordinates);
			spc = mach.getCoordinates(spc) != null ? spc : null;
			if (spc == null) {
				this.displayMessages();
				throw new BAD_DATA_SET("SPC DATASET", spcCoordinates);
			}
		}
		try {
			Iterator<MachDataSetCoordinate> iter = mdsc.iterator();
			if (!iter.hasNext()) {
				throw new BAD_DATA_SET_COORDINATES(dataSetName, coordinates);
			}
			// Only the first coordinate is initialised here, so the UUT name for the whole request
			// comes from that coordinate.
			MachDataSetCoordinate coordinate = iter.next();
			mach.getValues().initializeCoordinate(coordinate);
			// Try to get the UUT name and set it in mach
			try {
				// This reruns the full public getUUT, with its own GC, logging and a second
				// initialisation of the same coordinate. If the coordinate is rejected, the trace
				// is printed and the UUT set by an earlier call stays on mach.
				String uut = getUUT(dataSetName, coordinate.toString());
				mach.getMach().setUUT(uut);
			} catch (BAD_DATA_SET_COORDINATE e) {
				e.printStackTrace();
			}

			if (overrides != null) {
				List<String> errors = mach.setTemporaryOverrides(overrides, dataSetName, coordinates);
				if (errors != null && errors.size() > 0) {
					StringBuilder sb = new StringBuilder();
					boolean first = true;
					for (String s : errors) {
						if (first) {
							first = false;
						} else {
							sb.append("\n");
						}
						sb.append(s);
					}
					// Temporary overrides are cleared before throwing, so a rejected override name
					// leaves nothing applied to later requests.
					mach.clearTemporaryOverrides();
					throw new BAD_OVERRIDES(sb.toString());
				}
			}
			// A null type means no uncertainty evaluation; any other type goes through the
			// uncertainty path.
			if (type == null) {
				results = mach.getValues().getResults(mdsc, items);
			} else {
				// Get uncertainty results
				results = mach.getValues().getUncertaintyResults(mdsc, items, type, spcDataSet,
					spcCoordinates, coverage);
			}
		} catch (BAD_DATA_SET_COORDINATES | BAD_OVERRIDES e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Get an array of standardized check sets, including constituent check sets and related
	 * information.
	 * @param dataSetName Name of data set
	 * @param coordinates Data set coordinates
	 * @return array of standardized check sets
	 */
	@Override
	public STANDARDIZED_CHECK_SET[] getStandardizedChecks(String dataSetName, String coordinates)
			throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES {
		replay("getStandardizedChecks", dataSetName, coordinates);
		// Get data set
		MachDataSetName dsn = mach.createDataSetName(dataSetName);
		// if we can't get a valid DataSetName
		if (dsn == null) {
			throw new BAD_DATA_SET("DataSetName was not set properly",
					"bad dataset provided");
		}
		MachDataSetCoordinates mdsc = mach.getCoordinates(coordinates);
		if (mdsc == null || mdsc.getRanges() == null || mdsc.getRanges().isEmpty()) {
			throw new BAD_DATA_SET_COORDINATES(
					"DataSetCoordinates was not set properly", "bad coordinates provided");
		}
		List<MachStandardizedCheckSets> standardChecksList =
				mach.getStandardizedChecks(dataSetName, coordinates);
		return convertMachStandardizedCheckSets(standardChecksList);
	}

	/**
	 * Convert a list of MachStandardizedCheckSets to an array of STANDARDIZED_CHECK_SET objects.
	 * @param standardChecksList List of MachStandardizedCheckSets objects
	 * @return array of STANDARDIZED_CHECK_SET objects
	 */
	private STANDARDIZED_CHECK_SET[] convertMachStandardizedCheckSets(List<MachStandardizedCheckSets> standardChecksList) {
		STANDARDIZED_CHECK_SET[] standardChecks = new STANDARDIZED_CHECK_SET[standardChecksList.size()];
		for (int i = 0; i < standardChecksList.size(); i++) {
			standardChecks[i] = new STANDARDIZED_CHECK_SET();
			standardChecks[i].name = standardChecksList.get(i).getName();
			// A check type other than GLOBAL, UUT or MODULE leaves the type field unset.
			if (standardChecksList.get(i).getType() == MachStandardizedCheckSets.StandardizedCheckType.GLOBAL) {
				standardChecks[i].type = "GLOBAL";
			} else if (standardChecksList.get(i).getType() == MachStandardizedCheckSets.StandardizedCheckType.UUT) {
				standardChecks[i].type = "UUT";
			} else if (standardChecksList.get(i).getType() == MachStandardizedCheckSets.StandardizedCheckType.MODULE) {
				standardChecks[i].type = "MODULE";
			}
			standardChecks[i].checks = new CHECK_SET[standardChecksList.get(i).getMappedCheckSets().size()];
			// Every mapped check set is reported as enabled; callers switch sets off by clearing
			// entries in this array.
			standardChecks[i].enabled = new boolean[standardChecks[i].checks.length];
			for (int j = 0; j < standardChecks[i].checks.length; j++) {
				standardChecks[i].enabled[j] = true;
				standardChecks[i].checks[j] = new CHECK_SET();
				standardChecks[i].checks[j].checkName = standardChecksList.get(i).getMappedCheckSets().get(j).getCheckName();
				standardChecks[i].checks[j].expressions = standardChecksList.get(i).getMappedCheckSets().get(j).getExpressions().toArray(
						new String[standardChecksList.get(i).getMappedCheckSets().get(j).getExpressions().size()]);
			}
		}
		return standardChecks;
	}

	/**
	 * Get an array of standardized check sets, including constituent check sets and related
	 * information, when provided a UUT name. getStandardizedChecks(String, String) may be used
	 * instead.
	 * @param uutName Name of UUT
	 * @return array of standardized check sets
	 * @throws MACH_EXCEPTION
	 */
	@Override
	public STANDARDIZED_CHECK_SET[] getStandardizedChecksByUUT(String uutName) throws MACH_EXCEPTION {
		replay("getStandardizedChecksByUUT", uutName);
		List<MachStandardizedCheckSets> standardChecksList = mach.getStandardizedChecks(uutName);
		return convertMachStandardizedCheckSets(standardChecksList);
	}

	/**
	 * This method uses the UUT name and the input measured keywords to find the corresponding
	 * calculated keywords
	 * @param uutName the name of the UUT
	 * @param parameters the parameter keywords for which we are looking for the corresponding
	 *            calculated keywords
	 * @param channels the channel keywords for which we are looking for the corresponding
	 *            calculated keywords
	 * @return a KEYWORDS_RESULT object containing lists of the matched keywords
	 *         respectively in the parameters and channels
	 */
	@Override
	public KEYWORDS_RESULT find_calculated_keywords(String uutName, String[] parameters,
			String[] channels) throws MACH_EXCEPTION {
		replay("find_calculated_keywords", uutName, parameters, channels);
		List<String> measuredKeywordsIn = new ArrayList<String>(parameters.length + channels.length);
		for (int i = 0; i < parameters.length; i++) {
			measuredKeywordsIn.add(parameters[i]);
		}
		for (int i = 0; i < channels.length; i++) {
			measuredKeywordsIn.add(channels[i]);
		}

		MachFindCalculated mfc = new MachFindCalculated(mach);
		String[][] results = mfc.process(uutName, measuredKeywordsIn);
		KEYWORDS_RESULT kr = new KEYWORDS_RESULT();
		kr.parameters = results[0];
		kr.channels = results[1];
		kr.errorMessages = results[2];
		return kr;
	}

	/**
	 * This method uses the RETRIEVAL_ITEM entries to find the corresponding measured keywords
	 * for the specified UUT.
	 * @param uutName the name of the UUT
	 * @param items the retrieval items for which we are looking for the corresponding
	 *            measured keywords
	 * @return a KEYWORDS_RESULT object containing lists of the measured keywords
	 *         respectively in the parameters and channels
	 */
	public KEYWORDS_RESULT find_measured_keywords(String uutName, RETRIEVAL_ITEM[] items)
			throws MACH_EXCEPTION {
		replay("find_measured_keywords", uutName, items);
		List<String> retrievalList = new ArrayList<String>(items.length);
		for (int i = 0; i < items.length; i++) {
			if (!items[i].nullValue) {
				retrievalList.add(items[i].userEntry);
			}
		}
		MachFindMeasured mfm = new MachFindMeasured(mach);
		String[][] results = mfm.process(uutName, retrievalList);
		KEYWORDS_RESULT kr = new KEYWORDS_RESULT();
		kr.parameters = results[0];
		kr.channels = results[1];
		kr.errorMessages = results[2];
		return kr;
	}

	/**
	 * Returns the list of supported data file types.
	 */
	@Override
	public String[] getFileTypes() throws MACH_EXCEPTION {
		replay("getFileTypes");
		try {
			String fileTypeList = mediator.getProperties().getProperty("com.britenor.mach.impl.MachDataFileType");
			// All whitespace is removed before splitting; for example, "a, b " gives ["a", "b"].
			// An unset property gives an empty array.
			return (fileTypeList != null) ? fileTypeList.replaceAll("\\s+", "").split(",") : new String[0];
		} catch (Exception ex) {
			throw new MACH_EXCEPTION("Unexpected exception encountered", ex.toString());
		}

	}

	/**
	 * Get a 2-dimensional array of strings holding results for the given data set coordinates
	 * and retrieval items. Results are placed in the first entry with uncertainties, if
	 * applicable, in the second.
	 * @throws BAD_SPC_DATA_SET_COORDINATES Thrown if the spc parameters were specified but cannot be found.
	 * @throws BAD_OVERRIDES Thrown if the specified override name cannot be found.
	 * @throws BAD_DATA_SET_COORDINATES Thrown if the data set coordinates cannot be found.
	 * @throws BAD_DATA_SET Thrown if the data set cannot be found.
	 * @param dataSetName the DATA SET for the results.
	 * @param coordinates the DATA SET COORDINATES for the results.
	 * @param retrievalItems An array of retrieval items for which to get results.
	 * @param overrides the name of a RESULTS OVERRIDE to apply when obtaining results.
	 * @param uncertaintyType the type of uncertainty (Model, SPC, or None)
	 * @param spcCoordinates spc DATA SET COORDINATES.
	 * @param spcDataSet the spc DATA SET.
	 * @param coverage the statistical coverage for obtaining uncertainties.
	 * @param includeUnitsInKeywordRow whether or not to use keyword:unit in the keyword row
	 * @param requestOptions what sub-parts of the results to send back.
	 * @param userChecks A list of user checks.
	 * @param standardChecks A list of standard checks.
	 * @param fileType The type of data file provided.  Null if database is to be used.
	 * @param file The contents of the file.  Null if database is to be used.
	 * @return two string arrays, containing calculated values,
	 *         and uncertainties if requested.
	 */
	public String[][] getFileResults(String dataSetName, String coordinates,
			RETRIEVAL_ITEM[] retrievalItems, String overrides, UNCERTAINTY_TYPE uncertaintyType,
			String spcCoordinates, String spcDataSet, double coverage,
			boolean includeUnitsInKeywordRow, REQUEST_OPTION[] requestOptions,
			CHECK_SET[] userChecks, STANDARDIZED_CHECK_SET[] standardChecks,
			String fileType, String[] file)
			throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES, BAD_OVERRIDES,
			BAD_SPC_DATA_SET_COORDINATES, MACH_EXCEPTION {
		replay("getFileResults", dataSetName, coordinates, retrievalItems, overrides, uncertaintyType,
			spcCoordinates, spcDataSet, coverage, includeUnitsInKeywordRow, requestOptions, userChecks,
			standardChecks, fileType, file);

		// Make sure the file type is valid
		boolean found = false;
		if (fileType != null) {
			for (String s : getFileTypes()) {
				if (fileType.equalsIgnoreCase(s)) {
					found = true;
					break;
				}
			}
		}
		if (!found) {
			fileType = null;
			file = null;
		}

		// Make sure only one of data set name, or file is set
		if (fileType != null && dataSetName != null && !dataSetName.isEmpty()) {
			throw new MACH_EXCEPTION("Data set name and file type are both set",
					"Data set name and file type are both set");
		}

		// Make sure any previously set data file and/or file type is cleared
		mediator.getGeneralStorage().remove(
			"MachAbstractFileDataStore.dataFile");
		mediator.getGeneralStorage().remove(
			"MachAbstractFileDataStore.dataFileType");

		// If there is a value for file type, replace data file and/or file type with values
		// supplied
		if (fileType != null) {
			mediator.getGeneralStorage().put("MachAbstractFileDataStore.dataFile", file);
			mediator.getGeneralStorage().put(
				"MachAbstractFileDataStore.dataFileType", fileType);
		}

		MachUncertaintyType uncertainty = null;
		String spcSet = null;
		String spcCoord = null;

		switch (uncertaintyType.value()) {
		case UNCERTAINTY_TYPE._MODEL:
			uncertainty = MachUncertaintyType.MODEL;
			break;
		case UNCERTAINTY_TYPE._SPC:
			uncertainty = MachUncertaintyType.SPC;
			spcSet = spcDataSet;
			spcCoord = spcCoordinates;
			break;
		default:
			break;
		}

		if (overrides != null && overrides.isEmpty()) {
			overrides = null;
		}

		ArrayList<MachDataSection> options = new ArrayList<MachDataSection>();

		// Option names are matched exactly and case-sensitively; unknown names are ignored.
		for (REQUEST_OPTION ro : requestOptions) {
			for (MachDataSection mds : MachDataSection.values()) {
				if (mds.getName().equals(ro.name)) {
					options.add(mds);
					break;
				}
			}
		}

		List<MachCheckSet> userCheckSets = new ArrayList<MachCheckSet>(userChecks.length);
		for (CHECK_SET check : userChecks) {
			MachCheckSet checkSet = new MachCheckSet(check.checkName, Arrays.asList(check.expressions), null);
			userCheckSets.add(checkSet);
		}

		List<MachStandardizedCheckSets> standardizedChecks = new ArrayList<MachStandardizedCheckSets>(standardChecks.length);
		for (STANDARDIZED_CHECK_SET standardSet : standardChecks) {
			List<MachCheckSet> checkSets = new ArrayList<MachCheckSet>(userChecks.length);
			if (standardSet.checks.length != standardSet.enabled.length) {
			}
			for (int i = 0; i < standardSet.checks.length; i++) {
				// enabled is read by the same index as checks, and disabled sets are left out of
				// the request.
				if (standardSet.enabled[i]) {
					CHECK_SET check = standardSet.checks[i];
					MachCheckSet checkSet = new MachCheckSet(check.checkName, Arrays.asList(check.expressions), null);
					checkSets.add(checkSet);
				}
			}
			MachStandardizedCheckSets.StandardizedCheckType type = null;
			// A type string other than UUT, GLOBAL or MODULE produces a check set with a null
			// type.
			if (standardSet.type.equals("UUT")) {
				type = MachStandardizedCheckSets.StandardizedCheckType.UUT;
			} else if (standardSet.type.equals("GLOBAL")) {
				type = MachStandardizedCheckSets.StandardizedCheckType.GLOBAL;
			} else if (standardSet.type.equals("MODULE")) {
				type = MachStandardizedCheckSets.StandardizedCheckType.MODULE;
			}
			standardizedChecks.add(new MachStandardizedCheckSets(type, standardSet.name, checkSets));
		}

		// The data set name is validated only when no usable file was supplied.
		return getMachStringResults("getFileResults", dataSetName, coordinates, retrievalItems,
				uncertainty, coverage, spcSet, spcCoord, overrides, includeUnitsInKeywordRow, options, userCheckSets, standardizedChecks, (fileType == null));
	}

	@Override
	public String[] getFileDiagnosticResults(String dataSetName, String coordinate,
			String keywordString, String overrides, UNCERTAINTY_TYPE uncertaintyType,
			String spcCoordinates, String spcDataSet, double coverage, String fileType, String[] file)
			throws BAD_DATA_SET, BAD_DATA_SET_COORDINATE, BAD_OVERRIDES,
			BAD_SPC_DATA_SET_COORDINATES, MACH_EXCEPTION, BAD_KEYWORD {
		replay("getFileDiagnosticResults", dataSetName, coordinate, keywordString, overrides, uncertaintyType,
			spcCoordinates, spcDataSet, coverage, fileType, file);
		MachUncertaintyType uncertainty = null;
		String spcSet = null;
		String spcCoord = null;

		switch (uncertaintyType.value()) {
		case UNCERTAINTY_TYPE._MODEL:
			uncertainty = MachUncertaintyType.MODEL;
			break;
		case UNCERTAINTY_TYPE._SPC:
			uncertainty = MachUncertaintyType.SPC;
			spcSet = spcDataSet;
			spcCoord = spcCoordinates;
			break;
		default:
			break;
		}

		if (overrides == null || overrides.isEmpty()) {
			overrides = null;
		}

		return getDiagnosticResults("getFileDiagnosticResults", dataSetName, coordinate,
			keywordString, coverage, uncertainty, spcSet, spcCoord, overrides,
			MachDiagnosticLevel.VERBOSE, fileType, file);
	}

}
