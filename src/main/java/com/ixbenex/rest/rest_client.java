/*
 * Interactive console client for the results service at a base URI given on the command line.
 * main() checks the service with ping(), then prompts for a mode, dataset, point, retrieval items,
 * output file and optional uncertainty coverage, and posts one request to /results. Data mode asks
 * for a zip reply: readFiles() unpacks it into a map of entry name to bytes, and bytesToStrings()
 * turns each entry into non-empty lines that are written under the entry's name. Diagnose mode
 * asks for JSON and writes its diagnose lines. client and baseUri are set in main() before any
 * request, and ping() relies on that order.
 */
package com.ixbenex.rest;

import com.britenor.mach.api.MachUncertaintyType;
import com.ixbenex.mach.rest.RequestCoordinates;
import com.ixbenex.mach.rest.RequestDataSet;
import com.ixbenex.mach.rest.RequestRange;
import com.ixbenex.mach.rest.RequestResultsJson;
import com.ixbenex.mach.rest.RequestRetrievalTarget;
import com.ixbenex.mach.rest.RequestUncertainty;
import com.ixbenex.mach.rest.ResponseResultsJson;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class rest_client {
    /**
     * Chunk size, in bytes, for reading each zip entry.
     */
    private static final int SIZE = 10000;
    private static Client client;
    private static String baseUri;
    
    /**
     * Sends GET baseUri/ping as text/plain and returns the body.
     */
    private static String ping(){
        return client.target(
            baseUri + "/ping").request(MediaType.TEXT_PLAIN).get(String.class);
    }
    
    /**
     * Unpacks every entry of a zip stream into memory, keyed by entry name; a later entry with the
     * same name replaces an earlier one. Each entry is read in chunks of up to SIZE bytes until
     * read returns -1 at the entry's end, and then the chunks are joined. For example, a
     * 25,000-byte entry read in full chunks gives 10,000 + 10,000 + 5,000 bytes copied into one
     * 25,000-byte array.
     */
    private static Map<String, byte[]> readFiles(InputStream is) throws IOException{
        Map<String, byte[]> mapper = new HashMap<>();
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry zipEntry = zis.getNextEntry();
        while(zipEntry != null){
            byte[] buffer = new byte[SIZE];
            int totalSize = 0;
            int size = zis.read(buffer, 0, SIZE);
            List<byte[]> bytes = new ArrayList<>();
            // Each chunk may be only partly filled, so only the bytes actually read are kept.
            while(size > 0){
                totalSize += size;
                bytes.add(Arrays.copyOf(buffer, size));
                buffer = new byte[SIZE];
                size = zis.read(buffer, 0, SIZE);
            }
            // totalSize is the sum of the chunk lengths, so the copy fills the array exactly.
            byte[] totalBytes = new byte[totalSize];
            int index = 0;
            for(byte[] b : bytes){
                for(int i = 0; i < b.length && index < totalSize; i++, index++){
                    totalBytes[index] = b[i];
                }
            }
            mapper.put(zipEntry.getName(), totalBytes);
            zipEntry = zis.getNextEntry();
        }
        return mapper;
    }
    
    /**
     * Decodes the bytes with the platform default charset and keeps each line that is not
     * zero-length; lines holding only spaces are kept.
     */
    private static List<String> bytesToStrings(byte[] totalBytes) throws IOException{
        List<String> strings = new ArrayList<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(
            new ByteArrayInputStream(totalBytes)));
        String line = br.readLine();
        while(line != null){
            if(line.length() != 0){
                strings.add(line);
            }
            line = br.readLine();
        }
        br.close();
        return strings;
    }
    
    public static void main(String[] args) throws Exception{
        
        
        // The single argument is the base URI; /ping and /results are appended to it as it stands,
        // with no handling of a trailing slash.
        if (args.length != 1) {
			System.out.println("Required arguments: Base URI command line argument required.");
			return;
        }
		baseUri = args[0];

		client = ClientBuilder.newClient();
		// The ping check runs only when assertions are enabled (-ea). Without them, ping() is not
		// called at all, because the call sits inside the assert.
		assert ping().contains("Service online");


		// The rest of this is interactive and ill-suited for automated tests.
        
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        
        String input;
        
        boolean machData = false;

        // Repeats until 1 or 2 is entered; other numbers and non-numbers prompt again, and end of
        // input leaves main().
        while(true){
            System.out.println("What program should be run?");
            System.out.println("   [1] : Mach Data");
            System.out.println("   [2] : Mach Diagnose");
            input = br.readLine();
            if(input == null){
                return;
            }
            try{
                int i = Integer.parseInt(input);
                if(i == 1){
                    machData = true;
                    break;
                }else if(i == 2){
                    machData = false;
                    break;
                }
            }catch(Exception e){
                continue;
            }
        }
        
        System.out.print("Please provide the dataset to retrieve: ");
        String dataset = br.readLine();
        
        System.out.print("Please provide the data point" + 
            ((machData) ? "(s)" : "") + "  to retrieve: ");
        // The entry is sent as it is, as a point or a Mach coordinate list such as 771-774.
        String points = br.readLine();
        
        System.out.println("Please provide the retrieval items to retrieve, "
            + "<CR> when done:");
        List<String> items = new ArrayList<>();
        // In diagnose mode, the first line read is the only item, even if it is empty or null. In
        // data mode, lines are collected until an empty one, and end of input leaves main().
        INPUT : while(true){
             input = br.readLine();
             if(!machData){
                 items.add(input);
                 break INPUT;
             }
             if(input == null){
                 return;
             }
             if(input.isEmpty()){
                 break INPUT;
             }
             items.add(input);
        }
        
        System.out.print("Please provide an output file: ");
        String outputfile = br.readLine();
        
        boolean uncertaintyFlag = false;
        
        while(true){
            System.out.println("Include uncertainty?");
            System.out.println("   [1] : Yes");
            System.out.println("   [2] : No");
            input = br.readLine();
            if(input == null){
                return;
            }
            try{
                int i = Integer.parseInt(input);
                if(i == 1){
                    uncertaintyFlag = true;
                    break;
                }else if(i == 2){
                    uncertaintyFlag = false;
                    break;
                }
            }catch(Exception e){
                continue;
            }
        }
        
        // Coverage defaults to 2 and is asked for only when uncertainty was requested; input that
        // fails to parse prompts again.
        double coverage = 2;
        while(uncertaintyFlag){
            System.out.println("Coverage value: ");
            input = br.readLine();
            if(input == null){
                return;
            }
            try{
                coverage = Double.parseDouble(input);
                break;
            }catch(Exception e){
                continue;
            }
        }
        
        // Closing the reader also closes System.in; all console input has already been read.
        br.close();
                                
        
        // Creates or truncates the output file before any request is sent.
        PrintWriter pw = new PrintWriter(new File(outputfile));
        
        RequestResultsJson request;
        RequestDataSet dataSet = new RequestDataSet("pam", dataset);
        List<RequestDataSet> allDataSets = new ArrayList<>();
        allDataSets.add(dataSet);
        
        RequestRange range = new RequestRange(points, "");
        List<RequestRange> allRanges = new ArrayList<>();
        allRanges.add(range);
        // The point entry becomes the single range of a POINT coordinate on dataset "pam", and the
        // one request carries every item.
        RequestCoordinates coordinates = new RequestCoordinates("POINT", allRanges);
        List<RequestCoordinates> allCoordinates = new ArrayList<>();
        allCoordinates.add(coordinates);
        
        List<String> retrievalItems = new ArrayList<>();
        retrievalItems.addAll(items);
        
        request = new RequestResultsJson();
        request.setRetrievalStrings(retrievalItems);
        List<RequestRetrievalTarget> targets = new ArrayList<>();
        targets.add(new RequestRetrievalTarget(allDataSets, allCoordinates));
        request.setRetrievalTarget(targets);
                
        if(uncertaintyFlag){
            RequestUncertainty uncertainty = new RequestUncertainty();
            // The uncertainty type is always MODEL; only the coverage comes from the user.
            uncertainty.setUncertaintyType(MachUncertaintyType.MODEL);
            uncertainty.setCoverage(coverage);
            request.setUncertainty(uncertainty);
        }
        else {
        	request.setUncertainty(null);
        }
        
        FormDataMultiPart multiPart;
        Response response;
        
        if(machData){
        	// Retrieval mode asks for a zip reply, and the whole response body is unpacked in
        	// memory before anything is written.
        	request.setMode("retrieval");
            multiPart = new FormDataMultiPart();
            multiPart.bodyPart(new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE));
            response = client.target(baseUri + "/results")
                .request("application/mach-results+v1+zip")
                .post(Entity.entity(multiPart, 
                    MediaType.MULTIPART_FORM_DATA));
            Map<String, byte[]> mapper = readFiles(
                response.readEntity(InputStream.class));
            List<String> strings;
            byte[] bytes;
            // The map is a HashMap, so entries are written in no set order, each as its name
            // followed by its lines indented three spaces.
            for(String name : mapper.keySet()){
                bytes = mapper.get(name);
                strings = bytesToStrings(bytes);
               
               pw.println(name);
               for(String s : strings){
                   pw.println("   " + s);
               }
            }
        }else{
        	// Diagnostic mode asks for JSON. The assert that no messages came back is checked only
        	// with -ea, and each diagnose line is written as received.
        	request.setMode("diagnostic");
            multiPart = new FormDataMultiPart();
            multiPart.bodyPart(new FormDataBodyPart("data", request, MediaType.APPLICATION_JSON_TYPE));
            response = client.target(baseUri + "/results")
                .request("application/mach-results+v1+json")
                .post(Entity.entity(multiPart, 
                    MediaType.MULTIPART_FORM_DATA));
            ResponseResultsJson json = response.readEntity(ResponseResultsJson.class);
            assert json.getMessages().size() == 0;
            for(String d : json.getDiagnoseFile()){
                pw.println(d);
            }
        }
        
        // Closing flushes the buffered output to the file.
        pw.close();
    }
}
