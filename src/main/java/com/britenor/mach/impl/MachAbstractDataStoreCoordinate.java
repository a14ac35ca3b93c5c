/*
 * Base for data-store coordinates that keeps the coordinate, mediator and store passed to
 * setCoordinate, and caches the data returned by getCoordinateData. initializeCoordinate loads
 * that data eagerly, while both map getters load it lazily when it is still null.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;

import java.util.Map;

public abstract class MachAbstractDataStoreCoordinate implements MachDataStoreCoordinate {
	protected MachDataSetCoordinate coordinate;
	protected MachMediator mediator;
	protected MachCoordinateData data;
	protected MachDataStore dataStore;

	@Override
	public void setCoordinate(MachDataSetCoordinate coordinate, MachMediator mediator, MachDataStore dataStore) {
	    this.coordinate = coordinate;
	    this.mediator = mediator;
	    this.dataStore = dataStore;
	}

	@Override
	public void initializeCoordinate() {
		// Calling this again replaces the cached data with a fresh fetch.
		data = getCoordinateData();
	}

	@Override
	public Map<MachKeyword, MachKeywordValue> getAllChannelValues() {
		// A null fetch stays uncached, so each later call retries it, and the getter returns null
		// rather than throwing.
		if (data == null) {
			data = getCoordinateData();
		}
    	return data != null ? data.getAllChannelValues() : null;
	}

	@Override
	public Map<MachParameterKeyword, MachParameterValue> getAllParameterValues() {
		if (data == null) {
			data = getCoordinateData();
		}
	    return data != null ? data.getAllParameterValues() : null;
	}
}
