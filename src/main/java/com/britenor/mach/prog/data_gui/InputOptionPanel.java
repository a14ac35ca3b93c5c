/*
 * Builds the Swing form that gathers the inputs for a data request: a dataset name or a data file
 * as the source, a retrieval list file (or, in diagnose mode, a single keyword), and an optional
 * overrides file. The constructor stacks the rows in a vertical BoxLayout and restores earlier
 * choices from Prefs. It hands the two source radio buttons to a CoordinatePanel, which is shown
 * only outside diagnose mode. The browse actions write choices back to Prefs.
 * validateRetrievalItems checks the list file through DataGUIAbstract and reports the outcome in
 * dialogs. populateResults re-reads every chosen file at call time and fills a
 * RetrievalInputs.Builder, delegating the coordinate values to the CoordinatePanel.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Each String constant below is a key that the panel passes to MachLib.getMsg; its I18NMessage
 * annotation pairs the key with English text in the MachBundle bundle.
 */
@I18NResourceBundle(baseName="MachBundle")
public class InputOptionPanel extends JPanel {
	
	
	@I18NMessage("Request Information")
	public static final String BORDER_TITLE = "InputOptionPanel.borderTitle";
	@I18NMessage("Specify the data you want to retrieve.")
	public static final String BORDER_DESCRIPTION = "InputOptionPanel.borderDescription";
	@I18NMessage("Dataset: ")
	public static final String DATASET_LABEL = "InputOptionPanel.datasetLabel";
	@I18NMessage("Keyword: ")
	public static final String KEYWORD_LABEL = "InputOptionPanel.keywordLabel";
	@I18NMessage("Search")
	public static final String DATASET_BUTTON = "InputOptionPanel.datasetButton";
	@I18NMessage("Data file: ")
	public static final String DATA_FILE_LABEL = "InputOptionPanel.dataFileLabel";
	@I18NMessage("Browse")
	public static final String DATA_FILE_BROWSE = "InputOptionPanel.dataFileBrowse";
	@I18NMessage("Retrieval list file: ")
	public static final String RETRIEVAL_LIST_LABEL = "InputOptionPanel.retrievalListLabel";
	@I18NMessage("Browse")
	public static final String RETRIEVAL_LIST_BROWSE = "InputOptionPanel.retrievalListBrowse";
	@I18NMessage("Build")
	public static final String RETRIEVAL_LIST_BUILD = "InputOptionPanel.retrievalListBuild";
	@I18NMessage("Validate")
	public static final String RETRIEVAL_LIST_VALIDATE = "InputOptionPanel.retrievalListValidate";
	@I18NMessage("Overrides file (optional): ")
	public static final String OVERRIDES_LABEL = "InputOptionPanel.overridesLabel";
	@I18NMessage("Browse")
	public static final String OVERRIDES_BROWSE = "InputOptionPanel.overridesBrowse";
	@I18NMessage("Clear")
	public static final String OVERRIDES_CLEAR = "InputOptionPanel.overridesClear";
	@I18NMessage("No retrieval items have been specified")
	public static final String NO_RETRIEVAL_ITEMS = "InputOptionPanel.noRetrievalItems";
	@I18NMessage("Missing retrieval items")
	public static final String NO_RETRIEVAL_ITEMS_TITLE = "InputOptionPanel.noRetrievalItemsTitle";
	@I18NMessage("Select data file format: ")
	public static final String FILE_FORMAT_LABEL = "InputOptionPanel.fileFormatLabel";
	@I18NMessage("Validation Successful")
	public static final String VALIDATION_SUCCESS_TITLE = "InputOptionPanel.validationSuccessTitle";
	@I18NMessage("Your keywords validated successfully.")
	public static final String VALIDATION_SUCCESS = "InputOptionPanel.validationSuccess";
	@I18NMessage("An error caused validation results to fail.")
	public static final String NO_VALIDATION_RESULTS= "InputOptionPanel.noValidationResults";
	@I18NMessage("There were errors in your keyword file:")
	public static final String VALIDATION_ERROR_TITLE = "InputOptionPanel.validationErrorTitle";
	@I18NMessage("No valid file format was selected")
	public static final String INVALID_FILE_FORMAT = "InputOptionPanel.invalidFileFormat";
	@I18NMessage("Invalid file format selected")
	public static final String INVALID_FILE_FORMAT_TITLE = "InputOptionPanel.invalidFileFormatTitle";
	
	/**
	 * Set once in the constructor. It decides whether the retrieval-list row or the keyword row is
	 * built, whether the coordinate panel is added, and how populateResults fills the builder.
	 */
	private boolean diagnoseMode;
	private JTextField datasetField;
	private JTextField keywordField;
	private JTextField dataFileField;
	/**
	 * Created only when not in diagnose mode, while keywordField is created only in diagnose mode,
	 * so which of the two exists depends on diagnoseMode.
	 */
	private JTextField retrievalListFileField;
	private JTextField overridesField;
	/**
	 * Owner window for every dialog and file chooser this panel opens.
	 */
	private JFrame parent;
	/**
	 * Built after both radio rows exist, because it receives the lists of selector buttons.
	 */
	private CoordinatePanel coordinatePanel;
	/**
	 * Both radios share one ButtonGroup, so at most one source is selected; both stay unselected
	 * when no saved choice matches.
	 */
	private JRadioButton datasetNameRadio;
	private JRadioButton dataFileRadio;

	public InputOptionPanel(final JFrame frame, final DataGUIAbstract data, boolean diagnoseMode) {
		
		parent = frame;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.diagnoseMode = diagnoseMode;
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), MachLib.getMsg(BORDER_TITLE)));
		Box box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel(MachLib.getMsg(BORDER_DESCRIPTION)));
		box.add(Box.createHorizontalGlue());
		
		
		
		add(Box.createVerticalStrut(15));
		// dataset/coordinate choice section
		box = Box.createHorizontalBox();
		add(box);
		
		// One group spans the dataset row and the data-file row, making the two sources mutually
		// exclusive.
		ButtonGroup dataSetGroup = new ButtonGroup();
		
		// Each selector list holds just one radio; the lists are passed to CoordinatePanel at
		// construction.
		List<AbstractButton> datasetSelectors = new ArrayList<AbstractButton>();
		datasetNameRadio = GUILib.addRadio(MachLib.getMsg(DATASET_LABEL), box, dataSetGroup, null);
		datasetSelectors.add(datasetNameRadio);
		datasetField = new JTextField(30);
		// Capping the maximum size at the preferred size stops the horizontal BoxLayout from
		// stretching the field across the row.
		datasetField.setMaximumSize(datasetField.getPreferredSize());
		// Not editable; the text changes only through the search dialog.
		datasetField.setEditable(false);
		box.add(datasetField);
		box.add(Box.createHorizontalStrut(15));

		JButton button = new JButton(MachLib.getMsg(DATASET_BUTTON));
		box.add(button);
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				DatasetSearch datasetSearch = new DatasetSearch(frame,
						data.getAvailableDatasets(), data.getDatasetPropertyNames());
				// The selection is read right after DatasetSearch is constructed; a null result
				// leaves the current dataset text unchanged.
				if (datasetSearch.getSelectedString() != null) {
					datasetField.setText(datasetSearch.getSelectedString());
				}
			}
		});
		
		box.add(Box.createHorizontalGlue());
		
		// or label
		add(GUILib.orLabel(6));
		
		// new box for file
		box = Box.createHorizontalBox();
		add(box);
		
		List<AbstractButton> fileSelectors = new ArrayList<AbstractButton>();
		dataFileRadio =GUILib.addRadio(MachLib.getMsg(DATA_FILE_LABEL), box, dataSetGroup, null);
		fileSelectors.add(dataFileRadio);
		dataFileField = new JTextField(30);
		dataFileField.setMaximumSize(dataFileField.getPreferredSize());
		dataFileField.setEditable(false);
		// The saved path is loaded into the coordinate panel later in the constructor, once that
		// panel exists.
		dataFileField.setText(Prefs.getFile("dataFile", ""));
		box.add(dataFileField);
		box.add(Box.createHorizontalStrut(15));


		button = new JButton(MachLib.getMsg(DATA_FILE_BROWSE));
		box.add(button);
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The field coordinatePanel is still null when this listener is created, but it is
				// read at click time, after the constructor has assigned it.
				browseDataFiles(data, coordinatePanel);
			}

			
		});
		
		box.add(Box.createHorizontalGlue());
		
		// blank label there so that we have vertical split
		add(new JLabel(" "));
		
		// retrieval list/keyword section
		
		box = Box.createHorizontalBox();
		add(box);
		// handle the different keyword branches on retrieval/diagnose mode
		if (!diagnoseMode) {
			box.add(new JLabel(MachLib.getMsg(RETRIEVAL_LIST_LABEL)));
			retrievalListFileField = new JTextField(30);
			retrievalListFileField.setMaximumSize(retrievalListFileField.getPreferredSize());
			retrievalListFileField.setEditable(false);
			// Restored from the "retrievalFile" preference, which the Browse action below updates.
			retrievalListFileField.setText(Prefs.get("retrievalFile",""));
			box.add(retrievalListFileField);
			box.add(Box.createHorizontalStrut(15));
			
			button = new JButton(MachLib.getMsg(RETRIEVAL_LIST_BROWSE));
			box.add(button);
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					int returnValue = chooser.showOpenDialog(frame);
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						retrievalListFileField.setText(chooser.getSelectedFile().getAbsolutePath());
						// The preference is written only on approval; cancelling keeps both the
						// field and the saved path.
						Prefs.put("retrievalFile", retrievalListFileField.getText());
					}
				}
			});
			box.add(Box.createHorizontalStrut(15));
		
			button = new JButton(MachLib.getMsg(RETRIEVAL_LIST_VALIDATE));
			box.add(button);
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// With an empty path the click does nothing and shows no dialog, unlike a
					// direct call to validateRetrievalItems, which reports missing items.
					if (!retrievalListFileField.getText().isEmpty()) {
						validateRetrievalItems(true, data);
					}
				}
			});
			
			// add build button to popup list builder
			box.add(Box.createHorizontalStrut(15));
			
			button = new JButton(MachLib.getMsg(RETRIEVAL_LIST_BUILD));
			box.add(button);
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println("Implement retrieval list building");
				}
			});
			
			box.add(Box.createHorizontalGlue());
			// disable for the moment
			button.setEnabled(false);
			
			
		} else {
			// keyword for diagnose mode
			Box tinyBox = Box.createHorizontalBox();
			box.add(tinyBox);
			
			tinyBox.add(new JLabel(MachLib.getMsg(KEYWORD_LABEL)));
			keywordField = new JTextField(30);
			// Restored from the "diagnoseKeyword" preference; populateResults saves it again only
			// when it is non-empty.
			keywordField.setText(Prefs.get("diagnoseKeyword", ""));
			tinyBox.add(keywordField);
			tinyBox.add(Box.createHorizontalGlue());
		}
		

		// blank label there so that we have vertical split
		add(new JLabel(" "));
		
		// Built in both modes because the saved data file and radio choice are applied to it
		// below, even though it is added to the layout only outside diagnose mode.
		coordinatePanel = new CoordinatePanel(datasetSelectors, fileSelectors, data, frame);
		
		// A saved data file that cannot be read is cleared from the field.
		if (!dataFileField.getText().isEmpty()) {
			try {
				// The format comes from the "dataFileFormat" preference and is "" if none was
				// saved. Only IOException is caught here; other exceptions from setInputFile
				// propagate out of the constructor.
				coordinatePanel.setInputFile(Prefs.get("dataFileFormat", ""), 
						Files.readAllLines(Paths.get(dataFileField.getText())), data);
			} catch (IOException e) {
				e.printStackTrace();
				dataFileField.setText("");
			}
		}
		
		// Only "dataSet" or "dataFile" restore a selection. Any other value, including the default
		// "", leaves both radios unselected and does not call enableComponents.
		String dataRadio = Prefs.get("dataRadio", "");
		if ("dataSet".equals(dataRadio)) {
			datasetNameRadio.setSelected(true);
			coordinatePanel.enableComponents(true);
		} else if ("dataFile".equals(dataRadio)) {
			dataFileRadio.setSelected(true);
			coordinatePanel.enableComponents(false);
		}
		
		
		// only add this panel if we are not in diagnose mode
		if (!diagnoseMode) {
			add(coordinatePanel);
		}
		
		
		// blank label there so that we have vertical split
		add(new JLabel(" "));

		box = Box.createHorizontalBox();
		add(box);
	    box.add(new JLabel(MachLib.getMsg(OVERRIDES_LABEL)));
		overridesField = new JTextField(30);
		overridesField.setMaximumSize(overridesField.getPreferredSize());
		// Not editable and not restored from Prefs, so the overrides path starts empty for each
		// new panel.
		overridesField.setEditable(false);
		box.add(overridesField);
		box.add(Box.createHorizontalStrut(15));

		JButton overridesBrowseButton = new JButton(MachLib.getMsg(OVERRIDES_BROWSE));
		box.add(overridesBrowseButton);
		overridesBrowseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				int returnValue = chooser.showOpenDialog(frame);
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					// Unlike the other browse actions, this path is not saved to Prefs.
					overridesField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});

		box.add(Box.createHorizontalStrut(15));

		JButton overridesClearButton = new JButton(MachLib.getMsg(OVERRIDES_CLEAR));
		box.add(overridesClearButton);
		overridesClearButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty field makes populateResults skip overrides entirely.
				overridesField.setText("");
			}
		});

		box.add(Box.createHorizontalGlue());
	}
	
	/**
	 * Returns true only when the path is non-empty, the file reads, data returns a non-null array,
	 * and every entry is null or empty. Example: a result of {"", null} counts as success, while
	 * {"bad"} shows one error line and returns false. If reading throws, validationErrors stays
	 * null, so the dialog lists both the exception message and NO_VALIDATION_RESULTS.
	 */
	public boolean validateRetrievalItems(boolean showSuccess, DataGUIAbstract data) {
		String[] validationErrors = null;
		if (retrievalListFileField.getText() ==null || retrievalListFileField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(
					parent,
					MachLib.getMsg(NO_RETRIEVAL_ITEMS),
					MachLib.getMsg(NO_RETRIEVAL_ITEMS_TITLE),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} 
		List<String> errors = new ArrayList<>();
		try {
			validationErrors = data.validateRetrievalItems(Files.readAllLines(Paths.get(retrievalListFileField.getText())));
		} catch (Exception ex) {
			errors.add(ex.getMessage());
		}
		if (validationErrors != null) {
			for (String s: validationErrors) {
				if (s != null && !s.isEmpty()) {
					errors.add(s);
				}
			}
		} else {
			errors.add(MachLib.getMsg(NO_VALIDATION_RESULTS));
		}
		if (!errors.isEmpty()) {
			GUILib.showTextAreaDialog(MachLib.getMsg(VALIDATION_ERROR_TITLE), errors.toArray(new String[0]), parent);
			return false;
			
		} else {
			// Passing false lets a caller validate silently and rely on the return value alone.
			if (showSuccess){
				JOptionPane.showMessageDialog(parent, MachLib.getMsg(VALIDATION_SUCCESS), MachLib.getMsg(VALIDATION_SUCCESS_TITLE), 
						JOptionPane.INFORMATION_MESSAGE);
			}
			return true;
		}
	}

	/**
	 * Returns null if diagnose mode is active and no diagnose keyword was entered.
	 */
	public RetrievalInputs.Builder populateResults() throws Exception {

		RetrievalInputs.Builder builder = null;
		// There are three cases. Outside diagnose mode with a list path, the builder starts from
		// the file's lines. In diagnose mode, the keyword becomes a one-item list, or the method
		// returns null after a dialog. Outside diagnose mode with an empty path, the builder
		// starts from null.
		if (!diagnoseMode && !retrievalListFileField.getText().isEmpty()) {
			builder = new RetrievalInputs.Builder(Files.readAllLines(Paths.get(retrievalListFileField.getText())));
		} else {
			if (diagnoseMode && keywordField.getText().isEmpty()) {
				JOptionPane.showMessageDialog(parent,"No diagnose keyword specified", "Missing keyword",JOptionPane.ERROR_MESSAGE);
				return null;
			} else if (diagnoseMode && !keywordField.getText().isEmpty()) {
				// This is the only place the diagnose keyword is saved, so it persists only after
				// a successful populate.
				Prefs.put("diagnoseKeyword",keywordField.getText());
				List<String> retrievalList = new ArrayList<>(1);
				retrievalList.add(keywordField.getText());
				builder = new RetrievalInputs.Builder(retrievalList);
			} else {
				// retrieval list file is empty
				builder = new RetrievalInputs.Builder(null);
			}
		}
		if (!overridesField.getText().isEmpty()) {
			// The overrides file's lines are joined by GUILib.arrayToString and passed to the
			// builder as a single string.
			builder.setOverrides(GUILib.arrayToString(Files.readAllLines(Paths.get(overridesField.getText())).toArray(new String[0])));
		}

		// The dataset name is set even when its text is empty. Because the radios are exclusive,
		// at most one of these two source branches runs, and neither runs when no radio is
		// selected.
		if (datasetNameRadio.isSelected()) {
			builder.setDataSetName(datasetField.getText());
			
		} 
		if (dataFileRadio.isSelected() && !dataFileField.getText().isEmpty()) {
			// The file is re-read from disk on each call. The format comes from the saved
			// preference, which browseDataFiles updates only after a successful load.
			builder.setFileContents(Files.readAllLines(Paths.get(dataFileField.getText()))).setFileType(Prefs.get("dataFileFormat", ""));
		}
		if (diagnoseMode) {
			// if we are in diagnose mode, we don't specify coordinates, but we don't allow "" in there
			builder.setIndexes("1","1");
		} else {
			// Outside diagnose mode, the coordinate panel writes its own index values into the
			// builder.
			coordinatePanel.populateResults(builder);
		}
		return builder;
	}

	/**
	 * Opens a file chooser with an added format combo box and repeats only when the user approves
	 * a file with a blank format while formats are available. A cancel, a successful load, or a
	 * failed load ends the loop.
	 */
	private void browseDataFiles(final DataGUIAbstract data, final CoordinatePanel coordinatePanel) {
			final JComboBox<String> comboBox = new JComboBox<>();
			
			// add a blank option since we don't require format here
			String[] dataFileTypes = data.getFileTypes();
			// One extra slot holds a blank first entry. Example: formats {A, B} become {"", A, B}.
			String[] fileTypes = new String[data.getFileTypes().length + 1];
			fileTypes[0] = "";
			// j trails i by one, copying each data format into the slot after it.
			for (int i=1,j=0;i<fileTypes.length;i++,j++) {
				fileTypes[i] = dataFileTypes[j];
			}
			comboBox.setModel(new DefaultComboBoxModel<String>(fileTypes));
			// If the saved format is not in the list, this leaves the blank first entry selected,
			// because the combo box is not editable.
			comboBox.setSelectedItem(Prefs.get("dataFileFormat", ""));
			
	
			boolean tryAgain = false;
			do {
				tryAgain = false;
				// initialize rewires the chooser's own component tree. It takes child 3 of the
				// chooser, then child 3 of that panel, keeps that panel's first two children, and
				// re-adds them after the label and combo box. The same combo box instance is
				// reused on every retry, so its selection carries over.
				JFileChooser chooser = new JFileChooser() {
			        public JFileChooser initialize() {
			        	  JPanel panel1 = (JPanel) getComponent(3);
			        	  JPanel panel2 = (JPanel) panel1.getComponent(3);
			              Component c1 = panel2.getComponent(0);
			              Component c2 = panel2.getComponent(1);
			              panel2.removeAll();
			              // insert the file format selector ahead of the chooser's own controls
			              panel2.add(new JLabel(MachLib.getMsg(FILE_FORMAT_LABEL)));
			              panel2.add(comboBox);
			              panel2.add(c1);
			              panel2.add(c2);
			          return this;
			        }
			      }.initialize();
	
				// Opens in the directory saved by the last approved choice.
				chooser.setCurrentDirectory(new File(Prefs.getFile("dataFileDirectory","")));
				if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
					String fileType = comboBox.getSelectedItem().toString();
					// A blank format is accepted only when data offers no formats, in which case
					// the list is just {""}.
					if (fileType.isEmpty() && dataFileTypes.length>0) {
						// null file type is invalid when valid file types exist
						tryAgain = true;
						JOptionPane.showMessageDialog(parent, MachLib.getMsg(INVALID_FILE_FORMAT), MachLib.getMsg(INVALID_FILE_FORMAT_TITLE),JOptionPane.ERROR_MESSAGE);
						// this will cause filechooser to get reevaluated
						continue;
					}
					// Kept so the field can revert if the new file fails to load.
					final String previousDataFile = dataFileField.getText();
					dataFileField.setText(chooser.getSelectedFile().getAbsolutePath());
					// The directory is saved before the load attempt, so it is kept even when
					// loading fails.
					Prefs.put("dataFileDirectory", chooser.getSelectedFile().getParent());
					final String dataFileType = comboBox.getSelectedItem().toString();
					try {
						coordinatePanel.setInputFile(dataFileType, 
								Files.readAllLines(Paths.get(dataFileField.getText())), data);
						// The format and file preferences are written only after setInputFile
						// succeeds.
						Prefs.put("dataFileFormat", dataFileType);
						Prefs.put("dataFile", dataFileField.getText());
					} catch (Exception ex) {
						// On failure the old path returns and the message is shown. tryAgain is
						// still false, so the chooser does not reopen.
						dataFileField.setText(previousDataFile);
						GUILib.showTextAreaDialog(MachLib.getMsg(VALIDATION_ERROR_TITLE), new String[]{ex.getMessage()}, parent);
					}
				}
			} while (tryAgain);
		}

}
