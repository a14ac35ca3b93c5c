package com.britenor.mach.api;

import com.britenor.mach.api.header.MachAliasHeaderSection;
import com.britenor.mach.api.header.MachAvailableCoordinates;
import com.britenor.mach.api.header.MachCheckSection;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachHeaderSection;
import com.britenor.mach.api.header.MachInfoHeaderSection;
import com.britenor.mach.api.header.MachMeasuredValuesSection;
import com.britenor.mach.api.header.MachOverrideHeaderSection;
import com.britenor.mach.api.header.MachParameterHeaderSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.api.header.MachUUTHeaderSection;
import com.britenor.mach.api.header.MachUncertaintyHeaderSection;
import com.britenor.mach.api.header.MachUserCheckSection;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachImplementation;
import com.britenor.mach.util.MachLib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * The Mach Interface. A Mach instance is created from a set of configuration properties and
 * wraps the underlying implementation and its data store.
 */

@I18NResourceBundle(baseName = "MachBundle")
public class Mach
{

    /**
     * The default revision number If it cannot be located using the changelog file.
     */
    private static final String [] defaultRevisionNumber = {"0.0.", "0.0"};

    @I18NMessage(":  Valid data set has not been set yet.")
    public static final String CHECK_DATASET_AVAILABLE = "Mach.checkDataSetAvailable";
    @I18NMessage("Mach.getDataSetInfo")
    public static final String GET_DATASET_INFO = "Mach.getDatasetInfo";
    @I18NMessage("Mach.setMessageLevel.level")
    public static final String MESSAGE_LEVEL = "Mach.setMessageLevel";
    @I18NMessage("Mach.createDataSetCoordinatesName")
    public static final String CREATE_COORDINATES = "Mach.createCoordinates";
    @I18NMessage("Mach.createDataSetCoordinate")
    public static final String CREATE_DATASET_COORDINATE = "Mach.createDatasetCoordinate";
    @I18NMessage("Mach.createDataSetName")
    public static final String CREATE_DATASET_NAME = "Mach.createDatasetName";
    @I18NMessage("Mach.getAvailableCoordinates")
    public static final String AVAILABLE_COORDINATES_DATASET = "Mach.availableCoordinatesDataset";
    @I18NMessage("Mach.getCoordinates")
    public static final String COORDINATES_DATASET = "Mach.coordinatesDataset";
    @I18NMessage("Mach.getCoordinates.coordinatesName is null")
    public static final String NULL_COORDINATES = "Mach.nullCoordinates";
    @I18NMessage("Mach.getHelp.keyword")
    public static final String NULL_HELP = "Mach.nullHelp";
    @I18NMessage("Bad tag name specified: {0}. Tags are of the form Space.Tag")
    public static final String BAD_TAG = "Mach.setTag.bad";
    @I18NMessage("Mach.setTag.tagName is null")
    public static final String NULL_TAG = "Mach.setTag.null";
    @I18NMessage("You are not permitted to access documentation for keyword {0}.")
    public static final String HELP_DENIED = "Mach.getHelp.denied";
    @I18NMessage("Default")
    public static final String DEFAULT = "Mach.default";
    @I18NMessage("Valid keywords are required to evaluate this data set")
    public static final String PROCESS_NULL_KEYWORDS = "Mach.PROCESS_NULL_KEYWORDS";
    @I18NMessage("A valid test id is required to evaluate this data set")
    public static final String PROCESS_NULL_dataSetName = "Mach.PROCESS_NULL_dataSetName";
    @I18NMessage("Coordinates are required to evaluate this data set")
    public static final String PROCESS_NULL_COORDINATES = "Mach.PROCESS_NULL_COORDINATES";
    @I18NMessage("A data set object of name {0} could not be created")
    public static final String DATA_SET_NOT_CREATED = "Mach.DATA_SET_NOT_CREATED";

    private MachImplementation mach;
    private MachKeywords keywords;
    private MachValues values;
    private String name = MachLib.getMsg(DEFAULT);
    private String tagName = "No tag specified yet.";
    private final String changelogLocation;

    /**
     * Create the Mach instance.
     *
     * @param properties The properties to use to initialize Mach. Includes access to the datastore
     * and underlying implementation.
     *
     */
    public Mach(Properties properties)
    {
        // System properties are set before the implementation is constructed, so the constructor
        // and initialize can already see them.
        MachLib.setSystemProperties(properties);
        mach = new MachImplementation();
        // changelogLocation must be assigned before getRevisionNumber is called on the next step,
        // because that method reads it.
        changelogLocation = MachLib.getRequiredProperty("com.britenor.mach.changelogLocation", properties);

        mach.initialize(properties, getRevisionNumber());
        // Creating keywords and values runs inside one API section, which keeps the
        // implementation's nesting counter balanced during construction.
        mach.startAPI();
        keywords = new MachKeywords(mach);
        values = new MachValues(mach);
        mach.endAPI();
    }

    /**
     * Returns error messages from the most recent Mach API request on the implementation.
     *
     * @return The error messages that occurred, if any. These are cleared by most Mach API methods
     * before they execute.
     */
    public String getErrorMessages()
    {
        return mach.getMediator().getErrorMessages();
    }

    /**
     * Retrieves the help definition relating to the specified keyword.
     *
     * @param keyword The keyword to retrieve help for.
     *
     * @return The help object for the keyword, or null if access to the documentation is not permitted.
     */
    public Object getHelp(MachKeyword keyword)
    {
        mach.startAPI();
        MachLib.checkForNull(keyword, MachLib.getMsg(NULL_HELP));

        // Check security.
        if (!mach.getMediator().getSecurity().isDocumentationAccessPermitted(keyword, "Retrieve"))
        {
            // The denial replaces any earlier error text, which is why clearErrorMessages runs
            // only on the permitted path.
            mach.getMediator().setErrorMessages(MachLib.getMsg(HELP_DENIED, String.valueOf(keyword)));
            mach.endAPI();
            return null;
        }

        // Error messages are cleared only after the argument and access checks pass, so most API
        // calls report just their own errors.
        clearErrorMessages();
        Object o = mach.getHelp(keyword);
        mach.endAPI();
        return o;
    }

    /**
     * Retrieves a data set coordinates object in Mach given a data set coordinates name.
     * A valid data set must have been set beforehand.
     *
     * @param coordinatesName The data set coordinates name.
     *
     * @return The MachDataSetCoordinates object associated with the specified name.
     */
    public MachDataSetCoordinates getCoordinates(MachDataSetCoordinatesName coordinatesName)
    {
        checkDataSetAvailable(MachLib.getMsg(COORDINATES_DATASET));
        mach.startAPI();
        MachLib.checkForNull(coordinatesName, MachLib.getMsg(NULL_COORDINATES));

        clearErrorMessages();
        MachDataSetCoordinates mdsc = mach.getCoordinates(coordinatesName);
        mach.endAPI();
        return mdsc;
    }

    /**
     * Retrieves the coordinate names available for the current data set.
     *
     * @return An unmodifiable   list of all the coordinates names available for the current dataset.
     */
    public List<String> getAvailableCoordinateNames()
    {
        // The data set is checked before the API section opens, so its exception leaves no
        // section open.
        checkDataSetAvailable(MachLib.getMsg(AVAILABLE_COORDINATES_DATASET));
        mach.startAPI();
        clearErrorMessages();
        List<String> strings = Collections.unmodifiableList(mach.getAvailableCoordinateNames());
        mach.endAPI();
        return strings;
    }

    /**
     * Retrieves all coordinates available for the current data set.
     *
     * @return A data set coordinates object with all the name tuples for the current data set.
     */
    public MachDataSetCoordinates getAllCoordinates()
    {
        checkDataSetAvailable(MachLib.getMsg(AVAILABLE_COORDINATES_DATASET));
        mach.startAPI();
        clearErrorMessages();
        MachDataSetCoordinates mdsc = mach.getAllCoordinates();
        mach.endAPI();
        return mdsc;
    }

    /**
     * Retrieves all coordinates available for the current data set.
     *
     * @return An unmodifiable   list of the available coordinates for the current data set.
     */
    public List<MachDataSetCoordinates> getAvailableCoordinates()
    {
        checkDataSetAvailable(MachLib.getMsg(AVAILABLE_COORDINATES_DATASET));
        mach.startAPI();
        clearErrorMessages();
        List<MachDataSetCoordinates> lmdsc
                = Collections.unmodifiableList(mach.getAvailableCoordinates());
        mach.endAPI();
        return lmdsc;
    }

    /**
     * Sets the identifying name for the set of data.
     *
     * @param name The data set name.
     *
     * @return A MachDataSetName object containing this name, or null if it cannot be created
     * or access to the data set is not permitted.
     */
    public MachDataSetName createDataSetName(String name)
    {
        mach.startAPI();

        MachLib.checkForNull(name, MachLib.getMsg(CREATE_DATASET_NAME));
        clearErrorMessages();
        MachDataSetName dataSetName = mach.createDataSetName(name);
        if (dataSetName == null)
        {
            mach.endAPI();
            return null;
        }
        // The name is returned only if the security layer permits Retrieve on it. Otherwise the
        // denial is logged and null is returned.
        if (mach.getMediator().getSecurity().isDataSetAccessPermitted(dataSetName, "Retrieve"))
        {
            mach.endAPI();
            return dataSetName;
        }
        else
        {
            mach.getMediator().log(Level.SEVERE, mach.getMediator().getSecurity().getPermissionDeniedMessage());
            mach.endAPI();
            return null;
        }
    }

    /**
     * Creates a data set coordinate object through the data store.
     *
     * @param revision Any object recognizable by the underlying data store as a coordinate.
     *
     * @return The MachDataSetCoordinate object created by the data store.
     *
     */
    public MachDataSetCoordinate createDataSetCoordinate(Object revision)
    {
        mach.startAPI();
        MachLib.checkForNull(revision, MachLib.getMsg(CREATE_DATASET_COORDINATE));

        clearErrorMessages();
        MachDataSetCoordinate mdsc = mach.getDataStore().createDataSetCoordinate(revision);
        mach.endAPI();
        return mdsc;
    }

    /**
     * Creates a data set coordinates name through the data store.
     *
     * @param name An arbitrary name.
     *
     * @return MachDataSetCoordinatesName A data set coordinates name object.
     */
    public MachDataSetCoordinatesName createDataSetCoordinatesName(String name)
    {
        mach.startAPI();
        MachLib.checkForNull(name, MachLib.getMsg(CREATE_COORDINATES));

        clearErrorMessages();
        MachDataSetCoordinatesName mdscn = mach.getDataStore().createDataSetCoordinatesName(name);
        mach.endAPI();
        return mdscn;
    }

    /**
     * Gets the general storage object for the data set.
     *
     * @return Map <String, Object>, A map for storage of objects uniquely identified by the string.
     */
    public Map<String, Object> getGeneralStorage()
    {
        return mach.getGeneralStorage();
    }

    /**
     * Gets the implementation object. The implementation object provides a generic interface
     * to the data store including a mediation service for interactions between Mach API classes
     * and implementation classes.
     *
     * @return Mach, An object providing an interface to the underlying implementation.
     */
    public MachImplementation getMach()
    {
        return mach;
    }

    /**
     * Sets the message level to regulate the messages Mach provides back to its local
     * message queue.
     *
     * @param level The new message level.
     */
    public void setMessageLevel(MachMessageLevel level)
    {
        MachLib.checkForNull(level, MachLib.getMsg(MESSAGE_LEVEL));

        mach.getMediator().setMessageLevel(level);
    }

    /**
     * Returns the message level, which regulates the messages Mach provides back to its local
     * message queue.
     *
     * @return The level.
     */
    public MachMessageLevel getMessageLevel()
    {
        return mach.getMediator().getMessageLevel();
    }

    /**
     * Clears all messages relating to the underlying implementation, if any.
     */
    public void clearMessages()
    {
        mach.getMediator().clearMessages();
    }

    /**
     * Gets all messages relating to the underlying implementation, if any.
     *
     * @return A list of messages.
     */
    public List<String> getMessages()
    {
        return mach.getMediator().getMessages();
    }

    /**
     * Gets information relating to the currently configured data set.
     * @return The data set information.
     */
    public MachDataSetInfo getDataSetInfo()
    {
        checkDataSetAvailable(MachLib.getMsg(GET_DATASET_INFO));
        mach.startAPI();

        clearErrorMessages();
        MachDataSetInfo mdsi = mach.getDataSetInfo();
        mach.endAPI();
        return mdsi;
    }

    private void checkDataSetAvailable(String invoker)
    {
        mach.startAPI();
        if (mach.getDataSetName() == null)
        {
            mach.endAPI();
            // The message is appended directly to the invoker text, so each invoker string is
            // expected to end where this message begins. The call is bracketed by its own
            // startAPI/endAPI pair, so it also works when the caller has not started an API
            // section yet.
            throw new IllegalStateException(invoker
                    + MachLib.getMsg(CHECK_DATASET_AVAILABLE));
        }

        mach.endAPI();
    }

    private void clearErrorMessages()
    {
        mach.getMediator().setErrorMessages(null);
    }

    /**
     * Gets the implementation identifier for the implementation for displaying to users.
     *
     * @return The string value.
     */
    public String getImplementation()
    {
        return mach.getMediator().getImplementation();
    }

    /**
     * Checks to see if permission is granted for the requested permission.
     *
     * @param application The application name to use for evaluating permission.
     * @param requestedPermission The requested permission, for example Retrieve.
     *
     * @return true - permission is granted; otherwise false.
     */
    public boolean isApplicationAccessPermitted(String application, String requestedPermission)
    {
        mach.startAPI();
        boolean isPermitted = mach.getMediator().getSecurity().isApplicationAccessPermitted(application, requestedPermission);
        mach.endAPI();
        return isPermitted;
    }

    /**
     * Gets the default message for displaying to users if a permission is denied to
     * access a resource or perform an action.
     *
     * @return The message.
     */
    public String getPermissionDeniedMessage()
    {
        return mach.getMediator().getSecurity().getPermissionDeniedMessage();
    }

    /**
     * Sets a tag for use in creating equations.
     *
     * @param tagName The tag name, of the form Space.Tag.
     *
     * @return null if the tag was set; otherwise a list of messages describing the error.
     */
    public List<String> setTag(String tagName)
    {
        mach.startAPI();
        MachLib.checkForNull(tagName, MachLib.getMsg(NULL_TAG));

        // String.split drops trailing empty strings, so "Space." yields one token and is rejected
        // by the length check. ".Tag" yields an empty first token, which the isEmpty check
        // rejects. "A.B.C" yields three tokens and is also rejected.
        String[] tokens = tagName.split("\\.");
        if (tokens.length != 2 || tokens[0].isEmpty() || tokens[1].isEmpty())
        {
            List<String> list = new ArrayList<String>(1);
            list.add(MachLib.getMsg(BAD_TAG, tagName));
            mach.endAPI();
            return list;
        }

        if (mach.setTag(tagName))
        {
            // The stored tag changes only when the implementation accepts it. A rejected tag
            // leaves the previous tagName in place.
            this.tagName = tagName;
            mach.endAPI();
            return null;
        }
        else
        {
            // On failure the caller gets the mediator's whole message list, not only the messages
            // produced by this call.
            List<String> strings = mach.getMediator().getMessages();
            mach.endAPI();
            return strings;
        }
    }

    /**
     * Gets the results for all coordinates passed in for the specified mach keywords.
     *
     * @param coordinates   A collection of coordinates as a MachDataSetCoordinates object.
     * @param resultParameterNames   A list of result parameters.
     * @param additionalParameters A list containing optional parameters: novalidate, mua, coverage followed by
     * its value, and spc_group followed by its value.
     * @param validationLevel The validation level.
     *
     * @return The retrieved values. Returns null if coordinates or a keyword list are not provided.
     */
    public List<List<MachRetrievalValue>> getResults(MachDataSetCoordinates coordinates, List<String> resultParameterNames,
            List<String> additionalParameters, MachValidationLevel validationLevel)
    {
        checkDataSetAvailable(MachLib.getMsg("Mach.getResults"));
        mach.startAPI();

        if(coordinates == null)
        {
            mach.getMediator().logMsg(Level.SEVERE, PROCESS_NULL_COORDINATES);
            mach.endAPI();
            return null;
        }

        if (resultParameterNames == null)
        {
            mach.getMediator().logMsg(Level.SEVERE, PROCESS_NULL_KEYWORDS);
            mach.endAPI();
            return null;
        }

        // Any of mua, coverage or spc_group switches the call to the uncertainty path. A bare
        // "coverage" leaves uncertaintyType null.
        boolean isUncertainty = false;
        MachUncertaintyType uncertaintyType = null;
        double coverageLevel = 2.0d;
        String spcDatasetName = null;

        if (additionalParameters != null)
        {
            for (int i=0; i<additionalParameters.size(); i++)
            {
                String option = additionalParameters.get(i);
                if (option.equalsIgnoreCase("novalidate"))
                {
                    // Passing novalidate overrides whatever validation level the caller supplied.
                    validationLevel = MachValidationLevel.FORGIVING;
                }
                else if (option.equalsIgnoreCase("mua"))
                {
                    // When both mua and spc_group appear, the one that comes later in the list
                    // decides the uncertainty type.
                    uncertaintyType = MachUncertaintyType.MODEL;
                    isUncertainty = true;
                }
                else if (option.equalsIgnoreCase("coverage"))
                {
                    isUncertainty = true;
                    try
                    {
                        // The coverage value is the list entry right after "coverage". If that
                        // entry is missing or does not parse as a number, the exception is
                        // swallowed, coverageLevel keeps its default of 2.0 and the entry is not
                        // skipped. For example, ["coverage", "3"] gives 3.0, while ["coverage"]
                        // alone gives 2.0.
                        coverageLevel = Double.parseDouble(additionalParameters.get(i + 1));
                        // The index advances only after a successful parse, so the numeric entry
                        // is not examined again as an option word.
                        i++;
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (option.equalsIgnoreCase("spc_group"))
                {
                    uncertaintyType = MachUncertaintyType.SPC;
                    isUncertainty = true;
                    try
                    {
                        // Unlike coverage, the index is not advanced here. The group name that
                        // follows is therefore also compared against the option words on the next
                        // pass. If spc_group is the last entry, spcDatasetName stays null.
                        spcDatasetName = additionalParameters.get(i + 1);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        // With any uncertainty option present, the uncertainty path is used. It also receives the
        // current data set name, which checkDataSetAvailable has just confirmed is not null.
        List<List<MachRetrievalValue>> results;
        if (isUncertainty)
        {
            results = values.getUncertaintyResults(coordinates, resultParameterNames, validationLevel, uncertaintyType, mach.getDataSetName().getName(), spcDatasetName, coverageLevel);
        }
        else
        {
            results = values.getResults(coordinates, resultParameterNames, validationLevel);
        }

        mach.endAPI();
        return results;
    }

    /**
     * Gets the results for all coordinates passed in for the specified mach keywords.
     *
     * @param dataSetName   The data set name.
     * @param coordinate The coordinate string.
     * @param resultParameterNames   A list of result parameters.
     * @param additionalParameters A list containing some optional parameters. Should be null unless the list contains
     * any of the following optional keywords:
     * <ol>
     * <li>novalidate</li>
     * <li>mua</li>
     * <li>coverage</li>
     * <li>spc_group</li>
     * </ol>
     * @param validationLevel The validation level.
     * 
     * @return The retrieved values, or null if the data set name is null or cannot be created.
     */
    public List<List<MachRetrievalValue>> getResults(String dataSetName, String coordinate, List<String> resultParameterNames,
            List<String> additionalParameters, MachValidationLevel validationLevel)
    {
        mach.startAPI();
        if (dataSetName == null)
        {
            mach.getMediator().logMsg(Level.SEVERE, PROCESS_NULL_dataSetName);
            mach.endAPI();
            return null;
        }
        // The public createDataSetName is used so that the data set access check applies. A denied
        // or uncreatable name ends the request with null.
        MachDataSetName dsn =  createDataSetName(dataSetName);
        if (dsn == null)
        {
            mach.getMediator().logMsg(Level.SEVERE, DATA_SET_NOT_CREATED, dataSetName);
            mach.endAPI();
            return null;
        }

        // A null coordinate string produces null coordinates here. The following getResults call
        // then logs the missing coordinates and returns null.
        MachDataSetCoordinates mdsCoordinates = getCoordinates(coordinate);

        List<List<MachRetrievalValue>> results = getResults(mdsCoordinates, resultParameterNames, additionalParameters, validationLevel);
        mach.endAPI();

        return results;
    }

    /**
     * A convenience method which allows a coordinates to be retrieved given a string value. A value starting
     * with g: is treated as a coordinates name; otherwise the data store resolves the value.
     *
     * @param coordinate The string which will be used to specify the coordinates.
     * @return MachDataSetCoordinates, The coordinates corresponding to the argument, or null if it is null.
     */
    public MachDataSetCoordinates getCoordinates(String coordinate)
    {
        mach.startAPI();
        if (coordinate == null)
        {
            mach.getMediator().logMsg(Level.SEVERE, PROCESS_NULL_COORDINATES);
            mach.endAPI();
            return null;
        }
        // The input is lower-cased before the prefix test, so "G:" is accepted as well as "g:".
        // Any coordinates name built from it is lower case too.
        coordinate = coordinate.toLowerCase();

        MachDataSetCoordinates mdsCoordinates;
        if(coordinate.startsWith("g:"))
        {
            // The two-character prefix is removed, so "g:abc" looks up the coordinates name "abc".
            String s = coordinate.substring(2,coordinate.length());
            mdsCoordinates = getCoordinates(new MachDataSetCoordinatesName(s));
        }
        else
        {
            mdsCoordinates = mach.getDataStore().getCoordinates(coordinate);
        }
        mach.endAPI();
        return mdsCoordinates;
    }

    /**
     * Closes the current datastore.
     */
    public void close()
    {
        mach.getMediator().getDataStore().close();
    }

    /**
     * Gets a list of calculated keywords for a UUT.
     * @param uut A valid UUT on the data store
     * @return A list of calculated MachKeywords
     */
    public List<MachKeyword> getCalculatedKeywords(String uut)
    {
        mach.startAPI();
        List<MachKeyword> keywords = mach.getCalculatedKeywords(uut);
        mach.endAPI();
        return keywords;
    }

    /**
     * Passes user credentials to the security layer.
     * @param userId The user ID.
     * @param groupId The group ID.
     * @param password The password.
     */
    public void setCredentials(String userId, String groupId, String password)
    {
        mach.startAPI();
        mach.getMediator().getSecurity().setCredentials(userId, groupId, password);
        mach.endAPI();
    }

    /**
     * Gets the value of the API nesting counter (for debugging).
     * @return The counter.
     */
    public int getAPINestingCounter()
    {
        // This reports how deeply the startAPI/endAPI sections are currently nested.
        return mach.getApiNestingCounter();
    }

    /**
     * Sets additional permanent overrides into the data store, if the override feature is licensed.
     * @param inputSource The override input source, interpreted by the data store.
     * @return A list of error messages if errors occurred.
     */
    public List<String> setPermanentOverrides(String inputSource)
    {
        // Without the Overrides license nothing is sent to the data store, and a one-entry error
        // list is returned.
        return (mach.getMediator().getLicensedFeatures().isEnabled("Overrides"))
                ? mach.getDataStore().setPermanentOverrides(inputSource) : createOverrideErrorMessage();
    }

    /**
     * Sets additional overrides into the temporary overrides, if the override feature is licensed.
     * @param inputSource The override input source, interpreted by the data store.
     * @param dataSetName The data set name.
     * @param coordinates The coordinates name.
     * @return A list of error messages if errors occurred.
     */
    public List<String> setTemporaryOverrides(String inputSource, String dataSetName, String coordinates)
    {
        return (mach.getMediator().getLicensedFeatures().isEnabled("Overrides"))
                ? mach.getDataStore().setTemporaryOverrides(inputSource, dataSetName, coordinates) : createOverrideErrorMessage();
    }

    /**
     * Clears any temporary overrides.
     */
    public void clearTemporaryOverrides()
    {
        // Without the license this call does nothing at all.
        if (mach.getMediator().getLicensedFeatures().isEnabled("Overrides"))
        {
            mach.getDataStore().clearTemporaryOverrides();
        }
    }
    
    /**
     * Deletes certain permanent overrides while keeping others.
     * @param inputSource The overrides to delete, interpreted by the data store.
     * @return Error messages, if any.
     */
        public List<String> deletePermanentOverrides(String inputSource)
    {
        // Without the license this returns an empty list rather than an error list.
        return (mach.getMediator().getLicensedFeatures().isEnabled("Overrides"))
                ? mach.getDataStore().deletePermanentOverrides(inputSource) : new ArrayList<String>(0);
    }

    /**
     * Builds an error message for override processing when the feature is not licensed.
     * @return An error message list.
     */
    private List<String> createOverrideErrorMessage()
    {
        List<String> errors = new ArrayList<String>(1);
        errors.add("The Mach Override feature is not licensed.");
        return errors;
    }

    /**
     * Reads the revision number from the second line of the changelog file. If it cannot be read,
     * a default value as defined by the defaultRevisionNumber variable is returned.
     * 
     * As this method is used as an argument for the initialize method, it is exempt from the startAPI()/endAPI()
     * methods.
     * @return The revision number.
     */
    public String getRevisionNumber()
    {
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(changelogLocation));
            br.readLine();
            String revision = br.readLine();
            br.close();
            // The revision is the second space-separated word on the second line of the changelog.
            // For example, a line "Revision 1.4.2 notes" gives "1.4.2". A missing file, a missing
            // line or a one-word line all end up in the catch block.
            return revision.split(" ")[1];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return defaultRevisionNumber[0] + defaultRevisionNumber[1];
    }
    
    /**
     * Extracts a UUT from the sandbox datastore.
     * @param filepath The UUT to load
     * @return A UUT loaded from the sandbox datastore
     */
    public MachUUT getMachUUT(String filepath){ return mach.getMachUUT(filepath); }
    
    /**
     * Extracts the UUT layout structure from the sandbox datastore.
     * @param filepath The UUT whose layout is loaded
     * @return The UUT tree structure in String form.
     */
    public String getMachUUTLayout(String filepath){ return mach.getMachUUTLayout(filepath); }
    
    /**
     * @return A list of all modules on the local sandbox datastore
     */
    public List <MachModule> getAllModules(){ return mach.getAllModules(); }
    
    /**
     * @return A list of all components on the local sandbox datastore
     */
    public List<MachComponent> getAllComponents(){ return mach.getAllComponents(); }
    
    /**
     * Validates a sandbox UUT.
     * @param uut The root UUT to validate
     * @return Error messages if there are any
     */
    public String validateSandboxUUT(MachUUT uut) { return mach.validateSandboxUUT(uut); }

    /**
     * Turns the UUT triggers on or off.
     * @param b true to enable the triggers, false to disable them
     */
    public void toggleUutTriggers(boolean b) { mach.toggleUutTriggers(b); }
    
    /**
     * Writes a sandbox UUT to the datastore.
     * @param uut The UUT to write
     * @param username The username to log the new UUT under
     * @param layout The layout to be written to the sandbox
     * @return true if the write finishes successfully, false otherwise
     */
    public boolean writeSandboxUUTToDatastore(MachUUT uut, String username, String layout) { return mach.writeSandboxUUTToDatastore(uut, username, layout); }

    /**
     * Gets Mach results without overrides, user checks or standardized checks.
     * See {@link getResults(String, String, List, MachValidationLevel, List, Double, MachUncertaintyType, String, String, String, List, List) }
     */
    public MachRetrievalResults getResults(
            String dataSetName,
            String coordinate,
            List<String> inputs,
            MachValidationLevel level,
            List<MachDataSection> dataSections,
            Double coverage,
            MachUncertaintyType uncertaintyType,
            String spcGroup,
            String spcDsetName)
    {
        return getResults(dataSetName, coordinate, inputs, level, dataSections, coverage, uncertaintyType, spcGroup, spcDsetName, null, null, null);
    }
    
    /**
     * Gets MACH results. This method returns both the results from extraction and the details about the data.
     * @param dataSetName The name of the dataset
     * @param coordinate The coordinate to get the values for
     * @param inputs The input parameters for the extraction
     * @param validationLevel The validation level
     * @param dataSections The data sections to extract. Passing in null or an empty list returns only the data.
     * @param coverageFactor The coverage factor to use for the uncertainty calculation, or null for 2.
     * @param uncertaintyType The uncertainty type to use for the calculation. If null, uncertainty values will not be calculated.
     * @param spcDatasetName The SPC data set used for the uncertainty calculation.
     * @param spcGroupName The SPC coordinates used for the uncertainty calculation.
     * @param overrides Temporary overrides to apply, or null for none.
     * @param userChecks A list of MachCheckSet objects. Passing in null or an empty list will return no check set results.
     * @param standardizedChecks A list of MachStandardizedCheckSets objects. Passing in null or an empty list will return
     * no standardized check set results.
     * @return A MachRetrievalResults object containing specified data according to the inputed parameters
     */
    public MachRetrievalResults getResults(
            String dataSetName,
            String coordinate,
            List<String> inputs,
            MachValidationLevel validationLevel,
            List<MachDataSection> dataSections,
            Double coverageFactor,
            MachUncertaintyType uncertaintyType,
            String spcDatasetName,
            String spcGroupName,
            String overrides,
            List<MachCheckSet> userChecks,
            List<MachStandardizedCheckSets> standardizedChecks)
    {
        // Starting the time session
        long startTime = System.nanoTime();
        
        // Starting the session and clearing the mediator
        mach.getMediator().setExtractionTime(0l);
        // The mediator's per-request change lists and the shared alias table are emptied first.
        // This way the UUT, parameter, uncertainty and alias sections describe only this
        // retrieval.
        mach.getMediator().clearUUTChanges();
        mach.getMediator().clearParameterChanges();
        mach.getMediator().clearUncertaintyEntries();
        // The alias table is static, so clearing it affects every Mach instance that shares the
        // class.
        MachAnalysisExpression.getAliases().clear();
        
        // Creating the dataset name and coordinate for use in calculations; a file retrieval
        // names no data set, a denied data set gives no results
        MachDataSetName dsn = mach.createDataSetName(dataSetName);
        if (dsn != null && !mach.getMediator().getSecurity().isDataSetAccessPermitted(dsn, "Retrieve"))
        {
            mach.getMediator().log(Level.SEVERE, mach.getMediator().getSecurity().getPermissionDeniedMessage());
            return null;
        }
        MachDataSetCoordinates mdsc = getCoordinates(coordinate);

        
        // Creating the default dataSections if it is null
        if (dataSections == null || dataSections.size() == 0)
        {
            dataSections = new ArrayList<MachDataSection>(1);
            dataSections.add(MachDataSection.DATA);
        }
        
        // Creating the list of header sections that is passed into the MachRetrievalResults object
        List<MachHeaderSection> headerSections = new ArrayList<MachHeaderSection>();
        
        // Creating the MachInfoHeaderSection and populating its fields if the MachDataSection.HEADER is contained
        MachInfoHeaderSection header = new MachInfoHeaderSection(mach.getMediator());
        if (dataSections.contains(MachDataSection.HEADER))
        {
            header.setRevision(getRevisionNumber());
            header.setDatastoreDescription(mach.getDataStore().getDescription());
            header.setConfiguration(mach.getMediator().getConfigurator().getTag().getName());
            header.setRetrievalDate(new Date());
            header.setCoordinates(mdsc);

            // Extracting some of the static parameters
            Iterator iter = mdsc.iterator();
            if (iter.hasNext())
            {
                // Get the coordinate to pull the static parameter values from
                MachDataSetCoordinate firstCoordinate = (MachDataSetCoordinate) iter.next();

                MachCoordinateData mcd = mach.getDataStore().getCoordinateData(firstCoordinate);
                String requiredProperties = MachLib.getRequiredProperty(
                        "com.britenor.mach.api.header.static_parameters",
                        mach.getMediator().getProperties());

                // Upper-casing and removing all whitespace means a property such as "freq, Range"
                // yields the keywords "FREQ" and "RANGE".
                requiredProperties = requiredProperties.toUpperCase().replaceAll("\\s+", ""); // Getting rid of the white spaces
                for (String s : requiredProperties.split(","))
                {
                    MachKeyword keyword = mach.getMediator().getKeyword(s);
                    // Unknown keywords, or a coordinate with no data, are skipped rather than
                    // treated as an error.
                    if (keyword != null && mcd != null) // If keywords are null ignore extraction
                    {
                        header.addStaticParameterValue(mcd.getValue(keyword));
                    }
                }
            }
        }
        
        // Validating the requested retrieval items
        List<MachRetrievalItem> retrievalItems = values.validateRetrievalItems(inputs, validationLevel);
        
        // Creating overrides
        if (overrides != null && !overrides.isEmpty())
            for (String error : setTemporaryOverrides(overrides, dataSetName, coordinate))
                mach.getMediator().log(Level.SEVERE, error);
        
        // Calling the method based on if there is an uncertainty type or not
        List<List<MachRetrievalValue>> retrievals = uncertaintyType == null ? values.getResults(mdsc, retrievalItems) : values.getUncertaintyResults(mdsc, retrievalItems, uncertaintyType, spcDatasetName, spcGroupName, coverageFactor != null ? coverageFactor.doubleValue() : 2.0);
        
        // Setting the rest of the retrieval time and fields for the header section
        if (dataSections.contains(MachDataSection.HEADER))
        {
            // Timing fields are filled after the computation so that they include it. The total
            // time is measured from method entry in nanoseconds.
            header.setExtractionTime(mach.getMediator().getExtractionTime());
            // A null coverage factor is recorded as 0.0 in the header.
            header.setCoverage(coverageFactor != null ? coverageFactor.doubleValue() : 0.0);
            header.setTotalTime(System.nanoTime() - startTime);
            // Calculation time is the remainder of the total. For example, a total of 900 with an
            // extraction time of 300 gives 600.
            header.setCalculationTime(header.getTotalTime() - header.getExtractionTime());
            header.setRequestedCoordinateString(coordinate);
            headerSections.add(header);
        }
        
        // Adding all required header sections
        if (dataSections.contains(MachDataSection.UUTS))
            headerSections.add(new MachUUTHeaderSection(mach.getMediator().getUutChanges(), mach.getMediator()));
        if (dataSections.contains(MachDataSection.PARAMETERS))
            headerSections.add(new MachParameterHeaderSection(mach.getMediator().getParameterChanges(), mach.getMediator()));
        if (dataSections.contains(MachDataSection.OVERRIDES))
            headerSections.add(new MachOverrideHeaderSection(mach.getPermenantOverrides(), mach.getTemporaryOverrides(), mach.getMediator()));
        if (dataSections.contains(MachDataSection.UNCERTAINTY))
            headerSections.add(new MachUncertaintyHeaderSection(mach.getMediator().getUncertaintyEntries(), mach.getMediator()));
        if (dataSections.contains(MachDataSection.ALIASES))
        {
            // Creating the aliases table
            Map<String, MachAnalysisExpression> aliases = MachAnalysisExpression.getAliases();
            Map<String, String> aliasStrings = new HashMap<String, String>();
            // Only the expression text of each alias is copied into the header.
            for (String s : aliases.keySet())
            {
                MachAnalysisExpression mae = aliases.get(s);
                aliasStrings.put(s, mae.getExpression().getExpressionString());
            }
            
            // Adding the aliases to the header
            headerSections.add(new MachAliasHeaderSection(aliasStrings, mach.getMediator()));
        }
        // getAllCoordinates requires a current data set and throws IllegalStateException
        // otherwise.
        if (dataSections.contains(MachDataSection.AVAILABLE_COORDINATES))
            headerSections.add(new MachAvailableCoordinates(getAllCoordinates(), mach.getMediator()));
        if (dataSections.contains(MachDataSection.MEASURED_VALUES))
            headerSections.add(new MachMeasuredValuesSection(mach.getMediator()));
        
        // Calculating for any checks that are performed in this extraction
        if (userChecks != null && !userChecks.isEmpty())
            for (MachCheckSet check : userChecks)
                headerSections.add(new MachUserCheckSection(check, mdsc, values));   
        if (standardizedChecks != null && !standardizedChecks.isEmpty())
            for (MachStandardizedCheckSets mscs : standardizedChecks)
                for (MachCheckSet check : mscs.getMappedCheckSets())
                    headerSections.add(new MachCheckSection(check, mdsc, values));
        
        // Returning the object
        return new MachRetrievalResults(headerSections, dataSections.contains(MachDataSection.DATA) ? retrievals : null, retrievalItems);
    }
    
    /**
     * Gets the standardized checks for the given data set and coordinates. getStandardizedChecks(String uutName)
     * is the simpler alternative.
     * @param dataSetName The data set name
     * @param coordinates The coordinates string
     * @return A list of MachStandardizedCheckSets
     */
    public List<MachStandardizedCheckSets> getStandardizedChecks(String dataSetName, String coordinates)
    {
        clearErrorMessages();
        mach.getMediator().clearUUTChanges();
        
        // Creating the dataset name and coordinate for use in calculations
        if (createDataSetName(dataSetName) == null)
            return null;
        MachDataSetCoordinates mdsc = getCoordinates(coordinates);
        
        // Initializing each coordinate before retrieving the checks
        Iterator<MachDataSetCoordinate> iter = mdsc.iterator();
        while(iter.hasNext())
        {
            MachDataSetCoordinate coordinate = iter.next();
            values.initializeCoordinate(coordinate);
        }
        
        // Retrieving and returning the standardized check set mapping
        return mach.getStandardizedChecks();
    }
    
    /**
     * Gets the standardized checks for the given UUT.
     * @param uutName The name of the UUT
     * @return A list of MachStandardizedCheckSets
     */
    public List<MachStandardizedCheckSets> getStandardizedChecks(String uutName)
    {
        clearErrorMessages();
        mach.getMediator().clearUUTChanges();
        
        // Retrieving and returning the standardized check set mapping
        return mach.getStandardizedChecks(uutName);
    }
    
    /**
     * A simple null output stream, to redirect output without cluttering up the console.
     */
    private class NullOutputStream extends OutputStream
    {
        @Override
        public void write(int i) throws IOException{}
        @Override
        public void write(byte [] b) throws IOException{}
    }
    
    public MachKeywords getKeywords()
    {
        return keywords;
    }

    public MachValues getValues()
    {
        return values;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTagName()
    {
        return tagName;
    }
}
