/*
 * Shows a modeless dialog for adding or editing one row of an expression table. The table's six
 * columns are keyword, keyword extension, expression, description, quantity type and unit. The
 * constructor fills the keyword, quantity and unit combos from the Mach keyword lists, preloads
 * the fields when a row index is given, and shows the dialog. Save checks all fields together,
 * then either appends a new row or overwrites the chosen one, calls setHasChanges(true) on the
 * owning ExpressionWindow, and closes only this popup. Nothing is written beyond the table, so
 * storing the rows is left to the window.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywords;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.prog.sandbox.ExpressionWindow;
import com.britenor.mach.util.MachLib;
import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")

public class ExpressionPopup {
    @I18NMessage("Expression input")
    public static final String EXPRESSION_INPUT = "MachSandboxExpressionPopup.expressionInput";

    @I18NMessage("Keyword")
    public static final String KEYWORD = "MachSandboxExpressionPopup.keyword";

    @I18NMessage("Keyword Extension")
    public static final String KEYWORD_EXTENSION = "MachSandboxExpressionPopup.keywordExtension";

    @I18NMessage("Expression")
    public static final String EXPRESSION = "MachSandboxExpressionPopup.expression";

    @I18NMessage("Description")
    public static final String DESCRIPTION = "MachSandboxExpressionPopup.description";

    @I18NMessage("Quantity Type")
    public static final String QUANTITY = "MachSandboxExpressionPopup.quantity";

    @I18NMessage("Unit")
    public static final String UNIT = "MachSandboxExpressionPopup.unit";

    @I18NMessage("Keyword can not be blank")
    public static final String BLANK_KEYWORD = "MachSandboxExpressionPopup.blankKeyword";

    @I18NMessage("Expression can not be blank")
    public static final String BLANK_EXPRESSION = "MachSandboxExpressionPopup.blankExpression";

    @I18NMessage("Save")
    public static final String SAVE = "MachSandboxExpressionPopup.save";

    @I18NMessage("Cancel")
    public static final String CANCEL = "MachSandboxExpressionPopup.cancel";

    @I18NMessage("Description can not be blank")
    public static final String BLANK_DESCRIPTION = "MachSandboxExpressionPopup.blankDescription";

    @I18NMessage("Expression must be a maximum of {0} characters")
    public static final String EXPRESSION_TOO_LONG = "ExpressionPopup.expression";

    @I18NMessage("Description must be a maximum of {0} characters")
    public static final String DESCRIPTION_TOO_LONG = "ExpressionPopup.descriptionTooLong";

    @I18NMessage("Extension must be a maximum of {0} characters")
    public static final String EXTENSION_TOO_LONG = "ExpressionPopup.extensionTooLong";

    @I18NMessage("Other modifications have not been saved.")
    public static final String MODIFICATIONS_UNSAVED = "ExpressionPopup.modificationsUnsaved";

    @I18NMessage("Invalid data field provided")
    public static final String INVALID_DATA_FIELD = "ExpressionPopup.invalidDataField";

    /**
     * Maximum expression length in characters; longer text makes Save show the error dialog and
     * write nothing.
     */
    public static final int EXPRESSION_LENGTH = 2000;

    public static final int DESCRIPTION_LENGTH = 80;

    /**
     * Caps the combined keyword, "@" separator and extension in the Save handler, and is also the
     * column width given to all three text fields.
     */
    public static final int EXTENSION_LENGTH = 40;

    /**
     * Popup window for user to input custom expressions
     * @param table : UUT table for expressions
     * @param rowNum : selected row, new or updating
     * @param parent : Dialog window this popup came from
     * @param parentWindow : parent window upstream from dialog that will need to be notified of changes
     * @param mach : needed for populating combos
     */
    public ExpressionPopup(final JTable table, final int rowNum, final Dialog parent, final ExpressionWindow parentWindow, Mach mach) {

        // The two-argument JDialog constructor makes the popup modeless, so the constructor
        // returns right after setVisible and the table is changed later, from the Save listener.
        final JDialog expressionPopup = new JDialog(parent, MachLib.getMsg(EXPRESSION_INPUT));
        expressionPopup.setSize(250, 350);
        expressionPopup.setResizable(false);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        MachKeywords machKeywords = mach.getKeywords();

        List<String> allUnits = new ArrayList<>();
        // A blank choice lets the user leave the unit unset; after sorting it is always first,
        // because the empty string compares below any other string.
        allUnits.add("");
        for (MachUnit unit : machKeywords.getAllUnits()) {
            allUnits.add(unit.getName());
        }
        Collections.sort(allUnits);

        List<String> allQuantities = new ArrayList<>();
        // Same blank first entry for quantity type, so a row whose quantity is null or empty still
        // has a matching item when preloaded.
        allQuantities.add("");
        for (MachQuantityType quantity : machKeywords.getQuantityTypes()) {
            allQuantities.add(quantity.getName());
        }
        Collections.sort(allQuantities);

        // Channel and parameter keyword names are merged into one sorted list with no blank entry,
        // unlike units and quantities; a name present in both sets appears twice.
        List<String> allKeywords = new ArrayList<>();
        for (MachKeyword keywords : machKeywords.getAllChannelKeywords()) {
            allKeywords.add(keywords.getName());
        }
        for (MachKeyword keywords : machKeywords.getAllParameterKeywords()) {
            allKeywords.add(keywords.getName());
        }
        Collections.sort(allKeywords);

        final AutoCompletionComboBox keywordField = new AutoCompletionComboBox(allKeywords.toArray(new String[allKeywords.size()]));
        JPanel keywordPanel = new JPanel();
        keywordPanel.add(new JLabel(MachLib.getMsg(KEYWORD)));
        keywordPanel.add(keywordField);
        panel.add(keywordPanel);

        final JTextField keywordExtensionField = new JTextField(EXTENSION_LENGTH);
        JPanel keywordExtensionPanel = new JPanel();
        keywordExtensionPanel.add(new JLabel(MachLib.getMsg(KEYWORD_EXTENSION)));
        keywordExtensionPanel.add(keywordExtensionField);
        panel.add(keywordExtensionPanel);

        // Expression and description share the extension field's column width; this only sizes the
        // field, while the stored lengths are checked on Save.
        final JTextField expressionField = new JTextField(EXTENSION_LENGTH);
        JPanel expressionPanel = new JPanel();
        expressionPanel.add(new JLabel(MachLib.getMsg(EXPRESSION)));
        expressionPanel.add(expressionField);
        panel.add(expressionPanel);

        final JTextField descriptionField = new JTextField(EXTENSION_LENGTH);
        JPanel descriptionPanel = new JPanel();
        descriptionPanel.add(new JLabel(MachLib.getMsg(DESCRIPTION)));
        descriptionPanel.add(descriptionField);
        panel.add(descriptionPanel);

        final AutoCompletionComboBox quantityField =
                new AutoCompletionComboBox(allQuantities.toArray(new String[allQuantities.size()]));
        JPanel quantityPanel = new JPanel();
        quantityPanel.add(new JLabel(MachLib.getMsg(QUANTITY)));
        quantityPanel.add(quantityField);
        panel.add(quantityPanel);

        final AutoCompletionComboBox unitField = new AutoCompletionComboBox(allUnits.toArray(new String[allUnits.size()]));
        JPanel unitPanel = new JPanel();
        unitPanel.add(new JLabel(MachLib.getMsg(UNIT)));
        unitPanel.add(unitField);
        panel.add(unitPanel);

        expressionPopup.add(panel);

        // rowNum -1 means a new row, so the fields stay empty; otherwise columns 0 to 5 are read
        // in the ExpressionWindow table order: keyword, extension, expression, description,
        // quantity, unit.
        if (rowNum != -1) {
            // Columns 0 to 3 are read with toString() directly and so must hold non-null values;
            // only quantity and unit, which the code lets be null, fall back to the blank combo
            // item.
            keywordField.setSelectedItem(table.getValueAt(rowNum, 0).toString());  // keyword
            keywordExtensionField.setText(table.getValueAt(rowNum, 1).toString());
            expressionField.setText(table.getValueAt(rowNum, 2).toString());
            descriptionField.setText(table.getValueAt(rowNum, 3).toString());
            quantityField.setSelectedItem(table.getValueAt(rowNum, 4) != null ? table.getValueAt(rowNum, 4).toString() : "");
            unitField.setSelectedItem(table.getValueAt(rowNum, 5) != null ? table.getValueAt(rowNum, 5).toString() : "");
        }

        // Save keeps the popup open on any invalid field and closes it only after the table has
        // been updated.
        JButton saveButton = new JButton(MachLib.getMsg(SAVE));
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Every failed check adds its message plus a line separator, so the user sees all
                // problems in one dialog rather than one at a time.
                StringBuffer sb = new StringBuffer();
                //if any invalid data, catch and show info dialog.
                if (expressionField.getText().length() > EXPRESSION_LENGTH) {
                    // The limit is passed to fill the message's {0} placeholder, e.g. "Expression
                    // must be a maximum of 2000 characters".
                    sb.append(MachLib.getMsg(EXPRESSION_TOO_LONG, EXPRESSION_LENGTH));
                    sb.append(System.lineSeparator());
                }
                if (descriptionField.getText().length() > DESCRIPTION_LENGTH) {
                    sb.append(MachLib.getMsg(DESCRIPTION_TOO_LONG, DESCRIPTION_LENGTH));
                    sb.append(System.lineSeparator());
                }
                // A null selection or an empty string both count as a blank keyword.
                if (keywordField.getSelectedItem() == null || keywordField.getSelectedItem().toString().equals("")) {
                    sb.append(MachLib.getMsg(BLANK_KEYWORD));
                    sb.append(System.lineSeparator());
                }
                // The +1 counts the "@" that ExpressionWindow.getExpressions puts between keyword
                // and extension; e.g. a 30-character keyword with a 10-character extension gives
                // 30 + 10 + 1 = 41 > 40 and is rejected. The +1 is counted even when the extension
                // is empty.
                if (keywordField.getSelectedItem() != null &&
                        ((keywordField.getSelectedItem().toString().length() + keywordExtensionField.getText().length()) + 1) > EXTENSION_LENGTH) {
                    sb.append(MachLib.getMsg(EXTENSION_TOO_LONG, EXTENSION_LENGTH));
                    sb.append(System.lineSeparator());
                }

                // isEmpty only rejects zero-length text, so a description made of spaces passes.
                if (descriptionField.getText().isEmpty()) {
                    sb.append(MachLib.getMsg(BLANK_DESCRIPTION));
                    sb.append(System.lineSeparator());
                }
                if (expressionField.getText().isEmpty()) {
                    sb.append(MachLib.getMsg(BLANK_EXPRESSION));
                    sb.append(System.lineSeparator());
                }
                // On any failure the dialog appears over the parent window, and Save returns
                // before touching the table or the change flag, leaving the user's input in the
                // popup.
                if (sb.length() > 0) { //invalid data exists
                    sb.append(MachLib.getMsg(MODIFICATIONS_UNSAVED));
                    JOptionPane.showMessageDialog(parent, sb.toString(), MachLib.getMsg(INVALID_DATA_FIELD), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                //call parent method to notify of changes
                parentWindow.setHasChanges(true);
                // rowNum was fixed when the popup opened; the update goes to whatever row holds
                // that index at Save time. The model cast relies on ExpressionWindow building its
                // table with a DefaultTableModel.
                if (rowNum == -1) {
                    ((DefaultTableModel) table.getModel()).addRow(new Object[]{keywordField.getSelectedItem(),
                                    keywordExtensionField.getText(),
                                    expressionField.getText(),
                                    descriptionField.getText(),
                                    quantityField.getSelectedItem(),
                                    unitField.getSelectedItem()}
                    );
                } else {
                    // JTable.setValueAt writes straight to the model, so it works even though the
                    // window's isCellEditable returns false; that flag only governs in-place cell
                    // editing.
                    table.setValueAt(keywordField.getSelectedItem(), rowNum, 0);
                    table.setValueAt(keywordExtensionField.getText(), rowNum, 1);
                    table.setValueAt(expressionField.getText(), rowNum, 2);
                    table.setValueAt(descriptionField.getText(), rowNum, 3);
                    // A blank combo choice is stored as an empty string, not null.
                    table.setValueAt(quantityField.getSelectedItem(), rowNum, 4);
                    table.setValueAt(unitField.getSelectedItem(), rowNum, 5);
                }
                //dismiss dialog but not parent
                expressionPopup.dispatchEvent(new WindowEvent(expressionPopup, WindowEvent.WINDOW_CLOSING));
            }
        });

        // Cancel discards the input without touching the table or the change flag.
        JButton cancelButton = new JButton(MachLib.getMsg(CANCEL));
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //dismiss dialog but not parent
                expressionPopup.dispatchEvent(new WindowEvent(expressionPopup, WindowEvent.WINDOW_CLOSING));
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        panel.add(buttonPanel);
        // DISPOSE_ON_CLOSE is what makes the WINDOW_CLOSING events sent by Save and Cancel
        // actually dispose this popup, leaving the parent window open.
        expressionPopup.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // pack() resizes the dialog to its preferred size, replacing the earlier 250x350, so the
        // centring below uses the packed size.
        expressionPopup.pack();

        // Centres the popup on the parent: e.g. a parent at x=100 with width 1000 and a popup 300
        // wide gives 100 + 500 - 150 = 450; y is worked out the same way from the heights.
        expressionPopup.setLocation((int) (parent.getX() + ((parent.getSize().getWidth() / 2) - (expressionPopup.getSize().getWidth() / 2))),
                (int) (parent.getY() + ((parent.getSize().getHeight() / 2) - (expressionPopup.getSize().getHeight() / 2))));

        expressionPopup.setVisible(true);
    }
}
