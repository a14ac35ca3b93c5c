package com.britenor.mach.prog.data_gui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Keyword selection stub that shows only a fixed label.
 */
class KeywordSelector {

	KeywordSelector(JFrame frame, DataGUIAbstract data) {
		// The returned keywords are discarded; only the call is made.
		data.getKeywords();
	}
	
	/**
	 * Returns a placeholder component for keyword selection.
	 */
	JComponent getComponent() {
		return new JLabel("Select a keyword here");
		
	}
}
