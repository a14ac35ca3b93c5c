package com.britenor.mach.api.sandbox;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A module of the sandbox: the template a component is built from, with its items and ports. The
 * parent is the base module it extends.
 */
@Data
public class MachModule implements Serializable {

	private String name;
	private String space;
	private Integer revision;
	private String description;
	private String revisionDescription;
	private String releaseStatus;
	private String baseline;
	private String packageName;
	private String implementingClassName;
	private MachModule parent;
	private List<MachModuleItem> items;
	private List<MachPort> ports;
}
