package com.britenor.mach.calcs.scripting;

import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import javax.script.Compilable;
import javax.script.CompiledScript;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Contains a pre compiled version of a script
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachScript {

	@I18NMessage("Unable to convert script into compilable format. Typically caused by an error in the script.")
	public static final String COMPILATION_FAILURE = "MachScript.compilationFailure";
	private String description;
	private String version;
	private String type;
	private CompiledScript script; //compiled code from a script
	private String name;
	
	/**
	 * Initialize this script
	 * @param name the name of this script
	 * @param uncompiledScript the script to be compiled
	 * @param description the description of this script
	 * @param version the version of this script
	 * @param type the type of this script
	 * @param compiler the compiler instance to use to compile this script
	 */
	public MachScript(String name, String uncompiledScript, String description, String version, String type, Compilable compiler){
		// Compiled once at construction, so a script error shows up here and not at run time.
		try{
			this.script=compiler.compile(uncompiledScript);
		}catch(Exception ex){
			// Any compile failure is wrapped in MachRuntimeException with the cause kept, so no
			// half-built MachScript exists.
			throw new MachRuntimeException(MachLib.getMsg(MachScript.COMPILATION_FAILURE), ex);
		}
		this.description=description;
		this.version=version;
		this.type=type;
		this.name=name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the script
	 */
	public CompiledScript getScript() {
		return script;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

}
