/*
 * Holds one UUT as serializable data: its components and the topologies connecting them,
 * aggregates and expressions, with name, description, space and revision details, with accessors
 * generated by Lombok.
 */
package com.britenor.mach.api.sandbox;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

@Data
public class MachUUT implements Serializable {

	private Collection<MachComponent> components;
	private Collection<MachTopology> topologies;
	private Collection<MachAggregate> aggregates;
	private Collection<MachExpression> expressions;

	private String name;
	private String uutDescription;
	
	private String space;
	private Integer revision;
	private String releaseStatus;
	private String revisionDocumentation;
	private String revisionDescription;
	private String baseline;

}
