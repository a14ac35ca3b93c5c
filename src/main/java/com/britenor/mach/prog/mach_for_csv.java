package com.britenor.mach.prog;

import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.corba.util.MachCORBAUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**This program uses the MACH Retrieval ORB service.
 * It takes two input files: an options file with the point, extended header values and retrievable
 * channels, and a CSV file of measured data. It then executes the retrievals and writes results to a third file.
 */
public class mach_for_csv
{
   private MachRetrieval retrievals;

   private REQUEST_OPTION[] requestOptions;

   private RETRIEVAL_ITEM[] retrievalItems;

   private String[] fileLines;

   /**Main retrieval execution method.
    * 
    * @param args:  args[0] == the name of the input file for the retrieval list and request options
    * args[1] == the name of a csv file within which there is valid measured data that can be used
    * to fill in cross-CSV retrievals
    * args[2] == the name of the output file
    * @throws Exception - the whole app is just stop on error.
    */
   private void process(String[] args) throws Exception
   {
      // Every failure in this program calls System.exit(7), so the process exit code is the only
      // error signal to a caller.
      if (args.length != 3)
      {
         System.err.println("This program requires 3 command line arguments:\nInput options, CSV file, Output file");
         System.exit(7);
      }
      //Gather all inputs from the first input file.
      InputData id = new InputData();
      id.populate(args[0]);
      //Check out the validity of the second input file
      checkCSV(args[1]);
      String propertyValue = System.getProperty("serverPort");
      // The serverPort property is required; if it is missing, parseInt throws
      // NumberFormatException.
      int port = Integer.parseInt(propertyValue);
      propertyValue = System.getProperty("server");
      retrievals = MachCORBAUtils.getMachRetrieval(port, propertyValue, "", "", "MachRetrieval");
      //Validate the contents of the input file.
      validate(id);
      // Only results[0] is written, one output line per array element; any existing output file is
      // truncated.
      String[][] results = retrievals.getFileResults("", id.getPoint(), retrievalItems, "", UNCERTAINTY_TYPE.NONE, "",
            "", 2.0, false, requestOptions, new CHECK_SET[0], new STANDARDIZED_CHECK_SET[0], "csv", fileLines);
      Path p = Paths.get(args[2]);
      Files.write(p, Arrays.asList(results[0]), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
            StandardOpenOption.TRUNCATE_EXISTING);
   }

   /**Does very basic validation of the items read from the first input file.
    * 
    * @param id - a structure with all the first input file information
    * @throws Exception - the whole app is just stop on error.
    */

   private void validate(InputData id) throws Exception
   {
      REQUEST_OPTION[] options = retrievals.getResultOptions();
      boolean error = false;
      // Requested options keep the order of the header names and use the server's own option
      // objects, matched without regard to case.
      List<REQUEST_OPTION> requested = new ArrayList<REQUEST_OPTION>(options.length);
      for (String h : id.getHeaders())
      {
         boolean found = false;
         for (REQUEST_OPTION ro : options)
         {
            if (h.equalsIgnoreCase(ro.name))
            {
               requested.add(ro);
               found = true;
               break;
            }
         }
         if (found == false)
         {
            System.err.println("Invalid enhanced header value: " + h);
            error = true;
         }
      }
      // All header errors are collected and reported together with the retrieval-list errors
      // before the program exits.
      requestOptions = requested.toArray(new REQUEST_OPTION[0]);
      RETRIEVAL_DATA rd = retrievals.getRetrievalItems(id.getRetrievalArray());
      boolean firstTime = true;
      for (int i = 0; i < id.getRetrievalArray().length; i++)
      {
         // Error messages are read by position, so they must line up one to one with the submitted
         // retrieval array.
         if (!rd.errorMessages[i].trim().isEmpty())
         {
            if (firstTime)
            {
               System.err.println("Errors in retrieval list:");
               error = true;
               firstTime = false;
            }
            System.err.println(id.getRetrievalArray()[i] + " " + rd.errorMessages[i]);
         }
      }
      if (error)
      {
         System.exit(7);
      }
      retrievalItems = rd.retrievalItems;
   }

   /**Does very basic validation of the items read from the second input file (the CSV file).
    * 
    * @param csvFileName - the name of the CSV file.
    * @throws Exception - the whole app is just stop on error.
    */

   private void checkCSV(String csvFileName) throws Exception
   {
      Path p = Paths.get(csvFileName);
      if (!Files.exists(p))
      {
         System.err.println("CSV File does not exist: " + csvFileName);
         System.exit(7);
      }
      List<String> lineList = Files.readAllLines(Paths.get(csvFileName));
      fileLines = lineList.toArray(new String[0]);
      // Fewer than four lines counts as holding no measured data, so the first lines appear to be
      // reserved for non-data content.
      if (fileLines.length < 4)
      {
         System.err.println("CSV file does not contain any measured data: " + csvFileName);
         System.exit(7);
      }
   }

   public void close()
   {
      retrievals.close();
   }

   /**This class mirrors a text input file wherein there is a one-to-one correspondence between lines in the
    * file and commands to this program.
    */
   private static class InputData
   {
      private String point;

      private String[] retrievalArray;

      private String[] headers;

      /**Reads the input file and fills in the point, retrieval list and extended header values.
       * @param inputFileName - the input file name.
       * @throws Exception - the whole app is just stop on error.
       */
      void populate(String inputFileName) throws Exception
        {
         List<String> lines = Files.readAllLines(Paths.get(inputFileName));
         List<String> retrievalList = new ArrayList<String>(lines.size());
         boolean channels = false;
         for (String l : lines)
         {
            // Blank lines and lines starting with # are ignored anywhere in the file.
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#"))
               continue;
            // Every line after a CHANNELS line is taken as a channel name, so key=value settings
            // must come before it.
            if (l.toUpperCase().equals("CHANNELS"))
            {
               channels = true;
               continue;
            }
            if (channels)
            {
               retrievalList.add(l);
            }
            else
            {
               String[] tokens = l.split("=");
               // A value containing another '=' also fails this check, because split produces more
               // than two tokens.
               if (tokens.length != 2)
               {
                  System.err.println("Invalid input file line: " + l + "\n No '=' sign");
                  System.exit(7);
               }
               // Keys are matched by prefix, without regard to case, and a later line overrides an
               // earlier one. If no POINT line is present, point stays null.
               if (tokens[0].trim().toUpperCase().startsWith("POINT"))
               {
                  point = tokens[1].trim();
               }
               else if (tokens[0].trim().toUpperCase().startsWith("EXTENDEDHEADERVALUES"))
               {
                  // Header names are trimmed and upper-cased, so spaces around commas are ignored.
                  headers = tokens[1].split(",");
                  for (int i = 0; i < headers.length; i++)
                  {
                     headers[i] = headers[i].trim().toUpperCase();
                  }
               }
            }

         }
         retrievalArray = retrievalList.toArray(new String[0]);
         // When no header line is given, $DATA is the default requested header.
         if (headers == null)
         {
            headers = new String[1];
            headers[0] = "$DATA";
         }
      }

      /**Returns the point (as a String) to be used in the retrievals.
       * 
       * @return the point (as a String) to be used in the retrievals
       */
      public String getPoint()
      {
         return point;
      }

      /**Returns the list of requested channel names.
       * 
       * @return the list of requested channel names
       */
      public String[] getRetrievalArray()
      {
         return retrievalArray;
      }

      /**Returns the list of requested extended header values (items prefixed with a dollar sign).
       * 
       * @return the list of requested extended header values
       */
      public String[] getHeaders()
      {
         return headers;
      }
   }

   /**Main method to execute.
    * @param args the command line arguments
    * @throws Exception - the whole app is just stop on error.
    */

   public static void main(String[] args) throws Exception
   {
      mach_for_csv program = new mach_for_csv();
      program.process(args);
      program.close();
   }
}
