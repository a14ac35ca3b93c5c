package com.britenor.mach.api.sandbox;

import java.io.Serializable;

import lombok.Data;

/**
 * An aggregate of a sandbox UUT: an expression combining values, applied in the given order.
 */
@Data
public class MachAggregate implements Serializable {

	private Integer order;
	private String name;
	private String expression;
	private String description;
}
