package com.britenor.pam.prog;

import com.britenor.pam.extend.IntegerList;

import java.util.List;

/**
 * This class simulates a retrieve, but in fact is for general estimating of the rough size
 * of a data extract without actually having to do the whole extract.
 */
public class SizingRetrieval implements RetrievalInterface {
	
	/**
	 * Nothing needs to be initialized for this class.
	 * @param generalDatasetDefinition ignored
	 */
	@Override
	public void initialize(String generalDatasetDefinition) throws Exception {
	}
	
	/**
	 * Counts the data points in {@code dpnr} and prints the number of dataset names,
	 * the number of data points and their product to standard output.
	 * Always returns true, also when the data-point list is invalid.
	 */
	@Override
	public boolean retrieve(String filename, String dpnr, List<String> datasetNames, String resultsfile) throws Exception {
		
		// Evaluate the range of data-point names into a list.
		IntegerList varList = new IntegerList();
		String rtnval = varList.populate(dpnr);
		if(rtnval != null) {
			// The range list is invalid
			System.err.println("Bad data-point list: "+filename+" "+dpnr);
			// A bad list is reported but still returns true, so the caller never sees a failure
			// here.
			return true;
		}

		// Run the data-point list and count the data points.
		int numberDatapoints = 0;
		while(!varList.isFinished()) {
			if(varList.isNextARange()) {
				// A Range
				int[] range = varList.getNextRange();
				// Range bounds may come in either order, and both ends count: 3..7 and 7..3 each
				// give 5 data points.
				int rangeSize = range[0] > range[1] ? range[0] - range[1] + 1 : range[1] - range[0] + 1;
				numberDatapoints += rangeSize;
			}
			else {
				// A single number
				varList.getNextItem();
				numberDatapoints++;
			}
		}
		// The cast to long makes the product in 64 bits, so many dataset names times many data
		// points does not overflow int.
		long totalFields = (long) datasetNames.size() * numberDatapoints;
		System.out.println(datasetNames.size()+", "+numberDatapoints+", "+totalFields);
		
		// All complete!
		return true;
	}
}
