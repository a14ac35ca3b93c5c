/*
 * Hands out administration servants only to callers whose username and password match the
 * configured pair. The constructor reads both values in encrypted form from the loaded properties.
 * Each getAdministrationInterface call decrypts them and compares; on a match it registers a new
 * MachODSServerAdministration with the root POA and returns a narrowed reference.
 */
package com.britenor.mach.impl.corba.ods_server;

import com.britenor.mach.corba.MACH_ODS_ADMINISTRATION_EXCEPTION;
import com.britenor.mach.corba.MachODSAdministration;
import com.britenor.mach.corba.MachODSAdministrationFactoryPOA;
import com.britenor.mach.corba.MachODSAdministrationHelper;
import com.britenor.mach.util.MachEncryption;
import com.britenor.mach.util.MachLib;

import java.util.Properties;

import org.omg.PortableServer.POA;

/**
 * Implementation of the Mach ODS server administration factory interface.
 * 
 */
public class MachODSServerAdministrationFactory extends MachODSAdministrationFactoryPOA
{
	// handle to the root POA
	private POA rootpoa;

	// encrypted administration credentials
	private String encryptedUser;
	private String encryptedPassword;

	/**
	 * Constructor.
	 */
	public MachODSServerAdministrationFactory(POA rootpoa)
	{
		this.rootpoa = rootpoa;
		Properties props = MachLib.getProperties();

		// Stored as read, still encrypted. Decryption happens on each request, not here.
		encryptedUser = MachLib.getRequiredProperty("com.britenor.mach.corba.administration_user", props);
		encryptedPassword = MachLib.getRequiredProperty("com.britenor.mach.corba.administration_password", props);
	}
	
	public MachODSAdministration getAdministrationInterface(String username, String password) throws MACH_ODS_ADMINISTRATION_EXCEPTION
	{
		// Both must match exactly under String.equals, so case matters. A null username or
		// password never matches and ends in the exception below.
		if (MachEncryption.decrypt(encryptedUser).equals(username) && 
			MachEncryption.decrypt(encryptedPassword).equals(password)) {
			MachODSAdministration machobj = null;
			MachODSServerAdministration odsAdmin = new MachODSServerAdministration();
			try {
				// Each successful call registers a new servant, so repeated logins yield separate
				// administration objects.
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(odsAdmin);
				machobj = MachODSAdministrationHelper.narrow(ref);
			} catch (Exception ex) {
				// Any failure while registering or narrowing becomes an unchecked CORBA INTERNAL
				// error, with the original kept as its cause, rather than the declared
				// administration exception.
				org.omg.CORBA.INTERNAL internal = new org.omg.CORBA.INTERNAL("Unable to create administration reference: " + ex);
				internal.initCause(ex);
				throw internal;
			}
			return machobj;
		}

		throw new MACH_ODS_ADMINISTRATION_EXCEPTION("User is not an admin", "User is not an admin");
	}
}
