package com.britenor.mach.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.asam.ods.AoException;

/**
 * Notify people of unexpected exceptions. A config file is read which
 * specifies what to do. The file is configured to be checked for changes and,
 * if it has been updated, it is automatically re-read.
 * <p>
 * The following commands are allowed in the config file (blank lines and lines
 * starting with '#' are skipped). The commands 'host' and 'addresses' must be
 * present whenever notification is enabled or an exception will be raised.
 * <pre>
 *   disable
 *   enable
 *   host <host_name>
 *   addresses <comma separated list of targets addresses>
 *   delay <delay>
 *   ignore package <package name>
 *   accept class <class name>
 *   accept message <case insensitive message string>
 *   accept reason <case insensitive reason string>
 * </pre>
 */

public class MachExceptionNotification implements ChangeListener {
	
	// Delay for file change listening.
	private int delay = 100;
	
	/**
	 * Set only by refresh; a missing config file leaves notification off.
	 */
	private boolean enabled;
	
	/**
	 * <code>true</code> indicates that the exception should not be sent in 
	 * an e-mail but just reflected in the return item <code>notifyMessage</code>.
	 */
	private boolean test = false;
	
	private List<String> acceptClasses;
	
	/**
	 * Messages are all converted to lower case.
	 */
	private List<String> acceptMessages;
	
	/**
	 *  Reasons are all converted to lower case.
	 */
	private List<String> acceptReasons;
	private List<String> ignorePackages;
	
	private final Path configFile;
	private String addresses;
	private String host;
	
	/**
	 * When checking or notifying of an exception, write a message here.
	 */
	private String notifyMessage;

	/**
	 * The file is read once before the watcher starts, so a bad file makes construction fail
	 * straight away.
	 */
	public MachExceptionNotification(String configFile) {
		this.configFile = Paths.get(configFile);
		if (!Files.exists(this.configFile)) {
			throw new MachRuntimeException("Error setting up watcher: " + configFile + " does not exist.");
		}
		
		refresh();

		try {
			// The watcher listens for this file name in its parent directory and calls
			// stateChanged after changes, using the delay in effect after the first read.
			new MachWatcher(this.configFile.getParent(),this.configFile.getFileName().toString(),this,delay);
		} catch (IOException e) {
			throw new MachRuntimeException("Error setting up watcher: " + configFile.toString(),e);
		}
	}
	
	/**
	 * Keywords are matched by prefix, so "enabled" also counts as enable. The four lists are
	 * rebuilt on each read, but enabled, addresses, host and delay keep their old values unless a
	 * line sets them again.
	 */
	public void refresh() {
		
		if (!Files.exists(configFile)) {
			enabled = false;
			return;
		}
		
		List<String> lines = null;
		try {
			lines = Files.readAllLines(configFile);
		} catch (IOException e) {
			throw new MachRuntimeException("Error reading " + configFile.toString(), e);
		}
		
		acceptClasses = new ArrayList<String>();
		acceptMessages = new ArrayList<String>();
		acceptReasons = new ArrayList<String>();
		ignorePackages = new ArrayList<String>();
		
		for (String l:lines) {
			
			String line = l.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			} else if (line.toLowerCase().startsWith("enable")) {
				enabled = true;
			} else if (line.toLowerCase().startsWith("disable")) {
				enabled = false;
			} else if (line.toLowerCase().startsWith("addresses")) {
				// The address list is everything after the first space, so the commas and spaces
				// inside it are kept.
				int pos = line.indexOf(" ");
				addresses = line.substring(pos+1).trim();
			} else if (line.toLowerCase().startsWith("delay")) {
				// A changed delay is read here, but the watcher created in the constructor keeps
				// the delay it was given.
				String[] tokens = line.split(" +");
				if (tokens.length != 2) {
					throw new MachRuntimeException("Bad delay line in " + configFile.toString() + ". Exactly 2 tokens required.");
				}
				try {
					delay = Integer.parseInt(tokens[1]);
				} catch (NumberFormatException e) {
					throw new MachRuntimeException("Bad delay line in " + configFile.toString() + ". Bad delay integer.", e);
				}
			} else if (line.toLowerCase().startsWith("host")) {
				String[] tokens = line.split(" +");
				if (tokens.length != 2) {
					throw new MachRuntimeException("Bad host line in " + configFile.toString() + ". Exactly" +
							"2 tokens required.");
				}
				host = tokens[1];
			} else {
				String[] tokens = line.split(" +");
				if (tokens.length < 3) {
					throw new MachRuntimeException("Bad line in " + configFile.toString() + ". not at least 3 tokens:\n" + line);
				}
				String firstOption = tokens[0].toLowerCase();
				String secondOption = tokens[1].toLowerCase();
				if (firstOption.equals("accept")) {
					
					if (secondOption.equals("class")) {
						acceptClasses.add(tokens[2]);
					} else if (secondOption.equals("message") || secondOption.equals("reason")) {
						// Everything from the third token onward, spaces included, is kept as one
						// lower-case string; "accept message Time Out" stores "time out".
						int i = line.indexOf(tokens[2], line.indexOf(tokens[1], tokens[0].length()) + tokens[1].length());
						String restOfLine = line.substring(i).toLowerCase();
						if (secondOption.equals("message")) {
							acceptMessages.add(restOfLine);
						} else {
							acceptReasons.add(restOfLine);
						}
					} else {
						throw new MachRuntimeException("Bad line in " + configFile.toString() + ". unrecognise second option.\n" + line);
					}
				} else if (firstOption.equals("ignore")) {
					if (secondOption.equals("package")) {
						ignorePackages.add(tokens[2]);
					} else {
						throw new MachRuntimeException("Bad line in " + configFile.toString() + ". unrecognise second option.\n" + line);
					}
				} else {
					throw new MachRuntimeException("Bad line in " + configFile.toString() + ". unrecoagnise option.\n" + line);
				}
			}
		}
	
		// Checked only after every line is read, so enable may come before or after host and
		// addresses.
		if (enabled && addresses == null) {
			throw new MachRuntimeException("No Addresses specified in " + configFile.toString());
		}
		if (enabled && host == null) {
			throw new MachRuntimeException("No Host specified in " + configFile.toString());
		}
		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		refresh();
	}
	
	/**
	 * Rules are checked in order: accept class, accept message, accept reason, then ignore
	 * package; an accepted exception is reported even when its package is ignored. If nothing
	 * matches, the exception is reported.
	 */
	public void checkException(Throwable e) {
		
		// Cleared first so that a call that sends nothing leaves no message from an earlier call.
		notifyMessage = null;
		
		if (!enabled) {
			return;
		}
		
		for (String className:acceptClasses) {
			if (e.getClass().getName().equals(className)) {
				notify(e); return;
			}
		}
		
		for (String message:acceptMessages) {
			// Messages are compared in lower case and match as substrings.
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains(message)) {
				notify(e); return;
			}
		}
		
		if (e instanceof AoException) {
			AoException ex = (AoException)e;
			if (ex.reason != null) {
				String r = ex.reason.toLowerCase();
				for (String reason:acceptReasons) {
					if (r.contains(reason)) {
						notify(e); return;
					}
				}
			}
		}
		
		for (String ignorePackage:ignorePackages) {
			// Packages are compared as plain prefixes of the class name.
			if (e.getClass().getName().startsWith(ignorePackage)) {
				return;
			}
		}
		
		notify(e);
	}
	
	private void notify(Throwable e) {
		
		// Set before the test check, so in test mode the message can be checked without any mail
		// being sent.
		notifyMessage = e.getClass().getName() + " " + e.getMessage();
		
		if (test) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("Unexpected exception: ").append(e.getClass().getName()).append(".\n").append(e.getMessage());
		if (e instanceof AoException) {
			sb.append("\nReason: ").append(((AoException)e).reason);
		}
		for (StackTraceElement ste:e.getStackTrace()) {
			sb.append("\n").append(ste.toString());
		}
		
		String result = MachSendMail.sendEMail("notifier@mail.example", addresses, "Unexpected Exception", sb.toString(), host);
		// A non-null result is an error text; it is printed and the exception is not passed on.
		if (result != null) {
			System.err.println("Error sending e-mail: " + result);
		}
	}
	
	public void setTest(boolean test) {
		this.test = test;
	}
	
	public String getNotifyMessage() {
		return notifyMessage;
	}

}
