/*
 * Calls a REST service through one shared JAX-RS client and returns each reply as text, except the
 * zip results, which are saved to disk and returned as a stream. Every call targets baseURI plus a
 * path and names the media type it accepts. The POST methods first build the same nested request:
 * a dataset, then a POINT coordinate with one range, both wrapped in a retrieval target. The
 * results calls send their request as the JSON "data" part of a multipart form. main runs the
 * calls in turn and checks their replies with assert statements.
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

public class ClientExample {
    private static final String PROTOCOL = "http://";
    private static final String DOMAIN_NAME = "localhost";
    private static final String PORT = ":8080";
    private static final String CONTEXT_ROOT = "";
    private static final String APPLICATION_NAME = "/api";
    private static final String PATH_NAME = "/rest";
    /**
     * The parts are joined in order with no separators added, so each constant must carry its own
     * leading slash, colon or scheme suffix.
     */
    private static final String baseURI = PROTOCOL + DOMAIN_NAME + PORT + CONTEXT_ROOT + APPLICATION_NAME +  PATH_NAME;

    /**
     * A media type passed to request(...) becomes the Accept header, which picks the
     * representation the server returns; RESULTS_JSON and RESULTS_ZIP both go to /results and
     * differ only here.
     */
    public static final String RESULTS_JSON = "application/mach-results+v1+json";
    public static final String RESULTS_ZIP = "application/mach-results+v1+zip";
    public static final String REFERENCES_JSON = "application/mach-references+v1+json";
    /**
     * One client is shared by every method and never closed, so all calls reuse its configuration.
     */
    private static Client client = ClientBuilder.newClient();
    private static final String RESULTS_JSON_TYPE = "application/mach+results+json+v1";
    public static final String CALC_KEYWORD_JSON = "application/mach-calculatedKeywords+v1+json";
    public static final String UUT_JSON = "application/mach-uut+v1+json";
    public static final String CHECK_SET_JSON = "application/mach-checkSet+v1+json";
    public static final String TEST_CONFIG_JSON = "application/mach-testingConfiguration+v1+json";

    /**
     * get(String.class) throws a WebApplicationException on a non-success status instead of
     * returning the error body.
     */
    public static String ping() {
        return client.target(baseURI + "/ping")
                .request(MediaType.TEXT_PLAIN_TYPE)
                .get(String.class);
    }

    /**
     * Reads the whole stream into memory and writes it to clientDownload.zip inside the directory
     * path, replacing any earlier file. The directory must already exist, because FileOutputStream
     * does not create it. The try-with-resources on inStream closes the caller's stream even when
     * writing fails.
     */
    private static void saveFile(InputStream inStream, String path) throws Exception {
        try (inStream) {
            byte[] buff = inStream.readAllBytes();
            try(var outStream = new FileOutputStream(path +"/clientDownload.zip")){
                outStream.write(buff);
            }
        }
    }

    /**
     * Sends the UUT name as the value query parameter of a GET and returns the body; a non-success
     * status throws, as in ping.
     */
    public static String getCalculatedKeywords(String uutName) {
        return client.target(baseURI + "/calculatedKeywords")
                .queryParam("value",uutName)
                .request(CALC_KEYWORD_JSON)
                .get(String.class);
    }

    /**
     * Same GET shape as getCalculatedKeywords, with reference as the value parameter; main passes
     * fileTypes, revisionNumber and MachValueSource.
     */
    public static String getReferences(String reference) {
        return client.target(baseURI + "/references")
                .queryParam("value", reference)
                .request(REFERENCES_JSON)
                .get(String.class);
    }

    /**
     * Asks which UUTs match the dataset value at range bounds 771 and 772, posting a one-element
     * list of retrieval targets as JSON. Unlike the GET helpers, post(..., Response.class) does
     * not throw on an error status, so readEntity returns whatever body came back, error text
     * included.
     */
    public static String getUuts(String dataSetValue) {
        RequestDataSet dataSet =new RequestDataSet("pam", dataSetValue);
        RequestRange range = new RequestRange("771","772");
        ArrayList<RequestRange> ranges = new ArrayList<>();
        ranges.add(range);
        RequestCoordinates coordinate = new RequestCoordinates("POINT", ranges);
        List<RequestDataSet> datasets = new ArrayList<>();
        datasets.add(dataSet);
        ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
        coordinates.add(coordinate);
        RequestRetrievalTarget retrievalTarget =  new RequestRetrievalTarget(datasets, coordinates);
        ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
        retrievalTargets.add(retrievalTarget);

        Response response = client.target(baseURI + "/uuts")
                .request(UUT_JSON)
                .post(Entity.entity(retrievalTargets, MediaType.APPLICATION_JSON), Response.class);

        return response.readEntity(String.class);
    }

    /**
     * Builds one retrieval target like getUuts but with range bounds "771" and "". It then pairs
     * that single target, not the list, with UUT Mach.3.3 to ask for check sets.
     */
    public static String getCheckSets(String dataSetValue) {
        RequestDataSet dataSet =new RequestDataSet("pam", dataSetValue);
        RequestRange range = new RequestRange("771","");
        ArrayList<RequestRange> ranges = new ArrayList<>();
        ranges.add(range);
        RequestCoordinates coordinate = new RequestCoordinates("POINT", ranges);
        List<RequestDataSet> datasets = new ArrayList<>();
        datasets.add(dataSet);
        ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
        coordinates.add(coordinate);
        RequestRetrievalTarget retrievalTarget =  new RequestRetrievalTarget(datasets, coordinates);
        ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
        retrievalTargets.add(retrievalTarget);
        List<String> uuts = new ArrayList<>();
        uuts.add("Mach.3.3");
        RequestCheckSets checkSets = new RequestCheckSets(retrievalTarget, uuts);

        Response response = client.target(baseURI + "/checkSets")
                .request(CHECK_SET_JSON)
                .post(Entity.entity(checkSets, MediaType.APPLICATION_JSON), Response.class);

        return response.readEntity(String.class);
    }

    /**
     * Reads the retrieval items of /tmp/testConfig.txt, one a line, and fails with an exception if
     * it is missing; asks for the measured keywords that they need.
     */
    public static String getTestConfiguration() throws Exception{
        String filename = "/tmp/testConfig.txt";
        FormDataMultiPart multiPart = new FormDataMultiPart();
        // The "data" part carries the request as JSON; the form field name must match what the
        // server expects.
        RequestTestingConfigs testingConfigs = new RequestTestingConfigs("measured", "Mach.3.3",
                Files.readAllLines(Paths.get(filename)), new ArrayList<>());
        multiPart.bodyPart(new FormDataBodyPart("data", testingConfigs, MediaType.APPLICATION_JSON_TYPE));
        // The form is posted as multipart/form-data, and the reply body is returned as text even
        // on an error status.
        Response response = client.target(baseURI + "/testingConfigurations")
                .request(TEST_CONFIG_JSON)
                .post(Entity.entity(multiPart, "multipart/form-data"), Response.class);

        return response.readEntity(String.class);
    }



    /**
     * Builds a results request for one dataset and one POINT range from startingValue to
     * endingValue, asking for the keywords in retrievalString. coverage is read only when
     * hasUncertainty is true. In that case it goes into a MODEL uncertainty over the same
     * retrieval targets; otherwise the uncertainty argument is null.
     */
    public static String getResultsJson(String dataSetValue, ArrayList<String> retrievalString, String startingValue, String endingValue, double coverage, boolean hasUncertainty, boolean includeUnitsInKeywordRow) throws Exception {
        RequestDataSet dataSet =new RequestDataSet("pam", dataSetValue);
        RequestRange range = new RequestRange(startingValue,endingValue);
        ArrayList<RequestRange> ranges = new ArrayList<>();
        ranges.add(range);
        RequestCoordinates coordinate = new RequestCoordinates("POINT", ranges);
        List<RequestDataSet> datasets = new ArrayList<>();
        datasets.add(dataSet);
        ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
        coordinates.add(coordinate);
        RequestRetrievalTarget retrievalTarget =  new RequestRetrievalTarget(datasets, coordinates);
        ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
        retrievalTargets.add(retrievalTarget);

        // mode, the empty request options and both empty check-set lists are fixed, so callers
        // cannot add check sets through this method.
        String mode = "retrieval";

        ArrayList<String> requestOptions = new ArrayList<>();
        ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
        ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();

        RequestResultsJson resultsJson;

        if(hasUncertainty) {
            RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL, coverage, retrievalTargets);
            resultsJson = new RequestResultsJson(retrievalTargets, retrievalString, requestOptions, includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, uncertainty, mode);
        } else {
            resultsJson = new RequestResultsJson(retrievalTargets, retrievalString, requestOptions, includeUnitsInKeywordRow, userCheckSets, standardizedCheckSets, null, mode);
        }

        // Delegates sending to testResultJson, which wraps the request in the multipart form.
        return testResultJson(resultsJson);
    }




    /**
     * Sends any prebuilt results request as the "data" part of a multipart form and asks for
     * RESULTS_JSON. The one-argument post returns the Response without checking its status, so an
     * error body comes back as the string.
     */
    public static String testResultJson(RequestResultsJson resultsJsonTest) throws Exception {
        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.bodyPart(new FormDataBodyPart("data", resultsJsonTest, MediaType.APPLICATION_JSON_TYPE));



        Response response = client.target(baseURI + "/results")
                .request(RESULTS_JSON)
                .post(Entity.entity(multiPart, "multipart/form-data"));

        return response.readEntity(String.class);
    }

    /**
     * Requests zipped results for one retrieval string at fixed range bound 772, with MODEL
     * uncertainty at coverage 2.0, and saves them to outputs/clientDownload.zip before returning.
     * The outputs directory must exist before the call.
     */
    public static InputStream getResults(String dataSetValue, String retrievalString) throws Exception {
        RequestDataSet dataSet =new RequestDataSet("pam", dataSetValue);
        RequestRange range = new RequestRange("772","");
        ArrayList<RequestRange> ranges = new ArrayList<>();
        ranges.add(range);
        RequestCoordinates coordinate = new RequestCoordinates("POINT", ranges);
        List<RequestDataSet> datasets = new ArrayList<>();
        datasets.add(dataSet);
        ArrayList<RequestCoordinates> coordinates = new ArrayList<>();
        coordinates.add(coordinate);
        RequestRetrievalTarget retrievalTarget =  new RequestRetrievalTarget(datasets, coordinates);
        ArrayList<RequestRetrievalTarget> retrievalTargets = new ArrayList<>();
        retrievalTargets.add(retrievalTarget);
        ArrayList<String> retrievalStrings = new ArrayList<>();
        retrievalStrings.add(retrievalString);
        String mode = "retrieval";
        ArrayList<String> requestOptions = new ArrayList<>();
        Boolean includeUnitsInKeywordRow = true;
        ArrayList<MachCheckSet> userCheckSets = new ArrayList<>();
        ArrayList<MachStandardizedCheckSets> standardizedCheckSets = new ArrayList<>();
        RequestUncertainty uncertainty = new RequestUncertainty(MachUncertaintyType.MODEL, 2.0, retrievalTargets);

        RequestResultsJson resultsJson = new RequestResultsJson(retrievalTargets, retrievalStrings, requestOptions, false, userCheckSets, standardizedCheckSets, uncertainty,mode);
        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.bodyPart(new FormDataBodyPart("data", resultsJson, MediaType.APPLICATION_JSON_TYPE));

        Response response = client.target(baseURI + "/results")
                .request(RESULTS_ZIP)
                .post(Entity.entity(multiPart, "multipart/form-data"));

        // Passing saveFile its own ByteArrayInputStream lets it close its input without touching
        // zipData, which the return still needs.
        byte[] zipData = response.readEntity(byte[].class);
        saveFile(new ByteArrayInputStream(zipData), "outputs");
        // The zip data is read once into memory, so the same bytes are returned to the caller.
        return new ByteArrayInputStream(zipData);
    }


//T E S T S -----------------------------------------------------------------------------------------------------------------------------------------------------------


    public static void main(String[] args) {
        // Each check is an assert statement, so without -ea the JVM skips the whole expression,
        // including the REST call inside it. Only the results block from getResults onward then
        // runs.
        assert ping().contains("Service online");
        assert getReferences("fileTypes").equals("{\"messages\":[],\"fileTypes\":[\"CSV\",\"darts\"],\"uutNames\":null,\"requestOptions\":null,\"revisionNumber\":null,\"machValueSource\":null}");
        // The expected revision reply is built by putting the client library's own revision into
        // the template, so the check passes only when client and server report the same revision.
        String answer = "{\"messages\":[],\"fileTypes\":null,\"uutNames\":null,\"requestOptions\":null,\"revisionNumber\":\"REVISION\",\"machValueSource\":null}";
        String revision = MachLib.getMachRevision();
        answer = answer.replace("REVISION", revision);
        assert getReferences("revisionNumber").equals(answer);
        assert getReferences("MachValueSource").equals("{\"messages\":[],\"fileTypes\":null,\"uutNames\":null,\"requestOptions\":null,\"revisionNumber\":null,\"machValueSource\":[\"CALCULATED\",\"STORED_VALUE\",\"TYPE_B_UNCERTAINTY\",\"SPC_RESULTS\",\"CONSTANT\",\"UNCERTAINTY\",\"AGGREGATED\",\"PARTIALLY_AGGREGATED\",\"UNITS_CONFLICT\",\"TEMP_OVERRIDE\",\"PERM_OVERRIDE\",\"DERIVED_FROM_TEMP_OVERRIDE\",\"DERIVED_FROM_PERM_OVERRIDE\",\"USER_OVERRIDE\",\"DERIVED_FROM_USER_OVERRIDE\",\"RECALC_DRIVEN\"]}");

        // Huge output.  Just make sure that it doesn't contain an error
        assert !getCalculatedKeywords("Mach.1.2").contains("Invalid uut name provided");

        // Exact string comparison: any change in the field order or spacing of the server's JSON
        // fails it.
        assert getUuts("DEMO!SWAT").equals("{\"messages\":[],\"uuts\":[\"Mach.3.3\"]}");

        // Deleting an earlier download first means the existence check below proves this run wrote
        // the file.
        try{
           if (new File("outputs/clientDownload.zip").exists()){
               new File("outputs/clientDownload.zip").delete();
           }
           getResults("DEMO!SWAT", "ENG_SPD");
           File clientDownload = new File("outputs/clientDownload.zip");
           assert clientDownload.exists() && clientDownload.length() > 0;
            ArrayList<String> retrievalStringLst = new ArrayList<>();
            retrievalStringLst.add("ENG_SPD");
            retrievalStringLst.add("ENG_TORQ");
            retrievalStringLst.add("AIR_CONF");
            retrievalStringLst.add("TESTCELL");
            retrievalStringLst.add("AIR_CONF(NONE)");
            retrievalStringLst.add("AIR_CONF(NONE) -> AIR_CONFIGURATION");
            retrievalStringLst.add("AIR_CONFIGURATION");
        } catch (Exception e) {
            // Only Exception is caught; a failed assert throws AssertionError, an Error, which
            // passes through and ends main.
            e.printStackTrace();
            System.out.println("failed connecting to the results path");
        }
    }

}
