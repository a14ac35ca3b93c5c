/*
 * Evaluates a compiled arithmetic and logical expression over many rows of input values at once.
 * parsexp fills four parallel arrays: initial slot values, zero-based slot pointers, an ordered
 * list of directives and the names of the input variables. interpexp copies the inputs and
 * constants into a per-row slot table, then runs each directive in turn for every row. Each
 * directive reads its operand slots and writes its result slot through a shared cursor into the
 * pointer array. Directives containing "::" are handed to a MachCrossCoordinateScript with all
 * rows together. parsexp must be called before any other method, since the constructor leaves
 * every array null.
 */
package com.britenor.mach.util.pam_expression;

import com.britenor.mach.impl.MachCrossCoordinateScript;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;

import java.util.Arrays;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Interpreter for parsed arithmetic and logical expressions.
 */
@I18NResourceBundle(baseName="MachBundle")
public class Expression {
	
	/**
	 * Message keys logged through the mediator; the text's {0} receives the variable name or other
	 * label passed with each key.
	 */
	@I18NMessage("An expression has an attempt to divide by zero: Keyword: {0})")
	public static final String ZERO_DIVIDE = "Expression.zero_divide";
	@I18NMessage("An expression has an attempt to take a negative square root: Keyword: {0})")
	public static final String NEGATIVE_SQRT = "Expression.negative_square_root";
	@I18NMessage("An expression has an attempt to exponentiate a negative number: Keyword: {0})")
	public static final String NEGATIVE_EXPONENTIATION = "Expression.negative_exponentiation";

	/**
	 * Initial value of every slot; its length is the slot count for each row, and slots from
	 * variables.length on start from these values.
	 */
	private Double[] doubles;
	/**
	 * Slot indices consumed in directive order; each directive uses a run of these and the last
	 * entry names the final result slot.
	 */
	private int[] ipoint;
	private String[] directives;
	/**
	 * Names of the input slots, which occupy the first variables.length slots of each row.
	 */
	private String[] variables;

	/**
	 * Leaves the object unusable until parsexp sets the arrays; any other call before that
	 * dereferences null.
	 */
	public Expression() {
		this.doubles = null;
		this.ipoint = null;
		this.directives = null;
		this.variables = null;
	}

	/**
	 * Interpreted evaluation.
	 *
	 * @param setx input variable values, one row per evaluation.
	 */
	public Double[] interpexp(Double[][] setx, MachMediator mediator) {

		// icur is the read cursor into ipoint for the current directive; icur2 is where that
		// directive's pointers end.
		int                             icur, icur2;
		int                             i, j;
		double                          dval, dval2;
		int                             n;

		icur=0;
		icur2=0;

		Double[] results = new Double[setx.length];

		// One slot row per input row, so each row is evaluated on its own; a null cell means a
		// missing value.
		Double[][] intermediary = new Double[setx.length][this.doubles.length];
		for (int k = 0; k < setx.length; k++) {
			// When a row of setx is null this loop stops at once, and the next loop fills every
			// slot, variable slots included, from doubles.
			for (i = 0; i < variables.length && setx[k] != null; i++) {
				intermediary[k][i] = setx[k][i];
			}
			for (; i < doubles.length; i++) {
				intermediary[k][i] = doubles[i];
			}
		}
		//
		// Interpreted run
		//
		for (i = 0; i < directives.length; i++) {

			// Each branch sets icur2 past its pointers before it can fail, so a caught
			// NullPointerException nulls slot ipoint[icur2-1], which is that directive's result
			// slot.
			icur2=icur;
			for( int k=0; k<setx.length; k++ ) {
				try {
					/***** dyadic operators ******/
					if (directives[i].equals("+")) {
						// Two-operand directives use three pointers: left operand, right operand,
						// result.
						icur2=icur+3;
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]+intermediary[k][ipoint[icur+1]];

					} else if (directives[i].equals("*")) {
						icur2=icur+3;
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]*intermediary[k][ipoint[icur+1]];

					} else if (directives[i].equals("-")) {
						icur2=icur+3;
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]-intermediary[k][ipoint[icur+1]];

					} else if (directives[i].equals("/")) {
						icur2=icur+3;
						// A null divisor throws on unboxing here and the row's result becomes null
						// through the catch.
						dval = intermediary[k][ipoint[icur + 1]].doubleValue();
						if (dval != 0.0) {
							intermediary[k][ipoint[icur + 2]] = intermediary[k][ipoint[icur]] / intermediary[k][ipoint[icur + 1]];
						} else {  // Divisor is zero.  Error!
							// The test compares the divisor's slot index with the variable count
							// before naming the divisor.
							if (ipoint[icur+1]>=variables.length) {
								mediator.logMsg( Level.INFO, ZERO_DIVIDE, "");
							} else {
								mediator.logMsg( Level.INFO, ZERO_DIVIDE, this.getNameForMessage(ipoint[icur + 1]));
							}
							intermediary[k][ipoint[icur + 2]] = null;
						}

					} else if (directives[i].equals("**")) {
						icur2=icur+3;
						// Math.pow gives NaN for a negative base with a fractional exponent, e.g.
						// -8 to the 0.5, and such a result is stored as null.
						intermediary[k][ipoint[icur+2]]= Math.pow( intermediary[k][ipoint[icur]], intermediary[k][ipoint[icur+1]] );
						if ( Double.isNaN(intermediary[k][ipoint[icur+2]])) {
							mediator.logMsg( Level.INFO, NEGATIVE_EXPONENTIATION, this.getNameForMessage(ipoint[icur]));
							intermediary[k][ipoint[icur+2]]=null;
						}
					} else if (directives[i].equals("ATAN2")) {
						icur2=icur+3;
						// Two-argument arctangent of the first over the second operand, so the
						// quadrant is kept.
						intermediary[k][ipoint[icur+2]]=Math.atan2( intermediary[k][ipoint[icur]], intermediary[k][ipoint[icur+1]] );

						/***** many operators ******/
					} else if (directives[i].equals("USER_OVERRIDE")) {
						// The first pointer holds the operand count n; here the result slot
						// icur+n+1 takes the last operand only when this is the final directive,
						// e.g. with n=2 it copies slot icur+2, and is null otherwise.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						if( i==directives.length-1 ) { intermediary[k][ipoint[icur+n+1]]=intermediary[k][ipoint[icur+n]]; }
						else { intermediary[k][ipoint[icur+n+1]]=null;}

					} else if (directives[i].equals("USER_OVERRIDE_REMOVE")) {
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						if( i==directives.length-1 ) { intermediary[k][ipoint[icur+n+1]]=intermediary[k][ipoint[icur+n]]; }
						else { intermediary[k][ipoint[icur+n+1]]=null;}
						/***** monadic operators ******/
					} else if (directives[i].equals("SIN")) {
						// One-operand directives use two pointers: operand, then result.
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.sin( intermediary[k][ipoint[icur]] );

					} else if (directives[i].equals("COS")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.cos( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("TAN")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.tan( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("LOG")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.log( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("LOG10")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.log10( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("ATAN")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.atan( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("ABS")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.abs( intermediary[k][ipoint[icur]].doubleValue());

					} else if (directives[i].equals("SQRT")) {
						icur2=icur+2;
						// Tests the operand for null; a null operand then throws on unboxing in
						// Math.sqrt and is caught below.
						if ( (intermediary[k][ipoint[icur]]!=null) && (intermediary[k][ipoint[icur]]<0.0) ) {
							mediator.logMsg( Level.INFO, NEGATIVE_SQRT, this.getNameForMessage(ipoint[icur]));
							intermediary[k][ipoint[icur+1]]=null;
						} else {
							intermediary[k][ipoint[icur+1]]=Math.sqrt( intermediary[k][ipoint[icur]]);
						}

					} else if (directives[i].equals("EXP")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.exp( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("AINT")) {
						icur2=icur+2;
						// Truncates toward zero: -2.7 becomes -floor(2.7) = -2, and 2.7 becomes 2.
						dval = intermediary[k][ipoint[icur]];
						if (dval<0.0) {
							intermediary[k][ipoint[icur+1]]=-Math.floor(-dval);
						} else {
							intermediary[k][ipoint[icur+1]]=Math.floor(intermediary[k][ipoint[icur]]);
						}


					} else if (directives[i].equals("AMIN")) {
						// After the loop j equals n+1 for n of 1 or more, so the result lands in
						// icur+n+1; e.g. operands 4, 1, 7 with n=3 store 1 in slot icur+4, and a
						// null operand makes the result null.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						dval=intermediary[k][ipoint[icur+1]];
						for (j=2;j<=n;j++) {
							dval2=intermediary[k][ipoint[icur+j]];
							dval=Math.min(dval,dval2);
						}
						intermediary[k][ipoint[icur+j]]=dval;

					} else if (directives[i].equals("AMAX")) {
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						dval=intermediary[k][ipoint[icur+1]];
						for (j=2;j<=n;j++) {
							dval2=intermediary[k][ipoint[icur+j]];
							dval=Math.max(dval,dval2);
						}
						intermediary[k][ipoint[icur+j]]=dval;

					} else if (directives[i].equals("MISSINGVALUE")) {
						// Returns the first operand that is neither null nor NaN, or null when all
						// are; e.g. null, NaN, 5 gives 5.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						Double result=null;
						for (j=1;j<=n;j++) {
							if ( (intermediary[k][ipoint[icur+j]]!=null) && (!Double.isNaN( intermediary[k][ipoint[icur+j]])) ) {
								result=intermediary[k][ipoint[icur+j]];
								break;
							}
						}
						icur2=icur+n+2;
						intermediary[k][ipoint[icur+n+1]]=result;

					} else if (directives[i].equals("RECALC")) {
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						if( i==directives.length-1 ) { intermediary[k][ipoint[icur+n+1]]=intermediary[k][ipoint[icur+n]]; }
						else { intermediary[k][ipoint[icur+n+1]]=null;}


					} else if (directives[i].equals("ASIN")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.asin( intermediary[k][ipoint[icur]] );

					} else if (directives[i].equals("ACOS")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.acos( intermediary[k][ipoint[icur]]);

					} else if (directives[i].equals("ACOS")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]]=Math.acos( intermediary[k][ipoint[icur]]);

						/***** comparison and logical operators ******/
					} else if (directives[i].equals("EQUALS")) {
						// Every operand is compared with the first, since lastVal is set only at
						// q=1; two nulls match, and Double.equals treats NaN as equal to NaN but
						// 0.0 as unlike -0.0, e.g. 2, 2, 3 gives 0.0.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						Double lastVal=0.0d;
						intermediary[k][ipoint[icur+n+1]]=1.0;
						for (int q=1;q<=n;q++) {
							if( q==1 ) {
								lastVal=intermediary[k][ipoint[icur+q]];
								intermediary[k][ipoint[icur+n+1]]=1.0;
							} else {
								Double thisVal=intermediary[k][ipoint[icur+q]];
								if ((lastVal==null)&&(thisVal!=null) ||
										(lastVal!=null)&&(thisVal==null) ||
										(lastVal!=null)&&(thisVal!=null)&&(!lastVal.equals(thisVal) )  ) {
									intermediary[k][ipoint[icur+n+1]]=0.0;
									break;
								}
							}
						}


					} else if (directives[i].equals("GT")) {
						icur2=icur+3;
						// Comparisons yield 1.0 or 0.0; a null operand throws on unboxing, which
						// makes the result null.
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]>intermediary[k][ipoint[icur+1]]?1.0:0.0;

					} else if (directives[i].equals("GTE")) {
						icur2=icur+3;
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]>=intermediary[k][ipoint[icur+1]]?1.0:0.0;

					} else if (directives[i].equals("LT")) {
						icur2=icur+3;
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]<intermediary[k][ipoint[icur+1]]?1.0:0.0;

					} else if (directives[i].equals("LTE")) {
						icur2=icur+3;
						intermediary[k][ipoint[icur+2]]=intermediary[k][ipoint[icur]]<=intermediary[k][ipoint[icur+1]]?1.0:0.0;

					} else if (directives[i].equals("AND")) {
						// Result is 1.0 unless some operand is null or zero; with n=0 it stays
						// 1.0.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						intermediary[k][ipoint[icur+n+1]]=1.0;
						for (int q=1;q<=n;q++) {
							if (isFalse(intermediary[k][ipoint[icur+q]])) {
								intermediary[k][ipoint[icur+n+1]]=0.0;
								break;
							}
						}
						icur2=icur+n+2;
					} else if (directives[i].equals("OR")) {
						// Result is 1.0 as soon as one operand is neither null nor zero; with n=0
						// it stays 0.0.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						intermediary[k][ipoint[icur+n+1]]=0.0;
						for (int q=1;q<=n;q++) {
							if (!isFalse(intermediary[k][ipoint[icur+q]])) {
								intermediary[k][ipoint[icur+n+1]]=1.0;
								break;
							}
						}
						icur2=icur+n+2;
					} else if (directives[i].equals("XOR")) {
						icur2=icur+3;
						// Result is 1.0 only when exactly one of the two operands counts as true
						// under isFalse.
						if( (isFalse( intermediary[k][ipoint[icur]] )) && (isFalse( intermediary[k][ipoint[icur+1]] )) || ( (!isFalse( intermediary[k][ipoint[icur]] )) && (!isFalse( intermediary[k][ipoint[icur+1]] ))) ) {
							intermediary[k][ipoint[icur+2]]=0.0;
						} else {
							intermediary[k][ipoint[icur+2]]=1.0;
						}


					} else if (directives[i].equals("NOT")) {
						icur2=icur+2;
						intermediary[k][ipoint[icur+1]] = isFalse(intermediary[k][ipoint[icur]]) ? 1.0 : 0.0;
					} else if (directives[i].equals("IF")) {
						// With two operands a false condition yields null; with three it yields
						// the third operand.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						if (n==2) {
							intermediary[k][ipoint[icur+n+1]]= !isFalse(intermediary[k][ipoint[icur+1]]) ? intermediary[k][ipoint[icur+2]] : null;
						} else if (n==3) {
							intermediary[k][ipoint[icur+n+1]]= !isFalse(intermediary[k][ipoint[icur+1]]) ? intermediary[k][ipoint[icur+2]] : intermediary[k][ipoint[icur+3]];
						} else {
							// This exception is not a NullPointerException, so it leaves interpexp
							// instead of nulling the result.
							throw new MachRuntimeException("Bad expression directive: '" + directives[i] + "'");
						}
						icur2=icur+n+2;

					} else if (directives[i].equals("TRUE")) {
						// These directives take one pointer, which is the slot they set.
						icur2=icur+1;
						intermediary[k][ipoint[icur]] = 1.0;
					} else if (directives[i].equals("FALSE")) {
						icur2=icur+1;
						intermediary[k][ipoint[icur]] = 0.0;
					} else if (directives[i].equals("REMOVE")) {
						icur2=icur+1;
						intermediary[k][ipoint[icur]] = null;

					} else if (directives[i].equals("IFS")) {
						// Operands are (condition, value) pairs; the first true condition picks
						// its value, e.g. conditions 0 and 1 with values 10 and 20 give 20, and
						// when none is true the result slot keeps its earlier content.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						if( ((n % 2) != 0) ) {
							// Odd number of arguments: the result is left unchanged.
						} else {
							for (int q=1;q<=n;q+=2) {
								if (!isFalse(intermediary[k][ipoint[icur+q]])) {
									intermediary[k][ipoint[icur+n+1]]=intermediary[k][ipoint[icur+q+1]];
									break;
								}
							}
						}
						icur2=icur+n+2;

					} else if (directives[i].equals("SWITCH")) {
						// The first operand is the selector and the rest are (case, value) pairs;
						// e.g. selector 2 with pairs (1, 10) and (2, 20), n=5, stores 20, while a
						// null selector or no match leaves the result slot as it was.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						if( ((n-1) % 2) != 0) {
							// Even number of arguments: the result is left unchanged.
						} else {
							for (int q=2;q<=n;q+=2) {
								if( (intermediary[k][ipoint[icur+1]]!=null) &&
										( (intermediary[k][ipoint[icur+1]]==intermediary[k][ipoint[icur+q]]) ||
												((intermediary[k][ipoint[icur+1]]!=null)&&(intermediary[k][ipoint[icur+q]]!=null)&&(intermediary[k][ipoint[icur+1]].equals(intermediary[k][ipoint[icur+q]])))
										) ){
									intermediary[k][ipoint[icur+n+1]]=intermediary[k][ipoint[icur+q+1]];
									break;
								}
							}

						}
						/***** set of arbitrary size ops goes here, must be identified above ******/
					} else if (directives[i].equals("IN_TOL_ABS") || directives[i].equals("IN_TOL_PCT")) {
						// The first operand is the tolerance and the remaining n-1 operands are
						// the values checked; the result is 1.0 when they lie within tolerance and
						// 0.0 when they do not.
						n = (int)Math.round( intermediary[k][ipoint[icur]] );
						icur2=icur+n+2;
						if( n <= 2 ) {
							// Fewer than a tolerance and two data values: the result is null.
							intermediary[k][ipoint[icur+n+1]]=null;
						} else {
							Double tolv=null;
							Double seriesMax=intermediary[k][ipoint[icur+2]];
							Double seriesMin=seriesMax;
							// Tracks the range of the values; a value above the maximum cannot
							// also be below the minimum, so the else branch misses nothing.
							for( int q=3; q<=n; q++ ) {
								Double seriesVal=intermediary[k][ipoint[icur+q]];
								if( seriesMax<seriesVal ) {
									seriesMax=seriesVal;
								} else if ( seriesMin>seriesVal ) {
									seriesMin=seriesVal;
								}
							}
							// The sign of the tolerance is ignored.
							tolv=Math.abs(intermediary[k][ipoint[icur+1]].doubleValue());
							intermediary[k][ipoint[icur+n+1]]=outOfTolerance(directives[i], seriesMin, seriesMax, tolv)?0.0:1.0;
						}
						icur2=icur+n+2;

					} else if (!directives[i].contains("::")) {
						// Script directives ("::") are evaluated once for all rows below.
						throw new MachRuntimeException("Bad expression directive: '" + directives[i] + "'");
					}
				} catch (NullPointerException nex) {
					// A missing operand makes the result null.
					intermediary[k][ipoint[icur2-1]]=null;
				}
			}

			// Advances the cursor once per directive, after all rows, so every row reads the same
			// pointers.
			icur=icur2;

			if (directives[i].contains("::")) {
				// The script receives all rows at once; its results are assigned row by row.
				MachCrossCoordinateScript script = new MachCrossCoordinateScript( directives[i] );

				// intermediary[0][ipoint[icur]] holds the number of script arguments; the result slot follows them.
				int scriptArraySize = (int)Math.round( intermediary[0][ipoint[icur]] );
				// Arguments are laid out row by row, one column per script argument, taken from
				// the slots after the count pointer.
				Double[][] scriptArgs = new Double[setx.length][scriptArraySize];
				for( int kArg=1, kParam=0; kArg <= scriptArraySize; kArg++, kParam++ ) {
					for( int qRow=0; qRow<setx.length; qRow++ ) {
						scriptArgs[qRow][kParam]=intermediary[qRow][ipoint[icur+kArg]];
					}
				}
				int qRow=0;
				// Results are taken in row order, one per row, into the slot after the arguments.
				for( Double scriptRes : script.evaluate(scriptArgs) ) {
					intermediary[qRow++][ipoint[icur+scriptArraySize+1]]=scriptRes;
				}

				// Skips the count pointer, the arguments and the result pointer.
				icur2=icur+scriptArraySize+2;
				icur=icur2;
			}
		}

		for( int k=0; k<setx.length; k++ ) {
			// The last pointer names the final result slot; each non-null value is copied into a
			// new Double.
			if( intermediary[k][ipoint[ipoint.length - 1]]==null ) {
				results[k]=null;
			} else {
				results[k]=new Double(intermediary[k][ipoint[ipoint.length - 1]].doubleValue());
			}
		}
		return results;
	}

	/**
	 * IN_TOL_ABS is out of tolerance when max-min exceeds the tolerance, e.g. 3 and 5 against 1;
	 * IN_TOL_PCT compares the magnitude difference over the larger magnitude, e.g. 98 and 100 give
	 * 0.02, within 0.05, and two zero magnitudes count as out.
	 */
	private boolean outOfTolerance(String currentOp, Double min, Double max, Double tolerance) {
		if( currentOp.equals("IN_TOL_ABS") ) {
			return Math.abs(min-max)>tolerance;
		} else if( currentOp.equals("IN_TOL_PCT") ) {
			return Math.max(Math.abs(min),Math.abs(max))==0.0?true:Math.abs((Math.abs(min)-Math.abs(max))/Math.max(Math.abs(min),Math.abs(max)))>tolerance;
		} else {
			throw new MachRuntimeException("Bad expression directive for evaluation: '" + currentOp + "'");
		}
	}

	/**
	 * Only null and zero count as false, so NaN and any other number count as true.
	 */
	private boolean isFalse(Double value) {
		return (value==null)||(value==0.0);
	}
	
	/**
	 * Slots below variables.length are inputs and are named; any other slot gets a generic label.
	 */
	private String getNameForMessage(int pointer) {
		return pointer<variables.length?variables[pointer]:"Intermediate value";
	}

	/**
	 * Returns the internal array itself, in slot order.
	 */
	public String[] getNames() {
		return variables;
	}

	/**
	 * Replaces all four arrays with the parser's output; the parser may throw BadExpression.
	 */
	public void parsexp(String expression) throws BadExpression {
		parsexp pe = new parsexp();
		pe.parse(expression);
		this.doubles = pe.getDoubles();
		this.ipoint = pe.getInts();
		// Shifts each pointer down by one so that it indexes the zero-based slot arrays.
		for( int i=0; i<ipoint.length; i++ ) { ipoint[i]--; }
		this.directives = pe.getDirectives();
		this.variables = pe.getVariables();
	}

	/**
	 * True when the expression is a single input variable: one slot, one pointer and no
	 * directives, so interpexp just returns that input.
	 */
	public boolean isSimpleVariable() {
		if (  doubles.length != 1 ||
				ipoint.length != 1 ||
				directives.length != 0 ||
				variables.length != 1) {
			return false;
		}
		return true;
	}

	/**
	 * True if any directive is a script directive, which interpexp evaluates across all rows at
	 * once.
	 */
	public boolean containsCrossTimeScript() {
		for (String directive : directives) {
			if( directive.contains("::") ) {
				return true;
			}
		}
		return false;
	}

	public boolean containsOverride() {
		// True when the first directive is USER_OVERRIDE or USER_OVERRIDE_REMOVE, or when REMOVE
		// is followed by USER_OVERRIDE.
		if( directives.length >= 1 && (directives[0].equals("USER_OVERRIDE") || directives[0].equals("USER_OVERRIDE_REMOVE")) ||
				directives.length >= 2 && (directives[0].equals("REMOVE") && directives[1].equals("USER_OVERRIDE")) ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRecalc() {
		// True when RECALC is the final directive, the only position where it passes its last
		// operand through as the result.
		if( directives.length >= 1 && (directives[directives.length-1].equals("RECALC"))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "Expression(doubles=" + Arrays.deepToString(this.doubles) + ", ipoint=" + Arrays.toString(this.ipoint) + ", directives=" + Arrays.deepToString(this.directives) + ", variables=" + Arrays.deepToString(this.variables) + ")";
	}
}
