/*
 * Runs a Swing editor for value overrides, working on two lists. Temporary rows are loaded from or
 * saved to .ovr files, validated, and pushed to the database through the mediator's temporary
 * overrides object. Permanent rows are read from the database for the data set in dataSetField,
 * and admins can delete them. Startup order matters: machSetups must build mach and mediator
 * before inputMUAModes and GUISetup use them, and the widget fields are valid only after guiSetup.
 * currentRow and actionInProgress together keep per-row validation tied to selection changes in
 * the temporary table.
 */
package com.britenor.mach.prog.mach_overrides;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.MachOverrides;
import com.britenor.mach.prog.mach_overrides.OverrideTableModel.OverrideExtended;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.mach.util.UnexpectedException;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class mach_overrides {
   /**
    * Each key below is paired with the default text in its annotation; mediator.findMsg or
    * MachLib.getMsg resolves the key and fills {0}, {1} and so on from the extra arguments.
    */
   @I18NMessage("Application access denied:{0}")
   public static final String APP_DENIED = "mach_overrides.error_message";
   @I18NMessage("Mach Overrides Entry/Editing")
   public static final String TITLE = "mach_overrides.title";
   @I18NMessage("Save Override Data To File")
   public static final String SAVE_AS_TITLE = "mach_overrides.save_as_title";
   @I18NMessage("Open Existing Override File")
   public static final String OPEN_TITLE = "mach_overrides.open_title";
   @I18NMessage("There were errors reading your overrides file.")
   public static final String OPEN_ERRORS = "mach_overrides.open_errors";
   @I18NMessage("Errors In Input File")
   public static final String OPEN_ERR_1 = "mach_overrides.open_err_1";
   @I18NMessage("I/O Error(s) Reading Input")
   public static final String OPEN_ERR_2 = "mach_overrides.open_err_2";
   @I18NMessage("There were issues inserting your overrides:")
   public static final String OVERLAP_ERRORS = "mach_overrides.overlap_errors";
   @I18NMessage("Override Insertion Error(s)")
   public static final String OVERLAP_TITLE = "mach_overrides.overlap_title";
   @I18NMessage("No Rows Selected")
   public static final String DELETE_ERR_TITLE = "mach_overrides.delete_err_title";
   @I18NMessage("No rows were selected for deletion.")
   public static final String DELETE_ERR = "mach_overrides.delete_err";
   @I18NMessage("Confirm Deletion")
   public static final String DELETE_CONFIRM_TITLE = "mach_overrides.delete_confirm_title";
   @I18NMessage("{0} row(s) to be deleted.  Proceed?")
   public static final String DELETE_CONFIRM = "mach_overrides.delete_confirm";
   @I18NMessage("Database error attempting to input MUA modes.")
   public static final String MUA_MODE_DB_FAILURE = "mach_overrides.mua_mode_db_failure";
   @I18NMessage("Database Error")
   public static final String MUA_MODE_DB_FAILURE_TITLE = "mach_overrides.mua_mode_db_failure_title";
   @I18NMessage("You are about to exit this program. Proceed?")
   public static final String EXIT_CONFIRM = "mach_overrides.exit_confirm";
   @I18NMessage("Confirm Exit")
   public static final String EXIT_CONFIRM_TITLE = "mach_overrides.exit_confirm_title";
   @I18NMessage("No rows have been selected to copy.")
   public static final String COPY_NO_ROWS = "mach_overrides.copy_no_rows";
   @I18NMessage("No Rows To Copy")
   public static final String COPY_NO_ROWS_TITLE = "mach_overrides.copy_no_rows_title";
   @I18NMessage("Validation failed. Correct errors and try again.")
   public static final String FAILED_VALIDATION = "mach_overrides.failed_validation";
   @I18NMessage("Validation Failed")
   public static final String FAILED_VALIDATION_TITLE = "mach_overrides.failed_validation_title";
   @I18NMessage("Database error. Deletion failed.")
   public static final String DELETE_PERM_ERR = "mach_overrides.delete_perm_err";
   @I18NMessage("Deletion Failure")
   public static final String DELETE_PERM_ERR_TITLE = "mach_overrides.delete_perm_err_title";
   @I18NMessage("Your data is not valid.  Do you still wish to save it?")
   public static final String SAVE_CONFIRM = "mach_overrides.save_confirm";
   @I18NMessage("Confirm Save Invalid")
   public static final String SAVE_CONFIRM_TITLE = "mach_overrides.save_confirm_title";
   @I18NMessage("I/O Error inputting properties file: {0} {1}")
   public static final String PROPERTY_ERROR = "mach_overrides.property_error";
   @I18NMessage("I/O Error : {0} {1}")
   public static final String IO_ERROR = "mach_overrides.io_error";
   @I18NMessage("Your overrides validated successfully.")
   public static final String SUCCESSFUL_VALIDATION = "mach_overrides.successful_validation";
   @I18NMessage("Successful Validation")
   public static final String SUCCESSFUL_VALIDATION_TITLE = "mach_overrides.successful_validation_title";
   @I18NMessage("You entered an invalid keyword")
   public static final String BAD_KEYWORD = "overrides_gui.bad_keyword";
   @I18NMessage("Bad Keyword")
   public static final String BAD_KEYWORD_TITLE = "overrides_gui.bad_keyword_title";
   @I18NMessage("{0} exists.  Overwrite?")
   public static final String OVERWRITE = "overrides_gui.overwrite";
   @I18NMessage("Overwrite File?")
   public static final String OVERWRITE_TITLE = "overrides_gui.overwrite_title";
   @I18NMessage("Keyword {0} coordinate range {1} to {2} overlaps its coordinate range {3} to {4}")
   public static final String TEMP_OVERLAP_MSG = "overrides_gui.temp_overlap_msg";
   @I18NMessage("Range Overlaps")
   public static final String TEMP_OVERLAP_TITLE = "overrides_gui.temp_overlap_title";
   @I18NMessage("Data Successfully Loaded")
   public static final String DATABASE_SUCCESS_TITLE = "overrides_gui.loading_success_title";
   @I18NMessage("This override data was successfully loaded into the database")
   public static final String DATABASE_SUCCESS = "overrides_gui.loading_success";

   /**
    * Static and read only in isValidateRow, where it restores dataSetField's colour when the row's
    * flag at index 10 is true.
    */
   private static Color defaultBackground;
   /**
    * Set true while this class changes the table selection itself, so that rowChanged ignores the
    * listener events those changes cause.
    */
   private boolean actionInProgress = false;
   /**
    * View index of the temporary row being edited, or -1 for none; convert it with
    * convertRowIndexToModel before indexing the model, since sorting makes the two differ.
    */
   private int currentRow = -1;
   /**
    * Set only by a successful openAction; saveAction with save true writes back to it, and asks
    * for a file when it is null.
    */
   private File currentFile = null;
   /**
    * Static, so it is filled once per JVM; entry 0 is always the empty-mode placeholder added by
    * inputMUAModes.
    */
   private static Vector<MUAMode> muaModes = null;

   /*
    * variables assigned by GUISetup
    */
   private JComponent deletePermanentContainer;
   private JFrame frame;
   private JMenuItem databaseMenuItem;
   private JTable temporaryTable;
   private JTable permanentTable;
   private JTextField dataSetField;
   private JTextField defaultReason;

   Mach mach;
   private MachMediator mediator;
   private OverrideTableModel temporaryModel;
   private OverrideTableModel permanentModel;
   
   /**
    * Takes the tag as args[0] and the properties file path as args[1]; the handler is installed
    * last so that HandleUnexpected receives a built frame.
    */
   private mach_overrides(String[] args) {
      machSetups(args);
      if (muaModes == null) {
         inputMUAModes();
      }
      GUISetup setup = new GUISetup(this, mediator);
      setup.guiSetup();
      temporaryTable = setup.temporaryTable;
      temporaryModel = setup.temporaryModel;
      permanentTable = setup.permanentTable;
      permanentModel = setup.permanentModel;
      dataSetField = setup.dataSetField;
      defaultReason = setup.defaultReason;
      databaseMenuItem = setup.databaseMenuItem;
      deletePermanentContainer = setup.deletePermanentContainer;
      frame = setup.frame;
      // Register exception handling
      installExceptionHandler();
   } // mach_overrides
   
   /**
    * Runs before GUISetup, so frame is still null and any error dialog has no owner. On
    * SQLException the list keeps the placeholder and any rows read so far; because the list is no
    * longer null, the query is not retried by later instances.
    */
   private void inputMUAModes(){
      muaModes = new Vector<MUAMode>();
      MUAMode mm = new MUAMode();
      muaModes.add(mm);
      mm.setMode("");
      mm.setDescription("MUA does not apply for Remove entries");
      try {
         Connection connection = mediator.getTemporaryOverrides().getConnection();
         Statement stmt = connection.createStatement();
         try {
         // getSchema's value is prepended with no separator, so it must carry its own trailing
         // separator or be empty; rows come back sorted by mode.
         ResultSet rs = stmt.executeQuery("SELECT mua_mode, mua_mode_description FROM " + mediator.getTemporaryOverrides().getSchema()
                  +"admin_mua_mode_util ORDER BY 1");
         while (rs.next()) {
            mm  = new MUAMode();
            muaModes.add(mm);
            mm.setMode(rs.getString(1));
            mm.setDescription(rs.getString(2));
         }
         rs.close();
         } finally {
            stmt.close();
         }
      } catch (SQLException e) {
         e.printStackTrace();
         showMessage(MUA_MODE_DB_FAILURE, MUA_MODE_DB_FAILURE_TITLE);
      }
   }

   
   
   /**
    * Selection listener for the temporary table. It commits any open edit first. With no current
    * row it simply adopts a single selection. Otherwise it waits until adjusting ends, then
    * validates the old row before moving to the new one. For example, with currentRow 2 and a
    * click on row 5, model row for view 2 is validated and currentRow becomes 5. Multi-row or
    * empty selections drop the current row without validating it.
    */
   void rowChanged(ListSelectionEvent e) {
      if (actionInProgress) {
         return;
      }
      finishEditing();
      actionInProgress = true;
      int[] selections = temporaryTable.getSelectedRows();
      if (currentRow == -1) {
         if (selections.length == 1) {
            currentRow = selections[0];
            temporaryTable.setRowSelectionInterval(currentRow, currentRow);
         }
         actionInProgress = false;
         return;
      }
      if (e.getValueIsAdjusting()) {
         actionInProgress = false;
         return;
      }
      if (selections.length == 1) {
         validateCurrentRow();
         currentRow = selections[0];
         // isValidateRow clears the table selection, so the new row is reselected here;
         // actionInProgress keeps the resulting events from re-entering.
         temporaryTable.setRowSelectionInterval(currentRow, currentRow);
      } else {
         currentRow = -1;
      }
      actionInProgress = false;
   }

   /**
    * rows fills {0} of the message; exitAction passes null because its text has no placeholder.
    */
   private boolean isToProceed(Integer rows, String titleTag, String tag) {
      return JOptionPane.showConfirmDialog(frame, mediator.findMsg(tag, rows), mediator.findMsg(titleTag), 
               JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
   }

   /**
    * The selection is read before any validation, because isValidateRow clears the table
    * selection. The current row is validated only if it is not among the rows being deleted; a
    * doomed current row is just forgotten. Nothing is removed unless the user confirms.
    */
   void deleteTemporaryAction() {
      int[] selections = temporaryTable.getSelectedRows();
      if (selections.length == 0) {
         showMessage(DELETE_ERR, DELETE_ERR_TITLE);
         return;
      }

      // Just changing current row validates
      if (currentRow > -1) {
         boolean found = false;
         for (int i = 0; i < selections.length; i++) {
            if (currentRow == selections[i]) {
               found = true;
               break;
            }
         }
         if (!found) {
            validateCurrentRow();
         } else {
            currentRow = -1;
         }
      }

      if (!isToProceed(selections.length, DELETE_CONFIRM_TITLE, DELETE_CONFIRM)) {
         return;
      }

      // Go from end back to beginning since total list shrinks
      for (int i = 0; i < selections.length; i++) {
         selections[i] = temporaryTable.convertRowIndexToModel(selections[i]);
      }
      // View order under a sorter need not match model order; e.g. view rows 0 and 1 mapping to
      // model 4 and 2 sort to [2,4] and are removed as 4 then 2, so the first removal does not
      // shift the second index.
      Arrays.sort(selections);
      for (int i = selections.length - 1; i >= 0; i--) {
         temporaryModel.getOverrides().remove(selections[i]);
      }
      temporaryModel.fireTableDataChanged();
      currentRow = -1;
   }

   /**
    * Commits the text in an open cell editor to the model, so validation, copying and saving see
    * what was typed.
    */
   private void finishEditing() {
      if (temporaryTable.isEditing()) {
         temporaryTable.getCellEditor().stopCellEditing();
      }
   }

   /**
    * Clears currentRow whether or not the row passes, so the same row is not revalidated on the
    * next selection change.
    */
   private void validateCurrentRow() {
      if (currentRow == -1) {
         return;
      }
      finishEditing();
      isValidateRow(temporaryTable.convertRowIndexToModel(currentRow));
      currentRow = -1;
   }

   /**
    * row is a model index. The override is stamped with dataSetField's text before validation so
    * the check uses the current data set. Errors are joined with newlines into the row's
    * validation faults, or set to an empty string when there are none. The per-field flags are
    * stored for rendering, and dataSetField turns pink when flag 10 is false. Returns true only
    * when no errors came back.
    */
   private boolean isValidateRow(int row) {
      OverrideExtended or = temporaryModel.getOverrides().get(row);
      or.setDatasetName(dataSetField.getText());
      MachOverrides.OverrideData od = mediator.getTemporaryOverrides().validateOverride(or);
      boolean ok = true;
      if (od.getErrors() != null && od.getErrors().size() > 0) {
         StringBuilder sb = new StringBuilder();
         boolean firstTime = true;
         for (String s : od.getErrors()) {
            if (firstTime) {
               firstTime = false;
            } else {
               sb.append("\n");
            }
            sb.append(s);
         }
         or.setValidationFaults(sb.toString());
         ok = false;
      } else {
         or.setValidationFaults("");
      }
      or.setValidFields(od.getValidFields());
      dataSetField.setBackground(or.getValidFields()[10] ? defaultBackground : Color.pink);
      // Clearing the selection fires rowChanged; callers that need the selection read it
      // beforehand.
      temporaryTable.clearSelection();
      temporaryModel.fireTableRowsUpdated(row, row);
      return ok;
   }

   /**
    * Inserts a blank override just below the first selected row, or at the top when none is
    * selected. For example, view row 2 mapping to model row 5 puts the new row at model 6, which
    * is then converted back to a view index for selection. actionInProgress stops rowChanged from
    * treating the programmatic selection as a user move.
    */
   void insertAction() {
      actionInProgress = true;
      int[] selections = temporaryTable.getSelectedRows();
      validateCurrentRow();
      int insertPoint = 0;
      if (selections.length > 0) {
         insertPoint = temporaryTable.convertRowIndexToModel(selections[0]) + 1;
      }
      OverrideExtended or = createOverride();
      temporaryModel.getOverrides().add(insertPoint, or);
      temporaryModel.fireTableDataChanged();
      // The selection and currentRow are view rows, which differ from model rows when sorted.
      insertPoint = temporaryTable.convertRowIndexToView(insertPoint);
      temporaryTable.setRowSelectionInterval(insertPoint, insertPoint);
      currentRow = insertPoint;
      actionInProgress = false;
   }

   /**
    * Appends a clone of each selected row to the end of the model, filling an empty reason from
    * defaultReason. clearTarget true blanks the target name and keeps the coordinates; false keeps
    * the target and blanks both coordinates. Afterwards the first copy is selected: with 10 rows
    * and 3 copies, the list holds 13 and the first copy sits at model index 10.
    */
   void copyAction(boolean clearTarget) {
      finishEditing();
      int[] selections = temporaryTable.getSelectedRows();
      if (selections.length == 0) {
         showMessage(COPY_NO_ROWS, COPY_NO_ROWS_TITLE);
         return;
      }
      validateCurrentRow();

      List<OverrideExtended> list = temporaryModel.getOverrides();
      for (int i = 0; i < selections.length; i++) {
         OverrideExtended or = temporaryModel.clone(temporaryModel.getOverrides().get(temporaryTable.convertRowIndexToModel(selections[i])));
         if (or.getReason() == null || or.getReason().isEmpty()) {
            or.setReason(defaultReason.getText());
         }
         if (clearTarget) {
            or.setTargetName("");
         } else {
            or.setFromCoordinate("");
            or.setToCoordinate("");
         }
         list.add(list.size(), or);
      }
      temporaryModel.fireTableDataChanged();
      int insertPoint = list.size() - selections.length;
      insertPoint = temporaryTable.convertRowIndexToView(insertPoint);
      temporaryTable.setRowSelectionInterval(insertPoint, insertPoint);
      currentRow = insertPoint;
   }

   /**
    * Deletes the selected permanent rows in one statement, an IN list of their OIDs built after
    * converting view rows to model rows; e.g. OIDs 17 and 42 give "IN (17,42)". It commits on the
    * temporary overrides' connection. On SQLException it shows an error, but
    * refreshPermanentOverrides runs in both cases so the table reflects what the database now
    * holds.
    */
   void deletePermanentAction() {
      int[] selections = permanentTable.getSelectedRows();
      if (selections.length == 0) {
         showMessage(DELETE_ERR, DELETE_ERR_TITLE);
         return;
      }
      if (!isToProceed(selections.length, DELETE_CONFIRM_TITLE, DELETE_CONFIRM)) {
         return;
      }

      Connection connection = mediator.getTemporaryOverrides().getConnection();
      try {
         Statement stmt = connection.createStatement();
         try {
         StringBuilder sb = new StringBuilder();
         sb.append("DELETE FROM " + mediator.getTemporaryOverrides().getSchema() + "mach_value_overrides WHERE value_override_oid in (");
         boolean firstTime = true;
         for (int i = 0; i < selections.length; i++) {
            if (firstTime) {
               firstTime = false;
            } else {
               sb.append(",");
            }
            int realIndex = permanentTable.convertRowIndexToModel(selections[i]);
            sb.append(permanentModel.getOverrides().get(realIndex).getOID());
         }
         sb.append(")");
         stmt.execute(sb.toString());
         } finally {
            stmt.close();
         }
         connection.commit();
      } catch (SQLException e) {
         e.printStackTrace();
         showMessage(DELETE_PERM_ERR, DELETE_PERM_ERR_TITLE);
      }
      refreshPermanentOverrides();
   }

   /**
    * The preference stores the last directory a file was opened from, defaulting to user.home; it
    * is applied only if that path is still a directory.
    */
   private void setBaseDirectory(JFileChooser chooser) {
      Preferences preferences = Preferences.userRoot();
      String baseDirectory = preferences.get("mach.overrides.base_directory", System.getProperty("user.home"));
      File baseFile = new File(baseDirectory);
      if (baseFile.isDirectory()) {
         chooser.setCurrentDirectory(new File(baseDirectory));
      }
   }

   /**
    * Lets the user pick an .ovr file, remembers its folder, and hands the whole text to
    * mach.setTemporaryOverrides. On parse errors or an IOException it shows them and returns
    * without touching currentFile or the table.
    */
   void openAction() {
      JFileChooser chooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter("Mach override files", "ovr");
      chooser.setFileFilter(filter);
      chooser.setDialogTitle(mediator.findMsg(OPEN_TITLE));
      setBaseDirectory(chooser);
      if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
         return;
      }
      File file = chooser.getSelectedFile();
      String baseDirectory = file.getParent();
      if (baseDirectory != null) {
         Preferences preferences = Preferences.userRoot();
         preferences.put("mach.overrides.base_directory", baseDirectory);
      }
      try {
         BufferedReader br = new BufferedReader(new FileReader(file));
         StringBuilder sb = new StringBuilder();
         try {
         String line = br.readLine();
         while (line != null) {
            // Lines are appended with no separator, so the text parsed below contains no line
            // breaks.
            sb.append(line);
            line = br.readLine();
         }
         } finally {
            br.close();
         }
         List<String> errors = mach.setTemporaryOverrides(sb.toString(), null, null);
         if (errors.size() > 0) {
            showText(OPEN_ERRORS, OPEN_ERR_1, errors);
            return;
         }
      } catch (IOException e) {
         e.printStackTrace();
         new ShowText(frame, mediator.findMsg(OPEN_ERR_2), e.getMessage(), mediator);
         return;
      }
      currentFile = file;
      // We have a valid file - copy to user table
      List<com.britenor.mach.impl.overrides.Override> baseOverrides = mediator.getTemporaryOverrides().getOverrides();
      List<OverrideExtended> newOverrides = new ArrayList<OverrideExtended>(baseOverrides.size());
      for (com.britenor.mach.impl.overrides.Override or : baseOverrides) {
         newOverrides.add(temporaryModel.clone(or));
      }
      if (newOverrides.size() > 0) {
         dataSetAction(newOverrides.get(0).getDatasetName());
      }
      temporaryModel.setOverrides(newOverrides);
      temporaryModel.fireTableStructureChanged();
      // Validation marks faults on every loaded row and may open dialogs; editing then starts at
      // cell 0,0 when there is at least one row.
      isValidateAll();
      if (newOverrides.size() > 0) {
         temporaryTable.editCellAt(0, 0);
      }
   }

   /**
    * Builds the text from the msg1 header plus one error per line, shown in a ShowText window
    * titled with msg2; an empty list shows the header alone.
    */
   private void showText(String msg1, String msg2, List<String> errors) {
      StringBuilder sb = new StringBuilder();
      sb.append(mediator.findMsg(msg1));
      for (String s : errors) {
         sb.append("\n").append(s);
      }
      new ShowText(frame, mediator.findMsg(msg2), sb.toString(), mediator);
   }

   /**
    * Nothing is written unless every row validates. save true with a currentFile reuses it;
    * otherwise a chooser is shown, and a name with no dot gets ".ovr" added, so "plan" becomes
    * "plan.ovr" while "plan.v2" is kept. The overwrite prompt applies to any existing file,
    * including currentFile. The rows go through putOverrides and are written one string per line;
    * an IOException becomes a MachRuntimeException.
    */
   void saveAction(boolean save) {
      if (!isValidateAll()) {
         return;
      }
      File file = null;
      if (save && currentFile != null) {
         file = currentFile;
      } else {
         JFileChooser chooser = new JFileChooser();
         chooser.setFileFilter(new FileNameExtensionFilter("Mach override file", "ovr"));
         chooser.setDialogTitle(mediator.findMsg(SAVE_AS_TITLE));
         setBaseDirectory(chooser);
         if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
         }
         file = chooser.getSelectedFile();
         if (file.getName().indexOf(".") < 0) {
            file = new File(file.getAbsolutePath() + ".ovr");
         }
      }
      if (file.exists() && (JOptionPane.showConfirmDialog(frame, mediator.findMsg(OVERWRITE, file.getPath()), mediator.findMsg(OVERWRITE_TITLE),
               JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
         return;
      }

      List<com.britenor.mach.impl.overrides.Override> baseList = extendedToBase();
      mediator.getTemporaryOverrides().setOverrides(baseList);
      List<String> output = mediator.getTemporaryOverrides().putOverrides();
      try {
         PrintWriter pw = new PrintWriter(new FileWriter(file));
         for (String s : output) {
            pw.println(s);
         }
         pw.close();
         return;
      } catch (IOException e) {
         e.printStackTrace();
         throw new MachRuntimeException(mediator.findMsg(IO_ERROR, e.getMessage(), "outputting override file"));
      }
   }

   /**
    * Returns a new list holding the same row objects typed as the base override class, so changes
    * to its elements show in the table model.
    */
   private List<com.britenor.mach.impl.overrides.Override> extendedToBase() {
      List<OverrideExtended> list = temporaryModel.getOverrides();
      List<com.britenor.mach.impl.overrides.Override> baseList = new ArrayList<com.britenor.mach.impl.overrides.Override>(list.size());
      for (OverrideExtended ore : list) {
         baseList.add(ore);
      }
      return baseList;
   }

   /**
    * Runs only if every row validates. The rows are loaded into the temporary overrides, and a
    * non-empty result from setOverrides stops here with a note on stderr. putDatabase errors are
    * shown as insertion issues; otherwise a success window appears. Finally dataSetAction reloads
    * the permanent table so newly stored rows appear.
    */
   void saveToDatabaseAction() {
      if (!isValidateAll()) {
         return;
      }
      // putDatabase reads the stored overrides back for the data store's data set: the field's.
      mach.createDataSetName(dataSetField.getText());
      List<com.britenor.mach.impl.overrides.Override> baseList = extendedToBase();
      List<String> messages = mediator.getTemporaryOverrides().setOverrides(baseList);
      if (messages.size() > 0) {
         System.err.println("Validation failed: saveToDatabaseAction");
         return;
      }
      List<String> errors = mediator.getTemporaryOverrides().putDatabase();
      if (errors.size() > 0) {
         showText(OVERLAP_ERRORS, OVERLAP_TITLE, errors);
      } else {
         showText(DATABASE_SUCCESS, DATABASE_SUCCESS_TITLE, new ArrayList<String>(0));
      }
      dataSetAction(dataSetField.getText());
   }

   /**
    * Every row is validated, with no early exit, so all faulty rows get their marks. Rows whose
    * target keyword lookup returns null are left out of the overlap check. Each pair i<j with
    * equal keywords is checked once; e.g. three rows give pairs (0,1), (0,2) and (1,2). Overlap
    * messages share one window, and any failure adds the failed-validation dialog.
    */
   private boolean isValidateAll() {
      finishEditing();
      boolean ok = true;
      for (int i = 0; i < temporaryModel.getRowCount(); i++) {
         if (!isValidateRow(i)) {
            ok = false;
         }
      }

      // Check for overlaps between rows for keyword
      MachKeyword[] keywords = new MachKeyword[temporaryModel.getRowCount()];
      for (int i = 0; i < keywords.length; i++) {
         keywords[i] = mach.getKeywords().getKeyword((String)temporaryModel.getValueAt(i, OverrideTableModel.TARGET_COL));
      }
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < temporaryModel.getRowCount() - 1; i++) {
         if (keywords[i] == null) {
            continue;
         }
         for (int j = i + 1; j < temporaryModel.getRowCount(); j++) {
            if (keywords[j] == null) {
               continue;
            }
            if (keywords[i].equals(keywords[j])) {
               String message = checkCoordinates(i, j, keywords[i]);
               if (message != null) {
                  sb.append(message).append("\n");
               }
            }
         }
      }
      if (sb.length() > 0) {
         new ShowText(frame, mediator.findMsg(TEMP_OVERLAP_TITLE), sb.toString(), mediator);
         ok = false;
      }
      if (!ok) {
         showMessage(FAILED_VALIDATION, FAILED_VALIDATION_TITLE);
      }
      return ok;
   }

   /**
    * An overlap is reported when either the from (column 2) or the to (column 3) coordinate of row
    * i lies inside row j's range, or row j's from coordinate lies inside row i's range. It returns
    * null when none does.
    */
   private String checkCoordinates(int i, int j, MachKeyword mk1) {
      // Extract a range from i and j and determine containment

      MachDataSetCoordinate fromCoordinate = mach.createDataSetCoordinate(temporaryModel.getValueAt(i, OverrideTableModel.FROM_COL));
      MachDataSetCoordinate toCoordinate = mach.createDataSetCoordinate(temporaryModel.getValueAt(i, OverrideTableModel.TO_COL));
      MachDataSetCoordinates coordinates = new MachDataSetCoordinates();
      MachDataSetCoordinate[] range = new MachDataSetCoordinate[2];
      range[0] = mach.createDataSetCoordinate(temporaryModel.getValueAt(j, OverrideTableModel.FROM_COL));
      range[1] = mach.createDataSetCoordinate(temporaryModel.getValueAt(j, OverrideTableModel.TO_COL));
      coordinates.getRanges().add(range);
      MachDataSetCoordinates ownCoordinates = new MachDataSetCoordinates();
      ownCoordinates.getRanges().add(new MachDataSetCoordinate[] {fromCoordinate, toCoordinate});
      // With row i at 5 to 10 and row j at 1 to 20, i's from 5 lies in j, so this reports; with i
      // at 1 to 20 and j at 5 to 10, neither end of i lies in j, but j's from 5 lies in i's own
      // range.
      if (!coordinates.contains(fromCoordinate) && !coordinates.contains(toCoordinate) && !ownCoordinates.contains(range[0])) {
         return null;
      }
      return mediator.findMsg(TEMP_OVERLAP_MSG, mk1.getName(), temporaryModel.getValueAt(i, OverrideTableModel.FROM_COL),
               temporaryModel.getValueAt(i, OverrideTableModel.TO_COL), temporaryModel.getValueAt(j, OverrideTableModel.FROM_COL),
               temporaryModel.getValueAt(j, OverrideTableModel.TO_COL));
   }

   /**
    * Shows or hides the database menu item and the permanent-deletion controls together.
    */
   void adminAction(boolean admin) {
      databaseMenuItem.setVisible(admin);
      deletePermanentContainer.setVisible(admin);
   }

   /**
    * The message is wrapped in a JLabel and shown as a plain modal dialog owned by frame.
    */
   void showMessage(String messageTag, String titleTag) {
      JOptionPane.showMessageDialog(frame, new JLabel(mediator.findMsg(messageTag)), mediator.findMsg(titleTag), JOptionPane.PLAIN_MESSAGE);
   }

   /**
    * isValidateAll already reports failure, so only the success dialog is shown here.
    */
   void validateAction() {
      finishEditing();
      if (isValidateAll()) {
         showMessage(SUCCESSFUL_VALIDATION, SUCCESSFUL_VALIDATION_TITLE);
      }
   }

   /**
    * mach is closed before System.exit(0), and only after the user confirms.
    */
   void exitAction() {
      if (isToProceed(null, EXIT_CONFIRM_TITLE, EXIT_CONFIRM)) {
         mach.close();
         System.exit(0);
      }
   }
   
   /**
    * Needs at least two arguments: args[1] is the properties file and args[0] the tag. An
    * unreadable properties file throws a MachRuntimeException. Denied access exits with status 7.
    * setTag must return null for startup to go on; any non-null list has its lines printed to
    * stderr and also exits with status 7.
    */
   private void machSetups(String[] args){
      Properties properties = new Properties();
      try {
         properties.load(new BufferedReader(new FileReader(args[1])));
      } catch (IOException e) {
         e.printStackTrace();
         throw new MachRuntimeException(MachLib.getMsg(PROPERTY_ERROR, args[1], e.getMessage()));
      }
      mach = new Mach(properties);
      if (!mach.isApplicationAccessPermitted("mach_overrides", "Run")) {
         System.err.println(MachLib.getMsg(APP_DENIED, mach.getPermissionDeniedMessage()));
         mach.close();
         System.exit(7);
      }

      mediator = mach.getMach().getMediator();

      List<String> errors = mach.setTag(args[0]);
      if (errors != null) {
         for (String s : errors) {
            System.err.println(s);
         }
         System.exit(7);
      }
   }
   
   /**
    * New rows take the data set from dataSetField, the reason from defaultReason and the requester
    * from the user.name system property; the remove flag starts as "N" and the remaining text
    * fields start empty.
    */
   OverrideExtended createOverride() {
      OverrideExtended or = new OverrideExtended();
      or.setDatasetName(dataSetField.getText());
      or.setTargetName("");
      or.setFromCoordinate("");
      or.setToCoordinate("");
      or.setRemoveFlag("N");
      or.setOverrideExpression("");
      or.setUnits("");
      or.setMUAMode("");
      or.setMUAExpression("");
      or.setReason(defaultReason.getText());
      or.setRequester(System.getProperty("user.name"));
      return or;
   }

   /**
    * createDataSetName returning null is treated as an illegal name: the raw text stays in a pink
    * field and the permanent selection is cleared. A legal name is replaced by its override name,
    * the field turns white, and the permanent rows are reloaded. A blank name also clears the
    * selection first, then still goes through the check.
    */
   void dataSetAction(String dataSetName) {
      if (dataSetName == null || dataSetName.trim().isEmpty()) {
         permanentTable.clearSelection();
      }

      // Verify the dataset is legal
      MachDataSetName dsn = mach.createDataSetName(dataSetName);
      dataSetField.setText(dsn == null ? dataSetName : dsn.getOverrideName());
      dataSetField.setBackground(dsn == null ? Color.pink : Color.white);
      if (dsn == null) {
         permanentTable.clearSelection();
         return;
      }
      refreshPermanentOverrides();
   }

   /**
    * Reparses dataSetField's text and loads that data set's rows from the database into the
    * mediator's permanent overrides, then wraps each row for the table and replaces the permanent
    * model's list.
    */
   private void refreshPermanentOverrides() {
      MachDataSetName dsn = mach.createDataSetName(dataSetField.getText());
      mediator.getPermanentOverrides().getDatabase(dsn);
      List<com.britenor.mach.impl.overrides.Override> baseOverrides = mediator.getPermanentOverrides().getOverrides();
      List<OverrideExtended> overrides = new ArrayList<OverrideExtended>(baseOverrides.size());
      for (int i = 0; i < baseOverrides.size(); i++) {
         overrides.add(new OverrideExtended(baseOverrides.get(i)));
      }
      permanentModel.setOverrides(overrides);
      permanentModel.fireTableDataChanged();
   }

   /**
    * Shows the fixed bad-keyword message; the text of the message does not include the keyword.
    */
   void badKeywordAction(String keyword) {
      showMessage(BAD_KEYWORD, BAD_KEYWORD_TITLE);
   }

   private void surpriseException(Throwable e) {
      new HandleUnexpected(e, frame);
   }

   /**
    * Routes throwables reported through UnexpectedException to a HandleUnexpected window owned by
    * frame.
    */
   private void installExceptionHandler() {
      UnexpectedException.installHandler(new UnexpectedException.UnexpectedExceptionListener() {

         @Override
         public void unexpectedException(Throwable e) {
            surpriseException(e);
         }
      });

   }

   /**
    * @param args the command line arguments
    */
   public static void main(String[] args) {
      /*
       * Create and display the form
       */
      new mach_overrides(args);
   } // main
   
   /**
    * Shared by all instances; null until the first constructor has run inputMUAModes.
    */
   public static Vector<MUAMode> getMuaModes(){
      return muaModes;
   }

   public JFrame getFrame() {
      return frame;
   }

   public JMenuItem getDatabaseMenuItem() {
      return databaseMenuItem;
   }
   
   /**
    * One MUA mode entry; toString renders "mode - description", so the placeholder shows as " -
    * MUA does not apply for Remove entries".
    */
   static class MUAMode{
      private String mode;
      private String description;
      public String toString() {     
         return mode + " - " + description;
      }
      public String getMode() {
         return mode;
      }
      public void setMode(String mode) {
         this.mode = mode;
      }
      public String getDescription() {
         return description;
      }
      public void setDescription(String description) {
         this.description = description;
      }
   } // MUAMode
   
} // mach_overrides
