/*
 * Hands out per-user retrieval references and owns the broker's queue manager and current log file
 * names. The constructor names the log files before it creates the manager and starts it on its
 * own thread. Each getRetrievalInterface call activates a MachBrokerImplementation on the root POA
 * and appends the username to the current monitor file. setLoggerFiles can later point both files
 * at new timestamped names, which is what the administration flushLogFiles call relies on.
 */
package com.britenor.mach.impl.corba.broker;

import com.britenor.mach.corba.ACCESS_DENIED;
import com.britenor.mach.corba.MachFactoryPOA;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.MachRetrievalHelper;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.omg.PortableServer.POA;

/**
 * Implementation of the MachFactory IDL
 */
public class MachBrokerFactory extends MachFactoryPOA {

  /* Class Globals ***********************************************************/
  private POA rootpoa;
  private MachBrokerQueueManager manager;
  private File monitorFile;
  private File journalFile = null;
  private final String serverName;

  public MachBrokerFactory(POA rootpoa, String serverName) {
	System.out.println("Creating new Factory");
	this.rootpoa = rootpoa;
	this.serverName = serverName;

	// Files are named first, so getJournalFile is already non-null when the manager is created.
	setLoggerFiles();
	manager = new MachBrokerQueueManager(this);
	// The manager's run loop never returns, so it gets its own thread and the constructor does not
	// wait for it.
	new Thread(manager).start();
  }

  /* Methods *****************************************************************/
  public synchronized void setLoggerFiles() {
	// Synchronized on the factory, so two concurrent flushes cannot interleave their assignments.
	Properties properties = MachLib.getProperties();
	String outputDirectory = MachLib.getRequiredProperty("com.britenor.mach.corba.output_directory", properties);
	// Names are built by plain concatenation, so the directory needs a trailing separator:
	// directory out/ and server s1 give out/broker.s1.<yyyyMMdd_HHmmss>.monitor.
	monitorFile = new File(outputDirectory+"broker."+serverName+"."+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".monitor");
	journalFile = new File(outputDirectory+"broker."+serverName+"."+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".journal");
  }

  /* IDL Methods *************************************************************/
  /**
	* Creates a retrieval object for the user and records the username in the monitor file.
	* @param username	Username of the caller.
	* @param password	Password of the caller.
	*
	* @return MachRetrieval (Created by MachBrokerFactory.java)
	*/
  public MachRetrieval getRetrievalInterface(String username, String password) throws ACCESS_DENIED {
	MachRetrieval retrieval = null;
	// The servant keeps the caller's username and a reference back to this factory.
	MachBrokerImplementation impl = new MachBrokerImplementation(username, this);
	try {
	  org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
	  retrieval = MachRetrievalHelper.narrow(ref);
	} catch(Exception ex) {
      System.err.println("Error creating retrieval interface for "+username+": "+ex);
      // If activation fails, the caller gets a null reference rather than an exception, and
      // nothing is written to the monitor file.
      return null;
    }
	// Locking on the class object serialises monitor writes across every factory instance, so
	// concurrent logins do not interleave their lines.
	synchronized(getClass()) {
	  try {
			// A fresh writer in append mode is opened on each call. Each login adds one line, and
			// a file swapped by setLoggerFiles is used from the next call on.
			PrintWriter out = new PrintWriter(new FileWriter(monitorFile, true));
			out.println(username);
			out.close();
	  } catch(Exception ex) {
		// A failed write is only reported, and the retrieval reference is still returned.
		System.err.println("Error writing to monitor file");
	  }
	}
	return retrieval;
  }

  /* Getter Methods *********************************************************/
  public MachBrokerQueueManager getManager() {
	return manager;
  }

  public File getJournalFile() {
	return journalFile;
  }

  public String getServerName() {
	return serverName;
  }
}
