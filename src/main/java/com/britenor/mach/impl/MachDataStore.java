package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.uncertainty.MachChannelModelData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This is the primary data store implementation that will be used by a Mach. Most users of Mach objects will never need
 * to deal with MachDataStore classes and are best advised to stick with the Mach objects referenced in the package
 * com.britenor.mach.api. MachDataStore objects are generally just a big repository of information to be accessed by
 * Mach classes.
 * <p>
 * Note this package interface does not provide an update mechanism for existing data sets.
 *
 */
@SuppressWarnings({"rawtypes"})
public interface MachDataStore
    {

    /**
     * Gets the MachChannelFactory for this data set.
     *
     * @return The MachChannelFactory for this data set.
     */
    public MachChannelFactory getChannelFactory();

    /**
     * Gets the MachDataSetName used by this MachDataStore.
     *
     * @return the MachDataSetName used by this MachDataStore.
     */
    public MachDataSetName getDataSetName();

    /**
     * Gets the current default MachParameterFactory.
     *
     * @return the current default MachParameterFactory.
     */
    public MachParameterFactory getParameterFactory();

    /**
     * gets the MachUnitsFactory
     *
     * @return the MachUnitsFactory.
     */
    public MachUnitsFactory getUnitsFactory();

    /**
     * Get this MachDataStore object's properties.
     *
     * @return The properties being used by this Mach data store factory..
     */
    public Properties getProperties();

    /**
     * Initializes this MachDataStore with the passed in MachMediator and set of Properties.
     *
     * @param props
     *        a Properties object representing the arguments to this dataset.
     * @param mediator
     *        the MachMediator.
     */
    public void initialize(Properties props, MachMediator mediator);

    /**
     * Sets the default dataset.
     *
     * @param dataSet
     *        the dataset to set.
     * @return String
     */
    public String setDataSet(MachDataSetName dataSet);

    /**
     * Returns all channel values for a given coordinate.
     *
     * @param coordinate
     *        the data set coordinate
     * @return a map of channel values.
     */
    public Map<MachKeyword, MachKeywordValue> getAllChannelValues(MachDataSetCoordinate coordinate);

    /**
     * Gets the MachKeywordValue for the specified channel and coordinate.
     *
     * @param coordinate
     *        the data set coordinate whose value to get.
     * @param keyword
     *        the MachKeyword of the channel name whose value to get.
     * @return a MachKeywordValue representing the channel value.
     */
    public MachKeywordValue getValue(MachDataSetCoordinate coordinate, MachKeyword keyword);

    /**
     * Gets all parameter values for the MachDataSet Coordinate.
     *
     * @param coordinate
     *        the MachDataSet Parameter whose value to get.
     * @return a map of parameters.
     */
    public Map<MachParameterKeyword, MachParameterValue> getAllParameterValues(MachDataSetCoordinate coordinate);

    /**
     * Gets a list of values identified by the immutables parameter.
     *
     * @param parsedInput
     *        the coordinates whose values to get.
     * @param immutables
     *        a list of channels and/or parameters.
     * @return a list of list of MachRetrievalValues
     */
    public List<List<MachRetrievalValue>> getResults(MachDataSetCoordinates parsedInput, List<MachRetrievalItem> immutables);

    /**
     * Gets a list of uncertainty values identified by the values supplied.
     *
     * @param parsedInput
     *        the coordinates whose values to get.
     * @param immutables
     *        a list of channels and/or parameters.
     * @param machQualityList
     *        the method used to calculate uncertainty.
     * @param xMin
     *        the lower limit required by the user to be returned by this method.
     * @param xMax
     *        the upper limit required by the user to be returned by this method.
     * @return a list of list of MachRetrievalValues.
     */
    public List<List<MachRetrievalValue>> getUncertaintyResults(MachDataSetCoordinates parsedInput,
            List<MachRetrievalItem> immutables, MachUncertaintyType machQualityList, String xMin, String xMax);

    /**
     * Converts the underlying data file coordinates to a MachDataSetCoordinates that is a comma delimited list.
     * 
     * @return
     *        MachDataSetCoordinates a comma delimited list of the underlying data file coordinates. Should never return null.
     */
    public MachDataSetCoordinates convertToRange(String stringStart, String stringEnd);

    /**
     * Gets information about the data set.
     *
     * @return a MachDataSetInfo object.
     */
    public MachDataSetInfo getDataSetInfo(MachDataSetName dataSetName);

    /**
     * Gets the coordinates.
     *
     * @param dataSetName
     *        the MachDataSetName
     * @param coordinatesName
     *        the MachDataSetCoordinatesName
     * @return a MachDataSetCoordinates object.
     */
    public MachDataSetCoordinates getCoordinates(MachDataSetName dataSetName, MachDataSetCoordinatesName coordinatesName);

    /**
     * Generates the names of the coordinates.
     *
     * @return a list of String listing the available MachDataSetCoordinatesName objects.
     */
    public List<String> getAvailableCoordinateNames();


    /**
     * Gets a list of valid coordinates, if any exist. The coordinate names should match what is returned by
     * getAvailableCoordinateNames.
     *
     * @return A List of MachDataSetCoordinates objects where the coordinate name matches, maybe empty but never null.
     */
    public List<MachDataSetCoordinates> getAvailableCoordinates();

    /**
     * Convenience method to create a MachDataSetName from this MachDataStore.
     *
     * @param name
     *        the name of the MachDataSetName to create.
     * @return the created MachDataSetName
     */
    public MachDataSetName createDataSetName(String name);

    /**
     * Convenience method to create a MachDataSetCoordinate from this MachDataStore.
     *
     * @param object
     *        the object of the MachDataSetCoordinate to create.
     * @return the created MachDataSetCoordinate. Will return a null if the coordinate is null or invalid.
     */
    public MachDataSetCoordinate createDataSetCoordinate(Object object);

    /**
     * Convenience method to create a MachDataSetCoordinatesName from this MachDataStore.
     *
     * @param name
     *        the name of the MachDataSetCoordinatesName to create.
     * @return the created MachDataSetCoordinatesName
     */
    public MachDataSetCoordinatesName createDataSetCoordinatesName(String name);

    /**
     * Gets help information about the keyword specified. The object returned may be either a String or a URL object.
     *
     * @param keyword
     *        the keyword whose help to retrieve.
     * @return the help information about the keyword specified.
     */
    public Object getHelp(MachKeyword keyword);

    /**
     * Gets the MachCoordinateData for a specific MachCoordinateData coordinate.
     *
     * @param coordinate
     *        a MachDataSetCoordinate object.
     * @return the MachCoordinateData for a specific MachCoordinateData coordinate, or a null if the coordinate is
     *         invalid.
     */
    public MachCoordinateData getCoordinateData(MachDataSetCoordinate coordinate);

    /**
     * Generates the calculation table for a given MachCoordinateData.
     *
     * @param cdi
     *        the MachCoordinateData whose calculation table to generate.
     */
    public void generateCalculations(MachCoordinateData cdi);

    /**
     * Gets a complete list of symbolic names for valid data set coordinates in the data set file. The order that the
     * results are returned in is the same order that they appear in the data set. May return a list of size zero but
     * will not return a null.
     *
     * @return A list of MachDataSetCoordinate objects, never null.
     */
    public MachDataSetCoordinates getAllCoordinates();

    /**
     * Gets a list of data set coordinates given by groupList.
     * <p>
     * See getCoordinates(MachDataSetName, MachDataSetCoordinatesName) for the format on groupList.
     *
     * @param groupList
     *        A string list of coordinate ranges, such as 1-100, 200-555, 600-1420.
     *
     * @return A list of MachDataSetCoordinate objects whose content is derived from the passed in groupList.
     */
    public MachDataSetCoordinates getCoordinates(String groupList);

    /**
     * Prepares a specific coordinate so that data store implementations can set coordinate specific settings lazily,
     * only for the coordinates that need them, instead of for all coordinates up front.
     *
     * @param coordinate
     *        The coordinate whose complex data needs to be set.
     */
    public void initializeCoordinate(MachDataSetCoordinate coordinate);

    /**
     * Closes the data set and its related objects/resources.
     */
    public void close();

    /**
     * Gets the current value sources for this MachDataStore to determine where and from which values are set from.
     *
     *
     * @return a MachValueSources object.
     */
    public MachValueSources getValueSources();

    /**
     * Used to setup temporary overrides in the MACH Configurator.
     *
     * @param keyword
     *        the keyword for the MachSpecification to set the specification at.
     * @param value
     *        the qualifier-value pairs to set the specification with.
     * @param qualifier
     *        a string describing the type of qualifiers used in the value parameter. (eg. for spec lines).
     * @return List
     *        a list of strings reporting success or failure for each of the qualifier-value pairs used.
     */
    public List<String> setTemporaryOverrides(String keyword, String value, String qualifier);

    /**
     * Clears all temporary overrides.
     */
    public void clearTemporaryOverrides();

    /**
     * Used to set permanent overrides in the MACH Configurator.
     *
     * @param values
     *        a symbolic name string containing all the channels and values to be permanently overriden.
     * @return List
     *        a list of strings reporting success or failure for each item in the values parameter.
     */
    public List<String> setPermanentOverrides(String values);

    /**
     * Used to delete the specified permanent overrides in the MACH Configurator.
     *
     * @param overridenValues
     *        a symbolic name string containing all the channels and values to be deleted.
     * @return List
     *        a list of strings reporting success or failure for each item in the overridenValues parameter.
     */
    public List<String> deletePermanentOverrides(String overridenValues);

    /**
     * Gets a MachChannelModelData object from the data store.
     * 
     * @param keyword
     *        A reference to the channel keyword for the model data required.
     * @param coordinate
     *        A reference to the point in the dataset where model data is required.
     * @return MachChannelModelData
     *        the MachChannelModelData object matching the supplied channel.
     */
    public MachChannelModelData getModelData(MachChannelKeyword keyword, MachDataSetCoordinate coordinate);

    /**
     * Gets a description for this MachDataStore, intended to produce a more human-readable version of the MACH Data Store.
     *
     * @return the description, such as file path and name of the MachDataStore.
     */
    public String getDescription();

    /**
     * Gets all measured values from the data file backing this MachDataStore.
     *
     * @return a list of lists of MachKeywordValue objects.
     */
    public List<List<MachKeywordValue>> getMeasuredValues();

    /**
     * Gets the coordinates of the measured values from the data file backing this MachDataStore.
     *
     * @return a list of MachDataSetCoordinate objects.
     */
    public List<MachDataSetCoordinate> getMeasuredCoordinates();

    /**
     * Gets the first coordinate of the current data set.
     *
     * @return the first coordinate, or null when the data set has none.
     */
    public default MachDataSetCoordinate getFirstCoordinate() {
        Iterator<MachDataSetCoordinate> iter = getAllCoordinates().iterator();
        return iter.hasNext() ? iter.next() : null;
    }

    /**
     * Gets the coordinate before the given one.
     *
     * @param coordinate the coordinate.
     * @return the previous coordinate.
     */
    public default MachDataSetCoordinate getPreviousCoordinate(MachDataSetCoordinate coordinate) {
        return coordinate.previousCoordinate();
    }

    /**
     * Gets the MUA instance rows of the current retrieval; data stores without MUA instances have none.
     *
     * @return the rows.
     */
    public default List<String> getMuaInstanceData() {
        return new ArrayList<String>();
    }
}
