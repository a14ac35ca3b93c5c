/*
 * Exercises a REST results service from the client side: each method sends one request through the
 * single shared static Client to a path under baseURI and hands back the response body. The
 * results methods all build the same nesting of request objects: a range inside a POINT
 * coordinate, then a dataset and that coordinate inside a retrieval target. They wrap it in a
 * RequestResultsJson and post it as multipart form data whose data part is JSON, sometimes
 * followed by an attachments file and an attachmentNames part. main drives these methods in order
 * and checks each answer against exact expected JSON with assert statements.
 */
package com.ixbenex.rest;

import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.util.MachLib;
import com.ixbenex.mach.rest.RequestCheckSets;
import com.ixbenex.mach.rest.RequestCoordinates;
import com.ixbenex.mach.rest.RequestDataSet;
import com.ixbenex.mach.rest.RequestRange;
import com.ixbenex.mach.rest.RequestResultsJson;
import com.ixbenex.mach.rest.RequestRetrievalTarget;
import com.ixbenex.mach.rest.RequestTestingConfigs;
import com.ixbenex.mach.rest.RequestUncertainty;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * The Class RestClient.
 */
public class RestClient {

	/** The Constant protocol. */
	private static final String protocol = "http://";

	/** The Constant domainName. */
	private static final String domainName = "localhost";
	
	/** The Constant port. */
	private static final String port = ":8080";
	
	/** The Constant contextRoot. */
	private static final String contextRoot = "";
	
	/** The Constant applicationName. */
	private static final String applicationName = "/api";
	
	/** The Constant pathName. */
	private static final String pathName = "/rest";

	/** The Constant baseURI. */
	private static final String baseURI = protocol + domainName + port + contextRoot + applicationName + pathName;

	/** The client. */
	private static Client client = ClientBuilder.newClient();
	
	/** The Constant RESULTS_JSON. */
	public static final String RESULTS_JSON = "application/mach-results+v1+json";
	
	/** The Constant RESULTS_ZIP. */
	public static final String RESULTS_ZIP = "application/mach-results+v1+zip";
	
	/** The Constant REFERENCES_JSON. */
	public static final String REFERENCES_JSON = "application/mach-references+v1+json";
	
	/** The Constant CALC_KEYWORD_JSON. */
	public static final String CALC_KEYWORD_JSON = "application/mach-calculatedKeywords+v1+json";
	
	/** The Constant UUT_JSON. */
	public static final String UUT_JSON = "application/mach-uut+v1+json";
	
	/** The Constant CHECK_SET_JSON. */
	public static final String CHECK_SET_JSON = "application/mach-checkSet+v1+json";
	
	/** The Constant TEST_CONFIG_JSON. */
	public static final String TEST_CONFIG_JSON = "application/mach-testingConfiguration+v1+json";

	/**
	 * Ping.
	 *
	 * @return the string
	 */
	public static String ping() {
		// GET with an Accept of text/plain. The get(String.class) form throws a
		// WebApplicationException subclass when the status is not successful, unlike the post
		// calls below, which return a Response and read its body whatever the status.
		return client.target(baseURI + "/ping").request(MediaType.TEXT_PLAIN).get(String.class);
	}

	/**
	 * Save file.
	 *
	 * @param inStream the in stream
	 * @param path the path
	 * @throws Exception the exception
	 */
	private static void saveFile(InputStream inStream, String path) throws Exception {

		// Reads the whole stream into memory first, so the file is written in one call; for a
		// download of n bytes the array holds all n before anything reaches the disk.
		byte[] buff = inStream.readAllBytes();

		// The file name is fixed and appended to the given directory, so each call overwrites the
		// previous download there. The directory must already exist, or FileOutputStream throws
		// FileNotFoundException. main relies on this name when it checks
		// outputs/restClientTestDownload.zip.
		try (FileOutputStream outStream = new FileOutputStream(path + "/restClientTestDownload.zip")) {
			// The try-with-resources closes the output stream even if this write throws, so a
			// failed write does not leave the file handle open.
			outStream.write(buff);
		}
	}

	/**
	 * Gets the calculated keywords.
	 *
	 * @param uutName the uut name
	 * @return the calculated keywords
	 */
	public static String getCalculatedKeywords(String uutName) {
		// Sends the unit name as the value query parameter; for example, Mach.1.2 from main
		// becomes value=Mach.1.2. It asks for the calculated-keywords media type, and a
		// non-successful status raises an exception instead of returning a body.
		return client.target(baseURI + "/calculatedKeywords").queryParam("value", uutName)
				.request(CALC_KEYWORD_JSON).get(String.class);
	}

	/**
	 * Gets the references.
	 *
	 * @param reference the reference
	 * @return the references
	 */
	public static String getReferences(String reference) {
		// Same query form as getCalculatedKeywords, against /references. main passes names such as
		// fileTypes, revisionNumber and MachValueSource and compares the whole JSON answer.
		return client.target(baseURI + "/references").queryParam("value", reference)
				.request(REFERENCES_JSON).get(String.class);
	}
	
	/**
	 * Gets the results json diagnostic.
	 *
	 * @param retrievalString the retrieval string
	 * @return the results json diagnostic
	 * @throws Exception the exception
	 */
	public static String getResultsJsonDiagnostic(String retrievalString) throws Exception {
		
		// A range with a starting value of 771 and an empty string as ending value, the same
		// one-point form that getResultsDiagnostic and getCheckSets use.
		RequestRange range = new RequestRange("771","");
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		// The coordinate type is the literal POINT in every builder here; each coordinate wraps
		// the list of ranges just built.
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		// The dataset is fixed to DEMO!SWAT here, where the other builders take the dataset value
		// as a parameter.
		RequestDataSet dataSet = new RequestDataSet("pam","DEMO!SWAT");
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		// A retrieval target pairs the dataset list with the coordinate list; both lists hold
		// exactly one element here.
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
				
		// The single target still goes into a list, because both RequestUncertainty and
		// RequestResultsJson take the list form.
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);
		
		ArrayList<String> retrievalStrings = new ArrayList<>();
		// Only the caller's single retrieval string is requested.
		retrievalStrings.add(retrievalString);
		String mode = "diagnostic";
		ArrayList<String> requestOptions = new ArrayList<>();
		requestOptions.add(""); 
		Boolean includeUnitsInKeywordRow = true;
		// No user or standardized check sets are requested; both lists are sent empty.
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		// Model uncertainty with coverage 1, over the same retrieval targets as the data request.
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,1,retrievalTargets);
		
		// The fourth constructor argument is the literal false; getResultsJson passes its
		// includeUnitsInKeywordRow parameter in that slot. The last argument is the mode string
		// diagnostic.
		RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,false, userCheckSets,standardizedCheckSets,uncertainty,mode);
		
		String filename = "/tmp/test.txt";
		// Splitting the path on slashes gives the bare file name for the attachmentNames part:
		// /tmp/test.txt yields the array "", tmp, test.txt, and the last element, test.txt, is
		// used.
		String[] fileNames = filename.split("/");
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    // The client serializes the request object to JSON for this part; the part name is data.
	    multiPart.bodyPart(new FormDataBodyPart("data", resultsJson, MediaType.APPLICATION_JSON_TYPE));
	    // The file is read fully before the request is built. If /tmp/test.txt is missing,
	    // Files.readAllBytes throws NoSuchFileException and nothing is sent.
	    multiPart.bodyPart(
	        new FormDataBodyPart("attachments", Files.readAllBytes(Paths.get(filename)), MediaType.APPLICATION_OCTET_STREAM_TYPE)
	    );
	    // Sends the bare name as plain text next to the bytes, so the parts go out in the order
	    // data, attachments, attachmentNames.
	    multiPart.bodyPart(new FormDataBodyPart("attachmentNames",fileNames[fileNames.length-1],MediaType.TEXT_PLAIN_TYPE));

		// Posts to /results with Accept set to the results JSON media type; this post returns a
		// Response and does not throw on an error status.
		Response response = client.target(baseURI + "/results").request(RESULTS_JSON).post(Entity.entity(multiPart,"multipart/form-data"));
		
		// Returns the body as text whatever the status, so an error answer from the service comes
		// back as a string for the caller to inspect.
		return response.readEntity(String.class);
	}
	
	
	/**
	 * Gets the results json multiple diagnostic.
	 *
	 * @return the results json multiple diagnostic
	 * @throws Exception the exception
	 */
	public static String getResultsJsonMultipleDiagnostic() throws Exception{
		
		// Unlike the single-point builders, this range has both a start of 771 and an end of 772.
		RequestRange range = new RequestRange("771","772");
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam","DEMO!SWAT");
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);
		
		ArrayList<String> retrievalStrings = new ArrayList<>();
		// Four retrieval strings are requested in one diagnostic-mode call. main's assertions, for
		// another dataset, expect such a request to be answered with a message that diagnostic
		// mode supports one retrieval keyword.
		retrievalStrings.add("ENG_SPD");
		retrievalStrings.add("AIR_CONF");
		retrievalStrings.add("TESTCELL");
		retrievalStrings.add("CMP_IN_P(PSI)");
		String mode = "diagnostic";
		ArrayList<String> requestOptions = new ArrayList<>();
		Boolean includeUnitsInKeywordRow = true;
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		// Coverage 2 here, against 1 in getResultsJsonDiagnostic.
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,2,retrievalTargets);
		
		RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,false, userCheckSets,standardizedCheckSets,uncertainty,mode);
		
		String filename = "/tmp/test.txt";
		// Same split as in getResultsJsonDiagnostic: the last slash-separated element of
		// /tmp/test.txt is test.txt.
		String[] fileNames = filename.split("/");

		FormDataMultiPart multiPart = new FormDataMultiPart();
	    multiPart.bodyPart(new FormDataBodyPart("data", resultsJson, MediaType.APPLICATION_JSON_TYPE));
	    multiPart.bodyPart(
	        new FormDataBodyPart("attachments", Files.readAllBytes(Paths.get(filename)), MediaType.APPLICATION_OCTET_STREAM_TYPE)
	    );
	    multiPart.bodyPart(new FormDataBodyPart("attachmentNames",fileNames[fileNames.length-1],MediaType.TEXT_PLAIN_TYPE));
		// The multipart body carries the data, attachments and attachmentNames parts in that order
		// and is posted with the results JSON Accept type.
		Response response = client.target(baseURI + "/results").request(RESULTS_JSON).post(Entity.entity(multiPart,"multipart/form-data"));
		
		// Body text is returned regardless of status.
		return response.readEntity(String.class);
}
	/**
	 * Gets the results.
	 *
	 * @param dataSetValue the data set value
	 * @param retrievalString the retrieval string
	 * @return the results
	 * @throws Exception the exception
	 */
	public static InputStream getResults(String dataSetValue, String retrievalString) throws Exception{
		
		// A single point, 772, with an empty ending value.
		RequestRange range = new RequestRange("772","");
		
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		// The dataset value comes from the caller; main passes DEMO!SWAT.
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);
		
		ArrayList<String> retrievalStrings = new ArrayList<>();
		retrievalStrings.add(retrievalString);
		// Retrieval mode with no attachment: only the data part is posted.
		String mode = "retrieval";
		ArrayList<String> requestOptions = new ArrayList<>();
		Boolean includeUnitsInKeywordRow = true;
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,2,retrievalTargets);
		
		RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,false, userCheckSets,standardizedCheckSets,uncertainty,mode);
		
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    multiPart.bodyPart(new FormDataBodyPart("data", resultsJson, MediaType.APPLICATION_JSON_TYPE));
		// Asks for the zip results media type. The try-with-resources closes the Response when the
		// block exits, including on the return path.
		try (Response response = client.target(baseURI + "/results").request(RESULTS_ZIP).post(Entity.entity(multiPart,"multipart/form-data"))) {
		
		// this are needed to extract the won entity bean from the Response object
	    byte[] data = response.readEntity(byte[].class);
	    // The body was read into a byte array before the Response closes, so the data outlives it.
	    // One stream over the array is consumed by saveFile into
	    // outputs/restClientTestDownload.zip, relative to the working directory; the outputs
	    // directory must already exist.
	    saveFile(new ByteArrayInputStream(data),"outputs");
	    // A second, fresh stream over the same bytes is returned so the caller reads from position
	    // 0; the stream handed to saveFile has already been read to its end.
	    return new ByteArrayInputStream(data);
		}
	}
	
	/**
	 * Gets the results diagnostic.
	 *
	 * @param dataSetValue the data set value
	 * @param retrievalString the retrieval string
	 * @return the results diagnostic
	 * @throws Exception the exception
	 */
	public static InputStream getResultsDiagnostic(String dataSetValue, String retrievalString) throws Exception{
		
		// A single point, 771, the same coordinate as in getResultsJsonDiagnostic.
		RequestRange range = new RequestRange("771","");
		
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);
		
		ArrayList<String> retrievalStrings = new ArrayList<>();
		retrievalStrings.add(retrievalString);
		// Diagnostic mode with coverage 2 model uncertainty and the /tmp/test.txt attachment.
		String mode = "diagnostic";
		ArrayList<String> requestOptions = new ArrayList<>();
		Boolean includeUnitsInKeywordRow = true;
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,2,retrievalTargets);
		
		RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,false, userCheckSets,standardizedCheckSets,uncertainty,mode);
		
		String filename = "/tmp/test.txt";
		// The bare attachment name is test.txt, the last slash-separated element.
		String[] fileNames = filename.split("/");
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    multiPart.bodyPart(new FormDataBodyPart("data", resultsJson, MediaType.APPLICATION_JSON_TYPE));
	    multiPart.bodyPart(
	        new FormDataBodyPart("attachments", Files.readAllBytes(Paths.get(filename)), MediaType.APPLICATION_OCTET_STREAM_TYPE)
	    );
	    multiPart.bodyPart(new FormDataBodyPart("attachmentNames",fileNames[fileNames.length-1], MediaType.TEXT_PLAIN_TYPE));

		// Accept is application/octet-stream here rather than one of the results media types. The
		// Response is closed by try-with-resources after its bytes are read into the array.
		try (Response response = client.target(baseURI + "/results").request(MediaType.APPLICATION_OCTET_STREAM).post(Entity.entity(multiPart,"multipart/form-data"))) {
		
		// this are needed to extract the won entity bean from the Response object
	    byte[] data = response.readEntity(byte[].class);
	    // Writes the download to /tmp/restClientTestDownload.zip, overwriting any earlier one; the
	    // returned stream is a separate one over the same bytes.
	    saveFile(new ByteArrayInputStream(data),"/tmp");
	    return new ByteArrayInputStream(data);
		}
	}
	
	/**
	 * Gets the uuts.
	 *
	 * @param dataSetValue the data set value
	 * @return the uuts
	 */
	public static String getUuts(String dataSetValue) {

		// Range 771 to 772 for the unit lookup.
		RequestRange range = new RequestRange("771","772");
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);
		
		// Posts the list of retrieval targets itself as plain application/json, not multipart, to
		// /uuts with the uut media type as Accept. Posting with Response.class returns the
		// Response without throwing on an error status.
		Response response = client.target(baseURI + "/uuts").request(UUT_JSON).post(Entity.entity(retrievalTargets,MediaType.APPLICATION_JSON), Response.class);
	    // The body is read as text whatever the status.
	    return  response.readEntity(String.class);

	}
	
	/**
	 * Gets the check sets.
	 *
	 * @param dataSetValue the data set value
	 * @return the check sets
	 */
	public static String getCheckSets(String dataSetValue) {
		
		// The dataset is created first but is only attached to the target further down. The order
		// does not matter, because nothing is sent until the post.
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);

		RequestRange range = new RequestRange("771","");
		range.setStartingValue("771");
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
			
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);
				
		// One unit name, Mach.3.3, is sent with the target. The RequestCheckSets constructor takes
		// the single target, not the list built above.
		List<String> uuts = new ArrayList<>();
		uuts.add("Mach.3.3");
		RequestCheckSets checkSets = new RequestCheckSets(retrievalTarget,uuts);
		// Posts the check-set request as application/json to /checkSets with the check-set media
		// type as Accept.
		Response response = client.target(baseURI + "/checkSets").request(CHECK_SET_JSON).post(Entity.entity(checkSets,MediaType.APPLICATION_JSON), Response.class);
		
		return response.readEntity(String.class);
	}
	
	/**
	 * Gets the test configuration.
	 *
	 * @return the test configuration
	 * @throws Exception the exception
	 */
	public static String getTestConfiguration() throws Exception {
		
		// Each line of this file becomes one element of the list passed to RequestTestingConfigs;
		// a missing file makes Files.readAllLines throw before anything is posted.
		String filename = "/tmp/testConfig.txt";
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    // The "data" part is the request as JSON: the measured keywords that the retrieval items of
	    // the file, one a line, need.
	    RequestTestingConfigs testingConfigs = new RequestTestingConfigs("measured", "Mach.3.3",
	        Files.readAllLines(Paths.get(filename)), new ArrayList<>());
	    // Only a data part is sent, so the file's content reaches the service only as the lines
	    // inside the JSON, not as an attachment.
	    multiPart.bodyPart(new FormDataBodyPart("data", testingConfigs, MediaType.APPLICATION_JSON_TYPE));
		// Posts multipart to /testingConfigurations with the testing-configuration media type as
		// Accept; the body text is returned below whatever the status.
		Response response = client.target(baseURI + "/testingConfigurations").request(TEST_CONFIG_JSON).post(Entity.entity(multiPart,"multipart/form-data"),Response.class);
		
		return response.readEntity(String.class);
	}


	/**
	 * Gets the results json.
	 *
	 * @param dataSetValue the data set value
	 * @param retrievalString the retrieval string
	 * @param startingValue the starting value
	 * @param endingValue the ending value
	 * @param coverage the coverage
	 * @param hasUncertainty the has uncertainty
	 * @param includeUnitsInKeywordRow the include units in keyword row
	 * @return the results json
	 * @throws Exception the exception
	 */
	public static String getResultsJson(String dataSetValue, ArrayList<String> retrievalString, String startingValue, String endingValue, double coverage, boolean hasUncertainty, boolean includeUnitsInKeywordRow) throws Exception {
		
		// Both ends of the range come from the caller, so this builder can request a span such as
		// 771 to 772.
		RequestRange range = new RequestRange(startingValue,endingValue);
		
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);

		// The caller's list object is passed on without a copy; main changes its lists only after
		// this call has returned and the request has been sent.
		ArrayList<String> retrievalStrings = retrievalString;
		String mode = "retrieval";
		ArrayList<String> requestOptions = new ArrayList<>();
		
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		// The model uncertainty is built on every call with the caller's coverage, for example 1
		// or 2, but it is only sent when hasUncertainty is true.
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,coverage,retrievalTargets);
		
		RequestResultsJson resultsJson;
		
		// Chooses between sending the uncertainty and sending null in its place; every other
		// argument is the same in both branches.
		if(hasUncertainty) {
			resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, uncertainty, mode);
		}else {
			resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, null, mode);
		}
		
		// Delegates the post to testResultJson, which sends only the data part.
		return testResultJson(resultsJson);
	}
	
	/**
	 * Gets the results json with override file.
	 *
	 * @param dataSetValue the data set value
	 * @param retrievalString the retrieval string
	 * @param startingValue the starting value
	 * @param endingValue the ending value
	 * @param coverage the coverage
	 * @param hasUncertainty the has uncertainty
	 * @param includeUnitsInKeywordRow the include units in keyword row
	 * @return the results json with override file
	 * @throws Exception the exception
	 */
	public static String getResultsJsonWithOverrideFile(String dataSetValue, ArrayList<String> retrievalString, String startingValue, String endingValue, double coverage, boolean hasUncertainty, boolean includeUnitsInKeywordRow) throws Exception {
		
		// Same request assembly as the seven-argument getResultsJson; the only difference is the
		// override attachment added when posting.
		RequestRange range = new RequestRange(startingValue,endingValue);
		
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);

		ArrayList<String> retrievalStrings = retrievalString;
		String mode = "retrieval";
		ArrayList<String> requestOptions = new ArrayList<>();
		
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,coverage,retrievalTargets);
		
		RequestResultsJson resultsJson;
		
		// As in getResultsJson, hasUncertainty decides whether the uncertainty object or null is
		// sent.
		if(hasUncertainty) {
			resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, uncertainty, mode);
		}else {
			resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, null, mode);
		}
		
		// Attaches the file at this relative path, resolved against the working directory. With it
		// attached, main expects ENG_SPD at 9000.0 with value source 9 at both points.
		return testResultJsonWitOverrideFile(resultsJson, "data/mach_data/mach_data.override.in");
	}
	
	/**
	 * Gets the results json.
	 *
	 * @param dataSetValue the data set value
	 * @param retrievalStringLst the retrieval string LST
	 * @param startingValue the starting value
	 * @param coverage the coverage
	 * @param spcCoordinate the SPC coordinate
	 * @param SPCDataSet the SPC data set
	 * @param diagnostic the diagnostic
	 * @param includeUnitsInKeywordRow the include units in keyword row
	 * @return the results json
	 * @throws Exception the exception
	 */
	public static String getResultsJson(String dataSetValue, ArrayList<String> retrievalStringLst, String startingValue, double coverage, String spcCoordinate, String SPCDataSet, boolean diagnostic, boolean includeUnitsInKeywordRow) throws Exception {
		
		
		// Only a starting value is taken; the ending value is always the empty string, giving one
		// point, such as 200 in main.
		RequestRange range = new RequestRange(startingValue,"");
		
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);

		// The caller's list is passed on without a copy.
		ArrayList<String> retrievalStrings = retrievalStringLst;
		String mode = "";
		// Chooses the mode string: true gives diagnostic and false gives retrieval, so the empty
		// initial value is always replaced.
		if(diagnostic) {
			mode = "diagnostic";
		}else {
			mode = "retrieval";
		}
		ArrayList<String> requestOptions = new ArrayList<>();
		
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		// Unlike the seven-argument overload, this one always sends the uncertainty. main's calls
		// with a numeric fourth argument, such as "200", 1, "", "", bind to this overload, because
		// 1 widens to double while the other overload expects a String there.
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL,coverage,retrievalTargets);
	
		// includeUnitsInKeywordRow is passed through. main's expected answers show the item echoed
		// as AIR_CONF(INTEGER) when it is true and as AIR_CONF when it is false.
		RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets, retrievalStrings, requestOptions, includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, uncertainty, mode);
		
		// Posted through testResultJson with only the data part.
		return testResultJson(resultsJson);
	}
	
	
	/**
	 * Gets the results json uncertainty SPC.
	 *
	 * @param dataSetValue the data set value
	 * @param retrievalStringLst the retrieval string LST
	 * @param startingValue the starting value
	 * @param coverage the coverage
	 * @param spcCoordinate the SPC coordinate
	 * @param SPCDataSet the SPC data set
	 * @param diagnostic the diagnostic
	 * @return the results json uncertainty SPC
	 * @throws Exception the exception
	 */
	public static String getResultsJsonUncertaintySPC(String dataSetValue, ArrayList<String> retrievalStringLst, String startingValue, double coverage, String spcCoordinate, String SPCDataSet, boolean diagnostic) throws Exception {
		
		// The data request is a single point at startingValue, for example 55 in main.
		RequestRange range = new RequestRange(startingValue,"");
		
		ArrayList<RequestRange> ranges = new ArrayList<>();
		ranges.add(range);
		RequestCoordinates coordinate  = new RequestCoordinates("POINT", ranges);
		
		List<RequestDataSet> dataSets = new ArrayList<>();
		RequestDataSet dataSet = new RequestDataSet("pam",dataSetValue);
		dataSets.add(dataSet);
		ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
		coordinates.add(coordinate);
		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget(dataSets,coordinates);
		
		ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		retrievalTargets.add(retrievalTarget);

		String mode = "";
		if(diagnostic) {
			mode = "diagnostic";
		}else {
			mode = "retrieval";
		}
		
		// A second retrieval target is built from SPCDataSet and spcCoordinate. It is kept apart
		// from the data target and is the only target given to the SPC uncertainty.
		RequestDataSet uncertainDataSet = new RequestDataSet("pam",SPCDataSet);
		// A single point at spcCoordinate with an empty ending value, for example spc_rated in
		// main.
		RequestRange uncertainRange = new RequestRange(spcCoordinate,"");
		
		ArrayList<RequestRange> uncertainRanges = new ArrayList<>();
		uncertainRanges.add(uncertainRange);
		
		RequestCoordinates uncertainCoordinate = new RequestCoordinates("POINT", uncertainRanges);
		
		List<RequestDataSet> uncertainDatasets = new ArrayList<>();
		uncertainDatasets.add(uncertainDataSet);
		ArrayList<RequestCoordinates> uncertainCoordinates = new ArrayList<>();
		uncertainCoordinates.add(uncertainCoordinate);
		RequestRetrievalTarget uncertainRetrievalTarget = new RequestRetrievalTarget(uncertainDatasets,uncertainCoordinates);
		
		ArrayList<RequestRetrievalTarget> uncertainRetrievalTargets = new ArrayList<>();
		uncertainRetrievalTargets.add(uncertainRetrievalTarget);
		
		
		ArrayList<String> requestOptions = new ArrayList<>();
		Boolean includeUnitsInKeywordRow = true;
		ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
		ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
		// SPC uncertainty type with the caller's coverage. main's expected uncertainty doubles
		// with coverage: 58.263307368763314 at coverage 1 and 116.52661473752663 at coverage 2.
		RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.SPC,coverage,uncertainRetrievalTargets);
		
		ArrayList<String> retrievalStrings = retrievalStringLst;
		// The fourth constructor argument is the literal false here. The data request uses
		// retrievalTargets, while the uncertainty carries uncertainRetrievalTargets.
		RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets,	retrievalStrings, requestOptions,false, userCheckSets,standardizedCheckSets,uncertainty,mode);
		// Posted through testResultJson with only the data part.
		return testResultJson(resultsJson);
	}
	
	/**
	 * Test result json.
	 *
	 * @param resultsJsonTest the results json test
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String testResultJson(RequestResultsJson resultsJsonTest) throws Exception{
				
		// A fresh multipart body for each call, holding only the data part and no attachment
		// parts.
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    // The client's message body writers serialize the request object to JSON for this part.
	    multiPart.bodyPart(new FormDataBodyPart("data", resultsJsonTest, MediaType.APPLICATION_JSON_TYPE));
		// Posts to /results asking for the results JSON media type; the Response is returned
		// without an exception on an error status.
		Response response = client.target(baseURI + "/results").request(RESULTS_JSON).post(Entity.entity(multiPart,"multipart/form-data"));
		
		// The body is returned as text in every case, which lets main compare error answers, such
		// as the diagnostic-mode messages, by string equality.
		return response.readEntity(String.class);
	}
	
	/**
	 * Test result json with override file.
	 *
	 * @param resultsJsonTest the results json test
	 * @param overrideFilePath the override file path
	 * @return the string
	 * @throws Exception the exception
	 */
	public static String testResultJsonWitOverrideFile(RequestResultsJson resultsJsonTest, String overrideFilePath) throws Exception{
				
		// Builds the same data part as testResultJson, then adds the override file as an
		// attachment.
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    multiPart.bodyPart(new FormDataBodyPart("data", resultsJsonTest, MediaType.APPLICATION_JSON_TYPE));
	    String filename = overrideFilePath;
	    // The bare file name is the last slash-separated element:
	    // data/mach_data/mach_data.override.in yields mach_data.override.in.
	    String[] fileNames = filename.split("/");
	    // The whole file is read into memory; a missing path throws NoSuchFileException before the
	    // request is sent.
	    multiPart.bodyPart(new FormDataBodyPart("attachments", Files.readAllBytes(Paths.get(filename)), MediaType.APPLICATION_OCTET_STREAM_TYPE));
	    // The name is sent as its own plain-text part after the attachment bytes.
	    multiPart.bodyPart(new FormDataBodyPart("attachmentNames",fileNames[fileNames.length-1],MediaType.TEXT_PLAIN_TYPE));
	    
		// Posts the three-part body to /results with the results JSON Accept type.
		Response response = client.target(baseURI + "/results").request(RESULTS_JSON).post(Entity.entity(multiPart,"multipart/form-data"));
		
		// Body text is returned whatever the status.
		return response.readEntity(String.class);
	}
	
	/**
	 * Runs simple tests against the service, including a check that a file was downloaded.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {

		// These checks use assert, so they run only when the JVM starts with assertions enabled.
		// With assertions disabled the expression is not evaluated at all, so ping and the other
		// calls inside each assert are never sent.
		assert ping().startsWith("Service online");
		
		// Checks only that the answer contains the text keywords, not its exact shape.
		assert getCalculatedKeywords("Mach.1.2").contains("keywords");
		
		// String equality with the full expected JSON, so field order, null fields and spacing
		// must match the service's serializer exactly.
		assert getReferences("fileTypes")
				.equals("{\"messages\":[],\"fileTypes\":[\"CSV\",\"darts\"],\"uutNames\":null,\"requestOptions\":null,\"revisionNumber\":null,\"machValueSource\":null}");
		
		// The expected answer holds a placeholder that is replaced with the revision the local
		// library reports.
		String answer2 = "{\"messages\":[],\"fileTypes\":null,\"uutNames\":null,\"requestOptions\":null,\"revisionNumber\":\"REVISION\",\"machValueSource\":null}";
		// Taking the revision from MachLib at run time keeps this check valid across library
		// builds, provided the client and the service report the same value.
		String revision = MachLib.getMachRevision();
		answer2 = answer2.replace("REVISION",revision);

		// Compared after the placeholder substitution above.
		assert getReferences("revisionNumber").equals(answer2);
		
		// The query value is MachValueSource while the JSON field is machValueSource; the expected
		// list of sources is compared in full and in order.
		assert getReferences("MachValueSource")
				.equals("{\"messages\":[],\"fileTypes\":null,\"uutNames\":null,\"requestOptions\":null,\"revisionNumber\":null,\"machValueSource\":[\"CALCULATED\",\"STORED_VALUE\",\"TYPE_B_UNCERTAINTY\",\"SPC_RESULTS\",\"CONSTANT\",\"UNCERTAINTY\",\"AGGREGATED\",\"PARTIALLY_AGGREGATED\",\"UNITS_CONFLICT\",\"TEMP_OVERRIDE\",\"PERM_OVERRIDE\",\"DERIVED_FROM_TEMP_OVERRIDE\",\"DERIVED_FROM_PERM_OVERRIDE\",\"USER_OVERRIDE\",\"DERIVED_FROM_USER_OVERRIDE\",\"RECALC_DRIVEN\"]}");
	
		

		// Calls from here on are inside a try, so an Exception from any of them, such as a missing
		// file or an I/O error, stops the remaining checks and reaches the catch below. The checks
		// above are outside the try, so an exception there ends main.
		try {
			// Deleting any earlier download first means the existence check after getResults
			// proves that this run wrote the file.
			if(new File("outputs/restClientTestDownload.zip").exists()) {
			      new File("outputs/restClientTestDownload.zip").delete();
			}
			
			// This call is not inside an assert, so it runs even with assertions disabled. It
			// writes outputs/restClientTestDownload.zip as a side effect, and its returned stream
			// is discarded here.
			getResults("DEMO!SWAT","ENG_SPD");
			
			File clientDownload = new File("outputs/restClientTestDownload.zip");
			// Both conditions must hold: the file exists and holds at least one byte.
			assert clientDownload.exists() && clientDownload.length() > 0;

			ArrayList<String> retrievalLst = new ArrayList<>();
			
			// A keyword with a unit suffix in parentheses, used to show how
			// includeUnitsInKeywordRow changes the echoed item name.
			retrievalLst.add("AIR_CONF(INTEGER)");
	
			// Point 200, coverage 1, retrieval mode, units included: the expected item is
			// AIR_CONF(INTEGER) with value 3.0 and a null uncertainty.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF(INTEGER)\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
			
			// Same request with units excluded: the expected item name drops the suffix to
			// AIR_CONF, and everything else is unchanged.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			// Coverage 2 gives the same expected answer as coverage 1 for this keyword, since its
			// uncertainty is null in both.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF(INTEGER)\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
			
			// Diagnostic mode with this keyword expects an error message, null columns and a null
			// diagnoseFile instead of data.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",true,false)
					.equals("{\"messages\":[\"provided keyword: AIR_CONF(INTEGER) cannot be found for diagnostic\"],\"columns\":null,\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":null}");
			
			retrievalLst = new ArrayList<>();
			retrievalLst.add("ENG_SPD");	
			retrievalLst = new ArrayList<>();
			// This four-keyword list is the one used by the calls below.
			retrievalLst.add("AIR_CONF");
			retrievalLst.add("ENG_SPD");
			retrievalLst.add("CMP#GasIn#T");
			retrievalLst.add("CMP#rotationalSpeed");
			
			// With four keywords in diagnostic mode, the expected answer is the message that
			// diagnostic mode supports one retrieval keyword, with null columns.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",true,false)
					.equals("{\"messages\":[\"Diagnostic mode only supports one retrieval keyword, one coordinate, one dataset, one uncertainty dataset, and one uncertainty coordinate\"],\"columns\":null,\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":null}");
		
			// Retrieval of all four keywords at coverage 1: only ENG_SPD carries an uncertainty,
			// 0.048618481395221305 RPM; the others are null.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}},{\"item\":\"ENG_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"RPM\",\"data\":{\"valueSource\":[1],\"values\":[1503.0],\"uncertainty\":[0.048618481395221305]}},{\"item\":\"CMP#GasIn#T\",\"alias\":null,\"unit\":\"DEG_F\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[72.0],\"uncertainty\":[null]}},{\"item\":\"CMP#rotationalSpeed\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[94330.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			// The units flag off gives the same expected answer as the call above, because none of
			// these keywords carries a unit suffix.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}},{\"item\":\"ENG_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"RPM\",\"data\":{\"valueSource\":[1],\"values\":[1503.0],\"uncertainty\":[0.048618481395221305]}},{\"item\":\"CMP#GasIn#T\",\"alias\":null,\"unit\":\"DEG_F\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[72.0],\"uncertainty\":[null]}},{\"item\":\"CMP#rotationalSpeed\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[94330.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
			
			// At coverage 2 the ENG_SPD uncertainty doubles, 0.048618481395221305 × 2 =
			// 0.09723696279044261, while every value stays the same.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}},{\"item\":\"ENG_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"RPM\",\"data\":{\"valueSource\":[1],\"values\":[1503.0],\"uncertainty\":[0.09723696279044261]}},{\"item\":\"CMP#GasIn#T\",\"alias\":null,\"unit\":\"DEG_F\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[72.0],\"uncertainty\":[null]}},{\"item\":\"CMP#rotationalSpeed\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[94330.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[3.0],\"uncertainty\":[null]}},{\"item\":\"ENG_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"RPM\",\"data\":{\"valueSource\":[1],\"values\":[1503.0],\"uncertainty\":[0.09723696279044261]}},{\"item\":\"CMP#GasIn#T\",\"alias\":null,\"unit\":\"DEG_F\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[72.0],\"uncertainty\":[null]}},{\"item\":\"CMP#rotationalSpeed\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[94330.0],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
			
			retrievalLst = new ArrayList<>();
			retrievalLst.add("ENG_SPD_VAR");
			retrievalLst.add("IDLE_SPD");
			retrievalLst.add("TESTCELL");
			retrievalLst.add("ACMP_IN_P(PSI)"); // HAS MISSING KEYWORDS IN THE KEYWORD CATALOG
			// Five retrieval strings go out, but the expected answers list four columns; no column
			// appears for this override item.
			retrievalLst.add("USER_OVERRIDE(AIR_CONF(NONE)=3)");
			
			// ACMP_IN_P(PSI) is expected back with null unit, data type, value source and value,
			// while the other columns carry data.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}},{\"item\":\"ACMP_IN_P(PSI)\",\"alias\":null,\"unit\":null,\"dataType\":null,\"uncertaintyUnit\":null,\"data\":{\"valueSource\":[null],\"values\":[null],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			// With units excluded, the unresolved keyword is still echoed, but as ACMP_IN_P
			// without its suffix.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}},{\"item\":\"ACMP_IN_P\",\"alias\":null,\"unit\":null,\"dataType\":null,\"uncertaintyUnit\":null,\"data\":{\"valueSource\":[null],\"values\":[null],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
			
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}},{\"item\":\"ACMP_IN_P(PSI)\",\"alias\":null,\"unit\":null,\"dataType\":null,\"uncertaintyUnit\":null,\"data\":{\"valueSource\":[null],\"values\":[null],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}},{\"item\":\"ACMP_IN_P\",\"alias\":null,\"unit\":null,\"dataType\":null,\"uncertaintyUnit\":null,\"data\":{\"valueSource\":[null],\"values\":[null],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
		
			// remove(3) takes the int-index overload and drops the fourth element, ACMP_IN_P(PSI).
			// That leaves ENG_SPD_VAR, IDLE_SPD, TESTCELL and the override item, and the expected
			// answers below have three columns.
			retrievalLst.remove(3);
			
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 1, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",false,false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD_VAR\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[34.0],\"uncertainty\":[null]}},{\"item\":\"IDLE_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[600.0],\"uncertainty\":[null]}},{\"item\":\"TESTCELL\",\"alias\":null,\"unit\":\"CHARACTER\",\"dataType\":\"string\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1],\"values\":[\"210\"],\"uncertainty\":[null]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

			// Four strings remain, so diagnostic mode is again expected to answer with the
			// one-keyword message.
			assert getResultsJson("AGEN2_PERF!EPDA", retrievalLst, "200", 2, "","",true,false)
					.equals("{\"messages\":[\"Diagnostic mode only supports one retrieval keyword, one coordinate, one dataset, one uncertainty dataset, and one uncertainty coordinate\"],\"columns\":null,\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":null}");
		
			retrievalLst = new ArrayList<>();
			// A single keyword for the SPC uncertainty checks.
			retrievalLst.add("BRK_PWR");	
			
			// Data point 55 from GRL6B1P01-02!CTC, with uncertainty taken from point spc_rated of
			// dataset spc_rated at coverage 1. The expected BRK_PWR value is 344.7616398205723 HP,
			// with uncertainty 58.263307368763314.
			assert getResultsJsonUncertaintySPC("GRL6B1P01-02!CTC", retrievalLst, "55", 1, "spc_rated","spc_rated",false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"BRK_PWR\",\"alias\":null,\"unit\":\"HP\",\"dataType\":\"double\",\"uncertaintyUnit\":\"HP\",\"data\":{\"valueSource\":[0],\"values\":[344.7616398205723],\"uncertainty\":[58.263307368763314]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
		
			// Coverage 2 leaves the value unchanged and doubles the uncertainty:
			// 58.263307368763314 × 2 = 116.52661473752663.
			assert getResultsJsonUncertaintySPC("GRL6B1P01-02!CTC", retrievalLst, "55", 2, "spc_rated","spc_rated",false)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"BRK_PWR\",\"alias\":null,\"unit\":\"HP\",\"dataType\":\"double\",\"uncertaintyUnit\":\"HP\",\"data\":{\"valueSource\":[0],\"values\":[344.7616398205723],\"uncertainty\":[116.52661473752663]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");
		
			ArrayList<String> retrievalStringLst = new ArrayList<>();
			retrievalStringLst.add("ENG_SPD");	
			retrievalStringLst.add("ENG_TORQ");
			retrievalStringLst.add("AIR_CONF");
			retrievalStringLst.add("TESTCELL");
			retrievalStringLst.add("CMP_IN_P(PSI)");
			retrievalStringLst.add("AIR_CONF(NONE)");
			retrievalStringLst.add("AIR_CONF(NONE) -> AIR_CONFIGURATION");
			retrievalStringLst.add("AIR_CONFIGURATION");

			retrievalLst = new ArrayList<>();
			// Two keywords over the range 771 to 772, so each expected column holds two values.
			retrievalLst.add("ENG_SPD");
			retrievalLst.add("AIR_CONF");
			
			// Goes through the override-file path with uncertainty off and units included. The
			// expected answer shows ENG_SPD at 9000.0 with value source 9 at both points, AIR_CONF
			// at 3.0 with value source 1, and empty uncertainty arrays.
			assert getResultsJsonWithOverrideFile("DEMO!SWAT", retrievalLst, "771", "772", 1, false, true)
					.equals("{\"messages\":[],\"columns\":[{\"item\":\"ENG_SPD\",\"alias\":null,\"unit\":\"RPM\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[9,9],\"values\":[9000.0,9000.0],\"uncertainty\":[]}},{\"item\":\"AIR_CONF\",\"alias\":null,\"unit\":\"INTEGER\",\"dataType\":\"double\",\"uncertaintyUnit\":\"\",\"data\":{\"valueSource\":[1,1],\"values\":[3.0,3.0],\"uncertainty\":[]}}],\"requestOptions\":{\"headers\":[],\"uuts\":[],\"parameters\":[],\"overrides\":[],\"uncertainties\":[],\"aliases\":[],\"measuredValues\":[],\"availableCoordinates\":[]},\"diagnoseFile\":[]}");

		} catch (Exception e) {
			// Only Exception is caught. An AssertionError from a failed check is an Error and
			// passes through, ending main with that error instead of this message.
			e.printStackTrace();
			// This message follows the stack trace for every Exception caught here, whichever call
			// raised it.
			System.out.println("this did not work for test attachment");
		}
	}
}
