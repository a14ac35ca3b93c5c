package com.britenor.mach.impl.uncertainty;

import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;

/**
 * Interface guaranteeing model uncertainty calculations.
 */
public interface MachModelUncertainty
{
	/**
	 * Initializes the uncertainty model with the Mediator.
	 * 
	 * @param mediator
	 * 		The Mediator.
	 */
	public void initialize(MachMediator mediator);
	
	/**
	 * Calculates the uncertainty of the channel value provided.
	 * 
	 * @param value
	 * 		The value whose uncertainty we wish to calculate.
	 * @param idDataForCalculation
	 * 		Pass in the data used to compute the ID calculation here. If null,
	 * 		the uncertainty model will build the ID calculation.
	 */
	public void calculateUncertainty(MachChannelValue value, MachCoordinateData idDataForCalculation);
	
	/**
	 * Calculates the uncertainty of the channel value provided and returns it.
	 * 
	 * @param value
	 * 		The value whose uncertainty we wish to calculate.
	 * @param idDataForCalculation
	 * 		Pass in the data used to compute the ID calculation here. If null,
	 * 		the uncertainty model will build the ID calculation.
	 * 
	 * @return
	 * 		The result of the uncertainty calculation.
	 */
	public Double calculationUncertainty(MachChannelValue value, MachCoordinateData idDataForCalculation);
}
