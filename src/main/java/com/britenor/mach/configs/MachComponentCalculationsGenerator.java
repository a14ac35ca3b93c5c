package com.britenor.mach.configs;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base generator meant to be replaced by one that produces component calculations per keyword.
 */
public class MachComponentCalculationsGenerator {

	/**
	 * Generates the component calculations for a keyword. This default implementation generates none.
	 * 
	 * @param mediator the mediator giving access to the configuration
	 * @param keyword keyword to populate MachComponentCalculations for
	 * @param externalCalculations existing keywords with their MachComponentCalculations
	 * @return the generated component calculations
	 */
	public List<MachComponentCalculations> generateComponentCalculations(MachMediator mediator, MachKeyword keyword, Map<MachKeyword, List<MachComponentCalculations>> externalCalculations) {
		// Returns a new mutable empty list, so callers may add to it.
		return new ArrayList<MachComponentCalculations>();
	}

}
