/*
 * Computes one internal keyword's value at a coordinate by running a precompiled script. The
 * constructor only stores its inputs. run() links the keyword to the input holder, parses the
 * inline mapping once, and evaluates its inputs at the coordinate. It then calls calculate() and
 * wraps the number with the inputs' value source and the keyword's coherent unit. calculate()
 * binds each script variable in the engine, evaluates the script, optionally invokes a named
 * function, and reads back the results variable. Callers get the outcome from getMkv() after
 * run().
 */
package com.britenor.mach.calcs.scripting;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.logging.Level;

import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Sandbox to run scripts in.
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachScriptSandbox implements Runnable {

	@I18NMessage("The mapping rules for the script associated with {0} are missing or in an incorrect format.")
	public static final String MISSING_EXPRESSION = "MachScriptSandbox.missingExpression";
	@I18NMessage("An exception has occurred in the associated scripted calculation : {0}")
	public static final String JAVASCRIPT_ERROR = "MachScriptSandbox.javascriptError";

	private boolean debug = false;
	private MachKeywordValue mkv;
	private MachInternalKeyword mik;
	private MachCoordinateData mcd;
	private MachMediator mediator;
	private MachScript ms;
	private ScriptEngine engine;
	private MachScriptInput msi;

	/**
	 * @param mik
	 *            the mik to calculate
	 * @param mcd
	 *            the coordinate of the solution that requested the calculation
	 * @param mediator
	 *            the Mach mediator
	 * @param ms
	 *            the script for the sandbox to run
	 * @param engine
	 *            the script engine instance
	 * @param msi
	 *            the inputs of the script
	 */
	public MachScriptSandbox(MachInternalKeyword mik, MachCoordinateData mcd, MachMediator mediator, MachScript ms, ScriptEngine engine, MachScriptInput msi) {
		// Seeded with a null value until run() replaces it.
		mkv = MachLib.createKeywordValue(mik, null);
		this.mik = mik;
		this.mcd = mcd;
		this.mediator = mediator;
		this.ms = ms;
		this.engine = engine;
		this.msi = msi;
	}

	/**
	 * @return the mkv
	 */
	public MachKeywordValue getMkv() {
		return mkv;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// Must come before parse(), which reads mik's component name and name while building input
		// expressions.
		msi.setMik(mik);
		if (!msi.isParsed()) {
			msi.parse();
		}
		// Evaluation runs on every call even when parsing was skipped, so the inputs reflect this
		// coordinate.
		msi.evaluate(mcd);
		mkv = MachLib.createKeywordValue(mik, new MachValue.Builder().setDoubleValue(calculate()).setValueSource(msi.getValueSource()).setUnit(mik.getQuantityType() != null ? mik.getQuantityType().getCoherentUnit() : null).build());
	}

	/**
	 * Run the calculation
	 */
	public Double calculate() {
		try {
			CompiledScript cs = ms.getScript();
			mediator.getMachDiagnose().addScript(mik.getName(), ms.getName(), msi.getExpression(), msi.getFunction(), ms.getVersion(), ms.getDescription());
			if (debug) {
				System.err.println("\nScript " + ms.getName());
			}
			// Variable names and input values are parallel arrays: the variable at index 0
			// receives input value 0, and so on.
			for (int i = 0; i < msi.getScriptVariables().length; i++) {
				if (debug) {
					System.err.println(msi.getScriptVariables()[i] + " " + msi.getInputValues()[i]);
				}
				engine.put(msi.getScriptVariables()[i], msi.getInputValues()[i]);
			}

			cs.eval();
			// A function name exists only when the mapping did not use the "=(" form; its return
			// is recorded for diagnosis only.
			if (msi.getFunction() != null) {
				Invocable inv = (Invocable) engine;
				mediator.getMachDiagnose().addScriptReturn(mik.getName(), inv.invokeFunction(msi.getFunction(), msi.getInputValues()));
			}

			Object o1 = engine.get(msi.getResultsVariable());
			if (debug) {
				System.err.println(msi.getResultsVariable() + " " + o1);
			}
			// The result is parsed from its string form, and NaN or infinite values become null;
			// for example, a script yielding Infinity returns null.
			Double d = o1 == null ? null : Double.valueOf(o1.toString());
			return o1 == null || d.isNaN() || d.isInfinite() ? null : d;
		} catch (NullPointerException ex) {
			// Null arrays here mean parse() never completed, so the mapping itself is reported as
			// missing or malformed.
			if (msi.getScriptVariables() == null || msi.getInputValues() == null) {
				mediator.logMsg(Level.SEVERE, MISSING_EXPRESSION, mik.getName());
				ex.printStackTrace();
			} else {
				ex.printStackTrace();
			}
		} catch (ScriptException ex) {
			mediator.logMsg(Level.SEVERE, JAVASCRIPT_ERROR, ex.toString());
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Every failure path falls through to a null result.
		return null;
	}
}
