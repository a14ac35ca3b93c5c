/*
 * An unchecked exception for Mach failures, with a message and an optional cause.
 */
package com.britenor.mach.util;

public class MachRuntimeException extends RuntimeException {
	public MachRuntimeException(String message) {
		super(message);
	}

	public MachRuntimeException(String message, Throwable t) {
		super(message, t);
	}
}
