/*
 * Builds a two-tab Swing frame: the first tab collects retrieval options through an
 * InputOptionPanel plus two checkboxes, and the second shows results in a ProcessedDataPanel.
 * Pressing Extract first notifies every registered extract listener, then validates the panel's
 * items, builds a RetrievalInputs through its Builder and hands it to the data source, switching
 * to the second tab on success. Both checkbox states are written through Prefs under
 * "unitsInKeywordRow" and "useUutInData" as "Y" or "N". Validation and build failures are reported
 * in error dialogs and leave the selected tab unchanged.
 */
package com.britenor.mach.prog.data_gui;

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
import javax.swing.JTabbedPane;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class RetrievalWindow extends JFrame
{
    // resource keys
    @I18NMessage("Mach Data Retrieval")
    public static final String WINDOW_TITLE = "RetrievalWindow.windowTitle";
    @I18NMessage("Use UUT specified in data")
    public static final String UUT_CHECKBOX = "RetrievalWindow.uutCheckbox";
    @I18NMessage("Extract")
    public static final String EXTRACT_BUTTON = "RetrievalWindow.extractButton";
    @I18NMessage("Specify Data")
    public static final String MAIN_PANEL_TITLE = "RetrievalWindow.mainPanelTitle";
    @I18NMessage("Process Data")
    public static final String PROCESS_PANEL_TITLE = "RetrievalWindow.processPanelTitle";
    @I18NMessage("Error processing retrieval inputs")
    public static final String RETRIEVAL_INPUT_TITLE = "RetrievalWindow.retrievalInputTitle";
    /**
     * The {0} placeholder receives a line separator followed by the builder's newline-joined error
     * text, so each validation message starts on its own line.
     */
    @I18NMessage("An error occurred in processing inputs:{0}")
    public static final String RETRIEVAL_INPUT_ERROR = "RetrievalWindow.retrievalInputError";
    @I18NMessage("Show units in keywords row")
    public static final String SHOW_UNITS_IN_KEYWORDS_ROW = "RetrievalWindow.showUnitsInKeywordsRow";
    @I18NMessage("An exception occurred in processing inputs: {0}")
    public static final String RETRIEVAL_INPUT_EXCEPTION = "RetrievalWindow.retrievalInputException";
    
    
    /**
     * Index of the process data tab; this holds because that tab is added second, after the main
     * panel at index 0.
     */
    private static final int PROCESS_TAB = 1;
    private JCheckBox unitsInKeywordsRow;
    private JCheckBox uutCheckBox;
    private JButton extractButton;
    /**
     * External listeners, filled through addExtractListener and run in registration order on each
     * Extract press.
     */
    private List<ActionListener> extractListeners; 

    /**
     * Creates the retrieval window with a tab for specifying the data to retrieve
     * and a tab showing the processed data.
     * 
     * @param data - the data source used to retrieve the results
     */
    public RetrievalWindow(final DataGUIAbstract data)
    {
        setTitle(MachLib.getMsg(RetrievalWindow.WINDOW_TITLE));
         
        // add the tabbed pane
        JTabbedPane pane = new JTabbedPane();
        add(pane);

        // add the main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
  
        InputOptionPanel inputOptionPanel = new InputOptionPanel(this, data,false);
        mainPanel.add(inputOptionPanel);
        mainPanel.add(Box.createVerticalStrut(15));
        
        // add the UUT selection control
        uutCheckBox = new JCheckBox(MachLib.getMsg(RetrievalWindow.UUT_CHECKBOX));
        // The UUT checkbox starts disabled and selected; this call must follow the assignment
        // above, or enableUutCheckBox would throw a NullPointerException.
        enableUutCheckBox(false);
        uutCheckBox.addActionListener(e -> uutCheckBoxSelected());

        Box checkboxes = Box.createHorizontalBox();
        checkboxes.add(uutCheckBox);
        checkboxes.add(Box.createHorizontalStrut(15));
        unitsInKeywordsRow = new JCheckBox(MachLib.getMsg(RetrievalWindow.SHOW_UNITS_IN_KEYWORDS_ROW));
        checkboxes.add(unitsInKeywordsRow);
        checkboxes.add(Box.createHorizontalGlue());
        // Only a stored "Y" selects the box; a missing preference defaults to the empty string and
        // leaves it cleared.
        unitsInKeywordsRow.setSelected(Prefs.get("unitsInKeywordRow", "").equals("Y"));
        unitsInKeywordsRow.addActionListener(e -> unitsInKeywordsSelected());
        mainPanel.add(checkboxes);
        
        pane.addTab(MachLib.getMsg(RetrievalWindow.MAIN_PANEL_TITLE), mainPanel);
        
        // add the process data tab
        ProcessedDataPanel processDataPanel = new ProcessedDataPanel(this);
        pane.addTab(MachLib.getMsg(PROCESS_PANEL_TITLE), processDataPanel);
        
        // add the button
        Box buttons = Box.createHorizontalBox();
        extractButton = new JButton(MachLib.getMsg(EXTRACT_BUTTON));
        buttons.add(extractButton);
        mainPanel.add(buttons);
        extractListeners = new ArrayList<ActionListener>();
        // The registered listeners fire before processExtraction, so they run even when validation
        // or building later fails.
        extractButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (ActionListener al : extractListeners) {
                    al.actionPerformed(e);
                }
                processExtraction(data, inputOptionPanel, processDataPanel, pane);
            }
        });

        // Sizing happens here, after both tabs and the button are added, so the frame fits the
        // complete content.
        pack();
        
        setLocation(100, 100);
    }
    
    /**
     * Processes the extraction
     * 
     * @param data
     * @param inputPanel
     * @param processPanel
     * @param pane
     */
    private void processExtraction(DataGUIAbstract data, InputOptionPanel inputPanel, 
            ProcessedDataPanel processPanel, JTabbedPane pane) {
        if (!inputPanel.validateRetrievalItems(false, data)) { //user must fix
            return;
        }
        String results[][] = null;
        try {
            // populateResults returns a Builder, and the two checkbox states are set on it last,
            // overwriting any values the panel gave those two fields.
            RetrievalInputs.Builder builder =  inputPanel.populateResults()
                    .setIncludeUnitsInKeywordRow(unitsInKeywordsRow.isSelected())
                    .enableUutChanges(uutCheckBox.isSelected());
            RetrievalInputs ri = builder.build();
            // A null result means validation failed and getErrors holds the messages; for example,
            // with neither a dataset name nor file contents, the no dataset name or file message
            // is shown.
            if (ri == null) {
                JOptionPane.showMessageDialog(this, 
                        MachLib.getMsg(RetrievalWindow.RETRIEVAL_INPUT_ERROR, System.lineSeparator() + builder.getErrors()),
                        MachLib.getMsg(RETRIEVAL_INPUT_TITLE),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            //send to the processor.
            data.generateFileIndexes(ri.fileType, ri.fileContents);
            results = data.getResults(ri);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, 
                    MachLib.getMsg(RETRIEVAL_INPUT_EXCEPTION, e.getMessage()),
                    MachLib.getMsg(RETRIEVAL_INPUT_TITLE),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after getResults returned normally; the results are shown and the process
        // tab is brought to the front.
        processPanel.populateResults(results);
        pane.setSelectedIndex(PROCESS_TAB);
    }
    
    /**
     * Adds the calling listener to a list to be called if the extract button
     * is pressed.
     * 
     * @param al    - ActionListener
     */
    public void addExtractListener(ActionListener al) {
        extractListeners.add(al);
    }
    
    /**
     * Update local prefs on show units in keywords row change
     */
    private void unitsInKeywordsSelected() {
        Prefs.put("unitsInKeywordRow", unitsInKeywordsRow.isSelected() ? "Y" : "N");
    }
    
    /**
     * Update local prefs on UUT Checkbox change
     */
    private void uutCheckBoxSelected() {
        Prefs.put("useUutInData", uutCheckBox.isSelected() ? "Y" : "N");
    }
    
    /**
     * Enables or disables the Uut CheckBox; when enabled its selection is
     * restored from the prefs, when disabled it is selected.
     * @param enabled - to enable
     */
    public void enableUutCheckBox(boolean enabled) {
        if (enabled) {
            // Any stored value other than "Y", including a missing preference, leaves the box
            // cleared.
            uutCheckBox.setSelected("Y".equals(Prefs.get("useUutInData", "")));
        } else {
            // Since enabled is false here, the box is always shown selected; setSelected fires no
            // action event, so uutCheckBoxSelected does not run and the stored preference stays as
            // it was.
            uutCheckBox.setSelected(!enabled);
        }
        uutCheckBox.setEnabled(enabled);
    }
    
    
    /**
     * Main method
     * */
    public static void main(String[] args)
    {   
        // Runs the window standalone against a local data implementation; closing the frame
        // disposes it rather than calling System.exit.
        DataGUIAbstract data = new MachDataGUILocalImpl(); 
        RetrievalWindow rw = new RetrievalWindow(data);
        rw.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        rw.setVisible(true);
        
    }

}
