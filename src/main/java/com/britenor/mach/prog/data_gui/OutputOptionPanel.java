/*
 * Builds a bordered, vertically stacked Swing panel where the user chooses how data is retrieved:
 * any mix of entries from a fixed list, an uncertainty mode with its coverage factor and SPC group
 * name, and an extended-data mode with a RAPID datapoint field. Each row is a horizontal Box that
 * ends in glue, so its contents stay left-aligned. All controls are locals built in the
 * constructor. Radio-button listeners capture the dependent fields and enable or disable them, so
 * those fields must exist before the radios are wired up. The search button hands off to
 * spcGroupNameSearchAction.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle (baseName = "MachBundle")
public class OutputOptionPanel
    extends JPanel implements ActionListener
{
    @I18NMessage ("Extraction Information")
    public static final String BORDER_TITLE = "OutputOptionPanel.borderTitle";

    @I18NMessage ("Specify how you want to retrieve your data.")
    public static final String BORDER_DESCRIPTION = "OutputOptionPanel.borderDescription";

    @I18NMessage ("Select one or more retrieval option: ")
    public static final String RETRIEVAL_OPTION_LABEL = "OutputOptionPanel.retrievalOptionLabel";

    @I18NMessage ("Include Uncertainty:")
    public static final String UNCERTAINTY_LABEL = "OutputOptionPanel.uncertaintyLabel";

    @I18NMessage ("None")
    public static final String NO_UNCERTAINTY_RADIO = "OutputOptionPanel.noUncertaintyLabel";

    @I18NMessage ("Model")
    public static final String MODEL_UNCERTAINTY_RADIO = "OutputOptionPanel.modelUncertaintyLabel";

    @I18NMessage ("SPC")
    public static final String SPC_UNCERTAINTY_RADIO = "OutputOptionPanel.spcUncertaintyLabel";

    @I18NMessage ("Coverage factor: ")
    public static final String COVERAGE_LABEL = "OutputOptionPanel.coverageLabel";

    @I18NMessage ("Spc Group Name: ")
    public static final String SPC_GROUP_LABEL = "OutputOptionPanel.spcGroupLabel";

    @I18NMessage ("Search")
    public static final String SPC_GROUP_SEARCH_BUTTON = "OutputOptionPanel.spcGroupSearchLabel";
    
    @I18NMessage ("Extended data:")
    public static final String EXTENDED_DATA_LABEL = "OutputOptionPanel.extendedDataLabel";

    @I18NMessage ("Standard")
    public static final String EXTENDED_STANDARD_RADIO = "OutputOptionPanel.extendedStandardRadio";

    @I18NMessage ("RAPID")
    public static final String EXTENDED_RAPID_RADIO = "OutputOptionPanel.extendedRapidRadio";

    @I18NMessage ("SAT")
    public static final String EXTENDED_SAT_RADIO = "OutputOptionPanel.extendedSatRadio";

    @I18NMessage ("    RAPID standard datapoint list: ")
    public static final String EXTENDED_RAPID_LABEL = "OutputOptionPanel.extendedRapidLabel";

    // Rows are stacked top to bottom in this order: help text, retrieval list, uncertainty heading
    // and radios, coverage factor, SPC group name with search, extended-data heading and radios,
    // then the RAPID datapoint field. 15-pixel vertical struts separate the three groups.
    public OutputOptionPanel()
    {
        // Set up layout.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.black),
            MachLib.getMsg(BORDER_TITLE)));

        Box box;

        // Add help text.
        box = Box.createHorizontalBox();
        add(box);
        box.add(new JLabel(MachLib.getMsg(BORDER_DESCRIPTION)));
        box.add(Box.createHorizontalGlue());

        add(Box.createVerticalStrut(15));

        // Populate retrieval options.
        box = Box.createHorizontalBox();
        add(box);

        box.add(new JLabel(MachLib.getMsg(RETRIEVAL_OPTION_LABEL)));

        // The choices are fixed. With three visible rows and multiple-interval selection, every
        // entry shows without scrolling, and any combination, including none, can be selected.
        JList<String> retrievalOptions = new JList<String>(new String[] { "$ALIASES", "$AVAILABLE_COORDINATES", "$DATA" });
        retrievalOptions.setVisibleRowCount(3);
        retrievalOptions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        box.add(new JScrollPane(retrievalOptions));

        box.add(Box.createHorizontalGlue());

        // Populate uncertainty options.
        final JTextField coverageFactorField = new JTextField(6);
        final JButton spcGroupNameSearchButton = new JButton(MachLib.getMsg(SPC_GROUP_SEARCH_BUTTON));
        box = Box.createHorizontalBox();
        add(box);

        box.add(new JLabel(MachLib.getMsg(UNCERTAINTY_LABEL)));
        box.add(Box.createHorizontalGlue());

        box = Box.createHorizontalBox();
        add(box);

        ButtonGroup uncertaintyGroup = new ButtonGroup();

        // None, Model and SPC share one ButtonGroup, so only one can be selected. Each listener
        // sets both dependent controls, so the enabled state always matches the last radio chosen:
        // None disables both, Model enables only the coverage field, and SPC enables both.
        GUILib.addRadio(MachLib.getMsg(NO_UNCERTAINTY_RADIO), box,
            uncertaintyGroup, new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    // Disable fields.
                    coverageFactorField.setEnabled(false);
                    spcGroupNameSearchButton.setEnabled(false);
                }
            });

        box.add(Box.createHorizontalStrut(15));

        GUILib.addRadio(MachLib.getMsg(MODEL_UNCERTAINTY_RADIO), box,
            uncertaintyGroup, new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    // Enable coverage factor field only.
                    coverageFactorField.setEnabled(true);
                    spcGroupNameSearchButton.setEnabled(false);
                }
            });

        box.add(Box.createHorizontalStrut(15));

        GUILib.addRadio(MachLib.getMsg(SPC_UNCERTAINTY_RADIO), box,
            uncertaintyGroup, new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    // Enable coverage factor and SPC group name fields.
                    coverageFactorField.setEnabled(true);
                    spcGroupNameSearchButton.setEnabled(true);
                }
            });

        box.add(Box.createHorizontalGlue());

        // Coverage factor.
        box = Box.createHorizontalBox();
        add(box);

        // The 20-pixel indent places the coverage row under the uncertainty radios; the SPC row
        // uses the same indent.
        box.add(Box.createHorizontalStrut(20));

        box.add(new JLabel(MachLib.getMsg(COVERAGE_LABEL)));

        // BoxLayout stretches a JTextField towards its maximum size, which is unbounded by
        // default. Capping it at the preferred size keeps the 6-column field narrow. It starts
        // disabled to match the None state.
        coverageFactorField.setMaximumSize(coverageFactorField.getPreferredSize());
        coverageFactorField.setEnabled(false);

        box.add(coverageFactorField);
        box.add(Box.createHorizontalGlue());

        // SPC group name.
        box = Box.createHorizontalBox();
        add(box);

        box.add(Box.createHorizontalStrut(20));

        box.add(new JLabel(MachLib.getMsg(SPC_GROUP_LABEL)));

        final JTextField spcGroupNameField = new JTextField(30);
        spcGroupNameField.setMaximumSize(spcGroupNameField.getPreferredSize());
        // The user cannot type here; the text can change only through code.
        spcGroupNameField.setEditable(false);

        box.add(spcGroupNameField);
        box.add(Box.createHorizontalStrut(10));

        // The button starts disabled, and only the SPC radio enables it. A click delegates to
        // spcGroupNameSearchAction.
        spcGroupNameSearchButton.setEnabled(false);
        spcGroupNameSearchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                spcGroupNameSearchAction();
            }
        });
        box.add(spcGroupNameSearchButton);

        box.add(Box.createHorizontalGlue());

        add(Box.createVerticalStrut(15));

        // Build extended data options.
        box = Box.createHorizontalBox();
        
        box = Box.createHorizontalBox();
        add(box);

        box.add(new JLabel(MachLib.getMsg(EXTENDED_DATA_LABEL)));

        box.add(Box.createHorizontalGlue());

        box = Box.createHorizontalBox();
        add(box);

        ButtonGroup extendedDataGroup = new ButtonGroup();

        // Standard, RAPID and SAT sit in their own group, separate from the uncertainty group, so
        // one choice from each group can be active at the same time.
        JRadioButton standardExtendedButton = new JRadioButton(MachLib.getMsg(EXTENDED_STANDARD_RADIO));
        extendedDataGroup.add(standardExtendedButton);
        box.add(standardExtendedButton);

        box.add(Box.createHorizontalStrut(15));

        JRadioButton rapidExtendedButton = new JRadioButton(MachLib.getMsg(EXTENDED_RAPID_RADIO));
        extendedDataGroup.add(rapidExtendedButton);
        box.add(rapidExtendedButton);

        box.add(Box.createHorizontalStrut(15));

        JRadioButton satExtendedButton = new JRadioButton(MachLib.getMsg(EXTENDED_SAT_RADIO));
        extendedDataGroup.add(satExtendedButton);
        box.add(satExtendedButton);

        box.add(Box.createHorizontalGlue());

        box = Box.createHorizontalBox();
        add(box);

        final JLabel rapidStandardDatapointLabel = new JLabel(MachLib.getMsg(EXTENDED_RAPID_LABEL)); 
        box.add(rapidStandardDatapointLabel);
        rapidStandardDatapointLabel.setEnabled(false);

        // A 40-column field for the RAPID datapoint list. It is capped at its preferred width like
        // the other fields and stays disabled until RAPID is picked.
        final JTextField rapidStandardDatapoints = new JTextField(40);
        rapidStandardDatapoints.setEnabled(false);
        rapidStandardDatapoints.setMaximumSize(rapidStandardDatapoints.getPreferredSize());
        box.add(rapidStandardDatapoints);
        box.add(Box.createHorizontalGlue());

        // Of the three extended-data radios, only RAPID enables the datapoint field; Standard and
        // SAT both disable it. For example, going RAPID, then SAT, then RAPID turns the field on,
        // off, then on again.
        standardExtendedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                rapidStandardDatapoints.setEnabled(false);
            }
        });

        rapidExtendedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                rapidStandardDatapoints.setEnabled(true);
            }
        });

        satExtendedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                rapidStandardDatapoints.setEnabled(false);
            }
        });
    }

    void modelToView()
    {
        // TODO: Implement this.
    }

    void viewToModel()
    {
        // TODO: Implement this.
    }

    void spcGroupNameSearchAction()
    {
        String groupName = null;

        // TODO: Get group name.
    }

    void populateUncertainty(String actionCommand)
    {
        // TODO: Implement this.
    }

    // Reads the event source's action command, which for a button with none set is its text, so
    // the value passed to populateUncertainty would be, for example, the Model label. A source
    // that is not a JRadioButton throws ClassCastException at the cast.
    public void actionPerformed(ActionEvent e)
    {
        populateUncertainty(((JRadioButton) e.getSource()).getActionCommand());
    }

    class ExtendedDataListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // TODO: Enable or disable RAPID field.
        }
    }
}
