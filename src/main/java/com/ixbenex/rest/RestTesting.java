/*
 * Drives a running REST service end to end from the command line, posting requests and asserting
 * on what comes back. The constructor stores the base URI from the single argument and builds one
 * shared JAX-RS client; process then runs the reference, calculated-keyword, UUT, JSON-result and
 * zip-result checks in that fixed order. Result requests are multipart forms with a JSON "data"
 * part, sometimes followed by attachment and attachment-name parts. Zip responses are unpacked
 * into a name-to-bytes map and split into non-empty lines for counting and comparison. Failures
 * surface as AssertionError when assertions are enabled, as printed messages for softer checks, or
 * as exit status 1 on an I/O error in the zip test.
 */
package com.ixbenex.rest;

import com.britenor.mach.api.MachUncertaintyType;
import com.ixbenex.mach.rest.RequestCoordinates;
import com.ixbenex.mach.rest.RequestDataSet;
import com.ixbenex.mach.rest.RequestRange;
import com.ixbenex.mach.rest.RequestResultsJson;
import com.ixbenex.mach.rest.RequestRetrievalTarget;
import com.ixbenex.mach.rest.RequestUncertainty;
import com.ixbenex.mach.rest.ResponseCalculatedKeywords;
import com.ixbenex.mach.rest.ResponseKeywords;
import com.ixbenex.mach.rest.ResponseOptionValues;
import com.ixbenex.mach.rest.ResponseReferences;
import com.ixbenex.mach.rest.ResponseRequestOptions;
import com.ixbenex.mach.rest.ResponseResults;
import com.ixbenex.mach.rest.ResponseResultsJson;
import com.ixbenex.mach.rest.ResponseUUTs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class RestTesting {
	/**
	 * Chunk length used by readFiles for each read from a zip entry; any positive value works, and
	 * a smaller one only means more chunks to join.
	 */
	private static int SIZE = 10000;
	/**
	 * Set by the constructor and prefixed to every endpoint path, so "/ping" is requested at
	 * baseUri + "/ping"; being static, it holds the value from the most recently built instance.
	 */
	private static String baseUri;
	private Client client;
	
	/**
	 * Expects exactly one argument, the service base URI; the length check is an assert, so with
	 * assertions off an empty array fails at args[0] with ArrayIndexOutOfBoundsException and extra
	 * arguments are ignored.
	 */
	private RestTesting(String [] args) {
		assert args.length == 1;
		baseUri = args[0];
		client = ClientBuilder.newClient();
		// The ping request sits inside the assert, so it is only sent when the JVM runs with
		// assertions enabled.
		assert ping().contains("Service online");
	}

	private String ping() {
		return client.target(baseUri + "/ping").request("text/plain").get(String.class);
	}

	/**
	 * testRetrievalsJson lets its IOException reach main, while testRetrievals catches its own and
	 * exits with status 1.
	 */
	private void process() throws IOException {
		testReferences();
		testCalculatedKeywords();
		testUuts();
		testRetrievalsJson();
		testRetrievals();
	}

	/**
	 * Exiting here with status 1 means main never reaches its exit(0) when a zip test step fails
	 * on I/O.
	 */
	private void testRetrievals() {
		try {
			testRetrievalsImpl();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Posts six result requests that ask for a zip reply, unpacks each reply with readFiles and
	 * checks selected entries: plain retrieval, overrides, CSV attachment, diagnostic mode,
	 * request options and model uncertainty.
	 */
	private void testRetrievalsImpl() throws IOException {
		// Expected data.csv lines for POINT 771 to 774: a row of item names, a row of units, a row
		// of value sources, then one row per point; the leading space is part of each line and
		// equals() compares the text exactly.
		String [] standardResults = {" POINT,ENG_SPD,BRK_PWR", 
				                      " NONE,RPM,HP",
				                      " CALCULATED,STORED_VALUE,CALCULATED", 
				                      " 771.0, 801.0, 90.13343", 
				                      " 772.0, 801.0, 77.32259", 
				                      " 773.0, 801.0, 77.4751", 
				                      " 774.0, 801.0, 77.62761"}; 
		RequestResultsJson request = getBaseResultRequest();

		FormDataMultiPart multiPart = new FormDataMultiPart();
		FormDataBodyPart formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		Response response = client.target(baseUri + "/results")
				.request("application/mach-results+v1+zip")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		// readFiles consumes and closes the response stream, so the entity cannot be read a second
		// time.
		Map<String, byte []> mapper= readFiles(response.readEntity(InputStream.class));

		for (String name: mapper.keySet()) {
			byte [] bytes = mapper.get(name);
			List<String> strings = bytesToStrings(bytes);
			// contains() matches any entry whose name includes "data.csv", not only the exact
			// name; later checks use equals().
			if (name.contains("data.csv")) {
				assert(strings.size() == 7);
				for (int i=0;i<7;++i) {
					assert strings.get(i).equals(standardResults[i]);
				}
			}
		}

		// The override attachment is appended to the same multipart that already holds the data
		// part, so this request is the first one plus the override file.
		addOverrides(multiPart);
		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+zip")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		mapper= readFiles(response.readEntity(InputStream.class));

		for (String name: mapper.keySet()) {
			byte [] bytes = mapper.get(name);
			List<String> strings = bytesToStrings(bytes);
			if (name.contains("data.csv")) {
				assert(strings.size() == 7);
				// Starting at 3 skips the three header rows, so only the four point rows must show
				// the overridden 9000.0.
				for (int i=3; i<7; ++i) {
					assert strings.get(i).contains("9000.0");
				}
			}
		}
		// A new multipart is built so the override attachment does not travel with the CSV
		// request.
		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		addCsv(multiPart);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+zip")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		mapper= readFiles(response.readEntity(InputStream.class));

		for (String name: mapper.keySet()) {
			byte [] bytes = mapper.get(name);
			List<String> strings = bytesToStrings(bytes);
			if (name.equals("data.csv")) {
				assert(strings.size() == 7);
				for (int i=3; i<7; ++i) {
					// With data.csv attached, each of the four point rows must contain 1800.0.
					assert strings.get(i).contains("1800.0");
				}
			}
		}

		// The same request object is changed in place: diagnostic mode retrieving only BRK_PWR,
		// which should produce a non-empty diagnose.html entry.
		request.setMode("diagnostic");
		List<String> retrievalItems = new ArrayList<>();
		retrievalItems.add("BRK_PWR");
		request.setRetrievalStrings(retrievalItems);
		

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+zip")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		mapper= readFiles(response.readEntity(InputStream.class));

		for (String name: mapper.keySet()) {
			byte [] bytes = mapper.get(name);
			List<String> strings = bytesToStrings(bytes);
			if (name.equals("diagnose.html")) {
				assert(strings.size() > 0);
			} else {
				assert !name.equals("diagnose.html");
			}
		}
		// The loop only inspects diagnose.html when it is present, so its presence is asserted
		// separately.
		assert mapper.containsKey("diagnose.html");

		// A fresh base request drops the diagnostic mode and the single-item retrieval list set
		// above.
		request = getBaseResultRequest();

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		setRequestOptions(request);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+zip")
				.post(Entity.entity(multiPart, "multipart/form-data"));
		mapper= readFiles(response.readEntity(InputStream.class));

		for (String name: mapper.keySet()) {
			byte [] bytes = mapper.get(name);
			List<String> strings = bytesToStrings(bytes);
			// Expected non-empty line counts per option file, e.g. 18 for header.csv and 832 for
			// available_coordinates.csv; any other entry name is printed rather than failing the
			// run.
			if ("uncertainties.csv".equals(name)) {
				assert(strings.size() == 2);
			} else if ("measured_values.csv".equals(name)) {
				assert(strings.size() == 2);
			} else if ("parameters.csv".equals(name)) {
				assert(strings.size() == 4);
			} else if ("header.csv".equals(name)) {
				assert(strings.size() == 18);
			} else if ("uuts.csv".equals(name)) {
				assert(strings.size() == 2);
			} else if ("available_coordinates.csv".equals(name)) {
				assert(strings.size() == 832);
			} else if ("aliases.csv".equals(name)) {
				assert(strings.size() == 2);
			} else if ("overrides.csv".equals(name)) {
				assert(strings.size() == 9);
			} else {
				System.out.println("Unrecognized name: " + name );
			}
		}
		// Clearing the options makes the next request a plain retrieval again, this time with
		// uncertainty added.
		request.setRequestOptions(null);
		

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);

		// Model uncertainty at coverage 2.0; both data.csv and mua.csv must then have seven
		// non-empty lines.
		RequestUncertainty uncertainty = new RequestUncertainty();
		uncertainty.setUncertaintyType(MachUncertaintyType.MODEL);
		uncertainty.setCoverage(2.0);
		request.setUncertainty(uncertainty);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+zip")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		mapper= readFiles(response.readEntity(InputStream.class));

		for (String name: mapper.keySet()) {
			byte [] bytes = mapper.get(name);
			List<String> strings = bytesToStrings(bytes);
			if (name.contains("data.csv")) {
				assert(strings.size() == 7);
			} else if (name.contains("mua.csv")) {
				assert strings.size() == 7;
				
			}
		}
	}

	// Reads every zip entry fully into memory, keyed by entry name.
	private Map<String, byte []> readFiles(InputStream is) throws IOException {
		// Each read fills a new SIZE buffer and stores a copy trimmed to the bytes actually read;
		// the inner loop stops when read returns -1 at the end of the entry. For a 25000-byte
		// entry with SIZE 10000, the chunks could be 10000, 10000 and 5000, giving totalSize
		// 25000. The chunks are then joined in order into one array. A repeated entry name
		// overwrites the earlier bytes in the map, and closing the zip stream also closes the
		// stream passed in.
		Map<String, byte []> mapper= new HashMap<>();
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry zipEntry = zis.getNextEntry();
		byte [] buffer;
		int size, index, i;
		while (zipEntry != null) {
			buffer = new byte[SIZE];
			int totalSize = 0;
			size = zis.read(buffer, 0, SIZE);
			List<byte []> bytes = new ArrayList<>();
			while (size > 0) {
				totalSize += size;
				bytes.add(Arrays.copyOf(buffer, size));
				buffer = new byte[SIZE];
				size = zis.read(buffer, 0, SIZE);
			}
			byte totalBytes[] = new byte[totalSize];
			index = 0;
			for (byte [] b: bytes) {
				// The chunk lengths add up to exactly totalSize, so the index bound only stops
				// copying at the final byte.
				for (i=0; i<b.length && index < totalSize; ++index, ++i) {
					totalBytes[index] = b[i];
				}
			}
			mapper.put(zipEntry.getName(), totalBytes);
			zipEntry = zis.getNextEntry();
		}		
		zis.close();
		return mapper;
	}

	/**
	 * Decodes with the platform default charset and drops empty lines, so "a\n\nb\n" yields ["a",
	 * "b"]; all line counts asserted in the tests are therefore counts of non-empty lines.
	 */
	private List<String> bytesToStrings(byte[] totalBytes) throws IOException {
		List<String> strings = new ArrayList<>();
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(totalBytes)));
		String line = br.readLine();
		while (line != null) {
			if (line.length() != 0) {
				strings.add(line);
			}
			line = br.readLine();
		}
		br.close();
		return strings;
	}

	/**
	 * Builds the shared retrieval request: one data set, keyword POINT over 771 to 774 (four
	 * points), items POINT, ENG_SPD and BRK_PWR, retrieval mode and no uncertainty. Request
	 * options and both check lists are left unset here, unlike the request built in
	 * testRetrievalsJson.
	 */
	private RequestResultsJson getBaseResultRequest() {
		RequestDataSet dataSet = new RequestDataSet("pam", "AGEN2_PERF!EPDA");
		List<RequestDataSet> allDataSets = new ArrayList<>();
		allDataSets.add(dataSet);
		RequestRange range = new RequestRange("771", "774");
		List<RequestRange> allRanges = new ArrayList<>();
		allRanges.add(range);
		RequestCoordinates coordinates = new RequestCoordinates("POINT", allRanges);
		List<RequestCoordinates> allCoordinates = new ArrayList<>();
		allCoordinates.add(coordinates);


		List<String> retrievalItems = new ArrayList<>();
		retrievalItems.add("POINT");
		retrievalItems.add("ENG_SPD");
		retrievalItems.add("BRK_PWR");

		RequestResultsJson request = new RequestResultsJson();
		request.setMode("retrieval");
		request.setRetrievalStrings(retrievalItems);
		List<RequestRetrievalTarget> targets = new ArrayList<>();
		targets.add(new RequestRetrievalTarget(allDataSets, allCoordinates));
		request.setRetrievalTarget(targets);
		request.setUncertainty(null);

		return request;
	}


	/**
	 * Same request shapes as the zip test, but the replies are asked for as JSON and read into
	 * ResponseResultsJson. One request object is mutated between posts, so each step inherits
	 * every setting not changed since the step before.
	 */
	private void testRetrievalsJson() throws IOException {
		RequestDataSet dataSet = new RequestDataSet("pam", "AGEN2_PERF!EPDA");
		List<RequestDataSet> allDataSets = new ArrayList<>();
		allDataSets.add(dataSet);
		RequestRange range = new RequestRange("771", "774");
		List<RequestRange> allRanges = new ArrayList<>();
		allRanges.add(range);
		RequestCoordinates coordinates = new RequestCoordinates("POINT", allRanges);
		List<RequestCoordinates> allCoordinates = new ArrayList<>();
		allCoordinates.add(coordinates);


		List<String> retrievalItems = new ArrayList<>();
		retrievalItems.add("POINT");
		retrievalItems.add("ENG_SPD");
		retrievalItems.add("BRK_PWR");

		RequestResultsJson request = new RequestResultsJson();
		request.setMode("retrieval");
		request.setRetrievalStrings(retrievalItems);
		List<RequestRetrievalTarget> targets = new ArrayList<>();
		targets.add(new RequestRetrievalTarget(allDataSets, allCoordinates));
		request.setRetrievalTarget(targets);
		// Options and both check lists are sent as explicit empty lists rather than left unset.
		request.setRequestOptions(new ArrayList<>());
		request.setUserChecks(new ArrayList<>(0));
		request.setStandardizedChecks(new ArrayList<>(0));
		request.setUncertainty(null);
		
		FormDataMultiPart multiPart = new FormDataMultiPart();
		FormDataBodyPart formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		Response response = client.target(baseUri + "/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		ResponseResultsJson json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() == 0);
		assert(json.getDiagnoseFile().size() == 0);
		// One column per requested item, and every column must hold the same number of values.
		assert(json.getColumns().size() == 3);
		int size = json.getColumns().get(0).getData().getValues().size();
		for (int i=1; i<json.getColumns().size(); ++i) {
			assert(size == json.getColumns().get(i).getData().getValues().size());
		}
		
		// Diagnostic mode for BRK_PWR alone must return no messages and a non-empty diagnose file.
		request.setMode("diagnostic");
		retrievalItems = new ArrayList<>();
		retrievalItems.add("BRK_PWR");
		request.setRetrievalStrings(retrievalItems);
		

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() == 0);
		assert(json.getDiagnoseFile().size() > 0);
		
		// An unrecognized mode must produce at least one message and no diagnose content.
		request.setMode("trash");
		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() > 0);
		assert(json.getDiagnoseFile().size() == 0);
		
		// Restores retrieval mode and the three items before adding uncertainty.
		request.setMode("retrieval");
		retrievalItems = new ArrayList<>();
		retrievalItems.add("POINT");
		retrievalItems.add("ENG_SPD");
		retrievalItems.add("BRK_PWR");
		request.setRetrievalStrings(retrievalItems);

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);

		// With model uncertainty at coverage 2.0, every returned column must carry a non-null,
		// non-empty uncertainty list.
		RequestUncertainty uncertainty = new RequestUncertainty();
		uncertainty.setUncertaintyType(MachUncertaintyType.MODEL);
		uncertainty.setCoverage(2.0);
		request.setUncertainty(uncertainty);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() == 0);
		assert(json.getDiagnoseFile().size() == 0);
		for (ResponseResults rr: json.getColumns()) {
			List<Double> uncertaintyResults = rr.getData().getUncertainty();
			assert(uncertaintyResults != null && uncertaintyResults.size() > 0);
		}
		// Uncertainty is cleared so the override request is checked on values alone.
		request.setUncertainty(null);
		

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		addOverrides(multiPart);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() == 0);
		assert(json.getDiagnoseFile().size() == 0);
		assert(json.getColumns().size() == 3);
		
		// Every ENG_SPD value should equal the overridden 9000.0; checkColumns prints mismatches
		// instead of asserting.
		checkColumns(json, "override error", 9000.0);
		
		// Retargets to keyword "?" over range 1 to 4 before attaching the CSV; the reply must
		// still have three columns and ENG_SPD values of 1800.0.
		range = new RequestRange("1", "4");
		allRanges = new ArrayList<>();
		allRanges.add(range);
		coordinates = new RequestCoordinates("?", allRanges);
		allCoordinates = new ArrayList<>();
		allCoordinates.add(coordinates);
		targets= new ArrayList<>();
		targets.add(new RequestRetrievalTarget(allDataSets, allCoordinates));
		request.setRetrievalTarget(targets);
		multiPart = new FormDataMultiPart();		
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		addCsv(multiPart);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() == 0);
		assert(json.getDiagnoseFile().size() == 0);
		assert(json.getColumns().size() == 3);
		
		checkColumns(json, "csv error", 1800.0);
		// With all options requested on a fresh base request, the reply must have no data columns,
		// and the first entry of each option group must hold the same counts the zip test expects
		// for the matching file.
		request = getBaseResultRequest();
		

		multiPart = new FormDataMultiPart();
		formDataBodyPart = new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		setRequestOptions(request);

		response = client.target(baseUri+"/results")
				.request("application/mach-results+v1+json")
				.post(Entity.entity(multiPart, "multipart/form-data"));

		json = response.readEntity(ResponseResultsJson.class);
		assert(json.getMessages().size() == 0);
		assert(json.getDiagnoseFile().size() == 0);
		assert(json.getColumns().size() == 0);
		assert(json.getRequestOptions().getHeaders().get(0).getValues().size() == 18); 
		assert(json.getRequestOptions().getUuts().get(0).getValues().size() == 2); 
		assert(json.getRequestOptions().getParameters().get(0).getValues().size() == 4); 
		assert(json.getRequestOptions().getOverrides().get(0).getValues().size() == 9); 
		assert(json.getRequestOptions().getUncertainties().get(0).getValues().size() == 2); 
		assert(json.getRequestOptions().getAliases().get(0).getValues().size() == 2); 
		assert(json.getRequestOptions().getMeasuredValues().get(0).getValues().size() == 2); 
		assert(json.getRequestOptions().getAvailableCoordinates().get(0).getValues().size() == 832); 
		}

	/**
	 * Replaces any existing options with these ten names; the initial capacity of 2 only sizes the
	 * list at the start, and it grows as names are added.
	 */
	private void setRequestOptions(RequestResultsJson request) {
		List<String> requestOptions = new ArrayList<>(2);
		requestOptions.add("$HEADER");
		requestOptions.add("$UUTS");
		requestOptions.add("$PARAMETERS");
		requestOptions.add("$OVERRIDS");
		requestOptions.add("$UNCERTAINTY");
		requestOptions.add("$ALIASES");
		requestOptions.add("$AVAILABLE_COORDINATES");
		requestOptions.add("$MEASURED_VALUES");
		requestOptions.add("$DATA");
		requestOptions.add("$OVERRIDES");
		request.setRequestOptions(requestOptions);
	}

	/**
	 * Reads data/rest/data.csv relative to the working directory, failing with an IOException if
	 * it is absent. The bytes go under "attachments" and the name "data.csv" under
	 * "attachmentNames", appended as a pair so each attachment part is directly followed by its
	 * name.
	 */
	private void addCsv(FormDataMultiPart multiPart) throws IOException {
		FormDataBodyPart formDataBodyPart;
		byte [] b = Files.readAllBytes(Paths.get("data/rest/data.csv"));

		formDataBodyPart = new FormDataBodyPart("attachments", b, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		formDataBodyPart = new FormDataBodyPart("attachmentNames", "data.csv", MediaType.TEXT_PLAIN_TYPE);
		multiPart.bodyPart(formDataBodyPart);
	}

	/**
	 * Same pairing as addCsv, using data/rest/useroverrides.dat and the name "override".
	 */
	private void addOverrides(FormDataMultiPart multiPart) throws IOException {
		FormDataBodyPart formDataBodyPart;
		byte [] b = Files.readAllBytes(Paths.get("data/rest/useroverrides.dat"));
		formDataBodyPart = new FormDataBodyPart("attachments", b, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		multiPart.bodyPart(formDataBodyPart);
		formDataBodyPart = new FormDataBodyPart("attachmentNames", "override", MediaType.TEXT_PLAIN_TYPE);
		multiPart.bodyPart(formDataBodyPart);
	}

	/**
	 * First asserts that all columns are the same length (an empty column list throws
	 * IndexOutOfBoundsException at get(0)). It then compares each ENG_SPD value to valueToCheck
	 * with Double.equals, printing "errorType: value" on a mismatch. A value that is not a Double,
	 * such as null, prints with " 2" after the error type; neither case fails the run.
	 */
	private void checkColumns(ResponseResultsJson json, String errorType, double valueToCheck) {
		int size = json.getColumns().get(0).getData().getValues().size();
		for (int i=1; i<json.getColumns().size(); ++i) {
			assert(size == json.getColumns().get(i).getData().getValues().size());
		}
		for (ResponseResults r: json.getColumns()) {
			if (r.getItem().equals("ENG_SPD")) {
				for (Object o: r.getData().getValues()) {
					if (o instanceof Double) {
						Double d = (Double) o;
						if (!d.equals(valueToCheck)) {
							System.out.println(errorType + ": " + o);
						}
					} else {
						System.out.println(errorType + " 2: " + o);
					}
				}
			}
		}
	}

	/**
	 * A valid target (POINT 771 to 772) must yield exactly one UUT whose name starts with
	 * "Mach.3."; three invalid variants follow, and each must return messages and a null UUT list.
	 */
	private void testUuts() {
		RequestDataSet ds = new RequestDataSet("pam", "AGEN2_PERF!EPDA");
		List<RequestDataSet> dataSets = new ArrayList<>(1);
		dataSets.add(ds);
		RequestCoordinates coordinates = new RequestCoordinates();
		coordinates.setKeyword("POINT");
		RequestRange range = new RequestRange("771", "772");
		List<RequestRange> allRanges = new ArrayList<>(1);
		allRanges.add(range);
		coordinates.setRanges(allRanges);
		List<RequestCoordinates> allCoordinates = new ArrayList<>(1);
		allCoordinates.add(coordinates);
		RequestRetrievalTarget target = new RequestRetrievalTarget(dataSets, allCoordinates);

		List<RequestRetrievalTarget> targets = new ArrayList<>(1);
		targets.add(target);

		Response response = doGetUuts(targets);
		ResponseUUTs uuts = response.readEntity(ResponseUUTs.class);

		assert(uuts.getMessages().size() == 0);
		assert(uuts.getUuts().size() == 1 && uuts.getUuts().get(0).startsWith("Mach.3."));

		// Removing the coordinates from the same target object that targets already holds makes
		// the request invalid.
		target.setCoordinates(null);
		response = doGetUuts(targets);
		uuts = response.readEntity(ResponseUUTs.class);

		assert(uuts.getMessages().size() > 0);
		assert(uuts.getUuts() == null);

		// dataSets and allCoordinates are the lists the target already holds, so adding to them
		// gives it two identical data sets and two identical coordinates.
		dataSets.add(ds);
		allCoordinates.add(coordinates);
		target.setDatasets(dataSets);
		target.setCoordinates(allCoordinates);
		response = doGetUuts(targets);
		uuts = response.readEntity(ResponseUUTs.class);
		assert(uuts.getMessages().size() > 0);
		assert(uuts.getUuts() == null);

		// Dropping the second coordinate still leaves two data sets against one coordinate, which
		// must also be rejected.
		allCoordinates.remove(1);
		response = doGetUuts(targets);
		uuts = response.readEntity(ResponseUUTs.class);
		assert(uuts.getMessages().size() > 0);
		assert(uuts.getUuts() == null);
	}

	/**
	 * Posts the target list as JSON and returns the Response unread, leaving each caller to read
	 * the entity type it expects.
	 */
	private Response doGetUuts(List<RequestRetrievalTarget> targets) {
		return client.target(baseUri + "/uuts")
				.request("application/mach-uut+v1+json")
				.post(Entity.entity(targets, MediaType.APPLICATION_JSON), Response.class);
	}

	/**
	 * Queries the references endpoint five times with different "value" parameters; the revision
	 * number is only printed, while the other four replies are asserted on.
	 */
	private void testReferences() {
		Response response = client.target(baseUri + "/references")
				.queryParam("value", "fileTypes")
				.request("application/mach-references+v1+json")
				.get();

		ResponseReferences references = response.readEntity(ResponseReferences.class);
		assert(references.getFileTypes().contains("CSV"));
		response = client.target(baseUri + "/references")
				.queryParam("value", "uutNames")
				.request("application/mach-references+v1+json")
				.get();
		references = response.readEntity(ResponseReferences.class);
		boolean found = false;
		for (String uut: references.getUutNames()) {
			if (uut.startsWith("Mach.3.")) {
				found = true;
				break;
			}
		}
		assert(found);
		response = client.target(baseUri + "/references")
				.queryParam("value", "requestOptions")
				.request("application/mach-references+v1+json")
				.get();
		references = response.readEntity(ResponseReferences.class);
		found = false;
		for (ResponseRequestOptions ro: references.getRequestOptions()) {
			if (ro.getName().equals("$DATA")) {
				found = true;
				break;
			}
		}
		assert(found);
		response = client.target(baseUri + "/references")
				.queryParam("value", "revisionNumber")
				.request("application/mach-references+v1+json")
				.get();
		references = response.readEntity(ResponseReferences.class);
		System.out.println("Revision: " + references.getRevisionNumber());
		response = client.target(baseUri + "/references")
				.queryParam("value", "MachValueSource")
				.request("application/mach-references+v1+json")
				.get();
		references = response.readEntity(ResponseReferences.class);
		assert references.getMachValueSource().contains("STORED_VALUE");

	}

	/**
	 * A missing BRK_PWR is reported on stderr rather than failing. The second query uses another
	 * UUT name and must return messages and no keywords.
	 */
	private void testCalculatedKeywords() {
		Response response = client.target(baseUri + "/calculatedKeywords")
				.queryParam("value", "Mach.3.3")
				.request("application/mach-calculatedKeywords+v1+json")
				.get();

		ResponseCalculatedKeywords calcKeywords = response.readEntity(ResponseCalculatedKeywords.class);
		assert(calcKeywords.getMessages().size() == 0);
		assert(calcKeywords.getKeywords().size() != 0);
		boolean found = false;
		for (ResponseKeywords rk: calcKeywords.getKeywords()) {
			if (rk.getName().equals("BRK_PWR")) {
				found = true;
			}
		}
		if (!found) {
			System.err.println("Calculated keyword not found: BRK_PWR");
		}

		response = client.target(baseUri + "/calculatedKeywords")
				.queryParam("value", "Mach.3.9")
				.request("application/mach-calculatedKeywords+v1+json")
				.get();

		calcKeywords = response.readEntity(ResponseCalculatedKeywords.class);
		assert(calcKeywords.getMessages().size() != 0);
		assert(calcKeywords.getKeywords().size() == 0);

	}

	/**
	 * Exits with status 0 only after every check returns; an AssertionError or other exception
	 * propagates out of main instead.
	 */
	public static void main(String [] args) throws Exception {
		RestTesting rt = new RestTesting(args);
		rt.process();
		System.exit(0);
	}
}
