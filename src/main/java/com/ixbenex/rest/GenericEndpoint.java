/*
 * Replays one recorded request against a REST endpoint and checks the reply. validateValues first
 * reads the response type to choose the Accept header, adding a value query parameter for the
 * references and calculated-keyword types. It then reads the request type to choose GET, bare
 * POST, JSON body or multipart form. The reply is compared by MD5 against a file for binary,
 * structurally through jsonDiff for json, by non-blankness for any_html, and exactly otherwise.
 * Every failure goes to showError, which prints the case to standard error.
 */
package com.ixbenex.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * generic interface for calling mach rest endpoints.
 */
public class GenericEndpoint {
    /**
     * Shared by every validateValues call and never closed.
     */
    private static final Client client = ClientBuilder.newClient();
    public static final String RESULTS_JSON = "application/mach-results+v1+json";
    public static final String RESULTS_ZIP = "application/mach-results+v1+zip";
    public static final String REFERENCES_JSON = "application/mach-references+v1+json";
    public static final String CALC_KEYWORD_JSON = "application/mach-calculatedKeywords+v1+json";
    public static final String UUT_JSON = "application/mach-uut+v1+json";
    public static final String CHECK_SET_JSON = "application/mach-checkSet+v1+json";
    public static final String TEST_CONFIG_JSON = "application/mach-testingConfiguration+v1+json";

    /**
     * Prints each argument on its own line in a fixed order, then assert false throws
     * AssertionError only when assertions are enabled; without -ea it just returns, and the caller
     * returns right after. Callers sometimes put a computed hash or the diff text into the
     * responseString and output slots, so those slots do not always hold the expected and actual
     * bodies.
     */
    private static void showError(int lineNumber, String fileName, String uri, String requestType, String requestString,
                                  String responseType, String responseString, String output) {
        System.err.println("Line number: " + lineNumber);
        System.err.println(fileName);
        System.err.println(uri);
        System.err.println(requestType);
        System.err.println(requestString);
        System.err.println(responseType);
        System.err.println(responseString);
        if (output != null) {
            System.err.println(output);
        }
        assert false;
    }

    /**
     * Runs one test case; lineNumber and fileName only label the error output. Type strings are
     * matched case-insensitively, and an unknown response or request type is reported before any
     * request is sent.
     */
    public static void validateValues(int lineNumber, String fileName, String uri, String requestType,
                                      String requestString, String responseType, String responseString) {
        Response response = null;
        WebTarget target = client.target(uri);
        Invocation.Builder invocationBuilder = null;
        if ("json".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(MediaType.APPLICATION_JSON);
        } else if ("results_json".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(RESULTS_JSON);
        } else if ("results_zip".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(RESULTS_ZIP);
        } else if ("references_json".equalsIgnoreCase(responseType)) {
            // For references_json and calc_keyword_json, requestString goes out as the value query
            // parameter. With request type none it is sent only there, while with json it is also
            // posted as the body.
            invocationBuilder = target
                    .queryParam("value",requestString)
                    .request(REFERENCES_JSON);
        } else if ("calc_keyword_json".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .queryParam("value", requestString)
                    .request(CALC_KEYWORD_JSON);
        } else if ("uut_json".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(UUT_JSON);
        } else if("check_set_json".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(CHECK_SET_JSON);
        } else if("test_config_json".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(TEST_CONFIG_JSON);
        } else if ("any_html".equalsIgnoreCase(responseType)) {
            // any_html asks for text/plain, and its reply is later checked only for being
            // non-blank.
            invocationBuilder = target
                    .request(MediaType.TEXT_PLAIN_TYPE);
        } else if("binary".equalsIgnoreCase(responseType)) {
            invocationBuilder = target
                    .request(MediaType.APPLICATION_OCTET_STREAM);
        }
        else {
            System.err.println("Incorrect response type specified");
            showError(lineNumber, fileName, uri, requestType, requestString, responseType, responseString, null);
            return;
        }

        if ("json".equalsIgnoreCase(requestType)) {
            // The raw string is posted as the body, so requestString must already be JSON text; it
            // is not parsed here.
            response = invocationBuilder.post(Entity.entity(requestString, MediaType.APPLICATION_JSON), Response.class);
        } else if ("json_results".equalsIgnoreCase(requestType)) {
            // Wraps the string as the "data" form part, the same shape ClientExample builds from
            // request objects, so a captured JSON request can be replayed verbatim.
            FormDataMultiPart multiPart = new FormDataMultiPart();
            multiPart.bodyPart(new FormDataBodyPart("data", requestString, MediaType.APPLICATION_JSON_TYPE));
            response = invocationBuilder.post(Entity.entity(multiPart, "multipart/form-data"), Response.class);
        } else if ("none".equalsIgnoreCase(requestType)) {
            response = invocationBuilder.get(Response.class);
        } else if ("none-post".equalsIgnoreCase(requestType)) {
            // Posts with no entity, for endpoints that take a POST without a body.
            response = invocationBuilder.post(null, Response.class);
        } else {
            System.err.println("Incorrect request type specified");
            showError(lineNumber, fileName, uri, requestType, requestString, responseType, responseString, null);
            return;
        }

        // For binary, responseString is the path of a file holding the expected bytes. The reply
        // stream and that file are each hashed with MD5 and the hex digests compared, so the reply
        // is checked without being read into a string.
        if ("binary".equalsIgnoreCase(responseType) ){
            String md5 = "";
            String comparisonMd5 = "";
            try{
                try (InputStream stream = response.readEntity(InputStream.class)) {
                    md5 = DigestUtils.md5Hex(stream);
                }
                try (InputStream comparison = new FileInputStream(responseString)) {
                    comparisonMd5 = DigestUtils.md5Hex(comparison);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A read or file failure stores the exception message as the expected digest, so
                // the failure is normally reported through the mismatch check below.
                comparisonMd5 = ex.getMessage();
            }

            if (!md5.equals(comparisonMd5)) {
                // Here the file's digest goes in the expected slot and the reply's digest in the
                // output slot.
                showError(lineNumber, fileName, uri, requestType, requestString, responseType, comparisonMd5, md5);
                return;
            }
        } else {
            String output = response.readEntity(String.class);

            if ("any_html".equalsIgnoreCase(responseType)) {
                // Any non-blank reply passes here; the exact-match check below is not applied.
                if(output.isBlank())
                    showError(lineNumber, fileName, uri, requestType, requestString, responseType, responseString, output);
                return;
            }

            if ("json".equalsIgnoreCase(responseType)) {
                String error = "";
                try {
                    // Comparing parsed trees ignores whitespace and object key order, so a reply
                    // that is the same JSON in another layout passes; array element order still
                    // matters.
                    error = jsonDiff(responseString, output);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Malformed JSON on either side becomes the error text instead of escaping as
                    // an exception.
                    error = "Exception thrown while parsing json " + ex.getMessage();
                }
                if (!error.isBlank()) {
                    // The diff takes the place of the output, and the expected slot is left empty
                    // because the diff already shows both sides.
                    showError(lineNumber, fileName, uri, requestType, requestString, responseType, "", error);
                    return;
                }
            } else {
                // Every other response type needs a character-for-character equal string,
                // including whitespace and key order.
                if (!output.equals(responseString)) {
                    showError(lineNumber, fileName, uri, requestType, requestString, responseType, responseString, output);
                    return;
                }
            }
        }
    }

    /**
     * Parses both strings into trees and returns their differences, with an empty string meaning
     * equal; unparsable input throws from readTree.
     */
    public static String jsonDiff(String json1, String json2) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode node1 = mapper.readTree(json1);
        JsonNode node2 = mapper.readTree(json2);
        return jsonDiff(node1, node2);
    }

    /**
     * Walks the sorted union of both objects' field names and reports each differing field as a
     * pair of lines, < for node1 and > for node2; equal nodes yield an empty string. For
     * {"a":1,"b":{"c":2}} against {"a":1,"b":{"c":3}}, field a is equal, and b differs and has
     * fields, so the walk recurses. The result is < "c":2 and > "c":3, named without its parent b.
     */
    public static String jsonDiff(JsonNode node1, JsonNode node2) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (!node1.equals(node2)) {
            // A TreeSet keeps each name found in either object once and orders the names
            // alphabetically, so the output order does not depend on the reply's key order.
            SortedSet<String> fieldNames = new TreeSet<>();
            Iterator<String> iter = node1.fieldNames();
            while (iter.hasNext()) {
                fieldNames.add(iter.next());
            }
            iter = node2.fieldNames();
            while (iter.hasNext()) {
                fieldNames.add(iter.next());
            }

            for (String fieldName : fieldNames) {
                // get returns null for a field missing from that side, and also when the node is
                // not an object.
                JsonNode node1Val = node1.get(fieldName);
                JsonNode node2Val = node2.get(fieldName);

                if ((node1Val == null && node2Val != null) || (node1Val != null && node2Val == null)
                        || (node1Val != null && node2Val != null && !node1Val.equals(node2Val))) {
                    // Recursion happens only when both sides are present; a nested object present on
                    // one side only is printed whole against null below.
                    if (node1Val != null && node2Val != null
                            && (node1Val.fieldNames().hasNext() || node2Val.fieldNames().hasNext())) {
                        //This is a nested value.  We will need to recurse
                        sb.append(jsonDiff(node1Val, node2Val));
                    } else {
                        String node1ValString = (node1Val == null) ? null : node1Val.toString();
                        String node2ValString = (node2Val == null) ? null : node2Val.toString();
                        if (node1ValString == null) {
                            node1ValString = "null";
                        }
                        if (node2ValString == null) {
                            node2ValString = "null";
                        }
                        if (!node1ValString.equals(node2ValString)) {
                            // Appending a null JsonNode prints null, so a field present on only
                            // one side shows as its value against null.
                            sb.append(" < \"").append(fieldName).append("\":").append(node1Val);
                            sb.append(System.lineSeparator());
                            sb.append(" > \"").append(fieldName).append("\":").append(node2Val);
                            sb.append(System.lineSeparator());
                        }
                    }
                }
            }

            // No field names means neither node has any field, as with two scalars or two arrays,
            // so the whole nodes are printed. For example, [1,2] against [1,3] gives < "[1,2]" and
            // > "[1,3]".
            if (fieldNames.isEmpty()) {
                sb.append(" < \"").append(node1).append("\"");
                sb.append(System.lineSeparator());
                sb.append(" > \"").append(node2).append("\"");
                sb.append(System.lineSeparator());
            }
        }

        return sb.toString();
    }
}
