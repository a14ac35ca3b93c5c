package com.britenor.mach.prog;

import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.util.MachLib;
import com.cybermetrix.cyflex.applications.engine_specs;
import com.cybermetrix.cyflex.facade.CyFlexInterface;
import com.cybermetrix.cyflex.facade.CyFlexInterfaceConnSrvrOrLocal;
import com.cybermetrix.cyflex.facade.DetailedVariableValue;
import com.cybermetrix.cyflex.facade.SimulatedCyflexInterface;
import com.cybermetrix.cyflex.specfiles.ListItem;
import com.cybermetrix.cyflex.specfiles.pam_specs;
import com.cybermetrix.cyflex.utilities.CyflexLib;
import com.ixbenex.biblio.swing_utilities.ResolutionScaling;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Demonstrate retrieving Mach data as if it came from a test cell.
 *
 */
public class mach_data_checking extends mach_for_test_cells {
    /**
     * All the logical functions.
     */
    private static final String[]   logicalFunctions =
            { "EQUALS", "GTE", "GT", "LT", "LTE",
                "AND", "OR", "XOR", "NOT", "TRUE", "FALSE", };

    /** Preference key for last CSV file. */
    private static final String CSV_PREF = "com.britenor.mach.mach_data_checking.csv";

    /** Preference key for the input option value. */
    private static final String INPUT_PREF = "com.britenor.mach.mach_data_checking.input";

    /** Preference key for the PAM data-point file. */
    private static final String PAM_DATAPOINT_PREF = "com.britenor.mach.mach_data_checking.pamDatapoint";

    /** Preference key for the PAM header file. */
    private static final String HEADER_PREF = "com.britenor.mach.mach_data_checking.header";

    /** Preference key for the DARTS data-point file. */
    private static final String DARTS_DATAPOINT_PREF = "com.britenor.mach.mach_data_checking.darts_datapoint";

    /** Preference key for user check sets. */
    private static final String USER_CHECK_SETS = "com.britenor.mach.mach_data_checking.user_check_sets";

    /** Preference key for standard check sets. */
    private static final String STANDARD_CHECK_SETS = "com.britenor.mach.mach_data_checking.standard_check_sets";

    /** Preference key for UUT. */
    private static final String UUT_PREF = "com.britenor.mach.mach_data_checking.uut";

    /** Preference key for the PAM specs file. */
    private static final String PAMSPEC_PREF = "com.britenor.mach.mach_data_checking.pamspec";

    /** Preference key for the DARTS specs file. */
    private static final String DARTSSPEC_PREF = "com.britenor.mach.mach_data_checking.dartsspec";

    /** Preference key for the engine specs file. */
    private static final String ENGINESPEC_PREF = "com.britenor.mach.mach_data_checking.enginespec";

    /** Preference key for the PAM/DARTS selection. */
    private static final String GENERATE_SELECTION_PREF = "com.britenor.mach.mach_data_checking.enginespec";

    /**
     * Indicate the type of input.
     */
    public enum InputOption {
        /** No input file. */
        NO_INPUT,
        /** User-specified CSV file. */
        CSV_FILE,
        /** Create a temporary CSV file by talking to CyFlex. */
        GENERATE_DATAPOINT,
        /** User-specified DARTS data-point file. */
        DARTS_DATAPOINT_FILE,
        /** User-specified PAM data-point file. */
        PAM_DATAPOINT_FILE,
        }

    /** Which Mach request is being submitted. */
    enum RetrievalOption {
        /** Submit user's data retrieval file. */
        DATA_RETRIEVAL,
        /** Submit mach diagnose for the selected keyword. */
        MACH_DIAGNOSE,
        }

    /** True if talking to the simulator and not the CyFlex facade. */
    private boolean  test = false;

    /** Interface to CyFlex; null if CyFlex is not available. */
    private CyFlexInterface facade;

    /**
     * Constructor.
     */
    private mach_data_checking(String[] args) {
        preferences = Preferences.userRoot();

        // "-test" must be the first argument. It selects the simulated CyFlex interface and also
        // keeps generated CSV files afterwards.
        if (args.length > 0 && args[0].equals("-test")) {
            test = true;
            facade = new SimulatedCyflexInterface();
            } else {
            CyFlexInterfaceConnSrvrOrLocal    localFacade = new CyFlexInterfaceConnSrvrOrLocal();
            try {
                localFacade.connectConnectionServer();
                facade = localFacade;
                } catch (Exception e) {
                displayErrorMessage(
                        "CyFlex Not Available",
                        "CyFlex is not available.\n" +
                            "Generate data-point feature not available.");
                // With no facade, the generate-data-point option is refused at submit time instead
                // of failing inside CSV generation.
                facade = null;
                }
            }

        initialize();

        frame = new JFrame("Mach Data Checking");
        // Closing the window goes through exitAction, so the Mach retrieval is closed before
        // System.exit.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exitAction();
                }
            });
        createMenu();

        frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));


        Box box = Box.createHorizontalBox();
        frame.add(box);

        box.add(Box.createHorizontalGlue());
        box.add(new JLabel(
                "<html><pre>" +
                    "  This checks retrieval of Mach data.\n" +
                    "\n" +
                    "   Use Help -> Help for details on this program.\n" +
                    "</pre></html>"));
        box.add(Box.createHorizontalGlue());

        frame.add(Box.createVerticalStrut(5));

        setupInputs();


        setupSubmit().addActionListener(event -> submitAction());


        frame.pack();
        frame.setLocation(20, 20);
        frame.setVisible(true);

        // This opens and closes a retrieval to check that the Mach server is reachable. If it is
        // not, the constructor returns with the frame showing but without restoring the spec
        // selection or calling CyflexLib.initialize.
        if (!getMachRetrieval()) {
            return;
            }
        closeMachRetrieval();

        inputOptionSelected = InputOption.DARTS_DATAPOINT_FILE;
        // An empty stored selection leaves the PAM/DARTS controls unchanged, because
        // generateSpecsAction ignores an empty command.
        String specsGroupSelection = preferences.get(GENERATE_SELECTION_PREF, "");
        generateSpecsAction(specsGroupSelection);

        CyflexLib.initialize();
        }

    /**
     * Submit action by the user.  Submits the retrieval file.
     */
    private void submitAction() {
        try {
            submitActionStep1Impl(RetrievalOption.DATA_RETRIEVAL);
            } catch (Exception e) {
            if (e instanceof MACH_EXCEPTION) {
                MACH_EXCEPTION machEx = (MACH_EXCEPTION)e;
                System.err.println(machEx.errorMessage);
                displayServerError();
                } else {
                displayErrorMessage(
                        "Unexpected Exception",
                        "Unexpected exception: " + e.getMessage());
                }

            // The retrieval opened during step 1 is closed here when the request fails partway
            // through.
            closeMachRetrieval();
            }
        }

    /**
     * Step 2 after submitting to Mach server.  Process results of retrieval
     * file.
     *
     * @param array results from Mach retrieval
     * @throws Exception can't be specific here because it may be a CORBA
     * exception
     */
    private void submitActionStep2Impl(String[] array) throws Exception {
        List<String>    lines = new ArrayList<>(array.length + 1);
        for (String s : array) {
            lines.add(s);
            }
        // This walks backwards so each removal shifts only entries that were already visited. That
        // keeps array[i] and lines.get(i) referring to the same original line at every step.
        for (int i = lines.size() - 1; i >= 0; i--) {
            String  line = array[i].trim();
            if ( line.isEmpty() || line.startsWith("#")) {
                lines.remove(i);
                } else {
                lines.set(i, line);
                }
            }

        if (lines.size() == 0) {
            displayErrorMessage(
                    "No Results Returned",
                    "No results were returned from this analysis.\n" +
                        "This may indicate a problem with the data-point file");
            closeMachRetrieval();
            return;
            }

        // If the results do not start with a section marker,
        // treat the first block as DATA
        if (!lines.get(0).startsWith("$")) {
            lines.add(0, "$DATA");
            }

        List<String>    checkFailures = new ArrayList<>();
        List<String>    dataFailures = new ArrayList<>();
        // Each block is a "$" marker followed by four lines: keywords, units, flags and values.
        // inputResultsData gets the keyword index and returns the values index, and the loop's i++
        // then lands on the next marker. Example: a marker at 0 means keywords at 1, values at 4,
        // return 4, next marker at 5.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("$DATA")) {
                // Make a note that this data-point failed or not.
                i = inputResultsData(i+1, lines, dataFailures, 1.0e31);
                } else if (lines.get(i).startsWith("$")) {
                // Make a note that this data-point failed or not.
                i = inputResultsData(i+1, lines, checkFailures, 1.0e31);
                } else {
                // A stray line produces one dialog, and the loop then moves forward a single line.
                // A run of bad lines shows one message per line.
                displayErrorMessage(
                        "Bad Line in File",
                        "Unexpected line in results file: " + lines.get(i));
                }
            }

        closeMachRetrieval();

        // The dialog is built later on the event thread. It is modal, so its constructor blocks
        // until it closes.
        SwingUtilities.invokeLater(() -> new ResultsDialog(frame, checkFailures, dataFailures));
        }

    /**
     * Process one block of results data (keywords, units, flags, values).
     * @param i index of the current position (in lines, keyword list)
     * @param lines entire lines (keywords, units, valid/invalid, values)
     * @param messages receives the keywords of bad data
     * @param badValue the value that CyFlex uses for "no value"
     * @return i (new index, updated to be the last index for this data item)
     */
    private int inputResultsData(int i, List<String> lines, List<String> messages, double badValue) {
        // The units line at i+1 is not parsed or compared. Only keywords, flags and values must
        // have the same number of fields. The block must have all four lines, or get() throws and
        // the caller reports an unexpected exception.
        List<String>    headers
                            = MachLib.parseCSVQuotedString(lines.get(i), true);
        List<String>    flags
                            = MachLib.parseCSVQuotedString(lines.get(i+2), true);
        List<String>    values
                            = MachLib.parseCSVQuotedString(lines.get(i+3), true);
        if (headers.size() != flags.size() || headers.size() != values.size()) {
            StringBuilder sb = new StringBuilder();
            sb.append("There was an error with the Mach results file:\n")
                .append(lines.get(i)).append("\n")
                    .append(lines.get(i+1)).append("\n")
                        .append(lines.get(i+2));
            displayErrorMessage("Result File Issue", sb.toString());
            // A mismatched block still returns the values index, so the caller skips its lines and
            // carries on with the next block.
            return i + 3;
            }
        for (int j = 0; j < headers.size(); j++) {
            processData(headers.get(j), flags.get(j), values.get(j), messages, badValue);
            }
        return i + 3;
        }

    /**
     * Test if this data is bad and, if so, add its keyword to messages.
     *
     * @param header the keyword
     * @param flag may contain UNAVAILABLE
     * @param value the value that could be a number (if good) or string
     * @param messages will not grow unless bad value is here
     * @param badValue value that indicates engine did not calculate something
     */
    private void processData(String header, String flag, String value, List<String> messages, double badValue) {
        value = value.trim();
        // The flag is tested before the value, so an UNAVAILABLE item counts as a failure even
        // when its value would otherwise pass.
        if (flag.indexOf("UNAVAILABLE") >= 0) {
            messages.add(header);
            return;
            }
        // A string value is not an error
        if (value.startsWith("\"") && value.endsWith("\"")) {
            return;
            }
        if (value.isEmpty()) {
            messages.add(header);
            return;
            }
        Double d = null;
        try {
            // This is an exact comparison against the "no value" number. Any other parseable text
            // is accepted, including "NaN" and "Infinity", because parseDouble accepts them and
            // they never equal badValue.
            d = Double.parseDouble(value);
            // The Double is unboxed here, so the comparison is numeric and not by reference.
            if (d == badValue) {
                messages.add(header);
                }
            return;
            } catch (NumberFormatException e) {
            messages.add(header);
            }
        }

    /**
     * Step 1 of submit an action to the Mach server.  Read in necessary
     * files based on user selection and pass those files to the Mach server.
     *
     * @param retrievalOption Mach to submit (either retrieval or mach diagnose)
     * @throws Exception if the Mach request or file handling fails
     */
    private void submitActionStep1Impl(RetrievalOption retrievalOption) throws Exception {
        // The choice is saved before any checks, so it is remembered even when the request is
        // abandoned.
        preferences.put(INPUT_PREF, inputOptionSelected.name());

        if (inputOptionSelected == InputOption.GENERATE_DATAPOINT && facade == null) {
            displayErrorMessage(
                    "Unavailable",
                    "This option is not availabe\n" +
                        "because CyFlex is not running.");
            return;
            }

        // From here on, the retrieval opened by getMachRetrieval is closed on each exit path
        // shown.
        if (!getMachRetrieval()) {
            return;
            }

        // Only a data retrieval reads the retrieval list. A diagnose request sends diagnoseKeyword
        // instead, so items stays null for it.
        RETRIEVAL_ITEM[] items = retrievalOption == RetrievalOption.DATA_RETRIEVAL
                ? inputRetrievalList() : null;

        List<String>        fileInput = null;
        String                fileType = null;
        // This is reset on every submit so that the delete at the end only removes a file
        // generated by this request.
        csvFileName = null;
        if (inputOptionSelected == InputOption.GENERATE_DATAPOINT) {
            csvFileName = createCSVFile();
            if (csvFileName == null) {
                closeMachRetrieval();
                return;
                }
            fileInput = inputFile("CSV File", csvFileName);
            fileType = "csv";
            } else if (inputOptionSelected == InputOption.PAM_DATAPOINT_FILE) {
            fileInput = inputFile("PAM Data-point", pamDatapointText.getText());
            List<String>    headerList = inputFile("PAM Header file", headerText.getText());
            // The header lines are appended after the data-point lines. If either file cannot be
            // read, the whole input is dropped and the request is abandoned.
            if (headerList != null && fileInput != null) {
                fileInput.addAll(headerList);
                } else {
                fileInput = null;
                }
            fileType = "pam";
            } else if (inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE) {
            fileInput = inputFile("DARTS Data-point", dartsDatapointText.getText());
            fileType = "darts";
            } else if (inputOptionSelected == InputOption.CSV_FILE) {
            fileInput = inputFile("CSV File", csvText.getText());
            fileType = "csv";
            }

        if (fileInput == null
                || (items == null && retrievalOption == RetrievalOption.DATA_RETRIEVAL)) {
            closeMachRetrieval();
            return;
            }

        CHECK_SET[]    userCheckSets = new CHECK_SET[0];

        if (retrievalOption == RetrievalOption.DATA_RETRIEVAL) {
            if (items.length == 0) {
                displayErrorMessage(
                        "No Retrieval Items",
                        "No retrieval items were specified in your retrieval file");
                closeMachRetrieval();
                if (csvFileName != null && !test) {
                    Files.delete(Paths.get(csvFileName));
                    }
                return;
                }
            String request_id = "";

            // CSV files use "1", other file types "0"
            String user_id = fileType.equals("csv") ? "1" : "0";

            String sensor_id = "";
            String analysis_id = "";
            double bypass_uncertainty = 0.0;

            String model_uut = "";
            boolean showJavaProps = false;
            REQUEST_OPTION[] options = new REQUEST_OPTION[0];


            final String[][] results = machRetrieval.getFileResults(
                request_id,
                user_id,
                items,
                sensor_id,
                UNCERTAINTY_TYPE.NONE,
                analysis_id,
                model_uut,
                bypass_uncertainty,
                showJavaProps,
                options,
                userCheckSets,
                standardizedChecks,
                fileType,
                fileInput.toArray(new String[0]));
            // Only the first result array is processed.
            submitActionStep2Impl(results[0]);
            } else {
            String   request_id = "";
            String   user_id = "1";

            String   sensor_id = "";
            String   analysis_id = "";
            double   bypass_uncertainty = 0.0;
            String   model_uut = "";

            String[] first = machRetrieval.getFileDiagnosticResults(
                    request_id,
                    user_id,
                    diagnoseKeyword,
                    sensor_id,
                    UNCERTAINTY_TYPE.NONE,
                    analysis_id,
                    model_uut,
                    bypass_uncertainty,
                    fileType,
                    fileInput.toArray(new String[0]));

            // The diagnose response is written to a temporary .html file and opened with the
            // desktop's default application.
            Path    resultsPath = Files.createTempFile("mach_diagnose", ".html");
            Files.write(resultsPath, Arrays.asList(first));
            Desktop.getDesktop().open(resultsPath.toFile());
            closeMachRetrieval();
            }
        // The generated CSV is deleted only after a request completes without an exception, and
        // never in -test mode.
        if (csvFileName != null && !test) {
            Path    csvPath = Paths.get(csvFileName);
            Files.delete(csvPath);
            }
        }

    /**
     * Get the CSV file that contains values from CyFlex.
     *
     * @return name of CSV file (possibly a temporary, generated CSV file)
     */
    private String createCSVFile() {
        // An IOException is printed and turned into null, and the caller treats null as a
        // cancelled request.
        try {
            return createCSVFileImpl();
            } catch (IOException e) {
            e.printStackTrace();
            return null;
            }
        }

    /**
     * Get the CSV file that contains values from CyFlex.  Create
     * a temporary file.
     * @return name of CSV file
     */
    private String createCSVFileImpl() throws IOException {
        // No radio button selected means the generator cannot tell which specs file to read, so no
        // file is created.
        if (generateSpecsGroup.getSelection() == null) {
            displayErrorMessage(
                    "No PAM/DARTS Selection",
                    "Please select either 'PAM specs file' or 'DASRTS spec file'");
            return null;
            }

        StringBuilder    keywords = new StringBuilder();
        StringBuilder    units = new StringBuilder();
        StringBuilder    values = new StringBuilder();
        // Column one is always POINT, with unit NONE and value 1. count starts at 1 to include it.
        keywords.append("POINT");
        units.append("NONE");
        values.append("1");
        int count = 1;

        // Engine first

        String  engSpecFileName = checkFile("Engine specs", generateEngineSpecsText);
        if (engSpecFileName == null) {
            return null;
            }

        engine_specs    es = new engine_specs();
        es.setFileName(engSpecFileName);
        es.readFile();
        Vector<String>    errors = es.getReadErrors();
        if (errors != null && errors.size() > 0) {
            handleErrors(errors, "Engine specs");
            return null;
            }

        // Only spec sections 1 and 2 contribute columns, and invalid items are skipped.
        for (int section = 1; section < 3; section++) {
            for (ListItem it : es.getMainTier().getSpecComponents()[section].getValues()) {
                if (!it.isValid()) {
                    continue;
                    }
                String  keyword = it.inputValues[0].toUpperCase();
                String  value = it.inputValues[1];
                String  unit = null;
                // A quoted value is typed CHARACTER and kept with its quotes. Otherwise the value
                // is split into number and unit. If no unit is found, it is typed INTEGER and the
                // value is kept unchanged.
                if (value.startsWith("'") || value.startsWith("\"")) {
                    unit = "CHARACTER";
                    } else {
                    String[] parsed = CyflexLib.parseNameUnits(value);
                    if (parsed[1] == null) {
                        unit = "INTEGER";
                        } else {
                        unit = parsed[1].toUpperCase();
                        value = parsed[0];
                        }
                    }
                keywords.append(", ").append(keyword);
                values.append(", ").append(value);
                units.append(", ").append(unit);
                count++;
                }
            }


        String type = generateSpecsGroup.getSelection().getActionCommand();
        preferences.put(GENERATE_SELECTION_PREF, type);

        Map<String, List<String>> specs = new HashMap<>();
        if (type.equals("PAM")) {
            String  pamSpecFileName = checkFile("PAM specs", generatePAMSpecsText);
            if (pamSpecFileName == null) {
                return null;
                }

            pam_specs ps = new pam_specs();
            ps.getMainTier().getPanel();            // build the panel before reading the file
            ps.setFileName(pamSpecFileName);
            ps.readFile();
            errors = ps.getReadErrors();
            if (errors != null && errors.size() > 0) {
                handleErrors(errors, "PAM specs");
                return null;
                }

            for (ListItem it : ps.getMainTier().getSpecComponents()[2].getValues()) {
                if (!it.isValid()) {
                    continue;
                    }
                String  cyflexLabel = it.inputValues[0];
                // inputValues[0] is the CyFlex label and [1] is skipped. Keywords start at [2],
                // and blank entries are dropped. An item needs at least two inputValues, or the
                // initial capacity is negative and ArrayList throws.
                List<String>         keywordList = new ArrayList<>(it.inputValues.length - 2);
                for (int i = 2; i < it.inputValues.length; i++) {
                    if (it.inputValues[i] != null && !it.inputValues[i].trim().isEmpty()) {
                        keywordList.add(it.inputValues[i]);
                        }
                    }
                // A repeated CyFlex label replaces the earlier entry's keyword list.
                specs.put(cyflexLabel, keywordList);
                }
            } else {
            String  dartsSpecFileName = checkFile("DARTS specs", generateDARTSSpecsText);
            if (dartsSpecFileName == null) {
                return null;
                }

            // checkFile has already read this file successfully, which is what lets lines be used
            // without a null check.
            List<String>    lines = inputFile("DARTS specs", dartsSpecFileName);
            boolean        measuredSection = false;
            // Only lines after an exact "$Measured" line are used, up to the next line starting
            // with "$". Without that header, nothing is collected.
            for (int i = 0; i < lines.size(); i++) {
                String    line = lines.get(i);
                if (line.equals("$Measured")) {
                    measuredSection = true;
                    } else if (measuredSection && line.startsWith("$")){
                    break;
                    } else if (measuredSection) {
                    // Token 0 is the CyFlex variable and token 1 is skipped. Every line in the
                    // section needs at least two whitespace-separated tokens, so a blank line or a
                    // single token makes the capacity negative and ArrayList throws. Leading
                    // whitespace makes token 0 empty.
                    String[]        tokens = line.split("\\s+");
                    List<String> keywordList = new ArrayList<>(tokens.length - 2);
                    for (int j = 2; j < tokens.length; j++) {
                        keywordList.add(tokens[j]);
                        }
                    specs.put(tokens[0], keywordList);
                    }
                }
            }

        // Get data from CyFlex
        String[]    cyflexVariables = specs.keySet().toArray(new String[0]);
        // facade is not null-checked here. submitActionStep1Impl refuses GENERATE_DATAPOINT when
        // facade is null, before this method can be reached.
        String[]    cyflexUnits = facade.getUnits(cyflexVariables);
        DetailedVariableValue[] details = facade.getValuesDetailed(cyflexVariables);

        // Add data from CyFlex
        for (int i = 0; i < cyflexVariables.length; i++) {
            for (String s : specs.get(cyflexVariables[i])) {
                keywords.append(", ").append(s);
                units.append(", ").append(cyflexUnits[i]);
                // String values are written inside single quotes and numbers are written bare.
                if (details[i].strValue != null) {
                    values.append(", '").append(details[i].strValue).append("'");
                    } else {
                    values.append(", ").append(details[i].dblValue);
                    }
                count++;
                }
            }

        Path        csvFile = Files.createTempFile("mach_datapoint_", ".csv");
        PrintWriter pw = new PrintWriter(new FileWriter(csvFile.toFile()));
        pw.println(keywords.toString());
        pw.println(units.toString());
        StringBuilder    flags = new StringBuilder();
        flags.append("STORED_VALUE");
        for (int i = 1; i < count; i++) {
            flags.append(",").append("STORED_VALUE");
            }
        pw.println(flags.toString());
        pw.println(values.toString());
        pw.close();

        return csvFile.toString();
        }

    /**
     * Display the list of errors encountered when reading the file.
     *
     * @param errors list of text errors
     * @param fileName name of the file
     */
    private void handleErrors(Vector<String> errors, String fileName) {
        StringBuilder    sb = new StringBuilder();
        sb.append("Errors reading " + fileName);
        for (String e : errors) {
            sb.append("\n").append(e);
            }
        displayErrorMessage("Errors Reading File", sb.toString());
        }

    /**
     * Check the file.  If it can't be read, return null;
     * otherwise return the file name.
     *
     * @param label label to display with the file name
     * @param field the JTextField with the file name
     * @return file name or null if the file can't be read
     */
    private String checkFile(String label, JTextField field) throws IOException {
        // The file is read only to prove it is readable. The name is returned when inputFile
        // returns lines and null when it returns null.
        String   fileName = field.getText();
        List<String>    lines = inputFile(label, fileName);
        return lines == null ? null : fileName;
        }

    /**
     * Set up the input options: the retrieval list and the DARTS
     * data-point file.
     */
    private void setupInputs() {
        createRetrievalListUI();

        frame.add(Box.createVerticalStrut(15));

        inputOptionGroup = new ButtonGroup();

        frame.add(Box.createVerticalStrut(20));

        dartsDatapointText = new JTextField("DARTS data-point file", 30);
        dartsDatapointText.setToolTipText("Selected DARTS data-point file");

        dartsDatapointSearch = new JButton("Search");
        dartsDatapointSearch.setToolTipText("Browse for a DARTS data-point file");
        dartsDatapointSearch.addActionListener(event -> dartsDatapointSearchAction());

        addInputFields("DARTS Data-point File", dartsDatapointText, dartsDatapointSearch);

        dartsDatapointText.setText(preferences.get(DARTS_DATAPOINT_PREF, defaultDirectory));
        }

    /**
     * Radio button action for the PAM/DARTS selection.
     *
     * @param e the action event
     */
    private void generateSpecsAction(ActionEvent e) {
        generateSpecsAction(((JRadioButton)e.getSource()).getActionCommand());
        }

    /**
     * Enable or disable PAM button options.
     * 
     * @param actionCommand the action command either "PAM" or "DARTS"
     */
    private void generateSpecsAction(String actionCommand) {
        // Enabling only changes while the generate-data-point option is selected and a command is
        // given.
        if (inputOptionSelected != InputOption.GENERATE_DATAPOINT || actionCommand.isEmpty()) {
            return;
            }
        boolean enablePAM   = actionCommand.equals("PAM");
        generatePAMSpecsText.setEnabled(enablePAM);
        generatePAMSpecsSearch.setEnabled(enablePAM);
        generateDARTSSpecsText.setEnabled(!enablePAM);
        generateDARTSSpecsSearch.setEnabled(!enablePAM);
        }

    /**
     * Search action for the engine specs file in the Mach Checking tab.
     */
    private void generateEngineSpecsSearchAction(){
        chooseFile("Select an engine spec file", generateEngineSpecsText, ENGINESPEC_PREF);
        }

    /**
     * Search action for the PAM specs file in the Mach Checking tab.
     */
    private void generatePAMSpecsSearchAction(){
        chooseFile("Select a PAM specs file", generatePAMSpecsText, PAMSPEC_PREF);
        }

    /**
     * Search action for the DARTS specs file in the Mach Checking tab.
     */
    private void generateDARTSSpecsSearchAction(){
        chooseFile("Select a DARTS specs file", generateDARTSSpecsText, DARTSSPEC_PREF);
        }

    /**
     * Search action for the CSV file in the Mach Checking tab.
     */
    private void csvSearchAction() {
        chooseFile("Select a DARTS data-point file", csvText, CSV_PREF);
        }

    /**
     * Search action for the DARTS data-point file in the Mach Checking tab.
     */
    private void dartsDatapointSearchAction() {
        chooseFile("Select a DARTS data-point file", dartsDatapointText, DARTS_DATAPOINT_PREF);
        }

    /**
     * Search action for the PAM data-point file in the Mach Checking tab.
     */
    private void pamDatapointSearchAction() {
        chooseFile("Select a PAM data-point file", pamDatapointText, PAM_DATAPOINT_PREF);
        }

    /**
     * Search action for the PAM header file in the Mach Checking tab.
     */
    private void headerSearchAction() {
        chooseFile("Select a PAM header file", headerText, HEADER_PREF);
        }

    /**
     * Radio button selected for generate data-point via CyFlex.
     */
    private void generateDatapoint() {
        inputOptionSelected = InputOption.GENERATE_DATAPOINT;
        enableInputOptions();
        }

    /**
     * Radio button selected for DARTS data-point file.
     */
    private void dartsDataPointFileOption() {
        inputOptionSelected = InputOption.DARTS_DATAPOINT_FILE;
        enableInputOptions();
        }

    /**
     * Enable or disable the input options.  Currently does nothing.
     */
    private void enableInputOptions() {}

    /** Selected input Mach data option. */
    private InputOption    inputOptionSelected = InputOption.DARTS_DATAPOINT_FILE;

    /** CSV file search button. */
    private JButton            csvSearch;

    /** CSV file text. */
    private JTextField     csvText;

    /** PAM header file search button. */
    private JButton            headerSearch;

    /** File name of the header file. */
    private JTextField     headerText;

    /** PAM data-point search.*/
    private JButton            pamDatapointSearch;

    /** File name of the PAM data-point file. */
    private JTextField     pamDatapointText;

    /** User keyword for Mach diagnose. */
    private String        diagnoseKeyword;

    /**
     * Standardized checks.
     */
    private STANDARDIZED_CHECK_SET[]    standardizedChecks = new STANDARDIZED_CHECK_SET[0];

    /** Engine specs text. */
    private JTextField     generateEngineSpecsText;

    /** Engine specs search. */
    private JButton            generateEngineSpecsSearch;

    /** PAM specs text. */
    private JTextField     generatePAMSpecsText;

    /** PAM specs search. */
    private JButton            generatePAMSpecsSearch;

    /** DARTS specs text. */
    private JTextField     generateDARTSSpecsText;

    /** DARTS specs search. */
    private JButton            generateDARTSSpecsSearch;

    /** PAM/DARTS group. */
    private ButtonGroup generateSpecsGroup;

    /** Name of the CSV file. */
    private String csvFileName;

    /**
     * Display action menu items.
     */
    private void createMenu() {
        JMenuBar    menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);

        JMenu    menu;
        JMenuItem    menuItem;

        menu = new JMenu("File");
        menuBar.add(menu);

        menuItem = new JMenuItem("Exit");
        menu.add(menuItem);
        menuItem.addActionListener(event -> exitAction());

        menu = new JMenu("Help");
        menuBar.add(menu);

        menuItem = new JMenuItem("Help");
        menu.add(menuItem);
        menuItem.addActionListener(event -> helpAction());

        menuItem = new JMenuItem("About");
        menu.add(menuItem);
        menuItem.addActionListener(event -> aboutAction());

        menuItem = new JMenuItem("Mach documentation");
        menu.add(menuItem);
        menuItem.addActionListener(event -> machDocumentation());
        }

    /**
     * Display the about dialog.
     */
    private void aboutAction() {
        displayErrorMessage(
                "Mach Retrieval Test",
                "Test Mach retrievals with test cell data.\n" +
                    "See if test cell generates information\n" +
                    "needed to perform user retrievals.");
        }

    /**
     * Display the help dialog.
     */
    private void helpAction() {
        try {
            // The help page is copied from the class path into the temp directory, replacing any
            // earlier copy, because the browser needs a real file. A missing resource makes the
            // copy throw, and that is reported below.
            Path    p = Paths.get(System.getProperty("java.io.tmpdir"), "Mach_Data_Checking.html");
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/britenor/mach/prog/Mach_Data_Checking.html")) {
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            Desktop.getDesktop().browse(p.toUri());
            } catch (Exception e) {
            e.printStackTrace();
            displayErrorMessage(
                    "Error Displaying Help",
                    "Error displaying help:\n" + e.getMessage());
            }
        }

    /**
     * Called if the user exits the program.
     */
    private void exitAction() {
        closeMachRetrieval();
        System.exit(0);
        }

    /**
     * Return a pane that has a left-justified label
     * @param label text of the label
     * @return box
     */
    private JComponent leftJustifiedLabel(String label) {
        Box box = Box.createHorizontalBox();
        box.add(new JLabel(label));
        box.add(Box.createHorizontalGlue());

        return box;
        }

    /**
     * Force upper case input.
     */
    private static class UpperCaseTextField extends JTextField {
        UpperCaseTextField(int size) {
            super(size);
            }

        protected Document createDefaultModel() {
            return new UpperCaseDocument();
            }
        }

    /**
     * Force upper case input.
     */
    private static class UpperCaseDocument extends PlainDocument {
        /**
         * Every insertion, typed or pasted, is upper-cased one character at a time. A null
         * insertion is ignored.
         */
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            if (text == null) {
                return;
                }
            char[]    upper = text.toCharArray();
            for (int i = 0; i < upper.length; i++) {
                upper[i] = Character.toUpperCase(upper[i]);
                }
            super.insertString(offset, new String(upper), attributes);
            }
        }


    /**
     * Modal dialog that displays a list of failed retrievals or calculations.
     */
    private class ResultsDialog extends JDialog {
        private JList<String> data;

        /**
         * Create a modal dialog.
         *
         * @param frame enclosing frame - to position this modal dialog
         * @param options check failures
         * @param dataFailures data retrieval failures
         */
        ResultsDialog(JFrame frame, List<String> options, List<String> dataFailures) {
            super(frame, "Retrieval Issues", true);

            getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

            // "None" placeholders are added to the caller's lists. The check passes only when data
            // retrieval had no failures, whatever the check failures hold.
            if (options.size() == 0) {
                options.add("None");
                }
            if (dataFailures.size() == 0) {
                dataFailures.add("None");
                }
            if (dataFailures.size() == 1 && "None".equals(dataFailures.get(0))) {
                displayMessage(
                        "Successful Retrieval",
                        "You had no failed retrievals\nor calculations.");
                // On success, a message is shown and the dialog is returned from without ever
                // being laid out or made visible.
                return;
                }

            add(Box.createVerticalStrut(15));

            Box        box = Box.createHorizontalBox();
            box.add(Box.createHorizontalStrut(15));
            add(box);

            box.add(new JLabel(
                    "<html><pre>\n" +
                        "There were issues with your retrieval.\n\n" +
                        "Select a keyword from the list below and click Diagnose to see\n" +
                        "Mach diagnose information.\n" +
                        "</pre></html>"));

            box.add(Box.createHorizontalGlue());

            add(Box.createVerticalStrut(15));


            add(Box.createVerticalStrut(15));

            Box vBox = Box.createVerticalBox();
            add(vBox);

            vBox.add(leftJustifiedLabel("Data Retrieval Failures"));

            vBox.add(Box.createVerticalStrut(5));
            data = new JList<>(dataFailures.toArray(new String[0]));
            data.setVisibleRowCount(10);
            data.setBorder(new CompoundBorder(
                    new EmptyBorder(5, 5, 5, 5),
                    new LineBorder(Color.black)));
            // The longest entry is used as the prototype, so every cell gets that width and the
            // list is not sized by scanning each entry.
            data.setPrototypeCellValue(findLongestString(dataFailures));
            vBox.add(new JScrollPane(data,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

            vBox.add(Box.createVerticalGlue());


            box.add(Box.createHorizontalStrut(10));

            add(Box.createVerticalStrut(15));

            box = Box.createHorizontalBox();
            box.add(Box.createHorizontalGlue());
            add(box);

            JButton    b = new JButton("Diagnose");
            b.setToolTipText("Invoke Mach diagnose on the selected keyword");
            b.addActionListener( event -> submitMachDiagnose());
            box.add(b);

            box.add(Box.createHorizontalGlue());

            b = new JButton("Exit");
            b.setToolTipText("Done viewing this dialog");
            box.add(b);
            // This calls the dialog's own exitAction, which shadows the outer one, so Exit only
            // hides and disposes this dialog. It does not close the Mach retrieval or end the
            // program.
            b.addActionListener( event -> exitAction());
            box.add(Box.createHorizontalGlue());

            positionDialog(this);

            pack();

            setVisible(true);
            }

        /**
         * Request Mach diagnose of the selected keyword.  Only one
         *  keyword may be requested for diagnose at a time.
         */
        private void submitMachDiagnose() {
            // The keyword is stored in the outer field because submitActionStep1Impl reads
            // diagnoseKeyword from there.
            diagnoseKeyword = data.getSelectedValue();
            if (diagnoseKeyword == null || diagnoseKeyword.isEmpty()) {
                displayErrorMessage(
                        "No Keyword Selected",
                        "Please select a keyword and try again.");
                return;
                }
            if (!getMachRetrieval()) {
                return;
                }

            // Validate the keyword with the Mach server.
            String[]    itemArray = new String[1];
            itemArray[0] = diagnoseKeyword;

            try {
                RETRIEVAL_DATA    rd = machRetrieval.getRetrievalItems(itemArray);
                // A single empty or blank error message counts as no error. Any non-blank message,
                // or more than one message, rejects the keyword.
                if (    (rd.errorMessages.length == 1 && rd.errorMessages[0].trim().length() != 0)
                        || rd.errorMessages.length > 1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Errors were detected with your keyword:\n");
                    for (String m : rd.errorMessages) {
                        sb.append(m).append("\n");
                        }
                    displayErrorMessage(
                            "Invalid Keyword",
                            sb.toString());
                    closeMachRetrieval();
                    return;
                    } else {
                    // Expressions are rejected because diagnose takes one channel or parameter
                    // keyword.
                    RETRIEVAL_ITEM    ri = rd.retrievalItems[0];
                    if (ri.expression != null && !ri.expression.isEmpty()) {
                        displayErrorMessage(
                                "Invalid Expression",
                                "You may only enter a valid channel\n"
                                    + "or parameter keyword, not an expression.");
                        closeMachRetrieval();
                        return;
                        } else if (ri.keyword.keywordType.value() == 3) {
                        displayErrorMessage(
                                "Invalid Keyword",
                                "You must enter a valid channel\n"
                                    + "or parameter keyword.");
                        closeMachRetrieval();
                        return;
                        }
                    }
                } catch (Exception e) {
                e.printStackTrace();
                displayErrorMessage(
                        "Invalid Keyword",
                        "There was an error validating your keyword:\n" + e.getMessage());
                closeMachRetrieval();
                return;
                }
            // The validation retrieval is closed first, because submitActionStep1Impl opens its
            // own retrieval with getMachRetrieval.
            closeMachRetrieval();

            try {
                submitActionStep1Impl(RetrievalOption.MACH_DIAGNOSE);
                } catch (Exception e) {
                if (e instanceof MACH_EXCEPTION) {
                    MACH_EXCEPTION machEx = (MACH_EXCEPTION)e;
                    System.err.println(machEx.errorMessage);
                    displayServerError();
                    } else {
                    displayErrorMessage(
                            "Unexpected Exception",
                            "Unexpected exception: " + e.getMessage());
                    }
                }
            // This closes the retrieval whether the diagnose request succeeded, failed or returned
            // early.
            closeMachRetrieval();
            }

        /**
         * Exit is done with this dialog.
         */
        private void exitAction() {
            setVisible(false);
            dispose();
            }
        }

    /**
     * Main action on startup.
     *
     * @param args arguments directly from the command line
     */
    public static void main(String[] args) {
        if (    ResolutionScaling.forkMain()) {
            new mach_data_checking(args);
            }
        }
}
