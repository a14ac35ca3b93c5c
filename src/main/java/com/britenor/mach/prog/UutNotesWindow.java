package com.britenor.mach.prog;

import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.prog.sandbox.UutWindow;
import com.britenor.mach.util.MachLib;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Dialog that allows the user to edit the notes of a UUT.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class UutNotesWindow extends JDialog {

    /**
     * I18N property: Save
     */
    @I18NMessage("Save")
    public static final String SAVE = "MachSandboxUutNotes.save";

    /**
     * I18N property: Close
     */
    @I18NMessage("Close")
    public static final String CLOSE = "MachSandboxUutNotes.Close";

    /**
     * I18N property: Your notes have not been saved. Are you sure you want to
     * close?
     */
    @I18NMessage("Your notes have not been saved. Are you sure you want to close?")
    public static final String UNSAVED_MESSAGE = "MachSandboxUutNotes.unsavedMessage";

    /**
     * I18N property: Close unsaved notes?
     */
    @I18NMessage("Close unsaved notes?")
    public static final String UNSAVED_TITLE = "MachSandboxUutNotes.unsavedTitle";

    /**
     * I18N property: Notes
     */
    @I18NMessage("Notes")
    public static final String NOTES_TITLE = "MachSandboxUutNotes.notesTitle";

    /**
     * Construct NotesWindow.
     *
     * @param uut whose notes are to be managed.
     * @param uutWindow parent UutWindow
     */
    public UutNotesWindow(final MachUUT uut, final UutWindow uutWindow) {
        // No owner is passed to the superclass, so this dialog has no parent window; it is centred
        // on uutWindow by hand below.
        setTitle(MachLib.getMsg(NOTES_TITLE));

        // Create the textarea
        final JPanel panel = new JPanel();
        final JTextArea textArea = new JTextArea();
        textArea.setPreferredSize(new Dimension(480, 350));
        // A null revision documentation shows as an empty text area.
        textArea.setText(uut.getRevisionDocumentation());
        panel.add(textArea);

        // Add save/close buttons to panel
        final JPanel buttonPanel = new JPanel();
        final JButton save = new JButton(MachLib.getMsg(SAVE));
        save.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Saving does not close the dialog. The UUT then holds the same text as the area,
                // so a later close asks nothing.
                uut.setRevisionDocumentation(textArea.getText());
                uutWindow.setChanged(true);
            }
        });

        final JButton close = new JButton(MachLib.getMsg(CLOSE));
        close.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                dispatchEvent(new WindowEvent(UutNotesWindow.this,
                        WindowEvent.WINDOW_CLOSING));
            }
        });
        buttonPanel.add(save);
        buttonPanel.add(close);

        // Add button panel to main panel
        panel.add(buttonPanel);
        add(panel);

        // Add a windowListener to prompt before window close if changes are
        // unsaved.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // The prompt appears only if the text differs from the stored notes, where null
                // stored notes count as empty text.
                if (!textArea.getText().equals(uut.getRevisionDocumentation() == null
                        ? "" : uut.getRevisionDocumentation())) {
                    int reply = JOptionPane.showConfirmDialog(UutNotesWindow.this, MachLib.
                            getMsg(UNSAVED_MESSAGE),
                            MachLib.getMsg(UNSAVED_TITLE),
                            JOptionPane.YES_NO_OPTION);
                    // Any answer but Yes, including closing the prompt, keeps the window open;
                    // this works because the default close operation is DO_NOTHING_ON_CLOSE.
                    if (reply != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                e.getWindow().dispose();
            }
        });


        setSize(500, 450);
        // Centres the dialog on uutWindow. The dialog size must be set first, as it is used here:
        // for example, a 1000x800 parent at (100,100) puts this 500x450 dialog at (350,275).
        setLocation((int) (uutWindow.getX() + (uutWindow.getSize().getWidth()
                / 2) - (getSize().getWidth() / 2)), (int) (uutWindow.getY()
                + (uutWindow.getSize().getHeight() / 2)
                - (getSize().getHeight() / 2)));
        // Modality is set after the layout so that nothing blocks until the dialog is made
        // visible.
        this.setModal(true);
    }
}
