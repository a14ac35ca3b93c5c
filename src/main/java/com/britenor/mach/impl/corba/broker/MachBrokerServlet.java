package com.britenor.mach.impl.corba.broker;

import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.MachRetrievalHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * Server side broker code.
 * This launches and tracks an individual servlet.
 */
public class MachBrokerServlet implements Runnable{

  /* Class Globals ***********************************************************/
  private int servletTimeout;
  private final String servletScript;
  private final String[] orbargs;
  private final String identifier;
  private MachRetrieval retrieval;
  private volatile boolean remove;
  private boolean update;
  private final MachBrokerQueueManager manager;
  private final int servletCheckDelay;

  /* Constructor *************************************************************/
  /**
	* Set up identifier and timeout
	*
	* @param manager - the queue manager responsible for managing this servlet
	* @param serverName - this is used to generate a name for the servlet
	* @param servletTimeout - how long to wait for the servlet to check-in once it is started
	* @param servletScript - the script used to spawn the servlet
	* @param orbargs - the arguments for binding to the CORBA NameService
	* @param servletCheckDelay - the number of milliseconds between each check that the servlet has started and is binded to the NameService
	*/
  public MachBrokerServlet(MachBrokerQueueManager manager, String serverName, int servletTimeout, String servletScript, String[] orbargs, int servletCheckDelay) {
	//Wait for 100 ms to make sure next identifier is different than this one
	try{ Thread.sleep(100); }catch(Exception ex){}
	identifier = "Mach"+new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date())+"-"+serverName;
	this.manager = manager;
	this.servletTimeout = servletTimeout;
	this.servletScript = servletScript;
	this.orbargs = orbargs;
    this.servletCheckDelay = servletCheckDelay;
  }

  /* Methods *****************************************************************/
  @SuppressWarnings("deprecation")
public void run() {
	boolean restartProcess = true;
	while(restartProcess) {
	  restartProcess = false;
	  //Exec the process as identifier
	  Process process = null;
	  Thread shutdownHook = null;

	  try {
	    process = Runtime.getRuntime().exec(servletScript + " " + identifier);
	    final Process finalProcess = process;
	    shutdownHook = new Thread(new Runnable(){public void run(){finalProcess.destroy();}});
	    Runtime.getRuntime().addShutdownHook(shutdownHook);
	  } catch(Exception ex) {
	    System.err.println("Unable to create servlet with script "+servletScript+" for servlet "+identifier+" "+ex.getMessage());
	    return;
	  }

	  long start = System.currentTimeMillis();
	  try {
		//Try to find the object using the orb, establish it as a retrieval, add back to queue
		ORB orb = ORB.init(orbargs, null);
		org.omg.CORBA.Object objRef = orb.resolve_initial_references("NameService");
		NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
		boolean running = true;
		while(running) {
	      try {
	        //Only synchronize adding and checking retrieval, if synchronized wrapped on waiting for and checking it will deadlock the thread
	        synchronized(this) {
			  retrieval = MachRetrievalHelper.narrow(ncRef.resolve_str(identifier));
			  notify();
	        }
	        if(retrieval != null && (System.currentTimeMillis()-start) <= servletTimeout) {
		      synchronized(this) {
		        if(remove) {
                  if(retrieval != null) retrieval.close();
                  retrieval = null;
		          return;
	            }
		      }
		      manager.getFinishedQueue().put(this);
              System.out.println("Connected to servlet: "+identifier);
	          System.out.println((System.currentTimeMillis()-start));
		      break;
		    }
	        System.err.println("ERROR: Unable to create connection");
	        process.destroy();
	        break;
		  } catch(Exception ex) {
            try {
			  if(process.exitValue() != 0) {
			    System.out.println("Process has stopped with exitValue = "+process.exitValue());
			    running = false;
			    restartProcess = true;
			    Runtime.getRuntime().removeShutdownHook(shutdownHook);
			    orb.destroy();
			  } else {
			    try { Thread.sleep(servletCheckDelay); } catch(Exception e2){}
			  }
		    } catch(Exception e) {
		      //Process.exitValue throws while the process is still running,
              //so the servlet is assumed not to be finished yet
              //Thus we sleep to give it time to run
			  try { Thread.sleep(servletCheckDelay); } catch(Exception e2){}
		    }
            if(running && (System.currentTimeMillis()-start) > servletTimeout) {
              System.err.println("ERROR: Unable to create connection");
              process.destroy();
              running = false;
            }
		  }
		}
	  } catch(Exception e) {
	    e.printStackTrace(System.err);
	    System.err.println("The broker has hit an exception connecting to the ORB from which it cannot recover. Check the ORB settings for both the broker and the servlets. Additionally, the ORB may have exited between the broker registration and the point at which servlets are spawned.");
	    System.exit(-1);
	  }
	}
  }

  public void needsRemoved(){
	remove = true;
  }

  public boolean removalNeeded(){
	return remove;
  }

  /**
	* Mark this servlet to be restarted to update caches
	*/
  public void needsUpdate(){
	update = true;
  }

  public boolean updateNeeded(){
	return update;
  }

  public void stop() {
	remove = true;
	synchronized(this) {
	  if(retrieval == null) {
	    try {
	      wait();
	    } catch(InterruptedException ex){}
	  }
	  try {
		retrieval.close();
	  } catch(Exception ex) {}
	  retrieval = null;
	}
	System.out.println("Servlet "+identifier+" has closed");
  }

  /* Getters *****************************************************************/
  public String getIdentifier() {
	return identifier;
  }

  public MachRetrieval getRetrieval() {
	return retrieval;
  }

}
