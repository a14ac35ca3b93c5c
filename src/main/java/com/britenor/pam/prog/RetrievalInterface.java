package com.britenor.pam.prog;

import java.util.List;

/**
 * Retrieval interface, so retrievals can be done via the API and/or CORBA. 
 */

public interface RetrievalInterface {
	
	/**
	 * Initialize the object
	 * @param tag - PAM tag
	 * @throws Exception 
	 */
	public void initialize(String tag) throws Exception;
	
	/**
	 * Do the retrieval. All CORBA items are String objects.
	 * @param datasetName
	 * @param coordinatesString
	 * @param inputs
	 * @param outputFile
	 * @return true if successful
	 * @throws Exception 
	 */
    public boolean retrieve(String datasetName, String coordinatesString, List<String> inputs, String outputFile) throws Exception;

}
