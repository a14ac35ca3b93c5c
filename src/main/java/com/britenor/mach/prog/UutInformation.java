/*
 * Builds a document-modal dialog that shows one UUT's name, release status, baseline, description
 * and revision description and writes them back to that UUT only when Save passes validation. The
 * fields are filled from the UUT once, in the constructor, and edits stay in the Swing components
 * until Save copies all five values onto the UUT in one step, marks the owning UutWindow as
 * changed and closes the dialog. Validation runs in a fixed order: all length limits are checked
 * together and reported in one message, then the empty checks stop at the first failing field.
 * Cancel closes without touching the UUT.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.prog.sandbox.UutWindow;
import com.britenor.mach.util.MachLib;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * UUT Edit window, allows user to modify UUT information
 */
@I18NResourceBundle(baseName = "MachBundle")
public class UutInformation extends JDialog {

    /**
     * I18N property: UUT Information
     */
    @I18NMessage("UUT Information")
    public static final String UUT_INFORMATION = "MachSandboxUutInformation.uutInformation";

    /**
     * I18N property: Name
     */
    @I18NMessage("Name")
    public static final String NAME = "MachSandboxUutInformation.name";

    /**
     * I18N property: Space
     */
    @I18NMessage("Space")
    public static final String SPACE = "MachSandboxUutInformation.space";

    /**
     * I18N property: Revision
     */
    @I18NMessage("Revision")
    public static final String REVISION = "MachSandboxUutInformation.revision";

    /**
     * I18N property: Release status
     */
    @I18NMessage("Release status")
    public static final String RELEASE_STATUS = "MachSandboxUutInformation.releaseStatus";

    /**
     * I18N property: Baseline
     */
    @I18NMessage("Baseline")
    public static final String BASELINE = "MachSandboxUutInformation.baseline";

    /**
     * I18N property: Description
     */
    @I18NMessage("Description")
    public static final String DESCRIPTION = "MachSandboxUutInformation.description";

    /**
     * I18N property: Revision description
     */
    @I18NMessage("Revision description")
    public static final String REVISION_DESCRIPTION = "MachSandboxUutInformation.revisionDescription";

    /**
     * I18N property: Save
     */
    @I18NMessage("Save")
    public static final String SAVE = "MachSandboxUutInformation.save";

    /**
     * I18N property: Cancel
     */
    @I18NMessage("Cancel")
    public static final String CANCEL = "MachSandboxUutInformation.cancel";

    /**
     * I18N property: The provided uut name cannot be empty
     */
    @I18NMessage("The provided uut name cannot be empty")
    public static final String NAME_EMPTY = "MachSandboxUutInformation.nameEmpty";

    /**
     * I18N property: No valid uut name
     */
    @I18NMessage("No valid uut name")
    public static final String NAME_EMPTY_TITLE = "MachSandboxUutInformation.nameEmptyTitle";

    /**
     * I18N property: The provided uut revision cannot be empty
     */
    @I18NMessage("The provided uut revision cannot be empty")
    public static final String REVISION_EMPTY = "MachSandboxUutInformation.revisionEmpty";

    /**
     * I18N property: No valid uut revision
     */
    @I18NMessage("No valid uut revision")
    public static final String REVISION_EMPTY_TITLE = "MachSandboxUutInformation.revisionEmptyTitle";
    
    /**
     * I18N property: The provided uut revision must be an integer.
     */
    @I18NMessage("The provided uut revision must be an integer.")
    public static final String REVISION_NOT_VALID = "MachSandboxUutInformation.revisionNotValid";

    /**
     * I18N property: Invalid data field provided
     */
    @I18NMessage("Invalid data field provided")
    public static final String INVALID_DATA_FIELD = "MachSandboxUutInformation.invalidDataField";

    /**
     * I18N property: The provided uut description cannot be empty
     */
    @I18NMessage("The provided uut description cannot be empty")
    public static final String DESCRIPTION_EMPTY = "MachSandboxUutInformation.descriptionEmpty";

    /**
     * I18N property: No valid uut description
     */
    @I18NMessage("No valid uut description")
    public static final String DESCRIPTION_EMPTY_TITLE = "MachSandboxUutInformation.descriptionEmptyTitle";

    /**
     * I18N property: The provided revision description cannot be empty
     */
    @I18NMessage("The provided revision description cannot be empty")
    public static final String REVISION_DESCRIPTION_EMPTY = "MachSandboxUutInformation.revisionDescriptionEmpty";

    /**
     * I18N property: No valid revision description
     */
    @I18NMessage("No valid revision description")
    public static final String REVISION_DESCRIPTION_EMPTY_TITLE = "MachSandboxUutInformation.revisionDescriptionEmptyTitle";

    /**
     * I18N property: The provided release status cannot be empty
     */
    @I18NMessage("The provided release status cannot be empty")
    public static final String RELEASE_STATUS_EMPTY = "MachSandboxUutInformation.releaseStatusEmpty";

    /**
     * I18N property: No valid release status
     */
    @I18NMessage("No valid release status")
    public static final String RELEASE_STATUS_EMPTY_TITLE = "MachSandboxUutInformation.releaseStatusEmptyTitle";

    /**
     * I18N property: Revision description must be a maximum of {0} characters
     */
    @I18NMessage("Revision description must be a maximum of {0} characters")
    public static final String REVISION_DESCRIPTION_TOO_LONG = "MachSandboxUutInformation.revisionDescriptionTooLong";

    /**
     * I18N property: Description must be a maximum of {0} characters
     */
    @I18NMessage("Description must be a maximum of {0} characters")
    public static final String DESCRIPTION_TOO_LONG = "MachSandboxUutInformation.descriptionTooLong";

    /**
     * I18N property: Name must be a maximum of {0} characters
     */
    @I18NMessage("Name must be a maximum of {0} characters")
    public static final String NAME_TOO_LONG = "MachSandboxUutInformation.nameTooLong";

    /**
     * I18N property: Other modifications have not been saved.
     */
    @I18NMessage("Other modifications have not been saved.")
    public static final String MODIFICATIONS_UNSAVED = "MachSandboxUutInformation.modificationsUnsaved";

    /**
     * Save rejects a name whose length is this value or more, so with 40 the longest accepted name
     * has 39 characters; the same value is passed into the too-long message.
     */
    public static final int NAME_LENGTH = 40;

    /**
     * Limit for the UUT description, checked the same way as the name: 80 characters is already
     * rejected, 79 is accepted.
     */
    public static final int DESCRIPTION_LENGTH = 80;

    /**
     * This limit is applied to the revision description field; a length of 80 or more blocks the
     * save.
     */
    public static final int REVISION_LENGTH = 80;

    /**
     * Constructs the UUT Information edit window
     *
     * @param uut the UUT to edit
     * @param parent owning UutWindow
     *
     */
    public UutInformation(MachUUT uut, final UutWindow parent) {
        // Document modality with the UutWindow as owner blocks input to that window's hierarchy
        // while the dialog is shown; the title comes from the bundle key.
        super(parent, MachLib.getMsg(UUT_INFORMATION), Dialog.ModalityType.DOCUMENT_MODAL);


        JPanel panel = new JPanel();
        // Each labelled field sits in its own row panel, and the Y_AXIS box layout stacks the rows
        // top to bottom in the order they are added at the end of the constructor.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel namePanel = new JPanel();
        JLabel nameLabel = new JLabel(MachLib.getMsg(NAME), JLabel.CENTER);
        // Labels and fields all get the same 200 by 24 preferred size, so in each row's default
        // flow layout the labels and fields line up as two even columns.
        nameLabel.setPreferredSize(new Dimension(200, 24));
        final JTextField nameField = new JTextField();
        // A null name is shown as an empty field; Save then refuses it through the empty-name
        // check unless the user types one.
        nameField.setText(uut.getName() != null ? uut.getName() : "");
        nameField.setPreferredSize(new Dimension(200, 24));
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        
        JPanel releaseStatusPanel = new JPanel();
        JLabel releaseStatusLabel = new JLabel(MachLib.getMsg(RELEASE_STATUS),
                JLabel.CENTER);
        releaseStatusLabel.setPreferredSize(new Dimension(200, 24));
        // The combo box is not editable, so Save can only ever write one of these three values.
        String[] releaseStatuses = {"Released", "Experimental", "Obsolete"};
        final JComboBox<String> releaseStatusField = new JComboBox<>(releaseStatuses);
        // Swing ignores a non-null status that is not in the list, leaving the first entry,
        // Released, selected; a null status clears the selection, which Save later reports as an
        // empty release status.
        releaseStatusField.setSelectedItem(uut.getReleaseStatus());
        releaseStatusField.setPreferredSize(new Dimension(200, 24));
        releaseStatusPanel.add(releaseStatusLabel);
        releaseStatusPanel.add(releaseStatusField);
        
        JPanel baselinePanel = new JPanel();
        JLabel baselineLabel = new JLabel(MachLib.getMsg(BASELINE),
                JLabel.CENTER);
        baselineLabel.setPreferredSize(new Dimension(200, 24));
        final JTextField baselineField = new JTextField();
        // A UUT with no baseline is shown as "Y"; the value is written to the UUT only on save.
        baselineField.setText(uut.getBaseline() != null ? uut.getBaseline() : "Y");
        baselineField.setPreferredSize(new Dimension(200, 24));
        // The baseline is read-only, so Save writes back exactly the value loaded into the field.
        baselineField.setEnabled(false);
        baselinePanel.add(baselineLabel);
        baselinePanel.add(baselineField);
        
        JPanel descriptionPanel = new JPanel();
        JLabel descriptionLabel = new JLabel(MachLib.getMsg(DESCRIPTION),
                JLabel.CENTER);
        descriptionLabel.setPreferredSize(new Dimension(200, 24));
        final JTextField descriptionField = new JTextField();
        descriptionField.setText(uut.getUutDescription() != null ? uut.getUutDescription() : "");
        descriptionField.setPreferredSize(new Dimension(200, 24));
        descriptionPanel.add(descriptionLabel);
        descriptionPanel.add(descriptionField);

        JPanel revisionDescriptionPanel = new JPanel();
        JLabel revisionDescriptionLabel = new JLabel(MachLib.getMsg(REVISION_DESCRIPTION),
                JLabel.CENTER);
        revisionDescriptionLabel.setPreferredSize(new Dimension(200, 24));
        final JTextField revisionDescriptionField = new JTextField();
        revisionDescriptionField.setText(uut.getRevisionDescription() != null ? uut.getRevisionDescription() : "");
        revisionDescriptionField.setPreferredSize(new Dimension(200, 24));
        revisionDescriptionPanel.add(revisionDescriptionLabel);
        revisionDescriptionPanel.add(revisionDescriptionField);
        
        JPanel buttonPanel = new JPanel();
        JButton saveButton = new JButton(MachLib.getMsg(SAVE));
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Collects every length violation, one per line, so the user sees all of them in a
                // single dialog instead of fixing fields one at a time.
                StringBuilder sb = new StringBuilder();
                // Worked case: a 45-character name and a 90-character description add two lines,
                // the revision description check adds none, and the dialog shows both plus the
                // unsaved-modifications note.
                if (nameField.getText().length() >= NAME_LENGTH) {
                    sb.append(
                            MachLib.getMsg(NAME_TOO_LONG, NAME_LENGTH));
                    sb.append(System.lineSeparator());
                }                
                if (descriptionField.getText().length() >= DESCRIPTION_LENGTH) {
                    sb.append(
                            MachLib.getMsg(DESCRIPTION_TOO_LONG, DESCRIPTION_LENGTH));
                    sb.append(System.lineSeparator());
                }
                if (revisionDescriptionField.getText().length() >= REVISION_LENGTH) {
                    sb.append(
                            MachLib.getMsg(REVISION_DESCRIPTION_TOO_LONG, REVISION_LENGTH));
                    sb.append(System.lineSeparator());
                }
                // Any length error ends the handler before the empty checks and before the UUT is
                // touched, so the fields keep the user's text for correcting.
                if (sb.length() > 0) {
                    sb.append(MachLib.getMsg(MODIFICATIONS_UNSAVED));
                    JOptionPane.showMessageDialog(UutInformation.this,
                            sb.toString(), MachLib.getMsg(INVALID_DATA_FIELD),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }                
                // Empty checks run one at a time in the order name, description, revision
                // description, release status, and only the first empty field is reported per
                // click; whitespace-only text is not empty here and passes.
                if (nameField.getText() == null || nameField.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(UutInformation.this,
                            MachLib.getMsg(NAME_EMPTY),
                            MachLib.getMsg(NAME_EMPTY_TITLE),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }                
                if (descriptionField.getText() == null || descriptionField.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(UutInformation.this,
                            MachLib.getMsg(DESCRIPTION_EMPTY),
                            MachLib.getMsg(DESCRIPTION_EMPTY_TITLE),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }                
                if (revisionDescriptionField.getText() == null || revisionDescriptionField.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(UutInformation.this,
                            MachLib.getMsg(REVISION_DESCRIPTION_EMPTY),
                            MachLib.getMsg(REVISION_DESCRIPTION_EMPTY_TITLE),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }                
                // A null selection occurs when the UUT had no release status, since the combo box
                // then starts with nothing selected; the cast cannot fail because the model holds
                // only the three strings.
                if (releaseStatusField.getSelectedItem() == null || ((String)releaseStatusField.getSelectedItem()).isEmpty()) {
                    JOptionPane.showMessageDialog(UutInformation.this,
                            MachLib.getMsg(RELEASE_STATUS_EMPTY),
                            MachLib.getMsg(RELEASE_STATUS_EMPTY_TITLE),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The UUT is changed only here, after every check passed, and all five values are
                // written together, so a rejected save leaves it exactly as loaded.
                uut.setName(nameField.getText());
                uut.setReleaseStatus((String)releaseStatusField.getSelectedItem());
                uut.setBaseline(baselineField.getText());
                uut.setUutDescription(descriptionField.getText());
                uut.setRevisionDescription(revisionDescriptionField.getText());
                // Flags the owning UutWindow as changed after the UUT is updated; the dialog
                // itself stores nothing beyond the UUT object.
                parent.setChanged(true);
                // Closing goes through a WINDOW_CLOSING event rather than a direct call, so it
                // takes the same path as the window's close button; with JDialog's default close
                // operation that hides the dialog.
                dispatchEvent(new WindowEvent(UutInformation.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        JButton cancelButton = new JButton(MachLib.getMsg(CANCEL));
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
              // Cancel sends the same closing event without copying any field, so edits made in
              // the dialog are dropped and the UUT stays unchanged.
              dispatchEvent(new WindowEvent(UutInformation.this, WindowEvent.WINDOW_CLOSING));
            }
        });

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);

        panel.add(namePanel);
        panel.add(releaseStatusPanel);
        panel.add(baselinePanel);
        panel.add(descriptionPanel);
        panel.add(revisionDescriptionPanel);
        panel.add(buttonPanel);

        add(panel);
        // pack sizes the dialog from the rows' preferred sizes; the constructor does not show it,
        // so the caller has to make it visible.
        pack();
    }
}
