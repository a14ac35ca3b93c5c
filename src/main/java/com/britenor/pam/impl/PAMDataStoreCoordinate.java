package com.britenor.pam.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.impl.MachAbstractDataStoreCoordinate;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.uncertainty.MachChannelModelData;

public class PAMDataStoreCoordinate extends MachAbstractDataStoreCoordinate
{

	/**
	 * coordinate data from the data store for this coordinate.
	 * 
	 * @return MachCoordinateData
	 */
	public MachCoordinateData getCoordinateData()
	{
		// Looks up the data for this coordinate in the data store on each call; nothing is cached
		// here.
		return dataStore.getCoordinateData(coordinate) ;
	}

	/**
	 * no uncertainty model information is kept, so this is null
	 * 
	 * @param keyword MachChannelKeyword
	 * @return MachChannelModelData
	 */
	public MachChannelModelData getModelData(MachChannelKeyword keyword)
	{
		// Callers must handle null for every keyword.
		return null ;
	}
}
