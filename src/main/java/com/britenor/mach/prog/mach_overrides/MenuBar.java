/*
 * Builds the editor frame's menu bar and turns each menu selection into a call on the owning
 * mach_overrides editor. Every item's listener passes a fixed command string to action, which
 * hands it to the editor's open, save, validate, access-mode, database and exit methods, shows the
 * about text, or copies a bundled PDF manual to a temporary file and opens it. Choosing admin mode
 * first looks up the current OS user in a user table over the mediator's connection, and only a
 * matching row switches the editor to admin mode. The database item starts hidden and is handed
 * out through getDatabaseMenuItem.
 */
package com.britenor.mach.prog.mach_overrides;

import com.britenor.mach.impl.MachMediator;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Menubar class performs the basic menu action bar at the top of the frame.
 */
@I18NResourceBundle(baseName="MachBundle")
public class MenuBar {

	/**
	 * Each constant is a bundle key translated through mediator.findMsg; the annotation holds its
	 * default English text.
	 */
	@I18NMessage("File")
	public static final String FILE = "override_menubar.file";
	@I18NMessage("Open")
	public static final String OPEN = "override_menubar.open";
	@I18NMessage("Save")
	public static final String SAVE = "override_menubar.save";
	@I18NMessage("Save As")
	public static final String SAVE_AS = "override_menubar.save_as";
	@I18NMessage("Validate")
	public static final String VALIDATE = "override_menubar.validate";	
	@I18NMessage("Access Mode")
	public static final String ACCESS_MODE = "override_menubar.access_mode";
	@I18NMessage("User")
	public static final String USER = "override_menubar.user";
	@I18NMessage("Admin")
	public static final String ADMIN = "override_menubar.admin";
	@I18NMessage("Save To Database")
	public static final String DATABASE = "override_menubar.database";
	@I18NMessage("Exit")
	public static final String EXIT = "override_menubar.exit";
	@I18NMessage("Help")
	public static final String HELP_MENU = "override_menubar.help_menu";
	@I18NMessage("About ...")
	public static final String ABOUT = "override_menubar.about";
	@I18NMessage("Help ...")
	public static final String HELP = "override_menubar.help";
	@I18NMessage("<html><b><center>mach_overrides<center></b><br>Program for entering / editing<br>Mach override information.</html>")
	public static final String ABOUT_MESSAGE="override_menubar.about_message";
	@I18NMessage("Admin Mode Activated")
	public static final String ADMIN_ACTIVATED="override_menubar.admin_activated";
	@I18NMessage("Admin Mode")
	public static final String ADMIN_ACTIVATED_TITLE="override_menubar.admin_activated_title";
	@I18NMessage("Unable to activate admin mode. Login not permitted.")
	public static final String ADMIN_FAILURE="override_menubar.admin_failure";
	@I18NMessage("No Admin Mode")
	public static final String ADMIN_FAILURE_TITLE="override_menubar.admin_failure_title";
	@I18NMessage("Database error attempting to validate admin mode. Mode not set.")
	public static final String ADMIN_DB_FAILURE="override_menubar.admin_db_failure";
	@I18NMessage("Database Error")
	public static final String ADMIN_DB_FAILURE_TITLE="override_menubar.admin_db_failure_title";
	@I18NMessage("User Mode Activated")
	public static final String USER_ACTIVATED="override_menubar.User_activated";
	@I18NMessage("User Mode")
	public static final String USER_ACTIVATED_TITLE="override_menubar.User_activated_title";
	
	/**
	 * Unlike the other items this one is kept in a field so getDatabaseMenuItem can return it
	 * after construction.
	 */
	private JMenuItem databaseMenuItem;
	
	/**
	 * The editor that carries out every menu action and shows every message; set once in the
	 * constructor.
	 */
	private final mach_overrides mo;
	private MachMediator mediator;

	/**
	 * Constructor builds the Menubar and the listener actions
	 * 
	 * @param frame   The frame is the editors main fram
	 * @param mo   The mach_overrides is the editors class providing
	 *                utility actions. Listener action is performed through it
	 * @param mediator    The is the headless layer to mach core
	 */
	MenuBar(JFrame frame, mach_overrides mo, MachMediator mediator) {
		this.mo = mo;
		this.mediator = mediator;

		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		// The menu variable is reused later for the Help menu, so items added before that point go
		// under File.
		JMenu menu = new JMenu(mediator.findMsg(FILE));
		menuBar.add(menu);

		JMenuItem menuItem = new JMenuItem(mediator.findMsg(OPEN));
		menu.add(menuItem);
		// Each listener only forwards a command string, which must match a branch in action
		// exactly or the selection does nothing.
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("open");
			}
		});

		menuItem = new JMenuItem(mediator.findMsg(SAVE));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("save");
			}
		});

		menuItem = new JMenuItem(mediator.findMsg(SAVE_AS));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("saveAs");
			}
		});

		menuItem = new JMenuItem(mediator.findMsg(VALIDATE));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("validate");
			}
		});

		// Access Mode is a submenu nested inside File, not a top-level menu on the bar.
		JMenu accessMenu = new JMenu(mediator.findMsg(ACCESS_MODE));
		menu.add(accessMenu);

		menuItem = new JMenuItem(mediator.findMsg(USER));
		accessMenu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("user");
			}
		});

		menuItem = new JMenuItem(mediator.findMsg(ADMIN));
		accessMenu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("admin");
			}
		});
		
		databaseMenuItem = new JMenuItem(mediator.findMsg(DATABASE));
		menu.add(databaseMenuItem);
		databaseMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("saveToDatabase");
			}
		});
		// Hidden from the start; nothing in this class shows it, so visibility depends on the
		// holder of getDatabaseMenuItem.
		databaseMenuItem.setVisible(false);
		
		menuItem = new JMenuItem(mediator.findMsg(EXIT));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("exit");
			}
		});

		menu = new JMenu(mediator.findMsg(HELP_MENU));
		menuBar.add(menu);

		menuItem = new JMenuItem(mediator.findMsg(ABOUT));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("about");
			}
		});

		menuItem = new JMenuItem(mediator.findMsg(HELP));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action("help");
			}
		});
	}

	/**
	 * Dispatches by an equals chain; an unknown string matches no branch and nothing happens. Runs
	 * on the Swing event thread, so the database check and help file copy hold up the UI until
	 * they finish.
	 */
	private void action(String action) {
		if (action.equals("exit")) {
			mo.exitAction();

		} else if (action.equals("saveToDatabase")) {
			mo.saveToDatabaseAction();
			
		} else if (action.equals("admin")) {
			adminAction();
			
		} else if (action.equals("user")) {
			// Leaving admin mode needs no check: the editor is switched with false and the
			// confirmation is always shown.
			mo.adminAction(false);
			showMessage(USER_ACTIVATED, USER_ACTIVATED_TITLE);

		} else if (action.equals("validate")) {
			mo.validateAction();

		} else if (action.equals("saveAs")) {
			// Save As and Save share saveAction and differ only in the flag passed.
			mo.saveAction(false);

		} else if (action.equals("open")) {
			mo.openAction();

		} else if (action.equals("save")) {
			mo.saveAction(true);

		} else if (action.equals("about")) {
			showMessage(ABOUT_MESSAGE, ABOUT);
			
		} else if (action.equals("help")) {
			try {
				// A new uniquely named temp file is made for each help request, because the manual
				// packaged with the class has no file path a desktop viewer could open.
				File tempFile = File.createTempFile("mach_override_help_", ".pdf");
				try (InputStream in = getClass().getResourceAsStream("Mach_Overrides_User_Manual.pdf")) {
					// REPLACE_EXISTING is required since createTempFile has already created the
					// empty file; without it Files.copy would throw FileAlreadyExistsException.
					Files.copy(in, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				Desktop dt = Desktop.getDesktop();
				dt.open(tempFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * validateAdmin shows its own success or failure message, so this only switches the mode on
	 * success.
	 */
	private void adminAction() {
		if (validateAdmin())
			mo.adminAction(true);
	}
	
	private boolean validateAdmin() {
		// Identity is just the OS login name reported by the JVM; no password is asked for.
		String user = System.getProperty("user.name");
		Connection connection = mediator.getTemporaryOverrides().getConnection();
		// A missing connection is reported with the same database-error message as an SQL failure.
		if (connection == null) {
			showMessage(ADMIN_DB_FAILURE, ADMIN_DB_FAILURE_TITLE);
			return false;
		}
		// The schema text is placed directly before mach_users, so it must carry its own
		// separator, e.g. a schema of "ovr." gives "ovr.mach_users"; the user id is bound as a
		// parameter rather than joined into the SQL.
		try (PreparedStatement stmt = connection.prepareStatement("SELECT 'x' FROM " + mediator.getTemporaryOverrides().getSchema()
					+ "mach_users WHERE user_id = ?  AND  admin = 'Y'")) {
			stmt.setString(1, user);
			ResultSet rs = stmt.executeQuery();
			// Only whether a row exists matters; a single row with admin 'Y' for this user grants
			// admin mode.
			if (rs.next()) {
				rs.close();
				stmt.close();
				showMessage(ADMIN_ACTIVATED, ADMIN_ACTIVATED_TITLE);
				return true;
			} else {
				showMessage(ADMIN_FAILURE, ADMIN_FAILURE_TITLE);
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showMessage(ADMIN_DB_FAILURE, ADMIN_DB_FAILURE_TITLE);
			return false;
		}
	}
	
	/**
	 * showMessage is a simple wrapper to the mach_overrides showMesage
	 * 
	 * @param messageTag  The String that recognized by the mach headless layer as a
	 *                     message and further translated into local language
	 * @param titleTag  The String that recognized by the mach headless layer as a
	 *                     Popup's title and further translated into local language
	 */
	private void showMessage(String messageTag, String titleTag) {
		mo.showMessage(messageTag, titleTag);
	}

	/**
	 * getDatabaseMenuItem is a getter method that obtains the Database menu for access
	 * control to de/activate the menu item.
	 * 
	 * @return the database menu item for access level
	 */
	public JMenuItem getDatabaseMenuItem() {
		// Returns the same item built in the constructor, so changes to it affect the live menu.
		return databaseMenuItem;
	}
}
