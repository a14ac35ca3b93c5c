/*
 * Shows a UUT's expressions in a read-only table inside a modal dialog and lets the user add,
 * edit, delete and save them. On load, each expression's external name is split at its first "@"
 * into keyword and extension columns. getExpressions joins them back when Save changes writes all
 * rows to the UUT. Adding and editing go through ExpressionPopup, which changes the shared table
 * directly and reports back through setHasChanges; deletions set the same flag. That flag, cleared
 * only by Save changes, decides whether closing asks for confirmation.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachExpression;
import com.britenor.mach.api.sandbox.MachUUT;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")

public class ExpressionWindow {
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

    /**
     * Shared with every ExpressionPopup opened from here; its model is a DefaultTableModel whose
     * column order both the popup and getExpressions rely on.
     */
    private JTable table;
    /**
     * Set by deletions and by popup saves, cleared only by Save changes, and read by the closing
     * listener to decide whether to ask before disposing. Rows loaded at start do not set it.
     */
    private boolean hasChanges = false;

    /**
     * Window for user to view and input custom expressions for a UUT
     *
     * @param parent window this was launched from, used for positioning and change notification
     * @param uut    object with expressions already present
     * @param mach   API passed to the popup for populating its combo boxes
     */
    public ExpressionWindow(final UutWindow parent, final MachUUT uut, final Mach mach) {

        Collection<MachExpression> expressions = uut.getExpressions();

        final JDialog expressionFrame = new JDialog(parent, MachLib.getMsg(EXPRESSIONS));
        JPanel expressionPanel = new JPanel();
        expressionPanel.setLayout(new BoxLayout(expressionPanel, BoxLayout.Y_AXIS));
        expressionFrame.setSize(1000, 500);
        // DO_NOTHING_ON_CLOSE hands every close, from the title bar or the Close button, to the
        // windowClosing listener below, so unsaved changes can be confirmed.
        expressionFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        table = new JTable(new DefaultTableModel(new Object[][]{}, new String[]{MachLib.getMsg(KEYWORD),
                MachLib.getMsg(KEYWORD_EXTENSION),
                MachLib.getMsg(EXPRESSION),
                MachLib.getMsg(DESCRIPTION),
                MachLib.getMsg(QUANTITY),
                MachLib.getMsg(UNIT)
        }) {
            // No cell can be edited in place; all changes go through ExpressionPopup, which writes
            // through the model and setValueAt.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent mouseEvent) {
                // The event source is this same table, referenced again through a local variable.
                JTable table = (JTable) mouseEvent.getSource();
                int rowNum = table.getSelectedRow();
                // A click count of 2 means the second press of a double click; with no row
                // selected (-1) nothing opens.
                if (mouseEvent.getClickCount() == 2 && rowNum != -1) {
                    new ExpressionPopup(table, rowNum, expressionFrame, ExpressionWindow.this, mach);
                }
            }
        });

        for (MachExpression expression : expressions) {
            // Splits at the first "@": "FOO@bar" gives "FOO" and "bar", "FOO@a@b" gives "FOO" and
            // "a@b", and both "FOO" and "FOO@" give "FOO" with an empty extension.
            int index = expression.getExternalName().indexOf("@");
            String baseKeyword = index >= 0 ? expression.getExternalName().substring(0, index) :
                    expression.getExternalName();
            String extension = index >= 0 && index + 1 < expression.getExternalName().length() ?
                    expression.getExternalName().substring(index + 1, expression.getExternalName().length()) :
                    "";
            ((DefaultTableModel) table.getModel()).addRow(new Object[]{baseKeyword, extension,
                    expression.getExpression(), expression.getDescription(),
                    expression.getQuantityType(), expression.getUnit()
            });
        }

        expressionPanel.add(new JScrollPane(table));

        JButton addButton = new JButton(MachLib.getMsg(EXPRESSION_ADD));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Passing -1 tells the popup to append a new row instead of editing one.
                new ExpressionPopup(table, -1, expressionFrame, ExpressionWindow.this, mach);
            }
        });

        JButton closeButton = new JButton(MachLib.getMsg(EXPRESSION_CLOSE));
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Routed through WINDOW_CLOSING so the Close button gets the same unsaved-changes
                // check as the title bar.
                expressionFrame.dispatchEvent(new WindowEvent(expressionFrame, WindowEvent.WINDOW_CLOSING));
            }
        });

        JButton saveButton = new JButton(MachLib.getMsg(EXPRESSION_SAVE_CHANGES));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Replaces the UUT's expressions with the table contents, clears the local flag
                // and marks the launching UutWindow as changed; the dialog stays open.
                uut.setExpressions(getExpressions());
                hasChanges = false;
                parent.setChanged(true);
            }
        });

        JButton editButton = new JButton(MachLib.getMsg(EXPRESSION_EDIT));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int rowNum = table.getSelectedRow();
                if (rowNum != -1) {
                    new ExpressionPopup(table, rowNum, expressionFrame, ExpressionWindow.this, mach);
                }
            }
        });

        JButton deleteButton = new JButton(MachLib.getMsg(EXPRESSION_DELETE));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int rowNum = table.getSelectedRow();
                if (rowNum != -1) {
                    ((DefaultTableModel) table.getModel()).removeRow(rowNum);
                    // A deletion counts as an unsaved change, just like a popup save.
                    hasChanges = true;
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(addButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);
        buttonPanel.setPreferredSize(new Dimension(500, 30));

        // The content pane uses BorderLayout by default, so the table panel takes the centre and
        // the buttons take the south edge.
        expressionFrame.add(expressionPanel);
        expressionFrame.add(buttonPanel, BorderLayout.SOUTH);
        expressionFrame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                if (hasChanges) {
                    //check for any unsaved changes before letting user close
                    int reply = JOptionPane.showConfirmDialog(expressionFrame,
                            MachLib.getMsg(EXPRESSION_UNSAVED_CHANGES),
                            MachLib.getMsg(EXPRESSION_CLOSE_UNSAVED_CHANGES), JOptionPane.YES_NO_OPTION);
                    // Any answer other than Yes, including closing the confirm dialog, keeps the
                    // window open.
                    if (reply != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                // The dialog closes only here, since its default close operation does nothing.
                e.getWindow().dispose();
            }
        });

        // center over the parent window
        expressionFrame.setLocation(
                (int) (parent.getX() + ((parent.getSize().getWidth() / 2) - (expressionFrame.getSize().getWidth() / 2))),
                (int) (parent.getY() + ((parent.getSize().getHeight() / 2) - (expressionFrame.getSize().getHeight() / 2))));
        // Being modal, setVisible blocks this constructor and input to the owner until the dialog
        // is disposed.
        expressionFrame.setModal(true);
        expressionFrame.setVisible(true);
    }

    /**
     * Returns a collection of current UUT Expression
     *
     * @return Collection<MachExpression>
     */
    private Collection<MachExpression> getExpressions() {
        // Builds new MachExpression objects from every table row, in display order.
        ArrayList<MachExpression> expressions = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            MachExpression ma = new MachExpression();
            // Reverses the load-time split by adding "@" and the extension only when the extension
            // is non-empty: "FOO" with "" gives "FOO", and "FOO" with "bar" gives "FOO@bar".
            // Column 1 must hold a non-null String for the isEmpty check.
            ma.setExternalName((String) table.getValueAt(i, 0) +
                    (((String) table.getValueAt(i, 1)).isEmpty() ? "" : "@" + (String) table.getValueAt(i, 1)));
            ma.setExpression((String) table.getValueAt(i, 2));
            ma.setDescription((String) table.getValueAt(i, 3));
            // Quantity and unit may be null from loading or "" from the popup's blank choice; both
            // are passed through as they are.
            ma.setQuantityType((String) table.getValueAt(i, 4));
            ma.setUnit((String) table.getValueAt(i, 5));
            expressions.add(ma);
        }
        System.out.println("Expressions wrote back to sandbox objects " + expressions.size());
        return expressions;
    }

    /**
     * Allows popup to set changes made to parents
     */
    public void setHasChanges(boolean changes) {
        // Called by ExpressionPopup after a Save that passed its checks.
        this.hasChanges = changes;
    }
}
