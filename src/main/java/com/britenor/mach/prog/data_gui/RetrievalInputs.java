package com.britenor.mach.prog.data_gui;

import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.util.MachLib;

import java.util.Date;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class RetrievalInputs {
 
    /**
     * Each constant holds a resource key, not display text, so build() must pass it through
     * MachLib.getMsg before adding it to the error list.
     */
    @I18NMessage("MachValue.build: Building a value object with no or multiple values.")
    public static final String WRONG_VALUES = "RetrievalInputs.wrongNumberOfValues";
    
    @I18NMessage("No retrieval items have been provided")
    public static final String NO_RETRIEVAL_ITEMS = "RetrievalInputs.noRetrievalItems";
    
    @I18NMessage("No dataset name or data file has been specified")
    public static final String NO_DATASET_NAME_OR_FILE = "RetrievalInputs.noDatasetNameOrFile";

    @I18NMessage("Both dataset name and data file has been set")
    public static final String DATASET_NAME_AND_FILE = "RetrievalInputs.datasetNameAndFile";

    @I18NMessage("A data file has been set but no file type has been provided")
    public static final String FILE_BUT_NO_FILE_TYPE = "RetrievalInputs.fileButNoFileType";
    
    @I18NMessage("A dataset has been provided but no coordinates were provided")
    public static final String DATASET_NAME_NO_COORDINATES = "RetrievalInputs.datasetNameNoCoordinates";
    
    @I18NMessage("A dataset has been provided but too many coordinate options are selected")
    public static final String DATASET_NAME_TOO_MANY_COORDINATES = "RetrievalInputs.datasetNameTooManyCoordinates";
    
    @I18NMessage("A data file has been provided but no file indexes are selected")
    public static final String FILE_FILE_TYPE_NO_INDEXES = "RetrievalInputs.fileFileTypeNoIndexes";
    
    @I18NMessage("A dataset has been provided only one date has been provided")
    public static final String DATASET_NAME_ONE_DATE = "RetrievalInputs.datasetNameOneDate";

    /**
     * dataSetName
     */
    public final String dataSetName;
    /**
     * coordinatesKeyword
     */
    public final String coordinatesKeyword; 
    /**
     * boardUnitName
     */
    public final String coordinatesUnit;
    /**
     * coordinates
     */
    public final String coordinates;
    
    /**
     * startingIndex
     */
    public final  String startingIndex;
    /**
     * endingIndex
     */
    public final String endingIndex;
    /**
     * startingDate
     */
    public final Date startingDate;
    /**
     * endingDate
     */
    public final Date endingDate;
    /**
     * retrievalItems
     */
    public final List<String> retrievalItems;
    /**
     * uncertaintyType
     */
    public final String uncertaintyType;
    /**
     * coverage
     */
    public final double coverage;
    /**
     * spcDataSet
     */
    public final String spcDataSet;
    /**
     * spcCoordinates
     */
    public final String spcCoordinates;
    /**
     * overrides
     */
    public final String overrides;
    /**
     * includeUnitsInKeywordRow
     */
    public final boolean includeUnitsInKeywordRow;
    /**
     * dataFileType
     */
    public final String fileType;
    /**
     * fileContents
     */
    public final List<String> fileContents;
    /**
     * enableUutChanges
     */
    public final boolean enableUutChanges;
    /**
     * uutName
     */
    String uutName; 
    
    /**
     * MachUUT
     */
    MachUUT uut;

    /**
     * Constructor
     * 
     */
    private RetrievalInputs(String dataSetName, String coordinatesKeyword, String coordinatesUnit, String coord,
            String sIndex, String eIndex, Date sDate, Date eDate, List<String> retrievalItems, String ut, double cover,
            String ds, String sc, String ov, boolean includeUnitsInKeywordRow, String ft, List<String> fc, boolean enableUutChanges,
            String un, MachUUT u) {
        
        // The fields are only assigned, never copied, so the two lists are shared with the Builder
        // and whoever supplied them; later changes to those lists show through in this object.
        this.dataSetName = dataSetName;
        this.coordinatesKeyword = coordinatesKeyword;
        this.coordinatesUnit = coordinatesUnit;
        this.startingIndex = sIndex;
        this.endingIndex = eIndex;
        this.startingDate = sDate;
        this.endingDate = eDate;
        this.coordinates = coord;
        this.retrievalItems = retrievalItems;
        this.uncertaintyType = ut;
        this.coverage = cover;
        this.spcDataSet = ds;
        this.spcCoordinates = sc;
        this.overrides = ov;
        this.includeUnitsInKeywordRow = includeUnitsInKeywordRow;
        this.fileType = ft;
        this.fileContents = fc;
        this.enableUutChanges = enableUutChanges;
        this.uutName = un;
        this.uut = u;
    }
    
    /**
     * inner class Builder
     */
    public static class Builder {
        /**
         * Every setter only records its value and validates nothing, so calls may come in any
         * order and repeated calls overwrite earlier ones; all checking is deferred to build().
         */
        private String dataSetName;
        private String coordinatesKeyword; 
        private String coordinatesUnit;
        private String coordinates;
        private String startingIndex;
        private String endingIndex;
        private Date startingDate;
        private Date endingDate;
        private List<String> retrievalItems;
        private String uncertaintyType;
        private double coverage;
        private String spcDataSet;
        private String spcCoordinates;
        private String overrides;
        private boolean includeUnitsInKeywordRow;
        private String fileType;
        private List<String> fileContents;
        /**
         * The error text is rebuilt on each build() and is kept until the next build(), which lets
         * a caller read getErrors() after receiving null.
         */
        private StringBuilder errors = new StringBuilder();
        private boolean enableUutChanges;
        private String uutName;
        private MachUUT uut;
        
        /**
         * constructor to require the only non-nullable field upon Builder creation.
         * 
         * @param retrievalItems
         */
        public Builder(List<String> retrievalItems) {
            // The list is stored as given; a null or empty list is accepted here and only rejected
            // later by build().
            this.retrievalItems = retrievalItems;
        }
        
        /**
         * Set the data set name.
         * 
         * @param dataSetName       - string name of the data set
         * @return Builder
         */
        public Builder setDataSetName(String dataSetName) {
            this.dataSetName = dataSetName;
            return this;
        }
        
        /**
         * Set the coordinate Keyword and names.
         * 
         * @param coordinateKeyword     - the keyword to filter the coordinates by
         * @param boardUnitName         - the logical name O the board/unit
         * @param coordinates           - names of the coordinates to retrieve
         * @return Builder
         */
        public Builder setCoordinates(String coordinateKeyword, String boardUnitName, String coordinates) {
            this.coordinatesKeyword = coordinateKeyword;
            this.coordinatesUnit = boardUnitName;
            this.coordinates = coordinates;
            return this;
        }
        
        /**
         * Set the starting and ending indexes.
         * 
         * @param startingIndex     - the starting index of data to retrieve
         * @param endingIndex       - the endingIndex of data to retrieve
         * @return Builder
         */
        public Builder setIndexes(String startingIndex, String endingIndex) {
            this.startingIndex = startingIndex;
            this.endingIndex = endingIndex;
            return this;
        }
        
        /**
         * Set the starting and ending dates.
         * 
         * @param startingDate      - starting date to retrieve data from
         * @param endingDate        - ending date for retrieving data from
         * @return Builder
         */
        public Builder setDates(Date startingDate, Date endingDate) {
            this.startingDate = startingDate;
            this.endingDate = endingDate;
            return this;
        }
        
        /**
         * Set the uncertainty type.
         * 
         * @param uncertaintyType   - type of uncertainty selected
         * @return Builder
         */
        public Builder setUncertaintyType(String uncertaintyType) {
            this.uncertaintyType = uncertaintyType;
            return this;
        }
        
        /**
         * Set the coverage type.
         * 
         * @param coverage      - coverage selected
         * @return Builder
         */
        public Builder setCoverage(double coverage) {
            this.coverage = coverage;
            return this;
        }
        
        /**
         * Sets the SPC data set
         * 
         * @param spcDataSet        - spcDataSet selected 
         * @return Builder
         */
        public Builder setSpcDataSet(String spcDataSet) {
            this.spcDataSet = spcDataSet;
            return this;
        }
        
        /**
         * Set the SPC coordinates
         * 
         * @param spcCoordinates    - spcCoordinatesSelected
         * @return Builder
         */
        public Builder setSpcCoordinates(String spcCoordinates) {
            this.spcCoordinates = spcCoordinates;
            return this;
        }
        
        /**
         * set Overrides
         * 
         * @param overrides     - overrides set
         * @return  Builder
         */
        public Builder setOverrides(String overrides) {
            this.overrides = overrides;
            return this;
        }
        
        /**
         *  set IncludeUnitsInKeywordRow
         *  
         * @param includeUnitsInKeywordRow  - to be included or not
         * @return  Builder
         */
        public Builder setIncludeUnitsInKeywordRow(boolean includeUnitsInKeywordRow) {
            this.includeUnitsInKeywordRow = includeUnitsInKeywordRow;
            return this;
        }
        
        /**
         * Set the file type of the retrieval 
         * 
         * @param fileType  - string file type
         * @return Builder
         */
        public Builder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        /**
         * Sets file contents
         * 
         * @param fileContents  - the list of string contents in a file
         * @return Builder
         */
        public Builder setFileContents(List<String> fileContents) {
            this.fileContents = fileContents;
            return this;
        }
        
        /**
         * Enables the UUT changes
         * 
         * @param enabled  - the boolean value for changes to be enabled or not
         * @return Builder
         */
        public Builder enableUutChanges(boolean enabled) {
            this.enableUutChanges = enabled;
            return this;
        }
        
        /**
         * Set the UUT name 
         * 
         * @param uutName   - string UUT name
         * @return Builder
         */
        public Builder setUutName(String uutName) {
            this.uutName = uutName;
            return this;
        }

        /**
         * Set the UUT.
         * 
         * @param uut     - the MachUUT
         * @return Builder
         */
        public Builder setUut(MachUUT uut) {
            this.uut = uut;
            return this;
        }

        /**
         * builds and does the validation.
         * Returns null if validation fails; the messages are then available from getErrors().
         * 
         */
        public RetrievalInputs build() {
            //reset the errors
            errors.setLength(0);
            //now validate state.
            
            // check for missing retrieval items and if so record an error.
            if (retrievalItems == null || retrievalItems.isEmpty()) {
                // This check stands apart from the chain below, so a missing item list is reported
                // together with at most one source error from that chain.
                addErrors(errors, MachLib.getMsg(RetrievalInputs.NO_RETRIEVAL_ITEMS));
            }
            // The source checks form an else-if chain, so only the first failing rule is reported.
            // The first two branches require exactly one source: a non-empty dataset name or
            // non-empty file contents, but not both and not neither.
            if ((dataSetName == null || dataSetName.isEmpty()) &&
                    (fileContents == null || fileContents.isEmpty())) {
                addErrors(errors, MachLib.getMsg(RetrievalInputs.NO_DATASET_NAME_OR_FILE));
            } else if ((dataSetName != null && !dataSetName.isEmpty()) && 
                    (fileContents != null && !fileContents.isEmpty())) {
                // From here on exactly one source is present, so the later branches can test the
                // name or the contents alone to tell which one is in use.
                addErrors(errors, MachLib.getMsg(RetrievalInputs.DATASET_NAME_AND_FILE));
            } else if ((fileContents != null && !fileContents.isEmpty()) &&
                    (fileType == null || fileType.isEmpty())) {
                // File contents alone are not enough; a non-empty file type is also required.
                addErrors(errors, MachLib.getMsg(RetrievalInputs.FILE_BUT_NO_FILE_TYPE));
            } else if ((dataSetName != null && !dataSetName.isEmpty()) &&
                    (coordinates == null || coordinates.isEmpty()) && (startingIndex == null || startingIndex.isEmpty()) &&
                    (startingDate == null && endingDate == null)) {
                // A dataset needs non-empty coordinates, indexes or both dates. For example, a name
                // with no coordinates, no indexes and no dates lands here.
                addErrors(errors, MachLib.getMsg(RetrievalInputs.DATASET_NAME_NO_COORDINATES));
            } else if ((dataSetName != null && !dataSetName.isEmpty()) &&
                    (coordinates != null && !coordinates.isEmpty()) && 
                    (startingDate != null || endingDate != null)) {
               // Coordinates and dates exclude each other for a dataset: a name with coordinates
               // plus even one date is rejected. A name with coordinates and no dates passes.
               addErrors(errors, MachLib.getMsg(RetrievalInputs.DATASET_NAME_TOO_MANY_COORDINATES)); 
            } else if ((fileContents != null && !fileContents.isEmpty()) &&
                    (fileType != null && !fileType.isEmpty()) && 
                    ((startingIndex == null || startingIndex.isEmpty()) || (endingIndex == null || endingIndex.isEmpty()))) {
                // A file source with its type set also needs both indexes to be non-empty; an
                // empty string counts as missing, the same as null.
                addErrors(errors, MachLib.getMsg(RetrievalInputs.FILE_FILE_TYPE_NO_INDEXES));
            } else if ((dataSetName != null && !dataSetName.isEmpty()) &&
                    (coordinates == null || coordinates.isEmpty()) && (startingIndex == null || startingIndex.isEmpty()) && //coordinates only need to be valid for a dataset name
                    ((startingDate == null) != (endingDate == null))) {
                addErrors(errors, MachLib.getMsg(RetrievalInputs.DATASET_NAME_ONE_DATE));
            }
            // some error
            if (errors.length() != 0) {
                // Any recorded error, including the item-list one, yields null rather than an
                // exception, so callers must test for null and then read getErrors().
                return null;
            }
            else {
                // The argument order must match the private constructor's parameter list exactly,
                // because several neighbouring parameters are Strings and a swap would still
                // compile.
                return new RetrievalInputs(dataSetName, coordinatesKeyword, coordinatesUnit, coordinates, startingIndex, endingIndex, 
                        startingDate, endingDate, retrievalItems, uncertaintyType, coverage, spcDataSet, spcCoordinates, overrides, 
                        includeUnitsInKeywordRow, fileType, fileContents, enableUutChanges, uutName, uut);
            }
        }
        
        /**
         * Appends the error message to the errors, on a new line if there are
         * already errors.
         * 
         */
        private static void addErrors(StringBuilder errors, String error) {
            // A separator goes only between messages, never before the first, so one error yields
            // its bare text and two errors yield two lines.
            if (errors.length() != 0) {
                errors.append(System.lineSeparator());
            }
            errors.append(error);
        }
        
        /**
         * Returns the error message from the errors string, if any.
         * 
         * @return String
         */
        public String getErrors() {
            // This is empty when the last build() succeeded or when build() has not yet been
            // called.
            return errors.toString();
           
        }
    } 
}
