package com.britenor.mach.docs;

public class VelocityTester {

	public String removeSpaces(String className) {
		return className.replaceAll("\\s+", "_");
	}
	
	/**
	 * Gives the same result as DataContainers.generateClassName, so the two must change together.
	 */
	public String generateClassName(String componentName, String quantityType) { //joins the underscored component and quantity type with a space
		componentName = componentName.replaceAll("\\s+", "_");
		quantityType = quantityType.replaceAll("\\s+", "_");
		return componentName + " "+ quantityType;
	}
	
	
}
