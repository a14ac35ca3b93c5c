package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachKeyword;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Displays a dialog for users to add mappings for internal keywords to predefined
 * external keywords in Mach.
 */
public class KeywordMappingDialog {
	/*
	 * Dialog to add new keyword mapping
	 */
	private JDialog addMappingDialog;

	/*
	 * Text field to enter an internal keyword
	 */
	private JTextField internalKeyword;

	/*
	 * JComboBox that allows the user to select an external keyword
	 */
	private JComboBox<String> externalKeyword;
	
	/*
	 * Whether add button is pressed
	 */
	private boolean addButtonPressed = false;

	/*
	 * Internal keyword of the row being edited, or null when adding
	 */
	private String originalInternalKeyword;

	/**
	 * Show dialog for Add button
	 * @param parent parent dialog
	 * @param table table
	 * @param mach mach
	 */
	public KeywordMappingDialog(JDialog parent, JTable table, Mach mach) {
		// The dialog is document-modal, so showDialog blocks until Add or Cancel disposes it; the
		// getters are meant to be read after the constructor returns.
		setUpDialog(parent, table, mach);
		showDialog();
	}

	/**
	 * Show dialog for Edit button.
	 * @param parent parent dialog
	 * @param table table
	 * @param mach mach
	 * @param internalKeywordString an internal keyword string from an old row to be replaced
	 * @param externalKeywordString an external keyword string from an old row to be replaced
	 */
	public KeywordMappingDialog(JDialog parent, JTable table, Mach mach, String internalKeywordString, String externalKeywordString) {
		// Setup must come first because it creates the text field and combo box that the next two
		// lines fill.
		setUpDialog(parent, table, mach);
		originalInternalKeyword = internalKeywordString;

		internalKeyword.setText(internalKeywordString);
		// If the old external keyword is not among the listed names, the combo box keeps its
		// current selection.
		externalKeyword.setSelectedItem(externalKeywordString);

		showDialog();
	}

	/**
	 * Set up dialog
	 * @param parent parent
	 * @param table table
	 * @param mach mach
	 */
	public void setUpDialog(JDialog parent, JTable table, Mach mach) {
		// Define a new dialog
		addMappingDialog = new JDialog(parent, "Add keyword mapping", Dialog.ModalityType.DOCUMENT_MODAL);

		JLabel internalKeywordLabel = new JLabel("Internal Keyword");
		JLabel externalKeywordLabel = new JLabel("External Keyword");

		// Channel and parameter keyword names are merged into one list and sorted, so the combo
		// box does not show them grouped by kind.
		List<String> externalKeywordList = new ArrayList<String>();
		
		for(MachKeyword mk : mach.getKeywords().getAllChannelKeywords()) {
			externalKeywordList.add(mk.getName());
		}

		for(MachKeyword mk : mach.getKeywords().getAllParameterKeywords()) {
			externalKeywordList.add(mk.getName());
		}
		
		Collections.sort(externalKeywordList);

		internalKeyword = new JTextField();
		internalKeyword.setPreferredSize(new Dimension(300, 24));

		externalKeyword = new JComboBox<String>(externalKeywordList.toArray(new String[externalKeywordList.size()]));
		externalKeyword.setPreferredSize(new Dimension(300,24));

		// Define a button for adding new keyword mapping
		JButton add = new JButton("Add");

		// Support actions for add button
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only a fully empty field is rejected; a value made of spaces passes this check.
				if(internalKeyword.getText().isEmpty()) {
					JOptionPane.showMessageDialog(addMappingDialog
							, "Internal keyword is empty", "Missing internal keyword", JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Check if entered internal keyword is already in use
				for(int i=0;i<table.getRowCount();i++) {
					System.out.println("\t"+table.getValueAt(i, 0));
					if(internalKeyword.getText().equals(table.getValueAt(i, 0))
							&& !internalKeyword.getText().equals(originalInternalKeyword)) {
						JOptionPane.showMessageDialog(addMappingDialog
								, "Internal keyword already exists", "Duplicate internal keyword", JOptionPane.WARNING_MESSAGE);
						return;
					}
				}

				// Set the flag
				addButtonPressed = true;
				// Close dialog box
				addMappingDialog.dispose();
			}
		});

		// Define a button for canceling
		JButton cancel = new JButton("Cancel");

		// Support actions for cancelling dialog
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Close dialog box
				addMappingDialog.dispose();
			}
		});

		JPanel mappingDialogPanel = new JPanel();
		mappingDialogPanel.add(internalKeywordLabel);
		mappingDialogPanel.add(internalKeyword);
		mappingDialogPanel.add(externalKeywordLabel);
		mappingDialogPanel.add(externalKeyword);

		mappingDialogPanel.add(add);
		mappingDialogPanel.add(cancel);

		addMappingDialog.add(mappingDialogPanel);
	}

	/*
	 * Show dialog
	 */
	public void showDialog() {
		// A fixed size of 500 by 500 replaces any packing, and setVisible blocks here because the
		// dialog is modal.
		addMappingDialog.setSize(500, 500);
		addMappingDialog.setVisible(true);		
	}
	
	/**
	 * Get entered internal keyword
	 */
	public String getInternalKeyword() {
		return internalKeyword.getText();
	}
	
	/**
	 * Get entered external keyword
	 */
	public String getExternalKeyword() {
		// This returns null when the keyword lists were empty and nothing could be selected.
		return (String) externalKeyword.getSelectedItem();
	}

	/**
	 * Whether Add button is pressed
	 * @return whether Add button is pressed
	 */
	public boolean isAddButtonPressed() {
		return addButtonPressed;
	}
}
