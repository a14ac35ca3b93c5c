package com.britenor.mach.prog;

import com.britenor.mach.corba.KEYWORD_TYPE;
import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.mach.util.MachLib;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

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
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * The ancestor for all Mach customer specific test cell programs 
 * 
 *
 */

public  abstract class mach_for_test_cells {
  private static final String RETRIEVAL_PREF = "com.britenor.mach.mach_setup_assistance.retrieval";
  private static final String RETRIEVAL_TYPE_PREF = "com.britenor.mach.mach_setup_assistance.retrieval_type";
 
  /** The properties from Lib**/
  private static Properties properties;
  
  /** The button group for the various input types **/
  protected ButtonGroup inputOptionGroup;
  private ButtonGroup retrievalListType;
  private JRadioButton cyflexButton;
  private JRadioButton machButton;


  /** THe main window for the program **/
  protected JFrame frame;

  /**The submit button to start processing the inputs**/
  protected JButton submitButton;

  /** The retrieval list search button **/
  protected JButton retrievalListSearch;

  /** The retrieval list input text field for entering the retrieval list file name**/
  protected JTextField retrievalListText;
  protected JCheckBox retrievalListCheckBox;


  /** The button to bring up the DARTS datapoint file search. **/
  protected JButton dartsDatapointSearch;

  /** The entry field for the DARTS datapoint file name. **/
  protected JTextField dartsDatapointText;



  /** The combo box for the various UUTs available in DARTS **/
  protected JComboBox<String> uutCombo;

  /** The connection to MachRetrieval for this program */
  protected MachRetrieval machRetrieval;

  /** The program preferences */
  protected Preferences preferences;
  
  /** The default directory to start searches in for this program. 
   * Used when there is no prior preference to take into account */
  protected String defaultDirectory;
  
  

  /** The port for connections to Mach **/
  private int port;

  /** The host name to connect to for the Mach connection */
  private String hostName;
  
  /**
   * Adds an input selection and its outer panel to the main display area.
   * @param label          the label for the input area
   * @param text           the input area text (usually a file name)
   * @param button         the button to bring up a file search
   */
  protected void addInputFields(String label, JTextField text,
      JButton button)  {
    addInputFields(label, text, button, null);
  }
  
  /**
   * Adds an input selection and its outer panel to the main display area.
   * @param label          the label for the input area
   * @param text           the input area text (usually a file name)
   * @param button         the button to bring up a file search
   * @param checkBox       a check box, sometimes needed, usually not 
   */
  protected void addInputFields(String label, JTextField text,
      JButton button, JComponent checkBox)  {
    Box box = Box.createHorizontalBox();
    // Each row is added to the frame in call order, so the order of calls sets the order on
    // screen.
    frame.add(box);
    if (checkBox != null) {
      // The optional check box sits at the far left, ahead of the label.
      box.add(checkBox);
    }
    box.add(new JLabel("  " + label));
    box.add(Box.createHorizontalStrut(10));
    box.add(text);
    box.add(Box.createHorizontalStrut(10));
    box.add(button);
  }

  
  /**
   * Read the Mach port and host from the properties. Exits the program if the
   * port is not a valid integer.
   */
  protected void initialize() {
   // Stored in a static field shared by all instances. getMachRetrieval and displayServerError
   // read the contacts from it, so initialize must run before either.
   properties = MachLib.getProperties();
    port = 0;
    String portProperty = properties.getProperty("com.britenor.mach_for_test_cells.mach_port");
    try {
      // A missing property reaches here as null, and parseInt(null) also throws
      // NumberFormatException. So an unset port also exits with status 7.
      port =  Integer.parseInt(portProperty);}
    catch (NumberFormatException nfe) {
      System.err.println("Property com.britenor.mach_for_test_cells.mach_port is not set to a valid integer: " + portProperty);
      System.exit(7);
    }
    hostName = properties.getProperty("com.britenor.mach_for_test_cells.mach_host");
    MachLib.monitor(properties);
  }
  
  /**
   * Create the connection this program will use to talk to Mach.  
   * @return true if connected, false if the connection failed
   */
  protected boolean getMachRetrieval() {
    // Any earlier connection is closed first, so calling this again replaces it. On failure
    // machRetrieval is left null.
    if (machRetrieval != null) {
      machRetrieval.close();
      machRetrieval = null;
    }
    try {
      machRetrieval = MachCORBAUtils.getMachRetrieval(port, hostName, "","", "MachRetrieval");
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      displayErrorMessage("No Server Connection", "The program failed to connect to the required Mach\n"
          + "server. Notify support. About all you can do is\n" + "terminate the program.\n" + "\nContact(s)"
          + ":" + properties.getProperty("com.britenor.mach_for_test_cells.contacts", "unknown"));

      return false;
    }
  }

  /**
   * Close the Mach connection now. Some programs need to close and re-create
   * the connections.
   */
  protected void closeMachRetrieval() {
    if (machRetrieval != null) {
      machRetrieval.close();
      machRetrieval = null;
    }
  }
  
  /**Setup the submit button used at the bottom of the main panel
   * @return the submit button
   */

  protected JButton setupSubmit() {
    frame.add(Box.createVerticalStrut(10));

    Box box = Box.createHorizontalBox();
    frame.add(box);
    box.add(Box.createHorizontalGlue());
    
    submitButton = new JButton("Submit");
    submitButton.setToolTipText("Process your inputs and see the results");
    box.add(submitButton);
    
    box.add(Box.createHorizontalGlue());
    
    return submitButton;
  }

  /**
   * Position the dialog slightly offset from the top left corner of the main
   * window.
   * 
   * @param jd the dialog to position a little better.
   */
  protected void positionDialog(JDialog jd) {
    positionDialog(jd, frame);
  }



  /**
   * Static version of the dialog positioner for callers that supply the frame.
   * @param jd     The dialog to position
   * @param frame  The frame of the calling program
   */
  static void positionDialog(JDialog jd, JFrame frame) {
    jd.setLocationRelativeTo(frame);
    Point xy = frame.getLocation();
    // getLocation returns a copy, so translating it does not move the frame. For a frame at (100,
    // 50) the dialog goes to (120, 70), overriding the centring done just above.
    xy.translate(20, 20);
    jd.setLocation(xy);
  }

  /**
     * Let the user pick a file to input.
     * @param title is the title to give the file chooser window
     * @param field is the text field holding the initial file name, updated with the selection
     * @param preferenceKey is where to store the selected file path for next time
     * @return the selected file or null if none.
     */
    protected File chooseFile(String title, JTextField field, String preferenceKey) {
    String fileName = field.getText().trim();
    JFileChooser jfc = new JFileChooser();
    jfc.setDialogTitle(title);

    jfc.setSelectedFile(new File(fileName));
    if (jfc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File f = jfc.getSelectedFile();
    if (f != null) {
      field.setText(f.getAbsolutePath());
      // The path is remembered only when the user approves a file. On cancel both the field and
      // the preference stay unchanged.
      preferences.put(preferenceKey, f.getAbsolutePath());
    }
    return f;
  }

    /**
     * Validate the supplied keywords and split the valid ones into parameters
     * and channels.
     * @param keywords the keywords to validate
     * @return the valid parameter names at index 0 and channel names at index 1
     * @throws Exception 
     */
    protected String[][] validatedKeywords(List<String> keywords) throws Exception {
      RETRIEVAL_DATA rd;
      
      rd = machRetrieval.getRetrievalItems(keywords.toArray(new String[0])); 

      RETRIEVAL_ITEM[] items = rd.retrievalItems;
      List<String> parameters = new ArrayList<>(items.length);
      List<String> channels = new ArrayList<>(items.length);
      for (RETRIEVAL_ITEM item : items) {
          // Items flagged nullValue, or whose keyword is, are dropped. So are keywords that are
          // neither CHANNEL nor PARAMETER. Input order is kept within each group.
          if (item.nullValue == false && item.keyword.nullValue == false) {
              if (item.keyword.keywordType  == KEYWORD_TYPE.CHANNEL) {
                channels.add(item.keyword.name);
              }
              else if (item.keyword.keywordType == KEYWORD_TYPE.PARAMETER) {
                parameters.add(item.keyword.name);
              }
          }
      }
      // Index 0 holds the parameters and index 1 the channels. Either array may be empty but is
      // never null.
      String[][] results = new String[2][];
      results[0] = parameters.toArray(new String[] {});
      results[1] = channels.toArray(new String[] {});
      
      return results;
    }

  /**
   * Show an error message
   * @param title            The title of the error message dialog 
   * @param message          The error message to display
   */
  protected void displayErrorMessage(String title, String message) {
    JOptionPane.showMessageDialog(frame, message, title,JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Display a general message.
   * @param title the title of the message panel
   * @param message the message to display
   */
  protected void displayMessage(String title, String message) {
    JOptionPane.showMessageDialog(frame, message, title,JOptionPane.INFORMATION_MESSAGE);
  }
  /**
   * Input a file list of keywords.
   * 
   * @param label            The label for this input
   * @param fileName         The input file name.
   * @return the lines of the input file without blank and comment lines.
   *         Null, after notifying the user, if no readable file is given.
   * @throws IOException if reading the file fails
   */
  protected List<String> inputFile(String label, String fileName) throws IOException {
    if (fileName.trim().isEmpty()) {
      displayErrorMessage("No File Specified", "No file specified for "
          + label + "\n" + "You must specify one to proceed.");
      return null;
    }
    Path path = Paths.get(fileName);
    if (!Files.isReadable(path)) {
      displayErrorMessage("File Not Readable", "Can't read file: "
          + fileName + " for " + label + "\n"
          + "Either it doesn't exist or isn't readable.");
      return null;
    }

    List<String> lines = Files.readAllLines(path);

    // Walks backwards so that removing line i does not shift the lines still to be checked.
    for (int i = lines.size() - 1; i >= 0; i--) {
      // The trimmed, upper-cased copy is only used for the test. Kept lines are returned exactly
      // as read.
      String line = lines.get(i).trim().toUpperCase();
      if (line.isEmpty() || line.startsWith("#")) {
        lines.remove(i);
      }
    }

    return lines;
  }

  /**Create the retrieval list user interface with a CyFlex format and Mach format
   * selector
   */

  protected void createRetrievalListUI() {

    retrievalListText = new JTextField("retrieval list", 30);
    retrievalListText.setToolTipText("Selected retrieval list file");
    retrievalListSearch = new JButton("Search");
    retrievalListSearch
    .setToolTipText("Browse for a retrieval list file");
    retrievalListSearch.addActionListener(e -> retrievalListSearch());
    addInputFields("Retrieval list:",retrievalListText, retrievalListSearch);
    // Replaces the placeholder text with the last chosen file. An empty field is shown if none was
    // saved.
    retrievalListText.setText(preferences.get(RETRIEVAL_PREF, ""));

    // Now the format selector
    retrievalListType = new ButtonGroup();
    cyflexButton = new JRadioButton("CyFlex Format");
    cyflexButton.setActionCommand("CyFlex");
    cyflexButton
    .setToolTipText("Cyflex format has a label in front of all retrieval items");
    retrievalListType.add(cyflexButton);
    machButton = new JRadioButton("Mach Format");
    machButton.setActionCommand("Mach");
    machButton
        .setToolTipText("Mach format only has retrieval items, no label in front");
    retrievalListType.add(machButton);
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    box.add(cyflexButton);
    box.add(Box.createHorizontalGlue());
    box.add(machButton);
    box.add(Box.createHorizontalGlue());
    frame.add(box);
    
    // Finally read the preference for the retrieval type.
    String typeSelection = preferences.get(RETRIEVAL_TYPE_PREF, "");
    // With no saved format CyFlex is preselected. Any saved value other than "CyFlex" selects
    // Mach.
    if (typeSelection == null || typeSelection.trim().equals("")) {
      typeSelection = "CyFlex";
    }
    if (typeSelection.equals("CyFlex")) {
      retrievalListType.setSelected(cyflexButton.getModel(), true);
    }
    else {
      retrievalListType.setSelected(machButton.getModel(), true);
    }
    
  }
  
  /** Display the  retrieval list search file selector **/
  private void retrievalListSearch() {
    chooseFile("Select a Mach retrieval list file", retrievalListText, RETRIEVAL_PREF);
  }
  /**
   * Set up the retrieval list after formatting the retrieval items if necessary
   * @return the processed retrieval list.  Null on error.
   * @throws Exception a processing exception
   */
  protected RETRIEVAL_ITEM[] inputRetrievalList() throws Exception {
    List<String> retrievalList = inputFile("Retrieval list", retrievalListText.getText());
    if (retrievalList == null) {
      return null;
    }
    // The chosen format is saved only when the list is submitted, not when a button is clicked.
    String type = retrievalListType.getSelection().getActionCommand();
    preferences.put(RETRIEVAL_TYPE_PREF, type);
    if (type.equals("CyFlex")) {
      for (int i = 0; i < retrievalList.size(); i++) {
        String line = retrievalList.get(i).trim();
        // CyFlex lines start with a label, so everything up to the first space is dropped. For
        // example "LBL1 speed_rpm" becomes "speed_rpm". A line with no space gives -1 here, so
        // substring(0) keeps the whole line.
        int ipos = line.indexOf(" ");
        line = line.substring(ipos + 1).trim();
        retrievalList.set(i, line);
      }
    }
    //Continue on with either format.
    
    // Check them out.
    RETRIEVAL_DATA rd =  machRetrieval.getRetrievalItems(retrievalList.toArray(new String[0]));
    String messages =  processErrorMessages(retrievalList, rd);
    if (messages != null && messages.isEmpty() == false) {
      KeywordDialog kd = new KeywordDialog(frame, messages, "Retrieval List Errors");
      // The items come back only if the user checked "proceed anyway" before closing the dialog.
      if (kd.proceed() == false) {
        return null;
      }
    }

    return rd.retrievalItems;
  }

  
  /**
   * Process the error messages associated with the retrieved items
   * @param retrievalList the retrieval list
   * @param rd The retrieved item data object
   * @return a collection of all error messages
   */
  protected String processErrorMessages(List<String> retrievalList, RETRIEVAL_DATA rd) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < retrievalList.size(); i++) {
      // This assumes errorMessages has at least one entry for each line of retrievalList, matched
      // by index. Only non-empty messages are kept, one "Error: ..." line each.
      if (rd.errorMessages[i] != null && rd.errorMessages[i].isEmpty() == false) {
        sb.append("Error: ").append(rd.errorMessages[i]).append("\n");
      }
    }

    return sb.toString();
  }

  /**
   * Provide an input option so the user can only select one type of input.
   * @param label            the label for this input
   * @param bg               the button group for this input
   * @param actionCommand    the action command this input will send to the listener
   * @return the new JRadioButton for this input
   */
  
  
  protected JRadioButton addInputOption(String label, ButtonGroup bg, String actionCommand)  {
    Box box = Box.createHorizontalBox();
    frame.add(box);
    JRadioButton jrb = new JRadioButton(label);
    jrb.setToolTipText("Select this as the main type of file input");
    jrb.setActionCommand(actionCommand);
    bg.add(jrb);
    box.add(jrb);
    box.add(Box.createHorizontalGlue());
    return jrb;
  }
  
  /**
   * Get the available UUT names from Mach for processing a list of results.
   * 
   * @return the list of UUT names. null on error.
   */
  protected String[] getUUTNames() {
    try {
      // Only MACH_EXCEPTION is handled here. After the message is shown, null is returned.
      return machRetrieval.getUUTNames();
    } catch (MACH_EXCEPTION e) {
      JOptionPane.showMessageDialog(frame,
          "Error getting UUT names from DARTS:\n" + e.errorMessage
          + "\nProgram can not continue.", "Unexpected Exception",
          JOptionPane.ERROR_MESSAGE);
    }
    return null;
  }

  /**
   * Find the longest string in the list, cut to at most 50 characters.
   * 
   * @param list the list of strings to search
   * @return the longest string in the list. Or "" if the list is empty
   */
  protected String findLongestString(List<String> list) {
    if (list.size() == 0) {
      return "";
    }
    String longest = list.get(0);
    for (int i = 1; i < list.size(); i++) {
      // Strict less-than, so on equal lengths the earliest string wins.
      if (longest.length() < list.get(i).length()) {
        longest = list.get(i);
      }
    }
    // For example a 60-character longest string comes back as its first 50 characters.
    if (longest.length() > 50) {
      longest = longest.substring(0, 50);
    }
    return longest;
  }


  /**
   * Set up the UUT selection with the combo box.
   * @param label         The label to display before the combo box.
   */
  protected void setupUUTSelection(String label) {
    Box box = Box.createHorizontalBox();
    frame.add(box);
    box.add(new JLabel("  " + label + " : "));

    uutCombo = new JComboBox<String>(new String[] {});
    uutCombo.setToolTipText("AIR_CONF from engine_specs to determine available calculations.");
    // Sets the combo's width from this blank prototype instead of from its items, which are empty
    // at creation.
    uutCombo.setPrototypeDisplayValue("      ");
    box.add(uutCombo);

    box.add(Box.createHorizontalGlue());
    
   
  }
 
  /**
   * Fill the UUT combo box with the UUT names from Mach and select the
   * preferred one.
   * @param preference the preferences key holding the preferred UUT
   */
  protected void populateUuts(final String preference) {
    String[] uutNames = getUUTNames();
    if (uutNames == null) {
      return;
    }
    for (int i = 0; i < uutNames.length; i++) {
      // split takes a regex, so the dot is escaped. Every name needs at least one dot; only the
      // part after the first dot is kept.
      String[] parts = uutNames[i].split("\\.");
      // A one-character part gets a leading space so that it sorts before two-character ones. For
      // example "E.7" and "E.12" become " 7" and "12", and the space sorts ahead of any digit.
      uutNames[i] = (parts[1].length() < 2 ? " " : "") + parts[1];
    }
    Arrays.sort(uutNames);
    for (String un : uutNames) {
      uutCombo.addItem(un);
    }
    // Select the preferred UUT later on the event dispatch thread.
    SwingUtilities.invokeLater(() -> setUutPreference(preference));
  }
  /**
   * Set the UUT preference.
   * @param preference the preference to retrieve the UUT from
   */


  private void setUutPreference(String preference) {
    String uutPreference = preferences.get(preference, null);
    if (uutPreference == null) {
      // With no stored UUT, nothing is selected.
      uutCombo.setSelectedIndex(-1);
    } else {
      // On this non-editable combo, a stored name that is not in the list leaves the current
      // selection unchanged.
      uutCombo.setSelectedItem(uutPreference);
    }
  }
  /**
   * Display the MACH documentation using the native user desktop.
   */
  protected void machDocumentation() {
    File machIndexHTML = new File("//usr//local//share//mach//UserDocs//index.html");
    try {
      // Any failure, including a desktop without open support, is reported in a dialog instead of
      // being thrown.
      Desktop.getDesktop().open(machIndexHTML);
    } catch (Exception e) {
      displayErrorMessage("Unable to Display Mach Help", e.getMessage());
    }
  }
  /**
   * A text field whose tool tip shows its current text.
   */
  protected static class NonEditableTextField extends JTextField {
    private String label;

    /**
     * Constructor.
     * 
     * @param size
     *          length of the field
     * @param label
     *          the tool tip display.
     */
    NonEditableTextField(int size, String label) {
      super(size);
      ToolTipManager ttm = ToolTipManager.sharedInstance();
      // Overriding getToolTipText alone shows nothing. The component must be registered with the
      // tool tip manager, because setToolTipText is never called to do it.
      ttm.registerComponent(this);
      this.label = label;
    }

    /**
     * Override the tool tip text and display the text field. If the text is blank
     * display a tool tip.
     * 
     */
    @Override
    public String getToolTipText() {
      String value = getText();
      return value == null || value.trim().isEmpty() ? "When populated the file name for " + label : value;
    }
  }
  /**
   * Display a dialog with keyword error messages. If requested, still continue
   * processing.
   */
  protected class KeywordDialog extends JDialog {
    private JCheckBox checkBox;

    /**
     * Constructor, display the the dialog with the specified error messages.
     * 
     * @param frame
     *          the owner of the dialog.
     * @param text
     *          the error messages.
     * @param title
     *          the dialog title.
     */
    KeywordDialog(JFrame frame, String text, String title) {
      // Modal dialog: setVisible(true) at the end of this constructor blocks until the dialog is
      // hidden, so the caller reads proceed() only after the user has closed it.
      super(frame, title, true);
      getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      Box box = Box.createHorizontalBox();
      add(box);
      box.add(new JLabel("  Your keyword list had errors.  Do you wish to proceed anyway?  "));

      box.add(Box.createHorizontalGlue());
      box = Box.createHorizontalBox();
      add(box);
      checkBox = new JCheckBox("Yes - proceed anyway");
      checkBox.setToolTipText("Checked - keyword errors are acceptable");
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
      box.add(new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

      box.add(Box.createHorizontalStrut(10));

      box = Box.createHorizontalBox();
      add(box);
      JButton exitButton = new JButton("Exit");
      exitButton.setToolTipText("Done viewing this dialog");
      box.add(exitButton);
      exitButton.addActionListener(e -> exitAction());
      positionDialog(this);
      pack();
      setVisible(true);
    }

    private void exitAction() {
      // Hiding the dialog releases the blocked constructor. The check box state stays readable
      // through proceed() after dispose.
      setVisible(false);
      dispose();
    }

    boolean proceed() {
      return checkBox.isSelected();
    }
  }





  /**
   * Display a general server error.
   */
  protected void displayServerError() {
    displayErrorMessage("Server Error",
        "There was a server error processing this request.\n"
            + "Sometimes this is caused by bad data in an input file.\n"
            + "Please report this issue: "
            + properties.getProperty("com.britenor.mach_for_test_cells.contacts"));

  }
}
