/*
 * Reads the test scripts named on the command line and runs each case through
 * GenericEndpoint.validateValues. Lines beginning with # are skipped. The rest are taken five at a
 * time as URI, request type, request body, response type and expected response, with date
 * placeholders in the body and the expected text filled in first.
 */
package com.ixbenex.rest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RestJsonTest {

   /**
    * Replaces a $CURRENT_DATE(pattern) token with today's date formatted by that SimpleDateFormat
    * pattern, so "on $CURRENT_DATE(yyyy) x" becomes "on ", then the year, then " x". Only the
    * first token's pattern is read, and a token with no closing parenthesis makes substring throw.
    */
   public static String processCurrentDate(String input) {
      String currentDate = "$CURRENT_DATE(";
      if(input.contains(currentDate)) {
         int startIndex = input.indexOf(currentDate);
         String substring = input.substring(startIndex);
         int endIndex = substring.indexOf(")");
         substring = substring.substring(currentDate.length(), endIndex);
         SimpleDateFormat dateFormat = new SimpleDateFormat(substring);
         return input.replace(currentDate+substring+")", dateFormat.format(new Date()));
      } else {
         return input;
      }
   }

   public static void main(String[] args) throws Exception {
      for (String s : args) {
         BufferedReader br = new BufferedReader(new FileReader(s));
         String uri = null;
         String requestType = null;
         String requestString = null;
         String responseType = null;
         String responseString = null;
         int lineNumber = 0;
         String line = br.readLine();
         while(line != null) {
            lineNumber++;
            if (!(line.startsWith("#") || line.startsWith("\n"))) {
               if(uri == null) {
                  uri = line;
               }
               else if(requestType == null) {
                  requestType = line;
               }
               else if(requestString == null) {
                  requestString = processCurrentDate(line);
               }
               else if(responseType == null) {
                  responseType = line;
               }
               else if(responseString == null) {
                  responseString = processCurrentDate(line);
               }
            }

            if(responseString != null) {
               // The line number passed is that of the expected-response line, the fifth field.
               GenericEndpoint.validateValues(lineNumber, s, uri, requestType, requestString, responseType, responseString);
               uri = null;
               requestType = null;
               requestString = null;
               responseType = null;
               responseString = null;
            }
            line = br.readLine();
         }

         // A leftover URI means the file ended partway through a five-line case.
         if(uri != null) {
            System.err.println("Bad File");
            assert false;
         }
         br.close();
      }
   }
}
