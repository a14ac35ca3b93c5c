/*
 * Builds and wires the main Swing window for entering overrides. A data set name field sits above
 * a tabbed pane. The first tab holds an editable table of temporary overrides with Delete, Insert
 * and two Copy buttons; the second shows permanent overrides with a Delete button that starts
 * hidden. guiSetup must be called once after construction; it creates the frame, menu bar and both
 * tables and stores them in package-visible fields. Buttons, tab switches, focus loss on the data
 * set field, row selection and window closing are all forwarded to the mach_overrides object,
 * while MachMediator supplies localized text for every key constant.
 */
package com.britenor.mach.prog.mach_overrides;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachMediator;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class deals with most of creating and maintaining the GUI.
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class GUISetup {
    
    /**
     * Each constant is a resource key into the MachBundle bundle; the annotation carries the
     * default text, and mediator.findMsg turns the key into display text.
     */
    @I18NMessage("Mach Overrides Entry/Editing")
    public static final String TITLE="overrides_gui.title";
    
    @I18NMessage("Define Overrides")
    public static final String TAB_1="overrides_gui.tab_1";
    
    @I18NMessage("See Permanent Overrides")
    public static final String TAB_2="overrides_gui.tab_2";
    
    @I18NMessage("This screen is used to define temporary value " 
                +" overrides for Mach data retrievals.")
    public static final String TEMP_LABEL_1="overrides_gui.temp_label_1";
    
    @I18NMessage("The application produces a file that can be used in Mach retrievals.")
    public static final String TEMP_LABEL_2="overrides_gui.temp_label_2";
    
    @I18NMessage("This screen allows you to see the active overrides for a specified data set.")
    public static final String PERM_LABEL="overrides_gui.perm_label";
    
    @I18NMessage("Delete selected")
    public static final String DELETE="overrides_gui.delete";
    
    @I18NMessage("Delete selected row(s) w/ confirm message (n row(s) will be deleted: Delete/Cancel)")
    public static final String DELETE_TEMPORARY_TIP="overrides_gui.delete_temporary_tip";
    
    @I18NMessage("Delete selected row(s) w/ confirm message (n row(s) will be deleted: Delete/Cancel)")
    public static final String DELETE_PERMANENT_TIP="overrides_gui.delete_permanent_tip";
    
    @I18NMessage("Insert")
    public static final String INSERT="overrides_gui.insert";
    
    @I18NMessage("Add new row below selected row or at top of table if no row is selected")
    public static final String INSERT_TIP="overrides_gui.insert_tip";
    
    @I18NMessage("<html>Copy selected &amp;<br>clear override targets</html>")
    public static final String COPY_1="overrides_gui.copy_1";
    
    @I18NMessage("Create duplicate of selected rows at bottom of table, clearing Override Target, reposition fucus to first row in newly cloned area")
    public static final String COPY_1_TIP="overrides_gui.copy_1_tip";
    
    @I18NMessage("<html>Copy selected &amp;<br>clear coordinates</html>")
    public static final String COPY_2="overrides_gui.copy_2";
    
    @I18NMessage("Create duplicate of selected rows at bottom of table, clearing From/To Coordinates, reposition focus to first row in newly cloned area")
    public static final String COPY_2_TIP="overrides_gui.copy_2_tip";
    
    @I18NMessage("Data set name: ")
    public static final String DSN="overrides_gui.dsn";
    
    @I18NMessage("Data set path")
    public static final String DSN_TIP="overrides_gui.dsn_tip";
    
    @I18NMessage("Default reason:")
    public static final String DEFAULT_REASON="overrides_gui.default_reason";
    
    @I18NMessage("Default reason for the override to be applied")
    public static final String DEFAULT_REASON_TIP="overrides_gui.default_reason_tip";
    
    @I18NMessage("You are about to exit this program. Proceed?")
    public static final String EXIT_CONFIRM="overrides_gui.exit_confirm";
    
    @I18NMessage("Confirm Exit")
    public static final String EXIT_CONFIRM_TITLE="overrides_gui.exit_confirm_title";
    
    /**
     * Holds the box around the permanent-tab Delete button; it is created hidden in
     * getTableTab(false) and is the only handle on that button afterwards.
     */
    JComponent deletePermanentContainer;

	/**
	 * Set in getTableTab(true); mainPanel recolours it to match the first tab, so it must exist
	 * before that call.
	 */
	private JComponent reasonPanel;

	JFrame frame;
	
	JMenuItem databaseMenuItem;
	
	// tab 1
	private JPanel panel;
	
	private JTabbedPane tabbedPane;
	
	// data set entry stuff
	JTable temporaryTable;
	JTable permanentTable;
	
	/**
	 * Its text is passed to mo.dataSetAction whenever it loses focus and whenever the selected tab
	 * changes.
	 */
	JTextField dataSetField;
	
	JTextField defaultReason;
	
	private MachMediator mediator;

	private mach_overrides mo;

	/**
	 * Both models stay null until guiSetup has built the matching table; they are the same objects
	 * the tables display.
	 */
	OverrideTableModel temporaryModel = null;
	OverrideTableModel permanentModel = null;

    /**
     * Only stores the collaborators; no Swing component exists until guiSetup is called.
     */
    GUISetup(mach_overrides mo, MachMediator mediator) {

        this.mo = mo;
        this.mediator = mediator;
    }
	void guiSetup() {		
		frame = new JFrame(mediator.findMsg(TITLE));
		// Closing is routed through exitAction so mo decides what happens; the frame itself never
		// closes on the click.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				GUISetup.this.exitAction();
			}
		});
		
		// The menu bar is built against the frame; only its database item is kept here.
		MenuBar menuBar = new MenuBar(frame, mo, mediator);
		
		databaseMenuItem = menuBar.getDatabaseMenuItem();
		
		
		// mainPanel must run before the size is read, since the preferred size comes from the
		// added components.
		mainPanel();
		Dimension size = frame.getPreferredSize();
		// The frame keeps its preferred height but spans the full usable screen width, for example
		// 1920 on a 1920-pixel screen with no side insets.
		size.width = findScreenSize().width;
		// pack lays out the components first, then setSize replaces the packed size with the
		// widened one.
		frame.pack();
		frame.setSize(size);
		frame.setVisible(true);
		
		// Leaving the field, by Tab or by clicking elsewhere, reloads data for whatever text it
		// holds, even if it is unchanged.
		dataSetField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				GUISetup.this.dataSetAction();
			}
		});
	}
	
	/**
	 * Returns the default screen's size minus the insets the system reserves, such as a taskbar; a
	 * 1920x1080 screen with a 40-pixel bottom taskbar gives 1920x1040.
	 */
	static Dimension findScreenSize() {
		
		GraphicsConfiguration config = GraphicsEnvironment
				.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice()
				.getDefaultConfiguration();
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenDimension = toolkit.getScreenSize();
		Insets insets = toolkit.getScreenInsets(config);
		screenDimension.width = screenDimension.width - insets.left - insets.right; 
		screenDimension.height = screenDimension.height - insets.top
				- insets.bottom;
		
		return screenDimension;
	}
	
	private void dataSetAction() {
		mo.dataSetAction(dataSetField.getText());
	}	
		
	private void mainPanel() {
		frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
		
		dataSetField = new JTextField(50);
		
		frame.add(oneField(DSN, DSN_TIP, dataSetField));

		tabbedPane = new JTabbedPane();
		frame.add(tabbedPane);
		
		// Building the temporary tab first creates panel and reasonPanel, which the next two lines
		// recolour with tab 0's background; swapping the order would dereference null fields.
		tabbedPane.add(getTableTab(true), mediator.findMsg(TAB_1));

		panel.setBackground(tabbedPane.getBackgroundAt(0));
		reasonPanel.setBackground(tabbedPane.getBackgroundAt(0));

		tabbedPane.add(getTableTab(false), mediator.findMsg(TAB_2));
		
		// The listener is added after both tabs exist, so adding them does not reach it; each
		// later tab switch re-runs the data set action with the current field text.
		tabbedPane.addChangeListener(new ChangeListener() {

			@Override
            public void stateChanged(ChangeEvent e) {
				GUISetup.this.tabChanged();
			}
		});
	}
	
	private void tabChanged() {
		dataSetAction();
	}
	
	/**
	 * Builds one tab: explanatory labels, then a horizontal box with a button column on the left
	 * and the scrollable table on the right. The flag chooses the temporary layout, with a reason
	 * field and four buttons, or the permanent one, with a single hidden Delete button.
	 */
	private JComponent getTableTab(boolean temporaryTableFlag) {
		Box bigBox = Box.createVerticalBox();
		bigBox.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		if (temporaryTableFlag) {
			bigBox.add(new JLabel(mediator.findMsg(TEMP_LABEL_1)));
			bigBox.add(new JLabel(mediator.findMsg(TEMP_LABEL_2)));
			bigBox.add(Box.createVerticalStrut(10));
			
		} else {
			bigBox.add(new JLabel(mediator.findMsg(PERM_LABEL)));
			bigBox.add(Box.createVerticalStrut(10));
		
		}		
		
		Box box = Box.createHorizontalBox();
		
		if (temporaryTableFlag) {
			defaultReason = new JTextField(50);
			reasonPanel = oneField(DEFAULT_REASON, DEFAULT_REASON_TIP, 
					defaultReason);
			reasonPanel.setOpaque(false);
			bigBox.add(reasonPanel);
			bigBox.add(box);
			
			panel = new JPanel();
			box.add(panel);
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

			panel.setOpaque(false);
			// One centred column and four button rows separated by 5dlu gaps; grouping rows 1, 3,
			// 5 and 7 gives all four button rows the height of the tallest.
			FormLayout layout = new FormLayout(
					  "center:pref",
					  "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
			panel.setLayout(layout);		
			final int [][] rowNumbers = {{1,3,5,7}};
			layout.setRowGroups(rowNumbers);

			CellConstraints cc = new CellConstraints();
			// Each button forwards a fixed action string to action, which maps it to a call on mo.
			JButton button = new JButton(mediator.findMsg(DELETE));
			panel.add(button, cc.xy(1,1));
			button.setToolTipText(mediator.findMsg(DELETE_TEMPORARY_TIP));
			button.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					GUISetup.this.action("deleteTemporary");
				}				
			});
			button = new JButton(mediator.findMsg(INSERT));
			panel.add(button, cc.xy(1,3));
			button.setToolTipText(mediator.findMsg(INSERT_TIP));
			button.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					GUISetup.this.action("insert");
			    }				
			});
			button = new JButton(mediator.findMsg(COPY_1));
			// The first copy button's preferred width is kept to cap the panel width below.
			Dimension size = button.getPreferredSize();
			panel.add(button, cc.xy(1,5));
			button.setToolTipText(mediator.findMsg(COPY_1_TIP));
			button.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					GUISetup.this.action("copy_1");
			    }				
			});
			button = new JButton(mediator.findMsg(COPY_2));
			panel.add(button, cc.xy(1,7));
			button.setToolTipText(mediator.findMsg(COPY_2_TIP));
			button.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					GUISetup.this.action("copy_2");
			    }				
			});
			// For example, a 150-pixel copy button gives a maximum panel width of 160, counting
			// the 5-pixel left and right empty border.
			Dimension panelSize = panel.getPreferredSize();
			// keep the preferred height, limit the width to the button plus borders
			panelSize.width = size.width + 5 + 5;
			panel.setMaximumSize(panelSize);
		} else {
			bigBox.add(box);
			Box smallBox = Box.createVerticalBox();
			smallBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			box.add(smallBox);
			JButton button = new JButton(mediator.findMsg(DELETE));
			smallBox.add(button);
			button.setToolTipText(mediator.findMsg(DELETE_PERMANENT_TIP));
			// The permanent Delete button starts invisible; only this field can show it later.
			deletePermanentContainer = smallBox;
			deletePermanentContainer.setVisible(false);
			button.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					GUISetup.this.action("deletePermanent");
				}				
			});
			
		}
		
		// Both tabs use this anonymous JTable subclass, each with its own OverrideTableModel built
		// from the flag.
		JTable table = new JTable(new OverrideTableModel(temporaryTableFlag,  mediator, this.mo)) {
			@Override
			protected JTableHeader createDefaultTableHeader() {
				// Header tooltips convert the column under the pointer from a view index to a
				// model index, so they still match after columns are dragged into a new order.
				return new JTableHeader(columnModel) {
					@Override
                    public String getToolTipText(MouseEvent e){
				        java.awt.Point p = e.getPoint();
				        int index = columnModel.getColumnIndexAtX(p.x);
				        int realIndex = columnModel.getColumn(index).getModelIndex();
				        return OverrideTableModel.COLUMN_DATA[realIndex].getTooltip();
				    }
				}; 
			}

			@Override
			public String getToolTipText(MouseEvent e) {
			    java.awt.Point p = e.getPoint();
		        int columnIndex = columnAtPoint(p);
		        // only the warnings column has a tooltip
		        if (columnIndex != OverrideTableModel.VALIDATION_COL)
		        	return null;
		        int rowIndex = rowAtPoint(p);
		        // Null or empty validation text yields No faults, so hovering over a valid row
		        // still gives feedback.
		        String tip = (String) getValueAt(rowIndex, OverrideTableModel.VALIDATION_COL);
				return tip != null && ! tip.isEmpty() ? tip : "No faults";
			}
		};
		// With sorting enabled, view rows and model rows can differ, so LocalRenderer converts the
		// view row to a model row before looking up overrides.
		table.setAutoCreateRowSorter(true);
		
		// Units are offered per row by CustomComboBoxEditor, whose list depends on that row's
		// target.
		TableColumn tc = table.getColumnModel().getColumn(OverrideTableModel.UNITS_COL);
		tc.setCellEditor(new CustomComboBoxEditor());

        // Modes come from mach_overrides.getMuaModes in list order, which MyRenderer relies on to
        // map a list index back to its MUAMode.
        tc = table.getColumnModel().getColumn(OverrideTableModel.MODE_COL);
        
        // configure mode combo column
        Vector<String> modes = new Vector<>(mach_overrides.getMuaModes().size());
        for (mach_overrides.MUAMode mm : mach_overrides.getMuaModes())
            modes.add(mm.getMode());
        JComboBox<String> cb = new JComboBox<>(modes);
        tc.setCellEditor(new DefaultCellEditor(cb));
        cb.setRenderer(new MyRenderer());
    
		
		// Only the temporary table reports row selection to mo, uses LocalRenderer for String
		// cells and allows single-cell selection.
		if (temporaryTableFlag) {
			temporaryTable = table;
			temporaryModel = (OverrideTableModel) table.getModel();
			ListSelectionModel lsm = temporaryTable.getSelectionModel();
			lsm.addListSelectionListener(new ListSelectionListener() {
	            @Override
	            public void valueChanged(ListSelectionEvent e) {
	            	GUISetup.this.rowChanged(e);
	            }				
			});
			
			temporaryTable.setDefaultRenderer(String.class, new LocalRenderer());
			
			temporaryTable.setCellSelectionEnabled(true);
		}
		else {
			permanentTable = table;
			permanentModel = (OverrideTableModel) table.getModel();
		}
		// View columns are still in model order at this point, so i indexes COLUMN_DATA directly;
		// resizable columns fit their header, the others get a fixed minimum width.
		for (int i = 0; i < table.getColumnCount(); i++) {
			tc = table.getColumnModel().getColumn(i);
			if (OverrideTableModel.COLUMN_DATA[i].isResizeHeader()) {
				tc.sizeWidthToFit();
			} else {
				tc.setMinWidth(OverrideTableModel.COLUMN_DATA[i].getInitialSize());
			}
		}
		JScrollPane scroller = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A 5-pixel empty margin outside a white line around the table.
		scroller.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createLineBorder(Color.white)));
		box.add(scroller);
		return bigBox;		
	}	
	
	/**
	 * Dispatches on the button's action string; an unknown string only prints a message to
	 * standard error.
	 */
	private void action(String action) {
		if (action.equals("deletePermanent")) {
			mo.deletePermanentAction();
		} else if (action.equals("copy_1")) {
			// true selects the copy that clears override targets and false the one that clears
			// coordinates, matching the COPY_1 and COPY_2 buttons.
			mo.copyAction(true);
		} else if (action.equals("copy_2")) {
			mo.copyAction(false);
		} else if (action.equals("insert")) {
			mo.insertAction();
		} else if (action.equals("deleteTemporary")) {
			mo.deleteTemporaryAction();
		} else {
			System.err.println("Unrecognized action: " + action);
		}
	}
	
	private void rowChanged(ListSelectionEvent e) {
		mo.rowChanged(e);
	}
	
	/**
	 * Returns a panel with the localized label right-aligned in the first column, a 2dlu gap, and
	 * the field left-aligned in the third; both label and tip are resource keys.
	 */
	private JComponent oneField(String label, String tip, JTextField field) {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		FormLayout layout = new FormLayout(
				  "right:pref, 2dlu, left:pref",
				  "pref");
		panel.setLayout(layout);		
		CellConstraints cc = new CellConstraints();

		panel.add(new JLabel(mediator.findMsg(label)), cc.xy(1,1));
		field.setToolTipText(mediator.findMsg(tip));
		panel.add(field, cc.xy(3,1));

		return panel;
	}
	
	/**
	 * Called when the window close box is used; what follows is decided by mo.exitAction.
	 */
	void exitAction() {
        mo.exitAction();
    }
	
	public JFrame getFrame() {
		return frame;
	}

    /**
     * Unit editor whose choices are rebuilt on every edit from the keyword named in the row's
     * target column.
     */
    private class CustomComboBoxEditor extends DefaultCellEditor {
        /**
         * Field initialisers run after super returns, so the JComboBox passed to super already
         * exists when its model is taken here.
         */
        private DefaultComboBoxModel<String> model = (DefaultComboBoxModel)((JComboBox) getComponent()).getModel();
        
        public CustomComboBoxEditor() {
            super(new JComboBox());                
        }
    
        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected, int row, int column) {
            // The shared model is cleared first, so a target with no matching keyword leaves an
            // empty list rather than the previous row's units.
            model.removeAllElements();
            String target = (String) table.getValueAt(row, OverrideTableModel.TARGET_COL);                
            MachKeyword mk = mo.mach.getKeywords().getKeyword(target); 
            if (mk != null) {
                List<MachUnit> units = mo.mach.getKeywords().getUnits(mk.getQuantityType());
                for (MachUnit mu : units)
                    model.addElement(mu.getName());
                // An empty cell preselects the coherent unit of the keyword's quantity type.
                if (value == null || ((String) value).isEmpty())
                    value = mk.getQuantityType().getCoherentUnit().getName();                   
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
// mode combobox rendered by this    
    class MyRenderer extends JLabel implements ListCellRenderer {
        private JLabel label = new JLabel("MMM");

        @Override
        public Dimension getPreferredSize() {
            return label.getPreferredSize();
        }

        @Override
        public Dimension getMinimumSize() {
            return label.getPreferredSize();
        }

        @Override
        public Dimension getMaximumSize() {
            return label.getPreferredSize();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellhasFocus) {
            // index is -1 when rendering the closed combo's current value, so no mode is looked up
            // and the tooltip is cleared.
            mach_overrides.MUAMode mode = null;
            if (index >= 0) {
                    mode = mach_overrides.getMuaModes().get(index);
            }
            setText((String) value);
            setToolTipText(index >= 0 ? mode.toString() :null);
            return this;
        }
    }
    
    /**
     * Colours cells of the temporary table: pink for fields the row marks invalid or for non-empty
     * validation text, otherwise the look and feel's colour for the selection and focus state.
     */
    private static class LocalRenderer extends DefaultTableCellRenderer {
        /**
         * Static, so the first captured colours are shared by every LocalRenderer instance for the
         * rest of the run.
         */
        private static Color isSelectedHasFocus = null;
        private static Color isNotSelectedHasFocus = null;
        private static Color isSelectedHasNotFocus = null;
        private static Color isNotSelectedHasNotFocus = null;
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, 
                value, isSelected, hasFocus, row, column);
            
            // note; if this becomes used by another table 
            // replace the following logic by checking table
            OverrideTableModel otm = (OverrideTableModel) table.getModel();
            
            if (!otm.isTemporaryTable()) 
                return c;
            
            // normally this is a one time operation, depending on look and
            //  feel you can be asked for different colors as it is real
            //  time so you might need to get all four, or you might get the
            //  same query over and over and over again.    who knows, this seems
            //  to work okay so far
            if (isSelectedHasFocus == null && isSelected && hasFocus)
                isSelectedHasFocus = c.getBackground();
            if (isNotSelectedHasFocus == null && !isSelected && hasFocus)
                isNotSelectedHasFocus = c.getBackground();
            if (isSelectedHasNotFocus == null && isSelected && !hasFocus)
                isSelectedHasNotFocus = c.getBackground();
            // The plain state uses white rather than a captured colour.
            if (isNotSelectedHasNotFocus == null && !isSelected && !hasFocus)
                isNotSelectedHasNotFocus = Color.white;
            
            // A null getValidFields array means no field is flagged, so only validation text can
            // turn such a row's cells pink.
            OverrideTableModel.OverrideExtended or = otm.getOverrides().get(table.convertRowIndexToModel(row));
            if (or.getValidFields() != null && !or.getValidFields()
                [column]) {
                c.setBackground(Color.pink);
            } else if (column == OverrideTableModel.VALIDATION_COL && 
                    value != null && !((String) value).trim().isEmpty()) {
                c.setBackground(Color.pink);
            } else if (isSelected && hasFocus) {
                c.setBackground(isSelectedHasFocus);
            } else if (!isSelected && hasFocus) {
                c.setBackground(isNotSelectedHasFocus);
            } else if (isSelected && !hasFocus) {
                c.setBackground(isSelectedHasNotFocus);
            } else     
                c.setBackground(isNotSelectedHasNotFocus);
            
            return c;
        }
    }
}
