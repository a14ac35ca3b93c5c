package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;

/**
 * This class represents a connection between a source and a target component port
 */

public class MachPortLink {
	/**
	 * the component calculations that the link from the source port
	 * goes to
	 */
	private MachComponentCalculations targetComponent;

	/** the reference to target port */
	private MachPort targetPort;

	/** the reference to the target port state */
	private MachInternalKeyword targetPortState;

	/**
	 * This method populates the MachPortLink from its source MachPort to its
	 * target MachPort
	 * 
	 * @param targetComponent
	 *            the component at the links end
	 * @param targetPort
	 *            the port at the links end
	 * @param targetPortState
	 *            the port state keyword to link to
	 */
	public void populate(MachComponentCalculations targetComponent,
			MachPort targetPort, MachInternalKeyword targetPortState) {
		// Fields are stored as given with no null checks, so getters return whatever populate
		// received.
		this.targetComponent = targetComponent;
		this.targetPort = targetPort;
		this.targetPortState = targetPortState;
	}

	public MachComponentCalculations getTargetComponent() {
		return targetComponent;
	}

	public MachPort getTargetPort() {
		return targetPort;
	}

	public MachInternalKeyword getTargetPortState() {
		return targetPortState;
	}

}
