/*
 * Serves a REST resource under /rest that answers questions about Mach data through one Mach
 * instance shared by all requests. Lookup endpoints return references, calculated keywords, the
 * UUT for a coordinate, standardized check sets and testing configurations. The two POST /results
 * methods share one flow: processAttachments stores any uploaded data file and override lines,
 * checkRequestResultsJson validates the request, an "all" coordinate gets a default range, and
 * checkRequestOptions filters the options. getMachRetrievalResults then queries Mach, and the
 * answer becomes JSON columns or a zip of CSV and HTML files. Because Mach state is shared, each
 * endpoint runs inside a synchronized block, and failures come back as message lists with 400 or
 * 500.
 */
package com.ixbenex.rest;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachDiagnosticLevel;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.MachValueSources.MachValueSource;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachHeaderSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.impl.doc_map.MachFindCalculated;
import com.britenor.mach.impl.doc_map.MachFindMeasured;
import com.britenor.mach.impl.doc_map.MachMatchCalcMeas;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachResultsFormatting;
import com.britenor.mach.util.MachRuntimeException;
import com.ixbenex.mach.rest.RequestCheckSets;
import com.ixbenex.mach.rest.RequestCoordinates;
import com.ixbenex.mach.rest.RequestDataSet;
import com.ixbenex.mach.rest.RequestRange;
import com.ixbenex.mach.rest.RequestResultsJson;
import com.ixbenex.mach.rest.RequestRetrievalTarget;
import com.ixbenex.mach.rest.RequestTestingConfigs;
import com.ixbenex.mach.rest.RequestUncertainty;
import com.ixbenex.mach.rest.ResponseCalculatedKeywords;
import com.ixbenex.mach.rest.ResponseCheckSets;
import com.ixbenex.mach.rest.ResponseKeywords;
import com.ixbenex.mach.rest.ResponseOptionValues;
import com.ixbenex.mach.rest.ResponseOptions;
import com.ixbenex.mach.rest.ResponseReferences;
import com.ixbenex.mach.rest.ResponseRequestOptions;
import com.ixbenex.mach.rest.ResponseResults;
import com.ixbenex.mach.rest.ResponseResultsData;
import com.ixbenex.mach.rest.ResponseResultsJson;
import com.ixbenex.mach.rest.ResponseTestingConfig;
import com.ixbenex.mach.rest.ResponseUUTs;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.EntityPart;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Path("/rest")
public class RestServer {
	public static final String RESULTS_JSON = "application/mach-results+v1+json";
	public static final String RESULTS_ZIP = "application/mach-results+v1+zip";
	public static final String REFERENCES_JSON = "application/mach-references+v1+json";
	public static final String CALC_KEYWORD_JSON = "application/mach-calculatedKeywords+v1+json";
	public static final String UUT_JSON = "application/mach-uut+v1+json";
	public static final String CHECK_SET_JSON = "application/mach-checkSet+v1+json";
	public static final String TEST_CONFIG_JSON = "application/mach-testingConfiguration+v1+json";

	// response error codes
	private static final int BAD_DATA_SET = 400;
	/**
	 * Every input problem maps to 400 and only processing failures map to 500, so the status code
	 * alone does not tell a client which check failed. The messages list in the response body
	 * carries that detail.
	 */
	private static final int BAD_COORDINATES = 400;
	private static final int TOO_MANY_INPUT = 400;
	private static final int SERVER_ERROR = 500;

	private static final int UUT_NOT_FOUND = 400;
	private static final int BAD_USER_INPUT = 400;
	private static final int EMPTY_KEYWORD_AND_RETRIEVAL_LIST = 400;
	private static final int EMPTY_UUT = 400;
	private static final int BAD_KEYWORD = 400;

	/**
	 * Returned when a temporary CSV, HTML or zip file cannot be written or read back, as opposed
	 * to SERVER_ERROR, which reports an empty retrieval.
	 */
	private static final int FILE_PROCESS_ERROR = 500;
	private static final int EMPTY_RETRIEVAL_TARGETS = 400;
	private static final int EMPTY_COORDINATES = 400;
	private static final int EMPTY_DATA_SET = 400;
	private static final int EMPTY_RETRIEVAL_STRINGS = 400;
	private static final int EMPTY_CHECKSETS = 400;

	private static final int MODE_ERROR = 400;
	private static final int TOO_MANY_RETRIEVAL_TARGETS = 400;
	private static final int REFERENCE_NOT_FOUND = 400;
	private static final int ALL_AND_RANGE_IN_COORDINATES = 400;

	/**
	 * Used only by /uuts, which accepts exactly one dataset and one coordinate per target.
	 */
	private static final int MULTIPLE_DATASETS_OR_COORDINATES = 400;

	/**
	 * Only initializeMach and getReferences lock this object. Every other endpoint locks
	 * staticMach instead, so a /references call can run at the same time as a data request.
	 */
	private static final Object staticLock = new Object();
	/**
	 * One Mach instance is built when the class loads and is shared by every request. Data
	 * endpoints and /uuts synchronize on this object and the other lookup endpoints on staticLock, so Mach state
	 * such as overrides, messages and general storage is reset at the start of each locked
	 * request.
	 */
	private static final Mach staticMach = initializeMach();

	/**
	 * Builds the shared Mach while the class is loading. The path comes from the system property
	 * mach_properties, which must be set before first use: if it is missing, Paths.get receives
	 * null and throws. Any exception here escapes the static initializer, so the class fails to
	 * load and no endpoint works. The properties file is read with the platform default charset.
	 */
	private static Mach initializeMach() {
		synchronized (staticLock) {
			java.nio.file.Path path = Paths.get(System.getProperty("mach_properties"));

			try (BufferedReader br = Files.newBufferedReader(path, Charset.defaultCharset())) {
				Properties properties = new Properties();
				properties.load(br);

				Mach mach = new Mach(properties);
				mach.setTag("Mach.BasePAM");
				return mach;
			} catch (IOException e) {

				e.printStackTrace();
				throw new MachRuntimeException(
						"I/O error inputting properties file: " + System.getProperty("pam_properties"), e);
			}
		}
	}

	/**
	 * Searches by reference identity (==), not equals, so a source is found only if it is the very
	 * instance held in the list. It returns the list position, or -1 when there is no match.
	 * setResponseResultsJson uses this index to encode each value's source as a number. The list
	 * comes from a new MachValueSources, built the same way as the name list that
	 * /references?value=MachValueSource returns.
	 */
	private static int getValueSourceIndex(List<MachValueSource> valueSourcesList, MachValueSource valueSource) {
		int i = 0;
		for (MachValueSource machValueSource : valueSourcesList) {
			if (machValueSource == valueSource) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Builds the comma-separated coordinate string that Mach parses. Each range becomes
	 * "start-end", or just "start" when its end is empty. For example, ranges (10,20) and (35,"")
	 * give "10-20,35". The dataSetIndex argument does not affect the output.
	 * checkRequestResultsJson calls this only after hasRetrievalData has required a range on the
	 * first coordinate, so the builder holds text when the trailing comma is trimmed.
	 */
	private static StringBuilder checkCoordinates(RequestRetrievalTarget inRetrievalTarget, int dataSetIndex) {
		StringBuilder machCoordinates = new StringBuilder();

		for (int k = 0; k < inRetrievalTarget.getCoordinates().size(); k++) {
			// The inner bound is the range count of coordinate k itself, so every range of every
			// coordinate is included.
			for (int l = 0; l < inRetrievalTarget.getCoordinates().get(k).getRanges().size(); l++) {
				// The end value must be non-null. An empty end marks a single coordinate rather
				// than a span.
				if (!inRetrievalTarget.getCoordinates().get(k).getRanges().get(l).getEndValue().isEmpty()) {
					machCoordinates
							.append(inRetrievalTarget.getCoordinates().get(k).getRanges().get(l).getStartingValue())
							.append('-').append(inRetrievalTarget.getCoordinates().get(k).getRanges().get(l).getEndValue())
							.append(',');
				} else {
					machCoordinates.append(inRetrievalTarget.getCoordinates().get(k).getRanges().get(l).getStartingValue())
							.append(',');
				}
			}

		}
		// check for trailing commas and delete it
		if (machCoordinates.length() - machCoordinates.lastIndexOf(",") <= 1) {
			// The length minus the index of the last comma equals 1 exactly when the final
			// character is a comma. For "10-20,35," the length is 9 and the last comma is at index
			// 8, so that comma is removed and "10-20,35" is returned.
			machCoordinates = machCoordinates.deleteCharAt(machCoordinates.length() - 1);
		}
		return machCoordinates;
	}

	/**
	 * Returns null when the request is usable, otherwise a response object holding one message for
	 * the first check that failed. Callers turn a non-null result into a 400. The order matters:
	 * the hasRetrievalData check runs first, so the later get(0) calls on datasets and coordinates
	 * of target 0 find elements. Only dataset 0 and coordinate 0 of target 0 are checked against
	 * Mach, because only those are used later.
	 */
	private ResponseResultsJson checkRequestResultsJson(RequestResultsJson inResultsJson) {
		ResponseResultsJson returnResultsJson = new ResponseResultsJson();
		List<String> messages = new ArrayList<>();

		// Without this guard, the get(0) calls in every later check could fail on an empty target,
		// dataset list or coordinate list.
		if (inResultsJson.getRetrievalTarget().isEmpty()
				|| !hasRetrievalData(inResultsJson.getRetrievalTarget().get(0))) {
			messages.add("Retrieval target is missing dataset and/or range data");
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}
		
		if (inResultsJson.getRetrievalStrings().isEmpty()) {
			messages.add("Missing retrieval string data in retrieval strings list");
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}

		// Callers retrieve only target 0, so extra targets are refused rather than silently
		// ignored.
		if (inResultsJson.getRetrievalTarget().size() > 1) {
			messages.add("The Mach server can only support one retrieval target at this time.");
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}

		// The endpoints inject a default range only into an "all" coordinate whose ranges are null
		// or empty. An explicit range together with "all" is therefore refused here instead of
		// being merged.
		if (inResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getKeyword().equals("all")
				&& (inResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges() != null
					&& !inResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges().isEmpty())) {
			messages.add("Coordinates cannot have 'all' keyword and a range in the same corrdinates object.");
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}

		// Mach returns null from createDataSetName for a name it cannot parse. That null is the
		// only signal used to reject the dataset.
		if (staticMach.createDataSetName(inResultsJson.getRetrievalTarget().get(0).getDatasets().get(0).getValue()) == null) {
			messages.add("BAD_DATA_SET exception thrown because provided DataSetName: "
					+ inResultsJson.getRetrievalTarget().get(0).getDatasets().get(0).getValue()
					+ " could not set properly. Bad dataset provided.");
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}

		// The coordinate string passed to Mach here is the same one getMachRetrievalResults builds
		// later for the retrieval. "all" gets its range only after this validation.
		if (!inResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getKeyword().equals("all") && staticMach
				.getCoordinates(checkCoordinates(inResultsJson.getRetrievalTarget().get(0), 0).toString()) == null) {
			messages.add("Mach could not process the provided coordinates. Invalid coordinates provided."
					+ inResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges());
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}

		// An SPC request needs its own uncertainty targets, because getMachRetrievalResults and
		// the diagnostic paths take the SPC dataset and coordinates from them. MODEL uncertainty
		// has no such requirement.
		if (inResultsJson.getUncertainty() != null
				&& inResultsJson.getUncertainty().getUncertaintyType() == MachUncertaintyType.SPC
				&& (inResultsJson.getUncertainty().getRetrievalTargets() == null
					|| inResultsJson.getUncertainty().getRetrievalTargets().isEmpty())) {
			messages.add("Uncertainty retrieval target is null or empty");
			returnResultsJson.setMessages(messages);
			return returnResultsJson;
		}
		return null;
	}

	/**
	 * Runs one Mach retrieval for retrieval target index, using the dataset and coordinate at
	 * dataSetIndex. Temporary overrides are cleared first, so only the overrides passed in here
	 * apply. A failure yields a results object with null contents. Callers then see null
	 * retrieval values.
	 */
	private MachRetrievalResults getMachRetrievalResults(RequestResultsJson inResultsJson, int index, int dataSetIndex,
			List<String> overrides, Mach inMach) {
		// set uncertainty type
		MachUncertaintyType type = null;
		// type stays null when there is no uncertainty block or its type is neither MODEL nor SPC.
		// hasUncertainty decides whether uncertainty coordinates are built in the loop below.
		boolean hasUncertainty = false;
		if (inResultsJson.getUncertainty() != null) {
			hasUncertainty = true;
			if (inResultsJson.getUncertainty().getUncertaintyType() == MachUncertaintyType.MODEL) {
				type = MachUncertaintyType.MODEL;
			} else if (inResultsJson.getUncertainty().getUncertaintyType() == MachUncertaintyType.SPC) {
				type = MachUncertaintyType.SPC;
			}
		}

		// get request options/MachDataSections
		List<MachDataSection> machDataSections = new ArrayList<>();
		// Options become Mach data sections only in retrieval mode, so a diagnostic request asks
		// Mach for no sections. Each option is tested with contains against the section names in
		// the fixed order below, and only its first match is added.
		if (inResultsJson.getMode().equals("retrieval")) {

			for (String machDataSection : inResultsJson.getRequestOptions()) {
				if (machDataSection.contains(MachDataSection.ALIASES.getName())) {
					machDataSections.add(MachDataSection.ALIASES);
				} else if (machDataSection.contains(MachDataSection.AVAILABLE_COORDINATES.getName())) {
					machDataSections.add(MachDataSection.AVAILABLE_COORDINATES);
				} else if (machDataSection.contains(MachDataSection.HEADER.getName())) {
					machDataSections.add(MachDataSection.HEADER);
				} else if (machDataSection.contains(MachDataSection.MEASURED_VALUES.getName())) {
					machDataSections.add(MachDataSection.MEASURED_VALUES);
				} else if (machDataSection.contains(MachDataSection.OVERRIDES.getName())) {
					machDataSections.add(MachDataSection.OVERRIDES);
				} else if (machDataSection.contains(MachDataSection.PARAMETERS.getName())) {
					machDataSections.add(MachDataSection.PARAMETERS);
				} else if (machDataSection.contains(MachDataSection.UNCERTAINTY.getName())) {
					machDataSections.add(MachDataSection.UNCERTAINTY);
				} else if (machDataSection.contains(MachDataSection.UUTS.getName())) {
					machDataSections.add(MachDataSection.UUTS);
				}
			}
		}
		// When no section matched, Mach receives null rather than an empty list.
		if (machDataSections.isEmpty()) {
			machDataSections = null;
		}

		// build the coordinate strings for the data and the uncertainty
		StringBuilder machCoordinates = new StringBuilder();
		// The uncertainty coordinates are built in the same loop as the data coordinates, range
		// for range. They are only filled when the uncertainty target has as many ranges as the
		// matching data coordinate k.
		StringBuilder uncertainityCoordinates = new StringBuilder();
		
		// Only the target at index is used. Its coordinates k and ranges l drive both the data
		// string and the matching uncertainty string.
		for (int k = 0; k < inResultsJson.getRetrievalTarget().get(index).getCoordinates().size(); k++) {
			for (int l = 0; l < inResultsJson.getRetrievalTarget().get(index).getCoordinates().get(k).getRanges().size(); l++) {
				if (!inResultsJson.getRetrievalTarget().get(index).getCoordinates().get(k).getRanges().get(l).getEndValue().isEmpty()) {
					machCoordinates.append(
							inResultsJson.getRetrievalTarget().get(index).getCoordinates().get(k).getRanges().get(l).getStartingValue())
							.append('-').append(inResultsJson.getRetrievalTarget().get(index).getCoordinates().get(k).getRanges().get(l).getEndValue())
							.append(',');
				} else {
					machCoordinates.append(
							inResultsJson.getRetrievalTarget().get(index).getCoordinates().get(k).getRanges().get(l).getStartingValue())
							.append(',');
				}

				if (hasUncertainty) {
					// With no uncertainty targets nothing is appended, so the uncertainty
					// coordinate string stays empty.
					if(inResultsJson.getUncertainty().getRetrievalTargets() == null || inResultsJson.getUncertainty().getRetrievalTargets().isEmpty()) {
						uncertainityCoordinates.append("");
					} else if(inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().size() == inResultsJson.getRetrievalTarget().get(index).getCoordinates().get(k).getRanges().size()) {
						// A starting value containing "spc_rated" is appended on its own, with no
						// end value and no trailing comma.
						if(inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().get(l).getStartingValue().contains("spc_rated")) {
							uncertainityCoordinates.append(inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().get(l).getStartingValue());
						} else if (!inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().get(l).getEndValue().isEmpty()) {
							uncertainityCoordinates.append(inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().get(l).getStartingValue())
									.append('-').append(inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().get(l).getEndValue())
									.append(',');
						} else {
							uncertainityCoordinates.append(inResultsJson.getUncertainty().getRetrievalTargets().get(index).getCoordinates().get(k).getRanges().get(l).getStartingValue())
									.append(',');
						}
					}
				} 
			}
		}
		// check for trailing commas and delete it
		if (machCoordinates.length() - machCoordinates.lastIndexOf(",") <= 1) {
			// The same trailing-comma rule as in checkCoordinates, applied to the data string
			// only.
			machCoordinates = machCoordinates.deleteCharAt(machCoordinates.length() - 1);
		}

		inMach.clearTemporaryOverrides();

		MachRetrievalResults results;
		// With no overrides and no uncertainty, Mach gets coverage 2.0, null type and empty
		// strings for the SPC dataset, the uncertainty coordinates and the overrides. The other
		// branch supplies these from the request.
		if (overrides.isEmpty() && inResultsJson.getUncertainty() == null) {
			try {
				results = inMach.getResults(inResultsJson.getRetrievalTarget().get(index).getDatasets().get(dataSetIndex).getValue(),
						machCoordinates.toString(), inResultsJson.getRetrievalStrings(), MachValidationLevel.FORGIVING,
						machDataSections, 2.0, type, "", "", "", inResultsJson.getUserChecks(),
						inResultsJson.getStandardizedChecks());
			} catch (Exception e) {
				e.printStackTrace();
				// The null-filled results let callers detect failure through a null
				// getRetrievalValues() and answer with their own error message instead of an
				// exception.
				return new MachRetrievalResults(null, null, null);
			}
		} else {
			// The override lines are joined with newlines, as in the string form built by
			// processAttachments.
			StringBuilder overridesString = new StringBuilder();
			for (String override : overrides) {
				overridesString.append(override).append("\n");
			}
			double coverage;
			String spcDataset;
			// Any gap in the uncertainty targets falls back to coverage 2.0 and no SPC dataset. So
			// a MODEL request without uncertainty targets is run at coverage 2.0 even if it sets
			// another coverage value.
			if (inResultsJson.getUncertainty() == null || inResultsJson.getUncertainty().getRetrievalTargets() == null
					|| inResultsJson.getUncertainty().getRetrievalTargets().isEmpty()
					|| inResultsJson.getUncertainty().getRetrievalTargets().get(index).getDatasets() == null
					|| inResultsJson.getUncertainty().getRetrievalTargets().get(index).getDatasets().isEmpty()) {
				coverage = 2.0;
				spcDataset = "";
			} else {
				coverage = inResultsJson.getUncertainty().getCoverage();
				// The SPC dataset is taken from the uncertainty target at the same index and
				// dataSetIndex as the data dataset.
				spcDataset = inResultsJson.getUncertainty().getRetrievalTargets().get(index).getDatasets().get(dataSetIndex).getValue();

			}
			try {
				results = inMach.getResults(
						inResultsJson.getRetrievalTarget().get(index).getDatasets().get(dataSetIndex).getValue(), machCoordinates.toString(),
						inResultsJson.getRetrievalStrings(), MachValidationLevel.FORGIVING, machDataSections,
						coverage, type, spcDataset,uncertainityCoordinates.toString(),
						overridesString.toString(), inResultsJson.getUserChecks(),
						inResultsJson.getStandardizedChecks());
			} catch (Exception e) {
				e.printStackTrace();
				return new MachRetrievalResults(null, null, null);
			}
		}
		return results;
	}

	/**
	 * Packs the given temp files into one zip at zipLocation. The fixed entry name for each file
	 * is chosen by a substring of its name. For example, a file named "mach_datapoint_123.csv"
	 * becomes entry "data.csv". Each source file is renamed to a fixed /tmp path, copied into the
	 * zip and then deleted at both paths, so nothing stays behind. Both /results callers hold the
	 * staticMach lock, so two requests do not use the same /tmp name at once.
	 */
	private static void zipFiles(List<String> zippedFiles, String zipLocation) throws IOException {

		try (FileOutputStream fos = new FileOutputStream(zipLocation);
				ZipOutputStream zos = new ZipOutputStream(fos);) {
			// Data is copied in 1 KB chunks.
			byte[] buffer = new byte[1024];
			for (String csvFile : zippedFiles) {
				File fileToZip = new File(csvFile);
				File newFile = new File("");
				try (FileInputStream fis = new FileInputStream(fileToZip);) {
					// Checks run in this order and the first match wins. Results files use the
					// "mach_datapoint_" and "mua_datapoint_" prefixes, and createHeaderFiles uses
					// "<option>_" prefixes such as "$HEADER_", which match the section tests
					// below.
					if (fileToZip.getName().contains("mach_datapoint_")) {
						newFile = new File("/tmp/data.csv");
					} else if (fileToZip.getName().contains("mua_datapoint_")) {
						newFile = new File("/tmp/mua.csv");
					} else if (fileToZip.getName().contains("mach_diagnose_")) {
						newFile = new File("/tmp/diagnose.html");
					} else if (fileToZip.getName().contains("ALIASES_")) {
						newFile = new File("/tmp/aliases.csv");
					} else if (fileToZip.getName().contains("AVAILABLE_")) {
						newFile = new File("/tmp/available_coordinates.csv");
					} else if (fileToZip.getName().contains("HEADER_")) {
						newFile = new File("/tmp/header.csv");
					} else if (fileToZip.getName().contains("MEASURED_")) {
						newFile = new File("/tmp/measured_values.csv");
					} else if (fileToZip.getName().contains("PARAMETERS_")) {
						newFile = new File("/tmp/parameters.csv");
					} else if (fileToZip.getName().contains("OVERRIDES_")) {
						newFile = new File("/tmp/overrides.csv");
					} else if (fileToZip.getName().contains("UNCERTAINTY_")) {
						newFile = new File("/tmp/uncertainties.csv");
					} else if (fileToZip.getName().contains("UUTS")) {
						newFile = new File("/tmp/uuts.csv");
					}
					// Removes any leftover file with the target name before the rename, so a stale
					// file does not get in the way.
					newFile.delete();
					fileToZip.renameTo(newFile);

					// The entry name is only the short name, such as "header.csv", so the zip has
					// no directory structure.
					ZipEntry zipEntry = new ZipEntry(newFile.getName());
					zos.putNextEntry(zipEntry);

					int length;
					// fis was opened on the file before the rename, so it keeps reading the same
					// file contents.
					while ((length = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, length);
					}
				}
				// Both paths are deleted because the rename may or may not have moved the file.
				fileToZip.delete();
				newFile.delete();
			}
		}
	}

	/**
	 * Writes one CSV per request option. The header section at index i is paired with option i, so
	 * checkRequestOptions puts the options in the order of Mach's header sections. The temp file prefix is the
	 * option text plus "_". For example, "$HEADER" gives "$HEADER_…csv", which zipFiles later maps
	 * to header.csv.
	 */
	private List<String> createHeaderFiles(RequestResultsJson requestResultsJson,
			MachRetrievalResults machRetrievalResults, List<String> returnFiles) throws Exception {
		for (int i = 0; i < requestResultsJson.getRequestOptions().size(); i++) {
			// The prefix carries the option text, such as "$HEADER_", and zipFiles relies on it to
			// choose the entry name.
			java.nio.file.Path csvFile = Files.createTempFile(requestResultsJson.getRequestOptions().get(i) + "_", ".csv");
			// Needs at least as many header sections as request options, since option i reads
			// section i.
			List<String> output = machRetrievalResults.getHeaderSections().get(i).getSectionStrings();
			try (FileWriter resultsCsvOutput = new FileWriter(csvFile.toFile());
					PrintWriter writer = new PrintWriter(resultsCsvOutput)) {
				for (String out : output) {
					writer.println(out);
				}
				// A path is added only after its file has been fully written and closed by the try
				// block.
				returnFiles.add(csvFile.toAbsolutePath().toString());
			}
		}
		return returnFiles;
	}

	/**
	 * Builds the JSON request-options block. Every category starts as an empty list, so all keys
	 * are present even when nothing was asked for. Option i is paired with header section i and
	 * filed under the first category whose name it contains. Each category holds at most one
	 * entry, because a later match replaces the list.
	 */
	private ResponseOptions initRequestOptions(List<String> inRequestOptions, List<MachHeaderSection> inHeader) {
		ResponseOptions returnItem = new ResponseOptions();
		returnItem.setAliases(new ArrayList<>());
		returnItem.setAvailableCoordinates(new ArrayList<>());
		returnItem.setHeaders(new ArrayList<>());
		returnItem.setMeasuredValues(new ArrayList<>());
		returnItem.setOverrides(new ArrayList<>());
		returnItem.setParameters(new ArrayList<>());
		returnItem.setUncertainties(new ArrayList<>());
		returnItem.setUuts(new ArrayList<>());

		for (int i = 0; i < inRequestOptions.size(); i++) {
			List<String> values = inHeader.get(i).getSectionStrings();
			ResponseOptionValues item = new ResponseOptionValues();
			item.setName(inRequestOptions.get(i));
			item.setValues(values);
			List<ResponseOptionValues> options = new ArrayList<>();
			options.add(item);

			// checkRequestOptions has already turned options into canonical names such as
			// "$HEADER", so these contains tests match them.
			if (item.getName().contains("HEADER")) {
				returnItem.setHeaders(options);
			} else if (item.getName().contains("ALIASES")) {
				returnItem.setAliases(options);
			} else if (item.getName().contains("AVAILABLE_COORDINATES")) {
				returnItem.setAvailableCoordinates(options);
			} else if (item.getName().contains("MEASURED_VALUES")) {
				returnItem.setMeasuredValues(options);
			} else if (item.getName().contains("OVERRIDES")) {
				returnItem.setOverrides(options);
			} else if (item.getName().contains("PARAMETERS")) {
				returnItem.setParameters(options);
			} else if (item.getName().contains("UNCERTAINTY")) {
				returnItem.setUncertainties(options);
			} else if (item.getName().contains("UUTS")) {
				returnItem.setUuts(options);
			}

		}

		return returnItem;
	}

	/**
	 * A target is usable only if it has at least one dataset and one coordinate. Every dataset
	 * also needs a non-blank type and value, and every coordinate a non-blank keyword and, unless
	 * it is "all", at least one range.
	 */
	private boolean hasRetrievalData(RequestRetrievalTarget requestRetrievalTarget) {
		// Empty lists are rejected first, so the loops below can assume elements exist.
		if (requestRetrievalTarget.getDatasets().isEmpty() || requestRetrievalTarget.getCoordinates().isEmpty()) {
			return false;
		}
		for (int i = 0; i < requestRetrievalTarget.getDatasets().size(); i++) {
			if (requestRetrievalTarget.getDatasets().get(i).getDataType().isBlank() || requestRetrievalTarget.getDatasets().get(i).getValue().isBlank()) {
				return false;
			}
		}
		for (int i = 0; i < requestRetrievalTarget.getCoordinates().size(); i++) {
			if (requestRetrievalTarget.getCoordinates().get(i).getKeyword().isBlank() || (!requestRetrievalTarget.getCoordinates().get(i).getKeyword().equals("all")
					&& requestRetrievalTarget.getCoordinates().get(i).getRanges().isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks the value a column shows, in this preference order: keyword value, then expression
	 * value, then the uncertainty. It returns null when none is set, which callers treat as a
	 * missing value.
	 */
	private static MachValue getMachValue(MachRetrievalValue retrievalValue) {
		if (retrievalValue == null) {
			return null;
		}
		if (retrievalValue.getKeywordValue() != null) {
			return retrievalValue.getKeywordValue();
		}
		if (retrievalValue.getExpressionValue() != null) {
			return retrievalValue.getExpressionValue();
		}

		if (retrievalValue.getUncertainty() != null) {
			return retrievalValue.getUncertainty();
		}

		return null;
	}
	
	/**
	 * Hands an uploaded dataset to Mach by storing its lines, as a String array, in Mach's general
	 * storage under the data-file key. The type key is set next to it. Only the exact name
	 * "data.csv" gives type "csv", and every other name gives "darts". Both /results endpoints
	 * remove these two keys before processing attachments, so an upload from an earlier request is
	 * not reused.
	 */
	private void setDataSetFile(EntityPart attachments, String attachmentName) throws Exception {
		List<String> dataSets = readAttachment(attachments);
		String[] inDataSetFile = dataSets.toArray(new String[0]);
		staticMach.getMach().getMediator().getGeneralStorage().put("MachAbstractFileDataStore.dataFile", inDataSetFile);

		String type;
		if("data.csv".equals(attachmentName)) {
			type = "csv";
		} else {
			type = "darts";
		}

		staticMach.getMach().getMediator().getGeneralStorage().put("MachAbstractFileDataStore.dataFileType", type);
	}

	/**
	 * Keeps only options that match a known section name, ignoring case, once each and in the order
	 * in which Mach returns the header sections, which the results pair with the options by index.
	 * Each kept option is stored in its canonical upper-case spelling. A null or empty input gives an empty list.
	 * "$DATA" is not in the list, so it never survives this filter.
	 */
	List<String> checkRequestOptions(List<String> requestOptions) {
		List<String> returnList = new ArrayList<>();
		List<String> validRequests = Arrays.asList("$HEADER", "$UUTS", "$PARAMETERS", "$OVERRIDES", "$UNCERTAINTY",
				"$ALIASES", "$AVAILABLE_COORDINATES", "$MEASURED_VALUES");
		if (requestOptions == null || requestOptions.isEmpty()) {
			return returnList;
		}
		// The outer loop runs over validRequests, so the output order follows that list, not the
		// request. For example, ["$uuts", "$header", "$HEADER"] gives ["$HEADER", "$UUTS"], and
		// the duplicate is dropped by the break.
		for (String valid : validRequests) {
			for (String option : requestOptions) {
				if (valid.equals(option.toUpperCase())) {
					returnList.add(valid);
					break;
				}
			}
		}
		return returnList;
	}

	/**
	 * Turns the retrieval values into one response column per retrieval string. In lst, the outer
	 * index j is the data point and the inner index i is the retrieval string. Row 0 decides a
	 * column's type, unit and uncertainty unit. Data points that the data set lacks come as null
	 * rows and are left out, as the text formatting leaves them out.
	 */
	ResponseResultsJson setResponseResultsJson(RequestResultsJson requestResultsJson,
			MachRetrievalResults machRetrievalResults) {
		// The copy lets the null rows be removed without changing the list held by
		// machRetrievalResults.
		List<List<MachRetrievalValue>> lst = new ArrayList<>(machRetrievalResults.getRetrievalValues());
		lst.removeIf(Objects::isNull);
		ResponseResultsJson returnResultsJson = new ResponseResultsJson();
		List<String> messages = new ArrayList<>();
		List<ResponseResults> columns = new ArrayList<>();
		MachValueSources machValueSources = new MachValueSources();
		List<MachValueSource> valueSourcesList = machValueSources.getValueSources();

		staticMach.getValues().validateRetrievalItems(requestResultsJson.getRetrievalStrings(), null);
		
		for (int i = 0; i < requestResultsJson.getRetrievalStrings().size(); i++) {
			MachValue val;
			// A USER_OVERRIDE(...) string produces no column. Index i still addresses the same
			// retrieval string in each row, so later columns stay aligned.
			if (requestResultsJson.getRetrievalStrings().get(i).toUpperCase().startsWith("USER_OVERRIDE(")) {
				continue;
			} else {
				val = getMachValue(lst.get(0).get(i));
			}
			List<Integer> valueSourceLst = new ArrayList<>();
			List<Object> valuesLst = new ArrayList<>();
			List<Double> uncertaintyLst = new ArrayList<>();

			// A column whose row-0 value is missing or entirely empty is sent with a null per row
			// for source, value and uncertainty, plus a message. The method then moves on to the
			// next retrieval string rather than failing.
			if (val == null 
					|| (val.getDoubleValue() == null && val.getObjectValue() == null
						&& val.getStringValue() == null && val.getValueInCoherentUnits() == null)) {
				for (int j = 0; j < lst.size(); j++) {
					valueSourceLst.add(null);
					valuesLst.add(null);
					uncertaintyLst.add(null);			
				}
				messages.add("provided keyword: " + requestResultsJson.getRetrievalStrings().get(i)
						+ " has all null values.");
				ResponseResultsData nullrData = new ResponseResultsData(valueSourceLst, valuesLst, uncertaintyLst);
				String retrievalString = requestResultsJson.getRetrievalStrings().get(i);
				// When units are not wanted, the text from the last '(' onward is cut off. For
				// example, "VOLTAGE(V)" has its last '(' at index 7 and becomes "VOLTAGE". A '('
				// at index 0 is left alone.
				if (!requestResultsJson.isIncludeUnitsInKeywordRow() && retrievalString.lastIndexOf('(') > 0)
				{
					retrievalString = retrievalString.substring(0,retrievalString.lastIndexOf('('));
				}
				ResponseResults nullColumn = new ResponseResults();
				nullColumn.setData(nullrData);
				nullColumn.setItem(retrievalString);
				columns.add(nullColumn);				
				returnResultsJson.setMessages(messages);
				continue;
			}
			String type;
			// The column type comes from row 0's unit name: CHARACTER, BINARY, DECIMAL or
			// HEXADECIMAL units are sent as "string", and everything else as "double".
			if (val.getUnit().getName().contains("CHARACTER") || val.getUnit().getName().contains("BINARY")
					|| val.getUnit().getName().contains("DECIMAL")
					|| val.getUnit().getName().contains("HEXADECIMAL")) {
				type = "string";
			} else {
				type = "double";
			}
			String lstAliases = null;
			String baseString = requestResultsJson.getRetrievalStrings().get(i);

			// the text after "->" is used as the alias
			int index = baseString.indexOf("->");
			if (index >= 0) {
				// For example, "VOLTAGE -> v1 " gives the alias "v1", and a string without "->"
				// has no alias.
				lstAliases = baseString.substring(index + 2).trim();
			}

			String lstuncertainties = "";

			// The uncertainty unit column is "" when row 0 has no uncertainty, and "none" when it
			// has one without a unit.
			if (lst.get(0).get(i).getUncertainty() != null) {
				if (lst.get(0).get(i).getUncertainty().getUnit() != null) {
					lstuncertainties = lst.get(0).get(i).getUncertainty().getUnit().getName();
				} else {
					lstuncertainties = "none";
				}
			}

			for (int j = 0; j < lst.size(); j++) {
				MachValue machValue = getMachValue(lst.get(j).get(i));
				// A missing value in any row stops the whole response before setColumns is
				// reached, so the caller sees no columns and answers 400 with this message.
				if (machValue == null) {
					messages.add(
							"Error with provided user info caused the MachValue to be null");
					returnResultsJson.setMessages(messages);
					return returnResultsJson;
				}

				// The source is sent as its index in the value-source list, or -1 when the exact
				// instance is not found there.
				int sourceValIndex = getValueSourceIndex(valueSourcesList, machValue.getValueSource());
				valueSourceLst.add(sourceValIndex);

				// String-typed units send the string value. All others send the double value, or
				// null when it is absent.
				if (machValue.getUnit().getName().toUpperCase().contains("CHARACTER")
						|| machValue.getUnit().getName().toUpperCase().contains("BINARY") 
						|| machValue.getUnit().getName().toUpperCase().contains("DECIMAL")
						|| machValue.getUnit().getName().toUpperCase().contains("HEXADECIMAL")) {
					valuesLst.add(machValue.getStringValue());
				} else {
					if (machValue.getDoubleValue() != null) {
						valuesLst.add(machValue.getDoubleValue());
					} else {
						valuesLst.add(null);
					}
				}
				// Uncertainty values are collected only when the request asked for uncertainty.
				// Otherwise the list stays empty while the value lists have one entry per row.
				if (requestResultsJson.getUncertainty() != null) {
					if (lst.get(j).get(i).getUncertainty() == null
							|| lst.get(j).get(i).getUncertainty().getUnit() == null) {
						uncertaintyLst.add(null);
					} else {
						uncertaintyLst.add(lst.get(j).get(i).getUncertainty().getDoubleValue());
					}
				}
			}

			ResponseResultsData rData = new ResponseResultsData(valueSourceLst, valuesLst, uncertaintyLst);
			String retrievalString = requestResultsJson.getRetrievalStrings().get(i);
			if (!requestResultsJson.isIncludeUnitsInKeywordRow() && retrievalString.lastIndexOf('(') > 0)
			{
				retrievalString = retrievalString.substring(0,retrievalString.lastIndexOf('('));
			}
			ResponseResults column = new ResponseResults(retrievalString,
					lstAliases, val.getUnit().getName(), type, lstuncertainties, rData);
			columns.add(column);

		}

		returnResultsJson.setColumns(columns);
		returnResultsJson.setRequestOptions(new ResponseOptions());
		// The options block is paired with header sections by index, as in createHeaderFiles.
		returnResultsJson.setRequestOptions(
		initRequestOptions(requestResultsJson.getRequestOptions(), machRetrievalResults.getHeaderSections()));

		return returnResultsJson;
	}

	/**
	 * Takes in string input for references to send back to user
	 * 
	 * @param reference
	 *            the input for the specific reference where valid options are: fileTypes,
	 *            uutNames, requestOptions, revisionNumber, MachValueSource, all
	 * @return json response with the specified references
	 *
	 */
	@GET
	@Path("/references")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(REFERENCES_JSON)
	public Response getReferences(@QueryParam("value") String reference) {

		synchronized (staticLock) {
			// The names are listed in the order of getValueSources, the same order that
			// getValueSourceIndex uses for the numeric sources in /results responses.
			MachValueSources machValueSources = new MachValueSources();
			List<MachValueSource> valueSourcesList = machValueSources.getValueSources();
			List<String> valueSourcesNames = new ArrayList<>();
			for (MachValueSource valueSource : valueSourcesList) {
				valueSourcesNames.add(valueSource.getName());
			}

			// add all types of requestOptions possible
			List<ResponseRequestOptions> options = new ArrayList<>();
			ResponseRequestOptions ro;
			for (MachDataSection mds : MachDataSection.values()) {
				ro = new ResponseRequestOptions(mds.getName(), mds.getDescription());
				options.add(ro);
			}

			// get UUTs
			List<String> uutNames = staticMach.getMach().getMediator().getConfigurator().getMachReleasedLatestUUTs();

			// get fileTypes
			List<String> fileTypes = new ArrayList<>();
			fileTypes.add("CSV");
			fileTypes.add("darts");

			// set up return stuff for reference part
			List<String> messages = new ArrayList<>();
			ResponseReferences returnReferences = new ResponseReferences();
			returnReferences.setMessages(messages);

			// Values are matched case-sensitively. A missing parameter becomes "" and so falls to
			// the default branch, which answers 400 with a message naming the value, "null"
			// included.
			switch (reference == null ? "" : reference) {
			case "fileTypes":
				returnReferences.setFileTypes(fileTypes);
				break;
			case "uutNames":
				returnReferences.setUutNames(uutNames);
				break;
			case "requestOptions":
				returnReferences.setRequestOptions(options);
				break;
			case "revisionNumber":
				returnReferences.setRevisionNumber(staticMach.getRevisionNumber().toString());
				break;
			case "MachValueSource":
				returnReferences.setMachValueSource(valueSourcesNames);
				break;
			case "all":
				returnReferences.setFileTypes(fileTypes);
				returnReferences.setUutNames(uutNames);
				returnReferences.setRequestOptions(options);
				returnReferences.setRevisionNumber(staticMach.getRevisionNumber().toString());
				returnReferences.setMachValueSource(valueSourcesNames);
				break;
			default:
				messages.add("Invalid reference provided:" + reference);
				returnReferences.setMessages(messages);
				return Response.status(REFERENCE_NOT_FOUND).entity(returnReferences).build();
			}

			return Response.ok(returnReferences).build();
		}
	}

	/**
	 * Takes in a UUT name to find its calculated keywords
	 * 
	 * @param uutName
	 *            the name of the UUT to find calculated keywords for
	 * @return list of calculated keywords for the UUT
	 *
	 */
	@GET
	@Path("/calculatedKeywords")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(CALC_KEYWORD_JSON)
	public Response getCalculatedKeywords(@QueryParam("value") String uutName) {
		// An empty or null keyword list means the UUT is unknown and yields 400. Keywords without a name
		// are skipped, and other null fields are sent as "" or an empty alias list.
		synchronized (staticMach) {
			// Messages are cleared first, so the response carries only what Mach reported during
			// this lookup.
			staticMach.clearMessages();
			try {
				List<MachKeyword> lst = staticMach.getCalculatedKeywords(uutName);

				// Mach returns null for a UUT that it cannot set
				if (lst == null || lst.isEmpty()) {
					List<String> messages = new ArrayList<>();
					messages.add("Invalid uut name provided:" + uutName);
					ResponseCalculatedKeywords returnCalculatedKeywords = new ResponseCalculatedKeywords(messages,
							new ArrayList<>());
					return Response.status(UUT_NOT_FOUND).entity(returnCalculatedKeywords).build();
				}

				List<ResponseKeywords> keywords = new ArrayList<>();
				for (MachKeyword machKeyword : lst) {
					ResponseKeywords keyword = new ResponseKeywords();
					if (machKeyword.getName() != null) {
						keyword.setName(machKeyword.getName());
					} else {
						continue;
					}
					if (machKeyword.getAliases() != null) {
						keyword.setAliases(machKeyword.getAliases());
					} else {
						keyword.setAliases(new ArrayList<>());
					}
					if (machKeyword.getKeywordType() != null) {
						keyword.setKeywordType(machKeyword.getKeywordType().name());
					} else {
						keyword.setKeywordType("");
					}
					if (machKeyword.getQuantityType() != null) {
						keyword.setQuantityType(machKeyword.getQuantityType().getName());
					} else {
						keyword.setQuantityType("");
					}
					if (machKeyword.getDescription() != null) {
						keyword.setDescription(machKeyword.getDescription());
					} else {
						keyword.setDescription("");
					}
					if (machKeyword.getDefaultUnit() != null) {
						keyword.setUnit(machKeyword.getDefaultUnit().getName());
					} else {
						keyword.setUnit("");
					}

					keywords.add(keyword);
				}
				// Messages Mach produced during the lookup go back with the keyword list.
				ResponseCalculatedKeywords returnCalculatedKeywords = new ResponseCalculatedKeywords(
						staticMach.getMessages(), keywords);
				return Response.ok(returnCalculatedKeywords).build();

				// if Mach is set to throw exception when no UUT is found
			} catch (MachRuntimeException ex) {
				ex.printStackTrace();
				List<String> messages = new ArrayList<>();
				messages.add("Cannot find " + uutName);
				ResponseCalculatedKeywords returnCalculatedKeywords = new ResponseCalculatedKeywords(messages, null);
				return Response.status(UUT_NOT_FOUND).entity(returnCalculatedKeywords).build();
			}
		}
	}

	/**
	 * JSON variant of POST /rest/results. The multipart body carries a "data" part with the
	 * request JSON and two lists, attachments and attachmentNames, that are paired by index. After
	 * validation and one retrieval for target 0 and dataset 0, it answers with header sections
	 * alone when no values came back, or with one column per retrieval string. In diagnostic mode
	 * it also adds the lines of Mach's diagnostic HTML. Validation problems give 400, an empty
	 * retrieval gives 500, and a failed diagnostic file gives FILE_PROCESS_ERROR.
	 */
	@POST
	@Path("/results")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(RESULTS_JSON)

	public Response getResultsJson(@FormParam("data") EntityPart data,
			@FormParam("attachments") List<EntityPart> attachments,
			@FormParam("attachmentNames") List<EntityPart> attachmentNames) throws Exception {

		synchronized (staticMach) {
			List<String> overrides = new ArrayList<>();
			List<String> messages = new ArrayList<>();
			StringBuilder overridesString = new StringBuilder();
			// The stored data file is cleared before attachments are read, so only a data.csv or
			// darts.dat sent with this request is used. Without an upload, Mach falls back to its
			// own data store.
			staticMach.getMach().getMediator().getGeneralStorage().remove("MachAbstractFileDataStore.dataFile");
			staticMach.getMach().getMediator().getGeneralStorage().remove("MachAbstractFileDataStore.dataFileType");

			processAttachments(attachments, attachmentNames, overrides, overridesString);
			// Messages are cleared after the attachments are stored, so the messages returned
			// later come from validation and retrieval only.
			staticMach.clearMessages();

			RequestResultsJson requestResultsJson = data.getContent(RequestResultsJson.class);
			ResponseResultsJson returnResultsJson = new ResponseResultsJson();

			// error check request json object
			returnResultsJson = checkRequestResultsJson(requestResultsJson);
			// A non-null result carries the message of the first failed check.
			if (returnResultsJson != null) {
				return Response.status(BAD_USER_INPUT).entity(returnResultsJson).build();
			}

			returnResultsJson = new ResponseResultsJson();

			// default range for 'all' coordinates without a range
			if (requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges() == null
					|| (requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges().isEmpty() 
							&& requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getKeyword()
								.equals("all"))) {
				RequestRange range = new RequestRange("0", "1000000");
				List<RequestRange> ranges = new ArrayList<>();
				ranges.add(range);
				requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).setRanges(ranges);
			}

			// fill request options
			requestResultsJson.setRequestOptions(checkRequestOptions(requestResultsJson.getRequestOptions()));

			// Only target 0 and dataset 0 are retrieved; checkRequestResultsJson refuses more than
			// one target.
			MachRetrievalResults retrievalResults = getMachRetrievalResults(requestResultsJson, 0, 0, overrides, staticMach);
			List<List<MachRetrievalValue>> lst = retrievalResults.getRetrievalValues();

			// no values, but header sections were requested without $DATA
			if ((lst == null || lst.isEmpty()) && requestResultsJson.getRequestOptions().size() > 0
					&& requestResultsJson.getRequestOptions().indexOf("$DATA") == -1 && retrievalResults.getHeaderSections() != null) {
				returnResultsJson.setMessages(messages);
				returnResultsJson.setRequestOptions(
						initRequestOptions(requestResultsJson.getRequestOptions(), retrievalResults.getHeaderSections()));

				return Response.ok().entity(returnResultsJson).build();
			}

			if (lst == null || lst.isEmpty()) {
				messages.add("Retrieval results list is empty");
				returnResultsJson.setMessages(messages);
				return Response.status(SERVER_ERROR).entity(returnResultsJson).build();
			}

			// Start setting response json object
			returnResultsJson = setResponseResultsJson(requestResultsJson, retrievalResults);

			// Empty columns mean setResponseResultsJson stopped on a missing value, and its
			// message explains why.
			if (returnResultsJson.getColumns() == null || returnResultsJson.getColumns().isEmpty()) {
				return Response.status(BAD_USER_INPUT).entity(returnResultsJson).build();
			}

			// From here on, the messages are Mach's own messages from this request.
			messages = staticMach.getMessages();

			// process diagnostics
			if (requestResultsJson.getMode().equals("diagnostic")) {
				// Diagnostics take a single keyword, target, coordinate and dataset, so a request
				// with more is refused with 400 after the retrieval has already run.
				if ((requestResultsJson.getRetrievalStrings().size() > 1
						|| requestResultsJson.getRetrievalTarget().size() > 1
						|| requestResultsJson.getRetrievalTarget().get(0).getCoordinates().size() > 1
						|| requestResultsJson.getRetrievalTarget().get(0).getDatasets().size() > 1
						|| requestResultsJson.getRetrievalStrings().size() > 1)) {
					messages = new ArrayList<>();
					messages.add(
							"Diagnostic mode only supports one retrieval keyword, one coordinate, one dataset, one uncertainty dataset, and one uncertainty coordinate");
					returnResultsJson.setMessages(messages);
					returnResultsJson.setColumns(null);
					return Response.status(BAD_USER_INPUT).entity(returnResultsJson).build();
				}

				try {
					// Only the starting value of the first range is used. For example, the range
					// 10-20 diagnoses coordinate "10", and an "all" coordinate with the default
					// range diagnoses "0".
					MachDataSetCoordinate mdsc = staticMach.createDataSetCoordinate(requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges().get(0).getStartingValue());
					MachKeyword keyword = staticMach.getKeywords().getKeyword(requestResultsJson.getRetrievalStrings().get(0));
					if (keyword == null) {
						messages.add("provided keyword: " + requestResultsJson.getRetrievalStrings().get(0)
								+ " cannot be found for diagnostic");
						returnResultsJson.setMessages(messages);
						returnResultsJson.setColumns(null);
						return Response.status(BAD_KEYWORD).entity(returnResultsJson).build();
					}
					// Mach writes the diagnostic report into this temp file, which is read back as
					// lines and deleted below.
					java.nio.file.Path htmlFile = Files.createTempFile("mach_diagnose_", ".html");
					String diagramDirectory = MachLib.getRequiredProperty("com.britenor.mach.diagnose.uutImages", staticMach.getMach().getMediator().getProperties());
					if (requestResultsJson.getUncertainty() == null) {
						// Overrides are passed only when at least one line was uploaded; otherwise
						// null is passed.
						if (overridesString.length() < 1) {
							staticMach.getValues().getDiagnosticResults(mdsc, keyword, MachUncertaintyType.MODEL,
									"", "", 2d, MachDiagnosticLevel.STANDARD, null, htmlFile, diagramDirectory, null);
						} else {
							staticMach.getValues().getDiagnosticResults(mdsc, keyword, MachUncertaintyType.MODEL,
									"", "", 2d, MachDiagnosticLevel.STANDARD, null, htmlFile, diagramDirectory, overridesString.toString());
						}
					} else { // has uncertainty
						String localOverrides;
						if (overridesString == null || overridesString.isEmpty()) {
							localOverrides = null;
						} else {
							localOverrides = overridesString.toString();
						}
						RequestUncertainty uncert = requestResultsJson.getUncertainty();
						String spcDataSetName = null;
						String spcCoordinates = null;
						// SPC inputs are filled only for SPC uncertainty with targets, using the
						// first target's first dataset and first range start. Other cases pass
						// null for both.
						if (uncert.getUncertaintyType() == MachUncertaintyType.SPC
								&& uncert != null
								&& uncert.getRetrievalTargets() != null 
								&& uncert.getRetrievalTargets().size() > 0) {
							spcDataSetName = uncert.getRetrievalTargets().get(0).getDatasets().get(0).getValue();
							spcCoordinates = uncert.getRetrievalTargets().get(0).getCoordinates().get(0).getRanges().get(0).getStartingValue();
						}
						staticMach.getValues().getDiagnosticResults(mdsc, keyword,
								requestResultsJson.getUncertainty().getUncertaintyType(), spcDataSetName, spcCoordinates,
								requestResultsJson.getUncertainty().getCoverage(), MachDiagnosticLevel.STANDARD, null,
								htmlFile, diagramDirectory, localOverrides);
					}
					// The report is read as UTF-8 and its lines are sent in the JSON body.
					List<String> diagnose = Files.readAllLines(htmlFile, StandardCharsets.UTF_8);
					Files.deleteIfExists(htmlFile);
					returnResultsJson.setMessages(messages);
					returnResultsJson.setDiagnoseFile(diagnose);
				} catch (Exception e) {
					e.printStackTrace();
					messages.add("Failed to create mach_diagnose temporary html file");
					returnResultsJson.setMessages(messages);
					return Response.status(FILE_PROCESS_ERROR).entity(returnResultsJson).build();
				}
				return Response.ok().entity(returnResultsJson).build();

			} else if (requestResultsJson.getMode().equals("retrieval")) {
				// In retrieval mode the response is sent with empty message and diagnose lists,
				// which replace any messages set by setResponseResultsJson.
				returnResultsJson.setMessages(new ArrayList<>());
				returnResultsJson.setDiagnoseFile(new ArrayList<>());
				return Response.ok().entity(returnResultsJson).build();
			}
			// The mode is checked only after the retrieval has run, so an unknown mode still costs
			// a full retrieval before the 400.
			messages.add("Retrieval mode privided needs to be retrieval or diagnostic");
			returnResultsJson.setMessages(messages);
			returnResultsJson.setDiagnoseFile(new ArrayList<>());

			return Response.status(MODE_ERROR).entity(returnResultsJson).build();
		}
	}

	/**
	 * Reads each attachment together with the name at the same index in attachmentNames, so that
	 * list must have at least as many entries. Only the names "data.csv" and "darts.dat" become
	 * the dataset, and a later one replaces an earlier one under the same storage keys. Any name
	 * containing "override" adds its lines both to overrides and to overridesString, one per line
	 * followed by "\n". Other names are ignored, and a null attachments list leaves everything
	 * unchanged.
	 */
	private void processAttachments(List<EntityPart> attachments, List<EntityPart> attachmentNames,
			List<String> overrides, StringBuilder overridesString) throws Exception {

		if (attachments == null) {
			return;
		}

		for (int i = 0; i < attachments.size(); i++) {
			String attachmentName = attachmentNames.get(i).getContent(String.class);
			if (attachmentName.equals("data.csv") || attachmentName.equals("darts.dat")) {
				setDataSetFile(attachments.get(i), attachmentName);
			} else if (attachmentName.contains("override")) {
				List<String> retrievalItems = readAttachment(attachments.get(i));

				overrides.addAll(retrievalItems);
				for (String o : retrievalItems) {
					overridesString.append(o).append("\n");
				}
			}
		}
	}

	/**
	 * Zip variant of POST /rest/results, taking the same multipart form as getResultsJson. In
	 * retrieval mode the zip holds data.csv, mua.csv when uncertainty was requested, and one CSV
	 * per request option. In diagnostic mode it holds only diagnose.html. Error bodies are JSON,
	 * so every error response sets RESULTS_JSON explicitly in place of the zip media type.
	 */
	@POST
	@Path("/results")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(RESULTS_ZIP)
	public Response getResults(@FormParam("data") EntityPart data,
			@FormParam("attachments") List<EntityPart> attachments,
			@FormParam("attachmentNames") List<EntityPart> attachmentNames) throws Exception {
		synchronized (staticMach) {

			List<String> overrides = new ArrayList<>();
			StringBuilder overridesString = new StringBuilder();

			staticMach.getMach().getMediator().getGeneralStorage().remove("MachAbstractFileDataStore.dataFile");
			staticMach.getMach().getMediator().getGeneralStorage().remove("MachAbstractFileDataStore.dataFileType");

			processAttachments(attachments, attachmentNames, overrides, overridesString);

			RequestResultsJson requestResultsJson = data.getContent(RequestResultsJson.class);
			ResponseResultsJson errorJson = new ResponseResultsJson();
			List<String> messages = new ArrayList<>();

			// error check request json object
			errorJson = checkRequestResultsJson(requestResultsJson);
			if (errorJson != null) {
				return Response.status(BAD_USER_INPUT).entity(errorJson).type(RESULTS_JSON).build();
			}

			errorJson = new ResponseResultsJson();

			// default range for 'all' coordinates without a range
			if (requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges() == null
					|| (requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges().isEmpty() 
							&& requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getKeyword().equals("all"))) {
				RequestRange range = new RequestRange("0", "1000000");
				List<RequestRange> ranges = new ArrayList<>();
				ranges.add(range);
				requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).setRanges(ranges);
			}

			// fill request options
			requestResultsJson.setRequestOptions(checkRequestOptions(requestResultsJson.getRequestOptions()));

			// The validated items are computed at the same FORGIVING level used for retrieval, and
			// MachResultsFormatting needs them to format the CSV rows.
			List<MachRetrievalItem> lstItems = staticMach.getValues().validateRetrievalItems(
					requestResultsJson.getRetrievalStrings(), MachValidationLevel.FORGIVING);
			MachRetrievalResults machRetrievalResults = getMachRetrievalResults(requestResultsJson, 0, 0, overrides, staticMach);
			List<List<MachRetrievalValue>> lst = machRetrievalResults.getRetrievalValues();
			List<String> returnFiles = new ArrayList<>();

			// When Mach returns no values but header sections were asked for, the zip holds only
			// the header CSVs.
			if (lst == null && requestResultsJson.getRequestOptions().size() > 0
					&& requestResultsJson.getRequestOptions().indexOf("$DATA") == -1 && machRetrievalResults.getHeaderSections() != null) {
				try {

					java.nio.file.Path zipFile = Files.createTempFile("results_", ".zip");
					String filePath = zipFile.toAbsolutePath().toString();
					returnFiles = createHeaderFiles(requestResultsJson, machRetrievalResults, returnFiles);
					zipFiles(returnFiles, filePath);

					InputStream is = Files.newInputStream(Paths.get(filePath));
					// The download name is the last path segment of the temp zip; for example,
					// "/tmp/results_42.zip" gives "results_42.zip".
					String[] fileEnd = filePath.split("/");

					byte[] zipBytes = is.readAllBytes();
					is.close();
					// delete zipFile once its bytes are read
					zipFile.toFile().delete();
					return Response.ok(zipBytes, RESULTS_ZIP)
							.header("Content-Disposition", "attachment; filename=" + fileEnd[fileEnd.length - 1])
							.status(200).build();

				} catch (IOException e) {
					e.printStackTrace();
					messages.add("Failed to zip results file");
					errorJson.setMessages(messages);
					return Response.status(FILE_PROCESS_ERROR).entity(errorJson).type(RESULTS_JSON).build();
				}
			}

			if (lst == null || lst.isEmpty()) {
				messages.add("Retrieval results list is empty");
				errorJson.setMessages(messages);
				return Response.status(SERVER_ERROR).entity(errorJson).type(RESULTS_JSON).build();
			}

			// START MAKING RETURN ZIP FILES
			MachResultsFormatting csvFormat = new MachResultsFormatting();
			// The second argument false selects the value output. The same call with true, below,
			// produces the uncertainty output.
			List<String> output = csvFormat.getResults(lst, false, lstItems);

			if (requestResultsJson.getMode().equals("retrieval")) {

				// Create the temp csv files
				java.nio.file.Path csvFile = Files.createTempFile("mach_datapoint_", ".csv");
				try (FileWriter resultsCsvOutput = new FileWriter(csvFile.toFile());
						PrintWriter writer = new PrintWriter(resultsCsvOutput)) {
					for (String result : output) {
						writer.println(result);
					}
					returnFiles.add(csvFile.toAbsolutePath().toString());
				} catch (IOException e) {
					e.printStackTrace();
					messages.add("Problem with creating csv file for results");
					errorJson.setMessages(messages);
					return Response.status(FILE_PROCESS_ERROR).entity(errorJson).type(RESULTS_JSON).build();
				}

				// add the mua_datapoint file
				if (requestResultsJson.getUncertainty() != null) {

					List<String> uncertainOutput = csvFormat.getResults(lst, true, lstItems);
					// The "mua_datapoint_" prefix makes zipFiles store this file as mua.csv.
					java.nio.file.Path muaFile = Files.createTempFile("mua_datapoint_", ".csv");
					try (FileWriter resultsCsvOutput = new FileWriter(muaFile.toFile());
							PrintWriter writer = new PrintWriter(resultsCsvOutput)) {
						for (String result : uncertainOutput) {
							writer.println(result);
						}
						returnFiles.add(muaFile.toAbsolutePath().toString());
					} catch (IOException e) {
						e.printStackTrace();
						messages.add("Problem with creating csv file for results");
						errorJson.setMessages(messages);
						return Response.status(FILE_PROCESS_ERROR).entity("Problem with creating csv file for results")
								.build();
					}
				}
			}

			// In diagnostic mode, returnFiles is still empty here because no CSV was written, so
			// the zip ends up with just the HTML report.
			if (requestResultsJson.getMode().equals("diagnostic")) {
				if (requestResultsJson.getRetrievalStrings().size() > 1
						|| requestResultsJson.getRetrievalTarget().size() > 1
						|| requestResultsJson.getRetrievalTarget().get(0).getCoordinates().size() > 1
						|| requestResultsJson.getRetrievalTarget().get(0).getDatasets().size() > 1
						|| requestResultsJson.getRetrievalStrings().size() > 1) {
					messages.add(
							"Diagnostic mode only supports one retrieval keyword, one coordinate, one dataset, one uncertainty dataset, and one uncertainty coordinate");
					errorJson.setMessages(messages);

					return Response.status(BAD_USER_INPUT).entity(errorJson).type(RESULTS_JSON).build();
				}

				try {
					// As in getResultsJson, the coordinate is the starting value of the first
					// range only; an "all" coordinate therefore diagnoses "0".
					MachDataSetCoordinate mdsc = staticMach.createDataSetCoordinate(requestResultsJson.getRetrievalTarget().get(0).getCoordinates().get(0).getRanges().get(0).getStartingValue());
					MachKeyword keyword = staticMach.getKeywords().getKeyword(requestResultsJson.getRetrievalStrings().get(0));

					java.nio.file.Path htmlFile = Files.createTempFile("mach_diagnose_", ".html");
					String diagramDirectory = MachLib.getRequiredProperty("com.britenor.mach.diagnose.uutImages", staticMach.getMach().getMediator().getProperties());
					if (requestResultsJson.getUncertainty() == null) {
						if (overridesString.length() < 1) {
							staticMach.getValues().getDiagnosticResults(mdsc, keyword, MachUncertaintyType.MODEL,
									"", "", 2d, MachDiagnosticLevel.STANDARD, null, htmlFile, diagramDirectory, null);
						} else {
							staticMach.getValues().getDiagnosticResults(mdsc, keyword, MachUncertaintyType.MODEL,
									"", "", 2d, MachDiagnosticLevel.STANDARD, null, htmlFile, diagramDirectory,
									overridesString.toString());
						}
					} else {
						// With uncertainty, the first uncertainty target's dataset and first range
						// start are passed as the SPC inputs when uncertainty targets are given.
						String spcDataSetName = null;
						String spcCoordinates = null;
						List<RequestRetrievalTarget> uncertTargets = requestResultsJson.getUncertainty().getRetrievalTargets();
						if (uncertTargets != null && !uncertTargets.isEmpty()) {
							spcDataSetName = uncertTargets.get(0).getDatasets().get(0).getValue();
							spcCoordinates = uncertTargets.get(0).getCoordinates().get(0).getRanges().get(0).getStartingValue();
						}
						if (overridesString.length() < 1) {
							staticMach.getValues().getDiagnosticResults(mdsc, keyword,
									requestResultsJson.getUncertainty().getUncertaintyType(),
									spcDataSetName,
									spcCoordinates,
									requestResultsJson.getUncertainty().getCoverage(),
									MachDiagnosticLevel.STANDARD, null, htmlFile, diagramDirectory, null);
						} else {
							staticMach.getValues().getDiagnosticResults(mdsc, keyword,
									requestResultsJson.getUncertainty().getUncertaintyType(),
									spcDataSetName,
									spcCoordinates,
									requestResultsJson.getUncertainty().getCoverage(),
									MachDiagnosticLevel.STANDARD, null, htmlFile, diagramDirectory,
									overridesString.toString());
						}
					}
					try {
						java.nio.file.Path zipFile = Files.createTempFile("results_", ".zip");
						String filePath = zipFile.toAbsolutePath().toString();
						returnFiles.add(htmlFile.toAbsolutePath().toString());
						zipFiles(returnFiles, filePath);

						InputStream is = Files.newInputStream(Paths.get(filePath));
						String[] fileEnd = filePath.split("/");

						byte[] zipBytes = is.readAllBytes();
						is.close();
						zipFile.toFile().delete(); // delete zipFile once its bytes are read
						return Response.ok(zipBytes, RESULTS_ZIP)
								.header("Content-Disposition", "attachment; filename=" + fileEnd[fileEnd.length - 1])
								.status(200).build();

					} catch (IOException e) {
						e.printStackTrace();
						messages.add("Failed to zip results file");
						errorJson.setMessages(messages);
						return Response.status(FILE_PROCESS_ERROR).entity(errorJson).type(RESULTS_JSON).build();
					}
				} catch (IOException e) {
					e.printStackTrace();
					messages.add("Failed to create mach_diagnose temporary html file");
					errorJson.setMessages(messages);
					return Response.status(FILE_PROCESS_ERROR).entity(errorJson).type(RESULTS_JSON).build();
				}
			} else if (requestResultsJson.getMode().equals("retrieval")) {
				try {
					java.nio.file.Path zipFile = Files.createTempFile("results_", ".zip");
					String filePath = zipFile.toAbsolutePath().toString();
					// The header CSVs are added after data.csv and mua.csv, so the zip contains
					// values, uncertainties and sections together.
					returnFiles = createHeaderFiles(requestResultsJson, machRetrievalResults, returnFiles);
					zipFiles(returnFiles, filePath);
					InputStream is = Files.newInputStream(Paths.get(filePath));

					String[] fileEnd = filePath.split("/");
					byte[] zipBytes = is.readAllBytes();
					is.close();
					// delete zipFile once its bytes are read
					zipFile.toFile().delete();
					return Response.ok(zipBytes, RESULTS_ZIP)
							.header("Content-Disposition", "attachment; filename=" + fileEnd[fileEnd.length - 1])
							.status(200).build();

				} catch (IOException e) {
					e.printStackTrace();
					messages.add("Failed to zip results file");
					errorJson.setMessages(messages);
					return Response.status(FILE_PROCESS_ERROR).entity(errorJson).type(RESULTS_JSON).build();
				}
			} else {
				// As in getResultsJson, an unknown mode is detected only after retrieval and CSV
				// formatting have run.
				messages.add("Retrieval mode privided needs to be retrieval or diagnostic");
				errorJson.setMessages(messages);

				return Response.status(MODE_ERROR).entity(errorJson).type(RESULTS_JSON).build();
			}
		}
	}

	/**
	 * Takes a JSON list holding exactly one retrieval target and reports the UUT for its first
	 * dataset and coordinate. Each validation failure returns 400 with one message. A valid target
	 * is turned into a Mach dataset name and coordinate, the coordinate is initialized, and the
	 * UUT name is then read from Mach's configurator. The response also carries the messages Mach
	 * produced during the call.
	 */
	@POST
	@Path("/uuts")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(UUT_JSON)
	public Response getuuts(List<RequestRetrievalTarget> inRequestRetrievalTargets) {
		synchronized (staticMach) {

			List<String> uuts = new ArrayList<>();
			List<String> messages = new ArrayList<>();
			ResponseUUTs returnUuts = new ResponseUUTs();

			if (inRequestRetrievalTargets == null || inRequestRetrievalTargets.isEmpty()) {
				messages.add("Empty retrieval targets");
				returnUuts.setMessages(messages);
				return Response.status(EMPTY_RETRIEVAL_TARGETS).entity(returnUuts).build();
			}
			if (inRequestRetrievalTargets.size() > 1) {
				messages.add(
						"uuts path only accepts a max size of 1 retrieval target for the list of retrieval targets at this time");
				returnUuts.setMessages(messages);
				return Response.status(TOO_MANY_INPUT).entity(returnUuts).build();
			}

			// Runs at most once, because larger lists were refused above.
			for (int i = 0; i < inRequestRetrievalTargets.size(); i++) {
				staticMach.clearMessages();

				if (inRequestRetrievalTargets.get(i).getDatasets() == null
						|| inRequestRetrievalTargets.get(i).getDatasets().isEmpty()
						|| inRequestRetrievalTargets.get(i).getCoordinates() == null
						|| inRequestRetrievalTargets.get(i).getCoordinates().isEmpty()) {
					messages.add("Empty data set or coordinates");
					returnUuts.setMessages(messages);
					return Response.status(EMPTY_DATA_SET).entity(returnUuts).build();
				}

				if (inRequestRetrievalTargets.get(i).getDatasets().get(i).getDataType().isBlank()
						|| inRequestRetrievalTargets.get(i).getDatasets().get(0).getValue().isBlank()) {
					messages.add("Empty data set");
					returnUuts.setMessages(messages);
					return Response.status(EMPTY_DATA_SET).entity(returnUuts).build();
				}

				if (inRequestRetrievalTargets.get(i).getDatasets().size() > 1
						|| inRequestRetrievalTargets.get(i).getCoordinates().size() > 1) {
					messages.add("uuts path currently only accepts one dataset and one coordinate");
					returnUuts.setMessages(messages);
					return Response.status(MULTIPLE_DATASETS_OR_COORDINATES).entity(returnUuts).build();
				}

				if (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getKeyword().isBlank()) {
					messages.add("Coordinates missing keyword");
					returnUuts.setMessages(messages);
					return Response.status(EMPTY_COORDINATES).entity(returnUuts).build();
				}
				if (!inRequestRetrievalTargets.get(i).getCoordinates().get(0).getKeyword().equals("all")
						&& (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getRanges() == null
							|| inRequestRetrievalTargets.get(i).getCoordinates().get(0).getRanges().isEmpty())) {
					messages.add("Coordinates missing range");
					returnUuts.setMessages(messages);
					return Response.status(BAD_COORDINATES).entity(returnUuts).build();
				}
				if (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getKeyword().equals("all")
						&& (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getRanges() != null
							&& !inRequestRetrievalTargets.get(i).getCoordinates().get(0).getRanges().isEmpty())) {
					messages.add(
							"Coordinates cannot have 'all' keyword and a range in the same corrdinates object.");
					returnUuts.setMessages(messages);
					return Response.status(ALL_AND_RANGE_IN_COORDINATES).entity(returnUuts).build();
				}

				// The same default range as in /results. For "all", though, the coordinate below
				// is created from the keyword, so the injected range is read only when building
				// the bad-coordinates message.
				if (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getRanges() == null
						|| (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getRanges().isEmpty() 
								&& inRequestRetrievalTargets.get(i).getCoordinates().get(0).getKeyword().equals("all"))) {
					RequestRange range = new RequestRange("0", "1000000");
					List<RequestRange> ranges = new ArrayList<>();
					ranges.add(range);
					inRequestRetrievalTargets.get(i).getCoordinates().get(0).setRanges(ranges);
				}

				MachDataSetName dsn;
				try {
					dsn = staticMach.createDataSetName(inRequestRetrievalTargets.get(i).getDatasets().get(0).getValue());
					if (dsn == null) {
						messages.add(
								"BAD_DATA_SET exception thrown because DataSetName was not set properly. Bad dataset provided "
										+ inRequestRetrievalTargets.get(i).getDatasets().get(0).getValue());
						returnUuts.setMessages(messages);
						return Response.status(BAD_DATA_SET).entity(returnUuts).build();
					}

					MachDataSetCoordinate mdsCoordinate;
					// An "all" coordinate is created from the word "all" itself, not from a range.
					if (inRequestRetrievalTargets.get(i).getCoordinates().get(0).getKeyword().equals("all")) {
						mdsCoordinate = staticMach.createDataSetCoordinate(
								inRequestRetrievalTargets.get(i).getCoordinates().get(0).getKeyword());
					} else {
						// Other coordinates use the starting value of their first range; for
						// example, range 10-20 gives "10".
						mdsCoordinate = staticMach.createDataSetCoordinate(inRequestRetrievalTargets.get(i)
								.getCoordinates().get(0).getRanges().get(0).getStartingValue());
					}
					if (mdsCoordinate == null) {
						messages.add("bad coordinates provided " + inRequestRetrievalTargets.get(i).getCoordinates()
								.get(0).getRanges().get(0));
						returnUuts.setMessages(messages);
						return Response.status(BAD_COORDINATES).entity(returnUuts).build();
					}

					// The UUT name is read from the configurator only after this initialization
					// has run for the coordinate.
					staticMach.getValues().initializeCoordinate(mdsCoordinate);

				} catch (IllegalArgumentException ex) {
					messages.add("Bad dataset and bad coordinates provided.");
					returnUuts.setMessages(messages);
					return Response.status(BAD_DATA_SET).entity(returnUuts).build();
				}

				String result = staticMach.getMach().getMediator().getConfigurator().getUutName();
				uuts.add(result);
			}

			returnUuts = new ResponseUUTs(staticMach.getMessages(), uuts);
			return Response.ok(returnUuts).build();
		}
	}

	/**
	 * Takes one retrieval target with a required, non-empty UUT list and returns Mach's
	 * standardized check sets for its first dataset and first range start. After the same shape
	 * checks as /uuts, the dataset name and coordinate are built only to validate them. Mach is
	 * then queried with the plain strings. An "all" coordinate gets the default range, so it is
	 * queried at start value "0".
	 */
	@POST
	@Path("/checkSets")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(CHECK_SET_JSON)
	public Response checkSets(RequestCheckSets inRequestCheckSet) {
		synchronized (staticMach) {

			ResponseCheckSets returnCheckSets = new ResponseCheckSets();
			List<String> messages = new ArrayList<>();

			if (inRequestCheckSet == null || inRequestCheckSet.getRetrievalTarget() == null
					|| inRequestCheckSet.getUuts() == null || inRequestCheckSet.getUuts().isEmpty()) {
				messages.add("Check sets were not provided");
				returnCheckSets.setMessages(messages);
				return Response.status(EMPTY_CHECKSETS).entity(returnCheckSets).build();
			}
			if (inRequestCheckSet.getRetrievalTarget().getDatasets() == null
					|| inRequestCheckSet.getRetrievalTarget().getDatasets().isEmpty()
					|| inRequestCheckSet.getRetrievalTarget().getCoordinates() == null
					|| inRequestCheckSet.getRetrievalTarget().getCoordinates().isEmpty()) {
				messages.add("Empty data set or coordinates");
				returnCheckSets.setMessages(messages);
				return Response.status(EMPTY_DATA_SET).entity(returnCheckSets).build();
			}
			if (inRequestCheckSet.getRetrievalTarget().getDatasets().get(0).getDataType().isBlank()
					|| inRequestCheckSet.getRetrievalTarget().getDatasets().get(0).getValue().isBlank()) {
				messages.add("Empty data set");
				returnCheckSets.setMessages(messages);
				return Response.status(EMPTY_DATA_SET).entity(returnCheckSets).build();
			}

			// Only an exactly empty keyword is refused here; a whitespace-only keyword passes this
			// check.
			if (inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getKeyword().equals("")) {
				messages.add("Coordinates missing keyword");
				returnCheckSets.setMessages(messages);
				return Response.status(EMPTY_COORDINATES).entity(returnCheckSets).build();
			}
			if (!inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getKeyword().equals("all")
					&& (inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges() == null
						|| inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges().isEmpty())) {
				messages.add("Coordinates missing range");
				returnCheckSets.setMessages(messages);
				return Response.status(BAD_COORDINATES).entity(returnCheckSets).build();
			}
			if (inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getKeyword().equals("all")
					&& (inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges() != null
					&& !inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges().isEmpty())) {
				messages.add(
						"Coordinates cannot have 'all' keyword and a range in the same corrdinates object.");
				returnCheckSets.setMessages(messages);
				return Response.status(ALL_AND_RANGE_IN_COORDINATES).entity(returnCheckSets).build();
			}

			if (inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges() == null
					|| (inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges().isEmpty() 
							&& inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getKeyword().equals("all"))) {
				RequestRange range = new RequestRange("0", "1000000");
				List<RequestRange> ranges = new ArrayList<>();
				ranges.add(range);
				inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).setRanges(ranges);
			}

			MachDataSetName dsn = staticMach
					.createDataSetName(inRequestCheckSet.getRetrievalTarget().getDatasets().get(0).getValue());

			if (dsn == null) {
				messages.add(
						"BAD_DATA_SET exception thrown because DataSetName was not set properly. Bad dataset provided "
								+ inRequestCheckSet.getRetrievalTarget().getDatasets().get(0).getValue());
				returnCheckSets.setMessages(messages);
				return Response.status(BAD_DATA_SET).entity(returnCheckSets).build();
			}

			// This coordinate always comes from the first range start, including the injected "0"
			// for "all".
			MachDataSetCoordinate mdsCoordinate = staticMach.createDataSetCoordinate(
					inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0).getRanges().get(0).getStartingValue());

			if (mdsCoordinate == null) {
				messages.add("bad coordinates provided " + inRequestCheckSet.getRetrievalTarget().getCoordinates().get(0)
						.getRanges().get(0));
				returnCheckSets.setMessages(messages);
				return Response.status(BAD_COORDINATES).entity(returnCheckSets).build();
			}

			// The dataset value and start value are passed as strings; dsn and mdsCoordinate only
			// served to validate them.
			List<MachStandardizedCheckSets> standardChecksList = staticMach.getStandardizedChecks(
					inRequestCheckSet.getRetrievalTarget().getDatasets().get(0).getValue(), inRequestCheckSet
					.getRetrievalTarget().getCoordinates().get(0).getRanges().get(0).getStartingValue());

			returnCheckSets = new ResponseCheckSets(staticMach.getMessages(), standardChecksList);
			
			return Response.ok(returnCheckSets).build();
		}
	}

	/**
	 * Reads a RequestTestingConfigs from the "data" form part and runs one of three lookups for
	 * its UUT, chosen by mode: "measured" uses the retrieval strings, "calculated" uses the
	 * keywords, and "missing" uses both. Row 0 of the returned table becomes the parameters and
	 * row 1 the channels. An empty UUT gives 400, an unknown mode gives an empty table and a
	 * plain-text 500, and any exception from the lookup gives 400.
	 */
	@POST
	@Path("/testingConfigurations")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(TEST_CONFIG_JSON)
	public Response testingConfigurations(@FormParam("data") EntityPart data) throws Exception {
		synchronized (staticMach) {

			List<String> messages = new ArrayList<>();
			ResponseTestingConfig returnTestingConfiguration = new ResponseTestingConfig();
			returnTestingConfiguration.setMessages(messages);

			RequestTestingConfigs testingConfig = data.getContent(RequestTestingConfigs.class);

			// get the uut
			String uut = testingConfig.getUut();
			// An empty string is refused; a null UUT would throw here instead.
			if (uut.length() < 1) {
				messages.add("No uut provided");
				return Response.status(UUT_NOT_FOUND).entity(returnTestingConfiguration).build();
			}

			// get the retrieval strings, keywords and mode
			List<String> retrievalList = testingConfig.getRetrievalStrings();

			List<String> keywords = testingConfig.getKeywords();

			String mode = testingConfig.getMode();
			String[][] results;
			try {
				// A null mode makes the switch throw inside the try, so it is answered as the same
				// 400 "Cannot find" message as a failed lookup.
				switch (mode) {
				case "measured":
					results = new MachFindMeasured(staticMach).process(uut, retrievalList);
					break;
				case "calculated":
					results = new MachFindCalculated(staticMach).process(uut, keywords);
					break;
				case "missing":
					results = new MachMatchCalcMeas(staticMach).process(uut, retrievalList, keywords);
					break;
				default:
					results = new String[0][0];
				}
			} catch (Exception e) {
				e.printStackTrace();
				messages.add("Cannot find " + uut + " map file with" + keywords + " and/or " + retrievalList);
				returnTestingConfiguration.setMessages(messages);
				
				return Response.status(UUT_NOT_FOUND).entity(returnTestingConfiguration).build();
			}

			// Unknown modes reach this point with a zero-length table, and the response body is
			// plain text rather than the JSON type.
			if (results.length < 1) {
				return Response.status(SERVER_ERROR).entity("Unable to process input files(s)").build();
			}

			List<String> parameters = new ArrayList<>();
			List<String> channels = new ArrayList<>();
			// Row 0 is taken as parameter names and row 1, below, as channel names, so a table
			// needs at least two rows.
			for (String parameter : Arrays.asList(results[0])) {
				parameters.add(parameter);
			}
			for (String channel : Arrays.asList(results[1])) {
				channels.add(channel);
			}

			returnTestingConfiguration = new ResponseTestingConfig(staticMach.getMessages(), mode, parameters, channels);
			return Response.ok(returnTestingConfiguration).build();
		}
	}

	/**
	 * Hosts this resource with multipart forms and the JSON provider in Jersey's JDK HTTP server,
	 * at the base URI given as the argument, by default the one that the clients use.
	 */
	public static void main(String[] args) {
		URI baseUri = URI.create(args.length > 0 ? args[0] : "http://localhost:8080/api/");
		// createHttpServer starts the server, so it keeps serving on its own threads after main
		// returns.
		JdkHttpServerFactory.createHttpServer(baseUri,
				new ResourceConfig(RestServer.class).register(MultiPartFeature.class));
		System.out.println("Mach REST service at " + baseUri + "rest");
	}

	@GET
	@Path("/ping")
	public Response ping() {
		Date date = new Date();
		return Response.ok().entity("Service online " + date).build();
	}

	/**
	 * Reads the whole part into memory and splits it into lines without their terminators,
	 * decoding with the platform default charset. Over an in-memory stream, ready() stays true
	 * while unread bytes remain, so the loop ends at the last line, and an empty attachment gives
	 * an empty list. Data files and override files are both read this way.
	 */
	private List<String> readAttachment(EntityPart attachment) throws IOException {
		List<String> contents = new ArrayList<>();

		InputStream inFile = new ByteArrayInputStream(attachment.getContent(byte[].class));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inFile));
		while (reader.ready()) {
			String line = reader.readLine();
			contents.add(line);
		}
		reader.close();
		return contents;
	}
}
