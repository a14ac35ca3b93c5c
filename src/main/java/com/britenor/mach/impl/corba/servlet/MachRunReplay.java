/*
 * Replays a recorded log of calls against a MachCORBAImplementation in replay mode, reading the
 * log line by line and reissuing each call with its logged arguments. Each record is a header line
 * whose second space-separated token is taken as an instance label, then a line naming the method,
 * then that method's arguments, one value per line in the order the call takes them. process
 * drives the loop and dispatches on the method name to a handler, which pulls its arguments
 * through shared readers such as getSize, getString, getStringArray and getRetrievalItems. All of
 * these read from the one BufferedReader, so each handler must read exactly as many lines as its
 * record holds, or every later record is misread. The calls' return values are discarded; only the
 * instance, the method name and any exception's class name go to standard error.
 */
package com.britenor.mach.impl.corba.servlet;

import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.KEYWORD;
import com.britenor.mach.corba.KEYWORD_TYPE;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Command-line entry point; one instance owns the log reader and the implementation for the whole
 * run.
 */
public class MachRunReplay
{
    /**
     * Sits just past the last line consumed; every reader method advances it, so the order of
     * calls decides which field each line fills.
     */
    private BufferedReader br;
    /**
     * Receives every replayed call; the constructor sets it up in replay mode before any record is
     * read.
     */
    private MachCORBAImplementation retrievals;
    
    /**
     * Expects the log path as args[0]; with no arguments the array access throws before anything
     * is opened.
     */
    private MachRunReplay(String[] args)
    throws Exception
    {
        Path replayFile = Paths.get(args[0]);
        // The replay file's directory becomes the log directory; a bare file name resolves
        // against the current directory.
        String logDirectory = replayFile.toAbsolutePath().getParent().toString();
        
        // The text after the last dot becomes the name segment passed to initialize, so
        // "session.7" gives "7"; a name with no dot gives lastIndexOf -1, and substring(0) keeps
        // the whole name.
        String name = replayFile.getFileName().toString();
        int i = name.lastIndexOf('.');
        String nameSegment = name.substring(i+1);
        
        retrievals = new MachCORBAImplementation();
        // Set before initialize is called, so the flag is already in place when initialization
        // runs.
        retrievals.setReplayMode(true);
        retrievals.initialize(null, "Mach.BasePAM", logDirectory, nameSegment);
        
        // Opened from the path exactly as given, which is the same file the log directory was
        // derived from.
        br = new BufferedReader(new FileReader(args[0]));
    }
    
    /**
     * Loops until getInstance reports end of file, handling one record per pass.
     */
    private void process()
    throws Exception
    {
        String invoker, instance = getInstance();
        while (instance != null)
        {
            // The line after the header names the method; if the file ends right after a header
            // this is null, and the equals call below throws NullPointerException, which the catch
            // reports before the loop sees end of file.
            invoker = br.readLine();
            System.err.println(instance + " " + invoker);
            try
            {
                // Methods without arguments are called directly; the others go to a handler that
                // reads their argument lines first.
                if (invoker.equals("getRevisionNumber"))
                    retrievals.getRevisionNumber();

                else if (invoker.equals("getRetrievalItems"))
                {
                    String[] keywords = getStringArray();
                    retrievals.getRetrievalItems(keywords);
                }
                else if (invoker.equals("getStringResults"))
                    getStringResults();

                else if (invoker.equals("getFileResults"))
                    getFileResults();

                else if (invoker.equals("getCombinedStringResults"))
                    getCombinedStringResults();

                else if (invoker.equals("getCombinedStringResultsChecks"))
                    getCombinedStringResultsChecks();

                else if (invoker.equals("getStringModelUncertaintyResults"))
                    getStringModelUncertaintyResults();

                else if (invoker.equals("getFileTypes"))
                    retrievals.getFileTypes();

                else if (invoker.equals("getFileDiagnosticResults"))
                    getFileDiagnosticResults();

                else if (invoker.equals("getRetrievalResults"))
                    getRetrievalResults();

                else if (invoker.equals("getUUT"))
                    retrievals.getUUT (br.readLine(), br.readLine());
                
                else if (invoker.equals("getUUTs"))
                    retrievals.getUUTs (br.readLine(), br.readLine());
                
                else if (invoker.equals("getCalculatedKeywords"))
                    retrievals.getCalculatedKeywords (br.readLine());
                
                else if (invoker.equals("getUUTNames"))
                    retrievals.getUUTNames();
                
                else if (invoker.equals("getDiagnosticResults"))
                    getDiagnosticResults();

                else if (invoker.equals("getModelDiagnosticResults"))
                    getModelDiagnosticResults();
                
                else if (invoker.equals("getCombinedDiagnosticResults"))
                    getCombinedDiagnosticResults();
                
                else if (invoker.equals("getResultOptions"))
                    retrievals.getResultOptions ();
                
                else if (invoker.equals("getStandardizedChecks"))				
                    getStandardizedChecks ();

                else if (invoker.equals("getStandardizedChecksByUUT"))				
                    getStandardizedChecksByUUT ();

                else if (invoker.equals("find_calculated_keywords"))
                    find_calculated_keywords();

                else if (invoker.equals("find_measured_keywords"))
                    find_measured_keywords();

                else if (invoker.equals("match_calculated_measured"))
                    match_calculated_measured();

                else
                {
                    // Any name not matched above ends the JVM at once with status 0, so no record
                    // after it is replayed and the close below is not reached.
                    System.err.println("Terminating with " + invoker);
                    System.exit(0);
                }
            }
            catch (Exception ex)
            {
                // Only the exception's class name is reported; replay then continues from the next
                // header line read, so one failing call does not stop the run.
                System.err.println("*** EXCEPTION *** " + ex.getClass().getName());
            }
            
            instance = getInstance();
        }
        // Reached only when end of file ends the loop.
        br.close();
        
    }
    
    /**
     * Record layout: a test stand line, then a retrieval item list.
     */
    private void find_measured_keywords()
    throws Exception
    {
        String testStand = br.readLine();
        RETRIEVAL_ITEM[] retItems = getRetrievalItems();

        retrievals.find_measured_keywords (testStand, retItems);
    }

    /**
     * Arguments are read in call order: test stand, sweeps array, result sets array, retrieval
     * items.
     */
    private void match_calculated_measured()
    throws Exception
    {
        String testStand = br.readLine();
        String[] sweeps = getStringArray();
        String[] resultSets = getStringArray();
        RETRIEVAL_ITEM[] retItems = getRetrievalItems();
        
        retrievals.match_calculated_measured (testStand, sweeps, resultSets, 
                retItems);
    }

    /**
     * Same as match_calculated_measured without the trailing retrieval item list.
     */
    private void find_calculated_keywords()
    throws Exception
    {
        String testStand = br.readLine();
        String[] sweeps = getStringArray();
        String[] resultSets = getStringArray();
        
        retrievals.find_calculated_keywords (testStand, sweeps, resultSets);
    }

    private void getStandardizedChecks()
    throws Exception
    {
        String uutName = br.readLine();
        String resultSetName = br.readLine();
        
        retrievals.getStandardizedChecks (uutName, resultSetName);
    }
    
    private void getStandardizedChecksByUUT()
    throws Exception
    {
        String uutNameFile = br.readLine();
        
        retrievals.getStandardizedChecksByUUT (uutNameFile);
    }

    /**
     * The uncertainty type is logged as its integer code and read through getSize, between the
     * step group and the two SPC limit names; coverage comes last.
     */
    private void getCombinedDiagnosticResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        String failedResultSetName=br.readLine();
        String stepGroup = br.readLine();
        UNCERTAINTY_TYPE uncertaintyType=UNCERTAINTY_TYPE.from_int(getSize());
        String spcLimitStepGroupName=br.readLine();
        String spcLimitStepName=br.readLine();
        double coverage = getCoverage();
        
        retrievals.getCombinedDiagnosticResults(uutName, resultSetName, 
                failedResultSetName, stepGroup, 
                uncertaintyType, spcLimitStepGroupName, 
                spcLimitStepName, coverage);
    }

    private void getDiagnosticResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        String failedResultSetName=br.readLine();
        
        retrievals.getDiagnosticResults (uutName, resultSetName, failedResultSetName);
    }
    
    private void getModelDiagnosticResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        String stepGroup=br.readLine();
        double coverage = getCoverage();
        
        retrievals.getModelDiagnosticResults(uutName, resultSetName, 
                stepGroup, coverage);
    }

    /**
     * Layout: UUT, result set, item list, step group, uncertainty code, two SPC limit names,
     * coverage, then request options.
     */
    private void getRetrievalResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        RETRIEVAL_ITEM[] items = getRetrievalItems();
        String stepGroupName=br.readLine();
        UNCERTAINTY_TYPE uncertaintyType=UNCERTAINTY_TYPE.from_int(getSize());
        String spcLimitStepGroupName=br.readLine();
        String spcLimitStepName=br.readLine();
        double coverage = getCoverage();
        REQUEST_OPTION[] options = getRequestOptions();
        
        retrievals.getRetrievalResults(uutName, resultSetName, items, 
                stepGroupName, uncertaintyType, spcLimitStepGroupName, 
                spcLimitStepName, coverage, options);
    }

    /**
     * Unlike getFileResults, the file type here is read raw, so a logged null comes through as the
     * text "null".
     */
    private void getFileDiagnosticResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        String stepGroupName=br.readLine();
        String uutToCompareTo=br.readLine();
        UNCERTAINTY_TYPE uncertaintyType=UNCERTAINTY_TYPE.from_int(getSize());
        String spcLimitStepGroupName=br.readLine();
        String spcLimitStepName=br.readLine();
        double coverage = getCoverage();
        String fileType = br.readLine();
        String[] fileNames = getStringArray();
        
        retrievals.getFileDiagnosticResults(uutName, resultSetName, 
                stepGroupName, uutToCompareTo, uncertaintyType, 
                spcLimitStepGroupName, spcLimitStepName, coverage, 
                fileType, fileNames);
    }

    private void getStringModelUncertaintyResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        RETRIEVAL_ITEM[] items = getRetrievalItems();
        double coverage = getCoverage();
        
        retrievals.getStringModelUncertaintyResults(uutName, resultSetName, 
                items, coverage);
    }

    private void getCombinedStringResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        RETRIEVAL_ITEM[] items = getRetrievalItems();
        String stepGroupName=br.readLine();
        UNCERTAINTY_TYPE uncertaintyType=UNCERTAINTY_TYPE.from_int(getSize());
        String spcLimitStepGroupName=br.readLine();
        String spcLimitStepName=br.readLine();
        double coverage = getCoverage();
        boolean extraAttributes = getBoolean();
        REQUEST_OPTION[] options = getRequestOptions();
        
        retrievals.getCombinedStringResults(uutName, resultSetName, 
                items, stepGroupName, uncertaintyType, spcLimitStepGroupName, 
                spcLimitStepName, coverage, extraAttributes, options);
    }

    /**
     * Same layout as getCombinedStringResults, followed by the custom check sets and then the
     * standardized check sets.
     */
    private void getCombinedStringResultsChecks()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        RETRIEVAL_ITEM[] items = getRetrievalItems();
        String stepGroupName=br.readLine();
        UNCERTAINTY_TYPE uncertaintyType=UNCERTAINTY_TYPE.from_int(getSize());
        String spcLimitStepGroupName=br.readLine();
        String spcLimitStepName=br.readLine();
        double coverage = getCoverage();
        boolean extraAttributes = getBoolean();
        REQUEST_OPTION[] options = getRequestOptions();
        CHECK_SET[] checks = getChecks();
        STANDARDIZED_CHECK_SET[] standardChecks = getStandardChecks();
        
        retrievals.getCombinedStringResultsChecks(uutName, resultSetName, 
                items, stepGroupName, uncertaintyType, spcLimitStepGroupName, 
                spcLimitStepName, coverage, extraAttributes, options, 
                checks, standardChecks);
    }

    /**
     * Parses the line as a double, so "0.95" gives 0.95; a non-numeric line throws
     * NumberFormatException.
     */
    private double getCoverage()
    throws IOException
    {
        String sCoverage = br.readLine();
        return Double.parseDouble(sCoverage);
    }
    
    /**
     * Same layout as getCombinedStringResultsChecks, followed by a null-aware file type and the
     * file name array.
     */
    private void getFileResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        RETRIEVAL_ITEM[] items = getRetrievalItems();
        String stepGroupName=br.readLine();
        UNCERTAINTY_TYPE uncertaintyType=UNCERTAINTY_TYPE.from_int(getSize());
        String spcLimitStepGroupName=br.readLine();
        String spcLimitStepName=br.readLine();
        double coverage = getCoverage();
        boolean extraAttributes = getBoolean();
        REQUEST_OPTION[] options = getRequestOptions();
        CHECK_SET[] checks = getChecks();
        STANDARDIZED_CHECK_SET[] standardChecks = getStandardChecks();
        String fileType = getString();
        String[] fileNames = getStringArray();
        
        retrievals.getFileResults(uutName, resultSetName, items, stepGroupName, 
                uncertaintyType, spcLimitStepGroupName, spcLimitStepName, coverage, 
                extraAttributes, options, checks, standardChecks, fileType, 
                fileNames);
    }

    /**
     * Each set takes a name, a type, a count n of enabled flags, n boolean lines, then a check
     * list as read by getChecks; a set with 2 flags and no checks uses 2 + 1 + 2 + 1 = 6 lines.
     */
    private STANDARDIZED_CHECK_SET[] getStandardChecks()
    throws IOException
    {
        int n = getSize();
        STANDARDIZED_CHECK_SET[] sets = new STANDARDIZED_CHECK_SET[n];
        for (int i=0; i < n; ++i)
        {
            STANDARDIZED_CHECK_SET set = new STANDARDIZED_CHECK_SET();
            sets[i] = set;
            
            set.name = br.readLine();
            set.type = br.readLine();
            int nBoolean = getSize();
            boolean[] enabled = new boolean[nBoolean];
            for (int j=0; j<nBoolean; ++j)
                enabled[j] = getBoolean();
            set.enabled = enabled;
            set.checks = getChecks();
        }
        
        return sets;
    }
    
    private REQUEST_OPTION[] getRequestOptions()
    throws IOException
    {
        int n = getSize();
        REQUEST_OPTION[] options = new REQUEST_OPTION[n];
        for (int i=0; i<n; ++i)
            options[i] = new REQUEST_OPTION(br.readLine(), br.readLine());
        return options;
    }

    /**
     * A count, then for each check a name line and a string array, which is its own count followed
     * by the expressions.
     */
    private CHECK_SET[] getChecks()
    throws IOException
    {
        int n = getSize();
        CHECK_SET[] checks = new CHECK_SET[n];
        for (int i=0; i<n; ++i)
        {
            CHECK_SET check = new CHECK_SET();
            checks[i] = check;
            check.checkName = br.readLine();
            check.expressions = getStringArray();
        }
        return checks;
    }

    private void getStringResults()
    throws Exception
    {
        String uutName=br.readLine();
        String resultSetName=br.readLine();
        RETRIEVAL_ITEM[] items = getRetrievalItems();
        
        retrievals.getStringResults(uutName, resultSetName, items);
    }
    
    /**
     * Each item reads a null flag, a nested keyword, then unit, default units, expression and user
     * entry, where the text null becomes a null reference. An item whose keyword has an empty
     * alias list takes 12 lines: 1 flag, 7 keyword lines including the alias count 0, and 4
     * strings.
     */
    private RETRIEVAL_ITEM[] getRetrievalItems()
    throws IOException
    {
        int n = getSize();
        RETRIEVAL_ITEM[] items = new RETRIEVAL_ITEM[n];
        for (int i=0; i<n; ++i)
        {
            RETRIEVAL_ITEM item = new RETRIEVAL_ITEM();
            items[i] = item;
            
            item.nullValue = getBoolean();
            item.keyword = getKeyword();
            item.unit = getString();
            item.defaultUnits = getString();
            item.expression = getString();
            item.userEntry = getString();
        }
        return items;
    }
    
    /**
     * Maps only the exact text "null" to a null reference; an empty line stays an empty string,
     * and at end of file the equals call throws NullPointerException.
     */
    private String getString()
    throws IOException
    {
        String ans = br.readLine();
        if (ans.equals("null"))
            return null;
        return ans;
    }
    
    /**
     * Aliases come between the quantity type and the keyword type, so their count line decides how
     * many lines come before the type code.
     */
    private KEYWORD getKeyword()
    throws IOException
    {
        KEYWORD keyword = new KEYWORD();
        keyword.nullValue = getBoolean();
        keyword.name = getString();
        keyword.description = getString();
        keyword.quantityType = getString();
        keyword.aliases = getStringArray();
        keyword.keywordType = getKeywordType();
        keyword.unit = getString();
        return keyword;
    }
    
    /**
     * A count of 0 yields an empty array, not null.
     */
    private String[] getStringArray()
    throws IOException
    {
        int size = getSize();
        // 999 marks a logged null array
        if (size == 999)
            return null;
        String[] strings = new String[size];
        for (int i=0; i<size; ++i)
            strings[i] = br.readLine();
        return strings;
    }
    
    /**
     * Only the exact text "true" gives true; any other text, including "TRUE", gives false.
     */
    private boolean getBoolean()
    throws IOException
    {
        String b = br.readLine();
        return b.equals("true");
    }
    
    /**
     * Skips blank lines between records and returns null at end of file, which ends process. The
     * header is split at each single space and the second piece is returned, so "call 3 x" gives
     * "3"; a header without a space throws ArrayIndexOutOfBoundsException.
     */
    private String getInstance()
    throws IOException
    {
        String instance = br.readLine();
        while (instance != null && instance.isEmpty())
            instance = br.readLine();
        if (instance == null)
            return null;
        String[] s = instance.split(" ");
        return s[1];
    }
    
    private int getSize()
    throws IOException
    {
        // Counts and integer codes share this reader; the text "null" becomes 999, which
        // getStringArray treats as a null array, and any other text must parse as an int.
        String size = br.readLine();
        if (size.equals("null"))
            return 999;
        return Integer.parseInt(size);
    }

    private KEYWORD_TYPE getKeywordType()
    throws IOException
    {
        // The line holds the keyword type's integer code, converted by KEYWORD_TYPE.from_int.
        String keywordType = br.readLine();
        return KEYWORD_TYPE.from_int(Integer.parseInt(keywordType));
    }

    /**
     * Builds the replay from the command-line arguments and runs every record in the file.
     */
    public static void main(String[] args)
    throws Exception
    {
        MachRunReplay mrr = new MachRunReplay (args);
        mrr.process();
    }
}
