/*
 * Joins an optional label, a date text field and a calendar icon into one date-time input. One
 * SimpleDateFormat, built from the DATE_FORMAT message pattern, both parses and formats the text.
 * When the field loses focus, the text is checked and any parse error is shown in a dialog.
 * Clicking the icon opens a modal date chooser that starts from the current text, and Select
 * writes the chosen date back. The field starts out holding the current time.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;
import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DefaultDateModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 *
 * Control class that combines a text field and a calender button for managing
 * date/time values.
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class DateTimeField extends JPanel {

	@I18NMessage("M/d/yyyy HH:mm")
	public static final String DATE_FORMAT = "DateTimeField.dateFormat";

	@I18NMessage("Invalid Date")
	public static final String INVALID_DATE_TITLE = "DateTimeField.invalidDateTitle";

	@I18NMessage("The date you entered is not valid:{0}")
	public static final String INVALID_DATE_MESSAGE = "DateTimeField.invalidDateMessage";

	@I18NMessage("HH:mm")
	public static final String TIME_FORMAT = "DateTimeField.timeFormat";

	@I18NMessage("Select")
	public static final String SELECT_BUTTON = "DateTimeField.selectButton";

	@I18NMessage("Cancel")
	public static final String CANCEL_BUTTON = "DateTimeField.cancelButton";

	@I18NMessage("Select a Date")
	public static final String DATE_SELECT_TITLE = "DateTimeField.dateSelectTitle";


	private JLabel calendarLabel;
	private JTextField textField;
	/**
	 * This flag, not the panel's own enabled property, is what calendarAction checks; the
	 * setEnabled override below never calls super.
	 */
	private boolean enabled;
	/**
	 * Holds the detail of the most recent failed parse; parse sets it, and the focus listener
	 * reads it for the error dialog.
	 */
	private String message;

	/**
	 * SimpleDateFormat is lenient by default, and parse needs only a leading match. With the
	 * default pattern M/d/yyyy HH:mm, "13/1/2020 10:00" rolls over to January 1, 2021 instead of
	 * failing.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			MachLib.getMsg(DATE_FORMAT));
	private JLabel label;

	/**
	 * Construct a date field control with a specific label.
	 *
	 * @param labelString
	 *            name to display near the field
	 * @param parent
	 *            parent frame
	 */
	public DateTimeField(String labelString, final JFrame parent) {
		enabled = true;
		message = "";
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		label = null;
		if (labelString != null) {
			label = new JLabel(labelString);
			add(label);
			add(Box.createHorizontalStrut(15));
		}
		textField = new JTextField(12);
		textField.setMaximumSize(textField.getPreferredSize());
		// Check to see if the date is valid.
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Blank text counts as valid and raises no dialog, yet getValue returns null for
				// it.
				if (!valid(textField.getText())) {
					// The parse message that valid just stored is passed as the message argument,
					// with a line separator in front of it.
					JOptionPane.showMessageDialog(parent, MachLib.getMsg(
							INVALID_DATE_MESSAGE, System.lineSeparator()
									+ message), MachLib
							.getMsg(INVALID_DATE_TITLE),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		add(textField);
		calendarLabel = new JLabel(GUILib.getIcon("calendar.gif"));
		add(Box.createHorizontalStrut(10));
		add(calendarLabel);
		// Bring up the calendar.
		calendarLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				calendarAction(parent);
			}
		});
		// Starting with the current time means a new field already holds text that parses.
		setDate(new Date());
		add(Box.createHorizontalGlue());
	}

	private void
			calendarAction(JFrame parent) {
		if (!enabled) {
			return;
		}
		DefaultDateModel dateModel = new DefaultDateModel();
		dateModel.setDateFormat(dateFormat);
		final DateChooserPanel datePanel = new DateChooserPanel(dateModel,
				false, false, false, MachLib.getMsg(TIME_FORMAT), Locale.US);
		datePanel.setShowOKButton(false);
		datePanel.setTimeDisplayed(true);
		// Text that does not parse falls back to the current time as the chooser's starting date.
		Date date = parse(textField.getText());
		if (date == null) {
			date = new Date();
		}
		datePanel.setSelectedDate(date);

		// The dialog is modal, so setVisible at the end does not return until Select or Cancel
		// disposes it.
		final JDialog dialog = new JDialog(parent,
				MachLib.getMsg(DATE_SELECT_TITLE), true);
		dialog.setLocationRelativeTo(parent);

		JPanel panel = new JPanel();
		panel.add(datePanel);
		dialog.add(panel);

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JButton selectButton = new JButton(MachLib.getMsg(SELECT_BUTTON));
		JButton cancelButton = new JButton(MachLib.getMsg(CANCEL_BUTTON));
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(selectButton);
		box.add(Box.createHorizontalStrut(15));
		box.add(cancelButton);
		box.add(Box.createHorizontalGlue());
		panel.add(box);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only Select writes a date, reformatted into the text field; Cancel and closing
				// the window leave the text as it was.
				setDate(datePanel.getSelectedDate());
				dialog.dispose();
			}
		});
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Enable or disable the date entry field.
	 *
	 * @param enabled
	 *            true if the field is enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The flag is stored so calendarAction can ignore clicks while the field is disabled; the
		// label is changed only if the constructor created one.
		this.enabled = enabled;
		textField.setEnabled(enabled);
		calendarLabel.setEnabled(enabled);
		if (label != null) {
			label.setEnabled(enabled);
		}
	}

	/**
	 * Get the date time value, as a Date object, displayed in the field.
	 *
	 * @return date time value
	 */
	public Date getValue() {
		// Returns null when the text does not parse, and in that case also updates message.
		return parse(textField.getText());
	}

	private void
			setDate(Date date) {
		textField.setText(dateFormat.format(date));
	}

	private boolean valid(String value) {
		if (value == null || value.trim().isEmpty()) {
			return true;
		}
		return (parse(value) != null);
	}

	/**
	 * A ParseException is turned into a null result, and its message is kept for the focus-loss
	 * dialog.
	 */
	private Date parse(String inString) {
		try {
			return dateFormat.parse(inString);
		} catch (ParseException e) {
			message = e.getMessage();
			return null;
		}
	}
}
