package com.britenor.mach.prog;

/**
 * Abstract class for authenticating the user.  No definition of what this means;
 * the derived subclass performs the validation in validateUser.
 */
public abstract class MachSandboxAuthentication {
	/**
	 * failure message if validation fails
	 */
	private String failureMessage = null;

	/**
	 * validate the user.
	 * <p>
	 * 
	 * @return the validation result
	 */
	public abstract String validateUser();

	/**
	 * Return the failure message if validation fails.
	 * <p>
	 * 
	 * @return the failure message
	 */
	public String getFailureMessage() {
		// Nothing in this class assigns the message, so it stays null unless a subclass sets it
		// another way.
		return failureMessage;
	}
}
