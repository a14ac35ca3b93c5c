/*
 * Shows extracted results as up to two sections, standard and uncertainty. Each section has
 * buttons to view its lines in a dialog, save them to a text file, or copy them to the clipboard.
 * The panel starts with a placeholder message, and populateResults replaces its whole content with
 * one section per non-empty row of the results array. Each button gets its own listener object
 * that holds that row's array by reference, plus the parent frame. The text shown or copied comes
 * from GUILib.arrayToString applied to the row.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle (baseName = "MachBundle")
public class ProcessedDataPanel
    extends JPanel
{
    @I18NMessage ("No data extracted yet.")
    public static final String PROCESS_PANEL_DATA = "ProcessedDataPanel.processPanelData";

    @I18NMessage ("Your data has been saved.")
    public static final String FILE_SAVED_MESSAGE = "ProcessedDataPanel.fileSavedMessage";

    @I18NMessage ("Data Saved")
    public static final String FILE_SAVED_TITLE = "ProcessedDataPanel.fileSavedTitle";

    @I18NMessage ("There was an error writing your data: {0}")
    public static final String WRITING_ERROR = "ProcessedDataPanel.writingError";

    @I18NMessage ("Error Writing Data")
    public static final String WRITING_ERROR_TITLE = "ProcessedDataPanel.writingErrorTitle";

    @I18NMessage ("Save {0}")
    public static final String WRITE_SAVE_TITLE = "ProcessedDataPanel.writeSaveTitle";

    @I18NMessage ("No Data")
    public static final String COPY_ERROR_TITLE = "ProcessedDataPanel.copyErrorTitle";

    @I18NMessage ("No PAM data available to copy.")
    public static final String COPY_ERROR = "ProcessedDataPanel.copyError";

    @I18NMessage ("Data copied successfully.")
    public static final String COPY_SUCCESS_MESSAGE = "ProcessedDataPanel.copySuccessMessage";

    @I18NMessage ("Data Copied")
    public static final String COPY_SUCCESS_TITLE = "ProcessedDataPanel.copySuccessTitle";

    @I18NMessage ("Copy all")
    public static final String COPY_ALL_BUTTON = "ProcessedDataPanel.copyAllButton";

    @I18NMessage ("Copy retrieved data to the clipboard to paste into a spreadsheet.")
    public static final String COPY_ALL_LABEL = "ProcessedDataPanel.copyAllLabel";

    @I18NMessage ("Save")
    public static final String SAVE_BUTTON = "ProcessedDataPanel.saveButton";

    @I18NMessage ("Save retrieved data to a file.")
    public static final String SAVE_LABEL = "ProcessedDataPanel.saveLabel";

    @I18NMessage ("Show messages")
    public static final String SHOW_MESSAGES_BUTTON = "ProcessedDataPanel.showMessagesButton";

    @I18NMessage ("Show program messages.")
    public static final String SHOW_MESSAGES_LABEL = "ProcessedDataPanel.showMessagesLabel";

    @I18NMessage ("Show")
    public static final String SHOW_DATA_BUTTON = "ProcessedDataPanel.showDataButton";

    @I18NMessage ("Show retrieved data.")
    public static final String SHOW_DATA_LABEL = "ProcessedDataPanel.showDataLabel";

    @I18NMessage ("STANDARD")
    public static final String STANDARD_HEADER = "ProcessedDataPanel.standardHeader";

    @I18NMessage ("UNCERTAINTY")
    public static final String UNCERTAINTY_HEADER = "ProcessedDataPanel.uncertaintyHeader";

    @I18NMessage ("Close")
    public static final String CLOSE_BUTTON = "ProcessedDataPanel.closeButton";

    // The owner for data dialogs and the anchor for the file choosers and message boxes that the
    // listeners raise.
    private JFrame parent;

    // Shows only the placeholder until populateResults is called.
    public ProcessedDataPanel(JFrame parent)
    {
        this.parent = parent;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(new JLabel(MachLib.getMsg(PROCESS_PANEL_DATA)));

        add(Box.createVerticalGlue());
    }

    // Row 0 of results is treated as standard data and row 1 as uncertainty. The loop stops at the
    // shorter of the header list and results, so with three rows the third is ignored, and with
    // one row only the standard section can appear. A zero-length row gets no header or buttons;
    // for example, {{}, {"x"}} shows only the UNCERTAINTY section. A null results array or null
    // row throws NullPointerException.
    public void populateResults(String[][] results)
    {
        // Destroy old panel.
        removeAll();

        JPanel panel = new JPanel();
        // Build output panel.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Build section headers.
        String[] dataSections = new String[] { MachLib.getMsg(STANDARD_HEADER),
            MachLib.getMsg(UNCERTAINTY_HEADER) };

        for (int i = 0; i < Math.min(dataSections.length, results.length); i++)
        {
            if (results[i].length == 0)
            {
                continue;
            }

            Box box = Box.createHorizontalBox();
            panel.add(box);

            // Add header.
            box.add(new JLabel(dataSections[i]));

            box.add(Box.createHorizontalGlue());

            panel.add(box);

            // This rigid area is 20 wide and 0 high, so in this Y-axis panel it adds no vertical
            // gap, only a minimum width.
            panel.add(Box.createRigidArea(new Dimension(20, 0)));

            // Add show data function.
            addAction(MachLib.getMsg(SHOW_DATA_BUTTON), MachLib.getMsg(SHOW_DATA_LABEL), panel,
                new ShowDataListener(results[i], dataSections[i], parent));

            // Add save data function.
            addAction(MachLib.getMsg(SAVE_BUTTON), MachLib.getMsg(SAVE_LABEL), panel,
                new SaveFileListener(results[i], dataSections[i], parent));

            // Add copy data function.
            addAction(MachLib.getMsg(COPY_ALL_BUTTON), MachLib.getMsg(COPY_ALL_LABEL), panel,
                new CopyAllListener(results[i], parent));
        }

        add(panel);

        add(Box.createVerticalStrut(15));
    
        add(Box.createVerticalGlue());
    }

    // Adds one indented row: a 20-pixel indent, a button whose text is actionCommand, a 15-pixel
    // gap, then the explanatory label, with a 10-pixel vertical gap below the row. A null listener
    // leaves the button with no action.
    private void addAction(String actionCommand, String label, JPanel panel,
        ActionListener actionListener)
    {
        Box box = Box.createHorizontalBox();
        panel.add(box);

        box.add(Box.createRigidArea(new Dimension(20, 0)));

        JButton button = new JButton(actionCommand);
        if (actionListener != null)
        {
            button.addActionListener(actionListener);
        }

        box.add(button);

        box.add(Box.createRigidArea(new Dimension(15, 0)));

        box.add(new JLabel(label));

        box.add(Box.createHorizontalGlue());

        panel.add(Box.createVerticalStrut(10));
    }

    // Opens a modeless dialog, titled with the section header, that shows the row as read-only
    // text in a scroll pane with a Close button. Each click builds a fresh dialog, so several can
    // be open at once.
    private static class ShowDataListener
        implements ActionListener
    {
        private String[] results;
        private String dataSection;
        private JFrame parent;

        public ShowDataListener(String[] results, String dataSection, JFrame parent)
        {
            this.results = results;
            this.dataSection = dataSection;
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent ae)
        {
            JTextArea text = new JTextArea();
            text.setEditable(false);

            text.setText(GUILib.arrayToString(results));

            // Pop up a new dialog.
            final JDialog fileDialog = new JDialog(parent);
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            panel.add(new JScrollPane(text));

            panel.add(Box.createVerticalStrut(15));

            // Add close button.
            JButton button = new JButton(MachLib.getMsg(CLOSE_BUTTON));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    // dispose releases this dialog's native resources; the dialog is not reused
                    // afterwards.
                    fileDialog.dispose();
                }
            });

            Box box = Box.createHorizontalBox();
            box.add(button);
            panel.add(box);

            panel.add(Box.createHorizontalGlue());

            fileDialog.add(panel);

            fileDialog.setTitle(dataSection);
            // pack sizes the dialog to its contents' preferred size before the dialog is centred
            // over parent and shown.
            fileDialog.pack();
            fileDialog.setLocationRelativeTo(parent);
            fileDialog.setVisible(true);
        }
    }

    private static class ShowMessagesListener
        implements ActionListener
    {
        private String[] results;

        public ShowMessagesListener(String[] results)
        {
            this.results = results;
        }

        public void actionPerformed(ActionEvent ae)
        {
            // TODO: Implement this.
        }
    }

    // Lets the user pick a file and writes each element of the row to it as its own line, then
    // reports success or failure in a message box.
    private static class SaveFileListener
        implements ActionListener
    {
        private String[] results;
        private String dataSection;
        private Component parent;

        public SaveFileListener(String[] results, String dataSection, Component parent)
        {
            this.results = results;
            this.dataSection = dataSection;
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent ae)
        {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(MachLib.getMsg(WRITE_SAVE_TITLE, dataSection));
            int userSelection = fileChooser.showSaveDialog(parent);
            // Cancelling or closing the chooser returns with no message and nothing written.
            if (userSelection != JFileChooser.APPROVE_OPTION)
            {
                return;
            }

            try
            {
                // FileWriter throws IOException if the file cannot be opened, and it replaces any
                // existing contents. println ends each line with the platform line separator.
                PrintWriter pw = new PrintWriter(new FileWriter(fileChooser.getSelectedFile()));
                for (String line : results)
                {
                    pw.println(line);
                }
                // PrintWriter never throws on write or close failures, so checkError is the only
                // way to learn that one happened. Turning it into an IOException sends it through
                // the same error dialog, whose text includes e.toString(), such as
                // java.io.IOException followed by the file path.
                pw.close();
                if (pw.checkError())
                {
                    throw new IOException(fileChooser.getSelectedFile().getPath());
                }
            }
            catch (IOException e)
            {
                JOptionPane.showMessageDialog(parent, MachLib.getMsg(WRITING_ERROR, e.toString()),
                    MachLib.getMsg(WRITING_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                return;
            }

            JOptionPane.showMessageDialog(parent, MachLib.getMsg(FILE_SAVED_MESSAGE),
                MachLib.getMsg(FILE_SAVED_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // Copies the row's text to the system clipboard, with the StringSelection serving as both the
    // contents and the clipboard owner, then confirms with a message box.
    private static class CopyAllListener
        implements ActionListener
    {
        private String[] results;
        private Component parent;

        public CopyAllListener(String[] results, Component parent)
        {
            this.results = results;
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent ae)
        {
            // An empty array shows the No Data error and leaves the clipboard unchanged.
            if (results.length < 1)
            {
                JOptionPane.showMessageDialog(parent, MachLib.getMsg(COPY_ERROR),
                    MachLib.getMsg(COPY_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                return;
            }

            StringSelection stringSelection = new StringSelection(GUILib.arrayToString(results));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);

            JOptionPane.showMessageDialog(parent, MachLib.getMsg(COPY_SUCCESS_MESSAGE),
                MachLib.getMsg(COPY_SUCCESS_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
