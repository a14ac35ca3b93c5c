package com.britenor.ods;

import com.britenor.mach.impl.MachAbstractFileDataStore;

/**
 * Base of the data stores that read measurements from an ASAM ODS server: the selected
 * measurement is known by its id, the current coordinate by its index in the value matrix.
 */
public abstract class ODSDataStore extends MachAbstractFileDataStore
{
	protected String measurementId ;
	protected int index ;

	/** the id of the selected measurement */
	public String getMeasurementId()
	{
		return measurementId ;
	}

	/** the value matrix index of the current coordinate */
	public int getIndex()
	{
		return index ;
	}
}
