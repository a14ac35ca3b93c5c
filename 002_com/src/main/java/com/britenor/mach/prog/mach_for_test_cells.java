package com.britenor.mach.prog;

import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.ixbenex.mach.rest.ResponseReferences;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Provides common functionality for an interactive test cell client 
 * program. 
 * 
 */
public abstract class mach_for_test_cells {
	
	/** java.util.prefs.Preferences key. */
	private final static String RETRIEVAL_PREF = "com.britenor.mach.mach_setup_assistance.retrieval";
	
	/** java.util.prefs.Preferences key. */
	private final static String RETRIEVAL_TYPE_PREF = "com.britenor.mach.mach_setup_assistance.retrieval_type";
	
	/** MIME type for content type and accept. */
	public final static String TEST_CONFIG_JSON      = "application/mach-testingConfiguration+v1+json";
	
    /** Dictionary of properties for this runtime configuration. */
    protected static Properties properties;
    
    /** REST client. Created via ClientBuilder.newClient(). */
	protected Client client;
	
	/** Used to make radio buttons mutually exclusive. */
	protected ButtonGroup inputOptionGroup;
	
	/** Used to make radio buttons mutually exclusive. */
	private ButtonGroup retrievalListType;
	
	/** Input paradigm is CyFlex. */
	private JRadioButton cyflexButton;
	
	/** Input paradigm is Mach. */
	private JRadioButton machButton;
	
	/** Graphic display.*/
	protected JFrame frame;
	
	/** Button for user action to process the input. */
	protected JButton submitButton;
	
	/** Search for file containing retrieval list. */
	protected JButton retrievalListSearch;
	
	/** Name of file holding list of retrieval ids. */
	protected JTextField retrievalListText;
	
	/** True to display CSV file in browser. */
	protected JCheckBox retrievalListCheckBox;
	
	/** Search for file containing DARTS data. */
	protected JButton dartsDatapointSearch;
	
	/** Name of file holding DARTS data. */
	protected JTextField dartsDatapointText;
	
	/** List of UUT names. */
	protected JComboBox<String> uutCombo;
	
	/** Used to store location of saved files. */
	protected Preferences preferences;
	
	/** Default directory for file choosers. */
	protected String defaultDirectory;
	
	/** Base URI for REST server. */
	protected String baseUri;
	
	/**
	 * Adds one horizontal line of elements to the user display. The 
	 * display is for a program that does not use a spinner.
	 * 
	 * @param	label	String of text describing the field. Displayed
	 * 			to the left of the field.
	 * @param	text	Field for the user to enter text value.
	 * @param	b		Button to display
	 */
	protected void addInputFields(
	        final String label, final JTextField text, final JButton b) {
	    
	    addInputFields(label, text, b, null);
	}

	/**
	 * Adds one horizontal line of elements to the user display.
	 * 
	 * @param	label	String of text describing the field. Displayed
	 * 			to the left of the field.
	 * @param	text	Field for the user to enter text value.
	 * @param	b		Button to display
	 * @param	spin	If not null this additional component 
	 * 			will be displayed on the left of the Box.
	 */
	protected void addInputFields(
	            final String label, final JTextField text, final JButton b, 
				final JComponent spin) {
		
		final Box box = Box.createHorizontalBox();
		frame.add(box);
		if (spin != null)
			box.add(spin);
		box.add(new JLabel("  " + label));
		box.add(Box.createHorizontalStrut(10));
		box.add(text);
		box.add(Box.createHorizontalStrut(10));
		box.add(b);
	}
	
	/**
	 * Initializes properties and checks that the REST server is operating.
	 */
	protected void initialize() {
		properties = MachLib.getProperties();
		client = ClientBuilder.newClient();
		baseUri = properties.getProperty("com.ixbenex.rest.uri");
		// The get throws a JAX-RS exception if the server cannot be reached, so an unreachable
		// server never gets as far as the message below.
		final WebTarget ping = client.target(baseUri + "/ping");
		final String pingResult = 
				ping.request(MediaType.TEXT_PLAIN).get(String.class);
		// A reply not starting with the expected text only shows an error. Initialization goes on
		// and still starts monitoring.
		if (!pingResult.startsWith("Service online")) {
			displayErrorMessage("Failed to Connect", 
					"Mach REST service not available: " + baseUri);
		}
		MachLib.monitor(properties);
	}
	
	/**
	 * Generates a button for the user to submit their inputs.
	 * 
	 * @return	The submit button. Not null.
	 */
	protected JButton setupSubmit() {
		frame.add(Box.createVerticalStrut(10));
		final Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(Box.createHorizontalGlue());
		submitButton = new JButton("Submit");
		submitButton.setToolTipText("Process your inputs and see the results");
		box.add(submitButton);
		box.add(Box.createHorizontalGlue());
		return submitButton;
	}
	
	/**
	 * Places the dialog slightly offset from this program's frame.
	 * 
	 * @param jd	Dialog to position. Not null.
	 */
	protected void positionDialog(final JDialog jd) {
	    positionDialog(jd, frame);
	}
	
	/**
	 * Places the dialog slightly offset from the given frame.
	 * 
	 * @param jd	Dialog to position. Not null.
	 * @param frame	Frame the dialog is placed relative to. Not null.
	 */
	static void positionDialog(final JDialog jd, final JFrame frame) {
	    // Setting the location relative to the frame first is then replaced by the fixed offset;
	    // the dialog ends up 20 pixels right of and below the frame's top-left corner.
	    jd.setLocationRelativeTo(frame);
        final Point xy = frame.getLocation();
        xy.translate(20, 20);
        jd.setLocation(xy);
	}
	
	/**
	 * Pops up an dialog that allows the user to search the file system for a 
	 * file. The Preferences.userRoot is updated with the name of the last file 
	 * selected.
	 * 
	 * Null is returned when no file is selected.
	 * 
	 * @param	title			Title of the dialog. Not null.
	 * @param	field			Text field with the name of the default file or 
	 * 	empty. If not empty it must be a valid file or it is ignored. The value
	 * 	of the file selected by the user is placed into this field. Not null.
	 * @param	preferenceKey	Key into Mach Preferences.userRoot where this 
	 * 	value is stored. Not null or empty. 
	 * 
	 * @return	File selected by the user or null if none selected. 
	 */
	protected File chooseFile(final String title, final JTextField field, 
							  final String preferenceKey) {
		
		final String fileName = field.getText().trim();
		final JFileChooser jfc = new JFileChooser();
		
		jfc.setDialogTitle(title);
		// An empty field gives a File with an empty name, which the chooser takes as no
		// preselection.
		jfc.setSelectedFile(new File(fileName));
		
		if (jfc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
			return null;
		
		final File f = jfc.getSelectedFile();
		// The chosen path is written both into the field and into the preference under the given
		// key, so the next session starts from it.
		if (f != null) {
			field.setText(f.getAbsolutePath());
			preferences.put(preferenceKey, f.getAbsolutePath());
		}
		return f;		
	}
	
	/**
	 * Displays error message to the user.
	 * 
	 * @param	title	Text to display on the title of the message box. Not null.
	 * @param	message	Text to display as the message. Not null or empty.
	 */
	protected void displayErrorMessage(final String title, final String message) {
		JOptionPane.showMessageDialog(frame, message, 
									  title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Displays information message to the user.
	 * 
	 * @param	title	Text to display on the title of the message box. Not null.
	 * @param	message	Text to display as the message. Not null or empty.
	 */
	protected void displayMessage(final String title, final String message) {
		JOptionPane.showMessageDialog(frame, message, 
									  title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Reads the file specified by the given filename. 
	 * 
	 * @param	label		Describes what the file is. Not null or empty. 
	 * @param	fileName	File to input if readable. Not null.
	 * 
	 * @return	Lines from the file, or null when no file is specified or it 
	 * 			isn't readable.
	 * 
	 * @throws	IOException	On any input error.
	 */
	protected List<String> inputFile(final String label, final String fileName) 
			throws IOException {
		
		if (fileName.trim().isEmpty()) {
			displayErrorMessage("No File Specified", 
			   "No file specified for " + label + "\n" +
			   "You must specify one to proceed.");
			return null;
		}
		
		final Path path = Paths.get(fileName);
		if (!Files.isReadable(path)) {
			displayErrorMessage("File Not Readable",
			   "Can't read file: " + fileName + " for " + label + "\n" +
			   "Either it doesn't exist or isn't readable.");
			return null;
		}
		
		/* Remove comment and empty lines. */
		final List<String> lines = Files.readAllLines(path);
		// Walks from the end so that removing an element never shifts an index still to be
		// visited. Lines are only tested after trimming; kept lines go back unchanged, leading
		// spaces and case included.
		for (int i = lines.size() - 1; i >= 0; i--) {
			final String line = lines.get(i).trim().toUpperCase();
			if (line.isEmpty() || line.startsWith("#"))
				lines.remove(i);
		}
		
		return lines;
	}
	
	/**
	 * Creates graphics fields for the user to enter a retrieval list.
	 */
	protected void createRetrievalListUI() {
		retrievalListText = new JTextField("retrieval list", 30);
		retrievalListText.setToolTipText("Selected retrieval list file");
		
		retrievalListSearch = new JButton("Search");
		retrievalListSearch.setToolTipText("Browse for a retrieval list file");
		retrievalListSearch.addActionListener(event -> retrievalListSearch());
		
		addInputFields("Retrieval list:", retrievalListText, retrievalListSearch);
		// The last chosen file replaces the placeholder text. With no saved preference the field
		// becomes empty.
		retrievalListText.setText(preferences.get(RETRIEVAL_PREF, ""));
		
		retrievalListType = new ButtonGroup();
		cyflexButton = new JRadioButton("CyFlex Format");
		cyflexButton.setActionCommand("CyFlex");
		cyflexButton.setToolTipText("Cyflex format has a label in front of all retrieval items");
		retrievalListType.add(cyflexButton);
		
		machButton = new JRadioButton("Mach Format");
		machButton.setActionCommand("Mach");
		machButton.setToolTipText("Mach format only has retrieval items, no label in front");
		retrievalListType.add(machButton);
		
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cyflexButton);
		box.add(Box.createHorizontalGlue());
		box.add(machButton);
		box.add(Box.createHorizontalGlue());
		frame.add(box);
		
		String typeSelection = preferences.get(RETRIEVAL_TYPE_PREF, "");
		// CyFlex is the default when nothing is saved. Any saved value other than "CyFlex" selects
		// Mach format.
		if (typeSelection == null || typeSelection.trim().equals(""))
			typeSelection = "CyFlex";
		
		if (typeSelection.equals("CyFlex"))
			retrievalListType.setSelected(cyflexButton.getModel(), true);
		else
			retrievalListType.setSelected(machButton.getModel(), true);
	}
	
	/**
	 * Pops up the file search fields.
	 */
	private void retrievalListSearch() { 
		chooseFile("Select a Mach retrieval list file", retrievalListText, 
				   RETRIEVAL_PREF);
	}
	
	/**
	 * Returns a list with the text in the retrievalListText.
	 * 
	 * @return	List with full text of the user's retrieval list.
	 * 
	 * @throws	Exception	On any input error.
	 */
	protected List<String> inputRetrievalList() throws Exception {
		final List<String> retrievalList = 
		    inputFile("Retrieval list", retrievalListText.getText());
		if (retrievalList == null)
		    return null;
		
		// The format choice is saved only after the file has been read, so a failed read does not
		// change the saved format.
		final String type = retrievalListType.getSelection().getActionCommand();
		preferences.put(RETRIEVAL_TYPE_PREF, type);
		
		if (type.equals("CyFlex")) {
			for (int i = 0; i < retrievalList.size(); i++) {
				String line = retrievalList.get(i).trim();
				// In CyFlex format everything up to the first space is a label and is dropped, so
				// "RET1 speed" becomes "speed". A line with no space gives indexOf -1, so
				// substring(0) keeps the whole line.
				int ipos = line.indexOf(" ");
				line = line.substring(ipos + 1).trim();
				retrievalList.set(i, line);
			}
		}
		
		return retrievalList;
	}
	
	/**
	 * Extracts error messages from a REST request.
	 * 
	 * @param	messages	List of multi-line error messages. Not null.
	 * 
	 * @return	An error message. Not null.
	 */
	protected String processErrorMessages(final List<String> messages) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < messages.size(); i++)
			sb.append("Error: ").append(messages.get(i)).append("\n");
		return sb.toString();
	}
	
	/**
	 * Generates a radio button that corresponds to an input file option.
	 * 
	 * @param	label			Test for the button. Not null or empty.
	 * @param	bg				Button group. Not null.
	 * @param	actionCommand	Action command. Not null or empty.
	 * 
	 * @return	The new radio button. Not null.
	 */
	protected JRadioButton addInputOption(final String label, 
										  final ButtonGroup bg, 
										  final String actionCommand) {
		
		final Box box = Box.createHorizontalBox();
		frame.add(box);
		final JRadioButton jrb = new JRadioButton(label);
		jrb.setToolTipText("Select this as the main type of file input");
		jrb.setActionCommand(actionCommand);
		bg.add(jrb);
		box.add(jrb);
		box.add(Box.createHorizontalGlue());
		return jrb;
	}
	
	/**
	 * Requests a list of UUT names from the Mach server.
	 * 
	 * @return	List of UUT names. Not null.
	 */
	protected String[] getUUTNames() {
		final WebTarget getUuts =
			client.target(baseUri + "/references").queryParam("value", "uutNames");
		Response response =  getUuts.
			request("application/mach-references+v1+json").get();
		// The body is read before the status is checked. A failure status still reaches
		// isResponseSuccessful, which throws because the error is fatal here.
		final ResponseReferences references = 
		    response.readEntity(ResponseReferences.class);
		isResponseSuccessful(response, true, "getUUTNames");
		return references.getUutNames().toArray(new String[0]);
	}
	
	/**
	 * Locates the longest string in a list for use as the prototype display 
	 * size in a JComboBox.
	 * 
	 * @param list	List of strings. Not null.
	 * @return		Longest string in the list. Not null.
	 */
	protected String findLongestString(List<String> list) {
		// An empty list gives an empty prototype.
		if (list.size() == 0)
			return "";
		
		String longest = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			if (longest.length() < list.get(i).length())
				longest = list.get(i);
		}
		
		// The prototype is capped at 50 characters so one very long name cannot make the combo box
		// too wide.
		if (longest.length() > 50)
			longest = longest.substring(0, 50);
		return longest;
	}
	
	/**
	 * Creates UI fields to display selection of UUT.
	 * 
	 * @param label Text label for text field. Not null.	
	 */
	protected void setupUUTSelection(String label) {
		Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(new JLabel("  " + label + " : "));
		
		/* Create an empty combo box; it is filled in by populateUuts. */
		uutCombo = new JComboBox<>(new String[0]);
		uutCombo.setToolTipText("AIR_CONF from engine_specs to determine available calculations.");
		uutCombo.setPrototypeDisplayValue("      ");
		box.add(uutCombo);
		box.add(Box.createHorizontalGlue());
	}
	
	/**
	 * Populate the uut combo box.
	 * 
	 * @param preference - string key for uut preference
	 */
	protected void populateUuts(String preference) {
	    String[] uutNames = getUUTNames();
        if (uutNames == null) return;
        for (int i = 0; i < uutNames.length; i++) {
            // Each server name is expected to hold at least one dot, and only the part after the
            // first dot is shown. A name with no dot makes parts[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] parts = uutNames[i].split("\\.");
            // A one-character part gets a leading space so it sorts before two-character parts in
            // the plain string sort; "7" becomes " 7" and comes before "12".
            uutNames[i] = (parts[1].length() < 2 ? " " : "") + parts[1];
        }
        
        Arrays.sort(uutNames);
        
        for (String un: uutNames)
          uutCombo.addItem(un);
        
     // Enqueue event to change UUT selection so that uutCombo()
        // is definitely set by the time we change the selection.
        SwingUtilities.invokeLater(() -> setUutPreference(preference));

    }
	
	/**
	 * 
	 * @param preference used to look up user preference
	 */
	private void setUutPreference(String preference) {
        // Set UUT selection from user preference            
        final String uutPreference = preferences.get(preference, null);
        // With no saved preference, index -1 leaves nothing selected, so the user must pick a UUT.
        if (uutPreference == null)
            uutCombo.setSelectedIndex(-1);
        else
            uutCombo.setSelectedItem(uutPreference);
	}
	/**
	 * Displays the user's manual in a browser. 
	 */
	protected void machDocumentation() {
		try {
			MachLib.displayInBrowser("/usr/local/share/mach/UserDocs/index.html");			
		}
		catch(Exception e) {
			displayErrorMessage("Unable to Display Mach Help", e.getMessage());
		}
	}
	
	/**
	 * Text field that produces the message that describes the field on 
	 * tooltips. When the field is empty its description is returned and 
	 * the field text otherwise.
	 */
	protected static class NonEditableTextField extends JTextField {
		
		/** Label explains what the text field is for. */
		private String label;
		
		/**
		 * Creates a new instance with the specified size.
		 * 
		 * @param	size	Size of the text field.
		 * @param	label	Label for the tool tip.
		 */
		NonEditableTextField(final int size, final String label) { 
            super(size);
            final ToolTipManager ttm = ToolTipManager.sharedInstance();
            ttm.registerComponent(this);
            this.label = label;
		}
		
		/**
		 * Returns the document placement instructions when the text 
		 * field is empty, otherwise the text value of the text field.
		 */
		@Override 
		public String getToolTipText() {
			// An empty or all-blank field shows the descriptive hint; otherwise the tooltip is the
			// field's own text, such as a file path.
			final String value = getText();
			return 
			      value == null || value.trim().isEmpty() 
							? "When populated the file name for " + label // Default value. 
							: value;
		}
	}
	
	/**
	 * Popups a dialog that lets the user proceed after keyword errors.
	 *
	 */
	protected class KeywordDialog extends JDialog {
		
		/** Check box with user response. */
		private JCheckBox checkBox;
		
		/**
		 * Creates a modal dialog for the specified list of error messages.
		 * 
		 * @param frame	Parent. Not null.	
		 * @param text	Error messages. Not null.
		 * @param title	Title. Not null.
		 */
		KeywordDialog(final JFrame frame, final String text, final String title) {
			// The dialog is modal. setVisible at the end of the constructor blocks until Exit is
			// pressed, so proceed() can be read once the constructor returns.
			super(frame, title, true);
			getContentPane().setLayout(new BoxLayout(getContentPane(), 
													 BoxLayout.Y_AXIS));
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
			final JTextArea textArea = new JTextArea(10, 80);
			textArea.append(text);
			box.add(new JScrollPane(textArea, 
					                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
					                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
			box.add(Box.createHorizontalStrut(10));
			
			box = Box.createHorizontalBox();
			add(box);
			final JButton b = new JButton("Exit");
			b.setToolTipText("Done viewing this dialog");
			box.add(b);
			b.addActionListener(event -> exitAction());
			
			// Position is set before pack, and pack sizes the dialog without moving it.
			positionDialog(this);
			pack();
			setVisible(true);
		}
		
		private void exitAction() {
			setVisible(false);
			dispose();
		}
		
		/** 
		 * True if the user elects to proceed after keyword list errors.
		 */
		boolean proceed() { return checkBox.isSelected(); }
	}
	
	/**
	 * Displays generic dialog for a server error.
	 */
	protected void displayServerError() {
	    displayErrorMessage("Server Error", 
                "There was a server error processing this request.\n" +
                "Sometimes this is caused by bad data in an input file.\n" +     
                "Please report this issue: " + 
                properties.getProperty("com.britenor.mach_for_test_cells.contacts"));
	}
	
	  /**
     * Determines if a REST response was successful and handles failures.
     * 
     * @param response      Response instance. Not null.
     * @param isErrorFatal  True when failure should kill the client.
     * @param request       String describing the request. Used in error message. Not null.
     * 
     * @return  True when the response was successful.
     */
    protected boolean isResponseSuccessful(
            Response response, boolean isErrorFatal, String request) {
        
        // Any 2xx status counts as success. Anything else either throws or shows a message and
        // returns false, depending on isErrorFatal.
        if (response.getStatus() >= 200 && response.getStatus() < 300)
            return true;
        
        final String message = 
            "FAILURE: status: " +  
            response.getStatus() + " " +  
            response.getStatusInfo().getReasonPhrase() + " Location: " + 
            request;
        if (isErrorFatal)
            throw new MachRuntimeException(message);
        displayErrorMessage("Retrieval Failure", message);
        return false;
    }

}
