package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachPort;

import java.io.Serializable;

/**
 * A link from one component's port to another's.
 */
public class MachTopology implements Serializable {
	private MachComponent fromComponent;
	private MachComponent toComponent;
	private MachPort fromPort;
	private MachPort toPort;
	private String description;
	
	@Override
	public boolean equals(Object o) {
		// Equal when both components are equal and both port names match; the description is
		// ignored, and any null end throws NullPointerException.
		if(o instanceof MachTopology) {
			MachTopology mt = (MachTopology) o;
			return fromComponent.equals(mt.fromComponent) &&
					toComponent.equals(mt.toComponent) &&
					fromPort.getName().equals(mt.fromPort.getName()) &&
					toPort.getName().equals(mt.toPort.getName());
		}
		// For a non-MachTopology argument this falls back to identity comparison.
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		// The hash uses component getName() while equals uses component equals(); the two stay
		// consistent only if equal components have equal names.
		String inString = new String(fromComponent.getName() +"->"+toComponent.getName());
		inString += fromPort.getName();
		inString += toPort.getName();
		return inString.hashCode();
	}
	

	/**
	 * @return the fromComponent
	 */
	public MachComponent getFromComponent() {
		return fromComponent;
	}

	/**
	 * @return the toComponent
	 */
	public MachComponent getToComponent() {
		return toComponent;
	}

	/**
	 * @return the fromPort
	 */
	public MachPort getFromPort() {
		return fromPort;
	}

	/**
	 * @return the toPort
	 */
	public MachPort getToPort() {
		return toPort;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param fromComponent the fromComponent to set
	 */
	public void setFromComponent(MachComponent fromComponent) {
		this.fromComponent = fromComponent;
	}

	/**
	 * @param toComponent the toComponent to set
	 */
	public void setToComponent(MachComponent toComponent) {
		this.toComponent = toComponent;
	}

	/**
	 * @param fromPort the fromPort to set
	 */
	public void setFromPort(MachPort fromPort) {
		this.fromPort = fromPort;
	}

	/**
	 * @param toPort the toPort to set
	 */
	public void setToPort(MachPort toPort) {
		this.toPort = toPort;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "MachTopology(fromComponent=" + this.getFromComponent() + ", toComponent=" + this.getToComponent() + ", fromPort=" + this.getFromPort() + ", toPort=" + this.getToPort() + ", description=" + this.getDescription() + ")";
	}

	
	
}
