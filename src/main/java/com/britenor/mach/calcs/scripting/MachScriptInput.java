package com.britenor.mach.calcs.scripting;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Decodes an inline mapper and evaluates its [@KW] substitutions
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachScriptInput {

	@I18NMessage("The calculation script for {0} attempted to reference the expression {1} which could not be properly parsed")
	public static final String BAD_EXPRESSION = "MachScriptInput.badExpression";
	@I18NMessage("The expression for this keyword could not be parsed")
	public static final String EXPRESSION_PARSE_ERROR = "MachScriptInput.expressionParseError";

	/**
	 * The arrays below are parallel: index i is the same variable in each.
	 */
	private String[] scriptVariables; //List of variable names in inline mapper
	private MachAnalysisExpression[] inputExpressions; //Expressions for each variable mapping
	private Object[] inputValues; //Values of variable mappings (either calculated from expressions or loaded from stored values)
	/**
	 * Marks entries whose expression begins with "missingvalue"; evaluate then always runs the
	 * full expression for them.
	 */
	private boolean[] missingvalue; //used to check if missing value directive is specified for expression
	private String function;
	private String resultsVariable;
	private String expression;
	private boolean parsed;
	private MachMediator mediator;
	private MachInternalKeyword mik;
	private MachValueSources.MachValueSource valueSource;
	private String keyword;

	/**
	 * Initialize the class to read in the script parameters
	 * 
	 * @param expression
	 *            required: expression from UAL that has the inline mapper
	 * @param mediator
	 *            required: mediator used to create the substitutions
	 * @param keyword
	 *            required: keyword of expression of the internal form; must be
	 *            non-null
	 */
	public MachScriptInput(String expression, MachMediator mediator, String keyword) {
		this.expression = expression;
		this.parsed = false;
		this.function = null;
		this.mediator = mediator;
		this.keyword = keyword;
	}

	/**
	 * Parse the expression and create the inputs for each KW subtitution
	 */
	public void parse() {
		if (this.parsed) {
			return;
		}
		if (this.expression == null) {
			return;
		}
		// Whitespace is removed before splitting, so "r = f( a=[@X] )" is parsed as "r=f(a=[@X])".
		this.expression = this.expression.replaceAll("\\s+", "");// remove
																	// white
																	// space
		String[] split = expression.split("=");// split off the results
												// variable
		if (!expression.contains("=(")) {
			function = split[1].split("\\(")[0]; // The function to call within
													// the script
		}
		// Assumes the first "(" opens the substitution map; with no "(" the index is -1 and the
		// whole string is used.
		int i = expression.indexOf("("); // KW substitution map
		String s = expression.substring(i + 1, expression.length());

		// The expression must end with ")", otherwise it is logged and left unparsed.
		if (s.charAt(s.length() - 1) != ')') {
			mediator.logMsg(Level.SEVERE, MachScriptInput.EXPRESSION_PARSE_ERROR);
			return;
		}

		resultsVariable = split[0];
		s = s.substring(0, s.length() - 1);
		// Substitutions are separated by ";" and each one is written name=value.
		String[] variableAssignments = s.split(";");
		scriptVariables = new String[variableAssignments.length];
		inputValues = new Object[variableAssignments.length];
		missingvalue = new boolean[variableAssignments.length];
		inputExpressions = new MachAnalysisExpression[variableAssignments.length];
		i = 0;
		for (String var : variableAssignments) {
			String[] x = var.split("=");
			scriptVariables[i] = x[0];

			// check if is a string
			if (x[1].startsWith("\"") && x[1].endsWith("\"")) {
				inputExpressions[i] = null;
				inputValues[i] = x[1].substring(1, x[1].length() - 1);

			} else {
				try {
					// x[1] is the [@KW]/number etc that will be parsed
					// from the inline mapper.

					inputExpressions[i] = new MachAnalysisExpression();
					// Needs mik to be set first; setMik is called by the sandbox before parse. If
					// it is not set, the exception is logged here as a bad expression.
					inputExpressions[i].setExpression(x[1], mediator.getUnitsFactory().getUnitForInternal("none"), keyword, mediator, mediator.getConfigurator().findMCC(mik.getComponentName()));
					if (x[1].startsWith("missingvalue")) {
						missingvalue[i] = true;
					}
					for (MachAnalysisExpression.KeywordUnit ku : inputExpressions[i].getKeywordUnits()) {// add
																					// this
																					// to
																					// diagnose
						mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[] { ku.getKeyword().getName() });
					}
				} catch (Exception ex) {
					mediator.logMsg(Level.SEVERE, BAD_EXPRESSION, mik.getName(), x[1]);
					// Any bad substitution leaves parsed false, so a later call tries the parse
					// again.
					return;
				}

			}
			i++;

		}

		// Set only once every substitution has parsed; later calls then return at once.
		parsed = true;
	}

	/**
	 * Evaluates all KW subtitutions
	 * 
	 * @param mcd
	 *            the coordinate to be used to perform lookup on the cache
	 */
	public void evaluate(MachCoordinateData mcd) {
		// Starts from CALCULATED, and each input's source is merged into it.
		this.valueSource = MachValueSources.CALCULATED;// the value source will
														// always be calculated
														// if an expression is
														// used

		if (inputExpressions == null) {
			return;
		}
		for (int i = 0; i < inputExpressions.length; i++) {
			if (inputExpressions[i] != null) {
				inputExpressions[i].setInScript(true);
				// Cleared first, so an input that fails below stays null and does not keep its
				// previous value.
				inputValues[i] = null;
				try {

					MachAnalysisExpression.KeywordUnit[] ku = inputExpressions[i].getKeywordUnits();

					// A single plain keyword is read straight from the coordinate data; other
					// expressions and missingvalue entries are evaluated.
					if (ku.length != 1 || missingvalue[i]) {
						inputValues[i] = inputExpressions[i].evaluate(mcd, mediator);
						valueSource = MachValueSources.updateValueSource(this.valueSource, inputExpressions[i].getValueSource());
					} else {
						// get value from mcd
						MachKeywordValue mkv = mcd.getValue(ku[0].getKeyword());
						// Here mkv.getValue() is read before the null checks below; if it is null
						// the NullPointerException catch sets the input to null.
						valueSource = MachValueSources.updateValueSource(this.valueSource, mkv.getValue().getValueSource());
						// The numeric value is preferred, then the string, then the object.
						if (mkv.getValue() != null && mkv.getValue().getValueInCoherentUnits() != null) {
							inputValues[i] = mkv.getValue().getValueInCoherentUnits();
						} else if (mkv.getValue() != null && mkv.getValue().getStringValue() != null) {
							inputValues[i] = mkv.getValue().getStringValue();
						} else if (mkv.getValue() != null && mkv.getValue().getObjectValue() != null) {
							inputValues[i] = mkv.getValue().getObjectValue();
						}
						mediator.getMachDiagnose().addKeyword(mkv);// add this
																	// to
																	// diagnose.

					}
				} catch (NullPointerException ex) {
					inputValues[i] = null;
				}

			}
		}
	}

	/**
	 * @return the scriptVariables
	 */
	public String[] getScriptVariables() {
		return scriptVariables;
	}

	/**
	 * @return the inputExpressions
	 */
	public MachAnalysisExpression[] getInputExpressions() {
		return inputExpressions;
	}

	/**
	 * @return the inputValues
	 */
	public Object[] getInputValues() {
		return inputValues;
	}

	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}

	/**
	 * @return the resultsVariable
	 */
	public String getResultsVariable() {
		return resultsVariable;
	}

	/**
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @return the parsed
	 */
	public boolean isParsed() {
		return parsed;
	}

	/**
	 * @param parsed
	 *            boolean to see whether it is parsed
	 */
	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	/**
	 * @param mik
	 *            the mik to set
	 */
	public void setMik(MachInternalKeyword mik) {
		this.mik = mik;
	}

	/**
	 * @return the valueSource
	 */
	public MachValueSources.MachValueSource getValueSource() {
		return valueSource;
	}

}
