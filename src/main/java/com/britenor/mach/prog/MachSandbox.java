/*
 * Builds the Swing sandbox window in which an authenticated user picks a UUT database
 * configuration, creates UUTs, loads them from the repository or from a .sandbox file, and deletes
 * repository UUTs. main authenticates the user into the static username and passes the
 * command-line arguments to the constructor. The constructor parses the database list file into
 * databases, copies the default configuration into the Properties before they reach Mach, then
 * builds the menus and the component pick list. Handlers share mach, uutGraph and a single
 * uutWindow, and open a new window only while none is visible. Switching databases rebuilds the
 * stored "uut_connection" and repopulates the repository submenus.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachUutGraph;
import com.britenor.mach.configs.LoadSandboxUut;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.sandbox.jgraphx.MachJGraphXUutGraph;
import com.britenor.mach.util.MachLib;
import com.mxgraph.swing.util.mxGraphTransferable;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * A GUI to work within the Mach sandbox.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachSandbox {
    /**
     * Each constant is a bundle key passed to MachLib.getMsg, and the annotation holds the English
     * text for that key.
     */
    @I18NMessage("Mach Sandbox")
    public static final String SANDBOX_FRAME_NAME = "MachSandbox.frameName";

    @I18NMessage("File")
    public static final String MENU_FILE = "MachSandbox.menuFile";
    @I18NMessage("Exit")
    public static final String MENU_EXIT = "MachSandbox.menuExit";
    @I18NMessage("UUT")
    public static final String MENU_UUT = "MachSandbox.menuUUT";
    
    @I18NMessage("New blank UUT")
    public static final String MENU_NEW_UUT = "MachSandbox.menuNewUUT";
    
    @I18NMessage("Admin")
    public static final String MENU_ADMIN = "MachSandbox.menuAdmin";
    
    @I18NMessage("Control release status")
    public static final String MENU_ADMIN_CONTROL = "MachSandbox.menuAdminControl";

    @I18NMessage("Modify access list")
    public static final String MENU_ADMIN_MODIFY = "MachSandbox.menuAdminModify";
    
    @I18NMessage("Change UUT database")
    public static final String MENU_ADMIN_UUT_DATABASE = "MachSandbox.menuAdminUUTDatabase";
    
    @I18NMessage("Help")
    public static final String MENU_HELP = "MachSandbox.menuHelp";
    
    @I18NMessage("Manual")
    public static final String MENU_HELP_MANUAL = "MachSandbox.menuHelpManual";
    @I18NMessage("About")
    public static final String MENU_HELP_ABOUT = "MachSandbox.menuHelpAbout";

    @I18NMessage("Load existing UUT")
    public static final String MENU_LOAD_UUT = "MachSandbox.menuLoadUUT";
    @I18NMessage("From repository")
    public static final String MENU_LOAD_UUT_REPO = "MachSandbox.menuLoadUUTRepo";
    @I18NMessage("Delete repository UUT")
    public static final String UUT_DELETE_REPO = "MachSandbox.menuDeleteUUTRepo";
    @I18NMessage("From file")
    public static final String MENU_LOAD_UUT_FILE = "MachSandbox.menuLoadUUTFile";
    
    @I18NMessage("Component")
    public static final String MENU_COMPONENT = "MachSandbox.menuComponent";
    @I18NMessage("New")
    public static final String MENU_COMPONENT_NEW = "MachSandbox.menuComponentNew";
    @I18NMessage("Open")
    public static final String MENU_COMPONENT_OPEN = "MachSandbox.menuComponentOpen";
    @I18NMessage("Promote to production")
    public static final String MENU_COMPONENT_PROMOTE = "MachSandbox.menuComponentPromote";

    @I18NMessage("Module")
    public static final String MENU_MODULE = "MachSandbox.menuModule";
    @I18NMessage("New")
    public static final String MENU_MODULE_NEW = "MachSandbox.menuModuleNew";
    @I18NMessage("Open")
    public static final String MENU_MODULE_OPEN = "MachSandbox.menuModuleOpen";
    @I18NMessage("Promote to production")
    public static final String MENU_MODULE_PROMOTE = "MachSandbox.menuModulePromote";

    @I18NMessage("Mach sandbox file")
    public static final String FILE_DESCRIPTION = "MachSandbox.fileDescription";
    /**
     * Placeholder {0} gets the file or UUT name and {1} gets the error text, which is either a
     * full stack trace or an exception's toString, depending on the caller.
     */
    @I18NMessage("The following error occurred while attempting to load {0}: {1}")
    public static final String GENERIC_ERROR = "MachSandbox.genericLoadingError";
    @I18NMessage("Argument 2, the UUT database configuration file does not exist: {0}")
    public static final String NO_UUT_FILE = "MachSandbox.noUUTFile";
    @I18NMessage("Error reading the UUT database configuration file.")
    public static final String UUT_FILE_ERROR = "MachSandbox.UUTFileError";
    
    @I18NMessage("Error loading document")
    public static final String GENERIC_ERROR_TITLE = "MachSandbox.genericErrorTitle";
    @I18NMessage("This program requires 2 command line arguments: a Mach tag name, uut database list file, QA directory.")
    public static final String PROGRAM_REQUIREMENTS = "MachSandbox.programRequirements";

    @I18NMessage("About")
    public static final String HELP_ABOUT = "MachSandbox.helpAbout";
    /**
     * {0} receives System.lineSeparator(), so the revision appears on its own line.
     */
    @I18NMessage("Mach Sandbox{0}Revision: {1}")
    public static final String HELP_INFORMATION = "MachSandbox.helpInformation";
    @I18NMessage("Exception occurred while displaying manual")
    public static final String MANUAL_ERROR = "MachSandbox.manualError";
    @I18NMessage("AWT Desktop resource not supported")
    public static final String AWT_DESKTOP_RESOURCE_NOT_SUPPORTED = "MachSandbox.AWTDesktopResourceNotSupported";

    @I18NMessage("An Unknown Error Occurred")
    public static final String UNKNOWN_ERROR = "MachSandbox.unknownError";
    
    @I18NMessage("UUT Deleted")
    public static final String UUT_DELETED_TITLE = "MachSandbox.uutDeletedTitle";
    @I18NMessage("UUT {0} successfully deleted")
    public static final String UUT_DELETED = "MachSandbox.uutDeleted";

    @I18NMessage("Are you sure you want to delete {0}?")
    public static final String CONFIRM_DELETE = "MachSandbox.confirmDelete";
    @I18NMessage("Confirm Deletion")
    public static final String CONFIRM_DELETE_TITLE = "MachSandbox.confirmDeleteTitle";

    @I18NMessage("Are you REALLY sure you want to delete Mach UUT {0}}?")
    public static final String REALLY_CONFIRM_DELETE = "MachSandbox.reallyConfirmDelete";
    @I18NMessage("Re-confirm Deletion")
    public static final String REALLY_CONFIRM_DELETE_TITLE = "MachSandbox.reallyConfirmDeleteTitle";

    @I18NMessage("Not able to validate user")
    public static final String UNKNOWN_USER_TITLE = "MachSandbox.unknowUserTitle";
    @I18NMessage("Not able to validate user. Contact administrator for permission.")
    public static final String UNKNOWN_USER = "MachSandbox.unknowUser";
    
    /**
     * Set from the third argument, args[2]. The constructor only checks that the directory exists
     * and reports to stderr when it does not.
     */
    File qaByUut;
    /**
     * Maps a configuration name to its values. Entries 0 to 5 line up with propertyKeys, and the
     * last entry holds the second token of the configuration's header line. Filled by
     * processUUTDatabaseConfigurations.
     */
    Map<String, String[]> databases;
    private JFrame sandboxGUI;
    private MachUutGraph uutGraph;
    private Mach mach;
    /**
     * Holds at most one live UUT window. Every opener first checks that this is null or not
     * visible.
     */
    private UutWindow uutWindow;
    /**
     * Both submenus are emptied and refilled by reloadLoadFromRepository whenever the tag or the
     * database changes.
     */
    private JMenu uutLoadRepository;
    private JMenu deleteUUT;
    /**
     * Name of the active configuration. It starts as the %Default name and is replaced by
     * setUUTDatabase.
     */
    private String uutDatabase;
    /**
     * Last name chosen in a repository list. It is preset to a placeholder so that an error dialog
     * still has a name if the lookup fails.
     */
    private String uutName;
    private String tag;
    /**
     * Static because main fills it before any instance exists. reloadLoadFromRepository uses it to
     * filter UUT names, and validateSandboxUserAdmin uses it as the query parameter.
     */
    private static String username;
    /**
     * Index i here pairs with values[i] in databases. Each configuration block in the list file
     * must supply exactly this many property lines, in any order.
     */
    private String[] propertyKeys = {
        "com.britenor.mach.uut_driver_class", 
        "com.britenor.mach.uut_keep_alive_minutes", 
        "com.britenor.mach.uut_url", 
        "com.britenor.mach.uut_login", 
        "com.britenor.mach.uut_password",
        "com.britenor.mach.uut.schema"
    };

    /**
     * Initializes the GUI
     */
    public MachSandbox(Properties p, String[] args) {
        // Argument order is 0 the tag, 1 the database list file, 2 the QA directory. With fewer
        // than three arguments this indexing throws, and main's catch shows the error dialog.
        qaByUut = new File(args[2]);
        if (!qaByUut.exists()) {
            System.err.println("Argument 3, qa by uut directory, does not exist.");
        }
        tag = args[0];
                
        // Must run before setUUTDatabase, because it fills databases. It returns the name from the
        // %Default line.
        uutDatabase = processUUTDatabaseConfigurations(args[1]);
        // firstTime is true here because the other branch uses mach, which is created only on the
        // next step. This call also fills p before Mach receives it.
        setUUTDatabase(uutDatabase, p, true);
        
        mach = new Mach(p);
        // On denial, Mach is closed before throwing, so main's handler reports the message without
        // an open Mach left behind.
        if (! mach.isApplicationAccessPermitted("MachSandbox", "Retrieve")) {
            String deniedMessage = "Application access denied: " + mach.getPermissionDeniedMessage();
            System.err.println(deniedMessage);
            mach.close();
            throw new IllegalStateException(deniedMessage);
        }
        
        // Read once and captured by the Manual handler. A missing property surfaces here, during
        // construction.
        final String helpManualPath = MachLib.getRequiredProperty("com.britenor.mach.sandbox.manual_path", p);
        
        
        // The title carries the active database name, and changeDatabaseRequest rewrites it after
        // a switch.
        sandboxGUI = new JFrame(MachLib.getMsg(SANDBOX_FRAME_NAME) + " - " + uutDatabase);
        sandboxGUI.setSize(300, 500);
                
        JMenuBar menuBar = new JMenuBar();        
        JMenu file = new JMenu(MachLib.getMsg(MENU_FILE));
        JMenuItem fileExit = new JMenuItem(MachLib.getMsg(MENU_EXIT));
        fileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Dispatches WINDOW_CLOSING instead of disposing, so Exit runs the same
                // windowClosing checks as the title-bar close button.
                sandboxGUI.dispatchEvent(new WindowEvent(sandboxGUI, WindowEvent.WINDOW_CLOSING));
            }
        });
        file.add(fileExit);
        menuBar.add(file);
        
        JMenu uut = new JMenu(MachLib.getMsg(MENU_UUT));
        final JMenuItem uutNew = new JMenuItem(MachLib.getMsg(MENU_NEW_UUT));
        uutNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (uutWindow == null || !uutWindow.isVisible()) {
                    uutWindow = new UutWindow(uutGraph, mach, true, MachSandbox.this, uutDatabase, p, username);
                    uutWindow.setVisible(true);
                }
            }
        });
        
        final JMenu uutLoad = new JMenu(MachLib.getMsg(MENU_LOAD_UUT));
        // Enablement is recomputed each time the UUT menu is pressed, so New and Load are disabled
        // while a UUT window is visible. The Delete submenu is not toggled.
        uut.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (uutWindow == null || !uutWindow.isVisible()) {
                    uutNew.setEnabled(true);
                    uutLoad.setEnabled(true);
                } else {
                    uutNew.setEnabled(false);
                    uutLoad.setEnabled(false);                    
                }
            }
        });
        
        uutLoadRepository = new JMenu(MachLib.getMsg(MENU_LOAD_UUT_REPO));
        uutLoadRepository.setAutoscrolls(true);
        JMenuItem uutLoadFile = new JMenuItem(MachLib.getMsg(MENU_LOAD_UUT_FILE));


        uutLoadFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (uutWindow == null || !uutWindow.isVisible()) {
                    JFileChooser chooser = new JFileChooser();
                    // Removing the accept-all filter leaves the sandbox filter at index 0, which
                    // the next lines select, so only files ending in .sandbox are offered.
                    chooser.setAcceptAllFileFilterUsed(false);
                    chooser.addChoosableFileFilter(new FileNameExtensionFilter(MachLib.getMsg(FILE_DESCRIPTION), "sandbox"));
                    chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                    chooser.showOpenDialog(sandboxGUI);
                    if (chooser.getSelectedFile() == null) {
                        return;
                    }
                    System.out.println(chooser.getSelectedFile().getName() + " selected from file chooser");
                    try {
                        uutWindow = new UutWindow(uutGraph, chooser.getSelectedFile(), mach, MachSandbox.this, uutDatabase, p, username);
                        uutWindow.setVisible(true);
                    } catch (Exception ex) {
                        StringWriter error = new StringWriter();
                        ex.printStackTrace(new PrintWriter(error));
                        JOptionPane.showMessageDialog(sandboxGUI, MachLib.getMsg(GENERIC_ERROR, 
                                chooser.getSelectedFile().getName(), error.toString()), 
                                MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.OK_OPTION);
                    }
                }
            }
        });
        
        deleteUUT = new JMenu(MachLib.getMsg(UUT_DELETE_REPO));
        deleteUUT.setAutoscrolls(true);
        
        // Needs mach, uutLoadRepository and deleteUUT to exist already, which is why it comes
        // after all three are created.
        reloadLoadFromRepository(p);
        
        uut.add(uutNew);
        uutLoad.add(uutLoadRepository);
        uutLoad.add(uutLoadFile);
        uut.add(uutLoad);
        uut.add(deleteUUT);
        menuBar.add(uut);
        
        JMenu component = new JMenu(MachLib.getMsg(MENU_COMPONENT));
        JMenuItem componentNew = new JMenuItem(MachLib.getMsg(MENU_COMPONENT_NEW));
        JMenuItem componentOpen = new JMenuItem(MachLib.getMsg(MENU_COMPONENT_OPEN));
        JMenuItem componentPromote = new JMenuItem(MachLib.getMsg(MENU_COMPONENT_PROMOTE));
        component.add(componentNew);
        component.add(componentOpen);
        component.add(componentPromote);
        menuBar.add(component);
        // The Component and Module menus are built disabled, and no listeners are attached to
        // their items here.
        component.setEnabled(false);
        componentNew.setEnabled(false);
        componentPromote.setEnabled(false);
        
        JMenu module = new JMenu(MachLib.getMsg(MENU_MODULE));
        JMenuItem moduleNew = new JMenuItem(MachLib.getMsg(MENU_MODULE_NEW));
        JMenuItem moduleOpen = new JMenuItem(MachLib.getMsg(MENU_MODULE_OPEN));
        JMenuItem modulePromote = new JMenuItem(MachLib.getMsg(MENU_MODULE_PROMOTE));
        module.add(moduleNew);
        module.add(moduleOpen);
        module.add(modulePromote);
        menuBar.add(module);
        module.setEnabled(false);
        
        JMenu admin = new JMenu(MachLib.getMsg(MENU_ADMIN));
        JMenu adminUUTDatabase = new JMenu(MachLib.getMsg(MENU_ADMIN_UUT_DATABASE));
        admin.add(adminUUTDatabase);
        
        // Names are sorted because HashMap key order is unspecified, so the menu lists the
        // databases alphabetically.
        Set<String> set = databases.keySet();
        String[] list = set.toArray(new String[0]);
        Arrays.sort(list);
        for(String l : list) {
        	JMenuItem menuDB = new JMenuItem(l);
        	adminUUTDatabase.add(menuDB);
        	// The action command carries the database name, and changeDatabaseRequest reads it
        	// back with getActionCommand.
        	menuDB.setActionCommand(l);
        	menuDB.addActionListener(new ActionListener() {
        		@Override
        		public void actionPerformed(ActionEvent e) {
        			changeDatabaseRequest(e);
        		}	
        	});
        }
        menuBar.add(admin);
        
        JMenu help = new JMenu(MachLib.getMsg(MENU_HELP));
        JMenuItem helpManual = new JMenuItem(MachLib.getMsg(MENU_HELP_MANUAL));

        helpManual.addActionListener(new ActionListener() {
        	@Override
        	 public void actionPerformed(ActionEvent ae) {
        		// Desktop.open hands the file to the platform's default application. Any exception
        		// is shown with its message, and a platform without Desktop support gets its own
        		// dialog.
        		File manual = new File(helpManualPath);
        		if(Desktop.isDesktopSupported()) { 
        			try { 
        				Desktop.getDesktop().open(manual); 
        			} catch(Exception ex) { 
        				JOptionPane.showMessageDialog(sandboxGUI, MachLib.getMsg(MANUAL_ERROR) + ": " + ex.getMessage(), 
        						MachLib.getMsg(MANUAL_ERROR), JOptionPane.OK_OPTION);
        			} 
        		} else { 
        			JOptionPane.showMessageDialog(sandboxGUI, 
        					MachLib.getMsg(AWT_DESKTOP_RESOURCE_NOT_SUPPORTED), 
        					MachLib.getMsg(AWT_DESKTOP_RESOURCE_NOT_SUPPORTED), JOptionPane.OK_OPTION); 
        		}
        	}
        });
        
        JMenuItem helpAbout = new JMenuItem(MachLib.getMsg(MENU_HELP_ABOUT));
        helpAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JOptionPane.showMessageDialog(sandboxGUI, 
                        MachLib.getMsg(HELP_INFORMATION, System.lineSeparator(), mach.getRevisionNumber()),
                        MachLib.getMsg(HELP_ABOUT), JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        help.add(helpManual);
        help.add(helpAbout);
        
        menuBar.add(help);
        
        sandboxGUI.setJMenuBar(menuBar);
        
        // Created after the menus and built from every component Mach returns. This one graph is
        // passed to every UutWindow, and its pick list becomes the frame's content.
        uutGraph = new MachJGraphXUutGraph(mach.getAllComponents(), new ComponentWindow(sandboxGUI), mach);
        sandboxGUI.add(uutGraph.getPickList());
        
        // The sandbox first asks a visible UUT window to close. If that window is still visible
        // afterwards, the sandbox stays open; otherwise the frame is disposed and Mach closed.
        sandboxGUI.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if(uutWindow != null && uutWindow.isVisible()) {
                    uutWindow.dispatchEvent(new WindowEvent(uutWindow, WindowEvent.WINDOW_CLOSING));
                }
                if (uutWindow == null || !uutWindow.isVisible()) {
                    e.getWindow().dispose();
                    mach.close();
                }
            }
        });
        
        // With DO_NOTHING_ON_CLOSE, the listener above alone decides whether the frame is
        // disposed.
        sandboxGUI.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }
    
    /**
     * Switches databases on the event thread. Selecting the current database again does nothing.
     */
    private void changeDatabaseRequest(ActionEvent e) {
        String db = e.getActionCommand();
        if (db.equals(uutDatabase)) {
            return;
        }
        // The cursor changes are posted with invokeLater, so they run on the event thread after
        // this handler returns, in the order posted.
        setCursor(Cursor.WAIT_CURSOR);
        // Takes the properties from the mediator, not from the constructor's parameter. The work
        // includes closing and reopening the UUT connection and rebuilding both repository
        // submenus.
        setUUTDatabase(db, mach.getMach().getMediator().getProperties(), false);
        sandboxGUI.setTitle(MachLib.getMsg(SANDBOX_FRAME_NAME) + " - " + uutDatabase);
        // The title is updated whenever a UutWindow exists, even a hidden one.
        if (uutWindow != null) {
            uutWindow.updateTitle(uutDatabase);
        }
        setCursor(Cursor.DEFAULT_CURSOR);
    }
    
    /**
     * Can be called from any thread, including DeleteThread, because the change itself runs on the
     * event dispatch thread.
     */
    void setCursor(int cursor) {
        SwingUtilities.invokeLater(new CursorThread(cursor));
    }
    
    private class CursorThread implements Runnable {
        private int cursor;
        CursorThread(int cursor) {
            this.cursor = cursor;
        }
        
        public void run() {
            sandboxGUI.setCursor(Cursor.getPredefinedCursor(cursor));
            // The busy flag on the graph is set only when a UutWindow exists. A WAIT_CURSOR value
            // sets it to true, and any other cursor clears it.
            if (uutWindow != null) {
                uutWindow.setCursor(Cursor.getPredefinedCursor(cursor));
                uutGraph.setBusy(cursor == Cursor.WAIT_CURSOR);
            }
        }
    }
    
    /**
     * Copies values[0..5] into the matching propertyKeys entries, so values[2] becomes
     * com.britenor.mach.uut_url. The header's second token, stored last, is not copied. An unknown
     * name throws before anything is changed.
     */
    private void setUUTDatabase(String database, Properties p, boolean firstTime) {
        String[] values = databases.get(database);
        if (values == null) {
            throw new IllegalStateException("No UUT database configuration named " + database);
        }
        for (int i = 0; i < propertyKeys.length; i++) {
            p.setProperty(propertyKeys[i], values[i]);
        }
        uutDatabase = database;
        if (firstTime) {
            // On the first call Mach does not exist yet, so the only extra step is turning off UUT
            // caching in the properties.
            p.setProperty("com.britenor.mach.cache_uuts", "false");
        } else {
            // On a switch, the old "uut_connection" is closed, and a close failure is only
            // printed. A new read-uncommitted connection is then stored under the same key before
            // configuration IO is reinitialized. After that the tag is reapplied and the menus are
            // rebuilt.
            Connection connection  = (Connection) mach.getGeneralStorage().get("uut_connection");
            try {
            	connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

            MachMediator mediator = mach.getMach().getMediator();
            connection = MachLib.constructGenericConnection(mediator, "uut", 
                    Connection.TRANSACTION_READ_UNCOMMITTED, "uut_connection");
            mediator.getConfigurationIO().initialize(mediator);
            mediator.getConfigurator().setTag(tag);
            reloadLoadFromRepository(p);
            System.out.println("Set database " + database);
        }

    }
    
    /**
     * Parses the list file and returns the %Default name. Example: "%Default, dev" becomes "dev".
     * A header "%dev,x" followed by six lines such as "com.britenor.mach.uut_url someurl" yields
     * databases["dev"] with the six values and "x" last.
     */
    private String processUUTDatabaseConfigurations(String uutDatabaseFileName) {
        Path uutDatabaseFile = Paths.get(uutDatabaseFileName);
        if (!Files.exists(uutDatabaseFile)) {
            System.err.println(MachLib.getMsg(NO_UUT_FILE, uutDatabaseFileName));
        }
        
        List<String> lines = null;
        try {
            // A missing file is only reported above, and the read then fails here and is rethrown
            // as IllegalStateException.
            lines = Files.readAllLines(uutDatabaseFile, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println(MachLib.getMsg(UUT_FILE_ERROR));
            throw new IllegalStateException(MachLib.getMsg(UUT_FILE_ERROR), e);
        }
        
        //Remove any line starting with a # is a comment, or a blank line
        for(int i = lines.size()-1; i >= 0; i--) {
            String line = lines.get(i).trim();
            if (line.startsWith("#") || line.isEmpty()) {
                lines.remove(i);
            }
        }
        
        // If no %Default line appears, this name is returned, and setUUTDatabase throws unless a
        // configuration has exactly that name.
        String defaultDatabase = "Not Specified";
        databases = new HashMap<>();
        

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            
            // Tested before the generic % branch, because "%Default" also starts with %.
            // substring(8) drops those eight characters, and commas and surrounding spaces are
            // then removed.
            if (lines.get(i).startsWith("%Default")) { //Default property
                defaultDatabase = lines.get(i).substring(8);
                defaultDatabase = defaultDatabase.replace(",", "").trim();
            } else if (line.startsWith("%")) { //always starts with a %
                // Tokens are used as split, without trimming. A header needs at least one comma,
                // or tokens[1] throws.
                String[] tokens = line.substring(1).split(",");
                String name = tokens[0]; //first token is the name of the uut database
                String[] values = new String[propertyKeys.length + 1]; //one extra for the second token
                values[propertyKeys.length] = tokens[1]; //second token
                
                //Iterate through all of the following properties
                for(int j = 0; j < propertyKeys.length; j++) {
                    // Reads exactly the next six lines, splitting each on runs of spaces. Too few
                    // remaining lines throws, and a key that never appears leaves its slot null. A
                    // schema line with no value yields an empty string.
                    line = lines.get(i + j +1);
                    tokens = line.split(" +");
                    for(int k = 0; k < propertyKeys.length; k++) {
                        if(tokens[0].equals(propertyKeys[k])) {
                            if(tokens.length == 1 
                                    && propertyKeys[k].equals("com.britenor.mach.uut.schema")) {
                                values[k] = "";
                            } else {
                                //The value is the second token on the line
                                values[k] = tokens[1];
                            }
                            break;
                        }
                    }
                }
                // A repeated configuration name replaces the earlier entry.
                databases.put(name, values);
                //Jump ahead to avoid println message and reprocessing
                i += propertyKeys.length;
            } else {
                System.err.println("Unrecognized line: " + line);
            }
        }
        
        return (defaultDatabase);
    }
    
    /**
     * The constructor only builds the frame, and this call makes it visible.
     */
    public void execute() {
        sandboxGUI.setVisible(true);
    }
    
    /**
     * Reapplies the tag, then lists only UUT names starting with the username or with "Mach". For
     * user abc, "abc.Pump.2" and "Mach.Pump.3" are shown, and other users' UUTs are hidden.
     */
    void reloadLoadFromRepository(Properties properties) {
        Object result = mach.setTag(tag);
        // Checked only when assertions are enabled, so the result is otherwise ignored.
        assert result == null;
        
        uutLoadRepository.removeAll();
        deleteUUT.removeAll();
        ArrayList<String> strings = new ArrayList<>();
        
        for(String s : mach.getMach().getMediator().getConfigurator().getUUTNames()) {
            if(s.startsWith(username) || s.startsWith("Mach")) {
                strings.add(s);
            }
        }
        
        // The Load and Delete lists hold the same names. Their component names, "Load" and
        // "Delete", are what ListMouse reads to choose an action.
        JList<String> list = new JList<>(strings.toArray(new String[strings.size()]));
        list.setName("Load");
        list.addMouseListener(new ListMouse(properties));
        JScrollPane scroll = new JScrollPane(list);
        uutLoadRepository.add(scroll);
        
        list = new JList<>(strings.toArray(new String[strings.size()]));
        list.addMouseListener(new ListMouse(properties));
        list.setName("Delete");
        scroll = new JScrollPane(list);
        deleteUUT.add(scroll);
    }
    
    /**
     * Only SQLException is turned into a dialog here. Runtime exceptions, already rolled back by
     * deleteUUTImpl, propagate out of the calling thread.
     */
    private void deleteUUT(String uutName, Properties properties) {
        try {
            deleteUUTImpl(uutName, properties);
        } catch (SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(sandboxGUI, 
                    MachLib.getMsg(GENERIC_ERROR, 
                    uutName, e.toString()), MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.OK_OPTION);
        }
    }
    
    /**
     * The name splits on dots into owner, UUT name and revision. For "Mach.Pump.3", a second
     * confirmation is required, then uutExists("Pump", "Mach") runs, followed by revisionExists
     * with 3. A name with fewer than three parts, or a non-numeric revision, throws inside the try
     * and is rolled back.
     */
    private void deleteUUTImpl(final String uutName, final Properties properties) throws SQLException {
        int choice = JOptionPane.showConfirmDialog(sandboxGUI, MachLib.getMsg(CONFIRM_DELETE, uutName), MachLib.getMsg(CONFIRM_DELETE_TITLE), JOptionPane.YES_NO_OPTION);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        String[] tokens = uutName.split("\\.");
        if (tokens[0].equals("Mach")) { //Mach UUTs need a second confirmation
            choice = JOptionPane.showConfirmDialog(sandboxGUI, MachLib.getMsg(REALLY_CONFIRM_DELETE, uutName), 
                    MachLib.getMsg(REALLY_CONFIRM_DELETE_TITLE), JOptionPane.YES_NO_OPTION);
            if (choice != JOptionPane.YES_OPTION) {
                return;
            }
        }
        setCursor(Cursor.WAIT_CURSOR);
        Connection connection = (Connection) mach.getGeneralStorage().get("uut_connection");
        try {
            LoadSandboxUut loader = new LoadSandboxUut(mach.getMach().getMediator());
            Long uutOid = loader.uutExists(tokens[1], tokens[0]); //consider name to be the second part
            assert uutOid != null;
            Long uutRevOid = loader.revisionExists(uutOid, Integer.parseInt(tokens[2])); //revision is the third part
            // The revision's expressions, aggregates, topologies, components and tag link are
            // deleted before the revision row itself.
            loader.deleteUutRevExpressions(uutRevOid);
            loader.deleteUutRevAggregates(uutRevOid);
            loader.deleteUutRevTopologies(uutRevOid);
            loader.deleteUutRevComponents(uutRevOid);
            loader.deleteTagUut(uutRevOid);
            loader.deleteUutRev(uutRevOid);
            // The parent UUT is removed only once its last revision is gone.
            int count = loader.countRevs(uutOid);
            if (count == 0) {
                loader.deleteUut(uutOid);
            }
            connection.commit();
        } catch (SQLException | RuntimeException e) {
            connection.rollback();
            throw e;
        } finally {
            setCursor(Cursor.DEFAULT_CURSOR);
        }
        // Reached only after a commit. The menu rebuild and the message run on the event thread,
        // and message type -1 is JOptionPane.PLAIN_MESSAGE.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                reloadLoadFromRepository(properties);
                JOptionPane.showMessageDialog(sandboxGUI, MachLib.getMsg(UUT_DELETED, uutName), MachLib.getMsg(UUT_DELETED_TITLE), -1);
            }
        });
    }
    
    /**
     * Handles clicks on both repository lists, acting only while no UUT window is visible.
     * Clearing the menu selection path closes the open popup menu. A new UutWindow is created for
     * either action but shown only when loading.
     */
    public class ListMouse extends MouseAdapter {
        private final Properties properties;
        
        public ListMouse(Properties properties) {
            this.properties = properties;
        }
        
        @Override
        public void mouseClicked(MouseEvent e) {
            if (uutWindow == null || !uutWindow.isVisible()) {
                uutName = "No uut selected";
                try {            
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    uutWindow = new UutWindow(uutGraph, mach, false, MachSandbox.this, uutDatabase, properties, username);
                    @SuppressWarnings("unchecked")
                    JList<String> list = (JList<String>) e.getComponent();
                    uutName = list.getSelectedValue();
                    if (list.getName().equals("Delete")) {
                        // Deletion runs on its own thread, so its confirmation dialogs and
                        // database work do not run inside this event-thread handler.
                        Thread t = new DeleteThread(uutName, properties);
                        t.start();
                    } else {
                        // The graph receives the UUT and its layout from Mach before the window is
                        // shown and titled with the UUT name.
                        uutGraph.setUUT(mach.getMachUUT(uutName), mach.getMachUUTLayout(uutName));
                        uutGraph.setGraphState();
                        uutWindow.setVisible(true);
                        uutWindow.setTitle(uutName);                    
                    }
                } catch (Exception ex) {
                    StringWriter error = new StringWriter();
                    ex.printStackTrace(new PrintWriter(error));
                    ex.printStackTrace();

                    JOptionPane.showMessageDialog(sandboxGUI, 
                            MachLib.getMsg(GENERIC_ERROR, uutName, ex.toString()), 
                            MachLib.getMsg(GENERIC_ERROR_TITLE), JOptionPane.OK_OPTION);
                }
            }
        }
    }
    /**
     * Runs deleteUUT off the event thread, carrying the name and properties captured at click
     * time.
     */
    private class DeleteThread extends Thread {
        private String uutName;
        private final Properties properties;

        DeleteThread(String uutName, Properties properties) {
            this.uutName = uutName;
            this.properties = properties;
        }
        
        public void run() {
            deleteUUT(uutName, properties);
        }
    }
    
    /**
     * A non-empty schema has its whitespace removed and a dot appended, so "app" gives
     * "app.mach_users", while an empty schema queries mach_users directly. Any exception yields
     * false, and close failures in finally are ignored.
     */
    public boolean validateSandboxUserAdmin() {
        
        // Returns true if the user is listed as an admin in mach_users
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        Connection con = (Connection) (Connection) mach.getMach().getMediator().getGeneralStorage().get("uut_connection");        
        boolean isAdmin = false;
        try {
        	// prepend schema name
            String schema = mach.getMach().getMediator().getProperties().getProperty("com.britenor.mach.uut.schema");
            if ( schema != null && ! schema.isEmpty() ) {
            	schema = schema.replaceAll("\\s+", "");
            	schema = schema + ".";
            }
            ps = con.prepareStatement("SELECT 'x' from " + schema + "mach_users where user_id = ? and admin = 'Y'");
            ps.setString(1, username);
            rs = ps.executeQuery();
            if (rs.next()) {
                isAdmin = true;
            }
        } catch (Exception ex) {
            isAdmin = false;
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
            }
        }
        return (isAdmin);
    }
    
    public static void main(String[] args) {
    	// The optional fourth argument sets mach_properties before MachLib.getProperties is first
    	// read below.
    	if (args.length >= 4) {
    		System.setProperty("mach_properties", args[3]);
    	}
        // The authenticator class name comes from the properties and is instantiated reflectively.
        // Authentication happens before any argument checks.
        MachSandboxAuthentication msa = (MachSandboxAuthentication) MachLib.constructObject(MachLib.getRequiredProperty("com.britenor.mach.sandbox.authenticator",MachLib.getProperties()));
        username = msa.validateUser();
        if (username == null) {
        	JOptionPane.showMessageDialog(null, "The user information provided could not be authenticated.", "Authentication failure" , JOptionPane.WARNING_MESSAGE );
        	return;
        }
        
        try {
            // A short argument list is only reported here, and construction then fails on the
            // missing index.
            if(args.length < 3) {
                System.err.println(MachLib.getMsg(PROGRAM_REQUIREMENTS));
            }
            // When java.awt.headless is "true", image support in mxGraphTransferable is turned off
            // before the graph is built.
            if (System.getProperty("java.awt.headless") != null) {
                if (System.getProperty("java.awt.headless").equals("true")) {
                    mxGraphTransferable.enableImageSupport = false;
                }
            }
            MachSandbox sandbox = new MachSandbox(MachLib.getProperties(), args);
            sandbox.execute();
        } catch (Exception ex) {
            
            ex.printStackTrace();
            // Any failure from construction, including access denial, is shown in a dialog as well
            // as printed.
            JOptionPane.showMessageDialog(null, MachLib.getMsg(UNKNOWN_ERROR) + System.lineSeparator() + ex.getMessage(),
                    MachLib.getMsg(UNKNOWN_ERROR), JOptionPane.OK_OPTION);
        }
    }
}
