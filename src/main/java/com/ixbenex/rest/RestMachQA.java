/*
 * Runs a file-driven regression check against a results service at a fixed local address. test()
 * reads the QA file line by line: a line starting with % selects the dataset and point through
 * testid(), and each data line after it, split by parse(), becomes one single-item retrieval that
 * getResults() posts and testResults() checks against the expected value and unit. The target set
 * by a % line holds for every data line until the next % line. The first failing line stops the
 * run, and main() prints overall success or failure.
 */
package com.ixbenex.rest;

import com.ixbenex.mach.rest.RequestCoordinates;
import com.ixbenex.mach.rest.RequestDataSet;
import com.ixbenex.mach.rest.RequestRange;
import com.ixbenex.mach.rest.RequestResultsJson;
import com.ixbenex.mach.rest.RequestRetrievalTarget;
import com.ixbenex.mach.rest.ResponseResults;
import com.ixbenex.mach.rest.ResponseResultsJson;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class RestMachQA {

    /**
     * Shared reader for the QA file; test() opens it and closes it after the last line has been
     * read.
     */
    private static BufferedReader br;

	private static final String PROTOCOL = "http://";
	private static final String DOMAIN_NAME = "localhost";
	private static final String PORT = ":8080";
	private static final String CONTEXTROOT = "";
	private static final String APPLICATION_NAME = "/api";
	private static final String PATHNAME = "/rest";
	private static final String BASEURI = PROTOCOL + DOMAIN_NAME + PORT + CONTEXTROOT +  APPLICATION_NAME +
        PATHNAME;
    /**
     * Numeric limit for testResults(): the largest allowed relative error, or the largest allowed
     * absolute expected value when the service returns zero.
     */
    private static final double tol = 1.0e-4;

    /**
     * Built once when the class loads and reused for every request.
     */
    private static Client client = ClientBuilder.newClient();
    
    
    /**
     * Everything between the % and the last slash is the dataset, and the last segment is the
     * point, so "%a/b/c" gives tokens[0] "a/b" and tokens[1] "c". With exactly one slash, the
     * plain split already gives that pair. test() reads both elements, so the line needs at least
     * one slash.
     */
    protected static String[] testid(String line) {
    	int pos;
    	
    	// first strip off leading %
    	String[] tokens = line.substring(1).split("/");
    	
    	if (tokens.length > 2) {
    		pos = line.lastIndexOf("/");
    		tokens[0] = line.substring(1,pos);
    		tokens[1] = tokens[tokens.length-1];
    		
    	}
    	
    	return tokens;
    }
    
    /**
     * Splits a data line into item, expected value, unit and an optional fourth field, trimming
     * each part. More than four fields gives an empty array, which test() treats as a failure.
     * String.split drops trailing empty fields, so "x,1," gives two tokens.
     */
    private static String[] parse (String line) {
		// case where this line cannot be correctly parses
    	
    	String[] tokens = line.trim().split(",");
    	
    	if (tokens.length > 4) {
    		System.out.println("Invalid keyword line - more than 4 tokens: " + line);
    		return new String[0];
    	}
    	
    	for (int i = 0; i< tokens.length; i++) {
    		tokens[i] = tokens[i].trim();
    	}
    	return tokens;
    }
    
    
    private static boolean test (String filePath) {
    	boolean allGood = true;
    	File qaFile = new File(filePath);
    	if (!qaFile.exists()) {
    		// Only the default QA file is rebuilt when it is absent, by running a shell script and
    		// waiting for it to finish, since the file is opened right after. Any other missing
    		// path ends the run.
    		if (!filePath.equals("outputs/pam_qa.dat")) {
    			System.out.println(filePath + " does not exist. Ending test");
    			return false;
    		}
	    	//if the file is not there make it
    		try {
	    		Runtime rt = Runtime.getRuntime();
            	Process proc = rt.exec("bin.dev/qa_cat.sh");
	    		proc.waitFor();
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    		return false;
	    	}
    	}
    	try {
    		br = Files.newBufferedReader(qaFile.toPath(), Charset.defaultCharset());
    		String line = br.readLine();
    		
    		List<String> retrievalList = new ArrayList<String>();
    		List<String> expectedValue = new ArrayList<String>();
    		List<String> expectedUnits = new ArrayList<String>();
    		List<String> uncertainExpectedValue = new ArrayList<String>();
    		ResponseResultsJson results;
    		RequestRetrievalTarget retrievalTarget = new RequestRetrievalTarget();
    		
    		String[] tokens;
    		int numTest = 0;
    		
    		System.out.println("starting the tests");
    		while(line != null) {
    			if (!(line.startsWith("#") || line.startsWith(".") || 
    				line.isEmpty())) {
    				if (allGood == false) {
    					System.out.println("Problem with test:" + numTest);
    					System.out.println(line);
    					return false;
    				}
	        		// A % line runs no test. It builds a target of dataset "pam" with one POINT
	        		// coordinate whose range is the point, and every later data line reuses that
	        		// target.
	        		if (line.startsWith("%")) {
	        			tokens = testid(line);
	        			RequestRange range = new RequestRange(tokens[1], "");
	    				RequestCoordinates coordinate = new RequestCoordinates();
	    				coordinate.getRanges().add(range);
	    				coordinate.setKeyword("POINT");
	
	        			RequestDataSet dataSet = new RequestDataSet("pam", tokens[0]);
	        			retrievalList = new ArrayList<>();
	        			List<RequestDataSet> dataSets = new ArrayList<>();
	        			dataSets.add(dataSet);
	        			List<RequestCoordinates> coordinates = new ArrayList<>();
	        			coordinates.add(coordinate);
	        			retrievalTarget = new RequestRetrievalTarget(dataSets, coordinates);
	        			
	        		}
	        		else {    	            		
	            		tokens = parse(line);
	            		
	                	if(tokens.length < 1) return false;
	                	
	                	// With three or more fields, the unit is appended to the item in
	                	// parentheses, so "A/B, 5, KM" is requested as "A:B(KM)", and the response
	                	// column must carry that exact name. One field means no value is expected.
	                	// Two fields give a value with an empty unit.
	                	if (tokens.length > 2) {
	                		retrievalList.add(tokens[0].replace("/", ":") + "("+ tokens[2] +")");
	                		expectedValue.add(tokens[1]);
	                		expectedUnits.add(tokens[2]);
	                	}
	                	else if (tokens.length < 2) {
	                		retrievalList.add(tokens[0].replace("/", ":"));
	                		expectedValue.add(null);
	                		expectedUnits.add(null);
	                	}
	                	else {
	                		retrievalList.add(tokens[0].replace("/", ":"));
	                		expectedValue.add(tokens[1]);
	                		expectedUnits.add("");
	                	}
	                	
	                	if (tokens.length == 4) uncertainExpectedValue.add(tokens[3]);
	    	            
	    	            
	    	            // Each data line is its own request with a one-element item list, so
	    	            // testResults() only ever checks index 0.
	    	            numTest++;
	    	            results = getResults(retrievalTarget, retrievalList);
	    	            
	    	            allGood = testResults(results, retrievalList, expectedValue, expectedUnits);
	    	            // The first failed line ends the whole run; later lines are not tried.
	    	            if (allGood == false) {
	    	            	System.out.println("test failed in " + retrievalTarget.getDatasets().get(0).getValue());
	    	            	return false;

	    	            	}
	    	            // clear the lists for the next test
	    	            retrievalList = new ArrayList<>();
	        			expectedValue = new ArrayList<>();
	    	            expectedUnits = new ArrayList<>();
	            	}
				}
				line = br.readLine();
			}
    		br.close();
    		System.out.println("Number of tests ran:" + numTest);
    		
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    		return false;
    	}
    	return allGood;
    }
    
    /**
     * Posts a multipart form whose "data" part is the JSON request in retrieval mode for this one
     * target, and asks for RESULTS_JSON back. Any status other than 200 closes the response and
     * returns null, which testResults() reports as no value.
     */
    private static ResponseResultsJson getResults(RequestRetrievalTarget retrievalTarget, List<String> retrievalList) {
    	
		List<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
		
	 	retrievalTargets.add(retrievalTarget);

	 	RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets, retrievalList, new ArrayList<>(), true, new ArrayList<>(), new ArrayList<>(), null, "retrieval");
    	FormDataMultiPart multiPart = new FormDataMultiPart();
    	multiPart.bodyPart(new FormDataBodyPart("data", resultsJson, MediaType.APPLICATION_JSON_TYPE));
    	Response response = client.target(BASEURI + "/results")
    			.request(RESULTS_JSON)
    			.post(Entity.entity(multiPart, MediaType.MULTIPART_FORM_DATA), Response.class);
    	if (response.getStatus() != Response.Status.OK.getStatusCode()) {
    		response.close();
    		return null;
    	}
    	return response.readEntity(ResponseResultsJson.class);
	 		
    }
    
    public static final String RESULTS_JSON = "application/mach-results+v1+json";
    
    /**
     * Item i is checked against column i and that column's value at position i. A null response,
     * missing column, null data, empty value list or null value all count as no value. No value
     * with nothing expected passes. No value with something expected, a value with nothing
     * expected, and a column name that differs from the requested string all fail. The first
     * failure prints a message and stops the loop.
     */
    private static boolean testResults(ResponseResultsJson results, List<String> retrievalList, List<String> expectedValue, List<String> expectedUnits) {
    	boolean passed = true;
		for (int i = 0; i < retrievalList.size(); i++) {
			boolean noValue = results == null || 
					results.getColumns().get(i) == null ||
					results.getColumns().get(i).getData() == null ||
					results.getColumns().get(i).getData().getValues().isEmpty() ||
					results.getColumns().get(i).getData().getValues().get(i) == null;
			// skip items that returned no value and have no expected value
			if (noValue && expectedValue.get(i) == null)
			{
				continue;
			}
			if (noValue)
			{
				System.out.println("Retrieval target: " + retrievalList.get(i) + " returned no value, expected value:" + expectedValue.get(i));
				passed = false;
				break;
			}
			if (!results.getColumns().get(i).getItem().equals(retrievalList.get(i))) {
				System.out.println("Retrieval target: " + retrievalList.get(i) + " was not in the response:" + results.toString());
            	passed =  false;
				break;
			}
			if (expectedValue.get(i) == null) {
				System.out.println("Retrieval target:" + retrievalList.get(i) + " returned a value but no value was expected");
				passed = false;
				break;
			}
			// Text units compare case-insensitively after single quotes are removed from the
			// expected value, so an expected 'Abc' matches a returned ABC.
			if (results.getColumns().get(i).getUnit().contains("CHARACTER")) {
				if (!results.getColumns().get(i).getData().getValues().get(i).toString().toLowerCase().equals(expectedValue.get(i).toLowerCase().replace("'", ""))) {
                	System.out.println("Retrieval target:" + retrievalList.get(i) + "returned with value:" + results.getColumns().get(i).getData().getValues().get(i).toString().toLowerCase() + " does not match expected value:" + expectedValue.get(i).toLowerCase().replace("'", ""));
	                passed = false;
					break;
				}
			}
			else if(results.getColumns().get(i).getUnit().contains("BINARY") || results.getColumns().get(i).getUnit().contains("DECIMAL") || results.getColumns().get(i).getUnit().contains("HEXADECIMAL")) {
				// Binary, decimal and hexadecimal units compare by equals against the expected
				// string, with no trimming or case folding.
				if (!results.getColumns().get(i).getData().getValues().get(i).equals(expectedValue.get(i))) {
                	System.out.println("Retrieval target:" + retrievalList.get(i) + "returned with value:" + results.getColumns().get(i).getData().getValues().get(i).toString().toLowerCase() + " does not match expected value:" + expectedValue.get(i));
	                passed = false;
					break;
				}
			}
			else {
        		// Any other unit is numeric, and the relative error |(value − expected)/value|
        		// must be at most tol. For example, value 100.0 and expected 100.005 give 5e-5,
        		// which passes. A returned zero leaves that ratio undefined, so in that case the
        		// expected value itself must lie within tol of zero. Text that is not a number
        		// throws NumberFormatException, which test() does not catch.
        		double value = Double.parseDouble(results.getColumns().get(i).getData().getValues().get(i).toString());
        		double expextedValue = Double.parseDouble(expectedValue.get(i));
        		double val = Math.abs((value-expextedValue)/value);
        		if (Double.parseDouble(results.getColumns().get(i).getData().getValues().get(i).toString()) == 0) {
        			passed = tol >= Math.abs(Double.parseDouble(expectedValue.get(i)));
        		}
        		else {
        			passed = tol >= val;
        		}
        		if (!passed) {
                	System.out.println("Retrieval target: " + retrievalList.get(i) + ", Value:" + value + ", expected value:" + expextedValue);
                	break;

        		}
			}
		}
		return passed;
    }
	
	public static void main(String[] args) {
		// Takes exactly one argument, the QA file path, and exits with status 1 otherwise. The
		// outcome is only printed, so the process ends normally whether the tests pass or fail.
		if (args.length != 1) {
			System.out.println("Need to provide a test file");
			System.exit(1);
		}
		String filepath = args[0];
		boolean test = test(filepath);
		if (!test) {
			System.out.println("There was an error");
		}
		else {
			System.out.println("Test was successful");
		}
	}
}
