package com.britenor.mach.prog.mach_overrides;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * OverrideTable class contains the global Variables and initialization
 * methods needed for the manipulation of Override entries.
 */
@I18NResourceBundle(baseName="MachBundle")
public class OverrideTableModel extends AbstractTableModel {

	
	@I18NMessage("Override Target")
	public static final String TARGET = "mach_overrides.target";
	@I18NMessage("Keyword or Mach internal name to override")
	public static final String TARGET_TIP = "mach_overrides.target_tip";
	@I18NMessage("Remove")
	public static final String REMOVE = "mach_overrides.remove";
	@I18NMessage("Causes store values for Override Target to not be used in retrievals in coordinate range")
	public static final String REMOVE_TIP = "mach_overrides.remove_tip";
	@I18NMessage("From Coord")
	public static final String FROM = "mach_overrides.from";
	@I18NMessage("Coordinate at start of the override range (inclusive)")
	public static final String FROM_TIP = "mach_overrides.from_tip";
	@I18NMessage("To Coord")
	public static final String TO = "mach_overrides.to";
	@I18NMessage("Coordinate at end of the override range (inclusive)")
	public static final String TO_TIP = "mach_overrides.to_tip";
	@I18NMessage("Override Value")
	public static final String OVERRIDE = "mach_overrides.override";
	@I18NMessage("Numeric value or simple expression used for Override Target in place of stored value.  If expression, then value of keywords referenced are at each coordinate.")
	public static final String OVERRIDE_TIP = "mach_overrides.override_tip";
	@I18NMessage("Units")
	public static final String UNITS = "mach_overrides.units";
	@I18NMessage("Units of measure for Override Value")
	public static final String UNITS_TIP = "mach_overrides.units_tip";
	@I18NMessage("MUA Mode")
	public static final String MODE = "mach_overrides.mode";
	@I18NMessage("Measurement Uncertainty override mode")
	public static final String MODE_TIP = "mach_overrides.mode_tip";
	@I18NMessage("MUA Expression")
	public static final String MUA = "mach_overrides.mua";
	@I18NMessage("+/- numeric value or expression used for uncertainty of override. "
			+"If specified then keyword values are at each coordinate and " 
			+"result must resolve to units of override")
	public static final String MUA_TIP = "mach_overrides.mua_tip";
	@I18NMessage("Reason")
	public static final String REASON = "mach_overrides.reason";
	@I18NMessage("Reason for the override to be applied")
	public static final String REASON_TIP = "mach_overrides.reason_tip";
	@I18NMessage("Validation Faults")
	public static final String VALIDATION = "mach_overrides.validation";
	@I18NMessage("Validation Faults are display here")
	public static final String VALIDATION_TIP = "mach_overrides.validation_tip";
	
	static ColumnData[] COLUMN_DATA = null;
	static final int TARGET_COL = 0;
	static final int REMOVE_COL = 1;
	static final int FROM_COL = 2;
	static final int TO_COL = 3;
	static final int OVERRIDE_COL = 4;
	static final int UNITS_COL = 5;
	static final int MODE_COL = 6;
	static final int MUA_COL = 7;
	static final int REASON_COL = 8;
	static final int VALIDATION_COL = 9;
	
	private boolean temporaryTable;
	
	private List<OverrideExtended> overrides;

	private MachMediator mediator;

	private mach_overrides mo;
	
	/**
	 * Constructor handles the column names and sets the default string variables 
	 * and the ArrayList.
	 * 
	 * @param temporaryTable  true if the table is editable and shows the validation column
	 * @param mediator  the headless layer used to translate messages
	 * @param mo  the owning mach_overrides editor
	 */
	OverrideTableModel(boolean temporaryTable, MachMediator mediator, mach_overrides mo) {
		this.temporaryTable = temporaryTable;
		this.mediator = mediator;
		this.mo = mo;
		if (COLUMN_DATA == null)
			createColumnData();
		overrides = new ArrayList<OverrideExtended>(0);
	}

	/**
	 * Method sets the field names for those fields displayed for each Override entry
	 */
	private void createColumnData() {
		COLUMN_DATA = new ColumnData[10];
		COLUMN_DATA[TARGET_COL] = new ColumnData(mediator.findMsg(TARGET), 75, false, mediator.findMsg(TARGET_TIP));
		COLUMN_DATA[REMOVE_COL] = new ColumnData(mediator.findMsg(REMOVE), 75, true, mediator.findMsg(REMOVE_TIP));
		COLUMN_DATA[FROM_COL] = new ColumnData(mediator.findMsg(FROM), 75, false, mediator.findMsg(FROM_TIP));
		COLUMN_DATA[TO_COL] = new ColumnData(mediator.findMsg(TO), 75, false, mediator.findMsg(TO_TIP));
		COLUMN_DATA[OVERRIDE_COL] = new ColumnData(mediator.findMsg(OVERRIDE), 75, false, mediator.findMsg(OVERRIDE_TIP));
		COLUMN_DATA[UNITS_COL] = new ColumnData(mediator.findMsg(UNITS), 75, false, mediator.findMsg(UNITS_TIP));
		COLUMN_DATA[MODE_COL] = new ColumnData(mediator.findMsg(MODE), 75, false, mediator.findMsg(MODE_TIP));
		COLUMN_DATA[MUA_COL] = new ColumnData(mediator.findMsg(MUA), 75, false, mediator.findMsg(MUA_TIP));
		COLUMN_DATA[REASON_COL] = new ColumnData(mediator.findMsg(REASON), 75, false, mediator.findMsg(REASON_TIP));
		COLUMN_DATA[VALIDATION_COL] = new ColumnData(mediator.findMsg(VALIDATION), 75, false, mediator.findMsg(VALIDATION_TIP));
	}

	@Override
	public int getRowCount() {
		return overrides.size();
	}

	@Override
	public String getColumnName(int column) {
		return (column >= COLUMN_DATA.length ? null : COLUMN_DATA[column].getHeader());
	}

	/**
	 * Method obtains the number of columns shown.
	 * The temporary table shows all columns; otherwise the last
	 * (validation) column is left out.
	 */
	@Override
	public int getColumnCount() {
		return (temporaryTable ? COLUMN_DATA.length : COLUMN_DATA.length - 1);
	}

	/**
	 * The method obtains the value set in the variable for the argument(s)
	 * submitted to it
	 */
	@Override
	public Object getValueAt(int row, int column) {
		OverrideExtended or = overrides.get(row);
		if (column == TARGET_COL)
			return (or.getTargetName() == null ? "" : or.getTargetName());
		if (column == REMOVE_COL)
			return (or.getRemoveFlag() == null ? false : or.getRemoveFlag().equals("Y"));
		else if (column == FROM_COL)
			return (or.getFromCoordinate() == null ? "" : or.getFromCoordinate());
		else if (column == TO_COL)
			return (or.getToCoordinate() == null ? "" : or.getToCoordinate());
		else if (column == OVERRIDE_COL)
			return (or.getOverrideExpression() == null ? "" : or.getOverrideExpression());
		else if (column == UNITS_COL)
			return (or.getUnits() == null ? "" : or.getUnits());
		else if (column == MODE_COL)
			return (or.getMUAMode() == null ? "" : or.getMUAMode());
		else if (column == MUA_COL)
			return (or.getMUAExpression() == null ? "" : or.getMUAExpression());
		else if (column == REASON_COL)
			return (or.getReason() == null ? "" : or.getReason());
		else if (column == VALIDATION_COL)
			return (or.getValidationFaults() == null ? "" : or.getValidationFaults());
		return null;
	}

	/**
	 * The method is used to set the value to the specified argument.
	 */
	@Override
	public void setValueAt(Object o, int row, int column) {
		OverrideExtended or = overrides.get(row);
		if (column == REMOVE_COL) {
			or.setRemoveFlag(((Boolean)o).booleanValue() ? "Y" : "N");
			if (or.getRemoveFlag().equals("Y")) {
				setValueAt(" ", row, MODE_COL);
				fireTableCellUpdated(row, MODE_COL);
			}
			return;
		}
		String s = (String)o;
		if (column == TARGET_COL) {
			MachKeyword mk = mo.mach.getKeywords().getKeyword(s);
			if (mk == null)
				mo.badKeywordAction(s);
			or.setTargetName(mk == null ? s : mk.getName());	
		}else if (column == REMOVE_COL)
			or.setRemoveFlag(s);
		else if (column == FROM_COL)
		    or.setFromCoordinate(s);
		else if (column == TO_COL)
			or.setToCoordinate(s);
		else if (column == OVERRIDE_COL)
			or.setOverrideExpression(s);
		else if (column == UNITS_COL)
			or.setUnits(s);
		else if (column == MODE_COL)
			or.setMUAMode(s);
		else if (column == MUA_COL)
			or.setMUAExpression(s);
		else if (column == REASON_COL)
			or.setReason(s);

	}

	/**
     * Returns <code>Boolean.class</code> for the remove column and
     * <code>String.class</code> for all others.
     *
     * @param column  the column being queried
     * @return the class of the column values
	 */
	@Override
	public Class getColumnClass(int column) {
		return (column == REMOVE_COL ? Boolean.class : String.class);
	}

	/**
	 * Set the conditions to allow table edit or not
	 * 
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return temporaryTable;
	}
	
	/**
	 * OverrideExtended is a class that expands on the class com.britenor.mach.impl.overrides.Override by
	 * adding the validation fields.
	 */
	@NoArgsConstructor(access = AccessLevel.PACKAGE)
	@ToString
	static class OverrideExtended extends com.britenor.mach.impl.overrides.Override {

		@Getter
		@Setter
		private boolean []validFields;
		@Getter
		@Setter
		private String validationFaults;
	
		OverrideExtended(com.britenor.mach.impl.overrides.Override or) {
			setOID(or.getOID());
			setDatasetName(or.getDatasetName());
			setTargetName(or.getTargetName());
			setFromCoordinate(or.getFromCoordinate());
			setToCoordinate(or.getToCoordinate());
			setRemoveFlag(or.getRemoveFlag());
			setOverrideExpression(or.getOverrideExpression());
			setUnits(or.getUnits());
			setMUAMode(or.getMUAMode());
			setMUAExpression(or.getMUAExpression());
			setReason(or.getReason());
			setRequester(or.getRequester());
			setReleased(or.getReleased());
			setReleaseDate(or.getReleaseDate());
			validFields = new boolean[11];
			validationFaults = null;
		}
		
	}
	
	OverrideExtended clone(com.britenor.mach.impl.overrides.Override or) {
		OverrideExtended newOr = new OverrideExtended();
		newOr.setTargetName(or.getTargetName());
		newOr.setRemoveFlag(or.getRemoveFlag());
		newOr.setRemoveFlag(or.getRemoveFlag());
		newOr.setFromCoordinate(or.getFromCoordinate());
		newOr.setToCoordinate(or.getToCoordinate());
		newOr.setOverrideExpression(or.getOverrideExpression());
		newOr.setUnits(or.getUnits());
		newOr.setMUAMode(or.getMUAMode());
		newOr.setMUAExpression(or.getMUAExpression());
		newOr.setReason(or.getReason());
		newOr.setDatasetName(or.getDatasetName());
		newOr.setRequester(or.getRequester());
		return newOr;
	}
	
	/**
	 * Get the table mode, edit enabled
	 * 
	 * @return a boolean if the table mode is edit mode
	 */
	public boolean isTemporaryTable() {
		return temporaryTable;
	}

	/**
	 * getOverrides is a getter method to obtain the the override list
	 * 
	 * @return the OverrideExtended List
	 */
	public List<OverrideExtended> getOverrides() {
		return overrides;
	}

	/**
	 * Set / Update the arraylist of override entries from mach
	 * 
	 * @param overrides  the OverrideExtended List
	 */
	public void setOverrides(List<OverrideExtended> overrides) {
		this.overrides = overrides;
	}
	
	/**
	 * ColumnData is an internal class specifying the
	 * columns visible in the report
	 * 
	 * <ul> 
	 * <li>Header is the label on the column</li>
	 * <li>integer is the initial width of the column</li>
	 * <li>a boolean to indicate if the column is resize to the
	 * width of the cell entry instead of header</li>
	 * <li>a String as tip text to describe the column headers</li></ul>
	 */
	static class ColumnData {
		/** Label on the individual column */
		private String header;		
		/** Initial length of the column */
		private int initialSize;
		/** flag on resize by cell versus header */
		private boolean resizeHeader;
		/** tooltip used for column header */
		private String tooltip;
		
		/**
		 * Constructor gets and sets the values for the parameters
		 * @param header  the label on the individual column
		 * @param initialSize  the initial size of the column
		 * @param resizeHeader  resize of column should be on the header size
		 * @param tooltip  the text to display a popup tooltip
		 */
		ColumnData(String header, int initialSize, boolean resizeHeader, String tooltip) {
			this.header = header;
			this.initialSize = initialSize;
			this.resizeHeader = resizeHeader;
			this.tooltip = tooltip;
		}

		/**
		 * getHeader is a getter method to obtain the Headers label
		 * 
		 * @return the label for the column
		 */
		public String getHeader() {
			return header;
		}

		/**
		 * Get the Initial size of the column width
		 * 
		 * @return an integer representing the initial column width size
		 */
		public int getInitialSize() {
			return initialSize;
		}

		/**
		 * isResizeHeader is a getter method to get the
		 * rule of cell versus header for sizing of column
		 * 
		 * @return a boolean to indicate resizing by cell else by header
		 */
		public boolean isResizeHeader() {
			return resizeHeader;
		}

		/**
		 * get the column tool tip
		 * 
		 * @return a tool tip String to be used to describe the
		 * data in a particular column 
		 */
		public String getTooltip() {
			return tooltip;
		}
	}
}
