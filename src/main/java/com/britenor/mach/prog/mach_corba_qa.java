package com.britenor.mach.prog;

import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.VALUE;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.mach.util.MachRuntimeException;
import lombok.Data;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class mach_corba_qa {

    private static final double tol = .0001;
    private BufferedReader br;
    private static int counter = 0;
    private int countTests = 0;
    private int countFailures = 0;
    private MachRetrieval retrievals;

    private static final int NUM_CONNECTIONS = 8;

    private mach_corba_qa(String[] args) throws Exception {

        // Five arguments are needed: input file, tag name, host, port and name service; args[1] is
        // not read below.
        if (args.length < 5) {
            System.err.println("This program requires 4 command line arguments:\n" +
                    "input file, Mach tag name, CORBA host, CORBA port, name service.");
            System.exit(7);
        }

        try {
            int port = Integer.parseInt(args[3]);
            this.retrievals = MachCORBAUtils.getMachRetrieval(port, args[2], "", "", args[4]);
        } catch (Exception e) {
            System.err.println("ERROR : " + e.getMessage());
            e.printStackTrace(System.err);
            // Exits before the file is checked, so no connection exists to close here.
            System.exit(-1);
        }

        Path file = Paths.get(args[0]);
        if (!Files.isReadable(file)) {
            System.err.println("mach_qa input file isn't readable: "
                    + args[0]);
            close();
            System.exit(7);
        }

        // The reader is closed at the end of the first pass in calcqa.
        br = new BufferedReader(new FileReader(args[0]));
    }

    private void process() {
        try {
            calcqa();
        } catch (Exception e) {
            close();
            throw new MachRuntimeException("Error while reading the mach_qa input file.", e);
        }
        System.err.println(" Total tests: " + countTests);
        if (countFailures > 0) {
            System.err.println("Failed tests: " + countFailures);
            close();
            // Exit status 7 signals failed tests or bad input, 0 that all counted tests passed.
            System.exit(7);
        } else {
            System.err.println("All tests completed successfully");
            close();
            System.exit(0);
        }
    }

    private void calcqa() throws Exception {
        // Tests run concurrently on NUM_CONNECTIONS threads sharing one retrieval connection.
        ExecutorService es = Executors.newFixedThreadPool(NUM_CONNECTIONS);
        String dataSetName = null;
        String coordinate = null;
        List<String> strings = new ArrayList<>();
        List<String> retrievalItems = new ArrayList<>();
        // grab all lines of expected information from file and
        // collect the retrieval item of every keyword line
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            line = line.trim();
            if (line.startsWith("#") || line.startsWith(".")
                    || line.isEmpty() || line.startsWith("%"))
                ;
            else {
                String[] tokens = line.trim().split(",");
                // One, two or three comma-separated tokens; with a third token the unit is
                // appended in parentheses, so "A/B,1.5,kg" requests "A:B(kg)". The unit case here
                // is as written, unlike parse, which upper-cases it.
                if (tokens.length < 3) {
                    retrievalItems.add(tokens[0].replace("/", ":"));
                } else {
                    retrievalItems.add(tokens[0].replace("/", ":") + "(" + tokens[2] + ")");
                }
            }
            // Every line is kept, including skipped ones, so the second pass can replay the file
            // in order against the batched retrieval items.
            strings.add(line);
        }
        br.close();
        // All items are fetched in one call before any test runs; the result array is indexed in
        // the same order as retrievalItems.
        RETRIEVAL_DATA rd = retrievals.getRetrievalItems(retrievalItems.toArray(new String[retrievalItems.size()]));


        int i = 0;
        for (String s : strings) {
            String line = s;
            if (line.startsWith("#") || line.startsWith(".")
                    || line.isEmpty()) ;
            else if (line.startsWith("%")) {
                // A "%" line sets the data set and coordinate for every following keyword line
                // until the next "%" line; keyword lines before any "%" line run with both null.
                String[] tokens = line.substring(1).split("/");
                assert tokens.length == 2;
                dataSetName = tokens[0];
                coordinate = tokens[1];
            } else {
                // Index i counts only keyword lines, matching the order items were added in the
                // first pass; skipping a keyword line in one pass but not the other would pair
                // each test with the wrong retrieval item.
                parse(dataSetName, coordinate, line, es, rd.retrievalItems[i]);
                countTests++;
                i++;
            }
        }
        System.err.println("Tests to be run: " + countTests);
        es.shutdown();
        // Waits up to 10000 seconds for submitted tests; process reports totals only after this
        // returns, so failures counted later are not reported.
        es.awaitTermination(10000, TimeUnit.SECONDS);
    }

    private void parse(String dataSet, String coordinate, String line, ExecutorService es, RETRIEVAL_ITEM ri) {

        // ensure that we have a valid line - the tokens can be separated only by commas
        String[] tokens = line.trim().split(",");
        if (tokens.length != 3 && tokens.length != 2 && tokens.length != 1) {
            System.err.println("Invalid keyword line - not 2 or 3 tokens: " + line);
            close();
            System.exit(7);
        }

        // strip whitespace around tokens
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokens[i].trim();
        }

        // convert the keyword to upper-case unless it contains '#'
        if (!tokens[0].contains("#")) {
            // Keywords containing '#' keep their case; all others are matched in upper case.
            tokens[0] = tokens[0].toUpperCase();
        }

        // bust out the keyword and unit from the line
        String keyword = tokens[0].replace( "/",":");

        Double expectedNumber = null;
        String expectedString = null;
        String unit = null;


        if (tokens.length == 1) {
            expectedString = null;
            expectedNumber = null;
        } else if (tokens.length == 2) {
            // if only 2 tokens then the value is a quoted character string
            if (tokens[1].startsWith("'") && tokens[1].endsWith("'")
                    && tokens[1].length() > 1) {
                expectedString = tokens[1].substring(1, tokens[1].length() - 1);
                unit = "CHARACTER";
            } else {
                System.err.println("Bad character value in keyword line: " +
                        line);
                close();
                System.exit(7);
            }
        } else {
            // 3 tokens on the line, check the unit first
            unit = tokens[2].toUpperCase();
            if (unit == null) {
                System.err.println("Invalid unit on keyword line: " + line);
                close();
                System.exit(7);
            }
            keyword = keyword + "(" + unit + ")";
            // next check what kind of information we've got in the second token - string, binary or numeric
            if (unit.equals("BINARY") || unit.equals("DECIMAL") || unit.equals("HEXADECIMAL")) {
                // These units are compared as text rather than parsed as numbers.
                expectedString = tokens[1];
            } else {
                try {
                    expectedString = null;
                    expectedNumber = Double.parseDouble(tokens[1]);
                } catch (NumberFormatException e) {
                    System.err.println("Invalid number on keyword line: " + line);
                    close();
                    System.exit(7);
                }
            }
        }
        TestCase testCase = new TestCase(dataSet, coordinate, keyword, expectedNumber, expectedString, unit, line, ri);
        es.submit(testCase);
    }

    /**
     * Exceptions from a single test are printed and counted as a failure so the remaining tests
     * keep running.
     */
    private void check(TestCase testCase) {
        try {
            checkImpl(testCase);
        }catch(Exception e) {
            e.printStackTrace();
            System.err.println(testCase.getDataSetName() + " / " + testCase.getCoordinate() + " " + testCase.getLine());
            synchronized (this) { countFailures++; }
        }
    }

    private void checkImpl(TestCase testCase) throws Exception{
        // counter and countFailures are updated from pool threads, so each update is synchronized.
        int n;
        synchronized (mach_corba_qa.class) { n = ++counter; }
        if(n % 100 == 0)System.err.println(n);
        String [] results = retrievals.getStringResults(testCase.getDataSetName(), testCase.getCoordinate(), new RETRIEVAL_ITEM [] { testCase.getItem() });

        //set actual value to proper value
        VALUE value = new VALUE();
        value.numericValue = null;
        // Result index 1 holds the unit and index 3 the value; the value is kept as a string, without
        // the double quotes that the results put around string values, and also as a number when it
        // parses as a double.
        value.unit = results[1];
        value.stringValue = results[3].matches("\".*\"") ? results[3].substring(1, results[3].length() - 1) : results[3];
        try{
            value.numericValue = new com.britenor.mach.corba.Double(Double.parseDouble(results[3]));
        }catch(Exception ex){
        }

        Double expectedNumber = testCase.getExpectedNumber();
        // Tests with neither an expected number nor an expected string return here without
        // comparing and never count as failures.
        if (expectedNumber == null && testCase.getExpectedString() == null) {
            return;
        }
        if (!checkValue(value, testCase)) {
            System.err.println(testCase.getDataSetName() + " / " + testCase.getCoordinate());
            System.err.println(testCase.getKeyword() + " " + (testCase.getExpectedString() == null ? testCase.getExpectedNumber() : testCase.getExpectedString()) + " " + testCase.getUnit() + " " + value.unit);
        }
    }

    /**
     * @param resultValue   Actual value from retrieval
     * @param testCase      Test case holding the expected values
     * @return true if the comparison passes
     */
    private boolean checkValue(VALUE resultValue, TestCase testCase) {

        Double value = resultValue.numericValue == null ? null : resultValue.numericValue.value;
        String string = resultValue.stringValue;
        String valueUnit = resultValue.unit;

        // if there is neither a number nor a string FAIL
        if (value == null && string.isEmpty()) {
            synchronized (this) { countFailures++; }
            return false;
        }

        // get the expected number and string
        Double expectedNumber = testCase.getExpectedNumber();
        String expectedString = testCase.getExpectedString();

        // string actual and string expected must be equal
        if (valueUnit.equals("CHARACTER")) {
            if (string.equals(expectedString)) {
                return true;
            }

            // otherwise the number must be within the required tolerance
        } else {
            // if the string actual and expected are equal PASS
            if (expectedString != null && expectedString.equals(string)) {
                return true;
            }
            Double baseValue = expectedNumber;

            // Relative error against the actual value, e.g. actual 100.0 and expected 100.005
            // gives 0.00005, within tol; when actual is 0 the expected value itself must be within
            // tol of zero.
            if (value != null && baseValue != null && !((value != 0 ? Math.abs((value - baseValue) / value)
                    : Math.abs(baseValue)) > tol)) {
                return true;
            }
        }

        // in all other cases FAIL
        synchronized (this) { countFailures++; }
        return false;
    }

    public void close() {
        retrievals.close();
    }

    @Data
    private class TestCase implements Runnable {

        private String dataSetName;
        private String coordinate;
        private String keyword;
        private Double expectedNumber;
        private String expectedString;
        private String unit;
        private String line;
        private RETRIEVAL_ITEM item;

        TestCase(String dataSetName, String coordinate, String keyword, Double expectedNumber, String expectedString, String unit, String line, RETRIEVAL_ITEM item)
        {
            this.dataSetName = dataSetName;
            this.coordinate = coordinate;
            this.keyword = keyword;
            this.expectedNumber = expectedNumber;
            this.expectedString = expectedString;
            this.unit = unit;
            this.line = line;
            this.item = item;
        }

        @Override
        public void run() {
            check(this);
        }
    }

    public static void main(String[] args) throws Exception {
        mach_corba_qa program = null;

        program = new mach_corba_qa(args);
        program.process();
        program.close();
    }
}
