package com.britenor.mach.prog;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDiagnosticLevel;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachMessageLevel;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.awt.Desktop;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;


/**
 * mach_diagnose.java: Allows the user to obtain diagnostics for a given keyword and data set
 * coordinate.
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class mach_diagnose extends mach_interactive {
    /**
     * Message key for the access-denied error; the annotation text is the default bundle entry,
     * and the permission-denied detail from mach is appended when it is printed.
     */
    @I18NMessage("Application access denied: ")
    public static final String app_denied = "machdiagnose.application.denied";

    /**
     * Where getResults sends the diagnostic HTML: a user-chosen file, or a temporary file opened
     * in the desktop browser.
     */
    private enum OutputDestination {
        FILE, BROWSER
    }

    // flag indicating whether or not to display any diagnostics
    private boolean valueOnly = false;

    // the current coordinate
    private MachDataSetCoordinate coordinate;

    // the current diagnostic level
    private MachDiagnosticLevel level = MachDiagnosticLevel.STANDARD;

    // the current keyword
    private MachKeyword keyword;

    // the current output destination
    private OutputDestination destination = OutputDestination.BROWSER;

    // the location of the uut image files
    private String uutImageFiles;

    /**
     * mach_diagnose: Creates an mach_diagnose instance.
     * 
     * @param args
     *            The command line arguments: the tag name, and the location of the uut image
     *            files.
     */
    private mach_diagnose(String[] args) {
        // initialize tag name for mach instance
        mach.setTag(args[0]);

        // 2nd parameter is the location of the uut image files
        this.uutImageFiles = args[1];
        // The message level is set before the access check so that any messages raised while
        // checking permission are captured at diagnostic detail.
        mach.setMessageLevel(MachMessageLevel.DIAGNOSTIC);

        // Access is checked before any prompt is shown, so a denied user never reaches the
        // interactive loop.
        if (!mach.isApplicationAccessPermitted("mach_diagnose", "Diagnose")) {
            System.err.println(MachLib.getMsg(mach_diagnose.app_denied,
                                              mach.getPermissionDeniedMessage()));
            // Exit code 7 marks denied access; the base class uses exit code 2 for a failed tag.
            System.exit(7);
        }
    }

    /**
     * process: infinite loop processing the user's requests until they wish to quit.
     */
    private void process() {
        // initialize the data set
        getDataSet();

        // initialize the coordinate
        getCoordinate();

        // initialize the keyword
        getKeyword();

        // Menu numbers must stay in step with the switch cases below and with the 0..9 bounds
        // passed to getInt.
        String options = "\nOptions:\n   "
                         + "0 - Terminate\n   "
                         + "1 - Generate results\n   "
                         + "2 - Change keyword\n   "
                         + "3 - Change data set\n   "
                         + "4 - Change coordinate (same data set)\n   "
                         + "5 - Change output level\n   "
                         + "6 - Change uncertainty processing\n   "
                         + "7 - Change output destination\n   "
                         + "8 - Toggle value only output\n   "
                         + "9 - Change temporary overrides";

        // The menu is printed once before the loop and again after each action, so it is always
        // the last text shown before input is read.
        System.out.println(options);
        // getInt only returns values within 0..9, so the default branch is reached only if this
        // range and the cases drift apart.
        int selection = getInt(0, 9);
        while (selection != 0) {
            switch (selection) {
                case 1:
                    // generate results
                    if (valueOnly) {
                        // Value-only mode asks MACH for a single computed value and skips the
                        // diagnostic report.
                        getValue();
                    } else {
                        // Full diagnostic output goes to the current destination and level.
                        getResults();
                    }
                    break;
                // If the user cancels keyword entry, the previous keyword stays in effect.
                case 2:
                    // change keyword
                    getKeyword();
                    break;
                // A coordinate belongs to a data set, so a new data set also requires a new
                // coordinate before results can be generated.
                case 3:
                    // change data set
                    getDataSet();
                    // Without this step the old coordinate would be used against the new data set.
                    getCoordinate();
                    break;
                // Keeps the data set and only re-reads and re-verifies the coordinate.
                case 4:
                    // change coordinate
                    getCoordinate();
                    break;
                case 5:
                    // change diagnostic level
                    getDiagnosticLevel();
                    break;
                case 6:
                    // change uncertainty processing
                    getUncertainty();
                    break;
                case 7:
                    // change output destination
                    getDestination();
                    break;
                // The flag decides which branch option 1 takes.
                case 8:
                    // change output
                    valueOnly = toggleFeature(valueOnly,
                                              "Displaying values only",
                                              "Displaying diagnostic output");
                    break;
                // Overrides apply to both value-only and diagnostic output.
                case 9:
                    getOverrides();
                    break;
                default:
                    System.out.println("Invalid value - please try again.");
                    break;
            }

            System.out.println(options);
            selection = getInt(0, 9);
        }

        // Reached only when the user selects 0; mach is closed once, after the loop.
        mach.close();
    }

    /**
     * getValue: get the mathematically determined value from MACH and outputs it
     */
    private void getValue() {

        // MACH calculates one value
        List<String> items = new ArrayList<>(1);
        // Exactly one keyword is requested, so the result lists below are read at index 0.
        items.add(keyword.getName());

        // MACH wants the coordinate to be expressed as a from/to interval, even a
        // point
        MachDataSetCoordinates coordinates = new MachDataSetCoordinates();
        // A single point is expressed as a range whose start and end are the same coordinate, e.g.
        // [C, C].
        MachDataSetCoordinate[] range = new MachDataSetCoordinate[2];
        range[0] = coordinate;
        range[1] = coordinate;
        coordinates.getRanges().add(range);

        // the value of the coordinate is considered the DATA section
        List<MachDataSection> sections = new ArrayList<>(1);
        // Only the DATA section is requested, to match the single coordinate value.
        sections.add(MachDataSection.DATA);

        // handle optional parameters
        String spcName = spcCoordinatesName == null ? null : spcCoordinatesName.getName();
        // A local copy is used so that the placeholder substitution never changes the stored
        // overrides text.
        String localOverrides = overrides;

        // Placeholders are replaced only when overrides were typed in rather than read from a
        // file. For a point request, FROM and TO both become the same coordinate.
        if ((overrides != null) && (overridesFile == null)) {
            // replaceAll treats its first argument as a regular expression and its replacement
            // text specially; '#' and letters are literal here, but a '$' or '\' in the data set
            // name would be read as a group reference or an escape.
            localOverrides = localOverrides.replaceAll("#DATASETNAME#", dataSetName.getName());
            localOverrides = localOverrides.replaceAll("#FROMCOORDINATE#", coordinate.toString());
            localOverrides = localOverrides.replaceAll("#TOCOORDINATE#", coordinate.toString());
        }

        // actually request the value
        MachRetrievalResults results = mach.getResults(dataSetName.getName(),
                                                       coordinate.toString(), // Data set coordinate
                                                       items, // Keywords
                                                       MachValidationLevel.STRICT, // Validation
                                                                                   // level
                                                       sections, // Data section
                                                       1d, // Coverage factor
                                                       uncertaintyType, // Type of uncertainty
                                                                        // (null allowed)
                                                       dataSetName.getName(),
                                                       spcName, // SPC coordinates name (null
                                                                // allowed)
                                                       localOverrides, // Temporary overrides (null
                                                                       // allowed)
                                                       null,
                                                       null);

        // A null result means the whole retrieval failed, not only this keyword.
        if (results == null) {
            System.out.println("Serious retrieval error.");
            return;
        }

        // The outer list has one entry per requested coordinate range; a null entry means no data
        // at this coordinate.
        List<MachRetrievalValue> values = results.getRetrievalValues().get(0);
        if (values == null) {
            System.out.println("Bad coordinate - no data available.");
            return;
        }

        // The first value lines up with the single keyword added to items.
        MachValue value = values.get(0).getKeywordValue();
        if (value == null) {
            System.out.println("Failed to get a value for this keyword.");
            return;
        }

        // String values are printed in quotes. Numeric values get an optional [unit] suffix. If
        // neither is set, nothing is printed.
        if (value.getStringValue() != null) {
            System.out.println("Value for " + keyword.getName() + " = '" + value.getStringValue()
                               + "'");
        } else if (value.getDoubleValue() != null) {
            // An empty suffix when there is no unit avoids printing "[null]".
            String unit = (value.getUnit() == null) ? "" : "[" + value.getUnit().getName() + "]";
            System.out.println("Value for " + keyword.getName() + " = " + value.getDoubleValue()
                               + unit);
        }
    }

    /**
     * getDestination: Changes the output destination for the results.
     */
    private void getDestination() {
        // The menu numbers match the getInt(1, 2) bounds below.
        String options = "Options:\n   1 - Output to file\n   2 - Output to browser";
        System.out.println(options);

        int selection = getInt(1, 2);
        switch (selection) {
            case 1:
                // The destination is set before getFile prompts for a path, so outputFile is
                // filled in whenever FILE is selected.
                destination = OutputDestination.FILE;
                getFile();
                break;
            case 2:
                destination = OutputDestination.BROWSER;
                break;
            default:
                System.out.println("Invalid value - please try again.");
                break;
        }
    }

    /**
     * getDiagnosticLevel: Changes the diagnostic level for the results.
     */
    private void getDiagnosticLevel() {
        // Choices map to STANDARD and VERBOSE; the default level at start-up is STANDARD.
        String options = "Options:\n   1 - Standard diagnostics\n   2 - Verbose diagnostics";
        System.out.println(options);

        int selection = getInt(1, 2);
        switch (selection) {
            case 1:
                level = MachDiagnosticLevel.STANDARD;
                break;
            case 2:
                level = MachDiagnosticLevel.VERBOSE;
                break;
            default:
                System.out.println("Invalid value - please try again.");
                break;
        }
    }

    /**
     * Generates the results for the current keyword and coordinate. Results can either be sent to
     * the browser or a file.
     */
    private void getResults() {
        // In FILE mode the output goes to the path chosen through getFile. In BROWSER mode a new
        // temporary .html file is created on each call and is not deleted here.
        Path destinationFile = null;
        if (destination == OutputDestination.FILE) {
            destinationFile = outputFile;
        } else {
            try {
                // The .html suffix lets the desktop open the file with the browser registered for
                // HTML.
                destinationFile = Files.createTempFile("mach_diagnose_", ".html");
            } catch (IOException e) {
                // A temp-file failure is raised as an unchecked exception, so it ends the
                // interactive loop rather than returning to the menu.
                throw new MachRuntimeException("Failed to create mach_diagnose temporary html file",
                                               e);
            }
        }

        // A null SPC name is passed through when SPC uncertainty is not in use.
        String spcCoord = spcCoordinatesName == null ? null : spcCoordinatesName.getName();

        // check that the overrides file, if any, can still be opened
        if (overridesFile != null) {
            // If the overrides file can no longer be opened, no report is generated and control
            // returns to the menu.
            try (FileReader reader = new FileReader(overridesFile)) {
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Unlike getValue, this call uses the data set name held by mach and the stored coverage
        // factor (default 2.0). The overrides text is passed as stored, without placeholder
        // substitution.
        mach.getValues().getDiagnosticResults(coordinate,
                                              keyword,
                                              uncertaintyType,
                                              mach.getMach().getDataSetName().getName(),
                                              spcCoord,
                                              coverage,
                                              level,
                                              null,
                                              destinationFile,
                                              uutImageFiles,
                                              overrides);
        // FILE output is finished once the report is written; nothing is opened.
        if (destination == OutputDestination.FILE) {
            return;
        }
        if (destination == OutputDestination.BROWSER) {
            try {
                // Opens the generated file with the platform's default handler for .html files.
                Desktop.getDesktop().open(destinationFile.toFile());
            } catch (Exception e) {
                throw new MachRuntimeException("Unable to create BrowserLauncher", e);
            }
        }
    }

    /**
     * getKeyword: Gets a new keyword name from the user and verifies that it is a valid keyword.
     */
    private void getKeyword() {
        // get a keyword name from the user
        System.out.println("Enter a keyword: ");
        // The first prompt cannot be cancelled; an empty entry is looked up like any other text.
        String keywordString = readLine();

        // resets any messages from MACH
        mach.clearMessages();

        // verify the keyword is valid
        MachKeyword newKeyword = mach.getKeywords().getKeyword(keywordString);
        // Repeats until a keyword resolves or, once a keyword is already set, the user enters an
        // empty line. On cancel the previous keyword is kept.
        while (newKeyword == null) {
            // if not notify the user and try again
            System.out.println("Bad keyword: " + keywordString);
            // Messages were cleared before the lookup, so only the messages from this attempt are
            // shown.
            for (String s : mach.getMessages()) {
                System.out.println(s);
            }
            System.out.println("Please try again.");

            System.out.println("Enter a keyword - <CR> to cancel: ");
            keywordString = readLine();
            if (keywordString.isEmpty() && keyword != null) {
                return;
            }
            mach.clearMessages();
            newKeyword = mach.getKeywords().getKeyword(keywordString);
        }
        // The keyword is assigned only after it validates, so an invalid entry never replaces a
        // good one.
        keyword = newKeyword;
    }

    /**
     * getCoordinate: Gets a new coordinate name from the user and verifies that it is a valid
     * coordinate.
     * 
     */
    private void getCoordinate() {
        // The outer loop repeats until the coordinate both parses and is confirmed by a retrieval.
        while (true) {
            // get a coordinate name from the user
            System.out.println("Enter a data set coordinate: ");
            String coordinateString = readLine();
            try {
                // A parse failure can show up either as a null return or as
                // IllegalArgumentException; both are treated as a bad coordinate.
                coordinate = mach.createDataSetCoordinate(coordinateString);
            } catch (IllegalArgumentException e) {
                coordinate = null;
            }
            // The inner retry has no cancel option; it loops until a coordinate parses.
            while (coordinate == null) {
                // if not notify the user and try again
                System.out.println("Bad data set coordinate: " + coordinateString);
                System.out.println("Please try again.");
                coordinateString = readLine();
                try {
                    coordinate = mach.createDataSetCoordinate(coordinateString);
                } catch (IllegalArgumentException e) {
                    coordinate = null;
                }
            }

            // MACH needs to read info for given coordinate. This is done when we
            // initialize
            // the values for this coordinate.
            mach.getValues().initializeCoordinate(coordinate);

            // create a coordinate range that starts and stops at the same place
            MachDataSetCoordinates coordinates = new MachDataSetCoordinates();
            // The one-point range is needed because retrievals take ranges, not single
            // coordinates.
            MachDataSetCoordinate[] range = new MachDataSetCoordinate[2];
            range[0] = coordinate;
            range[1] = coordinate;
            coordinates.getRanges().add(range);

            // The coordinate is accepted only if MACH can retrieve data at it. Otherwise the user
            // is prompted again, and the rejected coordinate remains in the field until a valid
            // one replaces it.
            if (verifyCoordinates(coordinates)) {
                break;
            }

            System.out.println("Provided coordinate is invalid");
        }
    }

    /**
     * Probes the coordinates with a single input "1" and no parameters; a null first result list
     * means the point has no data.
     */
    private boolean verifyCoordinates(MachDataSetCoordinates coordinates) {
        List<String> inputs = new ArrayList<String>();
        inputs.add("1");
        List<String> parameters = new ArrayList<String>();
        List<List<MachRetrievalValue>> retrievalLists = mach.getResults(coordinates,
                                                                        inputs,
                                                                        parameters,
                                                                        MachValidationLevel.STRICT);

        // Only the first list is checked, which matches the one range that callers add.
        return retrievalLists.get(0) != null;
    }

    /**
     * main
     * 
     * @param args
     *            default program arguments
     */
    public static void main(String[] args) {
        // args[0] is the tag and args[1] is the image location; with fewer than two arguments this
        // throws ArrayIndexOutOfBoundsException before any prompt.
        mach_diagnose program = new mach_diagnose(args);
        program.process();
    }
}
