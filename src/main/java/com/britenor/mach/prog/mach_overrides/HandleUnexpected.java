/*
 * Reports an unexpected exception. The constructor prints it to standard error, writes its stack
 * trace to a temporary file and shows a dialog with a short notice followed by that trace. The
 * dialog's Exit button and close box delete the temporary file and dispose the dialog; Save to
 * file copies the temporary file to a file the user picks. If the temporary file cannot be written
 * or read back, a plain error message naming the exception is shown instead.
 */
package com.britenor.mach.prog.mach_overrides;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class displays unexpected exceptions and lets the user save them.
 *
 */
public class HandleUnexpected {
    /**
     * Temporary copy of the stack trace; it is the source both of the dialog text and of anything
     * saved.
     */
    File tempFile;
    private JDialog dialog;
    private JFrame frame;

    public HandleUnexpected(Throwable e, JFrame frame) {
        this.frame = frame;
        System.err.println("Exception occurred: " + e);
        e.printStackTrace();
        try {
        	tempFile = File.createTempFile("exception", ".txt");
            PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
            e.printStackTrace(pw);
            pw.close();
            
        	StringBuilder sb = new StringBuilder(2000);
        	sb.append("This program has encountered an unexpected\n"
        			+ "exception, that is, a bug.  Please save this\n"
        			+ "information to a file and send it to the person\n"
        			+ "supporting this program.\n\n");
        	BufferedReader br = new BufferedReader(new FileReader(tempFile));
            String line;
            // Starts at 5 for the four notice lines and the blank line after them; a 20-line trace
            // gives 25, so the text area asks for 26 rows.
            int lineCount = 5;
            int maxWidth = 0;
            for (line = br.readLine(); line != null; line = br.readLine()) {
            	lineCount++;
            	maxWidth = Math.max(maxWidth, line.length());
            	sb.append(line);
            	sb.append("\n");
            }
            br.close();
            
            // A JDialog built with an owner and title is modeless, so the constructor returns once
            // the dialog is shown.
            dialog = new JDialog(frame, "Unexpected Exception");
            dialog.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent we) {
                    HandleUnexpected.this.exitAction();
                }
            });
            JPanel panel = new JPanel();
            dialog.add(panel);
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            // Rows and columns follow the content but are capped at 30 and 80, beyond which the
            // scroll pane takes over.
            JTextArea textArea = new JTextArea(sb.toString(), Math.min(lineCount + 1, 30), Math.min(maxWidth + 2, 80)); 
            textArea.setEditable(false);
            panel.add(new JScrollPane(textArea));
            Box box = Box.createHorizontalBox();
            panel.add(box);
            box.add(Box.createHorizontalGlue());
            JButton button = new JButton("Exit");
            box.add(button);
            button.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					HandleUnexpected.this.exitAction();
				}            	
            });
            box.add(Box.createHorizontalGlue());
            button = new JButton("Save to file");
            box.add(button);
            button.addActionListener(new ActionListener() {

            	@Override
                public void actionPerformed(ActionEvent e) {
					HandleUnexpected.this.saveAction();
				}            	
            });
            box.add(Box.createHorizontalGlue());
			dialog.pack();
			dialog.setVisible(true);
        }
        catch(IOException e1) {
            e1.printStackTrace();
            JOptionPane.showMessageDialog(frame, "This program has encountered an unexpected exception:\n"
                    + e + "\n\nIts details could not be prepared for saving: " + e1,
                    "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The temporary file is deleted and the dialog disposed whether or not the trace was saved.
     */
    protected void exitAction() {
    	if (tempFile != null)
    		tempFile.delete();
    	if (dialog != null)
        	dialog.dispose();
		
	}
    
    protected void saveAction() {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.home"));
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("Save Errors To File");
		int status = chooser.showSaveDialog(frame);
		if (status == JFileChooser.APPROVE_OPTION) {
			File outFile = chooser.getSelectedFile();
			try {
				try (BufferedReader br = new BufferedReader(new FileReader(tempFile));
						PrintWriter pw = new PrintWriter(new FileWriter(outFile))) {
					String line;
					for (line = br.readLine(); line != null; line = br.readLine()) {
						pw.println(line);
					}
					// PrintWriter does not throw on write failures, so checkError turns a failed
					// write into an IOException for the catch below.
					if (pw.checkError())
						throw new IOException("Error writing " + outFile);
				}
				// The temporary file is removed only after a complete copy; on any failure it
				// remains and the error is shown over the still-open dialog.
				tempFile.delete();
			}
			catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(dialog, "Could not save to " + outFile + ":\n" + e,
						"Save Errors To File", JOptionPane.ERROR_MESSAGE);
			}

		}
	}
}
