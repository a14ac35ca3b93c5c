/*
 * A Swing window that connects to a remote MachRetrieval object through MachCORBAUtils. It lets
 * the user pick an action, a UUT and input files, sends the keywords read from those files to the
 * remote object, and shows the parameters and channels it returns. Radio listeners set
 * selectedAction and inputOptionSelected, then call displayNeededInputs and enableInputOptions,
 * which derive needInput and needRetrieval and enable only the matching fields. Submit runs
 * submitActionImpl, which reads files through inputFile and splits their keywords into parameters
 * and channels with validatedKeywords. It then calls one remote method and opens a modal
 * ResultsDialog that can copy the lists to the clipboard or a file. File paths go into user
 * Preferences as soon as they are chosen, while the action, input option and UUT are saved on
 * submit, so the next launch restores them.
 */
package com.britenor.mach.prog;

import com.britenor.mach.corba.KEYWORDS_RESULT;
import com.britenor.mach.corba.KEYWORD_TYPE;
import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.util.MachCORBAUtils;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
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

public class mach_setup_assistance {
	/**
	 * Preference keys under Preferences.userRoot(); each file field has its own key, so the
	 * DARTS-spec engine file and the PAM engine spec file are remembered separately.
	 */
	private static final String UUT_PREF = "com.britenor.mach.mach_setup_assistance.uut";
	private static final String RETRIEVAL_PREF = "com.britenor.mach.mach_setup_assistance.retrieval";
	private static final String KEYWORD_PREF = "com.britenor.mach.mach_setup_assistance.keyword";
	private static final String ACTION_PREF = "com.britenor.mach.mach_setup_assistance.action";
	private static final String INPUT_PREF = "com.britenor.mach.mach_setup_assistance.input";
	private static final String OUTPUT_PREF = "com.britenor.mach.mach_setup_assistance.output";
	private static final String PAMSPEC_PREF = "com.britenor.mach.mach_setup_assistance.pamspec";
	private static final String ENGSPEC_PREF = "com.britenor.mach.mach_setup_assistance.engspec";
	private static final String DARTS_DATAPOINT_PREF = "com.britenor.mach.mach_setup_assistance.darts_datapoint";
	private static final String DARTS_SPEC_PREF = "com.britenor.mach.mach_setup_assistance.darts_spec";
	private static final String DARTS_ENG_PREF = "com.britenor.mach.mach_setup_assistance.darts_eng";
	/**
	 * Each constant's name is also the action command of its radio button, which is how the
	 * constructor finds the button to reselect; NO_ACTION has no button and keeps Submit disabled.
	 */
	public enum Action {NO_ACTION, FIND_MEASURED, FIND_CALCULATED, MATCH};
	/**
	 * NO_INPUT has no radio button; it is the default when no preference is stored, and with it
	 * enableInputOptions enables none of the file fields.
	 */
	public enum InputOption {NO_INPUT, DARTS_DATAPOINT_FILE, DARTS_SPEC_FILE, PAM_SPEC_FILE, KEYWORD_FILE};
		
	/**
	 * Written only by the three action radio listeners and the constructor's restore step, and
	 * read by displayNeededInputs and submitActionImpl.
	 */
	private Action selectedAction = Action.NO_ACTION;
	/**
	 * Derived only in displayNeededInputs: MATCH sets both flags, FIND_CALCULATED only this one,
	 * FIND_MEASURED only needRetrieval.
	 */
	private boolean needInput = false;
	private boolean needRetrieval = false;
	private ButtonGroup inputOptionGroup;
	private ButtonGroup actionGroup;
	/**
	 * Has no initializer; the constructor sets it from the stored preference before
	 * enableInputOptions first reads it.
	 */
	private InputOption inputOptionSelected;
	private JComboBox<String> uutCombo;
	private JButton retrievalListSearch;
	private JTextField retrievalListText;
	private JButton dartsDatapointSearch;
	private JTextField dartsDatapointText;
	private JButton dartsSpecSearch;
	private JTextField dartsSpecText;
	private JButton dartsEngSearch;
	private JTextField dartsEngText;
	private JButton engSpecSearch;
	private JTextField engSpecText;
	private JButton keywordSearch;
	private JTextField keywordText;
	private JButton pamSpecSearch;
	private JTextField pamSpecText;
	private JButton submitButton;

	private JFrame frame;
	private MachRetrieval machRetrieval;
	private Preferences preferences;

	/**
	 * The connection must come first because setupInputs asks the remote object for UUT names; the
	 * setup calls run in this order because each adds boxes to the BoxLayout, which stacks them
	 * top to bottom in call order.
	 */
	private mach_setup_assistance(String[] args) {
		initializeConnection(args);
		
		preferences = Preferences.userRoot();
		
		frame = new JFrame("Mach Set-up Assistance");
		// Closing the window does nothing by itself; the listener routes it to exitAction so the
		// remote object is closed before the JVM exits.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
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
				
		// Action.valueOf throws IllegalArgumentException for any stored text that is not a
		// constant name; the stored value is only ever written from selectedAction.name().
		// NO_ACTION matches no button, so nothing is selected.
		selectedAction = Action.valueOf(preferences.get(ACTION_PREF, "NO_ACTION"));
		Enumeration<AbstractButton> enumeration = actionGroup.getElements();
		while(enumeration.hasMoreElements()) {
			AbstractButton ab = enumeration.nextElement();
			// setSelected does not fire ActionListeners, so the radio handlers do not run here;
			// the explicit displayNeededInputs and enableInputOptions calls below bring the fields
			// in line with the restored state.
			if(ab.getActionCommand().equals(selectedAction.name())) {
				ab.setSelected(true);
				break;
			}
		}
		
		inputOptionSelected = InputOption.valueOf(preferences.get(INPUT_PREF, "NO_INPUT"));
		enumeration = inputOptionGroup.getElements();
		while(enumeration.hasMoreElements()) {
			AbstractButton ab = enumeration.nextElement();
			if(ab.getActionCommand().equals(inputOptionSelected.name())) {
				ab.setSelected(true);
				break;
			}
		}
		displayNeededInputs();
		enableInputOptions();
	}
	
	/**
	 * Expects args[0] to be the host and args[1] the port. A wrong argument count, a non-integer
	 * port, or any exception from getMachRetrieval prints a message and exits with status 7.
	 */
	private void initializeConnection(String[] args) {
		if(args.length != 2) {
			System.err.println("Unable to launch: 2 command line arguments required.");
			System.exit(7);
		}
		int port = 0;
		try {
			port = Integer.parseInt(args[1]);
		}
		catch(NumberFormatException nfe) {
			System.err.println("2nd command line argument must be a valid integer: " + args[1]);
			System.exit(7);
		}
		try {
			machRetrieval = MachCORBAUtils.getMachRetrieval(port, args[0], "", "", 
					"MachRetrieval");
		} 
		catch(Exception e) {
			e.printStackTrace();
			System.exit(7);
		}
	}

	/**
	 * The two glues centre the button. It starts disabled and only displayNeededInputs enables it,
	 * once an action other than NO_ACTION is set.
	 */
	private void setupSubmit() {
		frame.add(Box.createVerticalStrut(10));

		Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(Box.createHorizontalGlue());
		submitButton = new JButton("Submit");
		box.add(submitButton);
		submitButton.addActionListener((event) -> submitAction());
		box.add(Box.createHorizontalGlue());
		submitButton.setEnabled(false);
	}

	/**
	 * First level stub that wraps everything in a try/catch.
	 */
	private void submitAction() {
		// Any exception from file reading or the remote calls ends up here; the user sees its
		// message, the stack trace is printed, and the window stays open for another try.
		try {
			submitActionImpl();
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(frame, "Unexpected exception: " + e.getMessage(),
					"Unexpected Exception", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private void submitActionImpl() throws Exception {
		// Saved before any validation, so the chosen action and input option persist even if the
		// submit stops at a missing UUT or file.
		preferences.put(ACTION_PREF, selectedAction.name());
		preferences.put(INPUT_PREF, inputOptionSelected.name());
		
		String uut = (String)uutCombo.getSelectedItem();
		// getSelectedItem returns null when the combo's selected index is -1, which setupInputs
		// sets when no UUT preference exists.
		if(uut == null || uut.trim().isEmpty()) {
			JOptionPane.showMessageDialog(frame, "You must select a UUT to proceed.",
					"No UUT", JOptionPane.ERROR_MESSAGE);
			return;
		}
		else {
			preferences.put(UUT_PREF, uut);
		}
		
		// Filled by validatedKeywords: index 0 holds parameter names, index 1 channel names.
		String[][] keywordList = null;
		RETRIEVAL_ITEM[] retrievalList = null;
		if(needRetrieval) {
			retrievalList = inputRetrievalList();
		}
		// When needInput holds but the option is NO_INPUT, none of these branches runs,
		// keywordList stays null and the check below returns without a dialog.
		if(needInput && inputOptionSelected == InputOption.KEYWORD_FILE) {
			keywordList = inputKeywordList();
		}
		else if(needInput && inputOptionSelected == InputOption.PAM_SPEC_FILE) {
			keywordList = inputPAM();
		}
		else if(needInput && inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE) {
			keywordList = inputDARTSDatapoint();
		}
		else if(needInput && inputOptionSelected == InputOption.DARTS_SPEC_FILE) {
			keywordList = inputDARTSSpec();
		}
		// Both readers run before either null check, so with MATCH a rejected retrieval list still
		// leads to the keyword file being read, and any of its error dialogs being shown, before
		// the return.
		if( needInput && keywordList == null) {
			return;
		}
		if(needRetrieval && retrievalList == null) {
			return;
		}
		
		String[][] results = null;
		// An empty parameters array together with an empty channels array in the result is read as
		// agreement; otherwise the returned lists are shown as what is missing.
		if(selectedAction == Action.MATCH) {
			KEYWORDS_RESULT kr = machRetrieval.match_calculated_measured(uut, keywordList[0], keywordList[1],
					retrievalList);
			if(kr.parameters.length == 0 && kr.channels.length == 0) {
				JOptionPane.showMessageDialog(frame, "Your files appear to be in good agreement.\n"
						+ "But you should still check actual results\n"
						+ "to insure correct setup.", "Agreement", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				displayResults(kr, "Needed Information Missing", "<html><pre>"
						+ "  You appear to be missing parameters and/or channels \n"
						+ "  which are needed to produce your retrieval list.\n"
						+ "  See the lists below for what is missing.<html><pre>");
			}
		}
		else if(selectedAction == Action.FIND_MEASURED) {
			// Only the retrieval list is needed here; keywordList is still null because needInput
			// is false for this action.
			KEYWORDS_RESULT kr = machRetrieval.find_measured_keywords(uut, retrievalList);
			displayResults(kr, "Needed Parameters / Channels", "<html><pre>"
					+ "  The following parameters need to be specified \n"
					+ "  and the following channels need to be measured \n"
					+ "  to produce your retrieval list.<html><pre>");			
		}
		else if(selectedAction == Action.FIND_CALCULATED) {
			// Only the keyword arrays are needed; needRetrieval is false for this action, so
			// retrievalList is null and is not passed.
			KEYWORDS_RESULT kr = machRetrieval.find_calculated_keywords(uut, keywordList[0], 
					keywordList[1]);
			displayResults(kr, "Possible Calculations", "<html><pre>"
					+ "  The following parameters and channels may be\n"
					+ "  calculated from your input parameters and\n"
					+ "  channels.<html><pre>");
		}
	}

	/**
	 * Keywords come from the spec file's "$Measured" section plus the engine spec file. Example:
	 * lines "$Measured", "N1 RPM", "$End" give N1. The section match is exact and case-sensitive.
	 * If no "$Measured" line exists, the index runs to the end and the spec file contributes
	 * nothing.
	 */
	private String[][] inputDARTSSpec() throws Exception {
		List<String> dartsList = inputFile("DARTS Spec File", dartsSpecText.getText());
		if(dartsList == null) {
			return null;
		}
		List<String> engSpecList = inputFile("Engine Specs", dartsEngText.getText());
		if(engSpecList == null) {
			return null;
		}
		int i = 0;
		while(i < dartsList.size() && !dartsList.get(i).equals("$Measured")) {
			i++;
		}
		// Steps past the "$Measured" line itself; the loop below stops at the next line starting
		// with "$" or at end of file.
		i++;
		List<String> keywords = new ArrayList<>(dartsList.size());
		while(i < dartsList.size() && !dartsList.get(i).startsWith("$")) {
			String[] tokens = dartsList.get(i).split("\\s+");
			keywords.add(tokens[0]);
			i++;
		}
		// Note we skip the first line
		for(i = 1; i < engSpecList.size(); i++) {
			String line = engSpecList.get(i).trim().toUpperCase();
			String[] tokens = line.split("\\s+");
			keywords.add(tokens[0]);
		}
		return validatedKeywords(keywords);
	}

	/**
	 * Collects keywords from two sections: the lines after the first exact "$MetaData" line up to
	 * the next "$" line, then the lines after that marker up to the following "$" line or end of
	 * file.
	 */
	private String[][] inputDARTSDatapoint() throws Exception {
		List<String> dartsList = inputFile("DARTS Datapoint", dartsDatapointText.getText());
		if(dartsList == null) {
			return null;
		}
		int i = 0;
		while(i < dartsList.size() && !dartsList.get(i).equals("$MetaData")) {
			i++;
		}
		i++;
		List<String> keywords = new ArrayList<>(dartsList.size());
		while(i < dartsList.size()) {
			String line = dartsList.get(i);
			if(line.startsWith("$")) {
				break;
			}
			// The keyword is the text from just after "keyword=" up to the next space or line end.
			// Example: "x keyword=T2 units=K" has pos 2 and pos2 12, so substring(10, 12) gives
			// "T2".
			int pos = line.indexOf("keyword=");
			int pos2 = line.indexOf(" ", pos);
			if(pos2 == -1) {
				pos2 = line.length();
			}
			keywords.add(line.substring(pos + 8, pos2));
			i++;
		}
		// Whatever marker ended the first section is skipped; the second section's lines are
		// trimmed before the same "keyword=" extraction.
		i++; // Get past the section marker line
		while(i < dartsList.size()) {
			String line = dartsList.get(i).trim();
			if(line.startsWith("$")) {
				break;
			}
			int pos = line.indexOf("keyword=");
			int pos2 = line.indexOf(" ", pos);
			if(pos2 == -1) {
				pos2 = line.length();
			}
			keywords.add(line.substring(pos + 8, pos2));
			i++;
		}
		return validatedKeywords(keywords);
	}

	/**
	 * Starts at the first line equal to "$PAMDatapoint" or "$End" and reads every line from there
	 * to the end of the file. All tokens after the first are kept except "snap" and "aver" in any
	 * case. Example: "TEMP T2 snap P2" gives T2 and P2. The marker line has only one token, so it
	 * adds nothing. The engine spec file is then read as in inputDARTSSpec.
	 */
	private String[][] inputPAM() throws Exception {
		List<String> pamSpecList = inputFile("PAM Specs", pamSpecText.getText());
		if(pamSpecList == null) {
			return null;
		}
		List<String> engSpecList = inputFile("Engine Specs", engSpecText.getText());
		if(engSpecList == null) {
			return null;
		}
		
		List<String> keywords = new ArrayList<>(pamSpecList.size());
		int i = 0;
		while(i < pamSpecList.size() && !pamSpecList.get(i).equals("$PAMDatapoint")
				&& !pamSpecList.get(i).equals("$End")) {
			i++;
		}
		while(i < pamSpecList.size()) {
			String line = pamSpecList.get(i).trim();
			String[] tokens = line.split("\\s+");
			// Note we skip the first token
			for(int j = 1; j < tokens.length; j++) {
				if(!(tokens[j].equalsIgnoreCase("snap") || tokens[j].equalsIgnoreCase("aver"))) {
					keywords.add(tokens[j]);
				}
			}
			i++;
		}
		// Note we skip the first line
		for(i = 1; i < engSpecList.size(); i++) {
			String line = engSpecList.get(i).trim().toUpperCase();
			String[] tokens = line.split("\\s+");
			keywords.add(tokens[0]);
		}
		return validatedKeywords(keywords);
	}

	/**
	 * ResultsDialog is modal and shows itself in its constructor, so this returns only after the
	 * user closes it.
	 */
	private void displayResults(KEYWORDS_RESULT kr, String title, String message) {
		new ResultsDialog(frame, kr, title, message);
	}

	/**
	 * Each remaining line is sent whole, untrimmed and in its original case, as one keyword.
	 */
	String[][] inputKeywordList() throws Exception {
		List<String> keywordList = inputFile("Keyword list", keywordText.getText());
		if(keywordList == null) {
			return null;
		}
		return validatedKeywords(keywordList);
	}

	/**
	 * Asks the remote object for retrieval items and keeps only the items where neither the item's
	 * nor its keyword's nullValue flag is set. Those names are sorted by keyword type: CHANNEL
	 * names go to channels, PARAMETER names to parameters, and any other type is dropped. The
	 * returned pair is in the order match_calculated_measured and find_calculated_keywords take
	 * it.
	 */
	private String[][] validatedKeywords(List<String> keywords) throws Exception {
		RETRIEVAL_DATA rd = machRetrieval.getRetrievalItems(keywords.toArray(new String[0]));
		RETRIEVAL_ITEM[] items = rd.retrievalItems;
		List<String> parameters = new ArrayList<>(items.length);
		List<String> channels = new ArrayList<>(items.length);
		for(RETRIEVAL_ITEM item : items) {
			if(!item.nullValue && !item.keyword.nullValue) {
				if(item.keyword.keywordType == KEYWORD_TYPE.CHANNEL) {
					channels.add(item.keyword.name);
				}
				else if(item.keyword.keywordType == KEYWORD_TYPE.PARAMETER) {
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
	 * Sends every line to getRetrievalItems. If any errors come back, the modal KeywordDialog
	 * blocks until it is closed, and the list is used only if its checkbox was ticked. All items
	 * are returned, including those that had errors.
	 */
	private RETRIEVAL_ITEM[] inputRetrievalList() throws Exception {
		List<String> retrievalList = inputFile("Retrieval list", retrievalListText.getText());
		if(retrievalList == null) {
			return null;
		}
		RETRIEVAL_DATA rd = machRetrieval.getRetrievalItems(retrievalList.toArray(new String[0]));
		String messages = processErrorMessages(retrievalList, rd);
		if(messages != null && !messages.isEmpty()) {
			KeywordDialog kd = new KeywordDialog(frame, messages, "Retrieval List Errors");
			if(!kd.proceed()) {
				return null;
			}
		}
		return rd.retrievalItems;
	}

	/**
	 * Expects rd.errorMessages to be indexed like retrievalList and at least as long. It returns
	 * an empty string when every entry is null or empty, which the caller treats as no errors.
	 */
	private String processErrorMessages(List<String> retrievalList, RETRIEVAL_DATA rd) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < retrievalList.size(); i++) {
			if(rd.errorMessages[i] != null && !rd.errorMessages[i].isEmpty()) {
				sb.append("Error: " + rd.errorMessages[i] + "\n");
			}
		}
		return sb.toString();
	}	
	
	/**
	 * @param label used for error messages.
	 * @return file content or <code>null</code> if problems reading the 
	 * 			specified file.
	 * @throws IOException if there's a problem reading the file.
	 */
	private List<String> inputFile(String label, String fileName) throws IOException {
		// A blank or whitespace-only name shows a dialog naming the label and returns null, which
		// callers treat as cancel.
		if(fileName.trim().isEmpty()) {
			JOptionPane.showMessageDialog(frame, "No file specified for " + label + "\n"
					+ "You must specify one to proceed.", "No File Specified",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		Path path = Paths.get(fileName);
		if(!Files.isReadable(path)) {
			JOptionPane.showMessageDialog(frame, "Can't read file: " + fileName + "\n"
					+ "Either it doesn't exist or isn't readable.", "File Not Readable",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Files.readAllLines decodes as UTF-8 and throws an IOException on unreadable or malformed
		// content; that exception travels up to submitAction's dialog.
		List<String> lines = Files.readAllLines(path);
		// Runs backwards so that remove(i) only shifts lines already checked. The trimmed,
		// upper-cased copy is only used for the test, so kept lines keep their original text.
		// Example: "", "  # note" and "T2" leave just "T2".
		for(int i = lines.size() - 1; i >= 0; i--) {
			String line = lines.get(i).trim().toUpperCase();
			if(line.isEmpty() || line.startsWith("#")) {
				lines.remove(i);
			}
		}
		return lines;
	}
	
	/**
	 * A MACH_EXCEPTION from the remote call shows its errorMessage and exits with status 7; other
	 * exceptions are not caught here.
	 */
	private String[] getUUTNames() {
		try {
			return machRetrieval.getUUTNames();
		} catch (MACH_EXCEPTION e) {
			JOptionPane.showMessageDialog(frame, "Error getting UUT names from DARTS:\n"
					+ e.errorMessage + "\n"
							+ "Program can not continue.",
					"Unexpected Exception", JOptionPane.ERROR_MESSAGE);
			System.exit(7);
			return null; // just here to make the compiler happy
		}
	}

	/**
	 * The longest UUT name plus two spaces becomes the prototype display value, so the combo is
	 * sized to fit every entry. Indexing uutNames[0] needs at least one name.
	 */
	private void setupInputs() {
		frame.add(Box.createVerticalStrut(20));
		
		String[] uutNames = getUUTNames();
		String longest = uutNames[0];
		for(int i = 1; i < uutNames.length; i++) {
			if(longest.length() < uutNames[i].length()) {
				longest = uutNames[i];
			}
		}
		Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(new JLabel("  UUT: "));
		uutCombo = new JComboBox<>(getUUTNames());
		uutCombo.setPrototypeDisplayValue(longest + "  ");
		box.add(uutCombo);
		box.add(Box.createHorizontalGlue());
		// With no stored UUT the index is set to -1, leaving the combo blank, and submitActionImpl
		// then refuses to proceed until one is picked.
		String uutPreference = preferences.get(UUT_PREF, null);
		if(uutPreference == null) {
			uutCombo.setSelectedIndex(-1);
		} 
		else {
			uutCombo.setSelectedItem(uutPreference);
		}
		frame.add(Box.createVerticalStrut(20));
		
		// The path fields are read-only; they change only through chooseFile or the stored
		// preference restored just after each is built.
		retrievalListText = new JTextField(30);
		retrievalListText.setEditable(false);
		retrievalListSearch = new JButton("Search");
		retrievalListSearch.addActionListener((event) -> retrievalListSearch());
		addInputFields("Retrieval list:", retrievalListText, retrievalListSearch);
		retrievalListText.setText(preferences.get(RETRIEVAL_PREF, ""));

		frame.add(Box.createVerticalStrut(20));
		inputOptionGroup = new ButtonGroup();
		// addInputOption stores the enum name as the action command, which is how the constructor
		// matches the saved option back to this button.
		JRadioButton jrb = addInputOption("Keyword list: ", inputOptionGroup, InputOption.KEYWORD_FILE);
		jrb.addActionListener((event) -> keywordFileOption());
		keywordText = new JTextField(30);
		keywordText.setEditable(false);
		// Each file field starts disabled; enableInputOptions later enables only the set that
		// belongs to the chosen option.
		keywordText.setEnabled(false);
		keywordSearch = new JButton("Search");
		keywordSearch.addActionListener((event) -> keywordSearchAction());
		addInputFields("Keyword list", keywordText, keywordSearch);
		keywordText.setText(preferences.get(KEYWORD_PREF, ""));
		
		frame.add(Box.createVerticalStrut(20));
		jrb = addInputOption("DARTS data-point file", inputOptionGroup, InputOption.DARTS_DATAPOINT_FILE);
		jrb.addActionListener((event) -> dartsDataPointFileOption());
		dartsDatapointText = new JTextField(30);
		dartsDatapointText.setEditable(false);
		dartsDatapointText.setEnabled(false);
		dartsDatapointSearch = new JButton("Search");
		dartsDatapointSearch.addActionListener((event) -> dartsDatapointSearchAction());
		addInputFields("DARTS Datapoint File", dartsDatapointText, dartsDatapointSearch);
		dartsDatapointText.setText(preferences.get(DARTS_DATAPOINT_PREF, ""));

		frame.add(Box.createVerticalStrut(20));
		jrb = addInputOption("DARTS spec file", inputOptionGroup, InputOption.DARTS_SPEC_FILE);
		jrb.addActionListener((event) -> dartsSpecFileOption());
		dartsSpecText = new JTextField(30);
		dartsSpecText.setEditable(false);
		dartsSpecText.setEnabled(false);
		dartsSpecSearch = new JButton("Search");
		dartsSpecSearch.addActionListener((event) -> dartsSpecSearchAction());
		addInputFields("DARTS Spec File", dartsSpecText, dartsSpecSearch);
		dartsSpecText.setText(preferences.get(DARTS_SPEC_PREF, ""));
		// A second file for the DARTS spec option, stored under its own preference key and kept
		// apart from the PAM option's engine spec field below.
		dartsEngText = new JTextField(30);
		dartsEngText.setEditable(false);
		dartsEngText.setEnabled(false);		
		dartsEngSearch = new JButton("Search");
		dartsEngSearch.addActionListener((event) -> dartsEngSearchAction());
		addInputFields("Eng Specs File", dartsEngText, dartsEngSearch);
		dartsEngText.setText(preferences.get(DARTS_ENG_PREF, ""));
		
		frame.add(Box.createVerticalStrut(20));
		jrb = addInputOption("PAM spec file", inputOptionGroup, InputOption.PAM_SPEC_FILE);
		jrb.addActionListener((event) -> pamSpecFileOption());
		pamSpecText = new JTextField(30);
		pamSpecText.setEditable(false);
		pamSpecText.setEnabled(false);
		pamSpecSearch = new JButton("Search");
		pamSpecSearch.addActionListener((event) -> pamSpecSearchAction());
		addInputFields("PAM spec", pamSpecText, pamSpecSearch);
		pamSpecText.setText(preferences.get(PAMSPEC_PREF, ""));

		// Belongs to the PAM spec option; enableInputOptions enables it together with the PAM spec
		// field.
		engSpecText = new JTextField(30);
		engSpecText.setEditable(false);
		engSpecText.setEnabled(false);
		engSpecSearch = new JButton("Search");
		engSpecSearch.addActionListener((event) -> engSpecSearchAction());
		addInputFields("Engine spec", engSpecText, engSpecSearch);
		engSpecText.setText(preferences.get(ENGSPEC_PREF, ""));
	}

	private void dartsSpecSearchAction() {
		chooseFile("Select a DARTS spec file", dartsSpecText, DARTS_SPEC_PREF);
	}

	private void dartsEngSearchAction() {
		chooseFile("Select an engine spec file", dartsEngText, DARTS_ENG_PREF);
	}

	private void dartsDatapointSearchAction() {
		chooseFile("Select a DARTS datapoint file", dartsDatapointText, DARTS_DATAPOINT_PREF);
	}

	private void pamSpecSearchAction() {
		chooseFile("Select a PAM spec file", pamSpecText, PAMSPEC_PREF);
	}

	private void engSpecSearchAction() {
		chooseFile("Select an Engine spec file", engSpecText, ENGSPEC_PREF);
	}

	private void keywordSearchAction() {
		chooseFile("Select a Mach keyword list file", keywordText, KEYWORD_PREF);
	}

	/**
	 * Adds one row: indented label, 10-pixel gap, path field, 10-pixel gap, Search button.
	 */
	private void addInputFields(String label, JTextField text, JButton b) {
		Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(new JLabel("  " + label));
		box.add(Box.createHorizontalStrut(10));
		box.add(text);
		box.add(Box.createHorizontalStrut(10));
		box.add(b);
	}

	/**
	 * The option handlers only set the field and refresh which inputs are enabled; the option is
	 * written to preferences on submit.
	 */
	private void dartsSpecFileOption() {
		inputOptionSelected = InputOption.DARTS_SPEC_FILE;
		enableInputOptions();
	}

	private void pamSpecFileOption() {
		inputOptionSelected = InputOption.PAM_SPEC_FILE;
		enableInputOptions();
	}

	private void dartsDataPointFileOption() {
		inputOptionSelected = InputOption.DARTS_DATAPOINT_FILE;
		enableInputOptions();		
	}
	
	private void keywordFileOption() {
		inputOptionSelected = InputOption.KEYWORD_FILE;
		enableInputOptions();
	}
	
	/**
	 * Each field and button is enabled only when needInput holds and its option is chosen.
	 * PAM_SPEC_FILE enables both the PAM and engine spec pairs, DARTS_SPEC_FILE enables both the
	 * spec and engine pairs, and NO_INPUT enables none.
	 */
	private void enableInputOptions() {
		keywordText.setEnabled(needInput && inputOptionSelected == InputOption.KEYWORD_FILE);
		keywordSearch.setEnabled(needInput && inputOptionSelected == InputOption.KEYWORD_FILE);
		
		engSpecText.setEnabled(needInput && inputOptionSelected == InputOption.PAM_SPEC_FILE);
		engSpecSearch.setEnabled(needInput && inputOptionSelected == InputOption.PAM_SPEC_FILE);
		pamSpecText.setEnabled(needInput && inputOptionSelected == InputOption.PAM_SPEC_FILE);
		pamSpecSearch.setEnabled(needInput && inputOptionSelected == InputOption.PAM_SPEC_FILE);
		
		dartsDatapointText.setEnabled(needInput && inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE);
		dartsDatapointSearch.setEnabled(needInput && inputOptionSelected == InputOption.DARTS_DATAPOINT_FILE);
		dartsSpecText.setEnabled(needInput && inputOptionSelected == InputOption.DARTS_SPEC_FILE);
		dartsSpecSearch.setEnabled(needInput && inputOptionSelected == InputOption.DARTS_SPEC_FILE);
		dartsEngText.setEnabled(needInput && inputOptionSelected == InputOption.DARTS_SPEC_FILE);
		dartsEngSearch.setEnabled(needInput && inputOptionSelected == InputOption.DARTS_SPEC_FILE);
	}

	/**
	 * Unlike addButton, this row has no left indent, so input options line up with the labels of
	 * the path fields.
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
	 * The dialog opens on the field's current path. Cancelling returns null and leaves the field
	 * and preference unchanged. Approving writes the absolute path to both straight away, so it is
	 * remembered even if Submit is never pressed.
	 */
	private File chooseFile(String title, JTextField field, String preferenceKey) {
		String fileName = field.getText().trim();
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle(title);
		jfc.setSelectedFile(new File(fileName));
		if(jfc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = jfc.getSelectedFile();
		if(f != null) {
			field.setText(f.getAbsolutePath());
			preferences.put(preferenceKey, f.getAbsolutePath());
		}
		return f;
	}

	/**
	 * Adds a centred caption, then the three action radios in the order FIND_CALCULATED,
	 * FIND_MEASURED, MATCH. clearSelection leaves none chosen, matching the NO_ACTION start state
	 * until the constructor restores a saved action.
	 */
	private void setupButtons() {
		Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(Box.createHorizontalGlue());
		box.add(new JLabel("  This assists with test cell set-up. "));
		box.add(Box.createHorizontalGlue());
		frame.add(Box.createVerticalStrut(5));

		actionGroup = new ButtonGroup();
		JRadioButton jrb = addButton("For a list of measured keywords and parameters find calculated keywords.", 
				actionGroup, Action.FIND_CALCULATED);
		jrb.addActionListener((event) -> findCalculated());
		jrb = addButton("For a Mach retrieval list find what measured keywords and parameters are needed.", 
				actionGroup, Action.FIND_MEASURED);
		jrb.addActionListener((event) -> findMeasured());
		jrb = addButton("For specified retrieval list and measured keywords and parameters see if they agree", 
				actionGroup, Action.MATCH);
		jrb.addActionListener((event) -> matchCalculatedMeasured());
		actionGroup.clearSelection();
	}
	
	/**
	 * Indents each action radio by 20 pixels and sets its action command to the enum name used for
	 * restoring.
	 */
	private JRadioButton addButton(String label, ButtonGroup bg, Action action) {
		Box box = Box.createHorizontalBox();
		frame.add(box);
		box.add(Box.createHorizontalStrut(20));
		JRadioButton jrb = new JRadioButton(label);
		bg.add(jrb);
		jrb.setActionCommand(action.name());
		box.add(jrb);
		box.add(Box.createHorizontalGlue());
		return jrb;
	}

	private void findCalculated() {
		selectedAction = Action.FIND_CALCULATED;
		displayNeededInputs();
	}

	private void findMeasured() {
		selectedAction = Action.FIND_MEASURED;
		displayNeededInputs();
	}

	private void matchCalculatedMeasured() {
		selectedAction = Action.MATCH;
		displayNeededInputs();
	}

	/**
	 * Sets up one of four states: FIND_CALCULATED needs input files only, FIND_MEASURED needs the
	 * retrieval list only, MATCH needs both, and NO_ACTION needs neither and keeps Submit
	 * disabled. The input-option radios follow needInput, and enableInputOptions is called last
	 * because the file fields depend on the new needInput.
	 */
	private void displayNeededInputs() {
		submitButton.setEnabled(selectedAction != Action.NO_ACTION);

		needInput = selectedAction == Action.MATCH || selectedAction == Action.FIND_CALCULATED;
		needRetrieval = selectedAction == Action.MATCH || selectedAction == Action.FIND_MEASURED;
		Enumeration<AbstractButton> enumeration = inputOptionGroup.getElements();
		while(enumeration.hasMoreElements()) {
			AbstractButton ab = enumeration.nextElement();
			ab.setEnabled(needInput);
		}
		retrievalListSearch.setEnabled(needRetrieval);
		retrievalListText.setEnabled(needRetrieval);
		
		enableInputOptions();
	}
	
	/**
	 * File > Exit goes through the same exitAction as closing the window; Help holds the Help and
	 * About items.
	 */
	private void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);
		JMenu menu = new JMenu("File");
		menuBar.add(menu);
		JMenuItem menuItem = new JMenuItem("Exit");
		menu.add(menuItem);
		menuItem.addActionListener((event) -> exitAction());
		
		menu = new JMenu("Help");
		menuBar.add(menu);
		menuItem = new JMenuItem("Help");
		menu.add(menuItem);
		menuItem.addActionListener((event) -> helpAction());
		menuItem = new JMenuItem("About");
		menu.add(menuItem);
		menuItem.addActionListener((event) -> aboutAction());
	}
	
	private void aboutAction() {
		JOptionPane.showMessageDialog(frame, "Mach test cell set-up assistance\n"
				+ "Help set-up test cells for Mach use", "Set-up Assistance",
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Copies the bundled help resource into the system temp directory under a fixed name,
	 * replacing any earlier copy, then asks the desktop to open it. Any failure, including a
	 * missing resource or a platform without Desktop support, is printed and shown in a dialog.
	 */
	private void helpAction() {
		try {
			Path p = Paths.get(System.getProperty("java.io.tmpdir"), "Mach_Setup_Assistance.odt");
			try(InputStream in = this.getClass().getClassLoader().getResourceAsStream("com/britenor/mach/prog/Mach_Setup_Assistance.odt")) {
				Files.copy(in, p, 
						StandardCopyOption.REPLACE_EXISTING);
			}
			Desktop.getDesktop().browse(p.toUri());
		} 
		catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame, "Error displaying help:\n" + e.getMessage(),
					"Error Displaying Help", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Reached from the Exit menu item and the window close; closes the remote object before ending
	 * the JVM with status 0.
	 */
	private void exitAction() {
		machRetrieval.close();
		System.exit(0);
	}
	
	/**
	 * setLocationRelativeTo is overridden straight away, so the dialog ends up 20 pixels right of
	 * and below the frame's top-left corner. Example: with the frame at (20, 20), the dialog goes
	 * to (40, 40).
	 */
	private void positionDialog(JDialog jd) {
		jd.setLocationRelativeTo(frame);
		Point xy = frame.getLocation();
		xy.translate(20, 20);
		jd.setLocation(xy);
	}
	/**
	 * Modal dialog whose constructor blocks until its Exit button disposes it; the caller then
	 * reads proceed(), since the checkbox keeps its state after dispose.
	 */
	private class KeywordDialog extends JDialog {
		private JCheckBox checkBox;

		KeywordDialog(JFrame frame, String text, String title) {
			// The true argument makes the dialog modal, which is why setVisible at the end of the
			// constructor blocks.
			super(frame, title, true);
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

			Box box = Box.createHorizontalBox();
			add(box);
			box.add(new JLabel("  Your keyword list had errors.  Do you wish to proceed anyway?  "));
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
			box.add(new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
			box.add(Box.createHorizontalStrut(10));

			box = Box.createHorizontalBox();
			add(box);
			JButton b = new JButton("Exit");
			box.add(b);
			// This lambda calls the dialog's own exitAction, which shadows the outer class's
			// method, so it closes the dialog and not the application.
			b.addActionListener((event) -> exitAction());

			positionDialog(this);
			pack();
			setVisible(true);
		}

		/**
		 * Only hides and releases the dialog; the application keeps running.
		 */
		private void exitAction() {
			setVisible(false);
			dispose();
		}

		/**
		 * True only if the checkbox was ticked before the dialog was closed.
		 */
		boolean proceed() {
			return checkBox.isSelected();
		}
	}

	/**
	 * Keeps the result arrays so copyAction can write them out after the constructor returns.
	 */
	private class ResultsDialog extends JDialog {
		private String[] channels;
		private String[] parameters;

		ResultsDialog(JFrame frame, KEYWORDS_RESULT kr, String title, String text) {
			super(frame, title, true);
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
			channels = kr.channels;
			parameters = kr.parameters;

			Box box = Box.createHorizontalBox();
			add(box);
			box.add(new JLabel(text));
			box.add(Box.createHorizontalGlue());

			Box horizontalBox = Box.createHorizontalBox();
			add(horizontalBox);
			horizontalBox.add(Box.createHorizontalStrut(5));
			Box verticalBox = Box.createVerticalBox();
			horizontalBox.add(verticalBox);
			verticalBox.add(new JLabel("Parameters"));
			JList<String> parametersJList = new JList<String>(kr.parameters);
			// Both lists ask for 25 visible rows, and the scroll panes handle longer lists.
			parametersJList.setVisibleRowCount(25);
			// Disabled so entries cannot be selected; the lists are for display only.
			parametersJList.setEnabled(false);
			verticalBox.add(new JScrollPane(parametersJList));
			verticalBox.add(Box.createVerticalGlue());

			horizontalBox.add(Box.createHorizontalStrut(15));
			verticalBox = Box.createVerticalBox();
			horizontalBox.add(verticalBox);
			horizontalBox.add(Box.createHorizontalStrut(5));
			verticalBox.add(new JLabel("Channels"));
			JList<String> channelsJList = new JList<String>(kr.channels);
			channelsJList.setVisibleRowCount(25);
			channelsJList.setEnabled(false);
			verticalBox.add(new JScrollPane(channelsJList));
			verticalBox.add(Box.createVerticalGlue());

			box.add(Box.createHorizontalGlue());
			
			add(Box.createVerticalStrut(15));
			box = Box.createHorizontalBox();
			add(box);
			box.add(Box.createHorizontalGlue());		
			JButton b = new JButton("Copy to clipboard");
			box.add(b);
			b.addActionListener((event) -> copyAction(true));
			box.add(Box.createHorizontalGlue());		
			b = new JButton("Copy to file");
			box.add(b);
			b.addActionListener((event) -> copyAction(false));
			box.add(Box.createHorizontalGlue());
			
			add(Box.createVerticalStrut(15));
			box = Box.createHorizontalBox();
			add(box);
			b = new JButton("Exit");
			box.add(b);
			b.addActionListener((event) -> exitAction());
			
			positionDialog(this);
			pack();
			setVisible(true);
		}

		/**
		 * Builds "# Parameters", one name per line, a blank line, "# Channels", then one name per
		 * line. Example: parameters P1 and channels C1 give "# Parameters", "P1", "", "#
		 * Channels", "C1". The header lines start with "#", so inputFile would drop them if the
		 * output were read back as a keyword list.
		 */
		private void copyAction(boolean copyToClipboard) {
			StringBuilder sb = new StringBuilder();
			sb.append("# Parameters\n");
			for(String s : parameters) {
				sb.append(s).append(System.lineSeparator());
			}
			sb.append("\n# Channels\n");
			for(String s : channels) {
				sb.append(s).append(System.lineSeparator());
			}
			if(copyToClipboard) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection transferable = new StringSelection(sb.toString());
				// The StringSelection serves as both the clipboard contents and its owner.
				clipboard.setContents(transferable, transferable);
				JOptionPane.showMessageDialog(frame, "Successfully copied to clipboard.",
						"Copied", JOptionPane.PLAIN_MESSAGE);
			}
			else {
				JFileChooser jfc = new JFileChooser();
				jfc.setDialogTitle("Specify Output File");
				// The first save defaults to the user's home directory; later saves start at the
				// last file written.
				File f = new File(preferences.get(OUTPUT_PREF, System.getProperty("user.home")));
				jfc.setSelectedFile(f);
				if(jfc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				
				f = jfc.getSelectedFile();
				// Any answer other than Yes keeps the existing file and cancels the write.
				if(Files.exists(f.toPath())) {
					if(JOptionPane.showConfirmDialog(frame, "This files exists. Overwrite (Y/N)",
							"File Exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return;
					}
				}
				
				// The path is stored before writing, so it is remembered even if the write fails.
				preferences.put(OUTPUT_PREF, f.getAbsolutePath());
				
				PrintWriter pw;
				try {
					// Only opening the file can raise the IOException caught below; PrintWriter
					// records later write errors internally rather than throwing them.
					pw = new PrintWriter(new FileWriter(f));
					pw.print(sb.toString());
					pw.close();	
					JOptionPane.showMessageDialog(frame, "File successfully output", "Success",
							JOptionPane.PLAIN_MESSAGE);
				}
				catch (IOException e) {
					JOptionPane.showMessageDialog(frame, "IO error: " + e.getMessage(), "Error Writing File",
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Closes only this dialog, which unblocks displayResults.
		 */
		private void exitAction() {
			setVisible(false);
			dispose();
		}
	}
	
	/**
	 * <p>Usage java com.britenor.mach.prog.mach_setup_assistance DARTS_host_name port_number
	 * </p>
	 * @param args
	 *            <p>args[0]: a string containing the address or name of the 
	 * 			  host server that contains the DARTS database
	 * 			  </p>
	 * 
	 *            <p>args[1] a string containing the port number assigned
	 *            to the CORBA NameService</p>            
	 */
	public static void main(String[] args) {
		// The constructor connects, builds and shows the window; main then returns while the Swing
		// event thread keeps the program running until exitAction.
		new mach_setup_assistance(args);
	}
}
