package com.britenor.mach.prog.data_gui;

import com.britenor.mach.util.MachLib;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 *
 * Implements the dialog that allows the user to search the data table for a
 * specific row.
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class DatasetSearch extends JDialog {

	@I18NMessage("Select")
	public static final String SELECT_BUTTON = "DatasetSearch.selectButton";

	@I18NMessage("Cancel")
	public static final String CANCEL_BUTTON = "DatasetSearch.cancelButton";

	@I18NMessage("Search:")
	public static final String SEARCH_LABEL = "DatasetSearch.searchLabel";

	private String selectedString = null;

	/**
	 * Prepended to the search text so the regex match ignores case. The search text is quoted so
	 * that it is matched literally.
	 */
	public static final String CASE_INSENSITIVE_FLAG = "(?i)";

	/**
	 * Create the dialog.
	 *
	 * @param parent
	 *            parent frame for the dialog
	 * @param datasetInfo
	 *            a two-dimensional array. Each line in the array corsponds to a
	 *            unique dataset. The 0th element of the selected line is
	 *            returned as the selection and there is one element for each
	 *            field in data table.
	 * @param tableHeader
	 *            table header
	 */
	public DatasetSearch(JFrame parent, String[][] datasetInfo,
			String[] tableHeader) {
		super(parent);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// Put the search box at the top.
		Box box = Box.createHorizontalBox();
		box.add(new JLabel(MachLib.getMsg(SEARCH_LABEL)));
		box.add(Box.createHorizontalStrut(15));
		final JTextField searchBox = new JTextField();
		box.add(searchBox);
		box.add(Box.createVerticalStrut(15));
		box.add(Box.createHorizontalGlue());
		panel.add(box);

		// Display the table (i.e., the data). This is scrollable.
		box = Box.createHorizontalBox();

		final DefaultTableModel model = new DefaultTableModel(datasetInfo,
				tableHeader) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		final TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(
				model);

		// This widens each column to fit its widest rendered cell seen so far. Widths only grow:
		// the maximum is kept with the current preferred width, plus the intercell spacing.
		// AUTO_RESIZE_OFF keeps these widths and lets the scroll pane scroll sideways.
		final JTable table = new JTable(model) {
			// Widen each column to fit its rendered contents
			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
					int row, int column) {
				Component component = super.prepareRenderer(renderer, row,
						column);
				int rendererWidth = component.getPreferredSize().width;
				TableColumn tableColumn = getColumnModel().getColumn(column);
				tableColumn.setPreferredWidth(Math.max(rendererWidth
						+ getIntercellSpacing().width,
						tableColumn.getPreferredWidth()));
				return component;
			}
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSorter(sorter);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		box.add(new JScrollPane(table));
		box.add(Box.createVerticalStrut(15));
		box.add(Box.createHorizontalGlue());
		panel.add(box);
		searchBox.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				search(searchBox.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				search(searchBox.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				search(searchBox.getText());
			}

			public void search(String s) {
				// An empty search clears the filter so that all rows show again.
				if (s.isEmpty()) {
					sorter.setRowFilter(null);
				} else {
					sorter.setRowFilter(RowFilter.regexFilter(CASE_INSENSITIVE_FLAG + Pattern.quote(s)));
				}
			}
		});

		// Put the buttons at the bottom.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		box = Box.createHorizontalBox();
		JButton button = new JButton(MachLib.getMsg(SELECT_BUTTON));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				// With no row selected, Select does nothing and the dialog stays open.
				if (selectedIndex >= 0) {
					// The selected row is a view index under the sorter and filter, so it must be
					// converted before reading the model. Only column 0 is kept as the result.
					int rowIndex = table.convertRowIndexToModel(selectedIndex);
					Vector vector = model.getDataVector().get(rowIndex);
					selectedString = vector.get(0).toString();
					dispose();
				}
			}
		});
		box.add(button);
		box.add(Box.createHorizontalStrut(15));
		button = new JButton(MachLib.getMsg(CANCEL_BUTTON));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		box.add(button);
		box.add(Box.createHorizontalGlue());
		buttonPanel.add(box);
		panel.add(buttonPanel);

		add(panel);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The dialog is modal and is shown from the constructor, so the constructor blocks until
		// it closes. After that, getSelectedString() is null if the user cancelled or closed the
		// window, otherwise it holds the chosen value.
		setModal(true);

		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public String getSelectedString() {
		return selectedString;
	}

}
