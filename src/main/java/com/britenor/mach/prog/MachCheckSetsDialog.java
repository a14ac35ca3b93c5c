package com.britenor.mach.prog;

import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The dialog that presents the user with action-check sets.  There are two sets:
 * <ul>
 * <li>The standard action sets
 * <li>Any user action sets read from files
 * </ul>
 * The user uses this dialog to add and remove user check set files and to
 * enable or disable checks.  These results are returned
 * to the caller.
 * <p>A preference is used and saved to manage the user action sets
 * during this call: the most recent directory user check files were added from.
 */
class MachCheckSetsDialog extends JDialog {
	private CheckSetNode root;

	private static final String ADD_USER_CHECKS_DIR_PREF = "com.britenor.mach.mach_data_checking.add_user_checks_dir";

	private boolean saved;
	private DefaultListModel<String> dlm;

	private JFrame frame;
	private JList<String> userCheckFiles;
	private JTree tree;
	private Preferences preferences;

	private STANDARDIZED_CHECK_SET[] standardizedChecks;
	private String standardChecks;
	private String userChecks;

	/**
	 * Construct the channel sets dialog: this includes the standard action
	 * sets and user action sets.
	 * 
	 * @param frame the parent frame
	 * @param userChecks comma-separated list of user check files
	 * @param standardChecks the standard checks
	 * @param standardizedChecks the standardized check sets to display and edit
	 */
	MachCheckSetsDialog(JFrame frame, String userChecks, String standardChecks, STANDARDIZED_CHECK_SET[] standardizedChecks) {
		// The dialog is modal, so the constructor returns only after Save or Cancel hides it;
		// isSaved and getUserChecks are read after that.
		super(frame,"Channel Sets Enter/Edit",true);

		// set up for callbacks
		this.frame = frame;
		this.standardizedChecks = standardizedChecks;
		this.standardChecks = standardChecks;
		this.userChecks = userChecks;

		preferences = Preferences.userRoot();

		// build from top to bottom
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));

		Box box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("   Enter/Edit Check-set Information   "));
		box.add(Box.createHorizontalGlue());

		add(Box.createVerticalStrut(15));
		
		box = Box.createHorizontalBox();
		add(box);
		box.add(new JLabel("   User Check Files"));
		box.add(Box.createHorizontalGlue());

		box = Box.createHorizontalBox();
		add(box);

		// Add user check files
		dlm = new DefaultListModel<String>();
		// Blank entries are skipped, so an empty string or stray commas yield an empty list. Kept
		// entries are not trimmed.
		for(String s : userChecks.split(",")) {
			if(s.trim().isEmpty()) {
				continue;
			}
			dlm.addElement(s);
		}

		userCheckFiles = new JList<String>();
		userCheckFiles.setModel(dlm);		
		box.add(userCheckFiles);
		// The prototype value only sets the cell width to fifty characters; it is never added to
		// the model.
		userCheckFiles.setPrototypeCellValue("12345678901234567890123456789012345678901234567890");
		userCheckFiles.setVisibleRowCount(4);
		userCheckFiles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// make scrollable
		box.add(new JScrollPane(userCheckFiles,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		// Add action for removing selected file
		box = Box.createHorizontalBox();
		add(box);
		box.add(Box.createHorizontalGlue());
		JButton b = new JButton("Remove Selected");
		box.add(b);
		b.addActionListener(e -> removeSelectedAction());
		box.add(Box.createHorizontalGlue());

		// Add action for adding a new file
		b = new JButton("Add");
		box.add(b);
		box.add(Box.createHorizontalGlue());
		b.addActionListener(e -> addAction());

		add(Box.createVerticalStrut(15));

		// This must run after standardizedChecks is assigned, because it reads that array to build
		// the tree nodes.
		createStandardizedChecksTree();

		add(Box.createVerticalStrut(20));

		// setup for save and cancel handling
		box = Box.createHorizontalBox();
		add(box);
		box.add(Box.createHorizontalGlue());
		b = new JButton("Save");
		b.addActionListener(e -> saveAction());
		box.add(b);
		box.add(Box.createHorizontalGlue());
		b = new JButton("Cancel");
		b.addActionListener(e -> cancelAction());
		box.add(b);
		box.add(Box.createHorizontalGlue());
		add(Box.createVerticalStrut(10));

		// position and show dialog
		mach_data_checking.positionDialog(this, frame);
		
		pack();
		setVisible(true);
	}

	private void createStandardizedChecksTree() {
		Box vBox = Box.createVerticalBox();
		add(vBox);

		vBox.add(new JLabel("Standard Check Sets"));

		Box box = Box.createHorizontalBox();
		vBox.add(box);

		root = new CheckSetNode("Standard Check Sets", false, false);
		DefaultTreeModel dtm = new DefaultTreeModel(root);
		tree = new JTree(dtm);
		box.add(new JScrollPane(tree));
		box.add(Box.createHorizontalGlue());
		tree.setCellRenderer(new CheckSetRenderer());
		tree.addTreeSelectionListener(e -> nodeSelected(e));

		// Only check-set nodes carry the indices j and i. Saving uses them to write the enabled
		// state back into standardizedChecks[j].enabled[i], so that array is updated in place.
		for (int j = 0; j < standardizedChecks.length; j++) {
			STANDARDIZED_CHECK_SET scs = standardizedChecks[j];
			CheckSetNode scsNode = new CheckSetNode(scs.name, false, false);
			root.add(scsNode);
			for (int i = 0; i < scs.checks.length; i++) {
				CHECK_SET cs = scs.checks[i];
				CheckSetNode csNode = new CheckSetNode(cs.checkName, scs.enabled[i], true, j, i);
				scsNode.add(csNode);
				for (String e : cs.expressions) {
					csNode.add(new CheckSetNode(e, false, false));
				}
			}
		}

		// getRowCount grows as rows expand, so this loop also reaches the rows it has just
		// revealed.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	private void nodeSelected(TreeSelectionEvent e) {
		TreePath tp = e.getPath();
		MachCheckSetsDialog.CheckSetNode csn = (MachCheckSetsDialog.CheckSetNode) tp.getLastPathComponent();
		// Selecting a check-set row toggles it. Selecting the same row again fires no selection
		// event, so it does not toggle back.
		if (csn.isCheckSet()) {
			csn.toggleEnabled();
		}
	}

	// handle Save
	private void saveAction() {
		StringBuilder sb;
		
		sb = new StringBuilder();
		// The list is joined with commas and no spaces, which is the same form the constructor
		// splits on.
		for (int i = 0; i<dlm.size(); i++) {
			if (i>0) {
				sb.append(",");
			}
			sb.append(dlm.get(i));
		}
		userChecks = sb.toString();
		
		sb = new StringBuilder();

		Enumeration enumer = root.depthFirstEnumeration();
		while (enumer.hasMoreElements()) {
			CheckSetNode csn = (CheckSetNode) enumer.nextElement();
			// The root, set names and expressions all have index -1 and are skipped.
			if (csn.getStandardCheckSetIndex() >= 0) {
				standardizedChecks[csn.getStandardCheckSetIndex()].enabled[csn.getCheckSetIndex()] = csn.enabled;
				if (sb.length() > 0) {
					sb.append(",");
				}
				// This builds name,enabled pairs, for example "a,true,b,false", which are only
				// printed here.
				sb.append(csn.getUserObject()).append(",").append(csn.isEnabled());
			}
		}
		
		System.out.println(sb.toString());
		setVisible(false);
		dispose();
		// The flag is set after dispose. The modal call returns once the dialog is hidden, so the
		// field is not protected by that ordering.
		saved = true;
		return;
	}

	// handle cancel
	private void cancelAction() {
		setVisible(false);
		dispose();
		saved = false;
	}

	// handle Add button
	private void addAction() {
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(true);
		jfc.setDialogTitle("Select check-set file");

		// The chooser falls back to the user's home directory until a file has been added.
		String fileName = preferences.get(ADD_USER_CHECKS_DIR_PREF, System.getProperty("user.home"));
		jfc.setCurrentDirectory(new File(fileName));

		if (jfc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File[] files = jfc.getSelectedFiles();
		if ((files == null) || (files.length == 0)) {
			return;
		}
		for (File f: files) {
			boolean duplication = false;
			for (int i = 0; i < dlm.size(); i++) {
				// Duplicates are found by exact absolute-path equality, so one file reached
				// through different paths counts as two.
				if (f.getAbsolutePath().equals(dlm.get(i))) {
					JOptionPane.showMessageDialog(frame, "This file already exists in the list.\n" + f.getAbsolutePath(), "Duplicate Entry",
							JOptionPane.ERROR_MESSAGE);
					duplication = true;
					break;
				}
			}

			// add file if not duplicated
			if (!duplication) {
				dlm.addElement(f.getAbsolutePath());
			}
		}

		// save directory
		preferences.put(ADD_USER_CHECKS_DIR_PREF, files[0].getParentFile().getAbsolutePath());
	}

	// handle Remove Selected button
	private void removeSelectedAction() {
		int[] indices = userCheckFiles.getSelectedIndices();
		if (indices.length == 0) {
			// no selection
			JOptionPane.showMessageDialog(frame, "You did not select any files to remove.\nPlease select one or more and try again."
					, "Please Make Selection", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// remove from back to front to avoid mis-indexing
		for (int i = indices.length - 1; i >= 0; i--) {
			dlm.remove(indices[i]);
		}
	}
	
	/**
	 * Was Save clicked or not
	 * @return did caller push the Save button
	 */
	public boolean isSaved() {
		return saved;
	}
	
	/**
	 * @return the list of user check files
	 */
	public String getUserChecks() {
		return userChecks;
	}

	/**
	 * Allows us to add check boxes to tree.
	 */
	private static class CheckSetRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// This holds because every node in the tree is a CheckSetNode.
			assert value instanceof CheckSetNode;
			CheckSetNode csn = (CheckSetNode) value;
			if (!csn.isCheckSet()) {
				return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			}

			// get default renderer
			selected = csn.isEnabled();
			Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			JLabel l = (JLabel) c;

			Box box = Box.createHorizontalBox();
			box.add(new JLabel(l.getIcon()));
			box.add(Box.createHorizontalStrut(l.getIconTextGap()));
			// The returned box is only a rendered image, so clicks never reach this check box.
			// Toggling happens through tree selection.
			JCheckBox checkBox = csn.getCheckBox();
			checkBox.setSelected(csn.isEnabled());
			box.add(checkBox);
			box.add(new JLabel(l.getText()));
			box.add(Box.createHorizontalGlue());

			return box;
		}
	}

	/**
	 * An extension to the standard tree node class for adding necessary data like whether it is selected or not.
	 */
	private static class CheckSetNode extends DefaultMutableTreeNode {
		private boolean enabled;
		private boolean checkSet;
		private JCheckBox checkBox;

		private int standardCheckSetIndex;
		private int checkSetIndex;

		CheckSetNode(String name, boolean enabled, boolean checkSet, int standardCheckSetIndex, int checkSetIndex) {
			super(name);
			this.enabled = enabled;
			this.checkSet = checkSet;
			if (checkSet) {
				checkBox = new JCheckBox();
				checkBox.addActionListener(e -> toggleEnabled());
			}
			this.standardCheckSetIndex = standardCheckSetIndex;
			this.checkSetIndex = checkSetIndex;
		}

		CheckSetNode(String name, boolean enabled, boolean checkSet) {
			// The delegated constructor already sets these fields. When checkSet is true, this
			// creates a second check box that replaces the first.
			this(name, enabled, checkSet, -1, -1);
			this.enabled = enabled;
			this.checkSet = checkSet;
			if (checkSet) {
				checkBox = new JCheckBox();
				checkBox.addActionListener(e -> toggleEnabled());
			}
		}

		void toggleEnabled() {
			enabled = !enabled;
		}

		/**
		 * Get whether user has checked this check set.
		 * @return a boolean
		 */
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Node is a check set
		 * @return a boolean
		 */
		public boolean isCheckSet() {
			return checkSet;
		}

		/**
		 * Get UI component for node check box.
		 * @return check box for node
		 */
		public JCheckBox getCheckBox() {
			return checkBox;
		}

		/**
		 * Get which standard checkset this belongs to.
		 * @return checkset index for this node
		 */
		public int getStandardCheckSetIndex() {
			return standardCheckSetIndex;
		}

		/**
		 * Get which checkset this belongs to.
		 * @return checkset index for this node
		 */
		public int getCheckSetIndex() {
			return checkSetIndex;
		}
	}
}
