/*
 * Opens a small dialog for adding or editing one row of an aggregate table, with fields for name,
 * expression, description and order. The constructor does all the work: it builds the fields,
 * fills them from the chosen row when editing, wires Save and Cancel, centres the dialog over its
 * parent and shows it. Save checks every field and gathers all failures into one error message.
 * Only when all checks pass does it flag the parent window as changed and write the row. The
 * table's columns are read and written as 0 order, 1 name, 2 expression and 3 description.
 */
package com.britenor.mach.prog;

import com.britenor.mach.util.MachLib;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class AggregatePopup{
	
	@I18NMessage("Aggregate input")
	public static final String AGGREGATE_INPUT="MachSandboxAggregatePopup.aggregateInput";
	
	@I18NMessage("Name")
	public static final String AGGREGATE_NAME="MachSandboxAggregatePopup.aggregateName";

	@I18NMessage("Aggregate")
	public static final String AGGREGATE_EXPRESSION="MachSandboxAggregatePopup.aggregateExpression";
	
	@I18NMessage("Description")
	public static final String AGGREGATE_DESCRIPTION="MachSandboxAggregatePopup.aggregateDescription";

	@I18NMessage("Order")
	public static final String AGGREGATE_ORDER="MachSandboxAggregatePopup.aggregateOrder";
	
	@I18NMessage("Save")
	public static final String AGGREGATE_SAVE="MachSandboxAggregatePopup.aggregateSave";
	
	@I18NMessage("Name can not be blank")
	public static final String AGGREGATE_NAME_NOT_BLANK="MachSandboxAggregatePopup.aggregateNameNotBlank";
	
	@I18NMessage("Expression can not be blank")
	public static final String AGGREGATE_EXPRESSION_NOT_BLANK="MachSandboxAggregatePopup.aggregateExpressionNotBlank";
	
	@I18NMessage("Description can not be blank")
	public static final String AGGREGATE_DESCRIPTION_NOT_BLANK="MachSandboxAggregatePopup.aggregateDescriptionNotBlank";
	
	@I18NMessage("Order can not be blank")
	public static final String AGGREGATE_ORDER_NOT_BLANK="MachSandboxAggregatePopup.aggregateOrderNotBlank";
	
	@I18NMessage("Order must be an integer")
	public static final String AGGREGATE_ORDER_MUST_BE_INTEGER="MachSandboxAggregatePopup.aggregateOrderMustBeInteger";
	
	@I18NMessage("Cancel")
	public static final String AGGREGATE_CANCEL="MachSandboxAggregatePopup.aggregateCancel";

	@I18NMessage("Expression must be a maximum of {0} characters")
	public static final String EXPRESSION_TOO_LONG="MachSandboxAggregatePopup.expressionTooLong";

	@I18NMessage("Description must be a maximum of {0} characters")
	public static final String DESCRIPTION_TOO_LONG="MachSandboxAggregatePopup.descriptionTooLong";

	@I18NMessage("Name must be a maximum of {0} characters")
	public static final String NAME_TOO_LONG="MachSandboxAggregatePopup.nameTooLong";

	@I18NMessage("Other modifications have not been saved.")
	public static final String MODIFICATIONS_UNSAVED="MachSandboxAggregatePopup.modificationsUnsaved";

	@I18NMessage("Invalid data field provided")
	public static final String INVALID_DATA_FIELD="MachSandboxAggregatePopup.invalidDataField";
	
	/**
	 * These limits are only checked in the Save handler; the column widths given to the text
	 * fields (20 and 40) affect display size and do not cap input.
	 */
	public static final int NAME_LENGTH=40;
	
	public static final int EXPRESSION_LENGTH=80;
	
	public static final int DESCRIPTION_LENGTH=80;
	
	/**
	 * A rowNum of -1 means a new row is appended on save; any other value is the index of an
	 * existing row whose four cells are loaded and then overwritten.
	 */
	public AggregatePopup(final JTable table, final int rowNum, final Dialog parent, final AggregateWindow parentWindow){
		final JDialog aggregatePopup = new JDialog(parent, MachLib.getMsg(AGGREGATE_INPUT));
		aggregatePopup.setSize(250, 300);
		aggregatePopup.setResizable(false);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		final JPanel nameFieldPanel = new JPanel();
		final JTextField nameField = new JTextField(20);
		nameFieldPanel.add(new JLabel(MachLib.getMsg(AGGREGATE_NAME)));
		nameFieldPanel.add(nameField);
		panel.add(nameFieldPanel);
		JPanel expressionFieldPanel = new JPanel();
		final JTextField expressionField = new JTextField(40);
		expressionFieldPanel.add(new JLabel(MachLib.getMsg(AGGREGATE_EXPRESSION)));
		expressionFieldPanel.add(expressionField);
		panel.add(expressionFieldPanel);
		JPanel descriptionPanel = new JPanel();
		final JTextField descriptionField = new JTextField(40);
		descriptionPanel.add(new JLabel(MachLib.getMsg(AGGREGATE_DESCRIPTION)));
		descriptionPanel.add(descriptionField);
		panel.add(descriptionPanel);
		JPanel orderPanel = new JPanel();

		final JTextField orderField = new JTextField(20);
		orderPanel.add(new JLabel(MachLib.getMsg(AGGREGATE_ORDER)));
		orderPanel.add(orderField);
		panel.add(orderPanel);
		// Each cell is converted with toString, so a null in columns 0 to 3 of the edited row
		// raises NullPointerException before the dialog is shown.
		if(rowNum!=-1){
			nameField.setText(table.getValueAt(rowNum, 1).toString());
			expressionField.setText(table.getValueAt(rowNum, 2).toString());
			descriptionField.setText(table.getValueAt(rowNum, 3).toString());
			orderField.setText(table.getValueAt(rowNum, 0).toString());
		}
		JButton saveButton = new JButton(MachLib.getMsg(AGGREGATE_SAVE));
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Every check runs, and none returns early, so the user sees all problems at once;
				// for example, a blank name plus an order of "abc" yields two lines and then the
				// unsaved-modifications note.
				StringBuffer sb = new StringBuffer();
				if(nameField.getText().isEmpty()){
					sb.append(MachLib.getMsg(AGGREGATE_NAME_NOT_BLANK));
					sb.append(System.lineSeparator());
				}
				if(expressionField.getText().isEmpty()){
					sb.append(MachLib.getMsg(AGGREGATE_EXPRESSION_NOT_BLANK));
					sb.append(System.lineSeparator());
				}
				if(descriptionField.getText().isEmpty()){
					sb.append(MachLib.getMsg(AGGREGATE_DESCRIPTION_NOT_BLANK));
					sb.append(System.lineSeparator());
				}
				if(orderField.getText().isEmpty()){
					sb.append(MachLib.getMsg(AGGREGATE_ORDER_NOT_BLANK));
					sb.append(System.lineSeparator());
				}
				// Lengths are counted in chars and the limit is substituted into the message's
				// {0}, so a 41-character name reports a maximum of 40.
				if(nameField.getText().length()>NAME_LENGTH){
					sb.append(MachLib.getMsg(NAME_TOO_LONG, NAME_LENGTH));
					sb.append(System.lineSeparator());
				}
				if(expressionField.getText().length()>EXPRESSION_LENGTH){
					sb.append(MachLib.getMsg(EXPRESSION_TOO_LONG, EXPRESSION_LENGTH));
					sb.append(System.lineSeparator());
				}
				if(descriptionField.getText().length()>DESCRIPTION_LENGTH){
					sb.append(MachLib.getMsg(DESCRIPTION_TOO_LONG, DESCRIPTION_LENGTH));
					sb.append(System.lineSeparator());
				}
				// parseInt also rejects an empty string and surrounding spaces. A blank order
				// therefore adds both the not-blank and must-be-integer messages, and " 5" fails
				// the same way.
				Integer i = null;
				try{
					i = Integer.parseInt(orderField.getText());
				}
				catch(Exception ex){
					sb.append(MachLib.getMsg(AGGREGATE_ORDER_MUST_BE_INTEGER));
					sb.append(System.lineSeparator());
				}
				// Returning here leaves the dialog open with the typed text intact so the user can
				// correct it; nothing in the table or parent window has changed yet.
				if(sb.length()>0){
					sb.append(MachLib.getMsg(MODIFICATIONS_UNSAVED));
					JOptionPane.showMessageDialog(parent, 
							sb.toString(), 
							MachLib.getMsg(AggregatePopup.INVALID_DATA_FIELD), 
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The change flag is set only after validation has passed, so a rejected save
				// never marks the parent window as modified.
				parentWindow.setHasChanges(true);
				// New rows store the order as the string form of i, for example "3", while the
				// edit branch stores the Integer object itself in column 0.
				if(rowNum==-1){
					((DefaultTableModel)table.getModel()).addRow(new Object[]{
							""+i,
							nameField.getText(),
							expressionField.getText(),
							descriptionField.getText()
					});
				}else{
					table.setValueAt(i, rowNum, 0);
					table.setValueAt(nameField.getText(), rowNum, 1);
					table.setValueAt(expressionField.getText(), rowNum, 2);
					table.setValueAt(descriptionField.getText(), rowNum, 3);
				}
				// Posting WINDOW_CLOSING sends the close through the normal window-closing path,
				// so any window listeners run and the DISPOSE_ON_CLOSE operation set below
				// disposes the dialog.
				aggregatePopup.dispatchEvent(new WindowEvent(aggregatePopup, WindowEvent.WINDOW_CLOSING));
			}
		});
		JButton cancelButton = new JButton(MachLib.getMsg(AGGREGATE_CANCEL));
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				aggregatePopup.dispatchEvent(new WindowEvent(aggregatePopup, WindowEvent.WINDOW_CLOSING));
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		panel.add(buttonPanel);
		aggregatePopup.add(panel);
		aggregatePopup.pack();
		// pack has already replaced the 250x300 size with the preferred size, so centring uses the
		// packed size. For example, a parent at x=100 with width 600 and a dialog 250 wide gives x
		// = 100 + 300 - 125 = 275.
		aggregatePopup.setLocation((int)(parent.getX()+(parent.getSize().getWidth()/2-aggregatePopup.getSize().getWidth()/2)), (int)(parent.getY()+(parent.getSize().getHeight()/2-aggregatePopup.getSize().getHeight()/2)));
		aggregatePopup.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The dialog is made visible last, after layout, location and close behaviour are all set,
		// so it appears in its final position.
		aggregatePopup.setVisible(true);
	}
	
	
}
