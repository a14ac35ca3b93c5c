package com.britenor.pam.prog;

import com.britenor.hopper.utilities.LDAPLogin;
import com.britenor.mach.prog.sandbox.MachSandboxAuthentication;

import javax.swing.JFrame;

/**
 * Replaces MachSandboxAuthentication so a user is validated via LDAP
 * through LDAPLogin.validateUser().
 * 
 */
public class PAMSandboxAuthentication  extends MachSandboxAuthentication {

	/**
	 * Validates a user that runs PAM 
         * from the command line.
	 * 
	 * @return the name of the user
	 */
	public String validateUser() {
		// The "Emissions" name is passed to LDAPLogin with no parent frame. The name returned is
		// whatever LDAPLogin holds after the call.
		LDAPLogin.validateUser(null, "Emissions", null);
		return(LDAPLogin.getUserName());
	}

	/**
	 * Validates a user that runs PAM 
         * from the GUI interface.
	 * 
   * @param frame Parent frame for the LDAP popup
   *
	 * @return the name of the user
	 */
	public String validateUserGUI(JFrame frame) {
		// Same as validateUser, except the frame becomes the parent of the login popup.
		LDAPLogin.validateUser(frame, "Emissions", null);
		return(LDAPLogin.getUserName());
	}

}
