/*
 * Hosts one UUT as an editable graph in a Swing frame and wires menus that save it to .sandbox
 * files, validate it, run a QA file against it, export it as an image or to the datastore, promote
 * it to the production space, launch data retrieval, zoom, and jump to components. A graph
 * listener installed in setupWindow drives the shared unsaved state: it prefixes the title with an
 * asterisk, sets the changed flag once the frame is visible, and rebuilds the find-component menu.
 * The close handler, promotion and the save actions all read or reset that state, together with
 * the graph's own state from getGraphState and setGraphState. Every title goes through the
 * overridden setTitle, which keeps the bare text in a field and shows it with the database display
 * string appended. QA runs and promotion run on their own threads, while the other actions run in
 * the menu handler.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.Mach;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.prog.data_gui.MachDataGUILocalImpl;
import com.britenor.mach.prog.data_gui.RetrievalWindow;
import com.britenor.mach.prog.mach_qa;
import com.britenor.mach.util.MachLib;
import com.elmelix.biblio.swing_utilities.ScrollableJMenu;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class UutWindow extends JFrame {

    @I18NMessage("*Unsaved UUT")
    public static final String SANDBOX_UUT_UNNAMED = "MachSandbox.uutUnnamed";

    @I18NMessage("File")
    public static final String SANDBOX_UUT_FILE = "MachSandbox.uutFile";

    @I18NMessage("Save")
    public static final String SANDBOX_UUT_FILE_SAVE = "MachSandbox.uutFileSave";

    @I18NMessage("Save As")
    public static final String SANDBOX_UUT_FILE_SAVE_AS = "MachSandbox.uutFileSaveAs";

    @I18NMessage("Delete")
    public static final String SANDBOX_UUT_FILE_DELETE = "MachSandbox.uutFileDelete";

    @I18NMessage("Run QA test")
    public static final String SANDBOX_UUT_FILE_QA = "MachSandbox.uutFileQA";

    @I18NMessage("Select a QA File")
    public static final String QA_OPEN_TITLE = "MachSandbox.qaTitle";
    
    @I18NMessage("QA Results")
    public static final String QA_RESULTS_TITLE = "MachSandbox.results";

    @I18NMessage("Validate")
    public static final String SANDBOX_UUT_FILE_VALIDATE = "MachSandbox.uutFileValidate";

    @I18NMessage("Close")
    public static final String SANDBOX_UUT_FILE_CLOSE = "MachSandbox.uutFileClose";

    @I18NMessage("Edit")
    public static final String SANDBOX_UUT_EDIT = "MachSandbox.uutEdit";

    @I18NMessage("Expressions")
    public static final String SANDBOX_UUT_EDIT_EXPRESSIONS = "MachSandbox.uutEditExpressions";

    @I18NMessage("Aggregates")
    public static final String SANDBOX_UUT_EDIT_AGGREGATES = "MachSandbox.uutEditAggregates";

    @I18NMessage("Notes")
    public static final String SANDBOX_UUT_EDIT_NOTES = "MachSandbox.uutEditNotes";

    @I18NMessage("UUT Information")
    public static final String SANDBOX_UUT_EDIT_INFORMATION = "MachSandbox.uutEditInformation";

    @I18NMessage("Export")
    public static final String SANDBOX_UUT_EXPORT = "MachSandbox.uutExport";

    @I18NMessage("UUT Image")
    public static final String SANDBOX_UUT_EXPORT_IMAGE = "MachSandbox.uutExportImage";

    @I18NMessage("To Database")
    public static final String SANDBOX_UUT_EXPORT_TO_DATABASE = "MachSandbox.uutExportToDatabase";

    @I18NMessage("Data Set")
    public static final String SANDBOX_UUT_DATA_SET = "MachSandbox.uutDataSet";

    @I18NMessage("Launch data retrieval")
    public static final String SANDBOX_UUT_DATA_GUI = "MachSandbox.sandboxUutDataGUI";

    @I18NMessage("Promote to Production")
    public static final String SANDBOX_UUT_EXPORT_PROMOTE = "MachSandbox.uutExportPromote";

    /**
     * {0} is filled with getTitle(), so the prompt shows the title with the database suffix and
     * any leading asterisk.
     */
    @I18NMessage("Your document {0} has unsaved changes. Are you sure you want to close it?")
    public static final String UNSAVED_DOCUMENT = "MachSandboxUutWindow.unsavedDocument";

    @I18NMessage("A database error occurred.")
    public static final String DATABASE_ERROR = "MachSandboxUutWindow.databaseError";

    @I18NMessage("Close unsaved document?")
    public static final String UNSAVED_DOCUMENT_TITLE = "MachSandboxUutWindow.unsavedDocumentTitle";

    @I18NMessage("Mach sandbox file")
    public static final String SANDBOX_FILE_DESCRIPTION = "MachSandboxUutWindow.sandboxFileDescription";

    @I18NMessage("File {0} already exists. Should it be overwritten?")
    public static final String FILE_EXISTS = "MachSandboxUutWindow.fileExists";

    @I18NMessage("Should {0} be overwritten?")
    public static final String FILE_EXISTS_TITLE = "MachSandboxUutWindow.fileExistsTitle";

    /**
     * {0} is the file name and {1} is the whole stack trace of the failure, printed into a
     * StringWriter by the save and image-export handlers.
     */
    @I18NMessage("The following error occurred while attempting to save {0}: {1}")
    public static final String GENERIC_ERROR = "MachSandboxUutWindow.genericError";

    @I18NMessage("Error saving document")
    public static final String GENERIC_ERROR_TITLE = "MachSandboxUutWindow.genericErrorTitle";
    
    /**
     * Used as a body label through showMessage. The text passed to showMessage, sometimes followed
     * by a stack trace, fills {0}.
     */
    @I18NMessage("While promoting to production {0}")
    public static final String PROMOTION_MESSAGE = "MachSandboxUutWindow.promotionMessage";
    
    @I18NMessage("Promoting to Production")
    public static final String PROMOTION_MESSAGE_TITLE = "MachSandboxUutWindow.promotionMessageTitle";
    
    @I18NMessage("While exporting to database {0}")
    public static final String EXPORTING_MESSAGE = "MachSandboxUutWindow.exporingMessage";
    
    @I18NMessage("Exporting To Database")
    public static final String EXPORTING_MESSAGE_TITLE = "MachSandboxUutWindow.exporingMessageTitle";

    @I18NMessage("Could not find an appropriate resource to write this image.")
    public static final String NO_IMAGE_RESOURCE = "MachSandboxUutWindow.noImageResource";

    @I18NMessage("Error writing image file")
    public static final String NO_IMAGE_RESOURCE_TITLE = "MachSandboxUutWindow.noImageResourceTitle";

    @I18NMessage("Validation Failed")
    public static final String VALIDATION_FAILED = "MachSandbox.validationFailed";

    @I18NMessage("Validation Passed")
    public static final String VALIDATION_PASSED = "MachSandbox.validationPassed";

    @I18NMessage("UUT was validated without errors")
    public static final String VALIDATION_PASSED_MESSAGE = "MachSandbox.validationPassedMessage";

    @I18NMessage("View")
    public static final String VIEW = "MachSandbox.view";

    @I18NMessage("Zoom Out (CTRL + scroll down)")
    public static final String VIEW_ZOOM_OUT = "MachSandbox.viewZoomOut";

    @I18NMessage("Zoom In (CTRL + scroll up)")
    public static final String VIEW_ZOOM_IN = "MachSandbox.viewZoomIn";

    @I18NMessage("25%")
    public static final String VIEW_ZOOM_25 = "MachSandbox.viewZoom25";

    @I18NMessage("50%")
    public static final String VIEW_ZOOM_50 = "MachSandbox.viewZoom50";

    @I18NMessage("75%")
    public static final String VIEW_ZOOM_75 = "MachSandbox.viewZoom75";

    @I18NMessage("150%")
    public static final String VIEW_ZOOM_150 = "MachSandbox.viewZoom150";

    @I18NMessage("200%")
    public static final String VIEW_ZOOM_200 = "MachSandbox.viewZoom200";

    @I18NMessage("400%")
    public static final String VIEW_ZOOM_400 = "MachSandbox.viewZoom400";

    @I18NMessage("Fit to window")
    public static final String VIEW_FIT_TO_WINDOW = "MachSandbox.viewFitToWindow";

    /**
     * Shown when writeSandboxUUTToDatastore returns false.
     */
    @I18NMessage("Another UUT with this name and revision already exists in the datastore")
    public static final String UUT_ALREADY_EXISTS = "MachSandbox.uutAlreadyExists";

    @I18NMessage("UUT not loaded")
    public static final String UUT_ALREADY_EXISTS_TITLE = "MachSandbox.uutAlreadyExistsTitle";

    /**
     * Filled as getMsg(UUT_LOADED, lineSeparator, username, name, revision). For user "user1", UUT
     * "Pump" and revision 3, the second sentence names "user1.Pump.3".
     */
    @I18NMessage("The UUT was successfully loaded into the datastore{0}To access this UUT, set the value of TEST_ARTICLE_CONFIG to \"{1}.{2}.{3}\"")
    public static final String UUT_LOADED = "MachSandbox.uutLoaded";

    @I18NMessage("UUT loaded without error")
    public static final String UUT_LOADED_TITLE = "MachSandbox.uutLoadedTitle";

    @I18NMessage("The following exception occurred while loading the uut:  {0}")
    public static final String EXCEPTION_DURING_UUT_LOAD = "MachSandbox.exceptionDuringUutLoad";

    @I18NMessage("UUT loaded without error")
    public static final String EXCEPTION_DURING_UUT_LOAD_TITLE = "MachSandbox.exceptionDuringUutLoadTitle";

    @I18NMessage("The following exception occurred during validation: {0}")
    public static final String VALIDATION_EXCEPTION = "MachSandbox.validationException";

    @I18NMessage("UUT successfully promoted")
    public static final String SUCCESSFUL_PROMOTION = "MachSandbox.successfulPromotion";

    @I18NMessage("UUT set to released status")
    public static final String SET_TO_RELEASED = "MachSandbox.releasedSet";

    @I18NMessage("There are changes to this UUT. Promotion not permitted")
    public static final String CHANGE_PROMOTE = "MachSandbox.changedPromote";

    @I18NMessage("This UUT is already in production")
    public static final String ALREADY_PRODUCTION = "MachSandbox.alreadyProduction";

    @I18NMessage("Another UUT of the same name and revision exists")
    public static final String ALREADY_EXISTS = "MachSandbox.alreadyExists";

    @I18NMessage("Find Component")
    public static final String FIND_COMPONENT = "MachSandbox.findComponent";

    /**
     * Source of the UUT for every action; exportUUT() is called again each time it is needed, so
     * actions always see the graph's current UUT object.
     */
    private MachUutGraph uutGraph;
    private Mach mach;
    private MachSandbox sandbox;
    private Properties properties;
    /**
     * Bare window title without the " - database" suffix. The setTitle override writes it, and
     * updateName and updateTitle read it.
     */
    private String title;
    /**
     * File this UUT was loaded from or last saved to. While it is null, Save behaves like Save As
     * and asks for a path.
     */
    private File existingSave;
    /**
     * True after edits made while the window is visible, or after setChanged(true). Save, Save As,
     * a successful export and closing clear it. The close prompt checks it, and while it is true,
     * promotion is refused.
     */
    private boolean changed;
    /**
     * Display string appended to every title by setTitle, and replaced by updateTitle.
     */
    private String uutDatabase;
    /**
     * Controls whether the promote item starts enabled. It is true from the first constructor,
     * false from the file constructor, and set to true after a successful export.
     */
    private boolean uutInDatabase;
    /**
     * Becomes the UUT's space on export and after the first unsaved edit, and is recorded as the
     * creating user when promotion inserts a new production UUT.
     */
    private String username;
    /**
     * Emptied and refilled by reloadFindComponentMenu on every graph modification, so its entries
     * follow the current components.
     */
    private JMenu findComponentMenu;
    /**
     * Kept as a field so that processExportToDatabase can enable it after an export; other menu
     * items are locals of setupWindow.
     */
    private JMenuItem uutExportPromoteProduction;

    /**
     * Constructs a UUT window
     * @param uutGraph a graph object that represents the UUT
     * @param machSandbox a reference to the Mach sandbox instance that created this window
     */
    public UutWindow(MachUutGraph uutGraph, Mach mach, boolean uutInformationPrompt, MachSandbox machSandbox, String databaseDisplay, Properties properties, String user) {
        // If this is a new UUT without a name, pop up the basic UUT information dialog.
        this.properties = properties;
        // Must be set before setupWindow, which uses it to decide whether the promote item starts
        // enabled.
        uutInDatabase = true;
        this.uutGraph = uutGraph;
        this.mach = mach;
        this.sandbox = machSandbox;
        this.uutDatabase = databaseDisplay;
        this.username = user;
        // Created before setupWindow because setupWindow places it in the menu bar, and the graph
        // listener fills it.
        this.findComponentMenu = new ScrollableJMenu(MachLib.getMsg(FIND_COMPONENT));
        uutGraph.setUUT(null, null);

        // A window from this constructor has no backing file yet, so the first Save opens the file
        // chooser.
        changed = false;
        existingSave = null;
        // setupWindow installs the graph listener first, so the state baseline set next already
        // sees the listener in place.
        setupWindow();
        // The same call follows each successful save. The close handler asks for confirmation
        // whenever getGraphState() returns true, so this marks the starting graph as the saved
        // baseline.
        uutGraph.setGraphState();
        // ComponentWindow receives this frame as its owner for drags on the graph.
        uutGraph.setDragListener(new ComponentWindow(this));
        
        // The information dialog opens only when the caller asks for it and the UUT's name is null
        // or empty. A named UUT skips the dialog and keeps whatever title it has.
        if (uutInformationPrompt && (uutGraph.exportUUT().getName() == null || uutGraph.exportUUT().getName().isEmpty())) {
            UutInformation uutInformation = new UutInformation(uutGraph.exportUUT(), this);

            //Set the temporary title of the new window until a UUT name in the basic information is input by the user.
            setTitle(MachLib.getMsg(SANDBOX_UUT_UNNAMED));

            // If the information dialog closes while the name is still null or empty, the window
            // sends itself a closing event. That event goes through the same close handler as File
            // > Close, so no empty, unnamed window lingers.
            uutInformation.addWindowListener(
                    new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent we) {
                            if ((uutGraph.exportUUT().getName() == null || uutGraph.exportUUT().getName().isEmpty())) {
                                dispatchEvent(new WindowEvent(UutWindow.this, WindowEvent.WINDOW_CLOSING));
                            }                                                        
                        }
                    }
            );

            // The listener is attached before the dialog is shown so that its closing is always
            // seen.
            uutInformation.setVisible(true);
        }
    }

    /**
     * While the UUT has no name, both showing and hiding are ignored. An unnamed new UUT therefore
     * stays hidden until a name is entered, and graph edits during that time leave changed false
     * because isVisible() is false.
     */
    public void setVisible(boolean visible) {
        if (uutGraph.exportUUT().getName() == null || uutGraph.exportUUT().getName().isEmpty()) {
            // Do nothing
        } else {
            super.setVisible(visible);
        }
    }

    /**
     * Constructs a UUT window
     *
     * @param uutGraph a graph object that represents the UUT
     * @param filename the file from which the graph is loaded
     * @param machSandbox a reference to the Mach sandbox instance that created this window
     */
    public UutWindow(MachUutGraph uutGraph, File filename, Mach mach, MachSandbox machSandbox, String databaseDisplay, Properties properties, String user) throws Exception {
        // Starts false, so the promote item stays disabled until this UUT is exported to the
        // datastore.
        this.properties = properties;
        uutInDatabase = false;
        this.uutGraph = uutGraph;
        this.mach = mach;
        this.sandbox = machSandbox;
        this.uutDatabase = databaseDisplay;
        this.username = user;
        this.findComponentMenu = new ScrollableJMenu(MachLib.getMsg(FIND_COMPONENT));
        // Set before loading so that Save writes straight back to this file without asking for a
        // path.
        this.existingSave = filename;
        setupWindow();
        // Runs after setupWindow, so the graph listener is already in place while the file loads.
        // A load failure propagates out of the constructor.
        loadFile(filename);
        uutGraph.setGraphState();
        // Reset after loadFile and setGraphState so a freshly opened file counts as unchanged
        // whatever the listener did during loading.
        changed = false;
        uutGraph.setDragListener(new ComponentWindow(this));
    }

    /**
     * Loads a sandbox file
     *
     * @param filename the file to be loaded
     */
    private void loadFile(File filename) throws Exception {
        uutGraph.loadGraphFile(filename);
        // For "pump.sandbox" and database display "DEV", the frame shows "pump.sandbox - DEV".
        setTitle(filename.getName());
    }

    /**
     * Changes the name of the window to have an asterisk on the beginning
     */
    private void updateName() {
        // Adds the asterisk at most once. With file pump.sandbox and title "pump.sandbox", the
        // title becomes "*pump.sandbox"; on a second call the title no longer equals the file
        // name, so nothing changes. With no file, "user1.Pump.3" becomes "*user1.Pump.3", while
        // "*Unsaved UUT" is left alone.
        boolean updated = false;
        // Compare against the title without the database suffix that setTitle appends
        String currentTitle = title != null ? title : getTitle();
        // The asterisk goes in front of the file name only while the title still equals that name
        // exactly. After a database export has retitled the window, a file-backed window gets no
        // asterisk.
        if (existingSave != null && existingSave.getName().equals(currentTitle)) {
            setTitle("*" + existingSave.getName());
            updated = true;
        }
        if (existingSave == null && !currentTitle.startsWith("*")){
            setTitle("*" + currentTitle);
            updated = true;
        }
        // Only the edit that adds the asterisk moves the UUT's space to the current user, so an
        // edited copy of a datastore UUT is attributed to this user.
        if (updated == true && uutGraph.exportUUT() != null)
            uutGraph.exportUUT().setSpace(username);
    }

    /**
     * Sets up the window so it can display and edit the graph
     */
    public void setupWindow() {
        // We need to know if the window changes to know whether it needs to be saved
        uutGraph.setGraphListener(new MachUutGraph.GraphListener() {
            // Fires on every graph modification, including those made while the window is still
            // hidden.
            public void graphModified() {
                updateName();
                // Edits in the shown window count as changes; the UUT that MachSandbox sets into
                // the window before showing it does not.
                if (isVisible()) {
                    changed = true;
                }
                // Rebuilt on each change so the menu lists added, removed and renamed components.
                reloadFindComponentMenu();
            }
        });

        // Closing is left to the window listener below. With the default behaviour, the frame
        // would hide even when the user answers No.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(1500, 1000);
        add(uutGraph.getJComponent());

        // Ask the user to confirm their wish to close if the file has not been saved
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Asks before closing when either the graph reports unsaved state or an edit set
                // changed.
                if (uutGraph.getGraphState() == true || changed == true) {
                    System.out.println("File not saved!");
                    int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(UNSAVED_DOCUMENT, getTitle()), MachLib.getMsg(UNSAVED_DOCUMENT_TITLE), JOptionPane.YES_NO_OPTION);
                    // If we answer no, return without doing anything so nothing happens
                    if (reply != JOptionPane.YES_OPTION) {
                        // Answering No, or dismissing the dialog, leaves the window open and
                        // untouched.
                        return;
                    }
                } else {
                    System.out.println("Closed");
                }
                // Otherwise, close the window normally
                uutGraph.setGraphListener(null);
                // The graph listener was removed just before this, so no later graph event can set
                // changed again or rebuild menus on the disposed frame.
                changed = false;
                e.getWindow().dispose();
            }
        });

        JMenuBar uutMenuBar = new JMenuBar();
        JMenu uutFile = new JMenu(MachLib.getMsg(SANDBOX_UUT_FILE));
        
        /**
         * uutFileSave is the action the user performs if they hit Save under the file menu bar. If the UUT isn't associated with a file
         * already it will direct them to a dialog where they select a .sandbox file path. Otherwise the UUT is saved to its existing file.
         */
        JMenuItem uutFileSave = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_SAVE));
        uutFileSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Without a backing file, Save takes the same path as Save As.
                if (existingSave == null) {
                    JFileChooser chooser = new JFileChooser();
                    // Only the .sandbox filter is offered, and it is selected as the active
                    // filter.
                    chooser.setAcceptAllFileFilterUsed(false);
                    chooser.addChoosableFileFilter(new FileNameExtensionFilter(MachLib.getMsg(SANDBOX_FILE_DESCRIPTION), "sandbox"));
                    chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                    chooser.showSaveDialog(UutWindow.this);
                    // A null selection ends the action with nothing written.
                    if (chooser.getSelectedFile() == null) {
                        return;
                    }
                    // The path written is the one returned by
                    // MachLib.getSelectedFileWithExtension, and the existence check below is made
                    // on that path.
                    File file = MachLib.getSelectedFileWithExtension(chooser);
                    if (file.exists()) {
                        int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(FILE_EXISTS, chooser.getSelectedFile().getName()), MachLib.getMsg(FILE_EXISTS_TITLE, chooser.getSelectedFile().getName()), JOptionPane.YES_NO_OPTION);
                        if (reply != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    try {
                        // existingSave is assigned before the write. If saveGraphToFile throws,
                        // the error names this file, and later saves still target it.
                        existingSave = file;
                        uutGraph.saveGraphToFile(existingSave);
                        // A successful save sets the bare file name as the title, which drops any
                        // asterisk. The changed flag and the graph baseline are both reset, so
                        // closing no longer prompts.
                        setTitle(existingSave.getName());
                        changed = false;
                        uutGraph.setGraphState();
                    } catch (Exception ex) {
                        // The full stack trace becomes the {1} text of GENERIC_ERROR.
                        StringWriter error = new StringWriter();
                        ex.printStackTrace(new PrintWriter(error));
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR, existingSave.getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    try {
                        // An existing file is overwritten without a prompt; the overwrite question
                        // is asked only when a new path is chosen.
                        uutGraph.saveGraphToFile(existingSave);
                        setTitle(existingSave.getName());

                        System.out.println("Saved");
                        changed = false;
                        uutGraph.setGraphState();
                    } catch (Exception ex) {
                        StringWriter error = new StringWriter();
                        ex.printStackTrace(new PrintWriter(error));
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR, existingSave.getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        JMenuItem uutFileSaveAs = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_SAVE_AS));
        uutFileSaveAs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Save As always asks for a path, even when the window already has a file, and the
                // chosen file replaces existingSave for later Saves.
                JFileChooser chooser = new JFileChooser();
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.addChoosableFileFilter(new FileNameExtensionFilter(MachLib.getMsg(SANDBOX_FILE_DESCRIPTION), "sandbox"));
                chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                chooser.showSaveDialog(UutWindow.this);
                if (chooser.getSelectedFile() == null) {
                    return;
                }
                File file = MachLib.getSelectedFileWithExtension(chooser);
                if (file.exists()) {
                    int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(FILE_EXISTS, chooser.getSelectedFile().getName()), MachLib.getMsg(FILE_EXISTS_TITLE, chooser.getSelectedFile().getName()), JOptionPane.YES_NO_OPTION);
                    if (reply != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                try {
                    existingSave = file;
                    uutGraph.saveGraphToFile(existingSave);
                    setTitle(existingSave.getName());
                    changed = false;
                    uutGraph.setGraphState();
                } catch (Exception ex) {
                    StringWriter error = new StringWriter();
                    ex.printStackTrace(new PrintWriter(error));
                    JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR, existingSave.getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        /**
         * Delete is shown but disabled
         */
        JMenuItem uutFileDelete = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_DELETE));
        uutFileDelete.setEnabled(false);
        
        JMenuItem uutFileQA = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_QA));
        uutFileQA.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // processQARequest runs on a new thread, so the menu handler returns at once. The
                // chooser and the result dialogs are then opened from that thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processQARequest();
                    }
                });
                t.start();
            }
        });
        
        JMenuItem uutFileValidate = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_VALIDATE));
        uutFileValidate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Does nothing when the graph has no UUT.
                if (uutGraph.exportUUT() != null) {
                    try{
                        // A null result means the UUT passed. Any other string is the failure
                        // text, shown read-only in a scroll pane sized to 1000 by 500.
                        String validationResults = mach.validateSandboxUUT(uutGraph.exportUUT());
                        if (validationResults != null) {
                            JTextArea jta = new JTextArea();
                            jta.setText(validationResults);
                            jta.setEditable(false);
                            JScrollPane jsp = new JScrollPane(jta, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                            jsp.setMaximumSize(new Dimension(1000, 500));
                            jsp.setPreferredSize(new Dimension(1000, 500));
                            JOptionPane.showMessageDialog(UutWindow.this, jsp, MachLib.getMsg(VALIDATION_FAILED), JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(VALIDATION_PASSED_MESSAGE), MachLib.getMsg(VALIDATION_PASSED), JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                    catch (Exception ex) {
                        // An exception from validation is reported with the Validation Failed
                        // title, using only its message.
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(VALIDATION_EXCEPTION, ex.getMessage()), MachLib.getMsg(VALIDATION_FAILED), JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        
        /**
         * uutFileClose is the option that allows a user to close the UutWindow they are currently using. The result of this action is
         * the generation of a WindowEvent that closes the window.
         */
        JMenuItem uutFileClose = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_CLOSE));
        uutFileClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Sending a closing event rather than disposing means File > Close gets the same
                // unsaved-changes prompt as the frame's close button.
                dispatchEvent(new WindowEvent(UutWindow.this, WindowEvent.WINDOW_CLOSING));
            }
        });

        uutFile.add(uutFileSave);
        uutFile.add(uutFileSaveAs);
        uutFile.add(uutFileDelete);
        uutFile.add(uutFileQA);
        uutFile.add(uutFileValidate);
        uutFile.add(uutFileClose);
        uutMenuBar.add(uutFile);

        JMenu uutEdit = new JMenu(MachLib.getMsg(SANDBOX_UUT_EDIT));
        
        /**
         * uutEditExpressions opens an ExpressionWindow for the UUT.
         */
        JMenuItem uutEditExpressions = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_EXPRESSIONS));
        uutEditExpressions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                new ExpressionWindow(UutWindow.this, uutGraph.exportUUT(), mach);
            }
        });

        /**
         * uutEditAggregates opens an AggregateWindow for the UUT.
         */
        JMenuItem uutEditAggregates = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_AGGREGATES));
        uutEditAggregates.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                new AggregateWindow(UutWindow.this, uutGraph.exportUUT());
            }
        });
        
        /**
         * uutEditNotes opens a UutNotesWindow, where a user can add notes
         */
        JMenuItem uutEditNotes = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_NOTES));
        uutEditNotes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                UutNotesWindow window = new UutNotesWindow(uutGraph.exportUUT(), UutWindow.this);
                window.setVisible(true);
            }
        });
        
        /**
         * uutEditInformation opens a UutInformation window, centered on this window, where a user can edit information
         * identifying their UUT
         */
        JMenuItem uutEditInformation = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_INFORMATION));
        uutEditInformation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                UutInformation uutInformation = new UutInformation(uutGraph.exportUUT(), UutWindow.this);
                // Centres the dialog on this frame using integer division. With the frame at x=100
                // and width 1500 and the dialog 400 wide, x = 100 + 750 - 200 = 650.
                uutInformation.setLocation(getX() + getWidth() / 2 - uutInformation.getWidth() / 2, getY() + getHeight() / 2 - uutInformation.getHeight() / 2);
                uutInformation.setVisible(true);
            }
        });
        
        uutEdit.add(uutEditExpressions);
        uutEdit.add(uutEditAggregates);
        uutEdit.add(uutEditNotes);
        uutEdit.add(uutEditInformation);
        uutMenuBar.add(uutEdit);

        JMenu uutExport = new JMenu(MachLib.getMsg(SANDBOX_UUT_EXPORT));

        /**
         * uutExportImage saves the UUT graph as an image file. The method opens a JFileChooser that allows the user
         * to select a file with an extension chosen from the drop down.
         */
        JMenuItem uutExportImage = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EXPORT_IMAGE));
        uutExportImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JFileChooser chooser = new JFileChooser();
                chooser.setAcceptAllFileFilterUsed(false);
                // Adds one filter per type the graph reports, using the type string as both
                // description and extension. The first filter added becomes the default.
                for (String s : uutGraph.getAvailableFileTypes()) {
                    chooser.addChoosableFileFilter(new FileNameExtensionFilter(s, s));
                }
                chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                chooser.showSaveDialog(UutWindow.this);
                if (chooser.getSelectedFile() == null) {
                    return;
                }
                File file = null;
                try {
                    file = MachLib.getSelectedFileWithExtension(chooser);
                    System.out.println(file.getAbsolutePath() + " selected from file chooser");
                    if (file.exists()) {
                        int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(FILE_EXISTS, file.getName()), MachLib.getMsg(FILE_EXISTS_TITLE, file.getName()), JOptionPane.YES_NO_OPTION);
                        if (reply != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    String filename = file.getName();
                    // The format is the text after the last dot, upper-cased. "graph.final.png"
                    // gives "PNG". A name with no dot yields the whole name, since lastIndexOf
                    // returns -1 and the substring starts at 0.
                    filename = filename.substring(filename.lastIndexOf(".") + 1);
                    System.out.println(filename);
                    // A false return means no image writer was found for that format, which is
                    // reported with NO_IMAGE_RESOURCE.
                    if (!uutGraph.exportToImageFile(file, filename.toUpperCase())) {
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(NO_IMAGE_RESOURCE), MachLib.getMsg(NO_IMAGE_RESOURCE_TITLE), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    StringWriter error = new StringWriter();
                    ex.printStackTrace(new PrintWriter(error));
                    // file stays null if resolving the selected path threw, and an empty name is
                    // then shown in the message.
                    JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR, file != null ? file.getName() : "", error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        /**
         * uutExportToDatabase exports the local UUT object to the database
         */
        JMenuItem uutExportToDatabase = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EXPORT_TO_DATABASE));
        uutExportToDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Export runs directly in the menu handler, unlike the QA run and promotion, which
                // get their own threads.
                processExportToDatabase();
            }
        });
        uutExportPromoteProduction = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EXPORT_PROMOTE));
        uutExport.add(uutExportImage);
        uutExport.add(uutExportToDatabase);
        uutExport.add(uutExportPromoteProduction);
        uutExportPromoteProduction.setEnabled(uutInDatabase); //Only allow uut to be promoted to production if it's part of the database
        uutExportPromoteProduction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Promotion runs on its own thread, so its database work does not hold up the menu
                // handler.
                Thread t = new PromoteThread();
                t.start();
            }
        });
        // Runs after the promote item was set from uutInDatabase, so for non-admin users both
        // items end disabled. A later export cannot re-enable promotion because export is disabled
        // too.
        if (sandbox.validateSandboxUserAdmin() == false) {
            uutExportPromoteProduction.setEnabled(false);
            uutExportToDatabase.setEnabled(false);
        }

        uutMenuBar.add(uutExport);
        
        JMenu uutDataSet = new JMenu(MachLib.getMsg(SANDBOX_UUT_DATA_SET));
        
        JMenuItem uutDataSetGUI = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_DATA_GUI));
        uutDataSetGUI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Disabled while a retrieval window is open and re-enabled when that window
                // closes, so each UUT window opens at most one through this item at a time.
                uutDataSetGUI.setEnabled(false);
                RetrievalWindow rw = new RetrievalWindow(new MachDataGUILocalImpl(mach));
                rw.enableUutCheckBox(true);
                rw.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                rw.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent we) {
                        uutDataSetGUI.setEnabled(true);
                    }
                });
                // On each extraction, UUT triggers are switched on and the trigger handling is
                // pointed at the UUT's name as it stands at that moment, not when the retrieval
                // window opened.
                rw.addExtractListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        mach.toggleUutTriggers(true);
                        MachConfigurator conf = mach.getMach().getMediator().getConfigurator();
                        conf.getTriggerHandling().setUUT(uutGraph.exportUUT().getName());
                    }
                });
                rw.setVisible(true);
            }
        });
        uutDataSet.add(uutDataSetGUI);
        uutMenuBar.add(uutDataSet);

        // Add a View section
        JMenu viewMenu = new JMenu(MachLib.getMsg(VIEW));

        // The zoom items set fixed scale factors from 0.25 to 4.0 and never 1.0. The fit item
        // below computes its factor from the frame width.
        JMenuItem viewMenuZoom25 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_25));
        viewMenuZoom25.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(0.25);
            }
        });

        JMenuItem viewMenuZoom50 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_50));
        viewMenuZoom50.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(0.5);
            }
        });

        JMenuItem viewMenuZoom75 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_75));
        viewMenuZoom75.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(0.75);
            }
        });

        JMenuItem viewMenuZoom150 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_150));
        viewMenuZoom150.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(1.50);
            }
        });

        JMenuItem viewMenuZoom200 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_200));
        viewMenuZoom200.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(2.0);
            }
        });

        JMenuItem viewMenuZoom400 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_400));
        viewMenuZoom400.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(4.0);
            }
        });

        JMenuItem viewMenuFitToWindow = new JMenuItem(MachLib.getMsg(VIEW_FIT_TO_WINDOW));
        viewMenuFitToWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The ratio of frame width to the graph's preferred width. A 1500-wide frame and a
                // 3000-wide graph give 0.5, and a 750-wide graph gives 2.0.
                double zoom = (getWidth() / uutGraph.getJComponent().getPreferredSize().getWidth());
                uutGraph.setScale(zoom);
            }
        });

        JMenu viewMenuZoomOut = new JMenu(MachLib.getMsg(VIEW_ZOOM_OUT));
        viewMenuZoomOut.add(viewMenuZoom25);
        viewMenuZoomOut.add(viewMenuZoom50);
        viewMenuZoomOut.add(viewMenuZoom75);

        JMenu viewMenuZoomIn = new JMenu(MachLib.getMsg(VIEW_ZOOM_IN));
        viewMenuZoomIn.add(viewMenuZoom150);
        viewMenuZoomIn.add(viewMenuZoom200);
        viewMenuZoomIn.add(viewMenuZoom400);

        viewMenu.add(viewMenuZoomOut);
        viewMenu.add(viewMenuZoomIn);
        viewMenu.add(viewMenuFitToWindow);

        uutMenuBar.add(viewMenu);

        // Added as the last menu, and filled by reloadFindComponentMenu.
        uutMenuBar.add(findComponentMenu);

        setJMenuBar(uutMenuBar);
    }

    private void reloadFindComponentMenu() {
        // Emptied first so each rebuild replaces the entries instead of appending duplicates.
        findComponentMenu.removeAll();
        // If the graph, its UUT or the UUT's component list is null, the menu stays empty.
        if (uutGraph != null && uutGraph.exportUUT() != null && uutGraph.exportUUT().getComponents() != null) {
            // Sorting a new ArrayList leaves the graph's own node collection in its order.
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            List<MachComponent> componentsList = new ArrayList<MachComponent>(uutGraph.getAllNodes());
            componentsList.sort(new Comparator<MachComponent>() {
                @Override
                public int compare(MachComponent mc1, MachComponent mc2) {
                    return mc1.getVirtualName().compareTo(mc2.getVirtualName());
                }
            });

            for (MachComponent component : componentsList) {
                JMenuItem findComponentItem = new JMenuItem(component.getVirtualName());
                // Each entry gets its own listener bound to one component and the graph.
                findComponentItem.addActionListener(new FindComponentListener(component, uutGraph));
                findComponentMenu.add(findComponentItem);
            }
        }
    }

    private void processQARequest() {
        // The chooser opens in the sandbox's qaByUut directory.
        JFileChooser chooser = new JFileChooser(sandbox.qaByUut);
        chooser.setDialogTitle(MachLib.getMsg(QA_OPEN_TITLE));
        chooser.showOpenDialog(this);
        File qaFile = chooser.getSelectedFile();
        if (qaFile == null) {
            return;
        }
        System.out.println("Run QA: " + qaFile);
        // The wait cursor is set on the sandbox window, not on this frame. Both the success path
        // and the IOException path restore it.
        sandbox.setCursor(Cursor.WAIT_CURSOR);
        File outputFile = null;
        try {
            // QA output is written to a temporary file and read back afterwards for display.
            outputFile = File.createTempFile("qa_", ".out");
            try (PrintStream fos = new PrintStream(new FileOutputStream(outputFile))) {
                MachConfigurator conf = mach.getMach().getMediator().getConfigurator();
                // The configurator is pointed at this window's UUT with UUT triggers off for the
                // run. The finally block switches them back on even if the QA processing throws.
                conf.setUUT(uutGraph.exportUUT());
                conf.toggleUutTriggers(false);
                try {
                    mach_qa qa = new mach_qa(mach, qaFile, fos);
                    qa.process();
                } finally {
                    conf.toggleUutTriggers(true);
                }
            }
            // length tracks the longest output line so the text area's column count fits it. Lines
            // of 12 and 40 characters give 40 columns, with 20 rows shown.
            int length = 0;
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(outputFile))) {
                String l = br.readLine();
                while (l != null) {
                    if (l.length() > length) {
                        length = l.length();
                    }
                    sb.append(l).append("\n");
                    l = br.readLine();
                }
            }
            sandbox.setCursor(Cursor.DEFAULT_CURSOR);
            JOptionPane dialog = new JOptionPane();
            JTextArea area = new JTextArea(sb.toString(), 20, length);
            JOptionPane.showMessageDialog(this,
                    new JScrollPane(area),
                    MachLib.getMsg(QA_RESULTS_TITLE),
                    JOptionPane.PLAIN_MESSAGE);
        } catch (IOException e) {
            // On a read or write failure, the trace goes to standard error and the user sees the
            // exception text in an error dialog.
            e.printStackTrace();
            sandbox.setCursor(Cursor.DEFAULT_CURSOR);
            JOptionPane.showMessageDialog(this, e.toString(), MachLib.getMsg(QA_RESULTS_TITLE), JOptionPane.ERROR_MESSAGE);
        } finally {
            // The temporary output file is deleted when processing ends.
            if (outputFile != null) {
                outputFile.delete();
            }
        }
    }

    private void processExportToDatabase() {
        try {
            // The UUT must pass validation first. Failure text is shown, and nothing is written to
            // the datastore.
            String validationResults = mach.validateSandboxUUT(uutGraph.exportUUT());
            if (validationResults != null) {
                JOptionPane.showMessageDialog(UutWindow.this, validationResults, MachLib.getMsg(VALIDATION_FAILED), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            MachUUT machUut = uutGraph.exportUUT();
            // The UUT is placed in the current user's space before the datastore is checked for
            // the same name in that space.
            machUut.setSpace(username);
            MachMediator mediator  = mach.getMach().getMediator();
            LoadSandboxUut loader = new LoadSandboxUut(mediator);
            Long uutOid = loader.uutExists(machUut.getName(), machUut.getSpace());
            if (uutOid != null) {
                Long uutRevOid = null;
                if (uutRevOid != null) {
                    showMessage(null, MachLib.getMsg(ALREADY_EXISTS), EXPORTING_MESSAGE, EXPORTING_MESSAGE_TITLE);
                    return;
                }
            }
            // The release status is forced to "Experimental" only for the write and then restored,
            // so the UUT in the window keeps its own status.
            String releaseStatus = machUut.getReleaseStatus();
            machUut.setReleaseStatus("Experimental");
            // A false return means the datastore did not accept the UUT, and the "already exists"
            // message is shown.
            boolean successful = mach.writeSandboxUUTToDatastore(uutGraph.exportUUT(), username, uutGraph.getGraphAsString());
            machUut.setReleaseStatus(releaseStatus);
            if (successful == true) {
                // After a successful write the repository view is reloaded and the title becomes
                // space.name.revision, such as "user1.Pump.3".
                sandbox.reloadLoadFromRepository(properties);
                setTitle(machUut.getSpace() + "." + machUut.getName() + "." + machUut.getRevision());
                JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(UUT_LOADED, System.lineSeparator(), username, uutGraph.exportUUT().getName(), uutGraph.exportUUT().getRevision()), MachLib.getMsg(UUT_LOADED_TITLE), JOptionPane.INFORMATION_MESSAGE);
                // Being in the datastore now allows promotion, and the export counts as saving the
                // changes, so changed is cleared.
                uutInDatabase = true;
                uutExportPromoteProduction.setEnabled(uutInDatabase);
                this.setChanged(false);
            } else {
                JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(UUT_ALREADY_EXISTS), MachLib.getMsg(UUT_ALREADY_EXISTS_TITLE), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during export is printed and shown as its toString in the load-error
            // dialog.
            JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(EXCEPTION_DURING_UUT_LOAD, (ex.toString())), MachLib.getMsg(EXCEPTION_DURING_UUT_LOAD_TITLE), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Thread started by the promote menu item to run promoteToProduction.
     */
    private class PromoteThread extends Thread {
        public void run() {
            promoteToProduction();
        }
    }

    /**
     * Both label arguments are message keys, not text. The body key's {0} receives the message,
     * which gets the stack trace appended when an exception is given; errors use ERROR_MESSAGE and
     * everything else PLAIN_MESSAGE.
     */
    private void showMessage(Exception ex, String message, String messageBodyLabel, String messageTitleLabel) {
        int messageType;
        if (ex != null) {
        	StringWriter error = new StringWriter();
        	ex.printStackTrace(new PrintWriter(error));
            message = message + "\n" + error.toString();
            messageType = JOptionPane.ERROR_MESSAGE;
        } else messageType = JOptionPane.PLAIN_MESSAGE;
        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(messageBodyLabel, message), MachLib.getMsg(messageTitleLabel), messageType);
    }

    private void promoteToProduction() {
        // Promotion is refused while changed is true, meaning there are edits since the last save
        // or export.
        if (changed){
            showMessage(null, MachLib.getMsg(CHANGE_PROMOTE), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
            return;
        }

        try {
            promoteToProductionImpl();
        } catch (SQLException e) {
            // The rollback uses the same "uut_connection" from general storage that
            // promoteToProductionImpl commits on. A failed rollback is only printed, and the
            // database error is still reported.
            try {
                ((Connection)mach.getGeneralStorage().get("uut_connection")).rollback();
            } catch (SQLException re) {
                re.printStackTrace();
            }
            showMessage(e, MachLib.getMsg(DATABASE_ERROR), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
        }
    }

    private void promoteToProductionImpl() throws SQLException {
        MachMediator mediator =  mach.getMach().getMediator();
        LoadSandboxUut loader = new LoadSandboxUut(mediator);
        MachUUT uut = uutGraph.exportUUT();
        Connection connection = (Connection)mach.getGeneralStorage().get("uut_connection");
        // Record id of a UUT with this name in the UUT's current space; it is null if none exists
        // there.
        Long userUutOid = loader.uutExists(uut.getName(), uut.getSpace());

        // A UUT already in the "Mach" space is not moved. If it is "Released" the user is told so;
        // otherwise only its release status is updated.
        if (uut.getSpace().equals("Mach")) {
            if (uut.getReleaseStatus().equals("Released")) {
                showMessage(null, MachLib.getMsg(ALREADY_PRODUCTION), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
                return;
            } else {
                // Looks up this revision's record under the UUT record and marks it released.
                Long revisionUUTOid = loader.revisionExists(userUutOid, uut.getRevision());
                loader.updateReleaseStatus(revisionUUTOid);
                // The update is committed before the repository view is reloaded and the window
                // and UUT are retitled and marked "Released".
                connection.commit();
                sandbox.reloadLoadFromRepository(properties);
                title = "Mach." + uut.getName() + "." + uut.getRevision();
                setTitle(title);
                uut.setReleaseStatus("Released");
                showMessage(null, MachLib.getMsg(SET_TO_RELEASED), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
                return;
            }
        } else {
            // For a UUT outside the "Mach" space, the code checks whether a production UUT of the
            // same name already exists to receive the revision.
            Long machUutOid = loader.uutExists(uut.getName(), "Mach");
            Long nextUUTOid;
            Long nextOid;
            Long nextRev;
            // Creation date written on a newly inserted production UUT record.
            Date now = new Date(new java.util.Date().getTime());

            // With no production UUT yet, the revision becomes revision 1. If the user's UUT has
            // more than one revision, a new "Mach" record is inserted so the others stay behind;
            // with one revision or none, the user's record itself is moved to the "Mach" space.
            if (machUutOid == null) {
                int count = loader.countRevs(userUutOid);
                if (count > 1) {
                    nextUUTOid = loader.getNextUUTOid();
                    loader.insertUUT(nextUUTOid, "Mach", uut.getName(), uut.getUutDescription(), now, username);
                    nextOid = nextUUTOid;
                    nextRev = 1L;
                } else {
                    loader.updateUUTSpace(userUutOid);
                    nextOid = userUutOid;
                    nextRev = 1L;
                }
            } else {
                // An existing production UUT receives the next revision number. A highest revision
                // of 4 gives 5.
                nextRev = (loader.maxRevNumber(machUutOid)) + 1L;
                nextOid = machUutOid;
            }

            // The user's revision record is moved under the target record with the new revision
            // number.
            Long userUutRevOid = loader.revisionExists(userUutOid, uut.getRevision());
            loader.updateRevRecord(nextOid, nextRev, userUutRevOid);

            // When the revision went to an existing production UUT, a user UUT left with zero
            // revisions is deleted. In the other cases the user record was either moved or still
            // holds its other revisions.
            if (machUutOid != null) {
                int count = loader.countRevs(userUutOid);
                if (count == 0) {
                    loader.deleteUut(userUutOid);
                }
            }

            // All the steps share one commit, so an SQLException at any point lets
            // promoteToProduction roll them back together.
            connection.commit();
            sandbox.reloadLoadFromRepository(properties);
            title = "Mach." + uut.getName() + "." + nextRev;
            setTitle(title);
        
            // The UUT in memory is updated only after the commit, to match the stored space,
            // revision and status.
            uut.setSpace("Mach");
            uut.setRevision(nextRev.intValue());
            uut.setReleaseStatus("Released");
            
            showMessage(null, MachLib.getMsg(SUCCESSFUL_PROMOTION), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);            
        }
    }

    /**
     * Sets whether the file has been changed since the last save
     */
    public void setChanged(boolean b) {
        // Setting true adds the asterisk through updateName. Setting false clears the flag but
        // leaves the title unchanged.
        if (b) {
            updateName();
        }
        changed = b;
    }
    
    /**
     * Show the database we are connected to in the window.
     * @param databaseDisplay
     */
    void updateTitle(String databaseDisplay) {
    	// Swaps the suffix but reuses the stored bare title. It calls super.setTitle directly, so
    	// the stored title is not changed.
    	uutDatabase = databaseDisplay;
    	super.setTitle(title + " - " + uutDatabase);
    }

    /**
     * Attach the database to the end of the window title.
     */
    @Override
    public void setTitle(String title) {
    	// The bare text is stored before the suffix is appended, so updateName compares against
    	// "pump.sandbox" rather than "pump.sandbox - DEV".
    	this.title = title;
    	super.setTitle(title + " - " + uutDatabase);
    }
}
