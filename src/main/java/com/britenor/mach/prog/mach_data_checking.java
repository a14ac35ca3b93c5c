/*
 * Runs a Swing tool that connects to a MachRetrieval CORBA service and checks whether a test-cell
 * data file yields the data a retrieval list asks for. The constructor connects first, builds the
 * frame from top to bottom, then restores the saved input option. File paths, the UUT, the input
 * option and check-set settings live in the user-root Preferences node between runs, while
 * standardizedChecks holds the current UUT's checks with their enabled flags. Submit runs
 * submitAction, then submitActionStep1Impl, which reads the files and calls the service, then
 * submitActionStep2Impl, which parses the returned sections into ResultsDialog. That dialog's
 * diagnose button re-enters step 1 in diagnose mode and opens the HTML result.
 */
package com.britenor.mach.prog;

import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.KEYWORDS_RESULT;
import com.britenor.mach.corba.KEYWORD_TYPE;
import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.corba.util.MachCORBAUtils;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class mach_data_checking {

    /**
     * An uppercased check-set expression is accepted only if it starts with one of these prefixes.
     * Because the test is startsWith, "GT" also matches "GTE(...)", so the order of the entries
     * does not affect acceptance.
     */
    static private final String[] logicalFunctions = { "EQUALS", "GTE", "GT", "LT", "LTE",
            "AND", "OR", "XOR", "NOT", "TRUE", "FALSE" };

    /**
     * Keys under Preferences.userRoot(). USER_CHECK_SETS holds a comma-separated list of check-set
     * file paths. STANDARD_CHECK_SETS holds comma-separated name,boolean pairs written by
     * checkSetsEditAction and read back by updateStandardChecks.
     */
    static private final String RETRIEVAL_PREF = "com.britenor.mach.mach_data_checking.retrieval",
            CSV_PREF = "com.britenor.mach.mach_data_checking.csv",
            INPUT_PREF = "com.britenor.mach.mach_data_checking.input",
            OUTPUT_PREF = "com.britenor.mach.mach_data_checking.output",
            PAM_DATAPOINT_PREF = "com.britenor.mach.mach_data_checking.pamDatapoint",
            HEADER_PREF = "com.britenor.mach.mach_data_checking.header",
            DARTS_DATAPOINT_PREF = "com.britenor.mach.mach_data_checking.darts_datapoint",
            USER_CHECK_SETS = "com.britenor.mach.mach_data_checking.user_check_sets",
            STANDARD_CHECK_SETS = "com.britenor.mach.mach_data_checking.standard_check_sets",
            UUT_PREF = "com.britenor.mach.mach_data_checking.uut";

    private ButtonGroup inputOptionGroup;
    /**
     * Set by the radio-button handlers and read by enableInputOptions and submitActionStep1Impl.
     * Its enum name is persisted under INPUT_PREF on every submit.
     */
    private InputOption inputOptionSelected;
    private JButton retrievalListSearch;
    private JTextField retrievalListText;
    private JButton csvSearch;
    private JTextField csvText;
    private JButton dartsDatapointSearch;
    private JTextField dartsDatapointText;
    private JButton headerSearch;
    private JTextField headerText;
    private JButton pamDatapointSearch;
    private JTextField pamDatapointText;
    private JButton submitButton;
    private JComboBox<String> uutCombo;
    private JFrame frame;
    private JTextField diagnoseKeyword;
    private String[] fileTypes;

    private MachRetrieval machRetrieval;

    private Preferences preferences = Preferences.userRoot();

    /**
     * Fetched per UUT from the service. Its enabled flags are overwritten from
     * STANDARD_CHECK_SETS, and the whole array is sent with every data retrieval.
     */
    private STANDARDIZED_CHECK_SET[] standardizedChecks;

    /**
     * The constant names double as radio-button action commands and as the stored INPUT_PREF
     * value. Renaming a constant makes the constructor's valueOf throw IllegalArgumentException
     * for a previously saved name.
     */
    public enum InputOption {
        NO_INPUT, CSV_FILE, GENERATE_DATAPOINT, DARTS_DATAPOINT_FILE, PAM_DATAPOINT_FILE
    };

    /**
     * Selects whether submitActionStep1Impl runs a checked data retrieval or a diagnose run that
     * opens an HTML report.
     */
    static enum RetrievalOption { DATA_RETRIEVAL, MACH_DIAGNOSE };

    /**
     * The connection must exist before setupInputs, because setupInputs asks the service for UUT
     * names. enableInputOptions must run after setupInputs, because it touches fields created
     * there.
     */
    private mach_data_checking(String[] args) {
        initializeConnection(args);

        frame = new JFrame("Mach Set-up Assistance");
        // Closing the window is routed through exitAction, so the remote connection is closed
        // before the JVM exits.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exitAction();
            }
        });
        createMenu();
        frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
        setupButtons();
        setupInputs();
        setupSubmit();
        frame.pack();
        frame.setLocation(20, 20);
        frame.setVisible(true);

        // valueOf throws if the stored string is not a constant name; a missing key falls back to
        // NO_INPUT.
        inputOptionSelected = InputOption.
                valueOf(preferences.get(INPUT_PREF, InputOption.NO_INPUT.name()));
        // Selects the radio button whose action command equals the restored name. setSelected
        // fires no ActionEvent, so inputOptionSelected is assigned directly above rather than
        // through the button handlers.
        Enumeration<AbstractButton> enumeration = inputOptionGroup.getElements();
        while (enumeration.hasMoreElements()) {
            AbstractButton ab = enumeration.nextElement();
            if (ab.getActionCommand().equals(inputOptionSelected.name())) {
                ab.setSelected(true);
                break;
            }
        }
        displayNeededInputs();
        enableInputOptions();
    }

    /**
     * Requires exactly two arguments. The second is parsed as the port and the first is passed
     * through to MachCORBAUtils.getMachRetrieval. A wrong argument count, a non-integer port or
     * any failure while connecting or loading the first checks exits with status 7.
     */
    private void initializeConnection(String[] args) {
        if (args.length != 2) {
            System.err.println("Unable to launch: 2 command line arguments required.");
            System.exit(7);
        }
        int port = 0;
        try {
            port = Integer.parseInt(args[1]);
        } catch (NumberFormatException nfe) {
            System.err.println("2nd command line argument must be a valid integer: " + args[1]);
            System.exit(7);
        }

        try {
            machRetrieval = MachCORBAUtils.getMachRetrieval(port, args[0], "", "",
                    "MachRetrieval");
            fileTypes = machRetrieval.getFileTypes();
            // Uses "Mach.3.2" as the UUT when none has been stored yet.
            String uutPreference = preferences.get(UUT_PREF, "Mach.3.2");
            updateStandardChecks(uutPreference);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(7);
        }
    }

    /**
     * Fetches the UUT's standardized checks and stores the UUT only after the fetch returns, so a
     * throwing fetch leaves the old preference. It then reapplies saved flags: for
     * "A,true,B,false" a check named A is enabled and B disabled. Checks not named in the string
     * keep the flag the service returned.
     */
    private void updateStandardChecks(String uut) throws Exception {
        standardizedChecks = machRetrieval.getStandardizedChecksByUUT(uut);
        preferences.put(UUT_PREF, uut);

        String standardChecks = preferences.get(STANDARD_CHECK_SETS, "");
        if (!standardChecks.isEmpty()) {
            String[] tokens = standardChecks.split(",");
            // An odd token count cannot form name,flag pairs, so the whole string is ignored and
            // only reported on stderr.
            if (tokens.length % 2 == 0) {
                for (STANDARDIZED_CHECK_SET scs : standardizedChecks) {
                    // The loop runs over enabled.length and reads checks[i] with the same index,
                    // so the two arrays are taken as parallel.
                    for (int i = 0; i < scs.enabled.length; ++i) {
                        CHECK_SET cs = scs.checks[i];
                        // The first pair whose name matches wins because of the break; any value
                        // other than "true" disables the check.
                        for (int j = 0; j < tokens.length; j += 2) {
                            if (tokens[j].equals(cs.checkName)) {
                                scs.enabled[i] = tokens[j + 1].equals("true");
                                break;
                            }
                        }
                    }
                }
            } else {
                System.err.println("Invalid standardChecks string: " + standardChecks);
            }
        }
    }

    private void setupSubmit() {
        frame.add(Box.createVerticalStrut(10));
        Box box = Box.createHorizontalBox();
        frame.add(box);
        box.add(Box.createHorizontalGlue());
        submitButton = new JButton("Submit");
        box.add(submitButton);
        submitButton.addActionListener(event -> submitAction());
        box.add(Box.createHorizontalGlue());
    }

    /**
     * Entry point for the Submit button. Any exception from the retrieval path ends up in a dialog
     * and a stack trace. For MACH_EXCEPTION the service's errorMessage field is also printed to
     * stderr.
     */
    private void submitAction() {
        try {
            submitActionStep1Impl(RetrievalOption.DATA_RETRIEVAL);
        } catch (Exception e) {
            displayErrorMessage("Unexpected Exception",
                    "Unexpected exception: " + e.getMessage());
            if (e instanceof MACH_EXCEPTION) {
                System.err.println(((MACH_EXCEPTION) e).errorMessage);
            }
            e.printStackTrace();
        }
    }

    /**
     * Parses the service's result lines into sections starting with "$". "$DATA" sections feed
     * inputResultsData and any other "$" section feeds inputChecks. Each section reader returns
     * the index of the values line, and the loop's ++i then moves past it. Example:
     * ["$DATA","A,B","x","OK,UNAVAILABLE","1.0,1.0E31"] reads headers at 1, flags at 3 and values
     * at 4, and reports B as a data failure.
     */
    private void submitActionStep2Impl(String[] data) throws Exception {
        List<String> lines = new ArrayList<>(data.length + 1);
        for (String s: data) {
            lines.add(s);
        }

        // Walking backwards keeps indexes not yet visited stable while lines are removed, so
        // data[i] still matches the original line at position i.
        for (int i = lines.size() - 1; i >= 0; --i) {
            String line = data[i].trim();
            if (line.isEmpty() || line.startsWith("#")) {
                lines.remove(i);
            } else {
                lines.set(i, line);
            }
        }

        // A result without a leading section marker is treated as one data section.
        if (!lines.get(0).startsWith("$")) {
            lines.add(0, "$DATA");
        }

        List<String> checkFailures = new ArrayList<>();
        List<String> dataFailures = new ArrayList<>();

        // Lines outside the expected structure are only echoed to stdout and skipped.
        for (int i = 0; i < lines.size(); ++i) {
            if (lines.get(i).startsWith("$DATA")) {
                i = inputResultsData(i + 1, lines, dataFailures);
            } else if (lines.get(i).startsWith("$")) {
                i = inputChecks(i + 1, lines, checkFailures);
            } else {
                System.out.println("Unexpected line: " + lines.get(i));
            }
        }

        // The no-issues case reuses the error-style message dialog.
        if (checkFailures.size() == 0 && dataFailures.size() == 0) {
            displayErrorMessage("No Retrieval Issues", "No retrieval issues were detected.");
        } else {
            new ResultsDialog(frame, checkFailures, dataFailures);
        }
    }

    /**
     * Reads headers at i, flags at i+2 and values at i+3; line i+1 is skipped. Mismatched column
     * counts end the whole program with status 7 rather than skipping the section.
     */
    private int inputChecks(int i, List<String> lines, List<String> messages) {
        List<String> headers = splitString(lines.get(i));
        List<String> flags = splitString(lines.get(i + 2));
        List<String> values = splitString(lines.get(i + 3));

        if (headers.size() != flags.size()) {
            System.err.println("Mismatched headers and flags");
            System.exit(7);
        }

        if (headers.size() != values.size()) {
            System.err.println("Mismatched headers and values");
            System.exit(7);
        }

        // The assert is evaluated only when assertions are enabled (-ea). The exit checks above
        // already guarantee the condition.
        assert(headers.size() == flags.size() && headers.size() == values.size());

        for (int j=0; j<headers.size(); ++j) {
            processCheck(headers.get(j), flags.get(j), values.get(j), messages);
        }
        return i + 3;
    }

    /**
     * Classifies one check column. Any flag containing UNAVAILABLE is a failure, and a quoted
     * value is ignored. A numeric value fails only when it equals 0.0, which also holds for
     * "-0.0"; any other number passes. An unparseable value is printed and not counted.
     */
    private void processCheck(String header, String flag, String value, List<String> messages) {
        value = value.trim();
        if (flag.indexOf("UNAVAILABLE") >= 0) {
            messages.add(header);
            return;
        }
        if (value.startsWith("\"") && value.endsWith("\"")) {
            // Skip string values
            return;
        }

        Double d = null;
        try {
            d = Double.parseDouble(value);
            // A zero result counts as a failed check
            if (d.doubleValue() == 0.0) {
                messages.add(header);
            }
        } catch (NumberFormatException e) {
            System.out.println("Bad value: " + value);
        }
    }

    /**
     * Has the same line layout as inputChecks but does not verify the column counts outside the
     * assert. A short flags or values line makes the get(j) calls below throw
     * IndexOutOfBoundsException.
     */
    private int inputResultsData(int i, List<String> lines, List<String> messages) {
        List<String> headers = splitString(lines.get(i));
        List<String> flags = splitString(lines.get(i + 2));
        List<String> values = splitString(lines.get(i + 3));

        assert(headers.size() == flags.size() && headers.size() == values.size());

        for (int j=0; j<headers.size(); ++j) {
            processData(headers.get(j), flags.get(j), values.get(j), messages);
        }
        return i + 3;
    }

    /**
     * Classifies one data column with the same UNAVAILABLE and quoted-value rules as processCheck.
     * The sentinel test is exact double equality, so "1e31" and "1.0E31" both match.
     */
    private void processData(String header, String flag, String value, List<String> messages) {
        value = value.trim();
        if (flag.indexOf("UNAVAILABLE") >= 0) {
            messages.add(header);
            return;
        }

        if (value.startsWith("\"") && value.endsWith("\"")) {
            // Skip string values
            return;
        }

        Double d = null;
        try {
            d = Double.parseDouble(value);
            // 1.0E31 is reported as a failed data retrieval
            if (d.doubleValue() == 1.0E31) {
                messages.add(header);
            }
        } catch (NumberFormatException e) {
            System.out.println("Bad value: " + value);
        }
    }

    /**
     * Splits one CSV line. A quoted field is returned without its quotes, and any text between the
     * closing quote and the next comma is dropped. An unquoted field runs up to the next comma and
     * is not trimmed. Example: a,"b,c",,d gives [a, b,c, "", d]. A trailing comma adds no empty
     * token, while a leading comma adds one.
     */
    List<String> splitString(String line) {
        List<String> tokens = new ArrayList<>();
        for (int istart, ipos = 0; ipos < line.length(); ++ipos) {
            if (line.charAt(ipos) == '"') {
                istart = ipos + 1;
                // Scan for ending quote
                ++ipos;
                while (ipos < line.length() && line.charAt(ipos) != '"') {
                    ipos += 1;
                }
                // If no closing quote is found, ipos equals the line length and the token runs to
                // the end of the line.
                tokens.add(line.substring(istart, ipos));
                // Scan for ending comma
                ++ipos;
                while (ipos < line.length() && line.charAt(ipos) != ',') {
                    ipos += 1;
                }
            } else {
                // Scan for comma
                istart = ipos;
                // When the field starts on a comma, ipos is not advanced, so the substring is
                // empty and an empty field is kept.
                ipos += line.charAt(ipos) == ',' ? 0 : 1;
                while (ipos < line.length() && line.charAt(ipos) != ',') {
                    ipos += 1;
                }
                tokens.add(line.substring(istart, Math.min(ipos, line.length())));
            }
        }
        return tokens;
    }

    /**
     * Persists the chosen option before anything can fail. It loads the retrieval list only for a
     * data retrieval and reads the input file or files for the chosen option. It then aborts
     * quietly when any reader returned null, because inputFile and inputRetrievalList have already
     * shown their own dialogs.
     */
    private void submitActionStep1Impl(RetrievalOption ro) throws Exception {
        preferences.put(INPUT_PREF, inputOptionSelected.name());

        if (inputOptionSelected == InputOption.GENERATE_DATAPOINT) {
            displayErrorMessage("Not Yet Implemented", "This option is not yet implemented.");
            return;
        }
        if (inputOptionSelected == InputOption.NO_INPUT) {
            displayErrorMessage("No Input Selected", "Please select an input option and try again.");
            return;
        }


        // A diagnose run needs no retrieval list, so items stays null and the null check below
        // ignores it in that mode.
        RETRIEVAL_ITEM[] items = ro == RetrievalOption.DATA_RETRIEVAL ? inputRetrievalList() : null;

        List<String> fileInput = null;
        String fileType = null;

        if (inputOptionSelected == InputOption.GENERATE_DATAPOINT) {
            return;
        } else if (inputOptionSelected == InputOption.PAM_DATAPOINT_FILE) {
            fileInput = inputFile("PAM Data-point", pamDatapointText.getText());
            // Both PAM files are read before either result is checked, so a missing datapoint and
            // a missing header can each raise a dialog. The header lines are then placed ahead of
            // the datapoint lines.
            List<String> headerList = inputFile("PAM Header file", headerText.getText());
            if (headerList != null && fileInput != null) {
                headerList.addAll(fileInput);
                fileInput = headerList;
            } else {
                fileInput = null;
            }
            fileType = "pam";
        } else if (inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE) {
            fileInput = inputFile("DARTS Datapoint", dartsDatapointText.getText());
            fileType = "darts";
        } else if (inputOptionSelected == InputOption.CSV_FILE) {
            fileInput = inputFile("CSV File", csvText.getText());
            fileType = "csv";
        }

        if (fileInput == null || (items == null && ro == RetrievalOption.DATA_RETRIEVAL)) {
            return;
        }

        // A null here means a check-set file failed to load or validate; an empty preference
        // yields a zero-length array and the retrieval still runs.
        CHECK_SET[] userCheckSets = getUserCheckSets();
        if (userCheckSets == null) {
            return;
        }

        if (ro == RetrievalOption.DATA_RETRIEVAL) {
            // Sends the items, the user check sets, the standardized checks and the file lines to
            // the service. Only the first returned row array is parsed for failures.
            String[][] results = machRetrieval.getFileResults("", "771", items, "",
                    UNCERTAINTY_TYPE.NONE, "", "", 0.0, false,
                    new REQUEST_OPTION[0], userCheckSets, standardizedChecks,
                    fileType, fileInput.toArray(new String[0]));
            submitActionStep2Impl(results[0]);
        } else {
            // The diagnose text comes straight from the dialog field, untrimmed, even though
            // submitMachDiagnose validated a trimmed copy.
            String[] results = machRetrieval.getFileDiagnosticResults("", "771",
                    diagnoseKeyword.getText(), "", UNCERTAINTY_TYPE.NONE, "", "",
                    0.0, fileType, fileInput.toArray(new String[0]));
            // Files.write with a line list writes UTF-8 with one result string per line. The temp
            // file is then opened with the desktop's default handler for .html.
            Path resultsPath = Files.createTempFile("mach_diagnose", ".html");
            Files.write(resultsPath, Arrays.asList(results));
            Desktop.getDesktop().open(resultsPath.toFile());
        }

        return;
    }

    /**
     * Returns a zero-length array when no user sets are configured and null to tell the caller to
     * abort. Any exception while reading the files is reported as an I/O error dialog.
     */
    private CHECK_SET[] getUserCheckSets() {
        CHECK_SET[] userCheckSets;
        String line = preferences.get(USER_CHECK_SETS, "");
        if (line.isEmpty()) {
            userCheckSets = new CHECK_SET[0];
        } else {
            try {
                userCheckSets = getUserCheckSetsImpl(line);
            } catch (Exception e) {
                displayErrorMessage("I/O Error",
                        "There was an error processing a check set file.\n" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return userCheckSets;
    }

    private CHECK_SET[] getUserCheckSetsImpl(String line) throws IOException {
        CHECK_SET[] checkSets;
        String[] checkSetList = line.split(",");
        checkSets = new CHECK_SET[checkSetList.length];
        for (int i = 0; i < checkSetList.length; i++) {
            String checkSet = checkSetList[i];
            List<String> lines = inputFile("Check set", checkSet);
            if (!lines.get(0).equals("@CHECK_SET_NAME")) {
                displayErrorMessage("No Check Set Name",
                        "The first data line of a check set file must\n" +
                                "be @CHECK_SET_NAME but isn't.\n" + "File: " + checkSet);
                return null;
            }
            String name = lines.get(1);
            if (!lines.get(2).equals("@CHECKS")) {
                displayErrorMessage("No @CHECKS Line",
                        "The third data line of a check set file must\n" +
                                "be @CHECKS but isn't.\n" + "File: " + checkSet);
                return null;
            }
            List<String> checks = new ArrayList<>(lines.size()- 3);
            for (int j = 3; j < lines.size(); j++) {
                // Case is ignored only for the prefix test. The expression is stored in the case
                // it had in the file.
                String c = lines.get(j).toUpperCase();
                boolean found = false;
                for (String lf: logicalFunctions) {
                    if (c.startsWith(lf)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    displayErrorMessage("Non-Logical Found",
                            "Check sets may only contain logical functions.\n" +
                                    "This contained " + lines.get(j) + "\nFile: " + checkSet);
                    return null;
                }
                checks.add(lines.get(j));
            }
            CHECK_SET cs = new CHECK_SET();
            cs.checkName = name;
            cs.expressions = checks.toArray(new String[0]);
            checkSets[i] = cs;
        }
        return checkSets;
    }

    /**
     * Collects keyword names from a DARTS file. It skips to the "$MetaData" line and takes the
     * text after "keyword=" up to the next space from each line until a "$" line. It then steps
     * over that marker and repeats for the next section. With no "$MetaData" line, i passes the
     * end and no keywords are collected.
     */
    private String[][] inputDARTSDatapoint() throws Exception {
        List<String> dartsList = inputFile("DARTS Datapoint", dartsDatapointText.getText());
        if (dartsList == null) {
            return null;
        }

        int i;
        for (i = 0; i < dartsList.size(); ++i) {
            if (dartsList.get(i).equals("$MetaData")) {
                break;
            }
        }

        ++i;

        List<String> keywords = new ArrayList<>(dartsList.size());

        for (; i < dartsList.size(); ++i) {
            String line = dartsList.get(i);
            if (line.startsWith("$")) {
                break;
            }
            int pos = line.indexOf("keyword=");
            int pos2 = line.indexOf(" ", pos);
            if (pos2 == -1) {
                pos2 = line.length();
            }
            keywords.add(line.substring(pos + 8, pos2));
        }

        ++i;

        for (; i < dartsList.size(); ++i) {
            String line = dartsList.get(i).trim();
            if (line.startsWith("$")) {
                break;
            }
            int pos = line.indexOf("keyword=");
            int pos2 = line.indexOf(" ", pos);
            if (pos2 == -1) {
                pos2 = line.length();
            }
            keywords.add(line.substring(pos + 8, pos2));
        }

        return validatedKeywords(keywords);
    }

    /**
     * Skips to the first "$PAMDatapoint" or "$End" line. From there on, every whitespace-separated
     * token after the first on each line is a keyword, except "snap" and "aver" in any case. The
     * header file adds the first token, uppercased, of every line after its first.
     */
    private String[][] inputPAM() throws Exception{
        List<String> pamDatapointList = inputFile("PAM Data-point", pamDatapointText.getText());
        if (pamDatapointList == null) {
            return null;
        }
        List<String> headerList = inputFile("PAM Header file", headerText.getText());
        if (headerList == null) {
            return null;
        }

        List<String> keywords = new ArrayList<>(pamDatapointList.size());
        int i;
        for (i = 0; i < pamDatapointList.size() && !pamDatapointList.get(i).equals("$PAMDatapoint") &&
                !pamDatapointList.get(i).equals("$End"); ++i) { }
        for (; i < pamDatapointList.size(); ++i) {
            String line = pamDatapointList.get(i).trim();
            String[] tokens = line.split("\\s+");
            for (int j=1; j<tokens.length; ++j) {
                if (!tokens[j].equalsIgnoreCase("snap") && !tokens[j].equalsIgnoreCase("aver")) {
                    keywords.add(tokens[j]);
                }
            }
        }

        for (i = 1; i < headerList.size(); ++i) {
            String line = headerList.get(i).trim().toUpperCase();
            String[] tokens = line.split("\\s+");
            keywords.add(tokens[0]);
        }

        return validatedKeywords(keywords);
    }

    private void displayResults(KEYWORDS_RESULT kr, String title, String message) {
    }

    /**
     * Resolves names through the service and keeps only non-null items. It returns parameter names
     * in row 0 and channel names in row 1; items of any other keyword type are dropped.
     */
    private String[][] validatedKeywords(List<String> keywords) throws Exception{
        RETRIEVAL_DATA rd = machRetrieval.getRetrievalItems(keywords.toArray(new String[0]));
        RETRIEVAL_ITEM[] items = rd.retrievalItems;

        List<String> parameters = new ArrayList<>(items.length);
        List<String> channels = new ArrayList<>(items.length);
        for (RETRIEVAL_ITEM item: items) {
            if (!item.nullValue && !item.keyword.nullValue) {
                if (item.keyword.keywordType == KEYWORD_TYPE.CHANNEL) {
                    channels.add(item.keyword.name);
                } else if (item.keyword.keywordType == KEYWORD_TYPE.PARAMETER) {
                    parameters.add(item.keyword.name);
                }
            }
        }

        String[][] results = new String[2][];
        results[0] = parameters.toArray(new String[0]);
        results[1] = channels.toArray(new String[0]);
        return results;
    }

    /**
     * Validates the retrieval list with the service. When any errors come back, the modal
     * KeywordDialog blocks until it is closed, and the run continues only if its checkbox was
     * ticked.
     */
    private RETRIEVAL_ITEM[] inputRetrievalList() throws Exception {
        List<String> retrievalList = inputFile("Retrieval list", retrievalListText.getText());
        if (retrievalList == null) {
            return null;
        }

        RETRIEVAL_DATA rd = machRetrieval.getRetrievalItems(retrievalList.toArray(new String[0]));
        String messages = processErrorMessages(retrievalList, rd);
        if (messages != null && !messages.isEmpty()) {
            KeywordDialog kd = new KeywordDialog(frame, messages, "Retrieval List Errors");
            if (!kd.proceed()) {
                return null;
            }
        }
        return rd.retrievalItems;
    }

    /**
     * Indexes errorMessages by position in the retrieval list, so the service's array must be at
     * least as long as the list. It never returns null, which is why the caller also tests
     * isEmpty.
     */
    private String processErrorMessages(List<String> retrievalList, RETRIEVAL_DATA rd) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<retrievalList.size(); ++i) {
            if (rd.errorMessages[i] != null && !rd.errorMessages[i].isEmpty()) {
                sb.append("Error: ").append(rd.errorMessages[i]).append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Returns null after showing a dialog when the name is blank or the file is unreadable; an
     * IOException from reading still propagates. Kept lines keep their original text. The trimmed,
     * uppercased copy is used only to drop blank and # comment lines.
     */
    private List<String> inputFile(String label, String fileName) throws IOException {
        if (fileName.trim().isEmpty()) {
            displayErrorMessage("No File Specified",
                    "No file specified for " + label + "\nYou must specify one to proceed.");
            return null;
        }
        Path path = Paths.get(fileName);
        if (!Files.isReadable(path)) {
            displayErrorMessage("File Not Readable",
                    "Can't read file: " + fileName +
                            "\nEither it doesn't exist or isn't readable.");
            return null;
        }

        List<String> lines = Files.readAllLines(path);
        for (int i = lines.size() - 1; i >= 0; --i) {
            String line = lines.get(i).trim().toUpperCase();
            if (line.isEmpty() || line.startsWith("#")) {
                lines.remove(i);
            }
        }
        return lines;
    }

    private void setupInputs() {
        frame.add(Box.createVerticalStrut(20));
        Box box = Box.createHorizontalBox();
        frame.add(box);
        box.add(new JLabel(" Data check-sets  "));
        JButton b = new JButton("Enter/Edit");
        box.add(b);
        b.addActionListener(e -> checkSetsEditAction());
        box.add(Box.createHorizontalGlue());

        frame.add(Box.createVerticalStrut(20));
        retrievalListText = new JTextField(30);
        retrievalListText.setEditable(false);
        retrievalListSearch = new JButton("Search");
        retrievalListSearch.addActionListener(event -> retrievalListSearch());
        addInputFields("Retrieval list:", retrievalListText, retrievalListSearch);
        retrievalListText.setText(preferences.get(RETRIEVAL_PREF, ""));

        frame.add(Box.createVerticalStrut(15));
        // The longest UUT name plus two spaces sets the combo's prototype width. uutNames[0]
        // requires the service to return at least one name.
        String[] uutNames = getUUTNames();
        String longest = uutNames[0];
        for (int i=1; i<uutNames.length; ++i) {
            if (longest.length() < uutNames[i].length()) {
                longest = uutNames[i];
            }
        }
        box = Box.createHorizontalBox();
        frame.add(box);
        box.add(new JLabel("  UUT: "));
        uutCombo = new JComboBox<>(getUUTNames());
        // The listener is registered before the saved UUT is restored below, so restoring the
        // selection goes through uutSelectedAction and fetches that UUT's checks again.
        uutCombo.addActionListener(event -> uutSelectedAction());
        uutCombo.setPrototypeDisplayValue(longest + "  ");
        box.add(uutCombo);
        box.add(Box.createHorizontalGlue());
        String uutPreference = preferences.get(UUT_PREF, null);
        if (uutPreference == null) {
            uutCombo.setSelectedIndex(-1);
        } else {
            uutCombo.setSelectedItem(uutPreference);
        }

        frame.add(Box.createVerticalStrut(15));
        inputOptionGroup = new ButtonGroup();

        frame.add(Box.createVerticalStrut(20));
        JRadioButton jrb = addInputOption("Generate data-point file", inputOptionGroup,
                InputOption.GENERATE_DATAPOINT);
        jrb.addActionListener(event -> generateDatapoint());

        box = Box.createHorizontalBox();
        frame.add(box);
        box.add(jrb);
        box.add(Box.createHorizontalGlue());
        inputOptionGroup.add(jrb);

        frame.add(Box.createVerticalStrut(20));
        jrb = addInputOption("Mach csv file", inputOptionGroup, InputOption.CSV_FILE);
        jrb.addActionListener(event -> csvFileOption());
        csvText = new JTextField(30);
        csvText.setEditable(false);
        // Every option's fields start disabled; the constructor's call to enableInputOptions then
        // enables only the restored option's fields.
        csvText.setEnabled(false);
        csvSearch = new JButton("Search");
        csvSearch.addActionListener(event -> csvSearchAction());
        addInputFields("CSV File", csvText, csvSearch);
        csvText.setText(preferences.get(CSV_PREF, ""));

        frame.add(Box.createVerticalStrut(20));
        jrb = addInputOption("DARTS data-point file", inputOptionGroup,
                InputOption.DARTS_DATAPOINT_FILE);
        jrb.addActionListener(event -> dartsDataPointFileOption());
        dartsDatapointText = new JTextField(30);
        dartsDatapointText.setEditable(false);
        dartsDatapointText.setEnabled(false);
        dartsDatapointSearch = new JButton("Search");
        dartsDatapointSearch.addActionListener(event -> dartsDatapointSearchAction());
        addInputFields("DARTS Datapoint File", dartsDatapointText, dartsDatapointSearch);
        dartsDatapointText.setText(preferences.get(DARTS_DATAPOINT_PREF, ""));

        frame.add(Box.createVerticalStrut(20));
        jrb = addInputOption("PAM data-point file", inputOptionGroup,
                InputOption.PAM_DATAPOINT_FILE);
        jrb.addActionListener(event -> pamDatapointFileOption());
        pamDatapointText = new JTextField(30);
        pamDatapointText.setEditable(false);
        pamDatapointText.setEnabled(false);
        pamDatapointSearch = new JButton("Search");
        pamDatapointSearch.addActionListener(event -> pamDatapointSearchAction());
        addInputFields("PAM data-point", pamDatapointText, pamDatapointSearch);
        pamDatapointText.setText(preferences.get(PAM_DATAPOINT_PREF, ""));
        headerText = new JTextField(30);
        headerText.setEditable(false);
        headerText.setEnabled(false);
        headerSearch = new JButton("Search");
        headerSearch.addActionListener(event -> headerSearchAction());
        addInputFields("Header", headerText, headerSearch);
        headerText.setText(preferences.get(HEADER_PREF, ""));
    }

    /**
     * The selection is null after setSelectedIndex(-1), so nothing is fetched. A failed fetch
     * keeps the previous standardizedChecks and only shows a dialog.
     */
    private void uutSelectedAction() {
        String uut = (String)uutCombo.getSelectedItem();
        if (uut == null || uut.isEmpty()) {
            return;
        }
        try {
            updateStandardChecks(uut);
        } catch (Exception e) {
            displayErrorMessage("Error Getting Standard Checks",
                    "There was an error retrieving standard checks:\n" + e.getMessage());
        }
    }

    /**
     * A service error ends the program with status 7; the return null after System.exit is only
     * there to satisfy the compiler.
     */
    private String[] getUUTNames() {
        try {
            return machRetrieval.getUUTNames();
        } catch (MACH_EXCEPTION e) {
            JOptionPane.showMessageDialog(frame,
                    "Error getting UUT names from DARTS:\n" + e.errorMessage +
                            "\nProgram can not continue.", "Unexpected Exception",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(7);
            return null;
        }
    }

    /**
     * After a saved edit, stores the user check-set string returned by the dialog. It then
     * serialises every standardized check as name,flag pairs, for example checks A enabled and B
     * disabled give "A,true,B,false", which updateStandardChecks parses back for the next UUT
     * load.
     */
    private void checkSetsEditAction() {
        List<boolean[]> savedStates = new ArrayList<>();
        for (STANDARDIZED_CHECK_SET scs: standardizedChecks) {
            savedStates.add(scs.enabled);
        }
        MachCheckSetsDialog mcsd = new MachCheckSetsDialog(frame,
                preferences.get(USER_CHECK_SETS, ""), "", standardizedChecks);
        if (mcsd.isSaved()) {
            preferences.put(USER_CHECK_SETS, mcsd.getUserChecks());
            StringBuilder sb = new StringBuilder();
            boolean firstTime = true;
            for (STANDARDIZED_CHECK_SET scs: standardizedChecks) {
                for (int i=0; i<scs.checks.length; ++i) {
                    if (!firstTime) {
                        sb.append(",");
                    }
                    firstTime = false;
                    sb.append(scs.checks[i].checkName).append(",").append(scs.enabled[i]);
                }
            }
            preferences.put(STANDARD_CHECK_SETS, sb.toString());
        }
    }

    private void csvSearchAction() {
        chooseFile("Select a Mach csv file", csvText, CSV_PREF);
    }

    private void dartsDatapointSearchAction() {
        chooseFile("Select a DARTS datapoint file", dartsDatapointText, DARTS_DATAPOINT_PREF);
    }

    private void pamDatapointSearchAction() {
        chooseFile("Select a PAM data-point file", pamDatapointText, PAM_DATAPOINT_PREF);
    }

    private void headerSearchAction() {
        chooseFile("Select a PAM header file", headerText, HEADER_PREF);
    }

    private void addInputFields(String label, JTextField text, JButton b) {
        Box box = Box.createHorizontalBox();
        frame.add(box);
        box.add(new JLabel("  " + label));
        box.add(Box.createHorizontalStrut(10));
        box.add(text);
        box.add(Box.createHorizontalStrut(10));
        box.add(b);
    }

    private void pamDatapointFileOption() {
        inputOptionSelected = InputOption.PAM_DATAPOINT_FILE;
        enableInputOptions();
    }

    private void generateDatapoint() {
        inputOptionSelected = InputOption.GENERATE_DATAPOINT;
        enableInputOptions();
    }

    private void csvFileOption() {
        inputOptionSelected = InputOption.CSV_FILE;
        enableInputOptions();
    }

    private void dartsDataPointFileOption() {
        inputOptionSelected = InputOption.DARTS_DATAPOINT_FILE;
        enableInputOptions();
    }

    /**
     * Enables only the text field and Search button of the selected option. The retrieval-list
     * controls are never disabled here.
     */
    private void enableInputOptions() {
        headerText.setEnabled(inputOptionSelected == InputOption.PAM_DATAPOINT_FILE);
        headerSearch.setEnabled(inputOptionSelected == InputOption.PAM_DATAPOINT_FILE);
        pamDatapointText.setEnabled(inputOptionSelected == InputOption.PAM_DATAPOINT_FILE);
        pamDatapointSearch.setEnabled(inputOptionSelected == InputOption.PAM_DATAPOINT_FILE);
        dartsDatapointText.setEnabled(inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE);
        dartsDatapointSearch.setEnabled(inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE);
        csvText.setEnabled(inputOptionSelected == InputOption.CSV_FILE);
        csvSearch.setEnabled(inputOptionSelected == InputOption.CSV_FILE);
    }

    /**
     * The action command is set to the enum name so the constructor can find this button again
     * from the stored INPUT_PREF value.
     */
    private JRadioButton addInputOption(String label, ButtonGroup bg, InputOption inputOption) {
        Box box = Box.createHorizontalBox();
        frame.add(box);
        JRadioButton jrb = new JRadioButton(label);
        jrb.setActionCommand(inputOption.name());
        bg.add(jrb);
        box.add(jrb);
        box.add(Box.createHorizontalGlue());
        return jrb;
    }

    private void retrievalListSearch() {
        chooseFile("Select a Mach retrieval list file", retrievalListText, RETRIEVAL_PREF);
    }

    /**
     * Opens at the field's current path. A cancelled dialog returns null and leaves both the field
     * and the preference unchanged. An approved choice stores the absolute path in both.
     */
    private File chooseFile(String title, JTextField field, String preferenceKey) {
        String fileName = field.getText().trim();
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(title);
        jfc.setSelectedFile(new File(fileName));
        if (jfc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return(null);
        }

        File f = jfc.getSelectedFile();
        if (f != null) {
            field.setText(f.getAbsolutePath());
            preferences.put(preferenceKey, f.getAbsolutePath());
        }
        return(f);
    }

    private void setupButtons() {
        Box box = Box.createHorizontalBox();
        frame.add(box);
        box.add(Box.createHorizontalGlue());
        box.add(new JLabel("  This checks retrieval of Mach data. "));
        box.add(Box.createHorizontalGlue());
        frame.add(Box.createVerticalStrut(5));
    }

    private void displayNeededInputs() {
        Enumeration<AbstractButton> enumeration = inputOptionGroup.getElements();
        while (enumeration.hasMoreElements()) {
            AbstractButton button = enumeration.nextElement();
        }

        enableInputOptions();
    }

    private void createMenu() {
        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);

        JMenu menu = new JMenu("File");
        menuBar.add(menu);
        JMenuItem menuItem = new JMenuItem("Exit");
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
    }

    private void aboutAction() {
        displayErrorMessage("Mach Retrieval Test",
                "Test Mach retrievals with test cell data.\n" +
                "See if test cell generates information\n" +
                "needed to perform user retrievals.");
    }

    private void helpAction() {
        try {
            // Copies the bundled help document from the classpath into the temp directory,
            // replacing any earlier copy, and hands its file URI to the desktop browser. Any
            // failure, including a missing resource, ends in the error dialog.
            Path p = Paths.get(System.getProperty("java.io.tmpdir"), "Mach_Data_Checking.docx");
            try (InputStream in = getClass().getClassLoader().
                            getResourceAsStream("com/britenor/mach/prog/Mach_Data_Checking.docx")) {
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
            Desktop.getDesktop().browse(p.toUri());
        } catch (Exception e) {
            e.printStackTrace();
            displayErrorMessage("Error Displaying Help",
                    "Error displaying help:\n" + e.getMessage());
        }
    }

    /**
     * Closes the remote connection before exiting with status 0.
     */
    private void exitAction() {
        machRetrieval.close();
        System.exit(0);
    }

    private void positionDialog(JDialog jd) {
        positionDialog(jd, frame);
    }

    /**
     * setLocationRelativeTo is overridden by the setLocation call that follows, so the dialog sits
     * 20 pixels right of and below the frame's corner. With the frame at (20,20) that gives
     * (40,40). getLocation returns a new Point, so translate does not move the frame.
     */
    static void positionDialog(JDialog jd, JFrame frame) {
        jd.setLocationRelativeTo(frame);
        Point xy = frame.getLocation();
        xy.translate(20, 20);
        jd.setLocation(xy);
    }

    private JComponent leftJustifiedLabel(String label) {
        Box box = Box.createHorizontalBox();
        box.add(new JLabel(label));
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /**
     * Supplies a JList prototype cell value. It returns the longest entry cut to its first 50
     * characters, or an empty string for an empty list.
     */
    private String findLongestString(List<String> list) {
        if (list.size() == 0) {
            return "";
        }
        String longest = list.get(0);
        for (int i=1; i<list.size(); ++i) {
            if (longest.length() < list.get(i).length()) {
                longest = list.get(i);
            }
        }
        if (longest.length() > 50) {
            longest = longest.substring(0, 50);
        }
        return longest;
    }

    /**
     * Also used for informational messages such as About and the no-issues result, always with the
     * error icon.
     */
    private void displayErrorMessage(String title, String message) {
        JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Checks one keyword before a diagnose run. It fails if the service returns more than one
     * message or a single non-blank message, and it rejects a keyword whose type is non-validated.
     * Then it reruns step 1 in diagnose mode, which rereads the input file but skips the retrieval
     * list.
     */
    private void submitMachDiagnose() {
        String keyword = diagnoseKeyword.getText().trim();
        if (keyword.isEmpty()) {
            displayErrorMessage("No Keyword Entered", "Please enter a keyword and try again.");
            return;
        }

        String[] itemArray = new String[1];
        itemArray[0] = keyword;
        try {
            RETRIEVAL_DATA rd = machRetrieval.getRetrievalItems(itemArray);
            if ((rd.errorMessages.length == 1 && rd.errorMessages[0].trim().length() != 0) ||
                    rd.errorMessages.length > 1) {
                StringBuilder sb = new StringBuilder();
                sb.append("Errors were detected with your keyword:\n");
                for (String m: rd.errorMessages) {
                    sb.append(m).append("\n");
                }
                displayErrorMessage("Invalid Keyword", sb.toString());
                return;
            }
            RETRIEVAL_ITEM ri = rd.retrievalItems[0];
            if (ri.keyword.keywordType.value() == KEYWORD_TYPE._NON_VALIDATED) {
                displayErrorMessage("Invalid Keyword",
                        "You must enter a valid channel\nor parameter keyword.");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayErrorMessage("Invalid Keyword",
                    "There was an error validating your keyword:\n" + e.getMessage());
            return;
        }

        try {
            submitActionStep1Impl(RetrievalOption.MACH_DIAGNOSE);
        } catch (Exception e) {
            displayErrorMessage("Unexpected Exception",
                    "Unexpected exception: " + e.getMessage());
            if (e instanceof MACH_EXCEPTION) {
                System.err.println(((MACH_EXCEPTION) e).errorMessage);
            }
            e.printStackTrace();
        }
    }

    /**
     * A modal dialog, so the constructor blocks in setVisible until it closes. It writes "None"
     * into an empty list, which changes the caller's list. It also replaces the outer
     * diagnoseKeyword field, which submitMachDiagnose then reads.
     */
    private class ResultsDialog extends JDialog {
        ResultsDialog(JFrame frame, List<String> checkFailures, List<String> dataFailures) {
            super(frame, "Retrieval Issues", true);
            getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

            if (checkFailures.size() == 0) {
                checkFailures.add("None");
            }
            if (dataFailures.size() == 0) {
                dataFailures.add("None");
            }

            add(Box.createVerticalStrut(15));
            Box box = Box.createHorizontalBox();
            box.add(Box.createHorizontalStrut(15));
            add(box);
            box.add(new JLabel("There were issues with your retrieval."));
            box.add(Box.createHorizontalGlue());

            add(Box.createVerticalStrut(15));
            box = Box.createHorizontalBox();
            box.add(Box.createHorizontalStrut(15));
            add(box);
            box.add(new JLabel("Invoke Mach diagnose on "));
            diagnoseKeyword = new JTextField(20);
            box.add(diagnoseKeyword);
            box.add(Box.createHorizontalStrut(10));
            JButton b = new JButton("Submit");
            b.addActionListener(event -> submitMachDiagnose());
            box.add(b);
            box.add(Box.createHorizontalGlue());
            box.add(Box.createHorizontalGlue());

            add(Box.createVerticalStrut(15));
            box = Box.createHorizontalBox();
            add(box);
            box.add(Box.createHorizontalStrut(10));

            Box vBox = Box.createVerticalBox();
            box.add(vBox);
            vBox.add(leftJustifiedLabel("Check Failures"));
            vBox.add(Box.createVerticalStrut(5));
            JList<String> checks = new JList<>(checkFailures.toArray(new String[0]));
            checks.setVisibleRowCount(10);
            checks.setPrototypeCellValue(findLongestString(checkFailures));
            checks.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
                    new LineBorder(Color.black)));
            vBox.add(checks);
            vBox.add(Box.createVerticalGlue());

            box.add(Box.createHorizontalStrut(10));
            vBox = Box.createVerticalBox();
            box.add(vBox);
            vBox.add(leftJustifiedLabel("Data Retrieval Failures"));
            vBox.add(Box.createVerticalStrut(5));
            JList<String> data = new JList<>(dataFailures.toArray(new String[0]));
            data.setVisibleRowCount(10);
            data.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
                    new LineBorder(Color.black)));
            data.setPrototypeCellValue(findLongestString(dataFailures));
            vBox.add(new JScrollPane(data, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
            vBox.add(Box.createVerticalGlue());
            box.add(Box.createHorizontalStrut(10));

            add(Box.createVerticalStrut(15));
            box = Box.createHorizontalBox();
            add(box);
            b = new JButton("Exit");
            box.add(b);
            b.addActionListener(event -> exitAction());

            positionDialog(this);
            pack();
            setVisible(true);
        }

        /**
         * Shadows the outer exitAction, so this dialog's Exit button only closes the dialog; the
         * program keeps running.
         */
        private void exitAction() {
            setVisible(false);
            dispose();
        }
    }

    /**
     * A modal prompt whose constructor returns only after the dialog closes. The checkbox keeps
     * its state after dispose, so proceed can still be read afterwards.
     */
    private class KeywordDialog extends JDialog {
        private JCheckBox checkBox;

        KeywordDialog(JFrame frame, String text, String title) {
            super(frame, title, true);
            getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
            Box box = Box.createHorizontalBox();
            add(box);
            box.add(new JLabel("  Your keyword list had errors.  Do you wish " +
                    "to proceed anyway?  "));
            box.add(Box.createHorizontalGlue());

            box = Box.createHorizontalBox();
            add(box);
            checkBox = new JCheckBox("Yes - proceed anyway");
            box.add(checkBox);
            box.add(Box.createHorizontalGlue());

            box = Box.createHorizontalBox();
            add(box);
            box.add(new JLabel("  Error messages:"));
            box.add(Box.createHorizontalGlue());

            box = Box.createHorizontalBox();
            add(box);
            box.add(Box.createHorizontalStrut(10));
            JTextArea textArea = new JTextArea(10, 80);
            textArea.append(text);
            box.add(new JScrollPane(textArea,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
            box.add(Box.createHorizontalStrut(10));

            box = Box.createHorizontalBox();
            add(box);
            JButton b = new JButton("Exit");
            box.add(b);
            b.addActionListener(event -> exitAction());

            positionDialog(this);
            pack();
            setVisible(true);
        }

        private void exitAction() {
            setVisible(false);
            dispose();
        }

        boolean proceed() {
            return checkBox.isSelected();
        }
    }

    /**
     * The two arguments go to initializeConnection through the constructor; the program stays
     * alive on the Swing frame until exitAction runs.
     */
    public static void main(String[] args) {
        new mach_data_checking(args);
    }
}
