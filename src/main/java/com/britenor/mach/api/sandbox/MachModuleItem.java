/*
 * Holds one module item's data as a serializable bean; Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString for all ten fields.
 */
package com.britenor.mach.api.sandbox;

import java.io.Serializable;

import lombok.Data;

/**
 * An item (keyword) of a sandbox module.
 */
@Data
public class MachModuleItem implements Serializable {

	private String internalName;
	private String expression;
	private String permission;
	private String description;
	private String calculatedFlag;
	private String quantityType;
	private String unit;
	private String type;
	private String scriptInterface;
	private Integer scriptOid;
}
