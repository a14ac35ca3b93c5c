package com.britenor.mach.util.pam_expression;

/**
 * An exception for when there is an expression parsing error.
 */
public class BadExpression extends Exception {

	/**
	 * Left empty so every instance carries a parse message; callers must use the message
	 * constructor.
	 */
	private BadExpression() {

	}

	public BadExpression(String message) {
		super(message);
	}

}
