/*
 * Static Swing helpers shared by the data GUI windows: a read-only text dialog with a Close
 * button, joining lines into one string, an indented "or" label row, radio-button creation, and
 * icon loading from the classpath. showTextAreaDialog relies on arrayToString to put each message
 * on its own line, and visible labels come from MachLib message keys.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class GUILib  {
    @I18NMessage("Close")
    public static final String CLOSE_BUTTON = "GUILib.closeButton";

    @I18NMessage("- or -")
    public static final String OR_LABEL = "GUILib.orLabel";

    /**
     * Builds a non-editable scrolling text area, wraps it in a dialog owned by parent and shows
     * it; the dialog is released only through its Close button's dispose.
     */
    public static void showTextAreaDialog(String title, String[] messages, JFrame parent) {
        JTextArea text = new JTextArea();
        text.setEditable(false);
        text.setText(arrayToString(messages));

        final JDialog dialog = new JDialog(parent);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JScrollPane(text));
        panel.add(Box.createVerticalStrut(15));

        JButton button = new JButton(MachLib.getMsg(CLOSE_BUTTON));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });
        Box box = Box.createHorizontalBox();
        box.add(button);
        panel.add(box);
        panel.add(Box.createHorizontalGlue());

        dialog.add(panel);
        dialog.setTitle(title);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    /**
     * Copy array into a single String with each element on a separate line.
     */
    public static String arrayToString(String[] array) {
        // The capacity guess assumes every line is as long as the first: for {"ab","cde"} it
        // reserves 4 chars and returns "ab", a line separator, then "cde"; an empty array yields
        // an empty string.
        StringBuilder sb = new StringBuilder(array.length == 0 ? 0 : array[0].length() * array.length);
        boolean firstTime = true;
        // The separator is written before every element except the first, so the result never ends
        // with a separator.
        for (String line : array) {
            if (firstTime) {
                firstTime = false;
            }
            else {
                sb.append(System.lineSeparator());
            }
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Create a box containing the "or" label, indented by horizontal struts.
     */
    public static Box orLabel(int indent)
    {
        Box box = Box.createHorizontalBox();
        // A zero or negative indent adds nothing, but the fixed 25-pixel strut always follows, so
        // an indent of 10 puts the label 35 pixels in.
        if (indent > 0) {
            box.add(Box.createHorizontalStrut(indent));
        }
        box.add(Box.createHorizontalStrut(25));
        JLabel label = new JLabel(MachLib.getMsg(OR_LABEL));
        box.add(label);
        box.add(Box.createHorizontalGlue());
        // Caps the height at the label's own preferred height so a vertical BoxLayout does not
        // stretch the row, while the width may still grow.
        box.setMaximumSize(new Dimension(Short.MAX_VALUE, label.getPreferredSize().height));

        return box;
    }

    /**
    * creates and adds a radio button to a box
    * @return a reference to the new radio button
    */
    public static JRadioButton addRadio(String actionCommand, Box box,
        ButtonGroup group, ActionListener l)
    {
        // The text doubles as the action command, so a shared listener can tell the buttons apart
        // by getActionCommand.
        JRadioButton radioButton = new JRadioButton(actionCommand);
        radioButton.setActionCommand(actionCommand);
        if (l != null)
        {
            radioButton.addActionListener(l);
        }
        // Joining the group makes this button mutually exclusive with the others already in it.
        group.add(radioButton);
        box.add(radioButton);
        return radioButton;
    }

    public static ImageIcon getIcon(String iconName) {
        // A path without a leading slash is resolved relative to this class's package; any failure
        // while loading is printed and null is returned, so callers must allow for a missing icon.
        try {
            return new ImageIcon(GUILib.class.getResource(iconName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
