/*
 * Shows a unit-under-test's aggregates in a modal Swing dialog with a read-only table, and lets
 * the user add, edit (by button or double-click) and delete rows before writing them back to the
 * unit on Save. Add and edit both open AggregatePopup with the table, a row index, the dialog and
 * this window. The hasChanges flag is shared by delete, save, setHasChanges and the close handler,
 * which asks before discarding unsaved rows. getAggregates builds new aggregate objects from the
 * table rows and sorts them by order.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.sandbox.MachAggregate;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.prog.sandbox.UutWindow;
import com.britenor.mach.util.MachLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * The constructor passes the same literal keys to MachLib.getMsg rather than these constants, so
 * renaming a key means changing both places.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class AggregateWindow {
	@I18NMessage("Aggregates")
	public static final String AGGREGATES = "MachSandboxAggregates.aggregates";
	@I18NMessage("Order")
	public static final String ORDER = "MachSandboxAggregates.order";
	@I18NMessage("Name")
	public static final String NAME = "MachSandboxAggregates.name";
	@I18NMessage("Aggregate")
	public static final String EXPRESSION = "MachSandboxAggregates.expression";
	@I18NMessage("Description")
	public static final String DESCRIPTION = "MachSandboxAggregates.description";
	@I18NMessage("Add")
	public static final String ADD = "MachSandboxAggregates.add";
	@I18NMessage("Close")
	public static final String CLOSE = "MachSandboxAggregates.close";
	@I18NMessage("Save changes")
	public static final String SAVE_CHANGES = "MachSandboxAggregates.saveChanges";
	@I18NMessage("Delete")
	public static final String DELETE = "MachSandboxAggregates.delete";
	@I18NMessage("Edit")
	public static final String EDIT = "MachSandboxAggregates.edit";
	@I18NMessage("Your list of aggregates has unsaved changes. Are you sure you want to close it?")
	public static final String UNSAVED_AGGREGATES = "MachSandboxAggregates.unsavedAggregates";
	@I18NMessage("Close unsaved aggregates list?")
	public static final String UNSAVED_AGGREGATES_TITLE = "MachSandboxAggregates.unsavedAggregatesTitle";

	private JTable table;
	/**
	 * Set by delete and by setHasChanges, cleared by save, and read only by the close handler to
	 * decide whether to ask before closing.
	 */
	private boolean hasChanges = false;

	public AggregateWindow(final UutWindow parent, final MachUUT uut) {
		final Collection<MachAggregate> aggregates = uut.getAggregates();

		final JDialog aggregateFrame = new JDialog(parent, MachLib.getMsg(
				"MachSandboxAggregates.aggregates"));
		final JPanel aggregatePanel = new JPanel();
		aggregatePanel.setLayout(new BoxLayout(aggregatePanel, BoxLayout.Y_AXIS));
		aggregateFrame.setSize(1000, 500);
		// Closing is left to the window listener below; with the default close operation the
		// dialog would go away before the unsaved-changes check could run.
		aggregateFrame.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		table = new JTable(new DefaultTableModel(new Object[][] {}, new String[] {
				MachLib.getMsg("MachSandboxAggregates.order"),
				MachLib.getMsg("MachSandboxAggregates.name"),
				MachLib.getMsg("MachSandboxAggregates.expression"),
				MachLib.getMsg("MachSandboxAggregates.description") }) {
			// No cell is edited in place, so every change goes through the popup or the delete
			// button.
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}

		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent mouseEvent) {
				final JTable table = (JTable) mouseEvent.getSource();
				final int rowNum = table.getSelectedRow();
				// getSelectedRow returns -1 when no row is selected, so a double-click on an empty
				// area opens nothing.
				if (mouseEvent.getClickCount() == 2 && rowNum != -1) {
					new AggregatePopup(table, rowNum, aggregateFrame, AggregateWindow.this);
				}
			}
		});

		// Order is stored as a String here (empty when unset), so getAggregates must accept
		// both String and Integer in column 0.
		for (final MachAggregate aggregate : aggregates) {
			((DefaultTableModel) table.getModel()).addRow(new Object[] {
					aggregate.getOrder() == null ? "" : "" + aggregate.getOrder(), aggregate.getName(),
					aggregate.getExpression(), aggregate.getDescription() });

		}
		aggregatePanel.add(new JScrollPane(table));

		final JButton addButton = new JButton(MachLib.getMsg("MachSandboxAggregates.add"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				// Passes -1 in place of a row index, where edit passes the selected row.
				new AggregatePopup(table, -1, aggregateFrame, AggregateWindow.this);
			}
		});
		final JButton closeButton = new JButton(MachLib.getMsg("MachSandboxAggregates.close"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				// Sends WINDOW_CLOSING instead of disposing directly, so the Close button takes
				// the same unsaved-changes path as the title-bar close.
				aggregateFrame.dispatchEvent(new WindowEvent(aggregateFrame,
						WindowEvent.WINDOW_CLOSING));
			}
		});
		final JButton saveButton = new JButton(MachLib.getMsg("MachSandboxAggregates.saveChanges"));
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				// The unit's aggregates are replaced with objects rebuilt from the table, and the
				// parent window is marked changed so its own save state reflects this.
				uut.setAggregates(getAggregates());
				hasChanges = false;
				parent.setChanged(true);
			}
		});
		final JButton editButton = new JButton(MachLib.getMsg("MachSandboxAggregates.edit"));
		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				final int rowNum = table.getSelectedRow();
				if (rowNum != -1) {
					new AggregatePopup(table, rowNum, aggregateFrame, AggregateWindow.this);
				}
			}
		});
		final JButton deleteButton = new JButton(MachLib.getMsg("MachSandboxAggregates.delete"));
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				final int rowNum = table.getSelectedRow();
				if (rowNum != -1) {
					((DefaultTableModel) table.getModel()).removeRow(rowNum);
					hasChanges = true;
				}
			}
		});
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(closeButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(editButton);
		buttonPanel.add(deleteButton);
		buttonPanel.setPreferredSize(new Dimension(1000, 30));

		aggregateFrame.add(aggregatePanel);
		// The panel added without a constraint goes to the centre of the content pane's
		// BorderLayout, with the buttons below it.
		aggregateFrame.add(buttonPanel, BorderLayout.SOUTH);
		aggregateFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				if (hasChanges) {
					final int reply = JOptionPane.showConfirmDialog(aggregateFrame, MachLib
							.getMsg("MachSandboxAggregates.unsavedAggregates"), MachLib
							.getMsg("MachSandboxAggregates.unsavedAggregatesTitle"),
							JOptionPane.YES_NO_OPTION);
					// Any answer but Yes, including dismissing the confirmation, keeps the dialog
					// open with its changes.
					if (reply != JOptionPane.YES_OPTION) {
						return;
					}
				}
				e.getWindow().dispose();
			}
		});
		// Centres the dialog on the parent: a parent at x=100 with width 1200 and this dialog's
		// width 1000 gives 100 + 600 - 500 = 200.
		aggregateFrame
				.setLocation(
						(int) ((parent.getX() + (parent.getSize().getWidth() / 2)) - (aggregateFrame
								.getSize().getWidth() / 2)),
						(int) ((parent.getY() + (parent.getSize().getHeight() / 2)) - (aggregateFrame
								.getSize().getHeight() / 2)));
		// Because the dialog is modal, setVisible(true) blocks the constructor until the dialog is
		// disposed.
		aggregateFrame.setModal(true);
		aggregateFrame.setVisible(true);
	}

	/**
	 * Reads every table row into a new MachAggregate, then sorts the list by order so aggregates
	 * with no order come first and the rest ascend.
	 */
	private Collection<MachAggregate> getAggregates() {
		final ArrayList<MachAggregate> aggregates = new ArrayList<MachAggregate>();
		for (int i = 0; i < table.getRowCount(); i++) {
			final MachAggregate ma = new MachAggregate();
			// Column 0 holds "" for no order, a String from the constructor, or an Integer; ""
			// becomes null, "12" is parsed to 12, an Integer is unboxed, and a non-numeric string
			// throws NumberFormatException.
			ma.setOrder("".equals(table.getValueAt(i, 0)) ? null
					: (table.getValueAt(i, 0) instanceof String ? Integer.parseInt((String) table
					.getValueAt(i, 0)) : ((Integer) table.getValueAt(i, 0)).intValue()));
			ma.setName((String) table.getValueAt(i, 1));
			ma.setExpression((String) table.getValueAt(i, 2));
			ma.setDescription((String) table.getValueAt(i, 3));
			aggregates.add(ma);
		}
		System.out.println("Aggregates wrote back to sandbox objects " +
				aggregates.size());
		Collections.sort(aggregates, new Comparator<MachAggregate>() {
			@Override
			public int compare(final MachAggregate ma1, final MachAggregate ma2) {
				// Null orders compare as less than any number, so orders null, 3, 1 sort to null,
				// 1, 3.
				if (ma1.getOrder() == null) {
					if (ma2.getOrder() == null) {
						return 0;
					} else {
						return -1;
					}
				}
				if (ma2.getOrder() == null) {
					return 1;
				}
				return ma1.getOrder().intValue() - ma2.getOrder().intValue();
			}

		});
		return aggregates;
	}

	/**
	 * The only public way to change hasChanges from outside the constructor's listeners; setting
	 * it true makes closing ask for confirmation.
	 */
	public void setHasChanges(final boolean b) {
		hasChanges = b;
	}
}
