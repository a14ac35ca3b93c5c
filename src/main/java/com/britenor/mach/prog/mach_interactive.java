package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * mach_interactive.java: base class for interactive applications that use the Mach API.
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class mach_interactive {
    /**
     * Message key for an out-of-range integer; the placeholders are filled by getMsg in getInt.
     */
    @I18NMessage("Integer outside range of {0} to {1}. Please try again.")
    public static final String out_range = "machinteract.outside.range";

    /**
     * Message key printed when setTag reports messages.
     */
    @I18NMessage("Failed to set tag value: ")
    public static final String settag_fail = "machinteract.fail.set.tag";

    // the current coverage factor
    protected double coverage = 2.0;

    // the mach object
    protected Mach mach;

    // the current SPC data set coordinates name
    protected MachDataSetCoordinatesName spcCoordinatesName = null;

    // the current data set
    protected MachDataSetName dataSetName;

    // the current uncertainty type
    protected MachUncertaintyType uncertaintyType = null;

    // the current output file
    protected Path outputFile;

    // used for reading from the input stream
    private BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

    // allows user to pass overrides via an input file
    protected String overrides;

    // the file the overrides were read from, if any
    protected File overridesFile;

    /**
     * mach_interactive: Creates a mach_interactive object.
     */
    protected mach_interactive() {
        // The Mach instance comes from PAMLib, so every subclass works through that same object.
        this.mach = PAMLib.getMach();
    }

    /**
     * initialize: initializes the Mach object for a particular configuration.
     * 
     * @param tagName
     *            The configuration to use for the Mach object.
     */
    protected void initialize(String tagName) {
        // A non-null message list from setTag signals failure; on failure the program closes mach
        // and exits with code 2.
        List<String> messages = mach.setTag(tagName);
        if (messages != null) {
            System.err.println(MachLib.getMsg(mach_interactive.settag_fail, tagName));
            for (String s : messages) {
                System.err.println(s);
            }
            mach.close();
            System.exit(2);
        }
    }

    /**
     * getFile: gets the name of a file for output and verifies that it is accessible and tries
     * again if necessary.
     */
    protected void getFile() {
        // The chosen file is written with a blank line to show it can be opened for writing; this
        // truncates any existing content.
        System.out.println("Please enter the name of the file to output.");
        String fileName = readLine();
        outputFile = Paths.get(fileName);

        while (true) {
            try {
                // verify we can access the file
                PrintWriter pw = new PrintWriter(new FileWriter(outputFile.toFile()));
                pw.println();
                pw.close();
                return;
            } catch (IOException e) {

                // if not notify the user and try again
                System.out.println("Error trying to output to this file.");
                // After a failure, another name is read and checked in the same way.
                System.out.println(e.getMessage());
                System.out.println("Please try again.");
                System.out.println("Please enter the name of the file to output.");
                fileName = readLine();
                outputFile = Paths.get(fileName);
            }
        }
    }

    /**
     * getUncertainty: Gets the type of uncertainty from the user.
     */
    protected void getUncertainty() {
        // Option 1 turns uncertainty off by setting the type to null.
        String options = "Options:\n   "
                         + "1 - No uncertainty\n   "
                         + "2 - SPC uncertainty\n   "
                         + "3 - Model uncertainty";

        System.out.println(options);

        int selection = getInt(1, 3);

        switch (selection) {
            case 1:
                uncertaintyType = null;
                break;
            case 2:
                uncertaintyType = MachUncertaintyType.SPC;
                // SPC uncertainty needs a coordinates name; getSPCGroup may set the type back to
                // null if the user cancels.
                getSPCGroup();
                break;
            case 3:
                uncertaintyType = MachUncertaintyType.MODEL;
                break;
            default:
                System.out.println("Invalid value - please try again.");
                break;
        }
    }

    /**
     * Gets the name of the SPC data group to use in order to calculate SPC uncertainty
     */
    private void getSPCGroup() {
        while (true) {
            // get a data set coordinates name from the user
            System.out.println("Enter a data set coordinates name for the SPC data - <CR> to cancel.");
            // An empty line cancels, so SPC is never left selected without a name.
            String coordinatesName = readLine();
            if (coordinatesName.isEmpty()) {
                // if no coordinates name is provided, we exit and turn uncertainty off
                System.out.println("No SPC coordinates name - turning off uncertainty calculations.");
                uncertaintyType = null;
                return;
            } else {
                // The name is kept only if mach can resolve coordinates for it; the previous name
                // is unchanged on failure.
                MachDataSetCoordinatesName newName = this.validateSPCName(coordinatesName);
                if (newName != null) {
                    spcCoordinatesName = newName;
                    break;
                }
            }
            // if not notify the user and try again
            System.out.println("Unrecognized data set coordinates name. Please try again.");
        }
    }

    /**
     * Takes the given coordinates name and returns a valid MachDataSetCoordinatesName if possible
     * 
     * @param coordinatesName
     *            The name of the data set coordinates
     * @return valid MachDataSetCoordinatesName if possible, otherwise null
     */
    protected MachDataSetCoordinatesName validateSPCName(String coordinatesName) {
        // A name is valid only when mach returns non-null coordinates for it.
        MachDataSetCoordinatesName newName = new MachDataSetCoordinatesName(coordinatesName);
        return mach.getCoordinates(newName) != null ? newName : null;
    }

    /**
     * getDataSet: get a data set from the user an verifies that it is valid.
     */
    protected void getDataSet() {
        System.out.println("Enter a data set name: ");
        String dataSetNameString = readLine();

        // Messages are cleared before each attempt so that only the current failure is printed.
        mach.clearMessages();

        // verify the given data set is valid
        dataSetName = mach.createDataSetName(dataSetNameString);
        // No cancel option: the loop repeats until mach accepts a data set name.
        while (dataSetName == null) {
            System.out.println("Invalid data set: " + dataSetNameString);
            for (String s : mach.getMessages()) {
                System.out.println(s);
            }
            // notify the user and try again
            System.out.println("Please try again.");

            dataSetNameString = readLine();
            mach.clearMessages();
            dataSetName = mach.createDataSetName(dataSetNameString);
        }
    }

    /**
     * toggleFeature: toggles a feature on and off
     * 
     * @param feature
     *            the current state of the feature to be toggled
     * @param trueOption
     *            the text to display when the feature is true
     * @param falseOption
     *            the text to display when the feature is false
     * @return the flipped state of the feature
     */
    protected boolean toggleFeature(boolean feature, String trueOption, String falseOption) {
        // Works on a copy of the value; the caller must assign the return value back to its own
        // field.
        feature = !feature;
        if (feature) {
            System.out.println(trueOption);
        } else {
            System.out.println(falseOption);
        }
        return feature;
    }

    /**
     * getInt: get an integer from the user.
     * 
     * @param minValue
     *            The minimum value we will accept.
     * @param maxValue
     *            The maximum value we will accept.
     * @return the integer provided by the user.
     */
    protected int getInt(int minValue, int maxValue) {
        // Empty lines are not accepted here, so the result is always an int within the bounds
        // unless input ends.
        return getInt(minValue, maxValue, false);
    }

    /**
     * getInt: get an integer from the user.
     * 
     * @param minValue
     *            The minimum value we will accept.
     * @param maxValue
     *            The maximum value we will accept.
     * @param allowEmptyLine
     *            Flag indicating if an empty line is ok (to quit for example)
     * @return the integer provided by the user.
     */
    protected Integer getInt(int minValue, int maxValue, boolean allowEmptyLine) {
        try {
            // Blank and non-numeric lines are rejected and reading continues. Leading and trailing
            // spaces are ignored, e.g. " 3 " is read as 3.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                line = line.trim();
                // A null return signals an empty line, and only when allowed; callers that unbox
                // the result must handle that case.
                if (allowEmptyLine && line.isEmpty()) {
                    return null;
                }
                try {
                    // Parse the given string as an int
                    int value = Integer.parseInt(line);

                    // The bounds are inclusive, e.g. getInt(1, 2) accepts only 1 and 2.
                    if (value < minValue || value > maxValue) {
                        // verify value falls in proper range
                        System.err.println(MachLib.getMsg(mach_interactive.out_range,
                                                          minValue,
                                                          maxValue));

                    } else {
                        // if the value is valid return it
                        return value;
                    }
                } catch (NumberFormatException e) {
                    // if the value is invalid notify user and keep reading until a valid number is
                    // provided
                    System.out.println("Invalid integer value. Please try again.");
                }
            }
        } catch (IOException e) {

            // I/O failures are rethrown unchecked, which ends the calling loop.
            throw new MachRuntimeException("Error reading user input", e);
        }

        // End of input ends the program, as in readLine, rather than returning a value that the
        // menu loops would read again and again.
        throw new MachRuntimeException("Unexpected end-of-file on reading user input.");
    }

    /**
     * readLine
     * 
     * @return One line read from the command line
     */
    protected String readLine() {
        try {
            String line = br.readLine();
            if (line == null) {
                // End of input is turned into an exception so that callers never receive null; the
                // prompt loops rely on this.
                throw new MachRuntimeException("Unexpected end-of-file on reading user input.");
            }
            return line;
        } catch (IOException e) {
            throw new MachRuntimeException("Error while reading user input.", e);
        }
    }

    /**
     * getOverrides: allows the user to select the location of a file of temporary overrides.
     */
    protected void getOverrides() {
        String options = "\nOptions:\n   "
                         + "1 - Enter name of override file (XML or USER_OVERRIDE)\n   "
                         + "2 - Clear overrides";
        System.out.println(options);
        int selection = getInt(1, 2);
        switch (selection) {
            case 1:
                // getInFile returns null when the user cancels, and the current overrides are then
                // kept.
                File file = getInFile("Enter name of override file (XML or USER_OVERRIDE)");
                if (file == null) {
                    break;
                }

                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    StringBuilder sb = new StringBuilder();

                    // Lines are joined with no separator, so line breaks are dropped from the
                    // overrides text.
                    for (String line = br.readLine(); line != null; line = br.readLine()) {
                        sb.append(line);
                    }

                    br.close();

                    // overridesFile is set only on success, and it makes later requests skip
                    // placeholder substitution.
                    overrides = sb.toString();
                    overridesFile = file;
                    System.out.println("Temporary overrides input");
                } catch (Exception e) {
                    System.out.println("Error with file: " + e.getMessage());
                    e.printStackTrace();
                    // On a read error both the text and overridesFile are cleared.
                    overrides = null;
                    overridesFile = null;
                }
                break;
            case 2:
                // Both fields are cleared together so that no file reference remains without its
                // text.
                overrides = null;
                overridesFile = null;
                break;
            default:
                System.out.println("Unrecognized option. Try again.");
                break;
        }
    }

    /**
     * gets the name of a file for input and verifies that it is readable, and tries again if
     * necessary.
     */
    protected File getInFile(String prompt) {
        System.out.println(prompt);
        String fileName = readLine();
        File file = new File(fileName);

        // Only the retry prompt offers cancel with an empty line; the first name is always checked
        // for readability.
        while (!file.canRead()) {
            System.out.println("File does not exist or isn't readable. Please try again. <cr> to quit trying");
            fileName = readLine();
            if (fileName.isEmpty()) {
                return null;
            }
            file = new File(fileName);
        }
        return file;
    }
}
