/*
 * Presents a Swing window where the user specifies retrieval inputs through an InputOptionPanel
 * and an optional UUT checkbox, then runs a diagnosis when Extract is clicked. An Extract click
 * first notifies the registered extract listeners, then asks the panel for a RetrievalInputs
 * builder, adds fixed settings plus the window's UUT name and object, and builds it. A successful
 * build drives the data object's file indexing and then its diagnosis, while a failed build or any
 * exception is reported in an error dialog. The checkbox state is persisted through Prefs under
 * the key useUutInData as Y or N.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.util.MachLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class DiagnoseWindow extends JFrame {
    /** Window title */
    @I18NMessage("Mach Data Retrieval")
    public static final String WINDOW_TITLE = "DiagnoseWindow.windowTitle";

    /** Extract button label */
    @I18NMessage("Extract")
    public static final String EXTRACT_BUTTON = "DiagnoseWindow.extractButton";

    /** Specify Data Panel title */
    @I18NMessage("Specify Data")
    public static final String MAIN_PANEL_TITLE = "DiagnoseWindow.mainPanelTitle";

    /** Process Data Panel title */
    @I18NMessage("Process Data")
    public static final String PROCESS_PANEL_TITLE = "DiagnoseWindow.processPanelTitle";

    /** Title for pop-up dialog error box in processing retrieval inputs */
    @I18NMessage("Error processing retrieval inputs")
    public static final String RETRIEVAL_INPUT_TITLE = "DiagnoseWindow.retrievalInputTitle";

    /** Message format for pop-up dialog error box in processing retrieval inputs */
    @I18NMessage("An error occurred in processing inputs:{0}")
    public static final String RETRIEVAL_INPUT_ERROR = "DiagnoseWindow.retrievalInputError";

    /** Message format for the checkbox "show units in keywords row" */
    @I18NMessage("Show units in keywords row")
    public static final String SHOW_UNITS_IN_KEYWORDS_ROW = "DiagnoseWindow.showUnitsInKeywordsRow";

    /** Message format for pop-up dialog error box in processing retrieval inputs */
    @I18NMessage("An exception occurred in processing inputs: {0}")
    public static final String RETRIEVAL_INPUT_EXCEPTION = "DiagnoseWindow.retrievalInputException";

    private JCheckBox uutCheckBox;
    private JButton extractButton;
    /**
     * Data back end shared with the input panel; it receives the built inputs for indexing and
     * diagnosis.
     */
    private DataGUIAbstract data;
    /**
     * Callbacks run on each Extract click, in the order they were added, before any inputs are
     * read.
     */
    private List<ActionListener> extractListeners;
    private InputOptionPanel inputOptionPanel;
    /**
     * Passed unchanged to every built input set, together with uut; the standalone main supplies
     * null for both.
     */
    private String uutName;
    private MachUUT uut;

    public DiagnoseWindow(DataGUIAbstract data, String uutName, MachUUT uut) {
        super();
        this.data = data;
        this.uutName = uutName;
        this.uut = uut;

        setTitle(MachLib.getMsg(WINDOW_TITLE));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // The panel gets this window and the same data object, and its populateResults supplies
        // the builder on each Extract click.
        inputOptionPanel = new InputOptionPanel(this, data, true);
        mainPanel.add(inputOptionPanel);

        mainPanel.add(Box.createVerticalStrut(15));
        uutCheckBox = new JCheckBox(MachLib.getMsg("RetrievalWindow.uutCheckbox"));
        // Starts disabled, so the stored preference is not applied until enableUutCheckBox(true)
        // is called.
        enableUutCheckBox(false);
        uutCheckBox.addActionListener(event -> uutCheckBoxSelected());

        Box box = Box.createHorizontalBox();
        mainPanel.add(box);
        box.add(uutCheckBox);
        box.add(Box.createHorizontalGlue());

        this.add(mainPanel);
        box = Box.createHorizontalBox();
        extractButton = new JButton(MachLib.getMsg(EXTRACT_BUTTON));
        box.add(extractButton);
        mainPanel.add(box);

        // Created before the Extract handler can ever run, so addExtractListener works as soon as
        // construction ends.
        extractListeners = new ArrayList<ActionListener>();
        extractButton.addActionListener(event -> this.extractClicked(event));
        // Sizes the frame to its components' preferred sizes, then places it at a fixed screen
        // offset.
        pack();
        setLocation(100,100);
    }

    private void extractClicked(ActionEvent event) {
        for (ActionListener extractListener : extractListeners) {
            extractListener.actionPerformed(event);
        }
        // An exception while building inputs, indexing or diagnosing is printed to stderr and shown
        // to the user in an error dialog. The window stays open.
        try {
            RetrievalInputs.Builder builder = inputOptionPanel.populateResults();

            // Applied after the panel has filled the builder: units are always excluded from the
            // keyword row, both indexes are set to "1", and UUT changes follow the checkbox.
            builder.setIncludeUnitsInKeywordRow(false)
                   .enableUutChanges(uutCheckBox.isSelected())
                   .setIndexes("1","1")
                   .setUutName(uutName)
                                   .setUut(uut);

            RetrievalInputs ri = builder.build();
            // A null result means validation failed: the collected messages are shown and nothing
            // is diagnosed.
            if (ri == null) {
                JOptionPane.showMessageDialog(this,
                        MachLib.getMsg(RETRIEVAL_INPUT_ERROR, System.lineSeparator() + builder.getErrors()),
                        MachLib.getMsg(RETRIEVAL_INPUT_TITLE),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // File indexes are generated from the built file type and contents before diagnosis
            // runs on the same inputs.
            data.generateFileIndexes(ri.fileType, ri.fileContents);
            data.doDiagnose(ri);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    MachLib.getMsg(RETRIEVAL_INPUT_EXCEPTION, e.toString()),
                    MachLib.getMsg(RETRIEVAL_INPUT_TITLE),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void addExtractListener(ActionListener al){
        extractListeners.add(al);
    }

    public void enableUutCheckBox(boolean b) {
        // Enabling restores the last saved choice: only a stored "Y" checks the box, so a missing
        // or any other value leaves it clear.
        if (b) {
            uutCheckBox.setSelected("Y".equals(Prefs.get("useUutInData",""))); // default to 'N'
        } else {
            uutCheckBox.setSelected(!b);
        }
        uutCheckBox.setEnabled(b);
    }

    /**
     * Remember the state of uutCheckBox in the preferences.
     */
    private void uutCheckBoxSelected() {
        // Runs on each user toggle, so the next enableUutCheckBox(true) restores this state.
        Prefs.put("useUutInData", uutCheckBox.isSelected() ? "Y" : "N");
    }

    /**
     * Launches the window standalone over a local data implementation, with no UUT name or object;
     * closing it disposes only this frame.
     */
    public static void main(String[] args) {
        DataGUIAbstract data = new MachDataGUILocalImpl();
        DiagnoseWindow rw = new DiagnoseWindow(data, null, null);
        rw.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        rw.setVisible(true);
    }
}
