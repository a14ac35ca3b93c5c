package com.britenor.mach.api.sandbox;

/**
 * Class for use with 'getConnectedPorts' method to ensure that the port and its related component can be returned.
 *
 */
public class MachComponentAndPort {

	/**
	 * Both fields are final and set only in the constructor, so a pair cannot be re-pointed after
	 * creation.
	 */
	public final MachComponent component;
	public final MachPort port;

	public MachComponentAndPort(MachComponent component, MachPort port) {
		this.component = component;
		this.port = port;
	}
}
