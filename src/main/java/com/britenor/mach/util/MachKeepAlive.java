package com.britenor.mach.util;

import com.britenor.mach.impl.MachMediator;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class MachKeepAlive {
	/**
	 * The property is read in minutes; a missing, empty or non-integer value becomes 30, and 0
	 * turns the task off.
	 */
	MachKeepAlive(MachMediator mediator, String property, String connectionName, int delay) {
		this.mediator = mediator;
		this.connectionName = connectionName;

		String keepAliveString = mediator.getProperties().getProperty(property);
		if (keepAliveString == null || keepAliveString.isEmpty()) {
			keepAliveString = "30";
			System.err.println("Defaulting " + property + " to 30 minutes.");
		}
		int keepAlive = 0;
		try {
			keepAlive = Integer.parseInt(keepAliveString);
		} catch (NumberFormatException e) {
			System.err.println("com.britenor.mach.keep_alive_minutes is not to a valid integer value: " + keepAliveString + "\nDefaulting to 30 minutes");
			keepAlive = 30;
		}

		if (keepAlive == 0) {
			return; // Keep-alive disabled, no action taken
		}

		// Nonzero argument: create interval timer to execute keep-alive SQL
		// regularly
		long milliseconds = keepAlive * 60L * 1000L;

		// Now set up timer task to execute SELECT
		Timer timer = new Timer(connectionName, true);
		// The first run waits delay ms, then repeats every milliseconds.
		timer.schedule(new KeepAliveTask(), delay, milliseconds);
	}

	/**
	 * Utility class used by the timer that executes a "SELECT 'X' from dual"
	 * periodically so that the connection does not time out; the first run
	 * waits for the given delay before the regular "keep-alive" interval
	 *
	 */
	private class KeepAliveTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Retrieve named connection from mediator's general storage
				Connection connection = (Connection) mediator.getGeneralStorage().get(connectionName);
				Statement stmt = connection.createStatement();
				try {
					stmt.executeQuery("SELECT 'X' FROM dual");
				} finally {
					// Closing happens even when the query throws.
					stmt.close();
				}
			} catch (Exception e) {
				// Print exception, but do not allow exception to halt timer
				System.err.println(new Date().toString());
				e.printStackTrace();
			}
		}
	}

	private MachMediator mediator;
	private String connectionName;
}
