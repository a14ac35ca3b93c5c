package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.impl.uncertainty.MachChannelModelData;

import java.util.Map;

/*
 * Data of a DataStore bound to one coordinate, so that channel models, channel values and
 * parameter values are taken for that coordinate.
 */

public interface MachDataStoreCoordinate {

	/**
	 * Must be called before the other methods, because they take no coordinate and use the one
	 * bound here.
	 */
	public void setCoordinate(MachDataSetCoordinate in, MachMediator mediator, MachDataStore machDataStore);
	/**
	 * Prepares the bound coordinate's data, matching the store-level initializeCoordinate for that
	 * coordinate.
	 */
	public void initializeCoordinate();

    public MachChannelModelData getModelData(MachChannelKeyword in);

    public Map<MachKeyword,MachKeywordValue> getAllChannelValues();

    public Map<MachParameterKeyword,MachParameterValue> getAllParameterValues();

    public MachCoordinateData getCoordinateData();
}
