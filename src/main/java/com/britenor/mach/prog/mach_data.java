/*
 * Retrieves measured or calculated values from a Mach data set for a chosen set of coordinates and
 * writes them to an output file. It works either in batch mode or through a numbered menu. The
 * constructor checks access and parses options; any option that needs a data set is held as a raw
 * string when no data set was given, and process() resolves it after asking for one. process()
 * then prompts for any setting still missing, and either writes results once or loops over the
 * menu. getResults() makes a plain retrieval or an uncertainty calculation from the shared fields:
 * coordinates, coordinatesListString, the retrieval lists, validationLevel, extendedHeaders and
 * checks.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachResultsFormatting;
import com.britenor.mach.util.MachRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jcmdline.BooleanParam;
import jcmdline.CmdLineException;
import jcmdline.CmdLineHandler;
import jcmdline.FileParam;
import jcmdline.HelpCmdLineHandler;
import jcmdline.Parameter;
import jcmdline.StringParam;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class mach_data extends mach_interactive {
    @I18NMessage("Invalid SPC coordinates name: {0}")
    public static final String inval_spc = "options.invalid.spc";
    @I18NMessage("Application access denied:{0}")
    public static final String app_denied = "machdata.error_message";
    @I18NMessage("Both -coordinates_name and -coordinates_list were specified.")
    public static final String coord_specified = "options.Both.Coordinates.Specified";

    private static final String HELP_TEXT = "Program to retrieve measured or calculated data from Mach.";

    @I18NMessage("INVALID")
    public static final String INVALID = "mach_data.INVALID";

    @I18NMessage("UNAVAILABLE")
    public static final String UNAVAILABLE = "mach_data.UNAVAILABLE";

    @I18NMessage("USER EXPRESSION")
    public static final String USER_EXPRESSION = "mach_data.USER_EXPRESSION";

    /**
     * Raw option strings are kept so that deferred options can be resolved in process() once the
     * data set is known; null means the option was not given.
     */
    private String spcCoordinatesString = null;
    private String coordinatesListString = null;
    /**
     * Holds the name without its "g:" prefix; the prefix is added wherever the name is turned into
     * a coordinates spec.
     */
    private String coordinatesNameString = null;
    private File keywordFile = null;

    /**
     * True only when -1 is set, and then process() generates results once and exits with status 0.
     */
    private boolean oneTrip;
    /**
     * retrievalItems holds validated items and retrievalInputs the raw lines they came from; plain
     * retrieval sends the raw lines, while uncertainty results and old-style formatting use the
     * items. A null list makes process() prompt for items.
     */
    private List<MachRetrievalItem> retrievalItems;
    private List<String> retrievalInputs;
    /**
     * True when no -data_set was given, so coordinate, SPC and keyword-file options wait for
     * process() to resolve them.
     */
    private boolean deferred;
    private MachDataSetCoordinates coordinates;
    private MachValidationLevel validationLevel;
    /**
     * Starts as just DATA; that exact content, with no checks, selects the old-style output in
     * getResults().
     */
    private List<MachDataSection> extendedHeaders;
    /**
     * User check sets added from menu option 11 and passed to every plain retrieval.
     */
    private List<MachCheckSet> checks;

    /**
     * Failures here end the JVM instead of throwing: status 7 when access is denied, and status 2
     * from getOptions for invalid input. mach is closed before each exit.
     */
    protected mach_data(String[] args) throws Exception {
        if (!mach.isApplicationAccessPermitted("mach_data", "Retrieve")) {
            System.err.println(MachLib.getMsg(app_denied, mach.getPermissionDeniedMessage()));
            mach.close();
            System.exit(7);
        }

        getOptions(args);
        extendedHeaders = new ArrayList<MachDataSection>();
        extendedHeaders.add(MachDataSection.DATA);
        checks = new ArrayList<MachCheckSet>();
    }

    /**
     * Runs initialize with the tag right after parsing and before any data-set lookup.
     * Data-set-dependent options are validated now only when a data set was given; otherwise their
     * raw values are stored for process().
     */
    private void getOptions(String[] args) {

        StringParam spcGroupParam = new StringParam("spc_group", "Data set coordinates name for SPC analysis", true);
        BooleanParam oneTripParam = new BooleanParam("1", "Batch mode processing - no interaction", true);
        BooleanParam modelParam = new BooleanParam("model", "Perform model based uncerainty analysis", true);

        StringParam tagParam = new StringParam("tag", "Mach tag name", false);
        String[] validationOptions = { "forgiving", "strict"};
        StringParam validationParam = new StringParam("validation", "Validation level for keywords / expressions",
                                                      validationOptions,  true);
        FileParam keywordFileParam = new FileParam("file", "Input file of keywords to process",
                65515, true);
        FileParam outputFileParam = new FileParam("output", "Output file of retrieval results", true);
        StringParam dataSetParam = new StringParam("data_set", "Data set to retrieve data from", true);
        // The validateValue override makes parsing reject a coverage that Double.parseDouble
        // cannot read, such as "two", so the later parse of the value does not fail.
        StringParam coverageParam =
                new StringParam("coverage", "Coverage value when doing uncertainty calculations", true) {
                    @Override
                    public void validateValue(String val) throws CmdLineException {
                        try {
                            Double.parseDouble(val);
                        } catch (NumberFormatException e) {
                           throw new CmdLineException("Invalid coverage value - must be valid floating point");
                        }
                    }
                };
        StringParam coordinatesNameParam = new StringParam("coordinates_name",
                                                           "Coordinates name in data set to retrieve data from", true);
        StringParam coordinatesListParam = new StringParam("coordinates_list",
                                                           "Coordinates list in data set to retrieve data from", true);

        CmdLineHandler clh =
                new HelpCmdLineHandler(HELP_TEXT, "mach_data", "Calculate MUA data results",
                                       new Parameter[] { keywordFileParam, tagParam, outputFileParam, oneTripParam,
                                                         spcGroupParam,
                                                         modelParam, dataSetParam, coverageParam,
                                                         coordinatesNameParam, coordinatesListParam,
                                                         validationParam }, null);
        clh.parse(args);

        initialize(tagParam.getValue());

        oneTrip = oneTripParam.isSet() && oneTripParam.isTrue();

        String validation = validationParam.getValue();
        // Any value other than "strict", including an absent option, gives FORGIVING.
        validationLevel =
                validation != null && validation.equals("strict") ? MachValidationLevel.STRICT : MachValidationLevel.FORGIVING;

        // A null output path makes process() ask for a file.
        outputFile = outputFileParam.isSet() ? outputFileParam.getValue().toPath() : null;
        if (coverageParam.isSet())
            coverage = Double.parseDouble(coverageParam.getValue());
        String dataSetNameString = dataSetParam.getValue();
        // A missing or empty data set name defers every option that needs one.
        if ((dataSetNameString == null) || (dataSetNameString.isEmpty())) {
            deferred = true;
        } else {
            dataSetName = mach.createDataSetName(dataSetNameString);
            // An unrecognised name prints mach's messages and exits with status 2.
            if (dataSetName == null) {
                System.out.println("Invalid data set name: " + dataSetNameString);
                for (String s : mach.getMessages()) {
                    System.out.println(s);
                }
                mach.close();
                System.exit(2);
            }

            deferred = false;
        }
        spcCoordinatesName = null;
        if (spcGroupParam.isSet()) {
            spcCoordinatesString = spcGroupParam.getValue();
            // The SPC name can only be checked against a known data set; the uncertainty type is
            // still set to SPC when it is deferred.
            if (!deferred) {
                spcCoordinatesName = validateSPCName(spcCoordinatesString);
                if (spcCoordinatesName == null) {
                    System.err.println(MachLib.getMsg(inval_spc, spcGroupParam.getValue()));
                    mach.close();
                    System.exit(2);
                }
            }
            uncertaintyType = MachUncertaintyType.SPC;
        }
        // SPC and model uncertainty exclude each other. spcCoordinatesString is non-null only when
        // -spc_group was given, so giving both options exits with status 2.
        if (modelParam.isSet() && modelParam.isTrue()) {
            if (spcCoordinatesString != null) {
                System.err.println("Both SPC and model uncertainty specified - Not valid.");
                mach.close();
                System.exit(2);
            }
            uncertaintyType = MachUncertaintyType.MODEL;
        }

        // Giving both coordinate options exits with status 2, so at most one of the two blocks
        // below runs.
        if (coordinatesListParam.isSet() && coordinatesNameParam.isSet()) {
            System.err.println(MachLib.getMsg(coord_specified));
            mach.close();
            System.exit(2);
        }
        if (coordinatesNameParam.isSet()) {
            coordinatesNameString = coordinatesNameParam.getValue();
            // The name becomes a list spec, so coordinatesListString always holds what retrieval
            // takes; -coordinates_name abc gives "g:abc".
            coordinatesListString = "g:" + coordinatesNameString;
            if (!deferred) {
                initializeCoordinates("g:" + coordinatesNameString);
            }
        }
        if (coordinatesListParam.isSet()) {
            coordinatesListString = coordinatesListParam.getValue();
            if (!deferred) {
                initializeCoordinates(coordinatesListString);
            }
        }
        // Read in batch mode, so a read failure throws and a strict validation failure exits.
        if (keywordFileParam.isSet()) {
            keywordFile = keywordFileParam.getValue();
            if (!deferred) {
                getItemFile(keywordFile, true);
            }
        }
    }

    /**
     * Resolves a missing data set first, then replays the deferred options in the same order as
     * getOptions. Next it prompts for whatever is still unset: coordinates, retrieval items,
     * output file. In batch mode it writes results and exits with status 0; otherwise it runs the
     * menu until 0 is chosen.
     */
    protected void process() {
        if (dataSetName == null) {
            getDataSet();
            if (deferred) {
                if (spcCoordinatesString != null) {
                    spcCoordinatesName = validateSPCName(spcCoordinatesString);
                    if (spcCoordinatesName == null) {
                        System.err.println(MachLib.getMsg(inval_spc, spcCoordinatesString));
                        mach.close();
                        System.exit(2);
                    }
                }
                if (coordinatesNameString != null) {
                    initializeCoordinates("g:" + coordinatesNameString);
                }
                if (coordinatesListString != null) {
                    initializeCoordinates(coordinatesListString);
                }
                if (keywordFile != null) {
                    getItemFile(keywordFile, true);
                }
                // Cleared so that later menu changes of the data set do not replay the
                // command-line options.
                deferred = false;
            }
        }

        if (coordinates == null) {
            getCoordinates(false);
        }
        // Still null when no keyword file was loaded, so items are typed in here.
        if (retrievalItems == null) {
            retrievalItems = new ArrayList<MachRetrievalItem>();
            retrievalInputs = new ArrayList<String>();
            getRetrievalItems(retrievalItems, retrievalInputs);
        }
        if (outputFile == null) {
            getFile();
        }

        if (oneTrip) {
            getResults();
            mach.close();
            System.exit(0);
        }

        String options = "\nOptions:\n   0 - Terminate\n   1 - Generate results\n" +
                         "   2 - Change uncertainty calculations\n   3 - Change data set retrieved from\n" +
                         "   4 - Change coordinates list retrieved from\n   5 - Change retrieval items\n" +
                         "   6 - Change retrieval item validation level\n   7 - Change output file\n" +
                         "   8 - File of retrieval items\n   9 - Extended headers\n" +
                         "  10 - Change temporary overrides\n  11 - Add a new user check\n" +
                         "  12 - Delete an existing user check";
        System.out.println(options);

        // Choosing 0 ends the loop and closes mach; the menu is printed again after each action.
        for (int selection = getInt(0, 12); selection != 0; selection = getInt(0, 12)) {
            switch (selection) {
                case 1:
                    getResults();
                    break;
                case 2:
                    getUncertainty();
                    break;
                case 3:
                    // The coordinates are chosen again right after a data set change, with no
                    // cancel choice.
                    getDataSet();
                    getCoordinates(false);
                    break;
                case 4:
                    getCoordinates(true);
                    break;
                case 5:
                    // Fresh lists replace the current items instead of adding to them.
                    retrievalItems = new ArrayList<MachRetrievalItem>();
                    retrievalInputs = new ArrayList<String>();
                    getRetrievalItems(retrievalItems, retrievalInputs);
                    break;
                case 6:
                    getValidationLevel();
                    break;
                case 7:
                    getFile();
                    break;
                case 8:
                    // A null file in non-batch mode makes getItemFile prompt for one; errors are
                    // printed and the previous items are kept.
                    getItemFile(null, false);
                    break;
                case 9:
                    getExtendedHeaders();
                    break;
                case 10:
                    getOverrides();
                    break;
                case 11:
                    addCheck();
                    break;
                case 12:
                    deleteChecks();
                    break;
                default:
                    System.out.println("Unrecognized option. Try again.");
                    break;

            }
            System.out.println(options);
        }
        mach.close();
    }

    /**
     * Each line of the file is one retrieval input, read with the platform default charset and
     * validated as one batch. Under STRICT, with coordinates set, a null result rejects the whole
     * file: batch mode exits with status 2 and interactive mode keeps the old lists. With
     * coordinates still null nothing is rejected, and a null item list may be stored, so process()
     * later prompts for items.
     */
    private void getItemFile(File file, boolean batchMode) {
        if ((file == null) && !batchMode) {
            file = getInFile("Enter name of file containing a retrieval list.");
            if (file == null)
                return;
        }

        try {
            List<String> localRetrievalInputs = Files.readAllLines(file.toPath(), Charset.defaultCharset());
            List<MachRetrievalItem> localRetrievalItems =
                    mach.getValues().validateRetrievalItems(localRetrievalInputs, validationLevel);
            if (coordinates != null && validationLevel == MachValidationLevel.STRICT && localRetrievalItems == null) {
                System.out.println("Invalid item(s) in keyword file: " + file.getAbsolutePath());
                System.out.println(mach.getErrorMessages());
                if (batchMode) {
                    mach.close();
                    System.exit(2);
                }
                return;
            }

            retrievalInputs = localRetrievalInputs;
            retrievalItems = localRetrievalItems;
        } catch (Exception e) {
            // Batch callers get a MachRuntimeException; the menu path only prints the error, and
            // the old lists remain.
            if (batchMode) {
                throw new MachRuntimeException("Unable to read keyword file: " + file.getAbsolutePath(), e);
            } else {
                System.out.println("Serious error reading keyword file: " + e);
            }
        }
    }

    /**
     * A spec that resolves to null or to no ranges exits with status 2. Otherwise mach's values
     * are initialised with the first coordinate. coordinatesListString is not changed here.
     */
    private void initializeCoordinates(String spec) {
        coordinates = mach.getCoordinates(spec);
        if (coordinates == null || coordinates.getRanges() == null || coordinates.getRanges().isEmpty()) {
            System.err.println("Invalid coordinates: " + spec);
            mach.close();
            System.exit(2);
        }
        mach.getValues().initializeCoordinate(coordinates.iterator().next());
    }

    /**
     * The new level applies only to later validations; items already stored are not validated
     * again.
     */
    private void getValidationLevel() {

        System.out.println("\nOptions:\n   1 - Strict checking\n   2 - Forgiving checking");
        int selection = getInt(1, 2);
        validationLevel = selection == 1 ? MachValidationLevel.STRICT : MachValidationLevel.FORGIVING;
    }

    /**
     * When overrides are set inline, with no overrides file, the placeholders are filled in:
     * #DATASETNAME# with the data set name, and #FROMCOORDINATE# and #TOCOORDINATE# with the
     * smallest and largest coordinates of the list by compareTo. For coordinates 5, 2, 9 the start
     * is 2 and the last is 9.
     */
    private void getResults() {
        String spcCoord = spcCoordinatesName == null ? null : spcCoordinatesName.getName();
        String localOverrides = overrides;
        if ((overrides != null) && (overridesFile == null)) {
            //
            // update the override string with the dataset name
            //
            localOverrides = localOverrides.replaceAll("#DATASETNAME#", dataSetName.getName());
            //
            // update the override string with the from & to coordinates for the coordinates list.
            //
            MachDataSetCoordinates coordinates = mach.getCoordinates(coordinatesListString);
            Iterator<MachDataSetCoordinate> iterator = coordinates.iterator();
            MachDataSetCoordinate startCoordinate = iterator.next();
            MachDataSetCoordinate lastCoordinate = startCoordinate;
            while (iterator.hasNext()) {
                MachDataSetCoordinate c = iterator.next();
                if (c.compareTo(startCoordinate) < 0) {
                    startCoordinate = c;
                }
                if (c.compareTo(lastCoordinate) > 0) {
                    lastCoordinate = c;
                }
            }
            localOverrides = localOverrides.replaceAll("#FROMCOORDINATE#", startCoordinate.toString());
            localOverrides = localOverrides.replaceAll("#TOCOORDINATE#", lastCoordinate.toString());
        }
        MachRetrievalResults retrievalResults = null;
        List<List<MachRetrievalValue>> results;
        // Plain retrieval sends the spec string and raw inputs along with the headers, overrides
        // and checks. Uncertainty sends the coordinates object, the validated items and the
        // coverage; spcCoord is null unless an SPC name was resolved. In both paths the data set
        // name comes from mach.getMach(), not from dataSetName.
        if (uncertaintyType == null) {
            retrievalResults =
                    mach.getResults(mach.getMach().getDataSetName().getName(), coordinatesListString, retrievalInputs,
                                    validationLevel, extendedHeaders, null, null, null, null, localOverrides, checks,
                                    null);
            results = retrievalResults.getRetrievalValues();

        } else {
            results =
                    mach.getValues().getUncertaintyResults(coordinates, retrievalItems, uncertaintyType,
                                                           mach.getMach().getDataSetName().getName(), spcCoord,
                                                           coverage);
        }
        PrintWriter pw = null;
        PrintWriter pwUncertainty = null;
        try {
            pw = new PrintWriter(Files.newBufferedWriter(outputFile, Charset.defaultCharset()));
            if (uncertaintyType != null) {
                // The uncertainty file sits beside the main output, with ".or" added for SPC and
                // ".tu" for model; out.txt gives out.txt.or. A null parent becomes "", so a
                // relative name stays relative.
                Path newName =
                        Paths.get(outputFile.getParent() == null ? "" : outputFile.getParent().toString(),
                                  outputFile.getFileName() +
                                  (uncertaintyType == MachUncertaintyType.SPC ? ".or" : ".tu"));
                pwUncertainty = new PrintWriter(Files.newBufferedWriter(newName, Charset.defaultCharset()));
            }
        } catch (IOException e) {
            // The writer that was opened is closed before the failure is rethrown as a
            // MachRuntimeException.
            if (pw != null) {
                pw.close();
            }
            throw new MachRuntimeException("Unable to write output file.", e);
        }
        // The same results are written twice: with the flag false to the main file, and with it
        // true to the uncertainty file.
        if (uncertaintyType != null) {
            MachResultsFormatting formatting = new MachResultsFormatting();
            formatting.outputResults(results, retrievalItems, false, pw);
            if (uncertaintyType != null) {
                formatting.outputResults(results, retrievalItems, true, pwUncertainty);
            }
            pw.close();
            pwUncertainty.close();
        } else {
            if (retrievalResults != null) {
                // The old-style format is used only for the default headers, exactly [DATA] with
                // no checks; any other header selection, or any check, writes the CSV lines
                // instead.
                if (extendedHeaders.size() == 1 && extendedHeaders.get(0) == MachDataSection.DATA &&
                    checks.isEmpty()) {
                    //OLD STYLE
                    MachResultsFormatting formatting = new MachResultsFormatting();
                    formatting.outputResults(results, retrievalResults.getRetrievalItems(), false, pw);
                } else {
                    //NEW STYLE
                    for (String s : retrievalResults.toCSV(false, false)) {
                        pw.println(s);
                    }
                }
                pw.close();
            }
        }
        System.out.println("Data retrieved.");
    }

    /**
     * cancelOption adds choice 0, which returns with nothing changed. Menu option 4 offers it,
     * while the first prompt and a data set change do not. Choice 1 takes a raw list and choice 2
     * a name. The first entry is trimmed, and retries are used as typed, until the spec resolves
     * to non-empty ranges.
     */
    private void getCoordinates(boolean cancelOption) {
        String options =
                "\nOptions:\n" + (cancelOption ? "   0 - Cancel\n" : "") + "   1 - Get coordinates from a list\n" +
                "   2 - Get coordinates from a coordinates name";
        System.out.println(options);
        int selection = getInt(cancelOption ? 0 : 1, 2);
        if (selection == 0 && cancelOption) {
            return;
        }
        String option = selection == 1 ? "list" : "name";
        System.out.println("Please enter coordinates " + option + " to retrieve");
        String line = readLine().trim();
        // The same variable now changes from the label shown to the user to the prefix put before
        // the entered text.
        option = selection == 1 ? "" : "g:";

        MachDataSetCoordinates newCoordinates = mach.getCoordinates(option + line);
        while (newCoordinates == null || newCoordinates.getRanges() == null || newCoordinates.getRanges().isEmpty()) {
            System.out.println("Invalid coordinates.  Please try again.");
            line = readLine();
            newCoordinates = mach.getCoordinates(option + line);
        }
        coordinates = newCoordinates;
        // A name is stored with its "g:" prefix, as the retrieval takes it.
        coordinatesListString = option + line;
        mach.getValues().initializeCoordinate(coordinates.iterator().next());
    }

    /**
     * First clears mach's stored retrievals, then reads lines until an empty one. A single line
     * may validate to several items, all of which are added, while the raw line is stored once.
     * Invalid lines print mach's errors and are skipped.
     */
    private void getRetrievalItems(List<MachRetrievalItem> retrievalItems, List<String> retrievalInputs) {
        System.out.println("Please enter a retrieval item, <cr> when done");
        String line = readLine();

        mach.getValues().clearRetrievals();
        while (!line.isEmpty()) {
            List<MachRetrievalItem> ri = mach.getValues().validateRetrievalItem(line, validationLevel);
            if (ri == null || ri.size() == 0) {
                System.out.println("Invalid retrieval item");
                System.out.println(mach.getErrorMessages());
                System.out.println("Please try again.\n");
            } else {
                retrievalItems.addAll(ri);
                retrievalInputs.add(line);
            }
            System.out.println("Please enter a retrieval item, <cr> when done");
            line = readLine();
        }
    }

    private void deleteChecks() {
        //
        // NOTE - we can only remove User defined checks
        //
        System.out.println("Checks available so far:");
        // Checks are numbered from 1 here, matching the index input - 1 used below.
        int i = 1;
        for (MachCheckSet mcs : checks) {
            System.out.println("   " + i + " - " + mcs.getCheckName());
            i++;
        }
        System.out.println("   0 - Exit");
        // Picks go into a set, so choosing the same number twice removes it once. Removal waits
        // until after the loop, so the numbers shown stay valid while the user is choosing.
        Set<MachCheckSet> removeSet = new HashSet<MachCheckSet>();
        int input = 0;
        do {
            System.out.print("Provide the number of the check to remove:  ");
            input = getInt(0, checks.size());
            if (input > 0) {
                removeSet.add(checks.get(input - 1));
            }
        } while (input != 0);

        for (MachCheckSet mcs : removeSet) {
            checks.remove(mcs);
        }
    }

    /**
     * Reuses the retrieval prompt to collect expressions. Only the raw lines are kept, and the
     * validated items go to a list that is then dropped. This also clears mach's stored
     * retrievals, as getRetrievalItems always does.
     */
    private void addCheck() {
        System.out.println("Please provide a name for the check:");
        String checkName = readLine();
        List<String> expressions = new ArrayList<String>();
        getRetrievalItems(new ArrayList<MachRetrievalItem>(), expressions);
        checks.add(new MachCheckSet(checkName, expressions, null));
    }


    /**
     * The current headers are replaced by a new list. Selection n maps to values()[n-1], and
     * duplicates are allowed. getInt with true accepts an empty entry, which returns null and ends
     * input. Selecting nothing leaves the list empty, which later picks CSV output.
     */
    private void getExtendedHeaders() {
        System.out.println("\nEnter integers one per line for the headers you want.\n<cr> when done");
        int i = 0;
        for (MachDataSection mds : MachDataSection.values()) {
            i++;
            System.out.println(i + " - " + mds.getDescription());
        }
        extendedHeaders = new ArrayList<MachDataSection>();
        System.out.print("Selection, <CR> when done: ");
        for (Integer selection = getInt(1, MachDataSection.values().length, true); selection != null; selection =
                getInt(1, MachDataSection.values().length, true)) {
            extendedHeaders.add(MachDataSection.values()[selection - 1]);
            System.out.print("Selection, <CR> when done: ");
        }
    }


    /**
     * Main entry point of the data retrieval program.
     */
    public static void main(String[] args) throws Exception {
        // Constructing the program parses the options and may exit; process() then does the
        // retrieval work.
        mach_data program = new mach_data(args);
        program.process();
        program.mach.close();
    }
}
