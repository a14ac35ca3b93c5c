/*
 * Gates access to the broker's administration interface. The constructor reads the admin user and
 * password properties in their stored encrypted form. Each getAdministrationInterface call
 * decrypts both and compares them with the caller's values. On a match it activates a new
 * MachBrokerAdministration around the shared broker factory on the root POA and returns a narrowed
 * reference. Otherwise it throws ACCESS_DENIED.
 */
package com.britenor.mach.impl.corba.broker;

import com.britenor.mach.corba.ACCESS_DENIED;
import com.britenor.mach.corba.MachAdministration;
import com.britenor.mach.corba.MachAdministrationFactoryPOA;
import com.britenor.mach.corba.MachAdministrationHelper;
import com.britenor.mach.util.MachEncryption;
import com.britenor.mach.util.MachLib;

import java.util.Properties;

import org.omg.PortableServer.POA;

/**
 * Implementation of MachAdministrationFactory IDL
 */
public class MachBrokerAdministrationFactory extends MachAdministrationFactoryPOA {

  /* Class Globals ***********************************************************/
  private POA rootpoa;
  private MachBrokerFactory brokerFactory;
  private String encryptedUser;
  private String encryptedPassword;

  /* Constructors ************************************************************/
  public MachBrokerAdministrationFactory(POA rootpoa, MachBrokerFactory brokerFactory) {
	this.rootpoa = rootpoa;
	this.brokerFactory = brokerFactory;
	//Populate the values of the user and password from the property file.
	Properties properties = MachLib.getProperties();

	// Both values are kept encrypted here; MachEncryption decrypts them on every login check.
	encryptedUser = MachLib.getRequiredProperty("com.britenor.mach.corba.administration_user", properties);
	encryptedPassword = MachLib.getRequiredProperty("com.britenor.mach.corba.administration_password", properties);
  }

  /* Initialization Methods **************************************************/
  /**
	* Returns the admin object when the given credentials match the configured admin user
	*
	* @throws ACCESS_DENIED
	*/
  public MachAdministration getAdministrationInterface(String username, String password) throws ACCESS_DENIED {
	// Both must match, and equals on a null argument is false, so missing credentials end in
	// ACCESS_DENIED.
	if(MachEncryption.decrypt(encryptedUser).equals(username) && MachEncryption.decrypt(encryptedPassword).equals(password)) {
	  MachBrokerAdministration impl = new MachBrokerAdministration(brokerFactory);
	  try {
		// Each successful login activates its own servant, but all of them drive the same broker
		// factory and manager.
		org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
		return MachAdministrationHelper.narrow(ref);
	  } catch(Exception ex) {
		// Activation failures become a CORBA INTERNAL system exception, which the IDL signature
		// need not declare, with the original exception kept as its cause.
		org.omg.CORBA.INTERNAL internal = new org.omg.CORBA.INTERNAL("Unable to create administration reference: " + ex);
		internal.initCause(ex);
		throw internal;
	  }
	} else {
	  throw new ACCESS_DENIED("User is not an admin" , "User is not an admin");
	}
  }

}
