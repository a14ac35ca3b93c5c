package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.uncertainty.MachModelUncertainty;

import java.util.List;
import java.util.Map;

/**
 * Per-coordinate store of keyword, parameter, internal and unknown keyword values, plus the entry
 * points that calculate results and uncertainties for one data set coordinate.
 */
public interface MachCoordinateData
{
    /**
     * Return the MachDataSetCoordinate correspond to this specific sequence of
     * values for the keywords and parameters of that set
     * 
     * @return The MachDataSetCoordinate corresponding to these values
     */
    public MachDataSetCoordinate getCoordinate();

    /**
     * Return the exact nominal results requested, possibly adding items related
     * to any requested uncertainties
     * 
     * @param items
     *            The list of MachRetrievalItems to retrieve
     * @return A list of results for each requested item in a QUALIFIED state
     *         with the most accurate calculated uncertainty
     */
    public List<MachRetrievalValue> getResults(List<MachRetrievalItem> items);

    /**
     * Return the uncertainty results for an exact nominal requested result, possibly 
     * adding items related to any requested uncertainties. The results may be
     * complete or incomplete results
     * 
     * @param items
     *            The list of MachRetrievalItems to retrieve
     * @param uncertainty
     *            The uncertainty type the user is requesting
     * @param componentInputValues
     *            The component values mapped by keyword that were used to
     *            calculate these results
     * @param perturbationResults
     *            A key-value mapping of all
     *            MachModelUncertainty.ComponentPerturbation on the component to
     *            the result content (1 level deep)
     * @return A list of uncertainty results for each requested, nominal item
     *         with the caveat that only requested uncertainties are filled in
     *         with valid values. The remaining values may have a state of
     *         MISSING_INPUTS for uncertainties.
     */
    public List<MachRetrievalValue> getUncertaintyResults(List<MachRetrievalItem> items, MachUncertaintyType uncertainty, Map<MachChannelKeyword, MachChannelValue> componentInputValues, MachModelUncertainty perturbationResults);

    /**
     * Get the MachKeywordValue associated with all keywords (both
     * MachChannelKeywords and MachParameterKeywords
     * 
     * @return The keywords map with keyword values
     */
    public Map<MachKeyword, MachKeywordValue> getAllChannelValues();

    /**
     * This method is used for caching an all keyword map. This map may be
     * reused if a set of keywords is cached for an entire set of dataframes
     * 
     * @return The parameters map with parameter values
     */
    public Map<MachParameterKeyword, MachParameterValue> getAllParameterValues();

    /**
     * Given a keyword return the MachKeywordValue corresponding to this
     * datapoint
     * 
     * @param m
     *            The keyword
     * @return The value corresponding to m or null if this value is unavailable
     */
    public MachKeywordValue getValue(MachKeyword m);

    /**
     * Set the intermediate value of those computed within the model that may be
     * preserved
     * 
     * @param m
     *            The internal keyword
     * @param value
     *            The value of that internal keyword for this coordinate
     */
    public void setInternalKeywordValue(MachInternalKeyword m, MachKeywordValue value);

    /**
     * Set the value of this keyword
     * 
     * @param k
     *            The keyword
     * @param value
     *            The value of that keyword
     */
    public void setKeywordValue(MachKeyword k, MachKeywordValue value);

    /**
     * Gets the intermediate value of those computed within the model that may be
     * preserved
     * 
     * @param m
     *            The internal keyword
     * @return The value of that internal keyword for this coordinate or null if
     *         this value is unknown
     */
    public MachKeywordValue getInternalKeywordValue(MachInternalKeyword m);

    /**
     * Register that a particular model has initialized input and output ports
     * so that the calculate method may be called
     * 
     * @param algorithmName
     *            The name of the calculation algorithm
     */
    public void setPortInitialized(String algorithmName);

    /**
     * Gets whether ports have been initialized
     * 
     * @param algorithmName
     * @return Whether ports have been initialized
     */
    public boolean isPortInitialized(String algorithmName);

    /**
     * Returns all the internal values that have been stored for this data point
     * 
     * @return The intermediate values calculated
     */
    public Map<MachInternalKeyword, MachKeywordValue> getInternalValues();

    /**
     * Calculate the value corresponding to the specific internal keyword with a
     * particular model. Note that if the relateEngine is an instance of
     * MachUncertaintyRelator, it may trigger off additional keyword
     * calculations
     * 
     * @param engine
     *            The model with which to calculate an internal keyword value
     * @param m
     *            The internal keyword specifying the value for which to
     *            calculate
     * @return The requested calculated value, unless uncertainty is done
     */
    public MachKeywordValue calculate(MachComponentCalculations engine, MachInternalKeyword m);

    /**
     * Initialize the keyword set using the provided relate
     * 
     * @param engine
     *            The model that will calculate this set
     */
    public void initializePorts(MachComponentCalculations engine);

    /**
     * Gets the internal value to construct the retrieval value. Note that an
     * internal value should be available and thus, this value may be in an
     * invalid state, but not null.
     * 
     * @param m
     *            The keyword for which to retrieve the value
     * @return The value
     */
    public MachKeywordValue getInternalValue(MachInternalKeyword m);

    /**
     * Whether this coordinate is currently being used for an uncertainty calculation, which
     * governs how calculate treats uncertainty work.
     */
    public boolean isInUncertaintyCalculation();

    /**
     * Reduce the current map of results to the same set except for those
     * retrieved by keep item
     * 
     * @param keepRetrievalItems
     * @return This data with any non-edge cases remaining either intermediate
     *         or uncertainty results
     */
    public MachCoordinateData reduce(List<MachRetrievalItem> keepRetrievalItems);

    /**
     * Gets the map containing the values of all unknown keywords
     * 
     * @return The map with UnknownKeywordValues essential to uncertainty
     */
    public Map<MachNonValidatedKeyword, MachKeywordValue> getUnknownKeywordValues();
}
