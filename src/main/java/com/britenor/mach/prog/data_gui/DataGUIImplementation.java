/*
 * Serves fixed sample data for every data-provider query: two datasets, three file types, two
 * numeric keywords with their units, and a one-row result. File indexes are random numbers, and
 * the file's contents are ignored. doDiagnose does nothing, and getKeywords returns null.
 */
package com.britenor.mach.prog.data_gui;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 *
 * Sample implementation of the data provider class DataGUIAbstract.
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class DataGUIImplementation extends DataGUIAbstract {

	@I18NMessage("Keyword values list: ")
	public static final String KEYWORD_RANGE_RADIO = "DataGUIImplementation.keywordRangeRadio";


	@Override
	public String[][] getAvailableDatasets() {
		return new String[][] { { "0-1",
				"ENGINE/DEMO_SWAT/TEST/MODE/Measurement1" }, { "0-2",
				"ENGINE/DEMO_SWAT/TEST/MODE/Measurement2" } };
	}

	@Override
	public String[] getFileTypes() {
		return new String[] { "PAM", "DARTS", "CSV" };
	}

	@Override
	public String[] getNumericKeywords() {
		return new String[] { "POINT", "CMP_OT_T" };
	}

	/**
	 * "POINT" offers NONE as its default unit; every other keyword has no default, so a caller
	 * falls back on the first choice, DEG_F.
	 */
	@Override
	public String[][] getPossibleUnits(String keywordName) {
		if (keywordName.equals("POINT")) {
			return new String[][] { { "NONE" }, { "NONE", "COUNT" } };
		}
		return new String[][] { null, { "DEG_F", "DEG_C", "DEG_K" } };
	}

	@Override
	public String[] validateRetrievalItems(List<String> retrievalItems) {
		return retrievalItems.toArray(new String[retrievalItems.size()]);
	}

	/**
	 * start is 0 to 9. end adds a second random 0 to 9.99 to start and truncates. For example,
	 * draws of 0.37 and 0.58 give start 3 and end (int) 8.8 = 8, so end is never below start.
	 */
	@Override
	public Object[] generateFileIndexes(String fileType,
			List<String> keywordFileContents) {
		Integer start = (int) (Math.random() * 10);
		Integer end = (int) (Math.random() * 10 + start);

		return new Integer[] { start, end  };
	}

	@Override
	public String[][] getResults(RetrievalInputs ri) {
		return new String[][] { { " POINT", " NONE", " STORED_VALUE", " 1.0",  " 2.0" } };
	}

	@Override
	public String[] getDatasetPropertyNames() {
		return new String[] { "", "" };

	}

	@Override
	public String getPreferredNumericKeyword() {
		return "POINT";
	}

	@Override
	public void doDiagnose(RetrievalInputs ri) {
		// Nothing to do.
	}

	@Override
	public String[][] getKeywords() {
		return null;
	}

}
