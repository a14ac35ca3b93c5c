package com.britenor.mach.impl.uncertainty;

import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachMediator;

/**
 * Interface denoting necessary methods for classes wishing to perform partial
 * delta x computations.
 */
public interface MachPartialDeltaX
{
	/**
	 * Sets the mediator in the class.
	 * 
	 * @param mediator
	 * 		The Mediator.
	 */
	public abstract void setMediator(MachMediator mediator);
	
	/**
	 * Returns the partial delta = x-x' value for the uncertainty calculations.
	 * 
	 * @param mkv
	 * 		The KeywordValue for which a delta will be computed.
	 * 
	 * @return
	 * 		The delta value.
	 */
	public abstract Double findDeltaX(MachKeywordValue mkv);

}
