package com.britenor.mach.impl.corba.broker;

import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Server side broker code.
 * This code creates and manages the servlets.
 */
public class MachBrokerQueueManager implements Runnable{

  /* Class Globals ***********************************************************/
  private LinkedBlockingQueue<MachBrokerServlet> readyQueue = new LinkedBlockingQueue<MachBrokerServlet>();
  private LinkedBlockingQueue<MachBrokerServlet> finishedQueue = new LinkedBlockingQueue<MachBrokerServlet>();
  private volatile boolean halted;
  private List<MachBrokerServlet> servlets = new ArrayList<MachBrokerServlet>();
  private int idealNumServlets;
  private MachBrokerFactory factory;

  private int servletTimeout;
  private String servletScript;
  private String[] orbargs;
  private int servletCheckDelay;

  /* Constructor *************************************************************/
  /**
	* Sets up the initial queue of servlets
	*
	* @param factory	Holds onto the factory to create servlets using the factory's properties
	*/
  public MachBrokerQueueManager(MachBrokerFactory factory) {
	this.factory = factory;
	int numServlets = 0;
	Properties properties = MachLib.getProperties();

	String numServletsString = MachLib.getRequiredProperty("com.britenor.mach.corba.num_servlets", properties);
	try {
	  numServlets = Integer.parseInt(numServletsString);
	} catch(Exception ex) {
	  System.err.println("com.britenor.mach.corba.num_servlets must be an integer");
	  System.exit(7);
	}
	idealNumServlets = numServlets;

	String servletTimeoutString = MachLib.getRequiredProperty("com.britenor.mach.corba.servlet_timeout", properties);
	try {
	  servletTimeout = Integer.parseInt(servletTimeoutString);
	} catch(Exception ex) {
	  System.err.println("com.britenor.mach.corba.servlet_timeout must be an integer");
	  System.exit(7);
	}

	servletScript = MachLib.getRequiredProperty("com.britenor.mach.corba.start_servlet", properties);
	orbargs = MachLib.getRequiredProperty("com.britenor.mach.corba.servlet_args", properties).split(",");
	String servletCheckDelayString = MachLib.getRequiredProperty("com.britenor.mach.corba.servlet_check_delay", properties);
	try {
	  servletCheckDelay = Integer.parseInt(servletCheckDelayString);
	} catch(Exception ex) {
	  System.err.println("com.britenor.mach.corba.servlet_check_delay must be an integer");
	  System.exit(7);
	}

	for(int i = 0; i < numServlets; i++) {
	  startRetrieval();
	}
  }

  /* Methods *****************************************************************/
  /**
	* Update the number of idealNumServlets and add or remove servlets to have the correct number
	* @param idealNumServlets	The number of servlets this server should have
	*/
  public synchronized void setIdealNumServlets(int idealNumServlets) {
	this.idealNumServlets = idealNumServlets;
	if(idealNumServlets < servlets.size()) {
	  readyQueue.drainTo(finishedQueue);
	}
	for(int i = idealNumServlets - servlets.size(); i > 0; i--) {
		startRetrieval();
	}
  }

  /**
	* Returns the number of servlets currently tracked
	*/
  public synchronized int getNumServlets() {
	return servlets.size();
  }

  public synchronized int getIdealNumServlets() {
	return idealNumServlets;
  }

  /**
	* Restart all servlets to update caches
	*/
  public void restartServlets() {
	synchronized(this) {
	  for (MachBrokerServlet servlet: servlets) {
		servlet.needsUpdate();
	  }
	}
	//Take all ready servlets and move them to finished. This will cause a restart
	readyQueue.drainTo(finishedQueue);
  }

  /**
	* Halt the server by stopping all the servlets
	*/
  public void shutdown(int delay) {
	halted = true;
	//Drain the readyQueue into finishedQueue to prevent any new servlet connections. Any outstanding connections will run until finished.
	readyQueue.drainTo(finishedQueue);
	try {
	  Thread.sleep(delay*1000);
	} catch(Exception e) {}
	//Wait until now to synchronize so the wait is not in a synchronized block.

	synchronized(this) {
	  for (MachBrokerServlet servlet: servlets) {
		servlet.stop();
	  }	  
    }
	System.exit(0);
  }

  /**
	* Indefinitely move MachBrokerServlets from the finishedQueue back to the readyQueue,
	* restarting or stopping them as needed
	*/
  public void run() {
	while(true) {
	  MachBrokerServlet servlet = null;
	  try {
		servlet = finishedQueue.take();

		if(servlet.updateNeeded()) {
          restartRetrieval(servlet);
	      servlet = null;
		} else {
		  synchronized(this) {
		    //Stop surplus servlets while more are running than desired
		    if(servlets.size() > idealNumServlets) {
			   stopRetrieval(servlet);
			   servlet = null;
		    }
	    }
      }
	  } catch(Exception ex) {} finally {
		while(servlet != null && !halted) {
		  try {
			readyQueue.put(servlet);
			servlet = null;
		  } catch(Exception ex) {}
		}
	  }
	}
  }

  /**
	* Wrapper method used to restart a retrieval
	* @param servlet	MachBrokerServlet to restart
	*/
  public void restartRetrieval(MachBrokerServlet servlet) {
	stopRetrieval(servlet);
	startRetrieval();
  }

  private void stopRetrieval(MachBrokerServlet servlet) {
	//Turn off servlet and remove it from the list of servlets we are tracking
	servlet.stop();
	synchronized(this) {
	  servlets.remove(servlet);
	}
  }

  private void startRetrieval() {
	//If we have been asked to shutdown, don't start any new servlets
	if(halted) {
	  return;
	}
	synchronized(this) {
	  MachBrokerServlet servlet = new MachBrokerServlet(this, factory.getServerName(), servletTimeout, servletScript, orbargs, servletCheckDelay);
	  //Add the new servlet to the list of servlets and start the thread.
	  servlets.add(servlet);
	  System.out.println("Starting: "+servlet.getIdentifier());
	  new Thread(servlet).start();
	}
  }

  /* Getters *******************************************************************/
  public LinkedBlockingQueue<MachBrokerServlet> getReadyQueue() {
	return readyQueue;
  }

  public LinkedBlockingQueue<MachBrokerServlet> getFinishedQueue() {
	return finishedQueue;
  }

}
