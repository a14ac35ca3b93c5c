/*
 * Holds one keyword documentation row: external name, component, quantity type, notes and
 * expression, with blank notes or expressions replaced by fixed placeholder text. getClassName
 * returns null until generateClassName has run.
 */
package com.britenor.mach.docs;

public class DataContainers {
	
	private String externalName;
	private String component;
	private String quantityType;
	private String notes;
	private String equation;
	private String className;
	
	DataContainers(String name, String component,String type,String notes, String equations) {
		externalName=name;
		this.component=component;
		quantityType=type;
		// Whitespace-only notes count as blank here; non-blank notes are kept untrimmed.
		if(notes!=null && !notes.trim().equals("")) {
			this.notes=notes;
		}else {
			this.notes="No documentation available currently";
		}
		if(equations!=null && !equations.trim().equals("")) {
			equation=equations;
		}else {
			equation="No expression for this external name";
		}
	}
	
	public void generateClassName() {
		String result = "";
		// Example: component "Fuel Pump" and type "Flow Rate" give "Fuel_Pump Flow_Rate", each
		// whitespace run becoming one underscore.
		result = component.replaceAll("\\s+", "_") +" "+quantityType.replaceAll("\\s+", "_");
		className=result;
	}
	
	public String getExternalName() {
		return externalName;
	}
	
	public String getComponent() {
		return component;
	}
	
	public String getQuantityType() {
		return quantityType;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public String getEquation() {
		return equation;
	}
	
	public String getClassName() {
		return className;
	}

}
