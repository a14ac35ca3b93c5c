package com.britenor.mach.impl.corba.broker;

import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.MachAdministrationPOA;
import com.britenor.mach.corba.STATUS_DATA;

/**
 * Implementation of MachAdministration IDL
 */
public class MachBrokerAdministration extends MachAdministrationPOA {

  /* Class Globals ***********************************************************/
  private MachBrokerFactory brokerFactory;

  /* Constructors ************************************************************/
  public MachBrokerAdministration(MachBrokerFactory brokerFactory) {
	this.brokerFactory = brokerFactory;
  }

  /* IDL Methods *************************************************************/
  /**
  * Set number of servlets running on server.
  *
  * @param desiredNumber - the number of desired servlets running
  * @throws MACH_EXCEPTION
  */
  public void setNumberServlets(int desiredNumber) throws MACH_EXCEPTION {
	if(desiredNumber < 0) {
	  throw new MACH_EXCEPTION("Number of servlets cannot be less than zero.", "Number of servlets cannot be less than zero.");
	} else {
	  brokerFactory.getManager().setIdealNumServlets(desiredNumber);
	}
  }
  
  /**
  * Restart all servlets on server as to enforce configFiles and sessionState refresh
  *
  * @throws MACH_EXCEPTION
  */
  public void restartAllServlets() throws MACH_EXCEPTION {
    brokerFactory.getManager().restartServlets();
  }
  
  /**
  * Signals the manager to flush current log files and establish new log files
  *
  * @throws MACH_EXCEPTION
  */
  public void flushLogFiles() throws MACH_EXCEPTION {
    brokerFactory.setLoggerFiles();
  }
  
  /**
  * Shutdown the server after the provided delay (in seconds) and kill any servlets launched from the server
  */
  public void shutdown(int delay) {
	brokerFactory.getManager().shutdown(delay);
  }

  /**
   * Uses the populateStatusData method defined in MachBrokerImplementation to
   * collect the data to be returned in the STATUS_DATA object.
   */
  public STATUS_DATA getStatusData(){
	STATUS_DATA sd = new STATUS_DATA();
	sd.requestsInQueue = 0;
	sd.numRunningServlets = brokerFactory.getManager().getNumServlets();
	sd.idealNumServlets = brokerFactory.getManager().getIdealNumServlets();
	MachBrokerImplementation.populateStatusData(sd);
	return sd;
  }

}
