/*
 * Performs a retrieval through a remote CORBA service and writes the result lines to a file.
 * initialize must run first: it resolves the remote retrieval object from the port, host and name
 * service. retrieve then uses that object to turn input names into retrieval items and fetch
 * string results, or value and uncertainty results, writing the uncertainty lines to outputFile
 * plus ".tu".
 */
package com.britenor.pam.prog;

import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.mach.util.MachRuntimeException;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import org.omg.CORBA.COMM_FAILURE;

/**
 * A retrieval class for CORBA retrieval
 */
public class CORBARetrieval implements RetrievalInterface {

	/**
	 * Fully qualified because this package has its own MachRetrieval class.
	 */
	private com.britenor.mach.corba.MachRetrieval machRetrieval;
	private boolean uncertainty;
	private int port;
	private String host;
	private String nameService;

	/**
	 * Normal constructor
	 */
	public CORBARetrieval() {
		// The other fields keep their Java defaults: port 0, and host and nameService null.
		uncertainty = false;
	}

	/**
	 * With uncertainties
	 * @param uncertainty true if uncertainties are desired
	 * @param port port for remote retrieval
	 * @param host host name for remote retrieval
	 * @param nameService name service for remote retrieval
	 */
	public CORBARetrieval(boolean uncertainty, int port, String host, String nameService) {
		this.uncertainty = uncertainty;
		this.port = port;
		this.host = host;
		this.nameService = nameService;
	}

	public void initialize(String tag) throws Exception {
		machRetrieval = MachCORBAUtils.getMachRetrieval(port, host, "", "", nameService);
	}

	@Override
	public boolean retrieve(String datasetName, String coordinatesString, List<String> inputs,
			String outputFile) throws Exception {
		RETRIEVAL_DATA retrievalData = machRetrieval.getRetrievalItems(inputs.toArray(new String[0]));
		String[][] rr = null;
		String[] results = null;
		try {
			if (!uncertainty) {
				results = machRetrieval.getStringResults(datasetName, coordinatesString, retrievalData.retrievalItems);
			} else {
				// rr[0] holds the value lines written to outputFile, and rr[1] holds the
				// uncertainty lines written to the .tu file.
				rr = machRetrieval.getStringModelUncertaintyResults(datasetName, coordinatesString, retrievalData.retrievalItems, 1.0);
			}
		} catch (COMM_FAILURE e) {
			// The call's arguments go to standard error before the failure is rethrown unchecked.
			System.err.println(datasetName);
			System.err.println(coordinatesString);
			System.err.println(inputs.size());
			System.err.println(outputFile);
			throw new MachRuntimeException("CORBA communications failure", e);
		}
		// With no output file the retrieval still runs but nothing is written, and the result is
		// still true.
		if (outputFile == null) {
			return true;
		}
		String [] lines = uncertainty ? rr[0] : results;
		PrintWriter pw = new PrintWriter(new FileWriter(outputFile));
		for (String s : lines) {
			pw.println(s);
		}
		pw.close();
		if (!uncertainty) {
			return true;
		}
		lines = rr[1];
		// For "out.txt" the uncertainty lines go to "out.txt.tu".
		pw = new PrintWriter(new FileWriter(outputFile + ".tu"));
		for (String s : lines) {
			pw.println(s);
		}
		pw.close();
		return true;
	}
}
