/*
 * Binds Ctrl+C and Ctrl+V on one table, active while the table has focus, to this one listener,
 * which tells the two actions apart by the command strings given at registration. Copy turns the
 * selection into text for the clipboard held in a field, and paste reads text back from that
 * clipboard and writes it cell by cell through setValueAt.
 */
package com.britenor.mach.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copies and pastes cells of a JTable to and from spreadsheets through the system clipboard:
 * Ctrl+C copies the selected cells as tab separated lines, Ctrl+V pastes such lines into the
 * table from the selected cell on (cells beyond the table are dropped).
 */
public class ExcelAdapter implements ActionListener {

    private final JTable table;
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    public ExcelAdapter(JTable table) {
        this.table = table;
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
        // These command strings must match the ones tested in actionPerformed, or the key does
        // nothing.
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("Copy".equals(e.getActionCommand())) {
            int[] rows = table.getSelectedRows();
            int[] columns = table.getSelectedColumns();
            StringBuilder sb = new StringBuilder();
            for (int row : rows) {
                for (int j = 0; j < columns.length; j++) {
                    Object value = table.getValueAt(row, columns[j]);
                    // Every selected row is paired with every selected column, so rows 0 and 2
                    // with columns 1 and 3 give two lines of two cells; null becomes an empty
                    // cell.
                    sb.append(value == null ? "" : value).append(j < columns.length - 1 ? "\t" : "\n");
                }
            }
            StringSelection selection = new StringSelection(sb.toString());
            clipboard.setContents(selection, selection);
        } else if ("Paste".equals(e.getActionCommand())) {
            // With no selection getSelectedRow returns -1, so pasting starts at the top left cell.
            int startRow = Math.max(table.getSelectedRow(), 0);
            int startColumn = Math.max(table.getSelectedColumn(), 0);
            try {
                // A clipboard with no text content throws here and ends in the error dialog below.
                String text = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
                // Accepts CRLF and LF line ends; split drops trailing empty strings, so a final
                // newline adds no row.
                String[] lines = text.split("\\r?\\n");
                for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
                    // Limit -1 keeps trailing empty cells, so "a\t" fills two columns, the second
                    // with an empty string.
                    String[] cells = lines[i].split("\t", -1);
                    for (int j = 0; j < cells.length && startColumn + j < table.getColumnCount(); j++) {
                        // Cells are stored as strings, and the loop bounds skip lines and cells
                        // past the last row or column.
                        table.setValueAt(cells[j], startRow + i, startColumn + j);
                    }
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(table, "Unable to paste: " + ex.getMessage(), "Paste",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
