package com.britenor.mach.impl;

import java.util.List;

/**
 * This is a callback interface that can be defined by client applications
 * to allow them to supply certain application-specific items at run time that
 * can be part of expressions that are evaluated by Mach.
 */
public interface MachApplicationInformation {
	/**
	 * This is used to retrieve a UUT-specific value at run time
	 * @param name - The name of the item, such as the UUT Information key
	 * @param args - Additional arguments
	 * @return - The value of the information item
	 */
	Object getUUTInformation(String name, List<String> args);
}
