package com.britenor.mach.corba;

/**
 * Operations offered by the retrieval server. Every method is a remote call, and the declared user
 * exceptions travel back to the caller.
 */
public interface MachRetrievalOperations
{
    /* define the methods that this interface supports */

        /**    return an array of diagnostic result objects.<BR>
         *    <B>Input</B><UL>
         * 	<LI>    uut - uut name</LI>
         * 	<LI>data_set - data set header</LI>
         * 	<LI>coordinate - data set coordinates</LI></UL>
         * <B>Output</B> a list of diagnostic results e.g "ERROR - MESSAGE".  Null input values are supported
         * </PRE>*/
    String[] getDiagnosticResults(String uut, String data_set, String coordinates) throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATE, BAD_KEYWORD;
	/** return diagnostic results using estimated model value - this replaces unvalued items with the model payload value*/
    String[] getModelDiagnosticResults(String uut, String data_set, String coordinates, double confidence_level) throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATE, BAD_KEYWORD;
	/** return an array of keyword values as strings.
         *  @param uut - (input) uut name
         *  @param data_set   - data set header
	 *  @param items (input) array of RETRIEVAL_ITEM objects
	 *  a RETRIEVAL_ITEM object
         *  <PRE>
	 *	struct retrieval_item {
	 *		boolean null_value;	# If true, the value returned is 'Null'
	 *		KEYWORD keyword;        # keyword to lookup
	 *		string unit;		# units returned : unit
	 *		string default_units;	# defaults units of keyword
	 *		string expression;	# expression to evaluate
	 *  		string user_entry;	# string entered by the calling application e.g 'Option'
         *  };
         *  keyword - the string name of the keyword
         *  </PRE>
         *
	 *  @return a list of keyword values
         */
    String[]	getStringResults(String uut, String data_set, RETRIEVAL_ITEM[] items ) throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES;
    /**
     * Like getStringResults, but each item yields a row of strings, and confidence_level drives
     * the uncertainty that is reported.
     */
    String[][]	getStringModelUncertaintyResults(String uut, String data_set, RETRIEVAL_ITEM[] items,double confidence_level ) throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES;
	/** return keyword strings, null string items are filled with default items in the header. Null entries indicate retrieval problems */
    RETRIEVAL_DATA getRetrievalItems(String keywords[]) throws MACH_EXCEPTION; 
        /** return the names of the UUTs on the server */ 
    String[] getUUTNames() throws MACH_EXCEPTION;
        /** return all of the calculated keywords for a uut */
    KEYWORD[] getCalculatedKeywords(String uut) throws MACH_EXCEPTION,BAD_UUT;
        /** find the uuts names matching uut, data_set and coordinates */
    String getUUT(String uut,String data_set) throws BAD_DATA_SET, BAD_DATA_SET_COORDINATE;
        /** count how many uuts names matching uut, data_set and coordinates */
    String [] getUUTs(String uut,String data_set) throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES;
    /** close the connection to the server */
    public void close();
    /** return the revision number */
    public String getRevisionNumber();
	/** get data derived from different data sets */
    public String[][] getCombinedStringResults(String uut,String data_set,RETRIEVAL_ITEM items[],String report_uut,UNCERTAINTY_TYPE uncertainty_type,String from_date,String to_date,double confidence_level,boolean all_headers,REQUEST_OPTION options[]) throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES,BAD_OVERRIDES, BAD_SPC_DATA_SET_COORDINATES,MACH_EXCEPTION;
	/** get data derived from different data sets */
     public String[][] getCombinedStringResultsChecks(String uut,String data_set,RETRIEVAL_ITEM items[],String report_uut,UNCERTAINTY_TYPE uncertainty_type,String from_date, String to_date,double confidence_level,boolean all_headers,REQUEST_OPTION result_opts[],CHECK_SET check[], STANDARDIZED_CHECK_SET std_check[])throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES,BAD_OVERRIDES,BAD_SPC_DATA_SET_COORDINATES,MACH_EXCEPTION;
	/** get payload values, uncertainties, and units from different data sets */
    public RETRIEVAL_RESULT [][]getRetrievalResults(String uut,String data_set,RETRIEVAL_ITEM items[],String report_uut,UNCERTAINTY_TYPE uncertainty_type, String from_date,  String to_date,double confidence_level,REQUEST_OPTION options[]) throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES,BAD_OVERRIDES, BAD_SPC_DATA_SET_COORDINATES,MACH_EXCEPTION;
	/** get diagnostics from combined data just like number strings */
    public String[] getCombinedDiagnosticResults(String uut,String data_set,String coordinates,String report_uut,UNCERTAINTY_TYPE uncertainty_type, String from_date, String to_date,double confidence) throws BAD_DATA_SET, BAD_DATA_SET_COORDINATE,BAD_OVERRIDES, BAD_SPC_DATA_SET_COORDINATES,MACH_EXCEPTION,BAD_KEYWORD;

    /**
     * Lists the options the server accepts. Their names are what callers pass in the options
     * arrays of the combined and file queries.
     */
    public REQUEST_OPTION[] getResultOptions() throws MACH_EXCEPTION;
	/** return check sets already defined for a uut */
    public STANDARDIZED_CHECK_SET[] getStandardizedChecks(String uut,String data_set) throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES;
	/** return all of the check sets defined for a uut */
    public STANDARDIZED_CHECK_SET[] getStandardizedChecksByUUT(String uut) throws MACH_EXCEPTION;
	/** given keywords (and ancestry), return all unique calculated keywords, and the string text for validation */
    public KEYWORDS_RESULT find_calculated_keywords(String uut, String [] KEYWORDS, String [] ancestry) throws MACH_EXCEPTION;
        /** given calculated keywords, find their basic measured keywords and string text */
    public KEYWORDS_RESULT match_calculated_measured(String uut, String [] KEYWORDS, String [] ancestry, RETRIEVAL_ITEM items[]) throws MACH_EXCEPTION;
	/** return all of the unique keywords for a particular uut */
    public KEYWORDS_RESULT find_measured_keywords(String uut, RETRIEVAL_ITEM items[]) throws  MACH_EXCEPTION;
	/** return all of the supported file types  */
    public String[] getFileTypes () throws MACH_EXCEPTION;
   /** return combined results, given a file type and one or more file names. */
     public String[][] getFileResults(String uut,String data_set,RETRIEVAL_ITEM items[],String report_uut,UNCERTAINTY_TYPE uncertainty_type, String from_date, String to_date,double confidence_level,boolean all_headers,REQUEST_OPTION result_opts[],CHECK_SET check[], STANDARDIZED_CHECK_SET std_check[],String file_type,String file_names[])throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES,BAD_OVERRIDES,BAD_SPC_DATA_SET_COORDINATES,MACH_EXCEPTION;
   /** return diagnostic results. Given a file type and one or more file names.  */
    public String[] getFileDiagnosticResults(String uut,String data_set,String coordinates,String report_uut,UNCERTAINTY_TYPE uncertainty_type, String from_date, String to_date,double confidence, String file_type, String file_value[]) throws BAD_DATA_SET, BAD_DATA_SET_COORDINATE,BAD_OVERRIDES, BAD_SPC_DATA_SET_COORDINATES,MACH_EXCEPTION,BAD_KEYWORD;
}
