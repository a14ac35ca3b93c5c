/*
 * Replays a recorded text log of retrieval calls against an implementation object built in replay
 * mode. The constructor takes a log directory and a name segment from the file path, builds the
 * implementation, and opens the log. process reads records one at a time, and each record has a
 * header line, a line naming the call, and then the arguments one per line. All readers share one
 * BufferedReader, so each reader method must take lines in exactly the order the log holds them. A
 * failing record is reported and the loop goes on, but an unknown call name stops it.
 */
package com.elmelix.mach.impl.retrieval.servlet;

import com.britenor.mach.api.MachDiagnosticLevel;
import com.elmelix.mach.protobuf.Mach;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MachGrpcRunReplay {

    /**
     * The single reader shared by every parsing helper; its position is the only parse state
     * between calls.
     */
    private final BufferedReader br;

    private final MachGrpcImplementation retrievals;

    private MachGrpcRunReplay(String [] args) throws Exception {

        // args[0] must name the log file; its directory becomes the log directory, and a bare file
        // name resolves against the current directory.
        final Path replayFile = Paths.get(args[0]);
        // toAbsolutePath comes before getParent so that a bare file name still has a parent
        // directory.
        final String logDirectory = replayFile.toAbsolutePath().getParent().toString();
        final String name = replayFile.getFileName().toString();
        // Example: for "run.log.7" the last dot gives nameSegment "7"; with no dot, i is -1 and
        // nameSegment is the whole name.
        final int i = name.lastIndexOf('.');
        final String nameSegment = name.substring(i + 1);

        retrievals = MachGrpcImplementation.machGrpcImplementationReplayMode(true, "Mach.BasePAM", logDirectory, nameSegment);
        // The log is opened only after the implementation has been built, so a failed build leaves
        // no open reader.
        br = Files.newBufferedReader(replayFile);
    }

    private void process() throws Exception {

        // getInstance returns null at end of input, which ends the loop.
        for(String counter = getInstance(); counter != null; counter = getInstance()) {
            String invoker = br.readLine();
            System.err.println(counter + " " + invoker);
            // A fresh builder is made for each record; records handled by helper methods build
            // their own instead of using this one.
            Mach.ResponseMessages.Builder messages = Mach.ResponseMessages.newBuilder();

            try {
                if ("getRevisionNumber".equals(invoker)) {
                    retrievals.getRevisionNumberImpl();
                } else if ("getRetrievalItems".equals(invoker)) {
                    String [] items = getStringArray();
                    retrievals.getRetrievalItemsImpl(items, messages);
                } else if ("getFileTypes".equals(invoker)) {
                    retrievals.getFileTypesImpl(messages);
                } else if ("getResults".equals(invoker)) {
                    getResults();
                } else if ("getUncertaintyResults".equals(invoker)) {
                    getUncertaintyResults();
                } else if ("getUUT".equals(invoker)) {
                    // Java evaluates arguments left to right, so the first of the two lines
                    // becomes the first argument.
                    retrievals.getUutImpl(br.readLine(), br.readLine(), messages);
                } else if ("getUUTs".equals(invoker)) {
                    retrievals.getUutsImpl(br.readLine(), br.readLine(), messages);
                } else if ("getCalculatedKeywords".equals(invoker)) {
                    retrievals.getCalculatedKeywordsImpl(br.readLine(), messages);
                } else if ("getUUTNames".equals(invoker)) {
                    retrievals.getUutNamesImpl(messages);
                } else if ("getDiagnosticResults".equals(invoker)) {
                    getDiagnosticResults();
                } else if ("getRequestOptions".equals(invoker)) {
                    retrievals.getRequestOptionsImpl();
                } else if ("getDataSetCheckSets".equals(invoker)) {
                    getDataSetCheckSets();
                } else if ("getUUTCheckSets".equals(invoker)) {
                    getUutCheckSets();
                } else if ("findCalculatedKeywords".equals(invoker)) {
                    findCalculatedKeywords();
                } else if ("findMeasuredKeywords".equals(invoker)) {
                    findMeasuredKeywords();
                } else if ("matchCalculatedMeasured".equals(invoker)) {
                    matchCalculatedMeasured();
                } else {
                    // Any unrecognised name, including null when the input ends after a header,
                    // ends replay.
                    System.err.println("Terminating with " + invoker);
                    break;
                }
            } catch(Exception e) {
                e.printStackTrace();
                System.err.println("*** EXCEPTION *** " + e.getClass().getName());
            }
        }

        br.close();
    }

    private void findMeasuredKeywords() throws Exception {

        final String uutName = br.readLine();
        // The record holds the UUT name first and then the retrieval item block.
        final Mach.RetrievalItems items = arrayToRetrievalItems(getRetrievalItems());

        retrievals.findMeasuredKeywordsImpl(uutName, items);
    }

    private void matchCalculatedMeasured() throws Exception {

        final String uutName = br.readLine();
        // Parameters come before channels, each as a counted array.
        final String [] parameters = getStringArray();
        final String [] channels = getStringArray();
        final Mach.RetrievalItems items = arrayToRetrievalItems(getRetrievalItems());

        retrievals.matchCalculatedMeasuredImpl(items, uutName, parameters, channels);
    }

    private void findCalculatedKeywords() throws Exception {

        final String uutName = br.readLine();
        final String [] parameters = getStringArray();
        final String [] channels = getStringArray();

        retrievals.findCalculatedKeywordsImpl(uutName, parameters, channels);
    }

    private Mach.RetrievalItems arrayToRetrievalItems(Mach.RetrievalItem [] items) {
        return Mach.RetrievalItems.newBuilder()
                .addAllRetrievalItemList(Arrays.asList(items))
                .build();
    }

    private Mach.RequestOptions arrayToRequestOptions(Mach.RequestOption [] requestOptions) {
        return Mach.RequestOptions.newBuilder()
                .addAllRequestOptions(Arrays.asList(requestOptions))
                .build();
    }

    private void getDataSetCheckSets() throws Exception {

        String dataSetName = br.readLine();
        String coordinates = br.readLine();
        retrievals.getDataSetCheckSetsImpl(dataSetName, coordinates);
    }

    private void getUutCheckSets() throws Exception {


        String uutName = br.readLine();
        retrievals.getUutChecksSetsImpl(uutName);
    }


    private void getDiagnosticResults() throws Exception {

        final String dataSetName = br.readLine();
        final String coordinate = br.readLine();
        final String keywordString = br.readLine();
        final double coverage = getCoverage();
        final Mach.UncertaintyType uncertaintyType = getUncertaintyType();
        // Here spcDataSet is read before spcCoordinates and both pass through getString, so a
        // literal "null" becomes null.
        final String spcDataSet = getString();
        final String spcCoordinates = getString();
        final String fileType = br.readLine();

        final String[] contents = getStringArray();
        final Mach.ResponseMessages.Builder messages = Mach.ResponseMessages.newBuilder();

        // The argument after spcCoordinates is always null and the level is always VERBOSE; the
        // log supplies neither.
        retrievals.getDiagnosticResultsImpl(
                dataSetName, coordinate, keywordString,
                coverage, uncertaintyType, spcDataSet,
                spcCoordinates, null, MachDiagnosticLevel.VERBOSE,

                fileType, contents, messages);
    }


    private Mach.UncertaintyType getUncertaintyType() throws IOException {
        // valueOf throws when the line matches no constant or is null; process catches it as a
        // record failure.
        return Mach.UncertaintyType.valueOf(br.readLine());
    }

    private void getResults() throws Exception {

        final String dataSetName = br.readLine();
        final String coordinates = br.readLine();
        final Mach.RetrievalItems retrievalItems = arrayToRetrievalItems(getRetrievalItems());
        final String overrides = br.readLine();
        final Mach.UncertaintyType ut = getUncertaintyType();
        // Unlike the diagnostic record, spcCoordinates precedes spcDataSet here and both are read
        // raw, so "null" stays a string.
        final String spcCoordinates = br.readLine();
        final String spcDataSet = br.readLine();
        final double coverage = getCoverage();
        final Mach.RequestOptions requestOptions = arrayToRequestOptions(getRequestOptions());
        final boolean includeUnitsInKeywordRow = getBoolean();
        final List<Mach.CheckSet> listOfChecks = getChecks();
        final List<Mach.StandardCheckSets> listOfStandardCheckSets = getStandardChecks();
        final Mach.ResponseMessages.Builder messages = Mach.ResponseMessages.newBuilder();
        // validateDataSetName is the last line of this record, after the standard check sets.
        final boolean validateDataSetName = getBoolean();

        retrievals.getResultsImpl(
                dataSetName, coordinates,
                retrievalItems, overrides,
                ut, spcCoordinates, spcDataSet,
                coverage, requestOptions, includeUnitsInKeywordRow,
                listOfChecks, listOfStandardCheckSets,
                messages, validateDataSetName);
    }

    private double getCoverage() throws IOException {
        String value = br.readLine();
        // A line that is not a number throws NumberFormatException, which fails the whole record.
        return Double.parseDouble(value);
    }

    private void getUncertaintyResults() throws Exception {

        final String dataSetName = br.readLine();
        final String coordinates = br.readLine();
        final Mach.RetrievalItems retrievalItems = arrayToRetrievalItems(getRetrievalItems());
        final String overrides = br.readLine();
        final Mach.UncertaintyType ut = getUncertaintyType();
        final String spcCoordinates = br.readLine();
        final String spcDataSet = br.readLine();
        final double coverage = getCoverage();
        final Mach.RequestOptions requestOptions = arrayToRequestOptions(getRequestOptions());
        // The file type is read through getString, and the file contents follow as a counted
        // string array.
        final String fileType = getString();
        final String [] file = getStringArray();
        final boolean includeUnitsInKeywordRow = getBoolean();
        final List<Mach.CheckSet> userChecks = getChecks();
        final List<Mach.StandardCheckSets> standardChecks = getStandardChecks();
        // As in getResults, the validation flag comes after the standard check sets.
        final boolean validateDataSetName = getBoolean();
        final Mach.ResponseMessages.Builder messages = Mach.ResponseMessages.newBuilder();

        retrievals.getUncertaintyResultsImpl(dataSetName, coordinates, retrievalItems,
                overrides, ut, spcCoordinates,
                spcDataSet, coverage, requestOptions,
                fileType, file, includeUnitsInKeywordRow,
                userChecks, standardChecks, validateDataSetName, messages);
    }

    /**
     * Each set is a name through getString, a raw type line, a counted list of enabled flags, and
     * then a nested check list.
     */
    private List<Mach.StandardCheckSets> getStandardChecks() throws IOException {
        final int size = getSize();
        final List<Mach.StandardCheckSets> sets = new ArrayList<>();
        // An empty count marker gives an empty list and reads nothing more.
        if (size == 999) return sets;

        for (int i = 0; i < size; ++i) {
            String name = getString();
            String type = br.readLine();
            final int arraySize = getSize();
            final List<Boolean> enabled = new ArrayList<>();
            if (arraySize != 999) {
                for (int j = 0; j < arraySize; ++j) {
                    enabled.add(getBoolean());
                }
            }
            // getChecks runs while arguments are evaluated, after the flags have already been
            // read, so the nested checks follow the flags in the log.
            sets.add(MachGrpcImplementation.buildStandardCheckSets(name, type, enabled, getChecks()));
        }

        return sets;
    }

    private Mach.RequestOption [] getRequestOptions() throws IOException {
        final int size = getSize();
        if (size == 999)
            return new Mach.RequestOption[] { };
        final Mach.RequestOption [] options = new Mach.RequestOption[size];
        for (int i = 0; i < size; ++i) {

            // Each option takes two lines, and left-to-right evaluation makes the first line the
            // first argument.
            options[i] = MachGrpcImplementation.buildRequestOption(
                    br.readLine(),
                    br.readLine());
        }
        return options;
    }

    private List<Mach.CheckSet> getChecks() throws IOException {
        final int size = getSize();
        final List<Mach.CheckSet> sets = new ArrayList<>();
        if (size == 999) return sets;
        for (int i = 0; i < size; ++i) {
            // Each check set is a raw name line followed by a counted string array.
            sets.add(MachGrpcImplementation.buildCheckSet(br.readLine(), getStringArray()));
        }
        return sets;
    }

    private Mach.RetrievalItem [] getRetrievalItems() throws IOException {

        final int size = getSize();
        if (size == 999) return new Mach.RetrievalItem[] { };
        final Mach.RetrievalItem [] items = new Mach.RetrievalItem[size];
        for (int i = 0; i < size; ++i) {
            // Arguments are read in order: the flag, a whole keyword block, and then four strings
            // through getString.
            items[i] = MachGrpcImplementation.buildRetrievalItem(getBoolean(), getKeyword(), getString(), getString(), getString(), getString());
        }
        return items;
    }

    private String getString() throws IOException {
        String value = br.readLine();
        // Both a literal "null" line and end of input give null.
        return "null".equals(value) ? null : value;
    }

    private Mach.KeywordObject getKeyword() throws IOException {

        // The builder calls run in order, so the log holds the invalid flag, name, description,
        // quantity type, alias array, keyword type, and default unit, in that order.
        return Mach.KeywordObject.newBuilder()
                .setInvalid(getBoolean())
                .setKeywordName(getString())
                .setKeywordDescription(getString())
                .setQuantityType(MachGrpcImplementation.buildQuantityType(getString()))
                .setAliases(MachGrpcImplementation.buildAliases(Arrays.asList(getStringArray())))
                .setKeywordType(getKeywordType())
                .setDefaultKeywordUnit(MachGrpcImplementation.buildUnitOfMeasure(getString()))
                .build();
    }

    private String [] getStringArray() throws IOException {
        final int size = getSize();
        if (size == 999) return new String[] { };
        final String [] strings = new String[size];
        // Elements are read raw, so "null" is kept as a literal string here.
        for (int i = 0; i < size; ++i) strings[i] = br.readLine();
        return strings;
    }

    private boolean getBoolean() throws IOException {
        final String value = br.readLine();
        // Only exactly "true" counts as true; any other text, or end of input, is false.
        return "true".equals(value);
    }

    private String getInstance() throws IOException {

        String line = br.readLine();
        // Blank lines between records are skipped.
        while ((line != null) && (line.isEmpty())) {
            line = br.readLine();
        }

        if (line == null) return null;

        final String [] tokens = line.split(" ");
        // The second space-separated token is returned; a header with no space throws out of the
        // loop header, outside process's try.
        return tokens[1];
    }

    // 999 marks a count that is "null", blank or zero
    private int getSize() throws IOException {
        final String s = br.readLine();
        // A literal count of 999 reads as empty too, and end of input makes s null, so s.isBlank()
        // throws NullPointerException.
        return ("null".equals(s) || s.isBlank() || "0".equals(s)) ? 999 : Integer.parseInt(s);
    }

    private Mach.KeywordType getKeywordType() throws IOException {
        final String value = br.readLine();
        return Mach.KeywordType.valueOf(value);
    }

    /**
     * args[0] must be the path of the log file.
     */
    public static void main(String[] args) throws Exception {

        final MachGrpcRunReplay replay = new MachGrpcRunReplay(args);

        replay.process();
    }
}
