package com.britenor.mach.api.sandbox;

import java.io.Serializable;

import lombok.Data;

/**
 * A port of a sandbox module; the linked in port is the input port an output port is associated with.
 */
@Data
public class MachPort implements Serializable {

	private String name;
	private String portType;
	private String direction;
	private String description;
	private String inheritancePolicies;
	private String space;
	private MachPort linkedInPort;
}
