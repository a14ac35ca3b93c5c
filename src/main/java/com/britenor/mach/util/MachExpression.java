/*
 * Wraps one expression that is parsed as soon as the object is built. Every other method passes
 * the call on to that parsed Expression, and parse failures come out as an unchecked
 * MachRuntimeException that wraps the BadExpression.
 */
package com.britenor.mach.util;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.pam_expression.BadExpression;
import com.britenor.mach.util.pam_expression.Expression;
import com.britenor.mach.util.pam_expression.parsexp;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
public class MachExpression {
	public MachExpression(String expressionString) {
		this.expressionString = expressionString;

		try {
			expression = new Expression();
			// The constructor returns only after parsexp has run without a BadExpression, so the
			// query and evaluate methods never see an unparsed expression.
			expression.parsexp(expressionString);
		} catch (BadExpression e) {
			throw new MachRuntimeException("Expression parsing failure: " + expression + "\n" + e.getMessage(), e);
		}
	}

	public String[] getNames() {
		return expression == null ? null : expression.getNames();
	}

	public Double[] evaluate(Double[][] values, MachMediator mediator) {
		return expression.interpexp(values, mediator);
	}

	public boolean isSimpleVariable() {
		return expression.isSimpleVariable();
	}

	public boolean containsCrossTimeScript() {
		return expression.containsCrossTimeScript();
	}

	public boolean containsOverride() {
		return expression.containsOverride();
	}

	public boolean isRecalc() {
		return expression.isRecalc();
	}

	/**
	 * The function names come from a static array on parsexp that all instances share, so no
	 * parsed expression is needed.
	 */
	public static String[] getFunctions() {
		return parsexp.functions;
	}

	Expression expression;
	@Getter
	String expressionString;
}
