/*
 * Wraps a row index of a MachCSVDataFile as a dataset coordinate. Next and previous step the index
 * by one, and return the new coordinate only if the data file holds a row under that index.
 * Comparison orders coordinates by their integer index.
 */
package com.britenor.mach.impl.csv;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;

public class MachCSVDataSetCoordinate extends MachDataSetCoordinate {

	/**
	 * Decides which neighboring indexes exist, and is handed on unchanged to each neighbor.
	 */
	private MachCSVDataFile dataFile;

	public MachCSVDataSetCoordinate(Object object, MachMediator mediator, MachCSVDataFile dataFile) {
		super(object, mediator);
		this.dataFile = dataFile;
	}

	@Override
	public MachDataSetCoordinate nextCoordinate() {
		if (!(this.object instanceof Integer)) return null;

		int datapoint = (Integer) getObject();
		datapoint++;
		MachCSVDataSetCoordinate coordinate = new MachCSVDataSetCoordinate(datapoint, this.mediator, this.dataFile);
		return (this.dataFile.validCoordinate(coordinate) ? coordinate : null);
	}

	@Override
	public MachDataSetCoordinate previousCoordinate() {
		if (!(this.object instanceof Integer)) return null;

		int datapoint = (Integer) getObject();
		// At row 0 the candidate is null, and there is no previous coordinate.
		MachCSVDataSetCoordinate coordinate = (--datapoint >= 0 ? new MachCSVDataSetCoordinate(datapoint, this.mediator, this.dataFile) : null);
		return (coordinate != null && this.dataFile.validCoordinate(coordinate) ? coordinate : null);
	}

	@Override
	public int compareTo(MachDataSetCoordinate coordinate) {
		if(!(coordinate instanceof MachCSVDataSetCoordinate)) {
			throw new MachRuntimeException("Attempting to compare incompatible types of MachDataSetCoordinate");
		}

		MachCSVDataSetCoordinate csvCoordinate = (MachCSVDataSetCoordinate) coordinate;
		// Both objects must be Integers; a missing datapoint is reported by the null check below.
		Integer i = (Integer) this.getObject();
		Integer j = (Integer) csvCoordinate.getObject();

		if(i == null || j == null) {
			throw new MachRuntimeException("Attempting to compare two coordinates that do not have valid datapoints associated with them.");
		}

		if(!i.equals(j)) {
			// Returns the signed difference between the indexes, so rows 2 and 5 give -3.
			return i - j;
		}
		else {
			return 0;
		}
	}

}
