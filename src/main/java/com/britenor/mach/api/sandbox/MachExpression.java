package com.britenor.mach.api.sandbox;

import java.io.Serializable;

import lombok.Data;

/**
 * A UUT expression of the sandbox: an external keyword calculated by an expression.
 */
@Data
public class MachExpression implements Serializable {

	private String externalName;
	private String expression;
	private String description;
	private String documentation;
	private String quantityType;
	private String unit;
}
