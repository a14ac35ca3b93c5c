/*
 * Shows a UUT's expressions in a modal dialog and writes edits back to the UUT only when saved.
 * Each external name is split at its first '@' into a keyword column and an extension column of a
 * read-only table. Add, Edit and double-click open an ExpressionPopup, which gets the shared
 * table, the dialog and this window. Delete and Paste Rows change the table directly and set
 * hasChanges. Save checks every row, replaces the UUT's expressions with the rows that have a name
 * and an expression, clears hasChanges and flags the parent as changed. Every close path goes
 * through the windowClosing listener, which asks for confirmation while hasChanges is set.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachExpression;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.prog.ExpressionPopup;
import com.britenor.mach.util.ExcelAdapter;
import com.britenor.mach.util.MachLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(
        baseName = "MachBundle"
)
public class ExpressionWindow {
    /**
     * Each constant is the key passed to MachLib.getMsg; its annotation holds the text paired with
     * that key in the MachBundle resource bundle.
     */
    @I18NMessage("Expressions")
    public static final String EXPRESSIONS = "MachSandboxExpressions.expressions";

    @I18NMessage("Keyword")
    public static final String KEYWORD = "MachSandboxExpressions.keyword";

    @I18NMessage("Keyword Extension")
    public static final String KEYWORD_EXTENSION = "MachSandboxExpressions.keywordExtension";

    @I18NMessage("Expression")
    public static final String EXPRESSION = "MachSandboxExpressions.expression";

    @I18NMessage("Description")
    public static final String DESCRIPTION = "MachSandboxExpressions.description";

    @I18NMessage("Quantity")
    public static final String QUANTITY = "MachSandboxExpressions.quantity";

    @I18NMessage("Unit")
    public static final String UNIT = "MachSandboxExpressions.unit";

    @I18NMessage("Add")
    public static final String EXPRESSION_ADD = "MachSandboxExpressions.expressionAdd";

    @I18NMessage("Close")
    public static final String EXPRESSION_CLOSE = "MachSandboxExpressions.expressionClose";

    @I18NMessage("Save changes")
    public static final String EXPRESSION_SAVE_CHANGES = "MachSandboxExpressions.expressionSaveChanges";

    @I18NMessage("Delete")
    public static final String EXPRESSION_DELETE = "MachSandboxExpressions.expressionDelete";

    @I18NMessage("Edit")
    public static final String EXPRESSION_EDIT = "MachSandboxExpressions.expressionEdit";

    @I18NMessage("Your list of expressions has unsaved changes. Are you sure you want to close it?")
    public static final String EXPRESSION_UNSAVED_CHANGES = "MachSandboxExpressions.expressionUnsavedChanges";

    @I18NMessage("Close unsaved expressions list?")
    public static final String EXPRESSION_CLOSE_UNSAVED_CHANGES = "MachSandboxExpressions.expressionCloseUnsavedChanges";

    @I18NMessage("Both quantity type and unit entered")
    public static final String BOTH_QUANTITY_AND_UNIT = "MachSandboxExpressions.both_quantity_and_unit";

    @I18NMessage("Bad keyword entered")
    public static final String BAD_KEYWORD = "MachSandboxExpressions.bad_keyword";

    @I18NMessage("Bad quantity type entered")
    public static final String BAD_QUANTITY = "MachSandboxExpressions.bad_quantity";

    @I18NMessage("Paste Rows")
    public static final String PASTE_ROWS = "MachSandboxExpressions.paste_rows";

    @I18NMessage("Bad unit entered")
    public static final String BAD_UNIT = "MachSandboxExpressions.bad_unit";

    @I18NMessage("Validation Failed")
    public static final String VALIDATION_FAILED = "MachSandboxExpressions.validation_failed";

    private ExcelAdapter ea;
    private JTable table;
    /**
     * Set by Delete, by a paste that adds rows and through setHasChanges. Cleared only by a
     * successful save. Read only when the dialog is closing.
     */
    private boolean hasChanges = false;
    private Mach mach;
    /**
     * Owner for the message dialogs, and told through setChanged(true) after each successful save.
     */
    private UutWindow parent;

    public ExpressionWindow(final UutWindow parent, final MachUUT uut, final Mach mach) {
        this.mach = mach;
        this.parent = parent;
        final Collection<MachExpression> expressions = uut.getExpressions();
        final JDialog expressionFrame = new JDialog(parent, MachLib.getMsg(EXPRESSIONS));
        final JPanel expressionPanel = new JPanel();
        expressionPanel.setLayout(new BoxLayout(expressionPanel, BoxLayout.Y_AXIS));
        expressionFrame.setSize(1000, 500);
        // The dialog does not close by itself, so the windowClosing listener below decides whether
        // it goes away and can refuse while there are unsaved changes.
        expressionFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        this.table = new JTable(new DefaultTableModel(new Object[][]{}, new String[]{MachLib.getMsg(KEYWORD),
                MachLib.getMsg(KEYWORD_EXTENSION), MachLib.getMsg(EXPRESSION), MachLib.getMsg(DESCRIPTION), MachLib.getMsg(QUANTITY), MachLib.getMsg(UNIT)}) {
                    // In-place editing is off for every cell, so typing into the table cannot
                    // change a value. Changes come through the model, as Delete and pasteAction
                    // do.
                    @Override
                    public boolean isCellEditable(int row, int column) {
                        return false;
                    }
                });
        this.ea = new ExcelAdapter(this.table);
        this.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                JTable table = (JTable) mouseEvent.getSource();
                int rowNum = table.getSelectedRow();
                // Acts only on a double-click while a row is selected. With no selection
                // getSelectedRow is -1 and nothing opens.
                if (mouseEvent.getClickCount() == 2 && rowNum != -1) {
                    new ExpressionPopup(table, rowNum, expressionFrame, ExpressionWindow.this, mach);
                }
            }
        });
        for (MachExpression expression : expressions) {
            // Example split: "K1@ab" has '@' at index 2, giving keyword "K1" and extension "ab".
            // "K1@" gives extension "" because index + 1 equals the length. "K1" has no '@', so
            // the whole name is the keyword.
            int index = expression.getExternalName().indexOf("@");
            String baseKeyword = index >= 0 ? expression.getExternalName().substring(0, index) : expression.getExternalName();
            String extension = index >= 0 && (index + 1) < expression.getExternalName().length() ? expression.getExternalName().substring(index + 1, expression.getExternalName().length()) : "";
            ((DefaultTableModel) this.table.getModel())
                    .addRow(new Object[]{baseKeyword, extension, expression.getExpression(), expression.getDescription(), expression.getQuantityType(), expression.getUnit()});
        }

        expressionPanel.add(new JScrollPane(this.table));
        final JButton addButton = new JButton(MachLib.getMsg(EXPRESSION_ADD));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Passes row -1 where Edit and double-click pass the selected row.
                new ExpressionPopup(table, -1, expressionFrame, ExpressionWindow.this, mach);
            }
        });
        final JButton closeButton = new JButton(MachLib.getMsg(EXPRESSION_CLOSE));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Sends a closing event instead of disposing, so the Close button gets the same
                // unsaved-changes prompt as the title bar.
                expressionFrame.dispatchEvent(new WindowEvent(expressionFrame, WindowEvent.WINDOW_CLOSING));
            }
        });
        final JButton saveButton = new JButton(MachLib.getMsg(EXPRESSION_SAVE_CHANGES));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // When validation fails it has already shown the errors, and the UUT, hasChanges
                // and the parent stay untouched.
                if (validate()) {
                    uut.setExpressions(getExpressions());
                    ExpressionWindow.this.hasChanges = false;
                    // The UUT now holds the new expressions, so the owning window is flagged as
                    // changed for its own save handling.
                    parent.setChanged(true);
                }
            }
        });
        final JButton editButton = new JButton(MachLib.getMsg(EXPRESSION_EDIT));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int rowNum = table.getSelectedRow();
                if (rowNum != -1) {
                    new ExpressionPopup(table, rowNum, expressionFrame, ExpressionWindow.this, mach);
                }
            }
        });
        final JButton deleteButton = new JButton(MachLib.getMsg(EXPRESSION_DELETE));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int rowNum = table.getSelectedRow();
                // Nothing happens when no row is selected.
                if (rowNum != -1) {
                    ((DefaultTableModel) table.getModel()).removeRow(rowNum);
                    hasChanges = true;
                }
            }
        });
        final JButton pasteButton = new JButton(MachLib.getMsg(PASTE_ROWS));
        pasteButton.addActionListener(event -> pasteAction());
        pasteButton.setToolTipText("Create space in table for pasting in expressions");
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(addButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(pasteButton);
        buttonPanel.setPreferredSize(new Dimension(500, 30));

        expressionFrame.add(expressionPanel);
        // The dialog's content pane uses BorderLayout, so expressionPanel takes the centre and the
        // buttons sit along the bottom.
        expressionFrame.add(buttonPanel, BorderLayout.SOUTH);

        expressionFrame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                int reply;
                if (hasChanges) {
                    reply = JOptionPane.showConfirmDialog(expressionFrame,
                            MachLib.getMsg(EXPRESSION_UNSAVED_CHANGES), MachLib.getMsg(EXPRESSION_CLOSE_UNSAVED_CHANGES),
                            JOptionPane.YES_NO_OPTION);

                    // Any answer other than Yes, including closing the prompt, returns without
                    // disposing, so the dialog stays open.
                    if (reply != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                // Without unsaved changes the dialog is disposed at once, with no prompt.
                e.getWindow().dispose();
            }

        });
        // Centres the dialog over the parent. Example: a parent at x = 100 with width 1200 has its
        // centre at 700, and subtracting half of the 1000 width gives x = 200.
        expressionFrame.setLocation((int) ((parent.getX() + ((parent.getSize().getWidth()) / 2)) - ((expressionFrame.getSize().getWidth()) / 2)),
                (int) ((parent.getY() + ((parent.getSize().getHeight()) / 2)) - ((expressionFrame.getSize().getHeight()) / 2)));
        // Modality is set last. setVisible(true) on a modal dialog blocks, so the constructor
        // returns only after the dialog is disposed.
        expressionFrame.setModal(true);
        expressionFrame.setVisible(true);

    }

    /**
     * Asks again until the answer parses to a non-zero integer. Non-numeric input shows an error
     * and "0" leaves the count at zero. Cancel or a blank answer returns with no change. Example:
     * "3" appends three rows of six null cells, which validateRow and getExpressions accept as
     * null values. A negative number ends the loop, but no rows are added and hasChanges stays as
     * it was.
     */
    private void pasteAction() {
        int pasteRowCount = 0;
        while (pasteRowCount == 0) {
            String answer = JOptionPane.showInputDialog(this.parent, "How many rows do you want to insert?",
                    "Enter Row Count", JOptionPane.QUESTION_MESSAGE);
            if (answer == null || answer.trim().isEmpty()) {
                return;
            }
            try {
                pasteRowCount = Integer.valueOf(answer.trim());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this.parent, "Invalid number entered\nPlease try again",
                        "Bad Number Entered", JOptionPane.ERROR_MESSAGE);
            }
        }
        DefaultTableModel model = (DefaultTableModel) this.table.getModel();
        for (int i = 0; i < pasteRowCount; i++) {
            model.addRow(new Object[6]);
        }
        if (pasteRowCount > 0) {
            hasChanges = true;
        }
    }

    /**
     * Runs validateRow on every model row and gathers the errors under a one-based "Row n"
     * heading. All errors appear in a single dialog. Returns true only when no row produced text,
     * so an empty table passes without a dialog.
     */
    private boolean validate() {
        DefaultTableModel model = (DefaultTableModel) this.table.getModel();
        StringBuilder sb;
        StringBuilder bigBuilder = new StringBuilder();
        for (int i = 0; i < this.table.getRowCount(); i++) {
            sb = new StringBuilder();
            // Pasted rows hold nulls, which pass these String casts unchanged and are handled as
            // blanks by validateRow.
            validateRow(sb, (String) model.getValueAt(i, 0), (String) model.getValueAt(i, 1),
                    (String) model.getValueAt(i, 2), (String) model.getValueAt(i, 3), (String) model.getValueAt(i, 4),
                    (String) model.getValueAt(i, 5));
            if (sb.length() > 0) {
                bigBuilder.append("Row ").append(i + 1).append(System.lineSeparator()).append(sb);
            }
        }
        if (bigBuilder.length() > 0) {
            JOptionPane.showMessageDialog(this.parent, bigBuilder.toString(), MachLib.getMsg(VALIDATION_FAILED),
                    JOptionPane.ERROR_MESSAGE);
        }

        return bigBuilder.length() == 0;
    }

    /**
     * Checks every rule rather than stopping at the first failure, and appends one message to sb
     * for each failure. The caller treats any text in sb as a failed row.
     */
    private void validateRow(StringBuilder sb, String keyword, String keywordExtension, String expression,
            String description, String quantity, String unit) {
        if (expression != null && expression.length() > 2000) {
            sb.append(MachLib.getMsg("ExpressionPopup.expression", 2000));
            sb.append(System.lineSeparator());

        }

        if (description != null && description.length() > 80) {
            sb.append(MachLib.getMsg("ExpressionPopup.descriptionTooLong", 80));
            sb.append(System.lineSeparator());
        }

        if (keyword == null || keyword.equals("")) {
            sb.append(MachLib.getMsg("MachSandboxExpressionPopup.blankKeyword"));
            sb.append(System.lineSeparator());
        }

        // A null extension, as left by a pasted row, is treated as empty.
        if (keywordExtension == null) {
            keywordExtension = "";
        }
        // The added 1 counts the '@' even when the extension is empty. Example: a 30-character
        // keyword with a 10-character extension totals 41 and fails, and a 40-character keyword
        // with no extension also totals 41 and fails.
        if (keyword != null && keyword.length() + keywordExtension.length() + 1 > 40) {
            sb.append(MachLib.getMsg("ExpressionPopup.extensionTooLong", 40));
            sb.append(System.lineSeparator());
        }

        if (description == null || description.isEmpty()) {
            sb.append(MachLib.getMsg("MachSandboxExpressionPopup.blankDescription"));
            sb.append(System.lineSeparator());
        }

        if (expression == null || expression.isEmpty()) {
            sb.append(MachLib.getMsg("MachSandboxExpressionPopup.blankExpression"));
            sb.append(System.lineSeparator());
        }

        // A non-blank extension must be only ASCII letters and digits. For example "ab12" passes
        // and "a-1" fails.
        if (keyword != null && !keywordExtension.trim().isEmpty() && !keywordExtension.matches("^[a-zA-Z0-9]+$")) {
            sb.append(MachLib.getMsg("ExpressionPopup.nonAlphanumericExtension"));
            sb.append(System.lineSeparator());
        }

        if (keyword != null) {
            // The keyword must be found by the Mach keyword lookup. The three lookup messages from
            // here on are appended without a line separator.
            if (mach.getKeywords().getKeyword(keyword) == null) {
                sb.append(MachLib.getMsg(BAD_KEYWORD));
            }
        }

        // Quantity type and unit are exclusive: a row may give one of them or neither. A value
        // counts as given only when it is not null and not blank after trimming, and each given
        // value must resolve through the keyword lookup.
        boolean quantityAvailable = quantity != null && !quantity.trim().isEmpty();
        boolean unitAvailable = unit != null && !unit.trim().isEmpty();
        if (quantityAvailable && unitAvailable) {
            sb.append(MachLib.getMsg(BOTH_QUANTITY_AND_UNIT));
        }

        if (quantityAvailable) {
            if (mach.getKeywords().getQuantityType(quantity) == null) {
                sb.append(MachLib.getMsg(BAD_QUANTITY));
            }
        }
        if (unitAvailable) {
            if (mach.getKeywords().getUnit(unit) == null) {
                sb.append(MachLib.getMsg(BAD_UNIT));
            }
        }

    }

    /**
     * Builds a new MachExpression from each table row. Keyword and extension are joined with '@',
     * and the other four columns are copied as they are. Example: "K1" with "ab" gives "K1@ab",
     * and "K1" with an empty cell gives "K1".
     */
    private Collection<MachExpression> getExpressions() {
        Collection<MachExpression> expressions = new ArrayList<>();
        MachExpression ma;
        for (int i = 0; i < this.table.getRowCount(); i++) {
            ma = new MachExpression();
            // A null or empty extension cell adds no '@'. The keyword is
            // concatenated, so a null keyword becomes the text "null".
            ma.setExternalName((String) this.table.getValueAt(i, 0) + (this.table.getValueAt(i, 1) == null || ((String) this.table.getValueAt(i, 1)).isEmpty() ? "" : "@" + (String) this.table.getValueAt(i, 1)));
            ma.setExpression((String) this.table.getValueAt(i, 2));
            ma.setDescription((String) this.table.getValueAt(i, 3));
            ma.setQuantityType((String) this.table.getValueAt(i, 4));
            ma.setUnit((String) this.table.getValueAt(i, 5));
            // Rows whose name or expression is null or blank after trimming are left out, so they
            // are dropped from the UUT when it is saved.
            if (ma.getExternalName() != null && !ma.getExternalName().trim().isEmpty() && ma.getExpression() != null && !ma.getExpression().trim().isEmpty()) {
                expressions.add(ma);
            }
        }

        System.out.println("Expressions wrote back to sandbox objects " + expressions.size());
        return expressions;
    }

    /**
     * Public, so code holding this window, such as the ExpressionPopup instances given it, can set
     * the flag checked when the dialog closes.
     */
    public void setHasChanges(boolean changed) {
        hasChanges = changed;
    }

}
