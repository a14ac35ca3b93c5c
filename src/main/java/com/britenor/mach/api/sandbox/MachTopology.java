/*
 * Holds one directed connection from a port of one component to a port of another, with a
 * description; equality compares components, port names and description.
 */
package com.britenor.mach.api.sandbox;

import java.io.Serializable;

import lombok.Data;

@Data
public class MachTopology implements Serializable {

	private MachComponent fromComponent;

	private MachComponent toComponent;
	
	private MachPort fromPort;
	
	private MachPort toPort;

	private String description;
	
	@Override
	public boolean equals(Object o){
		if (o instanceof MachTopology) {
			MachTopology mt = (MachTopology)o;
			return fromComponent.equals(mt.fromComponent) && toComponent.equals(mt.toComponent) &&
					fromPort.getName().equals(mt.fromPort.getName()) &&
					toPort.getName().equals(mt.toPort.getName()) &&
					description.equals(mt.description);
		}
		else return super.equals(o);
	}
	
	@Override
	public int hashCode(){
		// Hashes only the two component names, matching MachComponent hashing by name, so edges
		// between the same components share a hash whatever their ports; a null component throws
		// NullPointerException.
		return new String(fromComponent.getName()+"->"+toComponent.getName()).hashCode();
	}
}
