package com.britenor.mach.prog.mach_overrides;

import com.britenor.mach.impl.MachMediator;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * ShowText is an internal GUI class used to
 * display read-only text in a modal dialog.
 */
@I18NResourceBundle(baseName="MachBundle")
public class ShowText extends JDialog {
	
	@I18NMessage("Done")
	public static final String DONE = "mach_overrides.done";
	
	/**
	 * Primary Constructor to build and setup the environment and GUI
	 * <p>
	 * Places the dialog relative to the frame, offset by 40 pixels
	 * 
	 * @param frame  the main frame that controls the panel
	 * @param title  the title to be displayed on the panel
	 * @param text  the text contents that show on the text window
	 * @param mediator is the headless control parsing of mach data
	 */
	public ShowText(JFrame frame, String title, String text, MachMediator mediator) {
		super(frame, title, true);
  
		process(text, mediator);

		this.setLocationRelativeTo(frame);
		Point xy = this.getLocation();
		xy.translate(40, 40);
		this.setLocation(xy);

		this.setVisible(true);
	}

	/**
	 * Sub-constructor to build and setup the text and button
	 * properties.
	 * 
	 * @param text  the text contents that show on the text window
	 * @param mediator is the headless control parsing of mach data
	 */
	private void process(String text, MachMediator mediator) {
		
		Box box = Box.createVerticalBox();
		this.getContentPane().add(box);

		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		JScrollPane scroller = new JScrollPane(textArea);
		adjustSize(scroller);
		
		box.add(scroller);
		box.add(Box.createVerticalStrut(5));

		JButton doneButton = new JButton(mediator.findMsg(DONE));
		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(doneButton);
		box.add(doneButton);

		getRootPane().setDefaultButton(doneButton);
		
		textArea.setCaretPosition(0);
		this.pack();
		doneButton.requestFocusInWindow();
	}

	/**
	 * adjustSize is a simple sizing method that limits the
	 * text panel to at most 75% of the screen size
	 * 
	 * @param scroller  the JScrollPane object
	 */
	private void adjustSize(JScrollPane scroller) {
		Dimension screenDimension = GUISetup.findScreenSize();
		Dimension d = scroller.getPreferredSize();
		if (d.getHeight() < .75*screenDimension.getHeight() && d.getWidth() < .75*screenDimension.getWidth())
			return;
		int height = d.getHeight() < .75*screenDimension.getHeight()? (int)d.getHeight(): (int)(.75*screenDimension.getHeight());
		int width = d.getWidth() < .75*screenDimension.getWidth() ? (int)d.getWidth() : (int)(.75*screenDimension.getWidth());
		scroller.setPreferredSize(new Dimension(width + 20, height + 20));
	}
}
