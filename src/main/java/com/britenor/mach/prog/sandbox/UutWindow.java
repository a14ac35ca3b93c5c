/*
 * Runs the sandbox's main frame, where one UUT at a time is edited as a graph, saved, validated,
 * written to the UUT datastore, promoted or deleted. The constructor parses the UUT database
 * configuration file, copies the default entry into the properties, creates the Mach instance,
 * authenticates the user and builds the menus. New, Load from file and the repository list each
 * create a fresh graph and pass it to refreshUut, which shows it and enables the menus on first
 * use. Edits reach setChanged, which stars the title. Datastore changes share one JDBC connection
 * with explicit commit or rollback, and promotion, deletion and QA runs use their own threads.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachDragListener;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.configs.LoadSandboxUut;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.prog.AggregateWindow;
import com.britenor.mach.prog.ComponentWindow;
import com.britenor.mach.prog.UutInformation;
import com.britenor.mach.prog.UutNotesWindow;
import com.britenor.mach.prog.data_gui.DiagnoseWindow;
import com.britenor.mach.prog.data_gui.MachDataGUILocalImpl;
import com.britenor.mach.prog.data_gui.RetrievalWindow;
import com.britenor.mach.prog.mach_qa;
import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.britenor.mach.util.MachLib;
import com.mxgraph.model.mxCell;
import com.ixbenex.biblio.swing_utilities.ScrollableJMenu;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileNameExtensionFilter;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Main window of the Mach sandbox.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class UutWindow extends JFrame {
    /**
     * Each constant is a message key for MachLib.getMsg, and the annotation holds its default
     * wording. Extra getMsg arguments fill {0}, {1} and so on in order. For example,
     * GENERIC_ERROR_SAVING receives the file name and then the stack trace text.
     */
    @I18NMessage("*Unsaved UUT")
    public final static String SANDBOX_UUT_UNNAMED = "MachSandboxUutWindow.uutUnnamed";
    @I18NMessage("File")
    public final static String SANDBOX_UUT_FILE = "MachSandboxUutWindow.uutFile";
    @I18NMessage("Save")
    public final static String SANDBOX_UUT_FILE_SAVE = "MachSandboxUutWindow.uutFileSave";
    @I18NMessage("Save As")
    public final static String SANDBOX_UUT_FILE_SAVE_AS = "MachSandboxUutWindow.uutFileSaveAs";
    @I18NMessage("Delete")
    public final static String SANDBOX_UUT_FILE_DELETE = "MachSandboxUutWindow.uutFileDelete";
    @I18NMessage("Run QA test")
    public final static String SANDBOX_UUT_FILE_QA = "MachSandboxUutWindow.uutFileQA";
    @I18NMessage("Select a QA File")
    public final static String QA_OPEN_TITLE = "MachSandboxUutWindow.qaTitle";
    @I18NMessage("QA Results")
    public final static String QA_RESULTS_TITLE = "MachSandboxUutWindow.results";
    @I18NMessage("Validate")
    public final static String SANDBOX_UUT_FILE_VALIDATE = "MachSandboxUutWindow.uutFileValidate";
    @I18NMessage("Close")
    public final static String SANDBOX_UUT_FILE_CLOSE = "MachSandboxUutWindow.uutFileClose";
    @I18NMessage("Exit")
    public final static String SANDBOX_UUT_FILE_EXIT = "MachSandboxUutWindow.uutFileExit";
    @I18NMessage("Edit")
    public final static String SANDBOX_UUT_EDIT = "MachSandboxUutWindow.uutEdit";
    @I18NMessage("Expressions")
    public final static String SANDBOX_UUT_EDIT_EXPRESSIONS = "MachSandboxUutWindow.uutEditExpressions";
    @I18NMessage("Aggregates")
    public final static String SANDBOX_UUT_EDIT_AGGREGATES = "MachSandbox.uutEditAggregates";
    @I18NMessage("Notes")
    public final static String SANDBOX_UUT_EDIT_NOTES = "MachSandboxUutWindow.uutEditNotes";
    @I18NMessage("UUT Information")
    public final static String SANDBOX_UUT_EDIT_INFORMATION = "MachSandboxUutWindow.uutEditInformation";
    @I18NMessage("Export")
    public final static String SANDBOX_UUT_EXPORT = "MachSandboxUutWindow.uutExport";
    @I18NMessage("UUT Image")
    public final static String SANDBOX_UUT_EXPORT_IMAGE = "MachSandboxUutWindow.uutExportImage";
    @I18NMessage("To Database")
    public final static String SANDBOX_UUT_EXPORT_TO_DATABASE = "MachSandboxUutWindow.uutExportToDatabase";
    @I18NMessage("Data Set")
    public final static String SANDBOX_UUT_DATA_SET = "MachSandboxUutWindow.uutDataSet";
    @I18NMessage("Launch data retrieval")
    public final static String SANDBOX_UUT_DATA_GUI = "MachSandboxUutWindow.sandboxUutDataGUI";
    @I18NMessage("Launch Mach Diagnose")
    public final static String SANDBOX_UUT_DIAGNOSE_GUI = "MachSandboxUutWindow.sandboxUutDiagnoseGUI";
    @I18NMessage("Promote to Production")
    public final static String SANDBOX_UUT_EXPORT_PROMOTE = "MachSandboxUutWindow.uutExportPromote";
    @I18NMessage("Your document {0} has unsaved changes. Are you sure you want to close it?")
    public final static String UNSAVED_DOCUMENT = "MachSandboxUutWindow.unsavedDocument";
    @I18NMessage("A database error occurred.")
    public final static String DATABASE_ERROR = "MachSandboxUutWindow.databaseError";
    @I18NMessage("Close unsaved document?")
    public final static String UNSAVED_DOCUMENT_TITLE = "MachSandboxUutWindow.unsavedDocumentTitle";
    @I18NMessage("Mach sandbox file")
    public final static String SANDBOX_FILE_DESCRIPTION = "MachSandboxUutWindow.sandboxFileDescription";
    @I18NMessage("File {0} already exists. Should it be overwritten?")
    public final static String FILE_EXISTS = "MachSandboxUutWindow.fileExists";
    @I18NMessage("Should {0} be overwritten?")
    public final static String FILE_EXISTS_TITLE = "MachSandboxUutWindow.fileExistsTitle";
    @I18NMessage("The following error occurred while attempting to save {0}: {1}")
    public final static String GENERIC_ERROR_SAVING = "MachSandboxUutWindow.genericErrorSaving";
    @I18NMessage("Error saving document")
    public final static String GENERIC_ERROR_TITLE_SAVING = "MachSandboxUutWindow.genericErrorTitleSaving";
    @I18NMessage("While promoting to production {0}")
    public final static String PROMOTION_MESSAGE = "MachSandboxUutWindow.promotionMessage";
    @I18NMessage("Promoting to Production")
    public final static String PROMOTION_MESSAGE_TITLE = "MachSandboxUutWindow.promotionMessageTitle";
    @I18NMessage("While exporting to database {0}")
    public final static String EXPORTING_MESSAGE = "MachSandboxUutWindow.exporingMessage";
    @I18NMessage("Exporting To Database")
    public final static String EXPORTING_MESSAGE_TITLE = "MachSandboxUutWindow.exporingMessageTitle";
    @I18NMessage("Could not find an appropriate resource to write this image.")
    public final static String NO_IMAGE_RESOURCE = "MachSandboxUutWindow.noImageResource";
    @I18NMessage("Error writing image file")
    public final static String NO_IMAGE_RESOURCE_TITLE = "MachSandboxUutWindow.noImageResourceTitle";
    @I18NMessage("Validation Failed")
    public final static String VALIDATION_FAILED = "MachSandboxUutWindow.validationFailed";
    @I18NMessage("Validation Passed")
    public final static String VALIDATION_PASSED = "MachSandboxUutWindow.validationPassed";
    @I18NMessage("UUT was validated without errors")
    public final static String VALIDATION_PASSED_MESSAGE = "MachSandbox.validationPassedMessage";
    @I18NMessage("View")
    public final static String VIEW = "MachSandboxUutWindow.view";
    @I18NMessage("Zoom Out (CTRL + scroll down)")
    public final static String VIEW_ZOOM_OUT = "MachSandboxUutWindow.viewZoomOut";
    @I18NMessage("Zoom In (CTRL + scroll up)")
    public final static String VIEW_ZOOM_IN = "MachSandboxUutWindow.viewZoomIn";
    @I18NMessage("25%")
    public final static String VIEW_ZOOM_25 = "MachSandboxUutWindow.viewZoom25";
    @I18NMessage("50%")
    public final static String VIEW_ZOOM_50 = "MachSandboxUutWindow.viewZoom50";
    @I18NMessage("75%")
    public final static String VIEW_ZOOM_75 = "MachSandboxUutWindow.viewZoom75";
    @I18NMessage("150%")
    public final static String VIEW_ZOOM_150 = "MachSandboxUutWindow.viewZoom150";
    @I18NMessage("200%")
    public final static String VIEW_ZOOM_200 = "MachSandboxUutWindow.viewZoom200";
    @I18NMessage("400%")
    public final static String VIEW_ZOOM_400 = "MachSandboxUutWindow.viewZoom400";
    @I18NMessage("Fit to window")
    public final static String VIEW_FIT_TO_WINDOW = "MachSandboxUutWindow.viewFitToWindow";
    @I18NMessage("Another UUT with this name and revision already exists in the datastore")
    public final static String UUT_ALREADY_EXISTS = "MachSandboxUutWindow.uutAlreadyExists";
    @I18NMessage("UUT not loaded")
    public final static String UUT_ALREADY_EXISTS_TITLE = "MachSandboxUutWindow.uutAlreadyExistsTitle";
    /**
     * processExportToDatabase fills this with a line separator, the username, the UUT name and its
     * revision. So user u1 exporting Pump revision 3 is told to set TEST_ARTICLE_CONFIG to
     * "u1.Pump.3".
     */
    @I18NMessage("The UUT was successfully loaded into the datastore{0}To access this UUT, set the value of TEST_ARTICLE_CONFIG to \"{1}.{2}.{3}\"")
    public final static String UUT_LOADED = "MachSandboxUutWindow.uutLoaded";
    @I18NMessage("UUT loaded without error")
    public final static String UUT_LOADED_TITLE = "MachSandboxUutWindow.uutLoadedTitle";
    @I18NMessage("The following exception occurred while loading the uut:  {0}")
    public final static String EXCEPTION_DURING_UUT_LOAD = "MachSandboxUutWindow.exceptionDuringUutLoad";
    @I18NMessage("UUT loading failed with error")
    public final static String EXCEPTION_DURING_UUT_LOAD_TITLE = "MachSandboxUutWindow.exceptionDuringUutLoadTitle";
    @I18NMessage("The following exception occurred during validation: {0}")
    public final static String VALIDATION_EXCEPTION = "MachSandboxUutWindow.validationException";
    @I18NMessage("UUT successfully promoted")
    public final static String SUCCESSFUL_PROMOTION = "MachSandboxUutWindow.successfulPromotion";
    @I18NMessage("UUT set to released status")
    public final static String SET_TO_RELEASED = "MachSandboxUutWindow.releasedSet";
    @I18NMessage("There are changes to this UUT. Promotion not permitted")
    public final static String CHANGE_PROMOTE = "MachSandboxUutWindow.changedPromote";
    @I18NMessage("This UUT is already in production")
    public final static String ALREADY_PRODUCTION = "MachSandboxUutWindow.alreadyProduction";
    @I18NMessage("Another UUT of the same name and revision exists")
    public final static String ALREADY_EXISTS = "MachSandboxUutWindow.alreadyExists";
    @I18NMessage("Find by Keyword")
    public final static String FIND_COMPONENT_BY_KEYWORD = "MachSandboxUutWindow.findComponentByKeyword";
    @I18NMessage("Find by Name")
    public final static String LIST_COMPONENTS = "MachSandboxUutWindow.listComponents";
    @I18NMessage("Add")
    public final static String ADD_COMPONENT = "MachSandboxUutWindow.addComponent";
    @I18NMessage("COMPONENT ALREADY EXISTS")
    public final static String COMPONENT_ALEADY_EXISTS = "MachSandboxUutWindow.componentAlreadyExists";
    @I18NMessage("Selected component already exists on the graph. Check Find Component menu to find the location.")
    public final static String COMPONENT_ALEADY_EXISTS_MESSAGE = "MachSandboxUutWindow.componentAlreadyExistsMessage";
    @I18NMessage("Mach Sandbox")
    public final static String SANDBOX_FRAME_NAME = "MachSandboxUutWindow.frameName";
    @I18NMessage("File")
    public final static String MENU_FILE = "MachSandboxUutWindow.menuFile";
    @I18NMessage("Exit")
    public final static String MENU_EXIT = "MachSandboxUutWindow.menuExit";
    @I18NMessage("UUT")
    public final static String MENU_UUT = "MachSandboxUutWindow.menuUUT";
    @I18NMessage("New blank UUT")
    public final static String MENU_NEW_UUT = "MachSandboxUutWindow.menuNewUUT";
    @I18NMessage("Admin")
    public final static String MENU_ADMIN = "MachSandboxUutWindow.menuAdmin";
    @I18NMessage("Control release status")
    public final static String MENU_ADMIN_CONTROL = "MachSandboxUutWindow.menuAdminControl";
    @I18NMessage("Modify access list")
    public final static String MENU_ADMIN_MODIFY = "MachSandboxUutWindow.menuAdminModify";
    @I18NMessage("Change UUT database")
    public final static String MENU_ADMIN_UUT_DATABASE = "MachSandboxUutWindow.menuAdminUUTDatabase";
    @I18NMessage("Help")
    public final static String MENU_HELP = "MachSandboxUutWindow.menuHelp";
    @I18NMessage("Manual")
    public final static String MENU_HELP_MANUAL = "MachSandboxUutWindow.menuHelpManual";
    @I18NMessage("About")
    public final static String MENU_HELP_ABOUT = "MachSandboxUutWindow.menuHelpAbout";
    @I18NMessage("Load existing UUT")
    public final static String MENU_LOAD_UUT = "MachSandboxUutWindow.menuLoadUUT";
    @I18NMessage("From repository")
    public final static String MENU_LOAD_UUT_REPO = "MachSandboxUutWindow.menuLoadUUTRepo";
    @I18NMessage("Delete repository UUT")
    public final static String UUT_DELETE_REPO = "MachSandboxUutWindow.menuDeleteUUTRepo";
    @I18NMessage("From file")
    public final static String MENU_LOAD_UUT_FILE = "MachSandboxUutWindow.menuLoadUUTFile";
    @I18NMessage("Component")
    public final static String MENU_COMPONENT = "MachSandboxUutWindow.menuComponent";
    @I18NMessage("New")
    public final static String MENU_COMPONENT_NEW = "MachSandboxUutWindow.menuComponentNew";
    @I18NMessage("Open")
    public final static String MENU_COMPONENT_OPEN = "MachSandboxUutWindow.menuComponentOpen";
    @I18NMessage("Promote to production")
    public final static String MENU_COMPONENT_PROMOTE = "MachSandboxUutWindow.menuComponentPromote";
    @I18NMessage("Module")
    public final static String MENU_MODULE = "MachSandboxUutWindow.menuModule";
    @I18NMessage("New")
    public final static String MENU_MODULE_NEW = "MachSandboxUutWindow.menuModuleNew";
    @I18NMessage("Open")
    public final static String MENU_MODULE_OPEN = "MachSandboxUutWindow.menuModuleOpen";
    @I18NMessage("Promote to production")
    public final static String MENU_MODULE_PROMOTE = "MachSandboxUutWindow.menuModulePromote";
    @I18NMessage("Mach sandbox file")
    public final static String FILE_DESCRIPTION = "MachSandboxUutWindow.fileDescription";
    @I18NMessage("The following error occurred while attempting to load {0}: {1}")
    public final static String GENERIC_ERROR_LOADING = "MachSandboxUutWindow.genericLoadingErrorLoading";
    @I18NMessage("Argument 2, the UUT database configuration file does not exist: {0}")
    public final static String NO_UUT_FILE = "MachSandboxUutWindow.noUUTFile";
    @I18NMessage("Error reading the UUT database configuration file.")
    public final static String UUT_FILE_ERROR = "MachSandboxUutWindow.UUTFileError";
    @I18NMessage("Error loading document")
    public final static String GENERIC_ERROR_TITLE_LOADING = "MachSandboxUutWindow.genericErrorTitleLoading";
    @I18NMessage("About")
    public final static String HELP_ABOUT = "MachSandboxUutWindow.helpAbout";
    @I18NMessage("Mach Sandbox{0}Revision: {1}")
    public final static String HELP_INFORMATION = "MachSandboxUutWindow.helpInformation";
    @I18NMessage("Exception occurred while displaying manual")
    public final static String MANUAL_ERROR = "MachSandboxUutWindow.manualError";
    @I18NMessage("AWT Desktop resource not supported")
    public final static String AWT_DESKTOP_RESOURCE_NOT_SUPPORTED = "MachSandboxUutWindow.AWTDesktopResourceNotSupported";
    @I18NMessage("UUT Deleted")
    public final static String UUT_DELETED_TITLE = "MachSandboxUutWindow.uutDeletedTitle";
    @I18NMessage("UUT {0} successfully deleted")
    public final static String UUT_DELETED = "MachSandboxUutWindow.uutDeleted";
    @I18NMessage("Are you sure you want to delete {0}?")
    public final static String CONFIRM_DELETE = "MachSandboxUutWindow.confirmDelete";
    @I18NMessage("Confirm Deletion")
    public final static String CONFIRM_DELETE_TITLE = "MachSandboxUutWindow.confirmDeleteTitle";
    @I18NMessage("Are you REALLY sure you want to delete Mach UUT {0}}?")
    public final static String REALLY_CONFIRM_DELETE = "MachSandboxUutWindow.reallyConfirmDelete";
    @I18NMessage("Re-confirm Deletion")
    public final static String REALLY_CONFIRM_DELETE_TITLE = "MachSandboxUutWindow.reallyConfirmDeleteTitle";
    @I18NMessage("Not able to validate user")
    public final static String UNKNOWN_USER_TITLE = "MachSandboxUutWindow.unknowUserTitle";
    @I18NMessage("Not able to validate user. Contact administrator for permission.")
    public final static String UNKNOWN_USER = "MachSandboxUutWindow.unknowUser";
    @I18NMessage("Clean")
    public final static String SANDBOX_UUT_FILE_CLEAN = "MachSandboxUutWindow.sandboxUutFileClean";
    @I18NMessage("UUT File Cleaned Successfully")
    public final static String SANDBOX_UUT_FILE_CLEAN_SUCCESS = "MachSandboxUutWindow.sandboxUutFileCleanSuccess";
    @I18NMessage("UUT file has been successfully cleaned. Validation will now occur and user should fix any issues that show.")
    public final static String SANDBOX_UUT_FILE_CLEAN_SUCCESS_MESSAGE = "MachSandboxUutWindow.sandboxUutFileCleanSuccessMessage";

    /**
     * changed is the flag behind the starred title and the discard prompts. It is written through
     * setChanged or directly after a save. uutInDatabase says the shown UUT came from or was
     * written to the datastore, and it gates Promote to Production.
     */
    private boolean changed, uutInDatabase;
    /**
     * The file the current UUT was loaded from or last saved to. While it is null, Save behaves
     * like Save As, and updateName compares the title against it.
     */
    private File existingSave;
    /**
     * The graph of the open UUT, or null when none is shown. The menus that act on it stay
     * disabled until refreshUut enables them, and returnToStartingWindowFunctionality sets it back
     * to null.
     */
    private MachUutGraph uutGraph;
    private final Mach mach;
    private String title, uutDatabase;
    /**
     * The per-user preference store, holding the last directory a sandbox file was loaded from
     * under SANDBOX_DIRECTORY_KEY.
     */
    private Preferences preferences;
    private final static String SANDBOX_DIRECTORY_KEY = "com.trp.sandbox.sandbox_directory_key";
    private Properties properties;
    private final String username;
    /**
     * componentsMenu holds addComponentMenu, the palette rebuilt by getAvaialableComponents, and
     * listComponentsMenu, the sorted node list rebuilt by reloadFindComponentMenu.
     */
    private final JMenu componentsMenu, listComponentsMenu, addComponentMenu;
    /**
     * selectedComponent and selectedCell are the copies chosen from the Add menu, and
     * canPlaceComponent arms the next graph click to place them. All three are cleared after
     * placement.
     */
    private MachComponent selectedComponent;
    private mxCell selectedCell;
    private boolean canPlaceComponent;
    /**
     * The same object as uutGraph, kept with its concrete type. It is used for node placement,
     * topology cleaning, the component palette and the click forwarding set up in setupWindow.
     */
    private MachJGraphXUutGraph fullUutGraph;
    /**
     * Created once with this window and given to every graph built by New, Load from file or the
     * repository list.
     */
    private final MachDragListener dragListener = new ComponentWindow(this);
    /**
     * The starting directory of the QA file chooser, taken from the third constructor argument.
     */
    File qaByUut;
    /**
     * Maps each configuration name from the database file to its values. The values are indexed
     * like propertyKeys, plus one trailing slot holding the second token of the name's header
     * line.
     */
    Map<String, String[]> databases;
    private JMenu uutLoadRepository, deleteUut;
    /**
     * The name last chosen in a repository list, in the form space.name.revision; launchDiagnose
     * passes it to DiagnoseWindow.
     */
    private String uutName;
    /**
     * The configuration tag from the first argument, reapplied by reloadLoadFromRepository and
     * after each database switch.
     */
    private final String tag;
    /**
     * True from New until the information dialog in refreshUut is done; while it is true,
     * clickForwarder ignores clicks.
     */
    private boolean uutInformationPrompt;
    private final String uutConnection = "uut_connection";
    private final java.sql.Connection connection;
    /**
     * True until refreshUut shows the first UUT and runs firstSelectionToDo.
     * returnToStartingWindowFunctionality sets it again, so the next UUT re-enables the menus.
     */
    private boolean firstSelection = true;
    /**
     * These menus are enabled together by firstSelectionToDo and disabled together by
     * returnToStartingWindowFunctionality.
     */
    private final JMenu uutEdit, uutFile, uutExport, uutDataSet, viewMenu;
    private JMenuItem uutDataSetGui, uutDiagnoseGui;
    /**
     * Order matters here. setUutDatabase copies values[i] into the property named propertyKeys[i],
     * and processUutDatabaseConfigurations stores each parsed value at its key's index. The last
     * key, the schema, also qualifies the admin query in validateSandboxUserAdmin.
     */
    private final String[] propertyKeys = new String[]{"com.britenor.mach.uut_driver_class", "com.britenor.mach.uut_keep_alive_minutes",
            "com.britenor.mach.uut_url", "com.britenor.mach.uut_login", "com.britenor.mach.uut_password", "com.britenor.mach.uut.schema"};

    /**
     * Instantiates the Mach sandbox.
     * @param args entry args:
     *        0 - tag
     *        1 - UUT database configuration file
     *        2 - qa by UUT directory
     *        4 - (optional) jacorb home
     * @param properties Mach properties
     */
    public UutWindow (String[] args, Properties properties) {
        // The array needs at least three entries. A missing QA directory is only reported here and
        // does not stop construction.
        qaByUut = new File(args[2]);
        if (!qaByUut.exists()){
            System.err.println("Argument 3, qa by uut directory, does not exist.");
        }
        tag = args[0];
        changed = false;
        // These menus are final, so they are created here; setupWindow fills them.
        componentsMenu = new JMenu("Components");
        listComponentsMenu = new ScrollableJMenu(MachLib.getMsg(LIST_COMPONENTS));
        addComponentMenu = new ScrollableJMenu(MachLib.getMsg(ADD_COMPONENT));
        uutEdit = new JMenu(MachLib.getMsg(SANDBOX_UUT_EDIT));
        uutFile = new JMenu(MachLib.getMsg(SANDBOX_UUT_FILE));
        uutExport = new JMenu(MachLib.getMsg(SANDBOX_UUT_EXPORT));
        uutDataSet = new JMenu(MachLib.getMsg(SANDBOX_UUT_DATA_SET));
        viewMenu = new JMenu(MachLib.getMsg(VIEW));
        this.properties = properties;
        // The %Default line names the database to start with. setUutDatabase throws
        // IllegalStateException if no configuration has the returned name, for example "Not
        // Specified" when no %Default line exists. firstTime must be true here, because the other
        // branch uses mach, which is assigned only below; this branch turns UUT caching off
        // instead.
        uutDatabase = processUutDatabaseConfigurations(args[1]);
        setUutDatabase(uutDatabase, properties, true);

        // Only an array of exactly five entries sets jacorb_home, taken from index 4. Index 3 is
        // not read in this constructor.
        if (args.length == 5) {
            System.setProperty("jacorb_home", args[4]);
        }
            // mach is created from properties that already hold the chosen database settings. If
            // access is denied, mach is closed and SecurityException is thrown, so no window is
            // built.
            mach = new Mach (properties);
            if (!mach.isApplicationAccessPermitted("MachSandbox", "Retrieve")) {
                System.err.println("Application access denied: "+mach.getPermissionDeniedMessage());
                mach.close();
                throw new SecurityException("Application access denied");
            }
            // The shared JDBC connection is kept in the general storage under uut_connection. It
            // serves the admin query and the commits and rollbacks of promotion and deletion. It
            // is closed when the window closes or Exit is chosen.
            connection = (Connection) mach.getGeneralStorage().get(uutConnection);
        // A property names the authenticator class, which is built reflectively. validateUserGUI
        // returns the user name, or null when authentication fails.
        MachSandboxAuthentication msa = (MachSandboxAuthentication) MachLib.constructObject(MachLib.getRequiredProperty("com.britenor.mach.sandbox.authenticator",
                    MachLib.getProperties()));
        username = msa.validateUserGUI(this);
        // Without a user, the constructor returns before setupWindow. No menus are built,
        // preferences stays null, and nothing in this class makes the frame visible.
        if (username==null){
            JOptionPane.showMessageDialog(null,
            "The user information provided could not be authenticated.",
            "Authentication failure", JOptionPane.WARNING_MESSAGE);
            return;
        }
        existingSave = null;
        setupWindow();
        // preferences is assigned after setupWindow, so menu building never reads it; only the
        // file chooser actions read it later.
        preferences = Preferences.userRoot();
    }

    //load file from disk
    private void loadFile(File file) throws Exception {
        // Any exception from the graph propagates to refreshUut, which reports it. The title
        // changes only after a successful load.
        uutGraph.loadGraphFile(file);
        setTitle(file.getName());
    }
    // Marks the title as modified and, if it changed, moves the UUT to the current user's space.
    private void updateName() {
        // Stars the title once, on the first change. Without a file, "Pump" becomes "*Pump". With
        // a file, the shown title must still equal the file name plus " - " plus the database, so
        // "p.sandbox - dev" becomes "*p.sandbox - dev". A title that is already starred or was
        // renamed stays as it is.
        boolean updated = false;
        if (existingSave == null) {
            if (!title.startsWith("*")) {
                setTitle("*" + title);
                updated = true;
            }
        } else {
            String compareString = existingSave.getName() + " - " + uutDatabase;
            if (compareString.equals(getTitle())) {
                setTitle("*" + existingSave.getName());
                updated = true;
            }
        }
        // Only the change that adds the star moves the UUT into the current user's space. A
        // repository UUT edited here therefore carries the user's space from its first edit on.
        if (updated && uutGraph.exportUUT() != null)
        {
            uutGraph.exportUUT().setSpace(username);
        }
    }
    //Setup our JFrame window
    public void setupWindow() {
        // Before any UUT is open, the title is the frame name followed by " - " and the database,
        // through the overridden setTitle.
        setTitle(MachLib.getMsg(SANDBOX_FRAME_NAME));
        
        //Creates an event mask that only listens for mouse events so that the use of the mouse wheel does not register in the filter.
        long eventMask = AWTEvent.MOUSE_EVENT_MASK;
        // A Toolkit listener sees mouse events from every component of the application. So a left
        // click on any component, the graph included, is passed to the mouse listener at index 0
        // of the graph component, keeping the event's own source and coordinates. It does nothing
        // while no graph exists, while the new-UUT information prompt is up, or when the graph has
        // no mouse listener.
        final AWTEventListener clickForwarder = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent e) {
                //Checks the first two instances to see if a uut has been initialized yet
                if (uutGraph == null || uutInformationPrompt)
                    return;
                if (fullUutGraph.getJComponent().getMouseListeners().length == 0)
                    return;
                MouseEvent ev = (MouseEvent) e;
                //Filters the mouse events down to left clicks only
                if (ev.getButton() != MouseEvent.BUTTON1) 
                    return;
                
                //Calls a full MouseListener click action because we cannot filter out the mouse wheel from the listener
                if (ev.getID() == MouseEvent.MOUSE_CLICKED) {
                    fullUutGraph.getJComponent().getMouseListeners()[0].mouseClicked(ev);
                }
            }
        };
        // Removed again in windowClosed; otherwise the Toolkit listener would outlive the disposed
        // frame.
        Toolkit.getDefaultToolkit().addAWTEventListener(clickForwarder, eventMask);
        
        //Used to check if any changes were made and prompts the user to save if some were made
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The starting size in pixels. Fit-to-window later divides the frame's current width by
        // the graph's preferred width.
        setSize(1500, 1000);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent we) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(clickForwarder);
            }
            @Override
            public void windowClosing(WindowEvent we) {
                // The discard prompt appears only when a graph is open, at least one UUT has been
                // shown and changed is set; answering No keeps the window open. Every path that
                // closes the window also closes the shared connection before dispose, and dispose
                // leads to windowClosed.
                if (uutGraph != null && !firstSelection && changed) {
                    if (confirmUutSaveState()) {
                        System.out.println("File not saved!");
                        try {
                            connection.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        we.getWindow().dispose();
                    }
                } else {
                    System.out.println("Closed");
                    try {
                        connection.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    we.getWindow().dispose();
                }
            }
        });

        // create menu bar
        JMenuItem uutFileSave = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_SAVE));
        uutFileSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // With no file yet, Save behaves like Save As; otherwise it rewrites existingSave
                // without asking.
                if (existingSave == null) {
                    JFileChooser chooser = new JFileChooser();
                    setChooserDirectory (chooser);
                    chooser.setAcceptAllFileFilterUsed(false);
                    chooser.addChoosableFileFilter(new FileNameExtensionFilter(
                            MachLib.getMsg(SANDBOX_FILE_DESCRIPTION), "sandbox"));
                    // The accept-all filter is switched off, so index 0 is the .sandbox filter
                    // just added.
                    chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                    chooser.showSaveDialog(UutWindow.this);
                    if (chooser.getSelectedFile() == null) {
                        return;
                    }
                    File file = MachLib.getSelectedFileWithExtension (chooser);
                    // Overwriting needs a Yes; any other reply, including closing the dialog,
                    // cancels the save.
                    if (file.exists()) {
                        int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(FILE_EXISTS,
                                chooser.getSelectedFile().getName()),
                                MachLib.getMsg(FILE_EXISTS_TITLE, chooser.getSelectedFile().getName()),
                                JOptionPane.YES_NO_OPTION);
                        if (reply != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    try {
                        // existingSave is set before writing, so after a failure later Saves
                        // target the new file while changed stays set. A successful save clears
                        // changed and records the graph state, which confirmUutSaveState reads
                        // through getGraphState.
                        existingSave = file;
                        uutGraph.saveGraphToFile(existingSave);
                        setTitle(existingSave.getName());
                        changed = false;
                        uutGraph.setGraphState();
                    } catch (Exception ex) {
                        StringWriter error = new StringWriter();
                        ex.printStackTrace(new PrintWriter(error));
                        // The whole stack trace goes into the message as its second argument.
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_SAVING,
                                existingSave.getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_SAVING),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    try {
                        uutGraph.saveGraphToFile(existingSave);
                        setTitle(existingSave.getName());
                        System.out.println("Saved");
                        changed = false;
                        uutGraph.setGraphState();
                    } catch (Exception ex) {
                        StringWriter error = new StringWriter();
                        ex.printStackTrace(new PrintWriter(error));
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_SAVING,
                                existingSave.getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_SAVING),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        JMenuItem uutFileSaveAs = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_SAVE_AS));
        uutFileSaveAs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Always asks for a path, then follows the same overwrite check and save steps as
                // the first Save of an unnamed UUT.
                JFileChooser chooser = new JFileChooser();
                setChooserDirectory(chooser);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.addChoosableFileFilter(new FileNameExtensionFilter(
                        MachLib.getMsg(SANDBOX_FILE_DESCRIPTION), "sandbox"));
                chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                chooser.showSaveDialog(UutWindow.this);
                if (chooser.getSelectedFile() == null) {
                    return;
                }
                File file = MachLib.getSelectedFileWithExtension (chooser);
                if (file.exists()) {
                    int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(FILE_EXISTS,
                            chooser.getSelectedFile().getName()), MachLib.getMsg(FILE_EXISTS_TITLE, chooser.getSelectedFile().getName()), JOptionPane.YES_NO_OPTION);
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
                    JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_SAVING,
                            existingSave.getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_SAVING),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JMenuItem uutFileQa = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_QA));
        uutFileQa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // processQaRequest runs on a new thread so the script does not hold the event
                // thread. Its chooser and result dialog are opened from that thread.
                Thread t = (new Thread (new Runnable () {
                    @Override
                    public void run() {
                        processQaRequest();
                    }
                }));
                t.start();
            }
        });
        final JMenuItem uutFileValidate = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_VALIDATE));
        uutFileValidate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Validation runs only when the graph has a UUT. A null result from
                // validateSandboxUUT means the UUT passed. Any other text is the failure report,
                // shown read-only in a scroll pane fixed at 1000 by 500 pixels.
                if (uutGraph.exportUUT() != null) {
                    try {
                        String validationResults = mach.validateSandboxUUT(uutGraph.exportUUT());
                        if (validationResults != null) {
                            JTextArea jta = new JTextArea();
                            jta.setText(validationResults);
                            jta.setEditable(false);
                            JScrollPane jsp = new JScrollPane(jta, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                            //Max constraint was inputted so that we can set a maximum size for validation
                            jsp.setMaximumSize(new Dimension(1000, 500));
                            jsp.setPreferredSize(new Dimension(1000, 500));
                            JOptionPane.showMessageDialog(UutWindow.this, jsp, MachLib.getMsg(VALIDATION_FAILED),
                                    JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(VALIDATION_PASSED_MESSAGE),
                                    MachLib.getMsg(VALIDATION_PASSED), JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Only the exception message is shown; the stack trace goes to standard
                        // error.
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(VALIDATION_EXCEPTION,ex.getMessage()),
                                MachLib.getMsg(VALIDATION_FAILED), JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        JMenuItem uutFileClean = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_CLEAN));
        uutFileClean.addActionListener(new ActionListener() {
           
        @Override
        public void actionPerformed(ActionEvent e) {
            // After cleaning, the success dialog is shown and then Validate's listener is invoked
            // directly. Index 0 is the one listener added above; it does not read its event, so
            // null is passed.
            fullUutGraph.topologyCleaner();
            JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(SANDBOX_UUT_FILE_CLEAN_SUCCESS_MESSAGE),
                    MachLib.getMsg(SANDBOX_UUT_FILE_CLEAN_SUCCESS), JOptionPane.INFORMATION_MESSAGE);
            uutFileValidate.getActionListeners()[0].actionPerformed(null);
            }
        });
        
        JMenuItem uutFileClose = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_CLOSE));
        uutFileClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Close does nothing without a graph, or when the user keeps unsaved changes.
                // Otherwise the window returns to its starting state without closing.
                if (uutGraph != null && confirmUutSaveState()) {
                    returnToStartingWindowFunctionality();
                }
            }
        });

        JMenuItem uutFileExit = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_FILE_EXIT));
        uutFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Exit skips windowClosing, so it closes the connection itself. dispose still
                // triggers windowClosed, which removes the click forwarder.
                if (!confirmUutSaveState()) {
                    return;
                }
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dispose();
            }
        });

        // Item order matters: enableFileMenuItems leaves the last item, Exit, enabled.
        uutFile.add(uutFileSave);
        uutFile.add(uutFileSaveAs);
        uutFile.add(uutFileQa);
        uutFile.add(uutFileValidate);
        uutFile.add(uutFileClean);
        uutFile.add(uutFileClose);
        uutFile.add(uutFileExit);
        // Every File item except Exit starts disabled until the first UUT is shown.
        enableFileMenuItems(false);
        
        JMenuBar uutMenuBar = new JMenuBar();
        uutMenuBar.add(uutFile);

        // The UUT and Admin menus follow File at indexes 1 and 2. firstSelectionToDo enables every
        // menu from index 1 on, leaving File to enableFileMenuItems.
        addSandboxFunctionality(uutMenuBar);

        JMenuItem uutEditExpressions = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_EXPRESSIONS));
        uutEditExpressions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Each editor window receives the UUT the graph holds at the moment of the click.
                new ExpressionWindow(UutWindow.this, uutGraph.exportUUT(), mach);
            }
        });

        JMenuItem uutEditAggregates = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_AGGREGATES));
        uutEditAggregates.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                new AggregateWindow(UutWindow.this, uutGraph.exportUUT());
            }
        });

        JMenuItem uutEditNotes = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EDIT_NOTES));
        uutEditNotes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                UutNotesWindow window = new UutNotesWindow(uutGraph.exportUUT(), UutWindow.this);
                window.setVisible(true);
            }
        });

        JMenuItem uutEditInformation = new JMenuItem (MachLib.getMsg(SANDBOX_UUT_EDIT_INFORMATION));
        uutEditInformation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                UutInformation uutInformation = new UutInformation(uutGraph.exportUUT(), UutWindow.this);
                // Centres the dialog on the frame. For a frame at x 100 that is 1500 wide and a
                // dialog 400 wide, x is 100 + 750 - 200 = 650; y is found the same way.
                uutInformation.setLocation(getX() + (getWidth() / 2) - (uutInformation.getWidth() / 2),
                        getY() + (getHeight() / 2) - (uutInformation.getHeight() / 2));
                uutInformation.setVisible(true);
            }
        });

        uutEdit.add(uutEditExpressions);
        uutEdit.add(uutEditAggregates);
        uutEdit.add(uutEditNotes);
        uutEdit.add(uutEditInformation);
        // Edit stays disabled until firstSelectionToDo runs.
        uutEdit.setEnabled (false);
        uutMenuBar.add(uutEdit);
        
        JMenuItem uutExportImage = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EXPORT_IMAGE));
        uutExportImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JFileChooser chooser = new JFileChooser();
                chooser.setAcceptAllFileFilterUsed(false);
                // Adds one filter per image type the graph can write, each named and matched by
                // the type string itself; index 0 becomes the default.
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
                    file = MachLib.getSelectedFileWithExtension (chooser);
                    System.out.println(file.getAbsolutePath() + " selected from file chooser");
                    if (file.exists()) {
                        int reply = JOptionPane.showConfirmDialog(UutWindow.this, MachLib.getMsg(FILE_EXISTS,
                                file.getName()), MachLib.getMsg(FILE_EXISTS_TITLE, file.getName()), JOptionPane.YES_NO_OPTION);
                        if (reply != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    String filename = file.getName();
                    // The format passed to the graph is the text after the last dot, upper-cased,
                    // so "uut.png" gives "PNG". A name without a dot yields the whole name.
                    filename = filename.substring(filename.lastIndexOf('.') + 1);
                    System.out.println(filename);
                    
                    // false means the graph found no writer for that format. Other failures arrive
                    // as exceptions and are shown with their stack trace.
                    if (!uutGraph.exportToImageFile(file, filename.toUpperCase())) {
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(NO_IMAGE_RESOURCE),
                                MachLib.getMsg(NO_IMAGE_RESOURCE_TITLE), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    StringWriter error = new StringWriter();
                    ex.printStackTrace(new PrintWriter(error));
                    // file is still null when getSelectedFileWithExtension itself throws, so an
                    // empty name is shown.
                    JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_SAVING,
                            file != null ? file.getName() : "", error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_SAVING),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JMenuItem uutExportToDatabase = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EXPORT_TO_DATABASE));
        uutExportToDatabase.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Validation and the datastore write run on the event thread, so the window waits
                // until they finish.
                processExportToDatabase();
            }
        });
        // Promote must stay the third item, because updatePromoteToProductionMenuItem reaches it
        // through getMenuComponent(2).
        final JMenuItem uutExportPromoteProduction = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_EXPORT_PROMOTE));
        uutExport.add(uutExportImage);
        uutExport.add(uutExportToDatabase);
        uutExport.add(uutExportPromoteProduction);
        // uutInDatabase is still false here, so the item starts disabled. refreshUut and the
        // export and promotion paths update it later.
        uutExportPromoteProduction.setEnabled(uutInDatabase);
        uutExportPromoteProduction.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Promotion blocks on datastore calls, so it runs on its own PromoteThread.
                Thread t = new PromoteThread();
                t.start();
            }
        });
        // For a user without an admin row, both datastore items are disabled now. For admins,
        // updatePromoteToProductionMenuItem decides Promote again whenever a UUT is shown.
        if (!validateSandboxUserAdmin()) {
            uutExportPromoteProduction.setEnabled(false);
            uutExportToDatabase.setEnabled(false);
        }
        // The whole Export menu stays disabled until the first UUT is shown.
        uutExport.setEnabled(false);
        uutMenuBar.add(uutExport);

        // Each launcher disables its own item while its window is open; the item is re-enabled in
        // that window's windowClosing.
        uutDataSetGui = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_DATA_GUI));
        uutDiagnoseGui = new JMenuItem(MachLib.getMsg(SANDBOX_UUT_DIAGNOSE_GUI));
        uutDataSetGui.addActionListener((ActionEvent) ->
        {
            launchData();
        });
        uutDiagnoseGui.addActionListener((ActionEvent) ->
        {
            launchDiagnose();
        });
        uutDataSet.add(uutDataSetGui);
        uutDataSet.add(uutDiagnoseGui);
        uutDataSet.setEnabled (false);
        uutMenuBar.add(uutDataSet);
        
        //view menu
        final JMenuItem viewMenuZoom25 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_25));
        viewMenuZoom25.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(.25);
            }
        });
        final JMenuItem viewMenuZoom50 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_50));
        viewMenuZoom50.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(.5);
            }
        });
        final JMenuItem viewMenuZoom75 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_75));
        viewMenuZoom75.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(.75);
            }
        });
        final JMenuItem viewMenuZoom150 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_150));
        viewMenuZoom150.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(1.5);
            }
        });
        final JMenuItem viewMenuZoom200 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_200));
        viewMenuZoom200.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(2.0);
            }
        });
        final JMenuItem viewMenuZoom400 = new JMenuItem(MachLib.getMsg(VIEW_ZOOM_400));
        viewMenuZoom400.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                uutGraph.setScale(4.0);
            }
        });
        final JMenuItem viewMenuFitToWindow = new JMenuItem(MachLib.getMsg(VIEW_FIT_TO_WINDOW));
        viewMenuFitToWindow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                //Scale is a function of the window size and a specific uut size
                double zoom = getWidth() / uutGraph.getJComponent().getPreferredSize().getWidth();
                // The scale makes the graph's preferred width match the frame width. A 1500-pixel
                // frame gives 0.5 for a 3000-pixel graph and 2.0 for a 750-pixel one.
                uutGraph.setScale(zoom);
            }
        });
        // Scales under 1 go in Zoom Out and those over 1 in Zoom In.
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
        viewMenu.setEnabled (false);
        uutMenuBar.add(viewMenu);
        
        JMenuItem findComponentByKeyword = new JMenuItem(MachLib.getMsg(FIND_COMPONENT_BY_KEYWORD));
        findComponentByKeyword.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
                FindComponentByKeywordDialog findDialog =
                    new FindComponentByKeywordDialog(
                        mach.getMach().getMediator(),
                        uutGraph,
                        UutWindow.this);
                findDialog.setVisible(true);
            }
        });
        // Add, Find by Keyword and Find by Name share the Components menu, which stays disabled
        // until the first UUT is shown.
        componentsMenu.add(addComponentMenu);
        componentsMenu.add(findComponentByKeyword);
        componentsMenu.add(listComponentsMenu);
        componentsMenu.setEnabled (false);
        uutMenuBar.add(componentsMenu);

        JMenu help = new JMenu(MachLib.getMsg(MENU_HELP));
        JMenuItem helpManual = new JMenuItem (MachLib.getMsg (MENU_HELP_MANUAL));
        // The manual path is read once, while the menu is built. Desktop.open then hands the file
        // to the desktop's default application for its type.
        final String helpManualPath = MachLib.getRequiredProperty("com.britenor.mach.sandbox.manual_path", properties);
        helpManual.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
                File manual = new File(helpManualPath);
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(manual);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(MANUAL_ERROR) + ": " +
                                ex.getMessage(), MachLib.getMsg(MANUAL_ERROR), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(UutWindow.this,
                            MachLib.getMsg(AWT_DESKTOP_RESOURCE_NOT_SUPPORTED),
                            MachLib.getMsg(AWT_DESKTOP_RESOURCE_NOT_SUPPORTED), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JMenuItem helpAbout = new JMenuItem (MachLib.getMsg (MENU_HELP_ABOUT));
        helpAbout.addActionListener(new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // {0} receives a line separator, so the revision appears on its own line.
                JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(HELP_INFORMATION,
                        System.lineSeparator(), mach.getRevisionNumber()),
                        MachLib.getMsg(HELP_ABOUT), JOptionPane.INFORMATION_MESSAGE);
            }
        });
        help.add(helpManual);
        help.add(helpAbout);
        uutMenuBar.add (help);
        setJMenuBar(uutMenuBar);
    }


    /**
     * Launches the MachDataGUI
     */
    private void launchData() {
        // The item stays disabled until this retrieval window's windowClosing re-enables it.
        uutDataSetGui.setEnabled(false);
        RetrievalWindow rw = new RetrievalWindow(new MachDataGUILocalImpl(this.mach));
        rw.enableUutCheckBox(true);
        rw.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        rw.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                uutDataSetGui.setEnabled(true);
            }
        });
        // On extract, UUT triggers are switched on, and the trigger handling is pointed at the
        // name of the UUT in the graph at that moment.
        rw.addExtractListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                mach.toggleUutTriggers(true);
               MachConfigurator configurator =
                   mach.getMach().getMediator().getConfigurator();
               configurator.getTriggerHandling().setUUT(uutGraph.exportUUT().getName());

            }
        });
        rw.setVisible(true);
    }

    /**
     * Launches Mach Data Diagnose
     */
    private void launchDiagnose() {
        // uutName is the last name picked from a repository list, or ListMouse's placeholder; New
        // and Load from file do not change it. The UUT itself comes from the current graph.
        uutDiagnoseGui.setEnabled(false);
        DiagnoseWindow dw = new DiagnoseWindow(new MachDataGUILocalImpl(this.mach),uutName, uutGraph.exportUUT());
        dw.enableUutCheckBox(true);
        dw.setDefaultCloseOperation (DISPOSE_ON_CLOSE);
        dw.addWindowListener (new WindowAdapter () {
            @Override
            public void windowClosing(WindowEvent we) {
                uutDiagnoseGui.setEnabled(true);
            }
        });
        dw.addExtractListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Unlike retrieval, extract here turns UUT triggers off, both on mach and on the
                // configurator, and makes the sandbox UUT the configurator's current UUT.
                mach.toggleUutTriggers(false);
                MachConfigurator configurator =
                    mach.getMach().getMediator().getConfigurator();                
                configurator.getTriggerHandling().setUUT(uutGraph.exportUUT().getName());
                configurator.setUUT(uutGraph.exportUUT()); //update the mediator UUT being worked on in the sandbox
                configurator.toggleUutTriggers(false);
            }
        });
        dw.setVisible (true);
    }

    private void reloadFindComponentMenu () {
        // The menu is emptied first, so with no graph or no components it stays empty.
        listComponentsMenu.removeAll();
        if (uutGraph == null || uutGraph.exportUUT() == null ||
                uutGraph.exportUUT().getComponents() == null) {
            return;
        }
        List<MachComponent> componentsList = new ArrayList<> (uutGraph.getAllNodes());
        // Nodes are listed by virtual name in String.compareTo order, where upper case sorts
        // first. For example, "Valve", "pump" and "Pump" become "Pump", "Valve", "pump".
        componentsList.sort(new Comparator<MachComponent>() {
            public int compare (MachComponent mc1, MachComponent mc2) {
                return mc1.getVirtualName().compareTo(mc2.getVirtualName());
            }
        });
        for (MachComponent component : componentsList) {
            JMenuItem findComponentItem = new JMenuItem(component.getVirtualName());
            // Each item holds its component and this graph. reloadListeners calls this method
            // again after every graph modification.
            findComponentItem.addActionListener(new FindComponentListener(component, uutGraph));
            listComponentsMenu.add (findComponentItem);
        }
    }

    /**
     * Called to run the QA script.
     */
    private void processQaRequest() {
        // The chooser starts in the QA directory from the third constructor argument.
        final JFileChooser chooser = new JFileChooser (qaByUut);
        chooser.setDialogTitle(MachLib.getMsg(QA_OPEN_TITLE));
        chooser.showOpenDialog(UutWindow.this);
        final File qaFile = chooser.getSelectedFile();
        if (qaFile == null) {
            return;
        }
        System.out.println("Run QA: "+qaFile);
        // The wait cursor is set from this worker thread and reset before the results dialog
        // opens.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        File outputFile = null;
        try {
            // Script output goes to a temporary file, which is read back once the script ends.
            outputFile = File.createTempFile("qa_", ".out");
            try (PrintStream fos = new PrintStream(outputFile)) {
                MachConfigurator configurator = mach.getMach().getMediator().getConfigurator();
                // The configurator is pointed at the in-memory UUT, with its triggers off while
                // the script runs and on again afterwards, also when process() throws.
                configurator.setUUT(uutGraph.exportUUT());
                configurator.toggleUutTriggers(false);
                try {
                    mach_qa qa = new mach_qa(mach, qaFile, fos);
                    qa.process();
                } finally {
                    configurator.toggleUutTriggers(true);
                }
                // Closing before reading flushes everything the script wrote; the later close by
                // try-with-resources has no further effect.
                fos.close();
                try (BufferedReader br = Files.newBufferedReader(Paths.get(outputFile.getAbsolutePath()))) {
                    // length tracks the longest line and becomes the text area's column count,
                    // with 20 rows. Lines of 12 and 40 characters give 40 columns.
                    int length = 0;
                    String l = br.readLine();
                    StringBuilder sb = new StringBuilder();
                    while (l != null) {
                        if (l.length() > length) {
                            length = l.length();
                        }
                        sb.append(l).append (System.lineSeparator());
                        l = br.readLine();
                    }
                    br.close();
                    setCursor(Cursor.getDefaultCursor());
                    final JTextArea area = new JTextArea (sb.toString(),20,length);
                    JOptionPane.showMessageDialog(
                            this,
                            new JScrollPane (area),
                            MachLib.getMsg(QA_RESULTS_TITLE), JOptionPane.PLAIN_MESSAGE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(this, e.toString(), MachLib.getMsg(QA_RESULTS_TITLE), JOptionPane.ERROR_MESSAGE);
        } finally {
            // The temporary output file is deleted when processing ends.
            if (outputFile != null) {
                outputFile.delete();
            }
        }
    }

    private void processExportToDatabase() {
        // Validates, then writes the graph's UUT to the datastore under the current user's space.
        // Every exception ends in the load-failure dialog.
        try {
            //Validation occurs.
            String validationResults = mach.validateSandboxUUT(uutGraph.exportUUT());
            // A null result means the UUT passed; otherwise the report is shown and nothing is
            // written.
            if (validationResults != null) {
                JOptionPane.showMessageDialog(UutWindow.this, validationResults,
                        MachLib.getMsg(VALIDATION_FAILED), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            MachUUT machUut = uutGraph.exportUUT();
            // The exported UUT is put in the current user's space before its name is looked up
            // there.
            machUut.setSpace(username);
            
            MachMediator mediator = mach.getMach().getMediator();
            LoadSandboxUut loader = new LoadSandboxUut(mediator);
            Long uutOid = loader.uutExists(machUut.getName(), machUut.getSpace());
            if (uutOid != null) {
                Long uutRevOid = null;
                if (uutRevOid != null) {
                    showMessage(null, MachLib.getMsg(ALREADY_EXISTS), EXPORTING_MESSAGE, EXPORTING_MESSAGE_TITLE);
                    return;
                }
            }
            String releaseStatus = machUut.getReleaseStatus();
            // The status is Experimental only for the write and is restored afterwards, so the UUT
            // in the graph keeps its own status.
            machUut.setReleaseStatus("Experimental");
            // The graph's serialized form is written along with the UUT; a false result leads to
            // the already-exists message below.
            boolean namedCorrectly = mach.writeSandboxUUTToDatastore(uutGraph.exportUUT(), username, uutGraph.getGraphAsString());
            machUut.setReleaseStatus(releaseStatus);
            if (namedCorrectly) {
                //Rebuilds the load from repository and delete from repository menus
                reloadLoadFromRepository(properties);
                // The title becomes space.name.revision, for example "u1.Pump.3", the same form
                // the repository lists and deletion use.
                setTitle(machUut.getSpace() + "." + machUut.getName() + "." + machUut.getRevision());
                JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(
                        UUT_LOADED, System.lineSeparator(), username, uutGraph.exportUUT().getName(),
                        uutGraph.exportUUT().getRevision()), MachLib.getMsg(UUT_LOADED_TITLE),
                        JOptionPane.INFORMATION_MESSAGE);
                // A written UUT counts as stored in the datastore, which lets
                // updatePromoteToProductionMenuItem enable Promote for admins. setChanged(false)
                // clears the flag without touching the title set above.
                uutInDatabase = true;
                updatePromoteToProductionMenuItem();
                setChanged(false);
            } else {
                JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(UUT_ALREADY_EXISTS),
                        MachLib.getMsg(UUT_ALREADY_EXISTS_TITLE), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(EXCEPTION_DURING_UUT_LOAD,
                    ex.toString()), MachLib.getMsg(EXCEPTION_DURING_UUT_LOAD_TITLE),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showMessage(Exception ex, String message, String messageBodyLabel, String messageTitleLabel) {
        String finalMessage;
        int messageType;
        // messageBodyLabel and messageTitleLabel are message keys, and the body key's {0} receives
        // the message. With an exception, its stack trace follows the message on a new line and
        // the dialog shows as an error; without one it is plain.
        if (ex != null) {
            StringWriter error = new StringWriter();
            ex.printStackTrace(new PrintWriter(error));
            StringBuilder sb = new StringBuilder();
            sb.append(message).append(System.lineSeparator()).append(error.toString());
            finalMessage = sb.toString();
            messageType = JOptionPane.ERROR_MESSAGE;
        } else {
            finalMessage = message;
            messageType = JOptionPane.PLAIN_MESSAGE;
        }
        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(messageBodyLabel, finalMessage),
                MachLib.getMsg(messageTitleLabel), messageType);
    }

    /** This SHOULD be called in another thread since it blocks.
     * Promotes the current UUT to production, moving it into the
     * Mach space and setting it to released status.
     */
    private void promoteToProduction() {
        // A UUT with unsaved edits is refused, since promotion works on the stored revision rows.
        if (changed) {
            showMessage(null, MachLib.getMsg(CHANGE_PROMOTE), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
            return;
        }
        try {
            // SQLExceptions reach this handler only from the lines before the try in
            // promoteToProductionImpl or from its rollback; that try reports every other exception
            // itself.
            promoteToProductionImpl();
        } catch (SQLException e) {
            showMessage(e, MachLib.getMsg(DATABASE_ERROR), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
        }
    }

    /**
     * Moves the graph's UUT revision into the Mach space as Released, or, if it is already there,
     * only sets it to Released.
     */
    private void promoteToProductionImpl() throws SQLException {
        MachMediator mediator = mach.getMach().getMediator();
        LoadSandboxUut loader = new LoadSandboxUut(mediator);
        MachUUT uut = uutGraph.exportUUT();
        try {
            // The UUT's own row is found by its name and current space.
            Long userUutOid = loader.uutExists(uut.getName (), uut.getSpace());
            String machSpace = "Mach";
            // If the UUT is already in the Mach space, only its revision's release status is
            // updated and committed, and space and revision number stay. The title then reads, for
            // example, "Mach.Pump.2".
            if (machSpace.equals(uut.getSpace())) {
                if ("Released".equals(uut.getReleaseStatus())) {
                    showMessage(null, MachLib.getMsg(ALREADY_PRODUCTION), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
                    return;
                }
                Long revisionUutOid = loader.revisionExists(userUutOid, uut.getRevision());
                loader.updateReleaseStatus(revisionUutOid);
                connection.commit();
                reloadLoadFromRepository(properties);
                title = ("Mach." + uut.getName() + "." + uut.getRevision());                                
                setTitle(title);
                uut.setReleaseStatus("Released");
                showMessage(null, MachLib.getMsg(SET_TO_RELEASED), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
                return;
            }
            // Whether a Mach UUT of the same name exists decides between starting a new Mach
            // revision series and extending an existing one.
            Long machUutOid = loader.uutExists(uut.getName (), machSpace);
            Date now = new Date(new java.util.Date().getTime());
            Long targetUutOid;
            Long nextRev;
            // With no Mach UUT, a user UUT with two or more revisions gets a new Mach UUT row for
            // this one. A user UUT with only one revision has its own row moved to the Mach space.
            // Either way, the promoted revision becomes 1.
            if (machUutOid == null) {
                int count = loader.countRevs(userUutOid);
                if (count > 1) {
                    Long nextUutOid = loader.getNextUUTOid();
                    loader.insertUUT(nextUutOid, machSpace, uut.getName(), uut.getUutDescription(), now, username);
                    targetUutOid = nextUutOid;
                } else {
                    loader.updateUUTSpace(userUutOid);
                    targetUutOid = userUutOid;
                }
                nextRev = 1L; //Hard coded revision number since a Mach UUT with the same name as the promoted uut does not exist.
            }
            else { //Next revision after the highest existing Mach revision
                // Existing Mach revisions up to 4 make the promoted one 5, under the Mach UUT's
                // row.
                nextRev = loader.maxRevNumber(machUutOid) + 1L;
                targetUutOid = machUutOid;
            }
            Long userUutRevOid = loader.revisionExists(userUutOid, uut.getRevision());
            // The user's revision record is re-pointed at the target UUT with the new number.
            loader.updateRevRecord(targetUutOid, nextRev, userUutRevOid);
            // After moving into an existing Mach UUT, the user's UUT row is deleted once it has no
            // revisions left. The new-series branch never empties it.
            if (machUutOid != null) {
                int count = loader.countRevs(userUutOid);
                if (count == 0) {
                    loader.deleteUut(userUutOid);
                }
            }
            // One commit covers every loader statement above; the in-memory UUT is updated only
            // after it succeeds.
            connection.commit();
            reloadLoadFromRepository(properties);
            // The title, space, revision and status now match the stored record, for example
            // "Mach.Pump.5".
            title = ("Mach." + uut.getName() + "." + nextRev);
            setTitle(title);
            uut.setSpace(machSpace);
            uut.setRevision(nextRev.intValue());
            uut.setReleaseStatus ("Released");
            uutInDatabase = true;
            updatePromoteToProductionMenuItem();
            showMessage(null, MachLib.getMsg(SUCCESSFUL_PROMOTION), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
            // The loader's statements run before the failure are undone, so a later commit keeps
            // none.
            connection.rollback();
            showMessage(e, MachLib.getMsg(DATABASE_ERROR), PROMOTION_MESSAGE, PROMOTION_MESSAGE_TITLE);
        }
    }

    public void setChanged (boolean changed) {
        // Only a change to true goes through updateName, which stars the title. false only clears
        // the flag, and the title is reset by the next setTitle.
        if (changed) {
            updateName();
        }
        this.changed = changed;
    }

    void updateTitle (String uutDatabase) {
        // Stores the new database name and re-shows the bare title with it, so "u1.Pump.1" with
        // "test" gives "u1.Pump.1 - test".
        this.uutDatabase = uutDatabase;
        super.setTitle(title + " - " + uutDatabase);
    }

    @Override
    public void setTitle (String title) {
        // Every title goes through here, so the frame shows the bare title followed by " - " and
        // the database. The bare title is kept in the title field for updateName, promotion and
        // the deletion check.
        this.title = title;
        super.setTitle(title + " - " + uutDatabase);
    }

    private mxCell copyCell(mxCell oldCell) {
        // Builds a fresh cell with the palette cell's value, geometry and style, so each placement
        // adds its own cell to the graph.
        return new mxCell((String) oldCell.getValue(), oldCell.getGeometry(), oldCell.getStyle());
    }

    // Not thread safe.
    private void refreshUut () {
        // The first UUT after start, or after a return to the starting state, enables the menus
        // and builds the component palette.
        if (firstSelection) {
            firstSelectionToDo();
            firstSelection = false;
        }
        // The graph's component is added to the frame before any dialog, so it is in place when
        // the UUT information dialog opens.
        add(uutGraph.getJComponent());
        // A new UUT without a name opens the information dialog. If that dialog is closed while
        // the name is still empty, a closing event goes to the whole sandbox window, which runs
        // its windowClosing handler.
        if (uutInformationPrompt && (uutGraph.exportUUT().getName() == null
                || uutGraph.exportUUT().getName().isEmpty())) {
            UutInformation uutInformation = new UutInformation(uutGraph.exportUUT(), UutWindow.this);
            setTitle(MachLib.getMsg(SANDBOX_UUT_UNNAMED));
            uutInformation.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    if (uutGraph.exportUUT().getName() == null || uutGraph.exportUUT().getName().isEmpty()) {
                        UutWindow.this.dispatchEvent(new WindowEvent(UutWindow.this, WindowEvent.WINDOW_CLOSING));
                    }
                }
            });
            uutInformation.setVisible(true);
            // If nothing was changed by the time setVisible returns, the new UUT is dropped and
            // the window goes back to its starting state.
            if (!changed) {
                returnToStartingWindowFunctionality();
                return;
            }
            uutInformationPrompt = false;
            uutInDatabase = false;
        } else if (existingSave != null) {
            try {
                loadFile(existingSave);
                setChanged(false);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(UutWindow.this,
                        MachLib.getMsg(GENERIC_ERROR_LOADING,
                                existingSave.getName(),
                                e.getCause() != null ? e.getCause().getClass().getSimpleName() :
                                        "Unknown Cause. See error output in terminal."),
                        MachLib.getMsg(GENERIC_ERROR_TITLE_LOADING), JOptionPane.ERROR_MESSAGE);
                existingSave = null;
            }
            uutInDatabase = false;
        } else {
            uutInDatabase = true;
        }
        // Listeners are attached after loading, so loading itself does not reach setChanged.
        // setGraphState then records the loaded state as the baseline for confirmUutSaveState.
        reloadListeners();
        reloadFindComponentMenu();
        uutGraph.setGraphState();
        updatePromoteToProductionMenuItem();
        setVisible(true);
    }

    private void updatePromoteToProductionMenuItem () {
        // Promote is enabled for an admin when the UUT is stored and is not both titled in the
        // Mach space and Released. A stored "u1.Pump.1" enables it; a Released "Mach.Pump.2"
        // disables it. Non-admins never get it, and each call queries the admin table again.
        if (validateSandboxUserAdmin()) {
            uutExport.getMenuComponent(2).setEnabled(!(title.startsWith("Mach")
                    && "Released".equals(uutGraph.exportUUT().getReleaseStatus())) && uutInDatabase);
        } else {
            uutExport.getMenuComponent(2).setEnabled(false);
        }
    }

    private void reloadListeners() {
        // Every graph change stars the title and rebuilds the Find by Name list, so added or
        // removed nodes appear.
        uutGraph.setGraphListener(new MachUutGraph.GraphListener () {
            @Override
            public void graphModified() {
                setChanged(true);
                reloadFindComponentMenu();
            }
        });
        
        // Placement is one-shot. After an Add item arms it, the next click on the graph adds the
        // copied component at the click point and clears the selection, so a second click adds
        // nothing.
        fullUutGraph.getJComponent().addMouseListener(new MouseInputAdapter () {
            @Override
            public void mouseClicked (MouseEvent e) {
                if (canPlaceComponent) {
                    canPlaceComponent = false;
                    fullUutGraph.addNode(selectedCell, selectedComponent, e.getX(), e.getY());
                    selectedCell = null;
                    selectedComponent = null;
                    setChanged(true);
                }
            }
        });
    }

    private void getAvaialableComponents () {
        addComponentMenu.removeAll();
        // The TreeMap keeps the Add menu sorted by virtual name. When names collide and none is
        // from a PAM module, the first one seen stays. When several are from PAM modules, the last
        // of those stays.
        TreeMap<String, MachComponent> orderedComponents = new TreeMap<>();
        for (MachComponent component : fullUutGraph.getAvailableComponentsAndCells().keySet()) {
           String name = component.getVirtualName();
            //on a name collision, the component from a PAM module wins
            if (orderedComponents.get(name) == null) {
               orderedComponents.put(name, component);
            } else if (component.getModule().getName().startsWith("PAM")) {
               orderedComponents.put(name, component);
            }
        }
        for (String componentName : orderedComponents.keySet()) {
            JMenuItem item = new JMenuItem(componentName);
            MachComponent component = orderedComponents.get(componentName);
            item.setToolTipText(component.getDescription());
            item.addActionListener(new AbstractAction() {
                // The component and its palette cell are captured when the menu is built. Each
                // click stores copies of both, so the palette entries themselves never go onto the
                // graph, and it arms canPlaceComponent for the next click.
                MachComponent comp = component;
                mxCell compCell = fullUutGraph.getAvailableComponentsAndCells().get(comp);
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectedComponent = comp.copy();
                    selectedCell = copyCell(compCell);
                    canPlaceComponent = true;
                }
            });
            addComponentMenu.add(item);
        }
    }

    private void firstSelectionToDo () {
            // Enables every menu after File, then the File items except Exit, which is never
            // disabled. Finally it fills the Add menu from the new graph's palette.
            JMenuBar bar = getRootPane().getJMenuBar();
            for (int i = 1; i < bar.getComponentCount(); i++) {
                bar.getComponent(i).setEnabled(true);
            }
            enableFileMenuItems (true);
            getAvaialableComponents();
    }

    /**
     * Adds the UUT and Admin menus to the menu bar.
     * @param uutMenuBar the menu bar to add the menus to
     */
    public void addSandboxFunctionality (JMenuBar uutMenuBar) {
        //Creates our UUT menu item to be placed in the menu bar
        JMenu uut = new JMenu(MachLib.getMsg(MENU_UUT));

        
        //Creates a button to open a new UUT that will have to either be initialized or opened from file
        JMenuItem uutNew = new JMenuItem (MachLib.getMsg(MENU_NEW_UUT));
        // New asks about unsaved edits, drops the old graph component and builds an empty graph.
        // uutInformationPrompt makes refreshUut ask for the UUT's details, and clearing
        // existingSave keeps refreshUut from loading a file.
        uutNew.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent ae) {
                if (!confirmUutSaveState()) {
                    return;
                }
                removeUutGraphComponentFromWindow();
                uutInformationPrompt = true;
                uutGraph = newMachUutGraph();
                // newMachUutGraph always builds a MachJGraphXUutGraph, so this cast holds.
                fullUutGraph = (MachJGraphXUutGraph) uutGraph;
                uutGraph.setDragListener(getDragListener());
                existingSave = null;
                refreshUut();
            }
        });

        //Creates submenu called "Load existing UUT" to be placed in the UUT menu
        JMenu uutLoad = new JMenu (MachLib.getMsg(MENU_LOAD_UUT));
        uutLoadRepository = new JMenu (MachLib.getMsg(MENU_LOAD_UUT_REPO));
        uutLoadRepository.setAutoscrolls(true);
        JMenuItem uutLoadFile = new JMenuItem (MachLib.getMsg(MENU_LOAD_UUT_FILE));
        
        //Creates the functionality to our button that loads a UUT from a file
        uutLoadFile.addActionListener(new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (!confirmUutSaveState()) {
                    return;
                }
                JFileChooser chooser = new JFileChooser();
                setChooserDirectory (chooser);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.addChoosableFileFilter(new FileNameExtensionFilter(
                        MachLib.getMsg(FILE_DESCRIPTION),
                        "sandbox"));
                chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                chooser.showOpenDialog(UutWindow.this);
                if (chooser.getSelectedFile() != null) {
                    removeUutGraphComponentFromWindow();
                    System.out.println(chooser.getSelectedFile().getName() + " selected from file chooser");
                    try {
                        // existingSave is set before refreshUut, which makes refreshUut load this
                        // file.
                        existingSave = chooser.getSelectedFile();
                        uutGraph = newMachUutGraph();
                        fullUutGraph = (MachJGraphXUutGraph) uutGraph;
                        uutGraph.setDragListener(getDragListener());
                        refreshUut();
                        // refreshUut handles load errors itself, so the directory is remembered
                        // even when the file fails to load.
                        preferences.put(SANDBOX_DIRECTORY_KEY, chooser.getSelectedFile().getParent());
                    } catch (Exception ex) {
                        // Only failures outside refreshUut's own handling, such as building the
                        // graph, reach this dialog.
                        StringWriter error = new StringWriter();
                        ex.printStackTrace(new PrintWriter(error));
                        JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_LOADING,
                                chooser.getSelectedFile().getName(), error.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_LOADING),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // Both repository menus must exist before reloadLoadFromRepository fills them. mach is
        // already assigned, because this runs from setupWindow after the constructor's access
        // check.
        deleteUut = new JMenu (MachLib.getMsg(UUT_DELETE_REPO));
        deleteUut.setAutoscrolls(true);
        reloadLoadFromRepository(properties);
        uut.add (uutNew);
        uutLoad.add(uutLoadRepository);
        uutLoad.add(uutLoadFile);
        uut.add(uutLoad);
        uut.add (deleteUut);
        uutMenuBar.add (uut);
        //Creates admin menu
        JMenu admin = new JMenu (MachLib.getMsg(MENU_ADMIN));

        JMenu adminUutDatabase = new JMenu (MachLib.getMsg(MENU_ADMIN_UUT_DATABASE));
        admin.add (adminUutDatabase);
        // Database names are offered in alphabetical order, and each item's action command carries
        // its name to changeDatabaseRequest.
        Set<String> set = databases.keySet();
        String[] list = set.toArray(new String[0]);
        Arrays.sort(list);
        for (String l : list) {
            JMenuItem menuDb = new JMenuItem (l);
            adminUutDatabase.add(menuDb);
            menuDb.setActionCommand(l);
            menuDb.addActionListener(new ActionListener () {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeDatabaseRequest(e);
                }
            });
        }

        uutMenuBar.add (admin);
    }

    private void changeDatabaseRequest (ActionEvent e) {
        // The switch reinitializes the configuration and rebuilds the menus, so it runs on the
        // event thread. Picking the database already in use does nothing.
        String db = e.getActionCommand();
        if (db.equals(uutDatabase)) {
            return;
        }
        setRunnableCursor (Cursor.WAIT_CURSOR);
        // The mediator's own properties are overwritten with the chosen entry before the
        // configuration is reinitialized.
        setUutDatabase (db, mach.getMach().getMediator().getProperties(), false);
        updateTitle(uutDatabase);
        setRunnableCursor (Cursor.DEFAULT_CURSOR);
    }



    //Make the cursor spin without tying up a thread
    void setRunnableCursor (int cursor) {
        // Queues the cursor change, and the graph's busy flag, on the event thread, so the delete
        // thread can call this method.
        SwingUtilities.invokeLater(new CursorThread (cursor));
    }

    /**
     * Copies the settings of the given UUT database into the properties and,
     * unless this is the first time, reinitializes the configuration and
     * reloads the menus that list the UUTs that can be loaded or deleted.
     */
    private void setUutDatabase (String database, Properties properties, boolean firstTime) {
        // Copies values[0] through values[5] into the matching propertyKeys entries; the trailing
        // slot from the header line is not copied. An unknown name throws IllegalStateException
        // before any property changes.
        String[] values = databases.get(database);
        if (values == null) {
            throw new IllegalStateException("No UUT database configuration named " + database);
        }
        for (int i = 0; i < propertyKeys.length; i++) {
            properties.setProperty(propertyKeys[i], values[i]);
        }
        uutDatabase = database;
        if (firstTime) {
            //set UUT cache to false lest the first UUT cached is from the wrong database.
            properties.setProperty("com.britenor.mach.cache_uuts", "false");
        } else {
            // On a switch, the mediator's configuration is reinitialized, the tag is reapplied,
            // and the repository lists are rebuilt from the new database.
            MachMediator mediator = mach.getMach().getMediator();
            mediator.getConfigurationIO().initialize(mediator);
            mediator.getConfigurator().setTag(tag);
            reloadLoadFromRepository(properties);
            System.out.println("Set database " + database);
        }
    }

    //rebuilds the load and delete repository lists with the UUT names from the configurator
    private void reloadLoadFromRepository (Properties properties) {
        // The assert expects setTag to return null, and it is checked only when assertions are
        // enabled.
        Object o = mach.setTag(tag);
        assert o == null;
        uutLoadRepository.removeAll();
        deleteUut.removeAll();
        //Creates an array list that is dynamic sized that can hold the names of the uuts as Strings.
        ArrayList<String> strings = new ArrayList<>();
        //Stores the MachUUT names from the current database into load repository list
        for (String s : mach.getMach().getMediator().getConfigurator()
                .getUUTNames()) {
            // With user u1, "u1.Pump.1" and "Mach.Valve.2" are listed and "u2.Pump.1" is not; the
            // test is a plain prefix match on the whole name.
            if (!(s.startsWith(username) || s.startsWith("Mach"))) // only display UUTs belonging to current user or MACH
            continue;
            strings.add(s);
        }
        String[] V = new String[strings.size()];
        // The Load and Delete menus each get their own JList with the same names. ListMouse tells
        // them apart by the list's name, "Load" or "Delete".
        JList<String> list = new JList<> (strings.toArray(V));
        list.setName("Load");
        list.addMouseListener(new ListMouse (properties));
        JScrollPane scroll = new JScrollPane (list);
        //Adds a list object with all of the saved uuts from the current
        //database to a scroll box so they can be viewed easily
        uutLoadRepository.add (scroll);

        V = new String[strings.size()];
        list = new JList<> (strings.toArray(V)); 
        list.addMouseListener(new ListMouse (properties));
        list.setName ("Delete");
        scroll = new JScrollPane (list);
        deleteUut.add(scroll);
    }

    private void deleteUut(String uutName, Properties properties) {
       
        try {
            // Runs on DeleteThread, and only SQLExceptions are reported here, under the loading
            // error title.
            deleteUutImpl(uutName, properties);
        } catch (SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_LOADING,
                    uutName, e.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_LOADING),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void deleteUutImpl(final String uutName, final Properties properties) throws SQLException {
        // Any reply but Yes, including closing the dialog, cancels the deletion.
        int istat = JOptionPane.showConfirmDialog(this,
                MachLib.getMsg(CONFIRM_DELETE, uutName),
                MachLib.getMsg(CONFIRM_DELETE_TITLE), JOptionPane.YES_NO_OPTION);
        if (istat != JOptionPane.YES_OPTION) {
            return;
        }
        // Names have the form space.name.revision, so "u1.Pump.3" splits into "u1", "Pump" and
        // "3". Deleting from the Mach space needs a second Yes.
        String[] tokens = uutName.split("\\.");
        if ("Mach".equals(tokens[0])) {
            istat = JOptionPane.showConfirmDialog(
                    this,
                    MachLib.getMsg(REALLY_CONFIRM_DELETE, uutName),
                    MachLib.getMsg(REALLY_CONFIRM_DELETE_TITLE), JOptionPane.YES_NO_OPTION);
            if (istat != JOptionPane.YES_OPTION) {
                return;
            }
        }
        
        //checks whether the uut being deleted is the one currently shown
        final boolean deletingCurrentUut = title.contains(uutName);
        // setRunnableCursor queues the change, and the finally block queues the reset whether the
        // deletes succeed or not.
        setRunnableCursor (Cursor.WAIT_CURSOR);
        try {
            LoadSandboxUut loader = new LoadSandboxUut(mach.getMach().getMediator());
            // The UUT row is found by name and space, then the revision row by the third token
            // parsed as an integer. A non-numeric token throws NumberFormatException, which the
            // catch below rolls back and rethrows.
            Long uutOid = loader.uutExists(tokens[1], tokens[0]);
            assert uutOid != null;
            Long uutRevOid = loader.revisionExists(uutOid, Integer.parseInt(tokens[2]));
            // Rows are deleted in this order: expressions, aggregates, topologies, components, tag
            // link, revision, layout. The UUT row itself goes only when countRevs reports no
            // revisions left.
            loader.deleteUutRevExpressions(uutRevOid);
            loader.deleteUutRevAggregates(uutRevOid);
            loader.deleteUutRevTopologies(uutRevOid);
            loader.deleteUutRevComponents(uutRevOid);
            loader.deleteTagUut(uutRevOid);
            loader.deleteUutRev(uutRevOid);
            loader.deleteUutRevLayout(uutRevOid);
            int count = loader.countRevs(uutOid);
            if (count == 0) {
                loader.deleteUut(uutOid);
            }
            // There is one commit after all deletes. If a delete throws, the deletes are rolled
            // back and deleteUut shows the error.
            connection.commit();
        } catch (SQLException | RuntimeException e) {
            connection.rollback();
            throw e;
        } finally {
            setRunnableCursor (Cursor.DEFAULT_CURSOR);
        }

        // This runs on the delete thread, so the menus and dialogs are changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                reloadLoadFromRepository(properties);
                // If the deleted UUT is the one shown, its graph is also closed, without the
                // unsaved-changes prompt.
                if (deletingCurrentUut)
                {
                    returnToStartingWindowFunctionality();
                }
                JOptionPane.showMessageDialog(UutWindow.this,
                        MachLib.getMsg(UUT_DELETED, uutName),
                        MachLib.getMsg(UUT_DELETED_TITLE), JOptionPane.PLAIN_MESSAGE);
            }
        });
    }

    private boolean validateSandboxUserAdmin () {
        MachMediator mediator = mach.getMach().getMediator();
        // All whitespace is removed from the schema and a dot is appended, so " uut " gives
        // "uut.mach_users". A missing or blank schema leaves the table unqualified.
        String schema = mediator.getProperties().getProperty("com.britenor.mach.uut.schema");
        if (schema == null || schema.isBlank()) {
            schema = "";
        } else {
            schema = schema.replaceAll("\\s+","");
            schema+=".";
        }
        // The user is bound as a parameter, and any row with admin 'Y' means admin. A SQLException
        // is printed and counts as not admin.
        try (PreparedStatement ps = connection.prepareStatement("SELECT 'x' from "+schema+"mach_users where user_id = ? and admin = 'Y'")) {
            ps.setString(1, username);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private String processUutDatabaseConfigurations (String uutDatabaseFileName) {
        Path uutDatabaseFile = Paths.get(uutDatabaseFileName);
        // A missing file is only reported here. The read below then fails and is rethrown as
        // IllegalStateException, which ends construction.
        if (!Files.exists(uutDatabaseFile)) {
            System.err.println(MachLib.getMsg(NO_UUT_FILE, uutDatabaseFileName));
        }
        List<String> lines = null;
        try {
            lines = Files.readAllLines(uutDatabaseFile, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println(MachLib.getMsg(UUT_FILE_ERROR));
            throw new IllegalStateException(MachLib.getMsg(UUT_FILE_ERROR), e);
        }
        //remove blank lines and comments
        for (int i = lines.size()-1; i >= 0; i--) {
            String line = lines.get(i).trim();
            if (line.startsWith("#") || line.isEmpty()) {
                lines.remove(i);
            }
        }
        String defaultDatabase = "Not Specified";
        databases = new HashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // substring(8) drops "%Default", then commas and surrounding spaces go, so "%Default,
            // dev" yields "dev". This test comes first because the line also starts with %.
            if (lines.get(i).startsWith("%Default")) {
                defaultDatabase = lines.get(i).substring(8);
                defaultDatabase = defaultDatabase.replace(",","").trim();
            } else if (line.startsWith("%")) {
                // A header "%dev,extra" gives the name "dev" and stores "extra" in the trailing
                // slot. A header without a comma makes tokens[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] tokens = line.substring(1).split(",");
                String name = tokens[0];
                String[] values = new String[propertyKeys.length+1];
                values[propertyKeys.length] = tokens[1];
                // The next six lines are split on runs of spaces into key and value, and each
                // value lands at its key's index, so their order within the block is free. A
                // key-only schema line gives an empty schema, and an unknown key leaves its slot
                // null.
                for (int j = 0; j < propertyKeys.length; j++) {
                    line = lines.get(i+j+1);
                    tokens = line.split(" +");
                    for (int k = 0; k < propertyKeys.length; k++) {
                        if (tokens[0].equals(propertyKeys[k])) {
                            if (tokens.length == 1 && "com.britenor.mach.uut.schema".equals(propertyKeys[k])) {
                                // no schema is OK, so set to empty string instead of null.
                               values[k] = "";
                            }
                            else {
                                values[k] = tokens[1];
                            }
                            break;
                        }
                    }
                }
                databases.put(name, values);
                // Skips the six setting lines just read; the loop's own increment then moves past
                // the last of them.
                i = i+propertyKeys.length;
            } else {
                // Lines outside a block that do not start with % are reported and skipped.
                System.err.println("Unrecognized line: " + line);
            }
        }
        return defaultDatabase;
    }

    private boolean confirmUutSaveState() {
        // With no graph, or no change shown by either changed or getGraphState, the caller goes on
        // at once. Otherwise the user must agree to discard.
        if (uutGraph != null) {
            if (!changed && !uutGraph.getGraphState()) {
                return true;
            } else if (confirmExitWithoutSaving()) {
                return true;
            }
            return false;
        }
        return true;
    }

    private boolean confirmExitWithoutSaving() {
        // Yes means discard; No, or closing the dialog, keeps the UUT open.
        return JOptionPane.showConfirmDialog(UutWindow.this,
                                MachLib.getMsg(UNSAVED_DOCUMENT, getTitle()),
                                MachLib.getMsg(UNSAVED_DOCUMENT_TITLE),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void returnToStartingWindowFunctionality() {
        // The graph component is removed before uutGraph is cleared, since removal goes through
        // it. setChanged(false) skips updateName, which would read the now-null graph.
        removeUutGraphComponentFromWindow();
        uutGraph = null;
        uutInDatabase = false;
        existingSave = null;
        firstSelection = true;
        uutInformationPrompt = false;
        enableFileMenuItems(false);
        uutEdit.setEnabled(false);
        uutExport.setEnabled(false);
        uutDataSet.setEnabled(false);
        viewMenu.setEnabled (false);
        componentsMenu.setEnabled (false);
        setChanged(false);
        setTitle(MachLib.getMsg(SANDBOX_FRAME_NAME));
        repaint();
    }

    private void enableFileMenuItems(boolean enabled) {
        // Stops one short of the last item, Exit, so with seven items, indexes 0 to 5 change.
        for (int i = 0; i < uutFile.getMenuComponentCount() - 1; i++) {
            JMenuItem jmi = (JMenuItem) uutFile.getMenuComponent(i);
            jmi.setEnabled(enabled);
        }
    }

    private void removeUutGraphComponentFromWindow() {
        // Only the graph's component leaves the frame; uutGraph itself is kept until the caller
        // replaces or clears it.
        if (uutGraph != null) {
            remove(uutGraph.getJComponent());
        }
    }

    private void setChooserDirectory(JFileChooser chooser) {
        // Starts in the last directory a sandbox file was loaded from. It falls back to the home
        // directory when none is stored or the stored one no longer exists.
        String userHome = System.getProperty("user.home");
        String directoryName = preferences.get (SANDBOX_DIRECTORY_KEY, userHome);
        File directory = new File (directoryName);
        if (!directory.exists()) {
            directory = new File (userHome);
        }
        chooser.setCurrentDirectory(directory);
    }

    private MachUutGraph newMachUutGraph() {
        // Every call builds a fresh, empty graph over all components mach knows, with null as its
        // second argument and this window as its last.
        return new MachJGraphXUutGraph(this.mach.getAllComponents(), null, this.mach, this);
    }

    public MachJGraphXUutGraph getFullUutGraph(){return this.fullUutGraph;}

    public MachDragListener getDragListener(){return this.dragListener;}

    private class PromoteThread extends Thread {
        @Override
        public void run() {
            // Runs promoteToProduction off the event thread, so the dialogs it shows are opened
            // from this thread.
            promoteToProduction();
        }
    }

    private class CursorThread implements Runnable {
        private final int cursor;
        CursorThread (int cursor) {
            this.cursor = cursor;
        }
        @Override
        public void run() {
            // Sets the frame cursor and marks the graph busy only for the wait cursor, so the
            // default cursor clears the busy flag.
            setCursor (Cursor.getPredefinedCursor(cursor));
            if (uutGraph != null) {
                uutGraph.setBusy(cursor == Cursor.WAIT_CURSOR);
            }
        }
    }

    public class ListMouse extends MouseAdapter
    {
        

        public ListMouse (Properties properties ) {
            // Replaces the window's properties with the given object; the click handling below
            // uses that field.
            UutWindow.this.properties = properties;
        }

        @Override
        public void mouseClicked(final MouseEvent e)
        {
            
            // uutName starts as a placeholder, so the error dialog names something even when the
            // failure comes before a selection is read.
            uutName = "No uut selected";
            try {
            if (!confirmUutSaveState()) {
                return;
            }
            // A click anywhere on either list acts at once on its selected name.
            JList<String> list = (JList) e.getComponent();
            uutName = list.getSelectedValue();

            // Delete runs on its own thread, which asks for confirmation there.
            if ("Delete".equals(list.getName())) {
                Thread t = new DeleteThread(uutName, properties);
                t.start();
            } else {
                removeUutGraphComponentFromWindow();
                // Clearing the menu selection closes the open popup before the UUT loads.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                uutGraph = newMachUutGraph();
                fullUutGraph = (MachJGraphXUutGraph) uutGraph;
                uutGraph.setDragListener(getDragListener());
                existingSave = null;
                // The UUT and its layout come from the datastore by full name. The graph state is
                // recorded here and again by refreshUut after it attaches listeners.
                uutGraph.setUUT (mach.getMachUUT(uutName), mach.getMachUUTLayout(uutName));
                uutGraph.setGraphState();
                //Sets the window title to the uut name that was specified
                setTitle(uutName);
                
                //Refreshes the window with all of the uut information
                refreshUut();
                
            }
            // Runs after both branches. For Delete, it clears changed on the open UUT, which
            // confirmUutSaveState had already let the user discard.
            setChanged(false);
            } catch (Exception ex) {
                // The stack trace is printed to standard error; the dialog shows only the
                // exception text.
                StringWriter error = new StringWriter();
                ex.printStackTrace(new PrintWriter(error));
                ex.printStackTrace();
                JOptionPane.showMessageDialog(UutWindow.this, MachLib.getMsg(GENERIC_ERROR_LOADING,
                        uutName, ex.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE_LOADING),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Carries the chosen name and properties to deleteUut, off the event thread.
     */
    private class DeleteThread extends Thread {
        private final String uutName;
        private final Properties properties;
        DeleteThread (String uutName, Properties properties) {
            this.uutName = uutName;
            this.properties = properties;
        }
        @Override
        public void run() {
            deleteUut (uutName, properties);
        }
    }
}
