/*
 * Holds one set of value overrides in memory, checks each one into an OverrideData record with
 * messages and per-field flags, and moves the set between XML text, USER_OVERRIDE function text
 * and the mach_value_overrides table. Input enters through getOverrides or setOverrides, and the
 * in-memory list is replaced only when validation yields no messages. putDatabase checks for
 * overlap with stored rows, inserts the rows and then re-reads; getDatabase and
 * deletePermanentOverrides reload the list from the table. All SQL runs on one connection kept in
 * the mediator's general storage with auto-commit off, so this class issues its own commits and
 * rollbacks. Prepared statements and the schema prefix are created on first use and then reused.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.overrides.ObjectFactory;
import com.britenor.mach.impl.overrides.Override;
import com.britenor.mach.impl.overrides.Overrides;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.xml.sax.InputSource;

/**
 * This class builds and validates override data from Override objects and
 * provides a List of messages describing any problems found.
 * 
 * Other methods in the class read, write and delete overrides in the database.
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachOverrides
{
    /**
     * Source of the data store, keyword and unit lookups, message formatting and the shared
     * connection storage used throughout the class.
     */
    private MachMediator mediator;
    /**
     * Each constant is a message key, and its annotation carries the default text; findMsg fills
     * the {0} and {1} placeholders from its extra arguments in order.
     */
    @I18NMessage("Failed to set auto-commit flag")
    public static final String AUTOCOMMIT_FAILURE = "MachOverrides.autoCommitFailure";
    @I18NMessage("Failed to retrieve Mach overrides data")
    public static final String DATABASE_FAILURE = "MachOverrides.databaseFailure";
    @I18NMessage("Failed to marshal overrides")
    public static final String MARSHAL_FAILURE = "MachOverrides.marshalFailure";
    @I18NMessage("Database exception when putting overrides.")
    public static final String PUT_OVERRIDES_ERROR = "MachOverrides.putDBError";
    @I18NMessage("Database exception when deleting overrides.")
    public static final String DELETE_OVERRIDES_ERROR = "MachOverrides.deleteDBError";

    @I18NMessage("Bad from coordinate: {0}\\\\nError: {1}")
    public static final String BAD_FROM_COORDINATE = "MachOverrides.badFromCoordinate";
    @I18NMessage("Bad to coordinate: {0}\\\\nError: {1}")
    public static final String BAD_TO_COORDINATE = "MachOverrides.badToCoordinate";
    @I18NMessage("Bad coordinates, 'from' <{0}> should preceed 'to' <{1}>")
    public static final String BAD_COORDINATES = "MachOverrides.badCoordinates";
    @I18NMessage("Remove must be 'Y' or 'N': {0}")
    public static final String BAD_REMOVE_FLAG = "MachOverrides.badRemove";
    @I18NMessage("Units of measure invalid: {0}")
    public static final String BAD_UNITS = "MachOverrides.badUnits";
    @I18NMessage("Supplied overrides overlap coordinates with database overrides for target {0}")
    public static final String OVERLAP = "MachOverrides.overlap";
    @I18NMessage("Oeerride expression contains bad keyword / units: {0}")
    public static final String BAD_OVERRIDE_EXPRESSION = "MachOverrides.badOverrideExpression";
    @I18NMessage("MUA expression contains bad keyword / units: {0}")
    public static final String BAD_MUA_EXPRESSION = "MachOverrides.muaExpression";
    @I18NMessage("Invalid MUA Mode value: {0}")
    public static final String BAD_MUA_MODE = "MachOverrides.muaMode";
    @I18NMessage("Database error validating MUA mode: {0}")
    public static final String BAD_MUA_MODE_DB = "MachOverrides.muaModeDB";
    @I18NMessage("A value for Reason is required.")
    public static final String REASON_MISSING = "MachOverrides.missingReason";
    @I18NMessage("A value for Requester is required.")
    public static final String REQUESTER_MISSING = "MachOverrides.missingRequester";
    @I18NMessage("The target name and units are not compatible: {0}, {1}")
    public static final String KEYWORD_UNITS_NOT_COMPATIBLE = "MachOverrides.incompatible";

    /**
     * The four messages below report cross-field rules checked at the end of validateOverride,
     * after each field has been checked on its own.
     */
    @I18NMessage("When Remove is 'Y', the override value, units, MUA mode and MUA expression must not be set.")
    public static final String REMOVE_Y = "MachOverrides.removeY";
    @I18NMessage("When Remove is 'N', the override value, units and MUA mode must be set.")
    public static final String REQUIRED_FOR_REMOVE = "MachOverrides.requiredForRemove";
    @I18NMessage("When MUA mode is I or M, the MUA expression should not be specified.")
    public static final String MUA_EXPRESSION_NOT_NEEDED = "MachOverrides.noMUAExpression";
    @I18NMessage("When MUA mode is E the MUA expression is required.")
    public static final String MUA_EXPRESSION_REQUIRED = "MachOverrides.muaExpressionRequired";
    
    /**
     * This class holds the validation result of a single override, including
     * a validity flag for each field.
     *
     */
    public static class OverrideData
    {
        /**
         * Null when the data set name in the override could not be resolved by the data store.
         */
        private MachDataSetName dataSetName;
        private MachKeyword target;
        /**
         * Set only when both the from and the to coordinate parsed; it is still set when the two
         * are in the wrong order.
         */
        private MachDataSetCoordinates coordinates;
        private String removeFlag;
        /**
         * Holds the raw expression text when the unit is CHARACTER or numeric; in that case
         * overrideExpression stays null.
         */
        private String stringValue;
        private MachAnalysisExpression overrideExpression;
        private MachUnit unit;
        private String muaMode;
        private MachAnalysisExpression muaExpression;
        /**
         * Messages for this override alone; an empty list means it passed every check.
         */
        private List<String> errors;
        /**
         * Eleven flags, all true at first, indexed as laid out in validateOverride; a false entry
         * marks the field that failed.
         */
        private boolean[] validFields;
        private OverrideType type;
        
        public MachDataSetName getDataSetName() { return dataSetName; }
        public MachKeyword getTarget() { return target; }
        public MachDataSetCoordinates getCoordinates() { return coordinates; }
        public String getRemoveFlag() { return removeFlag; }
        public String getStringValue() { return stringValue; }
        public MachAnalysisExpression getOverrideExpression() { return overrideExpression; }
        public MachUnit getUnit() { return unit; }
        public String getMuaMode() { return muaMode; }
        public MachAnalysisExpression getMuaExpression() { return muaExpression; }
        public List<String> getErrors() { return errors; }
        public boolean[] getValidFields() { return validFields; }
        public OverrideType getType() { return type; }
        public void setDataSetName(MachDataSetName dataSetName) { this.dataSetName = dataSetName; }
        public void setTarget(MachKeyword target) { this.target = target; }
        public void setCoordinates(MachDataSetCoordinates coordinates) { this.coordinates = coordinates; }
        public void setRemoveFlag(String removeFlag) { this.removeFlag = removeFlag; }
        public void setStringValue(String stringValue) { this.stringValue = stringValue; }
        public void setOverrideExpression(MachAnalysisExpression overrideExpression) { this.overrideExpression = overrideExpression; }
        public void setUnit(MachUnit unit) { this.unit = unit; }
        public void setMuaMode(String muaMode) { this.muaMode = muaMode; }
        public void setMuaExpression(MachAnalysisExpression muaExpression) { this.muaExpression = muaExpression; }
        public void setErrors(List<String> errors) { this.errors = errors; }
        public void setValidFields(boolean[] validFields) { this.validFields = validFields; }
        public void setType(OverrideType type) { this.type = type; }
        /**
         * Compares every field in the order they are declared, with null equal only to null and
         * validFields compared element by element; canEqual lets a subclass refuse to be equal to
         * this class.
         */
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof OverrideData)) return false;
            final OverrideData other = (OverrideData)o;
            if (!other.canEqual((Object)this)) return false;
            Object this$dataSetName = this.getDataSetName();
            Object other$dataSetName = other.getDataSetName();
            if (this$dataSetName == null ? other$dataSetName != null : !this$dataSetName.equals(other$dataSetName)) return false;
            Object this$target = this.getTarget();
            Object other$target = other.getTarget();
            if (this$target == null ? other$target != null : !this$target.equals(other$target)) return false;
            Object this$coordinates = this.getCoordinates();
            Object other$coordinates = other.getCoordinates();
            if (this$coordinates == null ? other$coordinates != null : !this$coordinates.equals(other$coordinates)) return false;
            Object this$removeFlag = this.getRemoveFlag();
            Object other$removeFlag = other.getRemoveFlag();
            if (this$removeFlag == null ? other$removeFlag != null : !this$removeFlag.equals(other$removeFlag)) return false;
            Object this$stringValue = this.getStringValue();
            Object other$stringValue = other.getStringValue();
            if (this$stringValue == null ? other$stringValue != null : !this$stringValue.equals(other$stringValue)) return false;
            Object this$overrideExpression = this.getOverrideExpression();
            Object other$overrideExpression = other.getOverrideExpression();
            if (this$overrideExpression == null ? other$overrideExpression != null : !this$overrideExpression.equals(other$overrideExpression)) return false;
            Object this$unit = this.getUnit();
            Object other$unit = other.getUnit();
            if (this$unit == null ? other$unit != null : !this$unit.equals(other$unit)) return false;
            Object this$muaMode = this.getMuaMode();
            Object other$muaMode = other.getMuaMode();
            if (this$muaMode == null ? other$muaMode != null : !this$muaMode.equals(other$muaMode)) return false;
            Object this$muaExpression = this.getMuaExpression();
            Object other$muaExpression = other.getMuaExpression();
            if (this$muaExpression == null ? other$muaExpression != null : !this$muaExpression.equals(other$muaExpression)) return false;
            Object this$errors = this.getErrors();
            Object other$errors = other.getErrors();
            if (this$errors == null ? other$errors != null : !this$errors.equals(other$errors)) return false;
            if (!java.util.Arrays.equals(this.getValidFields(), other.getValidFields())) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            return true;
        }
        /**
         * Returning false from an override of this method in a subclass keeps equals symmetric
         * between the two classes.
         */
        protected boolean canEqual(Object other) { return other instanceof OverrideData; }
        /**
         * Folds each field's hash into the result with multiplier 59, using 0 for null fields, so
         * objects that equals accepts hash to the same value.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $dataSetName = this.getDataSetName();
            result = result * PRIME + ($dataSetName == null ? 0 : $dataSetName.hashCode());
            Object $target = this.getTarget();
            result = result * PRIME + ($target == null ? 0 : $target.hashCode());
            Object $coordinates = this.getCoordinates();
            result = result * PRIME + ($coordinates == null ? 0 : $coordinates.hashCode());
            Object $removeFlag = this.getRemoveFlag();
            result = result * PRIME + ($removeFlag == null ? 0 : $removeFlag.hashCode());
            Object $stringValue = this.getStringValue();
            result = result * PRIME + ($stringValue == null ? 0 : $stringValue.hashCode());
            Object $overrideExpression = this.getOverrideExpression();
            result = result * PRIME + ($overrideExpression == null ? 0 : $overrideExpression.hashCode());
            Object $unit = this.getUnit();
            result = result * PRIME + ($unit == null ? 0 : $unit.hashCode());
            Object $muaMode = this.getMuaMode();
            result = result * PRIME + ($muaMode == null ? 0 : $muaMode.hashCode());
            Object $muaExpression = this.getMuaExpression();
            result = result * PRIME + ($muaExpression == null ? 0 : $muaExpression.hashCode());
            Object $errors = this.getErrors();
            result = result * PRIME + ($errors == null ? 0 : $errors.hashCode());
            result = result * PRIME + java.util.Arrays.hashCode(this.getValidFields());
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 0 : $type.hashCode());
            return result;
        }
        /**
         * Lists every field by name, and prints validFields through Arrays.toString so the flag
         * values show instead of the array identity.
         */
        public String toString() {
            return "MachOverrides.OverrideData(dataSetName=" + this.getDataSetName() + ", target=" + this.getTarget() + ", coordinates=" + this.getCoordinates() + ", removeFlag=" + this.getRemoveFlag() + ", stringValue=" + this.getStringValue() + ", overrideExpression=" + this.getOverrideExpression() + ", unit=" + this.getUnit() + ", muaMode=" + this.getMuaMode() + ", muaExpression=" + this.getMuaExpression() + ", errors=" + this.getErrors() + ", validFields=" + java.util.Arrays.toString(this.getValidFields()) + ", type=" + this.getType() + ")";
        }
    }
    
    // Validation results for the current overrides.
    private List<OverrideData> overrideData;
    /**
     * The working list that putDatabase inserts, deletePermanentOverrides deletes by OID and
     * putOverrides marshals; it is replaced by a load from the database or by input that validated
     * with no messages.
     */
    private List<Override> overrides;
    /**
     * Statements are prepared on first use on the shared connection and then reused with new
     * parameters on later calls.
     */
    private PreparedStatement deleteOverrideByOID;
    private PreparedStatement insertOverride;
    private PreparedStatement overlapCheck;
    private PreparedStatement retrieveOverridesByDataSet;
    private PreparedStatement validateMUAMode;
    /**
     * Prefix put directly in front of table and sequence names in every statement, so it must
     * already end with whatever separator the database needs; getConnection loads it.
     */
    private String schema;
    /**
     * Copied into every OverrideData this instance builds.
     */
    private OverrideType type;
    
    /**
     * Both lists start empty, so validation and marshalling work before anything has been loaded.
     */
    public MachOverrides(MachMediator mediator, OverrideType type)
    {
        this.mediator = mediator;
        this.type = type;
        overrides = new ArrayList<Override>();
        overrideData = new ArrayList<OverrideData>();
    }
    
    /**
     * Replaces the in-memory list with the stored rows for the data set, then validates them so
     * overrideData is rebuilt; the messages returned by that validation are dropped here.
     */
    public void getDatabase(MachDataSetName dataSetName)
    {
        try
        {
            getDatabaseImpl(dataSetName);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // Database errors reach callers as an unchecked MachRuntimeException carrying the
            // localized message and the SQLException as its cause.
            throw new MachRuntimeException(mediator.findMsg(DATABASE_FAILURE), e);
        }
        validateOverrides(overrides);
    }
    
    private void getDatabaseImpl(MachDataSetName dataSetName) throws SQLException
    {
        // Calling getConnection first also loads the schema, which the statement text below needs.
        Connection connection = getConnection();
        if (retrieveOverridesByDataSet == null)
            retrieveOverridesByDataSet = connection.prepareStatement(
                "SELECT target_name, from_coordinate, to_coordinate, remove, override_expression, units, mua_mode, mua_expression, reason, requester, value_override_oid, released, release_date FROM " + 
                    schema + "mach_value_overrides WHERE data_set = ? ORDER BY target_name, from_coordinate, to_coordinate");
        // The query binds the data set's override name, the same value buildOverride writes back
        // into each Override.
        if (dataSetName != null)
            retrieveOverridesByDataSet.setString(1, dataSetName.getOverrideName());
        ResultSet rs = retrieveOverridesByDataSet.executeQuery();
        // Cleared only after the query ran, so a failed query leaves the earlier list in place.
        overrides.clear();
        while (rs.next())
        {
            // The rows come sorted by target and coordinates, so the list keeps that order.
            Override override = buildOverride(dataSetName, rs);
            overrides.add(override);
        }
        rs.close();
    }
    
    // The OID on POJO is not populated, so re-read after put.
    public List<String> putDatabase()
    {
        // Nothing is written unless every in-memory override validates; otherwise the validation
        // messages are returned at once.
        List<String> errors = validateOverrides(overrides);
        if (errors.size() > 0) return errors;
        try {
            errors = putDatabaseImpl();
            // Re-reading loads the sequence-assigned OIDs into the list, which
            // deletePermanentOverrides needs; it is skipped when the overlap check returned
            // messages.
            if (errors.size() == 0)
                getDatabase(mediator.getDataStore().getDataSetName());
            return errors;
        } catch (SQLException e) {
            // Only SQLException is wrapped here; overlap and validation problems come back as
            // messages instead.
            throw new MachRuntimeException(mediator.findMsg(PUT_OVERRIDES_ERROR), e);
        }
    }

    private List<String> putDatabaseImpl() throws SQLException
    {
        Connection connection = getConnection();
        // This check knows just about overlap, it does NOT check any of the other conditions.
        List<String> errors = overlapCheck(); 
        // Any overlap stops the whole batch before a single row is inserted.
        if (errors.size() > 0) return errors;
        // The OID comes from the value_override_seq sequence, released is always 'Y', and the
        // release date is bound per row to the time this call started.
        if (insertOverride == null)
            insertOverride = connection.prepareStatement(
                "INSERT INTO " + schema + "mach_value_overrides (value_override_oid, data_set, target_name, from_coordinate, to_coordinate, remove, override_expression, units, mua_mode, mua_expression, reason, requester, released, release_date) " +
                        "VALUES (" + schema + "value_override_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'Y', ?)");

        // One timestamp is shared by every row inserted in this call.
        Date now = new Date();
        int count = 0;
        try {
        for (Override override : overrides)
        {
            ++count;
            // The count is raised before the insert, so when count reaches 100 the commit covers
            // rows 1 to 99 and row 100 goes into the next transaction.
            if (count % 100 == 0)  // commit every 100 rows
                connection.commit();
            insertOverride.setString(1, override.getDatasetName());
            insertOverride.setString(2, override.getTargetName());
            insertOverride.setString(3, override.getFromCoordinate());
            insertOverride.setString(4, override.getToCoordinate());
            insertOverride.setString(5, override.getRemoveFlag());
            insertOverride.setString(6, override.getOverrideExpression());
            insertOverride.setString(7, override.getUnits());
            insertOverride.setString(8, override.getMUAMode());
            insertOverride.setString(9, override.getMUAExpression());
            insertOverride.setString(10, override.getReason());
            insertOverride.setString(11, override.getRequester());
            insertOverride.setDate(12, new java.sql.Date(now.getTime()));
            insertOverride.execute();
        }
        } catch (SQLException e) {
            // Rows already committed at a 100-row checkpoint stay in the table; the rollback
            // undoes only the rows inserted since that commit, and the exception is then thrown
            // again.
            connection.rollback();
            throw e;
        }
        // Commits the last partial batch; errors is the empty overlap result at this point.
        connection.commit();
        return errors;
    }

    /**
     * User submits input as a string containing XML or USER_OVERRIDE(..) expressions (comma delimited).
     * If the input contains 'USER_OVERRIDE' (in any case) it is treated as override functions,
     * otherwise as XML.
     *  
     * @param inputSource   XML override submission or a USER_OVERRIDE(..) expression(s)
     * @param dataSetName
     * @param coordinateRanges
     * @return              messages if it cannot parse or validate overrides
     */
    public List<String> getOverrides(String inputSource, String dataSetName, String coordinateRanges) {
        // Returns an empty list on success, and messages when parsing or validation fails.
        List<String> list = null;
        // The test is case-insensitive, so input containing the text user_override anywhere, even
        // inside XML, takes the function path.
        String input = inputSource.toUpperCase();
        if (input.indexOf("USER_OVERRIDE")>=0) {
            list = processOverrideFunctions(inputSource, dataSetName, coordinateRanges);
            return list;  // messages if any
        }
        // assume input is an XML string and create arraylist of override objects
        InputSource source = new InputSource(new StringReader(inputSource));
        try {
            // Unmarshal failures surface as MachRuntimeException and are turned into a one-message
            // list below; the dataSetName and coordinateRanges arguments are not used on this
            // path.
            Object unmarshalled = MachLib.unmarshal(source, "com.britenor.mach.impl.overrides", null);
            Overrides ors = (Overrides)unmarshalled;
            // validateOverrides rebuilds overrideData from the parsed list even when it is
            // rejected.
            list = validateOverrides(ors.getOverride());
            if (list.size() == 0) {
                // The parsed list replaces the current overrides only when it produced no
                // messages.
                this.overrides = ors.getOverride();
            }
        } catch (MachRuntimeException e) {
            list = new ArrayList<String>(1);
            list.add(e.getMessage());
        }
        return list;
    }
    
    /**
     * Translates override functions of the form user_override(KEYWORD(UNITS)=expression, ...)
     * into override XML covering the min/max of the given coordinates, then validates them.
     * There can be multiple functions, each with one or more arguments.
     */
    private List<String> processOverrideFunctions(String input, String dataSetName, String coordinates) {
        // Collects messages; it stays empty on success unless the final getOverrides call returns
        // some.
        List<String> list = new ArrayList<String>();
        // Each entry is the text of one call, from its opening '(' to its matching ')'.
        List<String> functions = new ArrayList<String>();
        
        // Searched in upper case so the call name matches in any case, while substrings are taken
        // from the original input so argument text keeps its case.
        String upper = input.toUpperCase();
        // Scans for every USER_OVERRIDE call. When a call is not followed directly by '(' or its
        // parenthesis never closes, j is set to i so the scan moves past it rather than stopping.
        // After a match, p moves to just past the closing ')', so nested or later calls are found
        // from there.
        for (int i, j=0, p=0; p<input.length(); p=j+1) {
          // 13 is the length of USER_OVERRIDE, so i+13 points at the character that should be the
          // opening parenthesis.
          i = upper.indexOf("USER_OVERRIDE", p);
          if (i<0) break;
          // matchparen needs i+13 to be inside the string; input that ends exactly with
          // USER_OVERRIDE makes its substring call throw.
          j = matchparen(upper,i+13);
          if (j<0) j = i;
          else {
              functions.add(input.substring(i+13, j+1));  // substring from ( to )
          }
        }
        // The whole coordinate selection is reduced to its lowest and highest members, and every
        // generated override covers that single span.
        MachDataSetCoordinates mcs = mediator.getDataStore().getCoordinates(coordinates);
        // obtain max/min range for given coordinates
        Iterator<MachDataSetCoordinate> iterator = mcs.iterator();
        // With no coordinates the call returns at once, with no messages and no overrides stored.
        if (!iterator.hasNext()) return list;
        MachDataSetCoordinate minCoordinate = iterator.next();
        MachDataSetCoordinate maxCoordinate = minCoordinate;
        while (iterator.hasNext()) {
            MachDataSetCoordinate c = iterator.next();
            // compareTo above zero means the current minimum sorts after c, so c becomes the new
            // minimum; the maximum is tracked the same way.
            if (minCoordinate.compareTo(c)>0) minCoordinate = c;
            if (maxCoordinate.compareTo(c)<0) maxCoordinate = c;
        }
        StringBuilder sb = new StringBuilder();
        for (String function : functions) {
            if (function.isEmpty()) continue;
            // strip all spaces
            String l = function.trim().replaceAll(" ", "");
            // strip the enclosing parentheses, leaving the argument(s)
            l = l.substring(1, l.length()-1);
            // Each pass consumes one KEYWORD(UNITS)=expression argument from the front of l.
            while (l.length()>0) {
                // split at '=' into keyword(units) and expression
                int p = l.indexOf("="); if (p<0) { list.add("Not a valid USER_OVERRIDE function: " + l); break; } String keywordUnits = l.substring(0,p); 
                // Depth of parentheses seen so far in the expression; only a comma at depth 0 ends
                // an argument.
                int paren = 0;
                String expression = null;
                int i;
                for (i=p+1; i<l.length(); i++) {
                    // match ',' not within () 
                    // Ex. get NOZGEOM(ANNHW)=(0.5IN+0.7*TSIG, 1.5IN) and NOZGEOM(ANNHW)=0.9IN
                    String character = l.substring(i,i+1);
                    // For "A(U)=(0.5IN,1.5IN),B(V)=0.9IN" the first comma is at depth 1 and is
                    // skipped, so the expression is "(0.5IN,1.5IN)" and l becomes "B(V)=0.9IN".
                    if (paren==0 && (character.equals(","))) {
                        expression = l.substring(p+1,i); 
                        break;  // found ',' not in paren - end of expression 
                    } else if (character.equals("(")) paren ++;
                    else if (character.equals(")")) paren --;
                }
                // Reaching the end without a top-level comma means this argument was the last one,
                // so it takes the rest of l and ends the loop.
                if (i>=l.length()) {
                    expression = l.substring(p+1);
                    l = "";
                } else l = l.substring(i+1);
                // For "NOZGEOM(ANNHW)" the pattern gives keyword NOZGEOM and units ANNHW; text
                // with no trailing parenthesized part does not match.
                Matcher m = pattern.matcher(keywordUnits);
                if (m.matches()) {
                    // generate XML and call getOverrides to put overrides into 
                    // an instance of ArrayList<Override> and validate
                    String keyword = m.group(1);
                    String units = m.group(2);
                    sb.append("<Override> ")
                    .append("<DatasetName>").append(dataSetName).append("</DatasetName> ")
                    .append("<TargetName>").append(keyword).append("</TargetName> ")
                    .append("<FromCoordinate>").append(minCoordinate.toString()).append("</FromCoordinate> ")
                    .append("<ToCoordinate>").append(maxCoordinate.toString()).append("</ToCoordinate> ")
                    .append("<RemoveFlag>N</RemoveFlag>")
                    .append(" <OverrideExpression>").append(expression).append("</OverrideExpression> ")
                    .append("<Units>").append(units).append("</Units> ")
                    .append("<MUAMode>I</MUAMode>")
                    .append(" <Reason>Translate override function</Reason>")
                    .append(" <Requester>Mach</Requester>")
                    .append("</Override>");
                } else list.add("Not a valid USER_OVERRIDE function: " + l);
            }
        }
        // The XML is fed back through getOverrides, which unmarshals, validates and stores the
        // overrides. The USER_OVERRIDE text has already been turned into XML elements at this
        // point, so it will not recurse again. When any function was not valid, the call is
        // skipped, so those messages are returned and no overrides are stored.
        if (sb.length()>0 && list.isEmpty()) {
            // The prolog and root element are added only once all arguments are collected, so
            // every function becomes one child of a single Overrides document.
            sb.insert(0,"<?xml version='1.0' encoding='UTF-8' ?> <Overrides>");
            sb.append("</Overrides>");
            list = getOverrides(sb.toString(), null, null);
        }
        return list;
    }
    
    /**
     * Greedy match: group 1 is everything before the last '(' that lets the text end with ')', and
     * group 2 is what lies between.
     */
    Pattern pattern = Pattern.compile("^(.+)\\((.+)\\)$");
    
    /**
     * Returns the index of the ')' that closes the '(' at start, or -1 when start is not '(' or
     * the parenthesis never closes; for "X(A(B))" with start 1 the depth goes 1, 2, 1, 0 and the
     * result is 6.
     */
    public static int matchparen(String s, int start) {
        if (!s.substring(start,start+1).equals("(")) return -1;
        int paren = 0;
        for (int i=start; i<s.length(); i++) {
            if (s.substring(i,i+1).equals("(")) paren++;
            else if (s.substring(i,i+1).equals(")")) {
                if ((--paren)==0) return i; 
            }
        }
        return -1;
    }
    
    /**
     * Marshals the current list into formatted XML and returns it one line per entry; no
     * validation runs here.
     */
    public List<String> putOverrides()
    {
        try
        {
            JAXBContext context = JAXBContext.newInstance("com.britenor.mach.impl.overrides");
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            ObjectFactory factory = new ObjectFactory();
            StringWriter sw = new StringWriter();
            
            Overrides ors = new Overrides();
            ors.getOverride().addAll(overrides);
            // Wrapping through ObjectFactory.createOverrides supplies the root element the
            // marshaller needs.
            marshaller.marshal(factory.createOverrides(ors), sw);
            
            // Formatted output puts each element on its own line; splitting on "\n" leaves any
            // '\r' at line ends in place.
            String[] strings = sw.toString().split("\n");
            List<String> list = new ArrayList<String>(strings.length);
            for (String s : strings) list.add(s);
            return list;
        }
        catch (JAXBException e)
        {
            throw new MachRuntimeException(mediator.findMsg(MARSHAL_FAILURE), e);
        }
    }

    // Validates the given overrides and, if valid, keeps them in memory
    // without writing them to the database.
    public List<String> setOverrides(List<Override> overrides)
    {
        // validateOverrides clears overrideData again, so this clear does not change the result.
        overrideData.clear();
        List<String> errors = validateOverrides(overrides);
        if (errors.size() > 0) return errors;
        
        // The caller's list object is kept as is, so later changes made through that reference
        // also change this instance's list.
        this.overrides = overrides;
        return new ArrayList<String>(0);
    }
    
    /**
     * Rebuilds overrideData with one record per override, in input order, and returns all their
     * messages joined; the stored list is not touched.
     */
    private List<String> validateOverrides(List<Override> overrides)
    {
        overrideData.clear();
        List<String> errors = new ArrayList<String>();
        for (Override override : overrides)
        {
            OverrideData od = validateOverride(override);
            errors.addAll(od.getErrors());
            overrideData.add(od);
        }
        return errors;
    }

    /**
     * Runs every field check without stopping early, so one call reports all the problems with the
     * override at once; the checks need the data store, the keyword and unit lookups, and the
     * database for the MUA mode.
     */
    public OverrideData validateOverride(Override override)
    {
        OverrideData od = new OverrideData();
        
        // Slots: 0 target, 1 remove flag, 2 from coordinate, 3 to coordinate, 4 override
        // expression, 5 units, 6 MUA mode, 7 MUA expression, 8 reason, 9 cross-field rules, 10
        // data set name.
        boolean[] validFields = new boolean[11];
        Arrays.fill(validFields, true);
        od.setValidFields(validFields);
        
        od.setType(type);
        List<String> errors = new ArrayList<String>(0);
        od.setErrors(errors);
        
        MachDataSetName name = mediator.getDataStore().createDataSetName(override.getDatasetName());
        od.setDataSetName(name);
        // When the name is not resolved, the mediator's pending error messages are taken as the
        // reason.
        if (name == null)
        {
            validFields[10] = false;
            errors.add(mediator.getErrorMessages());
        }
        
        // Later checks that need the keyword object run only when this stays true.
        boolean targetOk = true;
        MachKeyword keyword = mediator.getKeyword(override.getTargetName());
        od.setTarget(keyword);
        if (keyword == null)
        {
            targetOk = false;
            validFields[0] = false;
            errors.add(mediator.getErrorMessages());
        }
        

        MachDataSetCoordinate fromCoordinate = null;
        // A missing coordinate raises no message of its own; it only means no coordinate range is
        // built.
        if (override.getFromCoordinate() != null)
        {
            try { fromCoordinate = mediator.getDataStore().createDataSetCoordinate(override.getFromCoordinate()); }
            catch (IllegalArgumentException e)
            {
                errors.add(mediator.findMsg(BAD_FROM_COORDINATE, override.getFromCoordinate(), e.getMessage()));
                validFields[2] = false;
            }
        }
        MachDataSetCoordinate toCoordinate = null;
        if (override.getToCoordinate() != null)
        {
            try { toCoordinate = mediator.getDataStore().createDataSetCoordinate(override.getToCoordinate()); }
            catch (IllegalArgumentException e)
            {
                errors.add(mediator.findMsg(BAD_TO_COORDINATE, override.getToCoordinate(), e.getMessage()));
                validFields[3] = false;
            }
        }
        MachDataSetCoordinates coordinates = null;
        if (fromCoordinate != null && toCoordinate != null)
        {
            coordinates = new MachDataSetCoordinates();
            coordinates.addRange(fromCoordinate, toCoordinate);
            od.setCoordinates(coordinates);
        }
        // Both endpoint flags are cleared, since either end could be the wrong one; the range
        // built above is left on od.
        if (fromCoordinate != null && toCoordinate != null && fromCoordinate.compareTo(toCoordinate) > 0)
        {
            errors.add(mediator.findMsg(BAD_COORDINATES, override.getFromCoordinate(), override.getToCoordinate()));
            validFields[2] = false;
            validFields[3] = false;
        }

        // A null remove flag is reported as invalid.
        if (override.getRemoveFlag() == null || (!override.getRemoveFlag().equals("Y") && !override.getRemoveFlag().equals("N")))
        {
            errors.add(mediator.findMsg(BAD_REMOVE_FLAG, override.getRemoveFlag()));
            validFields[1] = false;
        }
        // Stored even when invalid, so callers can show the rejected value.
        od.setRemoveFlag(override.getRemoveFlag());

        MachUnit mu = null;
        // Null or empty units give no message here; the Remove 'N' rule further down reports them
        // as missing.
        if (override.getUnits() != null && !override.getUnits().isEmpty())
        {
            mu = mediator.getUnitsFactory().getUnit(override.getUnits());
            if (mu == null)
            {
                errors.add(mediator.findMsg(BAD_UNITS, override.getUnits()));
                validFields[5] = false;
            }
        }
        od.setUnit(mu);
        
        // Runs only when both lookups succeeded; it adds a message but clears no validFields slot.
        if (targetOk && mu != null && !keyword.isCompatible(mu))
            {
            errors.add(mediator.findMsg(KEYWORD_UNITS_NOT_COMPATIBLE, keyword.getName(), mu.getName()));
            }
        
        // Character and numeric quantity types keep the raw string; otherwise the expression is parsed.
        if (override.getOverrideExpression() != null && !override.getOverrideExpression().isEmpty() && mu != null && targetOk)
        {
            // For example, with unit CHARACTER the text is kept as a plain string and no
            // expression parsing happens.
            if (mu.getName().equals("CHARACTER") || 
                    mu.getQuantityType().getQuantityTypeInformation().contains("numeric"))
            {
                od.setStringValue(override.getOverrideExpression());
            }
            else
            {
                {
                    try
                    {
                        MachAnalysisExpression mae = new MachAnalysisExpression();
                        mae.setExpression(override.getOverrideExpression(), mu, override.getTargetName(), mediator, (String)null);
                        // Attached to od before the name check, so od holds the expression even
                        // when it is flagged as bad.
                        od.setOverrideExpression(mae);
                        // A true result from setExpressionNames is treated as an unresolved
                        // keyword or unit in the expression.
                        if (mediator.setExpressionNames(mae,true))
                        {
                            validFields[4] = false;
                            errors.add(mediator.findMsg(BAD_OVERRIDE_EXPRESSION, override.getOverrideExpression()));
                        }
                    }
                    catch (MachRuntimeException e)
                    {
                        validFields[4] = false;
                        errors.add(e.getMessage());
                    }
                }
            }
        }

        // isSet trims, so a mode made only of spaces is treated as absent and skips the table
        // lookup.
        if (isSet(override.getMUAMode()))  // Has to be one found in the database table
        {
            try
            {
                Connection connection = getConnection();
                if (validateMUAMode == null)
                    validateMUAMode = connection.prepareStatement(
                            "SELECT 'X' FROM " + schema + "admin_mua_mode_util WHERE mua_mode = ?");
                validateMUAMode.setString(1, override.getMUAMode());
                ResultSet rs = validateMUAMode.executeQuery();
                // No row means the mode is not listed in admin_mua_mode_util.
                if (!rs.next())
                {
                    validFields[6] = false;
                    errors.add(mediator.findMsg(BAD_MUA_MODE, override.getMUAMode()));
                }
                rs.close();
                
                // Recorded whether or not the row was found, but not when the query threw.
                od.setMuaMode(override.getMUAMode());
            }
            catch (SQLException e)
            {
                validFields[6] = false;
                errors.add(mediator.findMsg(BAD_MUA_MODE_DB, e.getMessage()));                
            }
        }
        
        // Same preconditions as the override expression: unit and keyword must both have resolved
        // before parsing.
        if (override.getMUAExpression() != null && !override.getMUAExpression().isEmpty() && mu != null && targetOk)
        {
            try
            {
                MachAnalysisExpression mae = new MachAnalysisExpression();
                mae.setExpression(override.getMUAExpression(), mu, override.getTargetName(), mediator, (String)null);
                if (mediator.setExpressionNames(mae,true))
                {
                    validFields[7] = false;
                    errors.add(mediator.findMsg(BAD_MUA_EXPRESSION, override.getMUAExpression()));
                }
                // Like the override expression, the parsed MUA expression is kept even when
                // flagged.
                od.setMuaExpression(mae);
            }
            catch (MachRuntimeException e)
            {
                validFields[7] = false;
                errors.add(e.getMessage());
            }
        }
        
        // Uses isEmpty rather than isSet, so a reason made only of spaces passes this check.
        if (override.getReason() == null || override.getReason().isEmpty())
        {
            validFields[8] = false;
            errors.add(mediator.findMsg(REASON_MISSING));
        }
        
        // Adds a message only; no validFields slot is cleared for the requester.
        if (!isSet(override.getRequester()))
        {
            errors.add(mediator.findMsg(REQUESTER_MISSING));
        }

        // Remove 'Y' means the entry carries no value, so any value-related field that is set
        // breaks the rule; each such field is flagged together with slot 9.
        if ("Y".equals(override.getRemoveFlag()))
        {
            if (isSet(override.getOverrideExpression()) ||
                isSet(override.getUnits()) ||
                isSet(override.getMUAMode()) ||
                isSet(override.getMUAExpression()))
            {
                validFields[9] = false;
                errors.add(mediator.findMsg(REMOVE_Y));
                if (isSet(override.getOverrideExpression())) validFields[4] = false;
                if (isSet(override.getUnits())) validFields[5] = false;
                if (isSet(override.getMUAMode())) validFields[6] = false;
                if (isSet(override.getMUAExpression())) validFields[7] = false;
            }
        }
        else if ("N".equals(override.getRemoveFlag()))
        {
            // With Remove 'N', expression, units and mode are all required; for example, a missing
            // mode clears slots 9 and 6 and adds one message.
            if (!isSet(override.getOverrideExpression()) ||
                    !isSet(override.getUnits()) ||
                    !isSet(override.getMUAMode()))
                {
                    validFields[9] = false;
                    errors.add(mediator.findMsg(REQUIRED_FOR_REMOVE));
                    if (!isSet(override.getOverrideExpression())) validFields[4] = false;
                    if (!isSet(override.getUnits())) validFields[5] = false;
                    if (!isSet(override.getMUAMode())) validFields[6] = false;
                }
            if ("I".equals(override.getMUAMode()) ||
                "M".equals(override.getMUAMode()))
                {
                    if (isSet(override.getMUAExpression()))
                    {
                        validFields[9] = false;
                        errors.add(mediator.findMsg(MUA_EXPRESSION_NOT_NEEDED));
                        validFields[7] = false;
                    }
                }
            else if ("E".equals(override.getMUAMode()))
            {
                if (!isSet(override.getMUAExpression()))
                {
                    validFields[9] = false;
                    errors.add(mediator.findMsg(MUA_EXPRESSION_REQUIRED));                            
                    validFields[7] = false;
                }
            }
        }
        return od;
    }
    
    /**
     * Reads columns by position, so the numbering must follow the column order of the SELECT in
     * getDatabaseImpl.
     */
    private Override buildOverride(MachDataSetName name, ResultSet rs) throws SQLException
    {
        Override override = new Override();
        override.setDatasetName(name.getOverrideName());
        override.setTargetName(rs.getString(1));
        // The stored text pair is turned into a range set, and the override keeps only its outer
        // bounds: the first coordinate of the first range and the last coordinate of the last
        // range.
        MachDataSetCoordinates coordinates = mediator.getDataStore().convertToRange(rs.getString(2), rs.getString(3));
        MachDataSetCoordinate startingCoordinate = coordinates.getRanges().get(0)[0];
        MachDataSetCoordinate endingCoordinate = coordinates.getRanges().get(coordinates.getRanges().size()-1)[coordinates.getRanges().get(coordinates.getRanges().size()-1).length-1];
        override.setFromCoordinate(startingCoordinate.toString());
        override.setToCoordinate(endingCoordinate.toString());
        override.setRemoveFlag(rs.getString(4));
        override.setOverrideExpression(rs.getString(5));
        override.setUnits(rs.getString(6));
        override.setMUAMode(rs.getString(7));
        override.setMUAExpression(rs.getString(8));
        override.setReason(rs.getString(9));
        override.setRequester(rs.getString(10));
        // The OID is filled only for overrides loaded here, which is why deletes work only on a
        // list read from the database.
        override.setOID(rs.getInt(11));
        override.setReleased(rs.getString(12));
        // The SQL date is copied into a Calendar in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(rs.getDate(13).getTime()));
        override.setReleaseDate(calendar);
        return override;
    }
    
    /**
     * Empties both lists in place, so references handed out by the getters see the change.
     */
    public void clearOverrides()
    {
        overrideData.clear();
        overrides.clear();
    }
    
    /**
     * Deletes by OID every override in the current list, commits once, then reloads the list from
     * the table for the current data set.
     */
    public void deletePermanentOverrides()
    {
        Connection connection = getConnection();
        try
        {
            if (deleteOverrideByOID == null)
                deleteOverrideByOID = connection.prepareStatement(
                    "DELETE FROM " + schema + "mach_value_overrides WHERE value_override_oid = ?");

            // Overrides never read from the database keep whatever OID their Override object
            // holds, so the list should come from getDatabase.
            for (Override override : overrides)
            {
                deleteOverrideByOID.setInt(1, override.getOID());
                deleteOverrideByOID.execute();
            }
            connection.commit();
            // Reloading also revalidates, rebuilding overrideData.
            getDatabase(mediator.getDataStore().getDataSetName());
        }
        catch (SQLException e)
        {
            throw new MachRuntimeException(mediator.findMsg(DELETE_OVERRIDES_ERROR), e);
        }
    }
    
    // For each supplied override, reads the coordinate ranges stored in the database for the
    // same data set and target, and checks whether any of them contains the from or to
    // coordinate of the override or lies inside its range.  Returns a message for each target
    // that overlaps.
    private List<String> overlapCheck()
    {
        // Also makes sure the schema prefix is loaded before the query text is built.
        Connection connection = getConnection();
        try
        {
            if (overlapCheck == null)
                overlapCheck = connection.prepareStatement(
                    "SELECT from_coordinate, to_coordinate FROM " + schema + "mach_value_overrides WHERE data_set = ? and target_name = ?");
            List<String> errors = new ArrayList<String>();
            // The check reads only stored rows; overrides within the submitted list are not
            // compared with each other.
            for (Override override : overrides)
            {
                // Each stored range is tested for containing the new endpoints, or for lying
                // inside the new range.
                MachDataSetCoordinate fromCoordinate = mediator.getDataStore().createDataSetCoordinate(override.getFromCoordinate());
                MachDataSetCoordinate toCoordinate = mediator.getDataStore().createDataSetCoordinate(override.getToCoordinate());
                overlapCheck.setString(1, override.getDatasetName());
                overlapCheck.setString(2, override.getTargetName());
                ResultSet rs = overlapCheck.executeQuery();
                boolean failure = false;
                while (rs.next())
                {
                    MachDataSetCoordinates coordinates = new MachDataSetCoordinates();
                    MachDataSetCoordinate[] range = new MachDataSetCoordinate[2];
                    range[0] = mediator.getDataStore().createDataSetCoordinate(rs.getString(1));
                    range[1] = mediator.getDataStore().createDataSetCoordinate(rs.getString(2));
                    coordinates.getRanges().add(range);
                    // With A before B before C before D and a stored range B..C: a new A..C holds
                    // C as its to point, and a new A..D holds neither end but surrounds B..C, so
                    // both count as overlaps.
                    if (coordinates.contains(fromCoordinate) ||
                            coordinates.contains(toCoordinate) ||
                            (fromCoordinate.compareTo(range[0]) <= 0 && toCoordinate.compareTo(range[1]) >= 0))
                    {
                        failure = true;
                        // One overlapping row is enough, so the rest of the rows for this target
                        // are skipped and a single message is added.
                        break;
                    }
                }
                rs.close();
                if (failure) errors.add(mediator.findMsg(OVERLAP, override.getTargetName()));
            }
            return errors;
        }
        catch (SQLException e)
        {
            throw new MachRuntimeException(mediator.findMsg(DELETE_OVERRIDES_ERROR), e);
        }
    }
    
    /**
     * True only for a non-null value with at least one character other than whitespace.
     */
    private boolean isSet(String s)
    {
        return s != null && !s.trim().isEmpty();
    }
    
    /**
     * Reuses the connection cached under override_connection in the mediator's general storage;
     * otherwise it builds a new one through MachLib and turns auto-commit off, so the commit and
     * rollback calls in this class decide what persists.
     */
    public Connection getConnection()
    {
        Connection connection = (Connection)mediator.getGeneralStorage().get("override_connection");
        if (connection == null)
        {
            connection = MachLib.constructGenericConnection(mediator, 
                "override", 3, "override_connection");
            try
            {
                connection.setAutoCommit(false);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new MachRuntimeException(mediator.findMsg(AUTOCOMMIT_FAILURE), e);
            }
        }
        // The schema is read once from com.britenor.mach.override_schema and then kept for this
        // instance.
        if (schema == null)
            schema = MachLib.getSchema(mediator.getProperties(), "com.britenor.mach.override_schema");
        return connection;
    }
    
    
    /**
     * Builds an override for the current data set from a call to USER_OVERRIDE
     * in an expression.
     * 
     * @param keyword the name of keyword being overridden
     * @param unit
     * @param expression the override expression -- basically whatever was supplied in the call to USER_OVERRIDE
     * @return  Mach override
     */
    public Override expressionToOverride(String keyword, String unit, String expression) 
    {
        // The result is neither validated nor added to the current list; callers must pass it
        // through setOverrides or validateOverride.
        Override o = new Override();
        // Uses the current data set's getName(), while rows loaded from the table carry
        // getOverrideName().
        o.setDatasetName(mediator.getDataStore().getDataSetName().getName());
        o.setRemoveFlag("N");
        o.setOverrideExpression(expression);
        o.setTargetName(keyword);
        o.setUnits(unit);
        o.setMUAMode("I");
        o.setReason("requested in expression");
        o.setRequester("current user");
        
        return o;
    }
    
    /**
     * Returns the live list, which the next validation pass clears and refills.
     */
    public List<OverrideData> getOverrideData() { return overrideData; }
    public List<Override> getOverrides() { return overrides; }
    public String getSchema() { return schema; }
    /**
     * Each kind of override is tied to the value source that tags values it supplies; the
     * constructor's type is stamped on every OverrideData.
     */
    public enum OverrideType
    {
        PERMANENT(MachValueSources.PERM_OVERRIDE),
        TEMPORARY(MachValueSources.TEMP_OVERRIDE),
        USER(MachValueSources.USER_OVERRIDE),
        RECALC(MachValueSources.RECALC_DRIVEN);
        
        private MachValueSources.MachValueSource source;
        
        private OverrideType(MachValueSources.MachValueSource source)
        {
            this.source = source;
        }
        
        /**
         * Gives the MachValueSources entry this type was built with.
         */
        public MachValueSources.MachValueSource getValueSource() { return source; }
    };
}
