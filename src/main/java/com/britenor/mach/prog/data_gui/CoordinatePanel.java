/*
 * Lays out three alternative ways to pick data points, one per row: a keyword with units and a
 * values list, a start and end date, or a start and end file index. Each row starts with a radio
 * button, and all three share one button group. Every control starts disabled. Listeners on the
 * caller's dataset and file buttons then switch between the keyword row and the file-index row.
 * Choosing a keyword reloads the units list from the data provider. setInputFile fills the index
 * lists, and populateResults copies the selected row's values into a RetrievalInputs builder.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 *
 * Contains the panel to choose coordinates related to the retrieved data.
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class CoordinatePanel extends JPanel {

	/**
	 * Each constant is a message key passed to MachLib.getMsg to label a control; the annotation
	 * holds the text for that key in MachBundle.
	 */
	@I18NMessage("Keyword values list: ")
	public static final String KEYWORD_RANGE_RADIO = "CoordinatePanel.keywordRangeRadio";

	@I18NMessage("Dates")
	public static final String DATE_RANGE_RADIO = "CoordinatePanel.dateRangeRadio";

	@I18NMessage(":  Start: ")
	public static final String START_DATE_LABEL = "CoordinatePanel.startDateLabel";

	@I18NMessage("     End: ")
	public static final String END_DATE_LABEL = "CoordinatePanel.endDateLabel";

	@I18NMessage("Date format: mm/dd/yyyy hh:mm")
	public static final String DATE_FORMAT_LABEL = "CoordinatePanel.dateFormatLabel";

	@I18NMessage(" to ")
	public static final String DATE_TO_LABEL = "CoordinatePanel.dateToLabel";

	@I18NMessage("File index: ")
	public static final String FILE_INDEX_LABEL = "CoordinatePanel.fileIndexLabel";

	private JComboBox<String> keywords;
	private JComboBox<String> units;
	private JTextField coordinatesField;
	private JComboBox<Object> startIndex;
	private JComboBox<Object> endIndex;
	private DateTimeField startDate;
	private DateTimeField endDate;
	/**
	 * These three radios are the only members of one group. populateResults chooses which values
	 * to send by checking which radio is selected.
	 */
	private JRadioButton keywordRangeButton;
	private JRadioButton dateButton;
	private JRadioButton fileButton;

	/**
	 * Constructor. Create and lay out all of the controls.
	 *
	 * @param dataset
	 *            a collection of buttons that determine if the dataset file
	 *            will be registered with the provider
	 * @param file
	 *            a collection of buttons that determine if the file will be
	 *            registered with the provider
	 * @param data
	 *            data provider that is that subject of the diagnostic request
	 *            that will be generated
	 */
	public CoordinatePanel(Collection<AbstractButton> dataset, Collection<AbstractButton> file, final DataGUIAbstract data, final JFrame parent) {
		// The empty array makes both index combos start with no entries, so no index range can be
		// read until setInputFile fills them.
		final Object[] fileIndexes = {};
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		Box box = Box.createHorizontalBox();
		add(box);
		final ButtonGroup datapointButtonGroup = new ButtonGroup();
		keywordRangeButton = GUILib.addRadio(MachLib.getMsg(KEYWORD_RANGE_RADIO), box, datapointButtonGroup, null);
		keywordRangeButton.setEnabled(false);
		keywords = new JComboBox<>(data.getNumericKeywords());
		box.add(keywords);
		keywords.setEnabled(false);
		box.add(Box.createHorizontalStrut(15));
		// The preferred keyword is selected before setUnitsComboBox runs, so the first units list
		// matches it; getNumericKeywords must return at least one keyword, because
		// setUnitsComboBox calls toString on the selected item.
		String preferredKeyword = data.getPreferredNumericKeyword();
		if (preferredKeyword != null) {
			keywords.setSelectedItem(preferredKeyword);
		}
		// This one-entry model is replaced at once by setUnitsComboBox on the next line.
		units = new JComboBox<>(new String[] { "" });
		setUnitsComboBox(data);
		box.add(units);
		units.setEnabled(false);
		box.add(Box.createHorizontalStrut(15));
		// The listener is added after the initial selection, so that selection does not fire it;
		// the units for the starting keyword come from the explicit call above.
		keywords.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				setUnitsComboBox(data);
			}
		});
		coordinatesField = new JTextField(30);
		// Capping the maximum size at the preferred size keeps the horizontal box from stretching
		// the field across the row.
		coordinatesField.setMaximumSize(coordinatesField.getPreferredSize());
		box.add(coordinatesField);
		coordinatesField.setEnabled(false);
		box.add(Box.createHorizontalGlue());
		add(GUILib.orLabel(6));

		box = Box.createHorizontalBox();
		add(box);
		dateButton = GUILib.addRadio(MachLib.getMsg(DATE_RANGE_RADIO), box, datapointButtonGroup, null);
		dateButton.setEnabled(false);
		startDate = new DateTimeField(MachLib.getMsg(START_DATE_LABEL), parent);
		box.add(startDate);
		startDate.setEnabled(false);
		endDate = new DateTimeField(MachLib.getMsg(END_DATE_LABEL), parent);
		box.add(endDate);
		endDate.setEnabled(false);
		box.add(Box.createHorizontalGlue());

		box = Box.createHorizontalBox();
		add(box);
		box.add(Box.createHorizontalStrut(20));
		box.add(new JLabel(MachLib.getMsg(DATE_FORMAT_LABEL)));
		box.add(Box.createHorizontalGlue());
		add(GUILib.orLabel(6));

		box = Box.createHorizontalBox();
		add(box);
		fileButton = GUILib.addRadio(MachLib.getMsg(FILE_INDEX_LABEL), box, datapointButtonGroup, null);
		fileButton.setEnabled(false);
		// setInputFile casts both index models to DefaultComboBoxModel, so each combo must keep a
		// model of that class.
		startIndex = new JComboBox<>(new DefaultComboBoxModel(fileIndexes));
		box.add(startIndex);
		startIndex.setEnabled(false);
		box.add(Box.createHorizontalStrut(15));
		box.add(new JLabel(MachLib.getMsg(DATE_TO_LABEL)));
		box.add(Box.createHorizontalStrut(15));
		endIndex = new JComboBox<>(new DefaultComboBoxModel(fileIndexes));
		box.add(endIndex);
		endIndex.setEnabled(false);
		box.add(Box.createHorizontalStrut(15));
		box.add(Box.createHorizontalGlue());

		// A dataset button turns on the keyword row and turns off the file-index row, and stores
		// "dataSet" under "dataRadio" in Prefs; a file button does the reverse and stores
		// "dataFile".
		for (AbstractButton button : dataset) {
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Prefs.put("dataRadio", "dataSet");
					enableComponents(true);
				}
			});
		}
		for (AbstractButton button : file) {
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Prefs.put("dataRadio", "dataFile");
					enableComponents(false);
				}
			});
		}
	}

	/**
	 * True enables the keyword row and disables the file-index row; false does the reverse. The
	 * date row is not touched, and no radio's selection is changed.
	 */
	void enableComponents(boolean enabled) {
		keywordRangeButton.setEnabled(enabled);
		keywords.setEnabled(enabled);
		units.setEnabled(enabled);
		coordinatesField.setEnabled(enabled);
		fileButton.setEnabled(!enabled);
		startIndex.setEnabled(!enabled);
		endIndex.setEnabled(!enabled);
	}

	/**
	 * Element 1 of the provider's answer becomes the list of choices, and element 0, if present,
	 * names the default. With the sample provider, "POINT" gives choices NONE and COUNT with NONE
	 * selected. "CMP_OT_T" has no default, so the new model keeps its first entry, DEG_F.
	 */
	private void setUnitsComboBox(DataGUIAbstract data) {
		String[][] unitList = data.getPossibleUnits(keywords.getSelectedItem().toString());
		units.setModel(new DefaultComboBoxModel<String>(unitList[1]));
		if (unitList[0] != null && unitList[0][0] != null) {
			units.setSelectedItem(unitList[0][0]);
		}
	}

	/**
	 * Populate the retrieval inputs with values derived from the enabled
	 * controls.
	 *
	 * @param builder
	 *            builder for a RetrievalInputs object
	 *
	 * @return a reference to the builder
	 * @throws Exception
	 */
	public RetrievalInputs.Builder populateResults(RetrievalInputs.Builder builder) throws Exception {
		// The group allows at most one selected radio, so at most one setter below runs; if none
		// is selected the builder comes back unchanged.
		if (dateButton.isSelected()) {
			// DateTimeField.getValue returns null when the text does not parse, so either date
			// passed here may be null.
			builder.setDates(startDate.getValue(), endDate.getValue());
		}
		if (keywordRangeButton.isSelected()) {
			builder.setCoordinates(keywords.getSelectedItem().toString(), units.getSelectedItem().toString(), coordinatesField.getText());
		}
		if (fileButton.isSelected()) {
			// Both selections are null until setInputFile has added entries, and in that case no
			// index range is set.
			if (startIndex.getSelectedItem() != null && endIndex.getSelectedItem() != null) {
				builder.setIndexes(startIndex.getSelectedItem().toString(), endIndex.getSelectedItem().toString());
			}
		}

		return builder;
	}

	/**
	 * Indicate that the selected file in the controller has changed. Use the
	 * delegate to the data provider to get a set of indexes from the file's
	 * contents.
	 *
	 * @param fileType
	 *            File type
	 * @param fileContents
	 *            file contents
	 */
	public void setInputFile(String fileType, List<String> fileContents, DataGUIAbstract data) {
		// Both models are emptied and refilled with the same entries. The start combo keeps the
		// first entry that is added, and the end combo is moved to the last one. For example,
		// indexes {3, 9} give a range of 3 to 9.
		Object[] fileIndexes = data.generateFileIndexes(fileType, fileContents);
		DefaultComboBoxModel<Object> startIndexModel = (DefaultComboBoxModel<Object>) startIndex.getModel();
		DefaultComboBoxModel<Object> endIndexModel = (DefaultComboBoxModel<Object>) endIndex.getModel();
		startIndexModel.removeAllElements();
		endIndexModel.removeAllElements();
		for (Object o : fileIndexes) {
			startIndexModel.addElement(o);
			endIndexModel.addElement(o);
		}
		if (fileIndexes.length > 0) {
			endIndex.setSelectedIndex(fileIndexes.length - 1);
		}
	}
}
