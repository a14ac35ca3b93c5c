/*
 * Performs the same retrieval as the CORBA variant through a local Mach instance. initialize
 * builds Mach from properties and sets the tag. retrieve then validates the dataset name,
 * coordinates and input items, returning false on any failure. It fetches plain or uncertainty
 * results and formats them into outputFile and, with uncertainty, into outputFile plus ".tu".
 */
package com.britenor.pam.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachResultsFormatting;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class MachRetrieval implements RetrievalInterface {
	
	/**
	 * Public so that callers can use the same Mach instance once initialize has run; it is null
	 * before then.
	 */
	public Mach mach;
	private boolean uncertainty;

	public MachRetrieval() {
		uncertainty = false;
	}

	public MachRetrieval(boolean uncertainty) {
		this.uncertainty = uncertainty;
	}
	
	public void initialize(String tag) throws Exception {
		mach = new Mach(MachLib.getProperties());
		mach.setTag(tag);
	}

	@Override
	public boolean retrieve(String datasetName, String coordinatesString, List<String> inputs, String outputFile) throws Exception {
		// Messages are cleared so that those left by an earlier call don't mix with this call's
		// validation.
		mach.clearMessages();
		if (mach.createDataSetName(datasetName) == null) {

			System.out.println("Bad dataset name: " + datasetName);
			return false;
		}
		MachDataSetCoordinates coordinates = mach.getCoordinates(coordinatesString);
		List<MachRetrievalItem> items = mach.getValues().validateRetrievalItems(inputs, MachValidationLevel.FORGIVING);
		List<List<MachRetrievalValue>> results;
		// A null item list and an empty one both mean there is nothing to retrieve, so both return
		// false.
		if (coordinates == null || items == null || items.size() == 0) {
			return false;
		}
		if (!uncertainty) {
			results = mach.getValues().getResults(coordinates, items);
		} else {
			results = mach.getValues().getUncertaintyResults(coordinates, items, MachUncertaintyType.MODEL, null, null, 1.0);
		}

		if (mach.getMach().getMediator().getConfigurator().getUut() == null) {
		}
		if (outputFile == null) {
			return true;
		}
		PrintWriter pw = new PrintWriter(new FileWriter(outputFile));
		MachResultsFormatting formatting = new MachResultsFormatting();
		// The same results are written twice: with false here for the values, and with true at the
		// .tu step for the uncertainties.
		formatting.outputResults(results, items, false, pw);
		pw.close();
		if (!uncertainty) {
			return true;
		}
		pw = new PrintWriter(new FileWriter(outputFile + ".tu"));
		formatting.outputResults(results, items, true, pw);
		pw.close();
		return true;
	}
}
