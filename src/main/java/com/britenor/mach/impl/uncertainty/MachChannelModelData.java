package com.britenor.mach.impl.uncertainty;

/**
 * Placeholder interface for different forms of model data. E.g., if returning
 * model data from a neural net instance in the uncertainty model, it would be a
 * Map<Integer, Integer>, whereas Parent child uncertainties must return a
 * Map<Keyword, ChannelValue>.
 */
public interface MachChannelModelData
{
	/**
	 * Subclasses should override with the appropriate type.
	 * 
	 * @return
	 * 		The model data.
	 */
	public abstract Object getObject();
}
