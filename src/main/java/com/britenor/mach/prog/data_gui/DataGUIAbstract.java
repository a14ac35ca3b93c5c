package com.britenor.mach.prog.data_gui;

import java.util.List;

/**
 * Abstract class that is the superclass for all data providers' GUI
 * implementation classes.
 *
 */
public abstract class DataGUIAbstract {

	/**
	 * Get the list of file types that are supported by the data provider.
	 *
	 * @return array of file types
	 */
	public abstract String[] getFileTypes();

	/**
	 * Get a list of numeric keywords that are associated with the data
	 * provider. These keywords are included in the set of keywords that can be
	 * used in a datapoint specification.
	 *
	 * @return list of numeric keywords
	 */
	public abstract String[] getNumericKeywords();

	/**
	 * For a particular numeric keyword, return the units of measure supported.
	 *
	 * @param keywordName
	 *            numeric keyword name for which units of measure are requested
	 * @return array of arrays. First array can be null. If not null, its first
	 *         element is the unit of measure that will be proposed as the
	 *         default value. Second array presets the units of measure that
	 *         may be selected from.
	 */
	public abstract String[][] getPossibleUnits(String keywordName);

	/**
	 * Return a list of available datasets for the grid panel.
	 *
	 * @return array of arrays. Each sub-array contains property values for a
	 *         specific dataset. The length of the top level array is the number
	 *         of datasets. The lengths of the sub arrays are all equal and the
	 *         same as the array returned by the method
	 *         getDatasetPropertyNames.
	 */
	public abstract String[][] getAvailableDatasets();

	/**
	 * Return the names of the dataset properties.
	 *
	 * @return set of property names that are provided by the dataset
	 */
	public abstract String[] getDatasetPropertyNames();

	/**
	 * Validate the retrieval items selected by the user and return the
	 * internal, data provider-standard form of each retrieval item.
	 *
	 * @param retrievalItemsInput
	 *            the whole list of what was input
	 * @return list of standardized names for the retrieval items
	 */
	public abstract String[] validateRetrievalItems(List<String> retrievalItemsInput);

	/**
	 * Generate a list of indexes that correspond to the contents of the passed
	 * file.
	 *
	 * @param fileType
	 *            File type specified by the user
	 * @param fileContents
	 *            contents of the file to be parsed
	 * @return an array of indexes for the file contents
	 */
	public abstract Object[] generateFileIndexes(String fileType, List<String> fileContents);

	/**
	 * Generate a preferred numeric keyword for the data source.
	 *
	 * @return the preferred keyword or null, if there is none.
	 */
	public abstract String getPreferredNumericKeyword();

	/**
	 * Perform a diagnosis using the given retrieval inputs.
	 *
	 * @param ri
	 *            the retrieval inputs for the diagnosis
	 */
	public abstract void doDiagnose(RetrievalInputs ri);

	/**
	 * Get the results of a data retrieval.
	 *
	 * @param ri
	 *            a RetrievalInput build that contains all of the information
	 *            required to perform the actual data retrival
	 * @return the results of the data retrieval as a series of string values.
	 *         The first array is one per row in the results. Each row array
	 *         contains one string per column in the results.
	 */
	public abstract String[][] getResults(RetrievalInputs ri);

	/**
	 * Generate a list of the keywords that could possibly be used in a filter
	 * that would operate on the data that is being retrieved.
	 *
	 * @return A list of the keywords. Each entry is an array of 2 objects: a
	 *         keyword name and a keyword description
	 */
	public abstract String[][] getKeywords();
}
