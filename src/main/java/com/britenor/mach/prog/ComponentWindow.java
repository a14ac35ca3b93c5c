/*
 * Shows a modal dialog where a user can view and change one component's description, virtual name
 * extension and keyword mappings, and reports the outcome through the MachDragListener methods. A
 * caller calls display, which blocks until the dialog closes because the dialog is document-modal,
 * and then reads wasCancelled and getModifiedComponent. The component passed in is changed in
 * place only when Ok passes validation. Both tabs share a working copy of the mappings and the
 * extension text field, so the extension typed on one tab drives what the keyword tab shows and
 * what Ok writes back.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachDragListener;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.util.MachLib;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Each I18NMessage annotation pairs a default text with the key constant below it, and
 * MachLib.getMsg looks texts up by these keys. The two length messages are given a number
 * alongside their key when shown.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class ComponentWindow implements MachDragListener {
	@I18NMessage("Modify component ")
	public static final String MODIFY_COMPONENT = "MachSandboxComponentWindow.modifyComponent";
	
	@I18NMessage("Component Name: ")
	public static final String COMPONENT_NAME = "MachSandboxComponentWindow.componentName";
	
	@I18NMessage("Module Name: ")
	public static final String MODULE_NAME = "MachSandboxComponentWindow.moduleName";
	
	@I18NMessage("Description: ")
	public static final String DESCRIPTION = "MachSandboxComponentWindow.description";

	@I18NMessage("Virtual Name Extension: ")
	public static final String VIRTUAL_NAME_EXTENSION = "MachSandboxComponentWindow.virtualNameExtension";

	@I18NMessage("Ok")
	public static final String OK = "MachSandboxComponentWindow.ok";

	@I18NMessage("Cancel")
	public static final String CANCEL = "MachSandboxComponentWindow.cancel";
	
	@I18NMessage("If multiple instances of component are used, then extensions must be used to make them unique.")
	public static final String VIRTUAL_NAME_TOOL_TIP = "MachSandboxComponentWindow.virtualNameToolTip";
	
	@I18NMessage("Internal Keyword")
	public static final String INTERNAL_KEYWORD = "MachSandboxComponentWindow.internalKeyword";
	
	@I18NMessage("External Keyword")
	public static final String EXTERNAL_KEYWORD = "MachSandboxComponentWindow.externalKeyword";
	
	@I18NMessage("Component Information")
	public static final String COMPONENT_INFORMATION = "MachSandboxComponentWindow.componentInformation";
	
	@I18NMessage("Keyword Mapping")
	public static final String KEYWORD_MAPPING = "MachSandboxComponentWindow.keywordMapping";
	
	@I18NMessage("Component could not be added!")
	public static final String NOT_ADDED = "MachSandboxComponentWindow.notAdded";
	
	@I18NMessage("Other modifications have not been saved.")
	public static final String MODIFICATIONS_UNSAVED = "ComponentWindow.modificationsUnsaved";
	
	@I18NMessage("Virtual name extension must be a maximum of {0} characters")
	public static final String EXTENSION_TOO_LONG = "ComponentWindow.extensionTooLong";
	
	@I18NMessage("Description must be a maximum of {0} characters")
	public static final String DESCRIPTION_TOO_LONG = "ComponentWindow.descriptionTooLong";
	
	@I18NMessage("Invalid data field provided")
	public static final String INVALID_DATA_FIELD = "ComponentWindow.invalidDataField";
	
	@I18NMessage("Components with this name")
	public static final String COMPONENT_TABLE_HEADER = "ComponentWindow.componentTableHeader";
	
	/**
	 * EXTENSION_LENGTH limits the whole virtual name (component name plus "@" plus extension), not
	 * the extension alone. DESCRIPTION_LENGTH limits the description text.
	 */
	public static final int EXTENSION_LENGTH = 40;
	public static final int DESCRIPTION_LENGTH = 80;
	
	/**
	 * Set to true at the start of each display call, so closing the dialog with the window button
	 * counts as a cancel. Only a validated Ok sets it to false.
	 */
	private boolean cancelled;
	private final JFrame parent;
	/**
	 * Holds the same component object passed to display, which Ok edits in place. Before the first
	 * display it is null.
	 */
	private MachComponent savedComponent = null;
	
	public ComponentWindow(JFrame parent) {
		this.parent = parent;
	}
	
	@Override
	public boolean wasCancelled() {
		return cancelled;
	}
	
	@Override
	public MachComponent getModifiedComponent() {
		return savedComponent;
	}
	
	@Override
	public void display(MachComponent component, MachUUT uut, Mach mach) {
		// Delegates with the extension field editable.
		display(component, true, uut, mach);
	}
	
	@Override
	public void display(MachComponent component, boolean setEditable, MachUUT uut, Mach mach) {
		cancelled = true;
		savedComponent = component;
		// The keyword mapping tab edits this copy, which Ok gives to the component with the other
		// fields.
		final Map<String,String> keywordMappings = new HashMap<String,String>(component.getKeywordMappings());
		// Document-modal, so the setVisible call at the end blocks this method until the dialog is
		// disposed.
		final JDialog dialog = new JDialog(parent, MachLib.getMsg(MODIFY_COMPONENT) + component.getName(), Dialog.ModalityType.DOCUMENT_MODAL);
		final JTextField name = new JTextField();
		// The name and description fields start read-only, and only the copy-to-new-version action
		// makes them editable.
		name.setEditable(false);
		
		final JTextField description = new JTextField();
		description.setEditable(false);
		
		// The module list is for display only: the names are sorted, the component's module is
		// preselected, and the combo box is disabled.
		List<MachModule> moduleList = mach.getAllModules();
		String[] moduleStringArray = new String[moduleList.size()];
		int i=0;
		for (MachModule mm : moduleList) {
			moduleStringArray[i] = mm.getName();
			i++;
		}
		Arrays.sort(moduleStringArray);
		final JComboBox<String> module = new JComboBox<String>(moduleStringArray);
		module.setEnabled(false);
		
		final JTextField virtualName = new JTextField();
		virtualName.setEditable(setEditable);

		//filling in fields with data from passed-in component
		name.setText(component.getName());
		description.setText(component.getDescription());
		module.setSelectedItem(component.getModule().getName());
		String virtualNameExtension = "";
		// The extension keeps its leading "@" and runs from the first "@" to the end. For example,
		// the virtual name "PUMP@A" gives "@A", and the field shows it without the "@", as "A".
		if (component.getVirtualName().contains("@")) {
			virtualNameExtension = component.getVirtualName().substring(component.getVirtualName().indexOf("@"));
		}
		virtualName.setText(virtualNameExtension.isEmpty() ? "" : virtualNameExtension.substring(1));
		
		// Captured for Ok, which strips this old extension from the virtual name before appending
		// the new one.
		final String finalVirtualNameExtension = virtualNameExtension;
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel namePanel = new JPanel();
		name.setPreferredSize(new Dimension(300,24));
		namePanel.add(new JLabel(MachLib.getMsg(COMPONENT_NAME)));
		namePanel.add(name);
		panel.add(namePanel);
		
		JPanel descriptionPanel = new JPanel();
		description.setPreferredSize(new Dimension(300,24));
		descriptionPanel.add(new JLabel(MachLib.getMsg(DESCRIPTION)));
		descriptionPanel.add(description);
		panel.add(descriptionPanel);

		JPanel modulePanel = new JPanel();
		module.setPreferredSize(new Dimension(300,24));
		modulePanel.add(new JLabel(MachLib.getMsg(MODULE_NAME)));
		modulePanel.add(module);
		panel.add(modulePanel);

		JPanel virtualNamePanel = new JPanel();
		virtualName.setPreferredSize(new Dimension(300,24));
		virtualName.setToolTipText(MachLib.getMsg(VIRTUAL_NAME_TOOL_TIP));
		virtualNamePanel.add(new JLabel(MachLib.getMsg(VIRTUAL_NAME_EXTENSION)));
		virtualNamePanel.add(virtualName);
		panel.add(virtualNamePanel);
		
		JPanel buttonPanel = new JPanel();
		final JButton ok = new JButton(MachLib.getMsg(OK));
		buttonPanel.add(ok);
		// Checks both fields first and collects every error into one message. Nothing is changed,
		// and the dialog stays open, unless all checks pass.
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				StringBuffer sb = new StringBuffer();
				// For the name "PUMP" (4 characters), a 36-character extension gives 36 + 4 + 1 =
				// 41 > 40, and the message reports 40 - 1 - 4 = 35 as the allowed maximum. An
				// empty extension is not checked.
				if (!virtualName.getText().isEmpty() && 
						(virtualName.getText().length() + savedComponent.getName().length() + 1 > EXTENSION_LENGTH)) {
					sb.append(MachLib.getMsg(EXTENSION_TOO_LONG, EXTENSION_LENGTH-1-savedComponent.getName().length()));
					sb.append(System.lineSeparator());
				}
				
				if (description.getText().length() > DESCRIPTION_LENGTH) {
					sb.append(MachLib.getMsg(DESCRIPTION_TOO_LONG, DESCRIPTION_LENGTH));
					sb.append(System.lineSeparator());
				}
				
				if (sb.length() > 0) {
					sb.append(MachLib.getMsg(MODIFICATIONS_UNSAVED));
					JOptionPane.showMessageDialog(parent, sb.toString(), MachLib.getMsg(INVALID_DATA_FIELD), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Cancelled is cleared before the writes, and the working copy replaces the
				// component's mappings before their external values are rewritten below.
				cancelled = false;
				savedComponent.setKeywordMappings(keywordMappings);
				//need to update the keyword mapping too!
				//replaced extensions
				if (!virtualName.getText().isEmpty()) {
					// Each external keyword that contains "@" has everything from its first "@"
					// onward replaced by the new extension. For example, "VALVE@A" with the
					// extension "B" becomes "VALVE@B". Null values and values without "@" are left
					// as they are.
					String extension = "@" + virtualName.getText();
					for (String s : savedComponent.getKeywordMappings().keySet()) {
						String external = savedComponent.getKeywordMappings().get(s);
						if (external != null && external.contains("@")) {
							external = external.replace(external.substring(external.indexOf("@")), extension);
							savedComponent.getKeywordMappings().put(s, external);
						}
					}
				} else if (savedComponent.getVirtualName().contains("@")) {
					//replace old extensions with the "@X" placeholder
					String extension = "@X";
					// Reached when the field was cleared but the old virtual name had an
					// extension. In that case suffixes become the "@X" placeholder, so "VALVE@A"
					// becomes "VALVE@X".
					for (String s : savedComponent.getKeywordMappings().keySet()) {
						String external = savedComponent.getKeywordMappings().get(s);
						if (external != null && external.contains("@")) {
							external = external.replace(external.substring(external.indexOf("@")), extension);
							savedComponent.getKeywordMappings().put(s, external);
						}
					}
				}
				savedComponent.setDescription(description.getText());
				// For example, "PUMP@A" with the field set to "B" becomes "PUMP" + "@" + "B" =
				// "PUMP@B". With an empty field it becomes just "PUMP".
				savedComponent.setVirtualName(savedComponent.getVirtualName().replace(finalVirtualNameExtension, "") + (virtualName.getText().isEmpty() ? "" : "@") + virtualName.getText());
				
				// Closing through a WINDOW_CLOSING event triggers the DISPOSE_ON_CLOSE behaviour,
				// which ends the modal wait in display.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
		
		JButton cancel = new JButton(MachLib.getMsg(CANCEL));
		buttonPanel.add(cancel);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Cancel writes nothing to the component; only Ok does.
				cancelled = true;
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
		
		// Both mapping buttons start disabled, and only the copy-to-new-version action enables
		// them.
		final JButton addMappingButton = new JButton("Add mapping");
		addMappingButton.setEnabled(false);
		final JButton removeMappingButton = new JButton("Remove mapping");
		removeMappingButton.setEnabled(false);
		
		//add a button to copy the component to a new version
		final JButton newVersion = new JButton("Copy to new version");
		buttonPanel.add(newVersion);
		// Turns the dialog into a copy form by renaming Ok and unlocking the name, the description
		// and the mapping buttons. The action itself creates no component.
		newVersion.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				//reuse the same window as a "copy" function for components
				System.out.println("Copying to new version");
				ok.setText("Save new version");
				newVersion.setEnabled(false);
				name.setEditable(true);
				description.setEditable(true);
				addMappingButton.setEnabled(true);
				removeMappingButton.setEnabled(true);
			}
		});
		newVersion.setEnabled(false);
		
		//We also want to display any existing components of the same name
		if (uut != null) {
			String[] otherComponents = new String[] {MachLib.getMsg(COMPONENT_TABLE_HEADER)};
			final JTable componentTable = new JTable(new DefaultTableModel(new Object[][] {}, otherComponents) {
			    @Override public boolean isCellEditable(int row, int column) {
			        return false;
			    }
			});
			DefaultTableModel componentTableModel = (DefaultTableModel)componentTable.getModel();
			List<String> otherComponentsList = new ArrayList<String>();
			for (MachComponent mc : uut.getComponents()) {
				if (mc.getName().equals(component.getName())) {
					otherComponentsList.add(mc.getVirtualName());
				}
			}
			Collections.sort(otherComponentsList);
			for (String s : otherComponentsList) {
				componentTableModel.addRow(new Object[] {s});
			}

			panel.add(new JScrollPane(componentTable));
		}
		
		panel.add(buttonPanel);

		String[] columnNames = {MachLib.getMsg(INTERNAL_KEYWORD), MachLib.getMsg(EXTERNAL_KEYWORD)};
		// Cells are read-only, so mappings change only through KeywordMappingDialog, opened by a
		// double-click or by Add mapping.
		final JTable table = new JTable(new DefaultTableModel(new Object[][] {}, columnNames) {
		    @Override public boolean isCellEditable(int row, int column) {
		        return false;
		    }
		});
		
		table.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent mouseEvent) {
		        Point point = mouseEvent.getPoint();
		        table.rowAtPoint(point);
		        // Only a double click on a selected row opens the editor, and the edited values
		        // are written back to that same row and to the copy of the mappings.
		        if (mouseEvent.getClickCount() == 2 && table.getSelectedRow() != -1) {
			        KeywordMappingDialog keywordMappingDialog = new KeywordMappingDialog(dialog, table, mach, (String)table.getValueAt(table.getSelectedRow(), 0), (String)table.getValueAt(table.getSelectedRow(), 1));
			        if (keywordMappingDialog.isAddButtonPressed()) {
			        	// The old internal key is removed before the new pair is put, so renaming
			        	// a keyword leaves no stale entry. If the name is unchanged, the put
			        	// simply overwrites the value.
			        	keywordMappings.remove(table.getValueAt(table.getSelectedRow(), 0));
			        	keywordMappings.put(keywordMappingDialog.getInternalKeyword(), keywordMappingDialog.getExternalKeyword());
			        	table.setValueAt(keywordMappingDialog.getInternalKeyword(), table.getSelectedRow(), 0);
			        	table.setValueAt(keywordMappingDialog.getExternalKeyword(), table.getSelectedRow(), 1);
			        }
		        }
		    }
		});

		addMappingButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Adds the confirmed pair as a new table row.
				KeywordMappingDialog keywordMappingDialog = new KeywordMappingDialog(dialog, table, mach);
				if (keywordMappingDialog.isAddButtonPressed()) {
					DefaultTableModel model = (DefaultTableModel)table.getModel();
					model.addRow(new Object[] {keywordMappingDialog.getInternalKeyword(), keywordMappingDialog.getExternalKeyword()});
				}
			}
		});
		removeMappingButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Removes the selected rows one at a time, converting each view index to a model
				// index, until nothing is selected.
				while (table.getSelectedRow() != -1) {
					int rowToRemove = table.convertRowIndexToModel(table.getSelectedRow());
					((DefaultTableModel)table.getModel()).removeRow(rowToRemove);
				}
			}
		});
		
		JPanel keywordPanel = new JPanel(new BorderLayout());
		keywordPanel.add(new JScrollPane(table), BorderLayout.NORTH);
		JPanel buttonKeywordPanel = new JPanel();
		buttonKeywordPanel.add(addMappingButton);
		buttonKeywordPanel.add(removeMappingButton);
		keywordPanel.add(buttonKeywordPanel, BorderLayout.SOUTH);
		
		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(MachLib.getMsg(COMPONENT_INFORMATION), panel);
		tabbedPane.add(MachLib.getMsg(KEYWORD_MAPPING), keywordPanel);
		
		dialog.add(tabbedPane);
		
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				//when switching to keywords tab, fill the table from the current mappings
				if (tabbedPane.getSelectedIndex() == 1) {
					((DefaultTableModel)table.getModel()).setRowCount(0);
					// The table is rebuilt from the working copy on every switch to the keyword
					// tab (index 1). For example, with "B" in the extension field, a stored
					// "valve@x" is shown as "VALVE@B", and with an empty field it is shown as
					// "VALVE". The map itself is not changed, and a null value shows as an empty
					// cell.
					for (String key : keywordMappings.keySet()) {
						((DefaultTableModel)table.getModel()).addRow(new Object[] {key, (keywordMappings.get(key)) != null ? keywordMappings.get(key).toUpperCase().replace("@X", (virtualName.getText().isEmpty()? "" : "@") + virtualName.getText()) : ""});
					}
				}
			}
		});
		
		// Packing first gives the dialog its size, which the centring below uses. For example, a
		// parent at x 100 that is 800 wide, with a 400-wide dialog, puts the dialog at 100 + 400 -
		// 200 = 300.
		dialog.pack();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		//position dialog box in the middle of the parent frame
		dialog.setLocation((int)(parent.getX() + (parent.getSize().getWidth()/2.0) - (dialog.getSize().getWidth()/2.0)),
				(int)(parent.getY() + (parent.getSize().getHeight()/2.0) - (dialog.getSize().getHeight()/2.0)));
		// Blocks here until the dialog closes, since the dialog is modal. After that the result
		// can be read through wasCancelled and getModifiedComponent.
		dialog.setVisible(true);
	}
	
	@Override
	public void failure(String message) {
		// Shows the caller's failure message as a warning under the "could not be added" title.
		JOptionPane.showMessageDialog(parent, message, MachLib.getMsg(NOT_ADDED), JOptionPane.WARNING_MESSAGE);
	}
}
