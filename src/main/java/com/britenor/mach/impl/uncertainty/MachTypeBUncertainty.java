package com.britenor.mach.impl.uncertainty;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.impl.MachMediator;

/**
 * Interface guaranteeing the Type B uncertainty retrieval methods.
 */
public interface MachTypeBUncertainty
{
	/**
	 * Initializes the uncertainty model with the Mediator; also instantiates
	 * the Map that will be responsible for keeping track of the Type B
	 * uncertainties.
	 * 
	 * @param mediator
	 * 		The Mediator.
	 */
	public void initialize(MachMediator mediator);
	
	/**
	 * Refreshes the uncertainties with any design data present (if the 
	 * uncertainty model needs it; not all need this).
	 */
	public void refresh();
	
	/**
	 * Returns the Type B uncertainty of the provided Keyword. If the Keyword is
	 * not known, this method is allowed to return null.
	 * 
	 * @param keyword
	 * 		The Keyword whose uncertainty is desired.
	 * 
	 * @return
	 * 		The double value.
	 */
	public Double getUncertainty(MachChannelKeyword keyword);
}
