/*
 * Resolves keyword values for one data-set coordinate on demand and, when asked, the measurement
 * uncertainty of each result. Requested keywords go through getValue, which tries the measured
 * channel and parameter maps first, then cached calculated values, then component calculations
 * found through the mediator's configurator, caching what it finds and using a stack to cut cyclic
 * dependencies. Overrides from the mediator's four override sets are merged into one private
 * override calculation and applied to copies of the channel and parameter maps, both at
 * construction and around each recalc expression. Uncertainty for measured inputs comes from type
 * B settings, SPC statistics or a model, and is propagated to calculated values as the root sum of
 * squares of numerical partial derivatives times input uncertainties. getUncertaintyResults stores
 * the uncertainty mode, SPC results and model on the object and then runs getResults, and those
 * settings stay for later calls.
 */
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
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachAggregateComponentCalculations;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachOverridesCompCalc;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.impl.MachOverrides.OverrideData;
import com.britenor.mach.impl.uncertainty.MachModelUncertainty;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * 
 * Generic implementation of getResults
 * 
 * 
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachGenericCoordinateData implements MachCoordinateData
{
  /**
   * Each constant is a message key whose text is given by the I18NMessage annotation above it; the
   * logMsg calls below pass the arguments that fill {0} and {1}.
   */
  @I18NMessage("Unhandled value source is trying to calculate uncertainty: {0} for keyword {1}.")
  public static final String BAD_VALUE_SOURCE    = "MachGenericCoordinateData.badValueSource";

  @I18NMessage("{1} had a null value but did not affect the final result of the calculation for {0}, therefore its uncertainty contribution is 0")
  public static final String NULL_AFFECTED_UNCERTAINTY = "MachGenericCoordinateData.nullAffectedUncertainty";

  @I18NMessage("{1} was listed as a measured value but did not affect the calculation of {0}, therefore its uncertainty contribution is 0")
  public static final String NO_CONTRIBUTION_UNCERTAINTY = "MachGenericCoordinateData.noContributionUncertainty";

  @I18NMessage("{1} affected the final value of the calculation for {0} but did not have a valid uncertainty. As a result, uncertainty for {0} can not be computed.")
  public static final String MISSING_CONTRIBUTOR         = "MachGenericCoordinateData.missingContributor";

  @I18NMessage("No uncertainty model was found for {0}")
  public static final String NO_MODEL                    = "MachGenericCoordinateData.noModel";

  @I18NMessage("Converting from units of {0} to units of {1} is undefined")
  public static final String INVALID_CONVERSION          = "MachGenericCoordinateData.invalidConversion";

  @I18NMessage("Unrecognized override keyword type {0}")
  public static final String BAD_KEYWORD_TYPE            = "MachGenericCoordinateData.badKeywordType";

  /**
   * True while calculateUncertainty or findExpressionUncertainty is running; getChannelValue and
   * checkInternalForExternalValue then stop adding to measuredChannelValues and
   * calculatedChannelValues, so the re-evaluations done for partial derivatives do not register
   * new inputs.
   */
  private boolean            inUncertaintyCalculation    = false;

  /**
   * Calculated channel values met while resolving the current item with uncertainty on; getResults
   * replaces it for each item, and the expression form of findPartialDerivative removes these
   * keywords from the calculated cache so they are recomputed from shifted inputs.
   */
  protected List<MachChannelValue>     calculatedChannelValues     = new ArrayList<MachChannelValue>();

  /**
   * Override data by target keyword in the merged order built by configureOverrides; a later entry
   * for the same target replaces the value but keeps the first position. Stays null until some
   * override applies, which calculateUncertainty checks for.
   */
  private Map<MachKeyword, OverrideData> overrideMap;
  /**
   * Measured channel values read while resolving results with uncertainty on; each one is an input
   * whose partial derivative and uncertainty feed the root sum of squares. Created lazily in
   * getResults for keyword items and replaced for each expression item.
   */
  protected Set<MachChannelValue>         measuredChannelValues;

  /**
   * Override calculation built by configureOverrides, or null when no override applies to this
   * coordinate, in which case getOverride returns null.
   */
  private MachComponentCalculations overrideComponentCalculations;

  /** SPC results */
  protected Map<MachChannelKeyword, MachChannelValue> spcResults;

  private MachDataSetCoordinate                           coordinate;
  /**
   * Measured channel values; once any override applies this is a private copy of the map passed
   * in, and findPartialDerivative temporarily puts shifted values into it.
   */
  private Map<MachKeyword, MachKeywordValue>              channels;

  private Map<MachParameterKeyword, MachParameterValue>    parameters;

  /**
   * Cache of channel values computed at this coordinate, holding null results too so failed
   * lookups are not repeated; it is cleared or swapped while partial derivatives and recalc
   * expressions run.
   */
  private Map<MachKeyword, MachKeywordValue>               calculatedChannels;

  private Map<MachParameterKeyword, MachParameterValue>    calculatedParameters;

  /**
   * Cache of component-internal keyword values, also written by port initialization and
   * setInternalKeywordValue and read directly by calculate for port keywords.
   */
  private Map<MachInternalKeyword, MachKeywordValue>       internalValues;

  /**
   * Holds the map that channels pointed to before sortOverrides last copied it; parametersClone
   * does the same for parameters.
   */
  private Map<MachKeyword, MachKeywordValue>   channelsClone;

  private Map<MachParameterKeyword, MachParameterValue> parametersClone;

  private MachModelUncertainty                                    modelUncertainty;

  protected MachMediator                                                 mediator;

  protected MachUncertaintyType                                 uncertaintyType;

  /**
   * Names of ports, including each component's dummy port name, already initialized for the
   * current set of caches; a recalc swaps in an empty set so ports are initialized again against
   * the overridden values.
   */
  private Set<String>                                     initializedPorts;

  /**
   * Keywords currently being resolved by the channel, parameter and internal getters;
   * checkRecursion pushes onto it and each getter pops on its normal exit.
   */
  private Stack<MachKeyword>                              getValueStack;

  /**
   * Values for keywords not validated against the configuration, served as they are by getValue
   * and getResults; reduce hands this same map to the reduced object.
   */
  private Map<MachNonValidatedKeyword, MachKeywordValue>  unknownKeywordValues;

  /**
   * The supplied maps are used as given until an override applies. Each of the four override sets
   * is first filtered to this coordinate and data set, then the lists are merged in the order
   * permanent, temporary, inline, recalc, and the merged overrides are finally applied to the
   * channel, parameter and internal maps.
   */
  public MachGenericCoordinateData(MachDataSetCoordinate coordinate,
      Map<MachKeyword, MachKeywordValue> channels,
      Map<MachParameterKeyword, MachParameterValue> parameters,
      MachMediator mediator)
  {
    this.coordinate = coordinate;
    this.channels = channels;
    this.parameters = parameters;
    this.channelsClone = null;
    this.parametersClone = null;
    this.mediator = mediator;

    calculatedChannels = new HashMap<MachKeyword, MachKeywordValue>();
    calculatedParameters = new HashMap<MachParameterKeyword, MachParameterValue>();
    internalValues = new HashMap<MachInternalKeyword, MachKeywordValue>();
    initializedPorts = new HashSet<String>();
    unknownKeywordValues = new HashMap<MachNonValidatedKeyword, MachKeywordValue>();

    getValueStack = new Stack<MachKeyword>();

    // Each sortOverrides call that keeps an override copies channels and parameters again, so the
    // clone fields end up pointing at the maps as they were before the last copy.
    List<OverrideData> permanentData = sortOverrides(mediator
        .getPermanentOverrides());
    List<OverrideData> temporaryData = sortOverrides(mediator
        .getTemporaryOverrides());
    List<OverrideData> inlineData = sortOverrides(mediator.getInlineOverrides());
    List<OverrideData> recalcData = sortOverrides(mediator.getRecalcOverrides());

    overrideComponentCalculations = configureOverrides(permanentData,
        temporaryData, inlineData, recalcData);
    // Without any applicable override configureOverrides returns null and overrideMap stays null,
    // so nothing is applied.
    if (overrideComponentCalculations != null)
    {
      populateOverrides();
    }
  }

  /**
   * Applies every entry of overrideMap in merged order: a remove flag of "Y" deletes the target
   * from the map matching its keyword type, while any other flag evaluates the override through
   * getOverride and stores the result. A remove target of an unrecognised keyword type is only
   * logged as SEVERE.
   */
  private void populateOverrides()
  {
    for (MachKeyword mk : overrideMap.keySet())
    {
      OverrideData ord = overrideMap.get(mk);
      if (ord.getRemoveFlag().equals("Y"))
      {
        if (mk instanceof MachChannelKeyword)
        {
          channels.remove((MachChannelKeyword) mk);
        }
        else if (mk instanceof MachParameterKeyword)
        {
          parameters.remove((MachParameterKeyword) mk);
        }
        else if (mk instanceof MachInternalKeyword)
        {
          internalValues.remove((MachInternalKeyword) mk);
        }
        else
          mediator.logMsg(Level.SEVERE, BAD_KEYWORD_TYPE, mk.getClass()
              .getName());
      }
      else
      {
        MachKeywordValue mkv = getOverride(mk);
        // The value's class, not the keyword's, picks the map here; getOverride re-wraps an
        // external result under the target keyword, so the stored key is the override target.
        if (mkv instanceof MachChannelValue)
          channels.put(mkv.getKeyword(), (MachChannelValue) mkv);
        else if (mkv instanceof MachParameterValue)
          parameters.put((MachParameterKeyword) mkv.getKeyword(),
              (MachParameterValue) mkv);
        else if (mkv.getKeyword() instanceof MachInternalKeyword)
          internalValues.put((MachInternalKeyword) mkv.getKeyword(), mkv);
      }
    }
  }

  /**
   * Returns the overrides whose coordinate list is null or contains this coordinate and whose
   * data-set name is null or has the same override name as the mediator's data store. Example: an
   * override listing only two other coordinates is dropped, one with neither coordinates nor a
   * data-set name is kept.
   */
  private List<OverrideData> sortOverrides(MachOverrides overrides)
  {
    List<OverrideData> overrideList = new ArrayList<OverrideData>(
        overrides.getOverrideData().size());
    List<OverrideData> removeList = new ArrayList<OverrideData>(overrides
        .getOverrideData().size());
    for (OverrideData ord : overrides.getOverrideData())
    {
      if ((ord.getCoordinates() == null || ord.getCoordinates().contains(
          coordinate))
          && (ord.getDataSetName() == null || ord.getDataSetName()
              .getOverrideName().equals(
                  mediator.getDataStore().getDataSetName().getOverrideName())))
      {
        overrideList.add(ord);
      }
    }

    // As soon as any override is kept, channels and parameters are replaced by fresh HashMaps with
    // the same entries, so the removals and puts made later by populateOverrides change this
    // object's copies and not the maps handed to the constructor.
    if (removeList.size() > 0 || overrideList.size() > 0)
    {
      channelsClone = channels;
      channels = new HashMap<MachKeyword, MachKeywordValue>();
      for (MachKeyword keyword : channelsClone.keySet())
        channels.put(keyword, channelsClone.get(keyword));

      parametersClone = parameters;
      parameters = new HashMap<MachParameterKeyword, MachParameterValue>();
      for (MachKeyword keyword : parametersClone.keySet())
        parameters.put((MachParameterKeyword) keyword,
            parametersClone.get(keyword));
    }

    if (removeList.size() > 0)
    {
      removeOverrideDeletes(removeList);
    }

    return overrideList;
  }

  /**
   * Merges the four filtered lists into one, where an entry replaces an earlier entry with the
   * same target in place and unmatched entries are appended, then builds a MachOverridesCompCalc
   * whose internal keywords carry each override's literal value or expression. Returns null when
   * all four lists are empty.
   */
  private MachComponentCalculations configureOverrides(
      List<OverrideData> permanentData, List<OverrideData> temporaryData,
      List<OverrideData> inlineData, List<OverrideData> recalcData)
  {
    if (permanentData.size() == 0 && temporaryData.size() == 0
        && inlineData.size() == 0 && recalcData.size() == 0)
      return null;

    List<OverrideData> overrideData = new ArrayList<OverrideData>(permanentData
        .size()
        + temporaryData.size() + inlineData.size() + recalcData.size());
    // The list is padded with one null per entry because Collections.copy needs a destination at
    // least as long as the source; the permanent entries land in positions 0 onward and the
    // padding after them stays null and is skipped later.
    for (int i = 0; i < permanentData.size() + temporaryData.size()
        + inlineData.size() + recalcData.size(); i++)
      overrideData.add(null);

    List<OverrideData> toSet = permanentData;
    Collections.copy(overrideData, toSet);

    // Temporary entries are matched only against the permanent list. Example: permanent [A,B],
    // temporary [B,C] and inline [C] start as five slots [A,B,null,null,null]; temporary B
    // replaces slot 1, C is appended as slot 5, and the inline C then replaces slot 5.
    for (OverrideData temp : temporaryData)
    {
      boolean found = false;
      for (int i = 0; i < toSet.size(); i++)
      {
        if (temp.getTarget().equals(toSet.get(i).getTarget()))
        {
          overrideData.set(i, temp);
          found = true;
          break;
        }
      }

      if (!found)
      {
        overrideData.add(temp);
      }
    }

    // The next lists are matched against overrideData as it stands before each of them, skipping
    // the null padding; a replacement is written at the position of the matched entry.
    int count = overrideData.size();
    for (OverrideData temp : inlineData)
    {
      boolean found = false;
      for (int i = 0; i < count; i++)
      {
        if (overrideData.get(i) != null && temp.getTarget().equals(overrideData.get(i).getTarget()))
        {
          overrideData.set(i, temp);
          found = true;
          break;
        }
      }

      if (!found)
      {
        overrideData.add(temp);
      }
    }

    count = overrideData.size();
    for (OverrideData temp : recalcData)
    {
      boolean found = false;
      for (int i = 0; i < count; i++)
      {
        if (overrideData.get(i) != null && temp.getTarget().equals(overrideData.get(i).getTarget()))
        {
          overrideData.set(i, temp);
          found = true;
          break;
        }
      }

      if (!found)
      {
        overrideData.add(temp);
      }
    }

    Map<MachKeyword, MachAnalysisExpression> expressions = new HashMap<MachKeyword, MachAnalysisExpression>();
    Map<MachInternalKeyword, MachKeyword> internalMappings = new HashMap<MachInternalKeyword, MachKeyword>();
    Map<MachKeyword, MachInternalKeyword> externalMappings = new HashMap<MachKeyword, MachInternalKeyword>();
    Map<MachInternalKeyword, MachOverrides.OverrideType> permanentFlags = new HashMap<MachInternalKeyword, MachOverrides.OverrideType>();
    Map<MachInternalKeyword, String> stringValues = new HashMap<MachInternalKeyword, String>();
    Map<MachInternalKeyword, MachUnit> units = new HashMap<MachInternalKeyword, MachUnit>();

    // Insertion order is kept so populateOverrides applies the overrides in merged order.
    overrideMap = new LinkedHashMap<MachKeyword, OverrideData>();

    for (OverrideData ord : overrideData)
    {

      MachInternalKeyword mik;
      if (ord == null)
        continue;
      // Remove entries are recorded here so populateOverrides deletes their targets, but they get
      // no internal keyword, value or expression.
      overrideMap.put(ord.getTarget(), ord);
      if (ord.getRemoveFlag().equals("Y"))
        continue;
      else if (ord.getUnit().getQuantityType().getName().equals("CHARACTER")
          || ord.getUnit().getQuantityType().getQuantityTypeInformation()
              .contains("numeric"))
      {
        // Character overrides, and those whose quantity type information mentions numeric, are
        // stored as literal string values with their unit under a private internal keyword of the
        // Overrides component named after the target.
        mik = (MachInternalKeyword) mediator.getInternalKeywordFactory()
            .getKeyword(
                "Overrides",
                ord.getTarget().getName(),
                null,
                "Override calculation for " + ord.getTarget().getName(),
                ord.getTarget().getQuantityType(),
                MachInternalKeyword.InternalKeywordAccess.PRIVATE);

        stringValues.put(mik, ord.getStringValue());
        units.put(mik, ord.getUnit());
        internalMappings.put(mik, ord.getTarget());
        externalMappings.put(ord.getTarget(), mik);
        permanentFlags.put(mik, ord.getType());
      }
      else
      {
        // All other overrides are expressions. An internal target is used directly as the
        // expression key and gets no mappings or unit; an external target gets a private internal
        // keyword, mappings in both directions and its unit, so getOverride can find it from the
        // external keyword.
        if (ord.getTarget() instanceof MachInternalKeyword)
        {
          mik = (MachInternalKeyword) ord.getTarget();
          expressions.put(mik, ord.getOverrideExpression());
          permanentFlags.put(mik, ord.getType());
        }
        else
        {
          mik = (MachInternalKeyword) mediator
              .getInternalKeywordFactory()
              .getKeyword(
                  "Overrides",
                  ord.getTarget().getName(),
                  null,
                  "Override calculation for " + ord.getTarget().getName(),
                  ord.getTarget().getQuantityType(),
                  MachInternalKeyword.InternalKeywordAccess.PRIVATE);
          expressions.put(mik, ord.getOverrideExpression());
          internalMappings.put(mik, ord.getTarget());
          externalMappings.put(ord.getTarget(), mik);
          permanentFlags.put(mik, ord.getType());
          units.put(mik, ord.getUnit());
        }
      }
    }

    // The calculation is initialized with the mediator and named Overrides, the same component
    // name given to the internal keywords created above.
    MachOverridesCompCalc calculations = new MachOverridesCompCalc();

    calculations.initialize(mediator);
    calculations.setComponentName("Overrides");
    calculations.setModule("Overrides");

    calculations.setExpressions(expressions);
    calculations.setInternalMappings(internalMappings);
    calculations.setExternalMappings(externalMappings);
    calculations.setPermanentFlags(permanentFlags);
    calculations.setStringValues(stringValues);
    calculations.setUnits(units);

    return calculations;
  }

  /**
   * Evaluates the override for mk through the override calculation, with this object as its data
   * source. An internal keyword is calculated directly; an external one is mapped to its internal
   * keyword first, and a result holding a value is re-wrapped under mk. Returns null when there
   * are no overrides or mk has no mapping.
   */
  private MachKeywordValue getOverride(MachKeyword mk)
  {
    if (overrideComponentCalculations == null)
    {
      return null;
    }

    if (mk instanceof MachInternalKeyword)
    {
      return overrideComponentCalculations.calculate(
          (MachInternalKeyword) mk, this);
    }
    MachInternalKeyword mik = overrideComponentCalculations
        .getExternalMappings().get(mk);
    if (mik == null)
      return null;
    MachKeywordValue mkv = overrideComponentCalculations
        .calculate(mik, this);
    if (mkv != null && mkv.getValue() != null)
      mkv = MachLib.createKeywordValue(mk, mkv.getValue());
    return mkv;
  }

  /**
   * Deletes each override's channel or parameter target from the current maps; targets of other
   * keyword types are left in place.
   */
  private void removeOverrideDeletes(List<OverrideData> deletes)
  {
    for (OverrideData od : deletes)
    {
      if (od.getTarget() instanceof MachChannelKeyword)
        channels.remove(od.getTarget());
      else if (od.getTarget() instanceof MachParameterKeyword)
        parameters.remove(od.getTarget());
    }
  }

  @Override
  public MachDataSetCoordinate getCoordinate()
  {
    return coordinate;
  }

  /**
   * Resolves each item in order and returns one entry per item, which may be null. Keyword items
   * are resolved through getValue and converted to the requested unit; script expressions yield
   * null; other expressions are evaluated, with recalc expressions run against temporary recalc
   * overrides and fresh caches that are restored afterwards. When uncertaintyType is set, channel,
   * internal and expression results also carry an uncertainty.
   */
  @Override
  public List<MachRetrievalValue> getResults(
      List<MachRetrievalItem> items)
  {
    // Messages and the diagnostics target are reset first so the diagnostics gathered during this
    // call describe this object.
    mediator.clearMessages();
    mediator.getMachDiagnose().setMCD(this);
    mediator.getMachDiagnose().populateNameMaps();
    List<MachRetrievalValue> results = new ArrayList<MachRetrievalValue>();
    for (MachRetrievalItem item : items)
    {

      // A null item still gets a retrieval value with no value, keeping results aligned with
      // items.
      if (item == null)
      {
        MachRetrievalValue mrv = new MachRetrievalValue(item, null);

        results.add(mrv);
      }
      else if (item.getKeyword() != null)
      {
        MachKeyword keyword = item.getKeyword();
        if ((keyword instanceof MachChannelKeyword)
            || (keyword instanceof MachInternalKeyword))
        {
          // Removing the cached result forces getChannelValue past the cache, so the measured
          // inputs read while recomputing it are collected in measuredChannelValues; that set is
          // kept across items while calculatedChannelValues starts empty for each item.
          if (uncertaintyType != null)
          {
            if (measuredChannelValues == null)
            {
              measuredChannelValues = new HashSet<MachChannelValue>();
            }
            calculatedChannelValues = new ArrayList<MachChannelValue>();

            calculatedChannels.remove(keyword);
          }

          MachKeywordValue mkv;
          mkv = getValue(keyword);

          // Conversion happens only when both units are known and are different objects; units are
          // compared by identity here, as are their quantity types below.
          if (mkv != null && mkv.getValue() != null
              && item.getUnit() != null && mkv.getValue().getUnit() != null
              && item.getUnit() != mkv.getValue().getUnit())
          {
            // Units of different quantity types cannot be converted, so the item gets a null value
            // and the loop moves on without uncertainty or diagnostics for it.
            if (item.getUnit().getQuantityType() != mkv.getValue().getUnit()
                .getQuantityType())
            {
              mediator.logMsg(Level.SEVERE, INVALID_CONVERSION, item.getUnit()
                  .getName(), mkv.getValue().getUnit().getName());
              results.add(new MachRetrievalValue(item, (MachValue) null));
              continue;
            }

            MachValue value = MachLib.convert(mkv.getValue(), item.getUnit());
            // The uncertainty is computed on the unconverted value and then converted to the
            // uncertainty unit resolved for the requested unit, so the value and its uncertainty
            // come back in matching units. A set but null uncertainty stays null.
            if (uncertaintyType != null && mkv != null && !mkv.isUncertaintySet())
            {
              calculateUncertainty(mkv);
            }
            MachKeywordValue mkvConverted = new MachKeywordValue(
                mkv.getKeyword(), value);
            if (mkv.isUncertaintySet())
            {
              if (mkv.getUncertainty() == null)
              {
                mkvConverted.setUncertainty(null);
              }
              else
              {
                mkvConverted.setUncertainty(MachLib.convert(mkv.getUncertainty(),
                    MachLib.resolveUncertaintyUnits(item.getUnit(), mediator)));
              }
            }
            mkv = mkvConverted;
          }

          MachRetrievalValue mrv;

          if (mkv != null)
          {
            mrv = new MachRetrievalValue(item, mkv.getValue());
          }
          else
          {
            mrv = new MachRetrievalValue(item, (MachValue) null);
          }
          results.add(mrv);
          
          // For an internal keyword the value is re-wrapped as a channel value under the external
          // keyword of the last component that maps it, so the override and type B lookups in
          // calculateUncertainty use the external keyword.
          if(keyword instanceof MachInternalKeyword)
          {
            for(MachComponentCalculations mcc: mediator.getConfigurator().getComponentCalculations())
            {
              if(mcc.getInternalMappings().containsKey((MachInternalKeyword)keyword))
              {
                mkv = new MachChannelValue(mcc.getInternalMappings().get(keyword), mkv.getValue());
              }
            }
          }

          // When the value was converted above its uncertainty is already set, and
          // calculateUncertainty returns at once.
          if (uncertaintyType != null && mkv != null)
          {
            calculateUncertainty(mkv);
            mrv.setUncertainty(mkv.getUncertainty());
          }

          mediator.getMachDiagnose().addKeyword(
              new MachKeywordValue(keyword, mrv.getKeywordValue()));
        }
        else if (keyword instanceof MachParameterKeyword)
        {
          // Parameters follow the same conversion rules as channels but never get an uncertainty.
          MachKeywordValue mkv = getValue(keyword);

          if (mkv != null && mkv.getValue() != null
              && item.getUnit() != null && mkv.getValue().getUnit() != null
              && item.getUnit() != mkv.getValue().getUnit())
          {
            if (item.getUnit().getQuantityType() != mkv.getValue().getUnit()
                .getQuantityType())
            {
              mediator.logMsg(Level.SEVERE, INVALID_CONVERSION, item.getUnit()
                  .getName(), mkv.getValue().getUnit().getName());
              results.add(new MachRetrievalValue(item, (MachValue) null));
              continue;
            }

            MachValue value = MachLib.convert(mkv.getValue(), item.getUnit());
            mkv = new MachKeywordValue(
                mkv.getKeyword(), value);
          }

          MachRetrievalValue mrv = new MachRetrievalValue(item, mkv.getValue());

          mediator.getMachDiagnose().addKeyword(
              new MachKeywordValue(keyword, mrv.getKeywordValue()));

          results.add(mrv);
        }
        else
        // keyword is an unvalidated keyword
        {
          // Unvalidated keywords are first looked up in unknownKeywordValues. Failing that, a name
          // holding the internal name separator is tried against each external calculation whose
          // component name followed by the separator occurs in it, using the text after the first
          // separator as that component's internal keyword name. Example: component Comp, then the
          // separator, then Flow asks Comp for its internal keyword Flow; the first non-null value
          // ends the search.
          MachKeywordValue mkv = unknownKeywordValues.get(keyword);
          if ((mkv == null || mkv.getValue() == null)
              && keyword.getName().contains(
                  mediator.getInternalNameSeparator())
              && mediator.getConfigurator().getExternalCalculations()
                  .getCalculations(keyword) != null)
          {
            for (MachComponentCalculations mccLocal : mediator
                .getConfigurator().getExternalCalculations()
                .getCalculations(keyword))
            {
              if (keyword.getName().contains(
                  mccLocal.getComponentName()
                      + mediator.getInternalNameSeparator()))
              {

                MachInternalKeyword mik = mccLocal.getInternalKeyword(keyword
                    .getName().substring(
                        keyword.getName().indexOf(
                            mediator.getInternalNameSeparator()) + 1,
                        keyword.getName().length()));
                mkv = getValue(mik);

                if (mkv != null && mkv.getValue() != null)
                {
                  break;
                }
              }
            }
          }

          if (mkv != null && mkv.getValue() != null
              && item.getUnit() != null && mkv.getValue().getUnit() != null
              && item.getUnit() != mkv.getValue().getUnit())
          {
            if (item.getUnit().getQuantityType() != mkv.getValue().getUnit()
                .getQuantityType())
            {
              mediator.logMsg(Level.SEVERE, INVALID_CONVERSION, item.getUnit()
                  .getName(), mkv.getValue().getUnit().getName());
              results.add(new MachRetrievalValue(item, (MachValue) null));
              continue;
            }

            MachValue value = MachLib.convert(mkv.getValue(), item.getUnit());
            mkv = new MachKeywordValue(
                mkv.getKeyword(), value);
          }

          // Unlike the other branches, a missing value here adds a null entry rather than a
          // retrieval value without a value.
          MachValue mv = (mkv == null) ? null : mkv.getValue();
          MachRetrievalValue mrv = (mv != null) ? new MachRetrievalValue(item,
              mv) : null;
          results.add(mrv);
        }
      }
      else if (item.getExpression() != null
          && item.getExpression().requiresScript())
      {
        // Expressions that need a script are not evaluated here and yield a null entry.
        results.add(null);
      }
      else if (item.getExpression() != null)
      {
        Map<MachKeyword, MachKeywordValue> backupCalculatedChannels = null;
        Map<MachParameterKeyword, MachParameterValue> backupCalculatedParameters = null;
        Map<MachInternalKeyword, MachKeywordValue> backupInternalValues = null;
        Map<MachKeyword, MachKeywordValue> backupMeasuredChannels = null;
        Map<MachParameterKeyword, MachParameterValue> backupMeasuredParameters = null;
        List<com.britenor.mach.impl.overrides.Override> addedOverrides = new ArrayList<com.britenor.mach.impl.overrides.Override>();
        Set<String> initializedPortsBackup = null;
        List<com.britenor.mach.impl.overrides.Override> savedOverrides = null;

        // A recalc user entry is split into arguments: each argument with an equals sign is an
        // override of the form KEYWORD(unit)=expression, and the other argument is the requested
        // item. Example: Flow(m3/h)=2*Flow gives target Flow, units m3/h once the closing
        // parenthesis is cut off, and expression 2*Flow with MUA mode I. An empty expression or
        // remove() turns the override into a removal with no expression, units or MUA settings.
        if (item.getExpression().isRecalc())
        {
          savedOverrides = new ArrayList<com.britenor.mach.impl.overrides.Override>(
              mediator.getRecalcOverrides().getOverrides());
          String userEntry = item.getUserEntry();
          String requestedItem = null;
          List<String> entries = MachLib.getIndividualArguments(userEntry);

          for (String entry : entries)
          {
            if (entry.contains("="))
            {
              String[] splitEntry = entry.split("=");
              String entryKeyword = splitEntry[0];
              String entryExpression = (splitEntry.length > 1 && !splitEntry[1]
                  .equalsIgnoreCase("remove()")) ? splitEntry[1] : "";

              com.britenor.mach.impl.overrides.Override o = new com.britenor.mach.impl.overrides.Override();
              o.setDatasetName(mediator.getDataStore().getDataSetName()
                  .getOverrideName());
              String[] keywordUnit = entryKeyword.split("\\(");
              o.setTargetName(keywordUnit[0]);
              if (entryExpression.isEmpty())
              {
                o.setRemoveFlag("Y");
                o.setOverrideExpression(null);
                o.setUnits(null);
                o.setMUAMode(null);
                o.setMUAExpression(null);
              }
              else
              {
                o.setRemoveFlag("N");
                o.setOverrideExpression(entryExpression);
                o.setUnits(keywordUnit[1].substring(0,
                    keywordUnit[1].length() - 1));
                // recalc overrides given with an expression use MUA mode "I"
                o.setMUAMode("I");
              }
              o.setReason("requested in recalc");
              o.setRequester("current user");
              addedOverrides.add(o);
            }
            else
            {
              requestedItem = entry;
            }
          }

          // The caches, the port set and the measured maps are parked and replaced by empty caches
          // and copies of the measured maps, so the recalc computes everything afresh against the
          // temporary overrides and the normal state can be put back unchanged.
          backupCalculatedChannels = calculatedChannels;
          backupCalculatedParameters = calculatedParameters;
          backupInternalValues = internalValues;
          initializedPortsBackup = initializedPorts;
          calculatedChannels = new HashMap<MachKeyword, MachKeywordValue>();
          calculatedParameters = new HashMap<MachParameterKeyword, MachParameterValue>();
          internalValues = new HashMap<MachInternalKeyword, MachKeywordValue>();
          initializedPorts = new HashSet<String>();
          backupMeasuredChannels = channels;
          backupMeasuredParameters = parameters;
          channels = new HashMap<MachKeyword, MachKeywordValue>();
          // work on copies of the measured values while the recalc runs
          for (MachKeyword mk : backupMeasuredChannels.keySet())
          {
            channels.put(mk, backupMeasuredChannels.get(mk));
          }
          parameters = new HashMap<MachParameterKeyword, MachParameterValue>();
          for (MachParameterKeyword mk : backupMeasuredParameters.keySet())
          {
            parameters.put(mk, backupMeasuredParameters.get(mk));
          }

          // combine saved overrides with the added ones; an added override
          // replaces a saved one with the same target
          List<com.britenor.mach.impl.overrides.Override> newOverrides = new ArrayList<com.britenor.mach.impl.overrides.Override>();
          for (com.britenor.mach.impl.overrides.Override savedOverride : savedOverrides)
          {
            boolean add = true;
            for (com.britenor.mach.impl.overrides.Override added : addedOverrides)
            {
              if (savedOverride.getTargetName().equals(added.getTargetName()))
              {
                add = false;
                break;
              }
            }
            if (add)
            {
              newOverrides.add(savedOverride);
            }
          }
          newOverrides.addAll(addedOverrides);
          // setOverrides returns messages about the new override set, and each one is logged as a
          // warning.
          for (String s : mediator.getRecalcOverrides().setOverrides(
              newOverrides))
          {
            mediator.logMsg(Level.WARNING, s);
          }

          // call mediator to get new override set
          List<OverrideData> permanentData = sortOverrides(mediator
              .getPermanentOverrides());
          List<OverrideData> temporaryData = sortOverrides(mediator
              .getTemporaryOverrides());
          List<OverrideData> inlineData = sortOverrides(mediator
              .getInlineOverrides());
          List<OverrideData> recalcData = sortOverrides(mediator
              .getRecalcOverrides());

          overrideComponentCalculations = configureOverrides(permanentData,
              temporaryData, inlineData, recalcData);
          if (overrideComponentCalculations != null)
          {
            populateOverrides();
          }
        }
        // Expressions start with empty measured and calculated value lists so their uncertainty
        // covers only the inputs read while evaluating this expression.
        if (uncertaintyType != null)
        {
          measuredChannelValues = new HashSet<MachChannelValue>();
          calculatedChannelValues = new ArrayList<MachChannelValue>();
        }

        MachAnalysisExpression expression = item.getExpression();
        // for recalc, rebuild the full user entry as a recalc expression
        if (expression.isRecalc())
        {
          // Example: arguments A(u)=x and B give the text recalc(A(u)=x,B), with the overrides
          // first and the requested item last.
          List<String> overrides = new ArrayList<String>();
          String recalcItem = null;
          for (String s : MachLib.getIndividualArguments(item.getUserEntry()))
          {
            if (s.contains("="))
            {
              overrides.add(s);
            }
            else
            {
              recalcItem = s;
            }
          }
          StringBuilder sb = new StringBuilder();
          sb.append("recalc(");
          for (String override : overrides)
          {
            sb.append(override);
            sb.append(",");
          }
          sb.append(recalcItem);
          sb.append(")");
          expression = new MachAnalysisExpression();
          expression
              .setExpression(sb.toString(), null, sb.toString(), mediator, (String)null);
          
          // set names on the rebuilt expression
          mediator.setExpressionNames(expression, false);
        }

        // Evaluation reads values back through this object, so the measured and calculated value
        // lists are filled as a side effect before the uncertainty is computed from them.
        Double result = expression.evaluate(this, mediator);

        MachValue mv = new MachValue.Builder().setDoubleValue(result)
            .setUnit(expression.getUnits())
            .setValueSource(expression.getValueSource()).build();
        MachRetrievalValue mrv = new MachRetrievalValue(item, mv,
            mv.getValueSource());
        // to get the uncertainties
        if (uncertaintyType != null)
        {
          // The uncertainty unit is resolved from the requested unit; findExpressionUncertainty
          // gives null when any collected input lacks a partial derivative or an uncertainty,
          // while without an uncertainty type a zero uncertainty is reported.
          mrv.setUncertainty(new MachValue.Builder()
              .setValueSource(MachValueSources.UNCERTAINTY)
              .setDoubleValue(findExpressionUncertainty(expression))
              .setUnit(MachLib.resolveUncertaintyUnits(item.getUnit(), mediator))
              .build());
        }
        else
          mrv.setUncertainty(new MachValue.Builder()
              .setValueSource(MachValueSources.UNCERTAINTY).setDoubleValue(0.0)
              .setUnit(MachLib.resolveUncertaintyUnits(item.getUnit(), mediator))
              .build());
        results.add(mrv);

        // Restoring the state puts back the recalc overrides that were set before this item, and
        // then rebuilds the override calculations from them.
        if (item.getExpression().isRecalc())
        {
          // savedOverrides is a list copied before the recalc, so clearing the recalc set and then
          // setting it puts back the earlier overrides; sortOverrides copies channels and
          // parameters again, whenever an override applies, before populateOverrides writes into
          // them, so the restored maps are not changed.
          calculatedChannels = backupCalculatedChannels;
          calculatedParameters = backupCalculatedParameters;
          internalValues = backupInternalValues;
          initializedPorts = initializedPortsBackup;
          channels = backupMeasuredChannels;
          parameters = backupMeasuredParameters;
          // restore the original override set
          mediator.getRecalcOverrides().clearOverrides();
          mediator.getRecalcOverrides().setOverrides(savedOverrides);

          List<OverrideData> permanentData = sortOverrides(mediator
              .getPermanentOverrides());
          List<OverrideData> temporaryData = sortOverrides(mediator
              .getTemporaryOverrides());
          List<OverrideData> inlineData = sortOverrides(mediator
              .getInlineOverrides());
          List<OverrideData> recalcData = sortOverrides(mediator
              .getRecalcOverrides());

          overrideComponentCalculations = configureOverrides(permanentData,
              temporaryData, inlineData, recalcData);
          if (overrideComponentCalculations != null)
          {
            populateOverrides();
          }
        }
      }
      else
      {
        results.add(null);
      }
    }

    return results;
  }

  // calculates the uncertainty of mcv and stores it in mcv
  private void calculateUncertainty(MachKeywordValue mcv)
  {
    // An uncertainty set earlier, even a null one, is kept; a value that is itself null gets a
    // null uncertainty.
    if (mcv.isUncertaintySet())
    {
      return;
    }
    else if (mcv.getValue() == null)
    {
      mcv.setUncertainty(null);
      return;
    }

    MachKeyword mck = mcv.getKeyword();

    OverrideData od;

    // Are there any overrides for this channel?
    od = ((overrideMap == null) ? null : overrideMap.get(mck));
    if (od != null)
    {
      if (od.getMuaMode().equals("I"))
      {
        mcv.setUncertainty(null);
        return;
      }
      else if (od.getMuaMode().equals("E"))
      {
        mcv.setUncertainty(new MachValue.Builder()
        .setValueSource(MachValueSources.UNCERTAINTY)
        .setDoubleValue(
            findExpressionUncertainty(od.getMuaExpression()))
        .setUnit(MachLib.resolveUncertaintyUnits(od.getUnit(), mediator))
        .build());
        return;
      }
    }

    // From here on, values read while re-evaluating are not added to the measured and calculated
    // lists; the flag is cleared only at the end of this method.
    inUncertaintyCalculation = true;

    // if there is a type B uncertainty configured for this channel
    // then use that as a starting point
    if (mck instanceof MachChannelKeyword)
    {
      // When a type B value is found it is set here, and both helpers below return as soon as they
      // see an uncertainty set, so it becomes the final uncertainty.
      Double uncertainty = mediator.typeBUncertainty
          .getUncertainty((MachChannelKeyword) mck);
      if (uncertainty != null)
      {
        mcv.setUncertainty(new MachValue.Builder()
        .setValueSource(MachValueSources.TYPE_B_UNCERTAINTY)
        .setDoubleValue(uncertainty)
        .setUnit(MachLib.resolveUncertaintyUnits(mcv.getValue().getUnit(), mediator))
        .build());
      }
    }

    // now if mcv was calculated, find the components
    // and add them in
    if (mcv.getValue().getValueSource() != MachValueSources.CALCULATED
        && mcv.getValue().getValueSource() != MachValueSources.AGGREGATED
        && mcv.getValue().getValueSource() != MachValueSources.PARTIALLY_AGGREGATED)
    {
      // Stored and other non-calculated values are treated as measured; calculated, aggregated and
      // partially aggregated values are propagated from their inputs.
      findMeasuredUncertainty(mcv);
    }
    else
    {
      findCalculationUncertainty(mcv);
    }
    inUncertaintyCalculation = false;
  }

  /**
   * Propagates uncertainty to a calculated value as u(y) = sqrt(m² + Σ (∂y/∂x · u(x))²) over every
   * collected measured input x, where m is the model's own term in MODEL mode and zero otherwise.
   * Example: partials 2 and 0.5 with input uncertainties 0.1 and 0.4 give terms 0.2 and 0.2, a sum
   * of 0.08 and an uncertainty of about 0.283. Nothing is done for a value without a double.
   */
  private void findCalculationUncertainty(MachKeywordValue mkv)
  {
    if (mkv.isUncertaintySet())
      return;

    if (mkv.getValue() == null || mkv.getValue().getDoubleValue() == null)
    {
      return;
    }

    double sum = 0;

    boolean valid = true;

    // In MODEL mode the square of the model's own calculation uncertainty starts the sum of
    // squares, and a null from the model makes the result invalid.
    if (uncertaintyType == MachUncertaintyType.MODEL
        && mkv instanceof MachChannelValue)
    {
      MachChannelValue mcv = (MachChannelValue) mkv;
      Double d = modelUncertainty.calculationUncertainty(mcv, this);
      if (d == null)
        valid = false;
      else
        sum = d * d;
    }

    // Each input is checked in order: a known partial and uncertainty adds its term, even a zero
    // one; an input without a value only logs at FINE; a null or zero partial only logs at FINE; a
    // non-zero partial without an input uncertainty logs a warning and makes the whole result
    // invalid.
    for (MachKeywordValue measuredChannelValue : measuredChannelValues)
    {
      PartialDerivative partialDerivative = findPartialDerivative(mkv, measuredChannelValue);
      Double partial = partialDerivative == null ? null : partialDerivative.partial;
      findMeasuredUncertainty(measuredChannelValue);
      MachValue uncertainty = measuredChannelValue.getUncertainty();
      if (partial != null && uncertainty != null)
      {
        Double temp = partial * uncertainty.getDoubleValue();
        sum += (temp * temp);

        mediator.getMachDiagnose().addSPCCalculationPart(
            measuredChannelValue.getKeyword(), partial,
            uncertainty.getDoubleValue(), Math.abs(temp),
            measuredChannelValue.getValue().getUnit());
      }
      else if (measuredChannelValue.getValue() == null
          || measuredChannelValue.getValue().getDoubleValue() == null)
      {
        if (mkv.getValue() != null && mkv.getValue().getDoubleValue() != null)
        {
          mediator.logMsg(Level.FINE, NULL_AFFECTED_UNCERTAINTY, mkv
              .getKeyword().getName(), measuredChannelValue.getKeyword()
              .getName());
        }
      }
      else if (partial == null || partial == 0)
      {
        mediator.logMsg(Level.FINE, NO_CONTRIBUTION_UNCERTAINTY, mkv
            .getKeyword().getName(), measuredChannelValue.getKeyword()
            .getName());
      }
      else
      {
        mediator.logMsg(Level.WARNING, MISSING_CONTRIBUTOR, mkv.getKeyword()
            .getName(), measuredChannelValue.getKeyword().getName());
        valid = false;

        mediator.getMachDiagnose().addSPCCalculationPart(
            measuredChannelValue.getKeyword(), partial, null, null,
            measuredChannelValue.getValue().getUnit());
      }
    }

    // An invalid result stores no uncertainty on mkv and records a null uncertainty together with
    // the partial sum in the diagnostics.
    if (valid)
    {
      mkv.setUncertainty(new MachValue.Builder()
      .setValueSource(MachValueSources.UNCERTAINTY)
      .setDoubleValue(Math.sqrt(sum))
      .setUnit(MachLib.resolveUncertaintyUnits(mkv.getValue().getUnit(), mediator))
      .build());

      mediator.getMachDiagnose().addSPCCalculation(mkv.getKeyword(),
          mkv.getUncertainty().getDoubleValue(),
          mkv.getValue().getUnit(), sum);
    }
    else
    {
      mediator.getMachDiagnose().addSPCCalculation(mkv.getKeyword(), null,
          mkv.getValue().getUnit(), sum);
    }
  }

  /**
   * Finds the partial derivative of y with respect to x by evaluating y at
   * x + deltaX and x - deltaX. calculatedChannels and internalValues are
   * cleared while y is re-evaluated.
   */
  protected PartialDerivative findPartialDerivative(MachKeywordValue y,
      MachKeywordValue x)
  {
    // findDeltaX decides the step: null means the input cannot be perturbed and gives no
    // derivative, and zero gives a derivative of 0 without re-evaluating y.
    Double deltaX = mediator.getDeltaX().findDeltaX(x);
    if (deltaX == null)
      return null;
    else if (deltaX == 0.0)
      return new PartialDerivative(x, 0.0);

    MachKeyword xKeyword = x.getKeyword();
    MachKeyword yKeyword = y.getKeyword();

    // The unshifted y is taken from the calculated cache or, for an internal keyword, from
    // getInternalValue before the caches are cleared; the one-sided formulas use it.
    MachKeywordValue saveYValue = calculatedChannels.get(yKeyword);
    if (saveYValue == null && yKeyword instanceof MachInternalKeyword)
    {
      saveYValue = getInternalValue((MachInternalKeyword) yKeyword);
    }
    MachKeywordValue saveXValue = channels.get(xKeyword);

    // calculatedChannels is copied rather than referenced because it is cleared in place below.
    Map<MachKeyword, MachKeywordValue> calculatedChannelsBackup = new HashMap<MachKeyword, MachKeywordValue>(
        calculatedChannels);
    // A copy of internalValues is kept so that it can be restored on every exit below.
    Map<MachInternalKeyword, MachKeywordValue> internalValuesBackup = new HashMap<MachInternalKeyword, MachKeywordValue>(internalValues);

    calculatedChannels.clear();
    internalValues.remove(y.getKeyword());

    MachValue xPlusDeltaX = new MachValue.Builder()
        .setValueSource(MachValueSources.STORED_VALUE)
        .setUnit(x.getValue().getUnit())
        .setDoubleValue(x.getValue().getDoubleValue() + deltaX).build();

    // x is replaced in the measured channel map itself, so every calculation reading x during
    // getValue sees the shifted value.
    channels.put(xKeyword, new MachChannelValue(xKeyword, xPlusDeltaX));

    calculatedChannels.remove(yKeyword);
    // A new empty internalValues map drops cached internal results so internal values depending on
    // x are recomputed, while the backup keeps the old map intact.
    internalValues = new HashMap<MachInternalKeyword, MachKeywordValue>();
    MachKeywordValue yAtPlusDeltaX = getValue(yKeyword);
    // If y cannot be evaluated at x + deltaX, x (also in the diagnostics) and the
    // calculated-channel cache are restored and the method returns null.
    if (yAtPlusDeltaX.getValue() == null
        || yAtPlusDeltaX.getValue().getDoubleValue() == null)
    {
      channels.put(xKeyword, saveXValue);
      mediator.getMachDiagnose().addKeyword(x);
      calculatedChannels = calculatedChannelsBackup;
      internalValues = internalValuesBackup;
      return null;
    }
    // The caches are emptied again before the second evaluation so nothing computed at x + deltaX
    // is reused at x - deltaX.
    calculatedChannels.clear();
    internalValues.remove(y.getKeyword());
    internalValues = new HashMap<MachInternalKeyword, MachKeywordValue>();

    MachValue xMinusDeltaX = new MachValue.Builder()
        .setValueSource(MachValueSources.STORED_VALUE)
        .setUnit(x.getValue().getUnit())
        .setDoubleValue(x.getValue().getDoubleValue() - deltaX).build();

    channels.put(xKeyword, new MachChannelValue(xKeyword, xMinusDeltaX));

    calculatedChannels.remove(yKeyword);
    MachKeywordValue yAtMinusDeltaX = getValue(yKeyword);
    if (yAtMinusDeltaX.getValue() == null
        || yAtMinusDeltaX.getValue().getDoubleValue() == null)
    {
      channels.put(xKeyword, saveXValue);
      mediator.getMachDiagnose().addKeyword(x);
      calculatedChannels = calculatedChannelsBackup;
      internalValues = internalValuesBackup;
      return null;
    }

    // for temperature, convert both shifted values to the coherent unit
    // and use half their difference as deltaX
    if (x.getKeyword().getQuantityType() == mediator.getUnitsFactory()
        .getQuantityTypeForInternal("Temperature"))
    {
      // The shifts were made in the unit of x, but the step is expressed in the coherent unit.
      // Temperature conversion has an offset, so the two shifted values are converted and half
      // their difference taken. Example: 20.5 and 19.5 degrees Celsius become 293.65 and 292.65 if
      // the coherent unit is kelvin, so deltaX is 0.5.
      double xPlus = MachLib.convert(x.getKeyword().getQuantityType()
          .getCoherentUnit(), x.getValue().getUnit(), x.getValue()
          .getDoubleValue()
          + deltaX);
      double xMinus = MachLib.convert(x.getKeyword().getQuantityType()
          .getCoherentUnit(), x.getValue().getUnit(), x.getValue()
          .getDoubleValue()
          - deltaX);

      deltaX = (xPlus - xMinus) / 2;
    }
    else
    {
      // Other quantities convert deltaX directly, as a scale change from the unit of x to the
      // coherent unit.
      deltaX = MachLib.convert(x.getValue().getUnit().getQuantityType()
          .getCoherentUnit(), x.getValue().getUnit(), deltaX);
    }

    assert yAtPlusDeltaX.getValue() != null;
    assert yAtPlusDeltaX.getValue().getDoubleValue() != null;

    double yValue = saveYValue.getValue().getDoubleValue();

    Double partial = null;

    // The central difference (y(x+d) - y(x-d)) / 2d is used when both sides have values; with one
    // side missing, the difference against the unshifted y over d is used. Example: y(x+d) = 10.4,
    // y(x-d) = 9.6 and d = 0.2 give 0.8 / 0.4 = 2.
    if (isValueNull(yAtPlusDeltaX) && isValueNull(yAtMinusDeltaX))
    {
      partial = null;
    }
    else if (isValueNull(yAtPlusDeltaX))
    {
      partial = (yValue - yAtMinusDeltaX.getValue().getDoubleValue()) / deltaX;
    }
    else if (isValueNull(yAtMinusDeltaX))
    {
      partial = (yAtPlusDeltaX.getValue().getDoubleValue() - yValue) / deltaX;
    }
    else
    {
      partial = (yAtPlusDeltaX.getValue().getDoubleValue() - yAtMinusDeltaX
          .getValue().getDoubleValue())
          / (2 * deltaX);
    }
    assert yAtPlusDeltaX.getValue() != null;
    assert yAtPlusDeltaX.getValue().getDoubleValue() != null;

    mediator.getMachDiagnose().addSPCPartial(x.getKeyword(),
        y.getKeyword(), xPlusDeltaX, yAtPlusDeltaX.getValue(), xMinusDeltaX,
        yAtMinusDeltaX.getValue(), deltaX, x.getValue().getUnit(),
        y.getValue().getUnit());

    // now clean up and restore the original values, also in the diagnostics, which last saw x
    // shifted
    calculatedChannels.put(yKeyword, saveYValue);
    channels.put(xKeyword, saveXValue);
    mediator.getMachDiagnose().addKeyword(x);
    // Assigning the backups replaces the cleared maps, so both caches are as they were before the
    // call.
    calculatedChannels = calculatedChannelsBackup;
    internalValues = internalValuesBackup;

    return new PartialDerivative(x, partial);
  }

  /**
   * A partial derivative of a value with respect to one of its inputs, with that input's
   * uncertainty and its contribution (absolute partial times uncertainty) once known.
   */
  public static class PartialDerivative
  {
    public MachKeyword keyword;
    public MachUnit unit;
    public Double partial;
    /**
     * The constructor leaves uncertainty and sqrtContribution null.
     */
    public Double uncertainty;
    public Double sqrtContribution;

    /**
     * Takes the keyword and unit from x; the unit is null when x has no value.
     */
    PartialDerivative(MachKeywordValue x, Double partial)
    {
      keyword = x.getKeyword();
      unit = x.getValue() == null ? null : x.getValue().getUnit();
      this.partial = partial;
    }
  }

  /**
   * True when there is no value or no double value, as for a string result.
   */
  private boolean isValueNull(MachKeywordValue mkv)
  {
    return mkv == null || mkv.getValue() == null
        || mkv.getValue().getDoubleValue() == null;
  }

  /**
   * Sets the uncertainty of a measured value: a configured type B value wins; in SPC mode the
   * standard deviation attribute of the matching SPC result is used; otherwise a channel value is
   * handed to the uncertainty model. A value that is not a channel value gets nothing set outside
   * SPC mode.
   */
  public void findMeasuredUncertainty(MachKeywordValue mkv)
  {
    if (mkv.isUncertaintySet())
      return;

    Double uncertainty = null;

    // use a configured type B uncertainty if there is one
    if (mkv.getKeyword() instanceof MachChannelKeyword)
    {
      uncertainty = mediator.typeBUncertainty
          .getUncertainty((MachChannelKeyword) mkv.getKeyword());
    }

    if (uncertainty != null)
    {
      mkv.setUncertainty(new MachValue.Builder()
      .setValueSource(MachValueSources.TYPE_B_UNCERTAINTY)
      .setDoubleValue(uncertainty)
      .setUnit(MachLib.resolveUncertaintyUnits(mkv.getValue().getUnit(), mediator))
      .build());

      return;
    }

    if (uncertaintyType == MachUncertaintyType.SPC)
    {
      // With no SPC result for the keyword the uncertainty is set to null; otherwise the deviation
      // is converted from the uncertainty unit of the SPC result to that of the measured value.
      MachChannelValue v = spcResults.get(mkv.getKeyword());
      // The SPC statistics are in the coherent unit; the deviation is converted as a difference
      MachUnit unit = MachLib.resolveUncertaintyUnits(mkv.getValue().getUnit(), mediator);
            
      mkv.setUncertainty(v == null ? null:new MachValue.Builder()
      .setValueSource(MachValueSources.UNCERTAINTY)
      .setDoubleValue(MachLib.convert(unit, MachLib.resolveUncertaintyUnits(v.getValue().getUnit(), mediator),
          (Double) v.getValue().getAttributes()
              .getAttribute("com.britenor.mach.spc_standard_deviation")))
      .setUnit(unit)
      .build());

      if (mkv.getUncertainty() != null)
      {
        mediator.getMachDiagnose().addSPCCalculation(mkv.getKeyword(),
            mkv.getUncertainty().getValueInCoherentUnits(),
            mkv.getUncertainty().getUnit(), null);
      }
    }
    else if (mkv instanceof MachChannelValue)
    {
      MachChannelValue mcv = (MachChannelValue) mkv;
      // The model sets the uncertainty on mcv itself; if it leaves none, the missing model is
      // logged at INFO.
      modelUncertainty.calculateUncertainty(mcv, this);
      if (mcv != null && mcv.getUncertainty() != null)
      {
        mediator.getMachDiagnose().addSPCCalculation(mcv.getKeyword(),
            mcv.getUncertainty().getValueInCoherentUnits(),
            mcv.getUncertainty().getUnit(), null);
      }
      else if(mcv != null)
      {
        mediator.logMsg(Level.INFO, NO_MODEL, mcv.getKeyword().getName());
      }
    }
  }

  /**
   * Stores the uncertainty mode, SPC results and model on this object and runs getResults; they
   * stay set afterwards, so a plain getResults call later still computes uncertainty.
   */
  @Override
  public List<MachRetrievalValue> getUncertaintyResults(
      List<MachRetrievalItem> items,
      MachUncertaintyType uncertaintyType,
      Map<MachChannelKeyword, MachChannelValue> spcResults,
      MachModelUncertainty modelUncertainty)
  {
    this.uncertaintyType = uncertaintyType;
    this.spcResults = spcResults;
    this.modelUncertainty = modelUncertainty;

    return getResults(items);
  }

  /**
   * Returns the live map, which is the private copy once an override applies, so changes by the
   * caller reach this object.
   */
  @Override
  public Map<MachKeyword, MachKeywordValue> getAllChannelValues()
  {
    return channels;
  }

  @Override
  public Map<MachParameterKeyword, MachParameterValue> getAllParameterValues()
  {
    return parameters;
  }
  
  /**
   * Last resort for an external keyword: looks for a component that maps mk to an internal
   * keyword, first in the internal cache, then after initializing that component's ports when the
   * internal keyword is a port keyword, then through the external calculations for mk via
   * getValue. The value found is re-wrapped under mk, and a null value is passed on when nothing
   * is found.
   */
  private MachKeywordValue findInternalCalculation(MachKeyword mk)
  {
    MachKeywordValue mkv = null;
    for (MachComponentCalculations mcc : mediator.getConfigurator()
        .getComponentCalculations())
    {
      MachInternalKeyword mik = mcc.getExternalMappings().get(mk);

      if (mik == null)
        continue;

      mkv = internalValues.get(mik);
      // A cached entry is taken even when its value is null, which ends the search.
      if (mkv != null)
      {

        mkv = MachLib.createKeywordValue(mk, mkv.getValue());
        break;
      }
      // Only port keywords are filled by port initialization, so components mapping mk to other
      // internal keywords are skipped.
      if(mik.getPortName() == null)
      {
        continue;
      }
      
      // port keywords get their values when the component's ports are initialized
      initializePorts(mcc);
      mkv = internalValues.get(mik);
      if (mkv != null && mkv.getValue() != null)
      {
        mkv = MachLib.createKeywordValue(mk, mkv.getValue());
        break;
      }
    }
    
    if((mkv == null || mkv.getValue() == null) && mediator.getConfigurator().getExternalCalculations() != null && mediator.getConfigurator().getExternalCalculations()
        .getCalculations(mk) != null)
    {
      for(MachComponentCalculations mcc: mediator.getConfigurator().getExternalCalculations()
          .getCalculations(mk))
      {
          mkv = getValue(mcc.getExternalMappings().get(mk));
          if(mkv != null && mkv.getValue() != null)
          {
            break;
          }
      }
    }

    return MachLib.createKeywordValue(mk, (mkv != null) ? mkv.getValue()
        : null);
  }
  
  /**
   * Resolves an internal keyword that its component maps to an external channel or parameter by
   * reading the external value: measured first, then the calculated cache, then a full getValue.
   * Returns null when the component or mapping is missing or no value is found, so
   * getInternalValue falls back to the component's own calculation.
   */
  private MachKeywordValue checkInternalForExternalValue(
      MachInternalKeyword mik)
  {
    MachValue mv = null;
    MachComponentCalculations mcc = mediator.getConfigurator()
        .findMCC(mik.getComponentName());
    if (mcc == null)
      return null;
    MachKeyword keyword = mcc.getInternalMappings() == null ? null
        : mcc.getInternalMappings().get(mik);
    if (keyword == null)
    {
      // let caller do default
      return null;
    }

    MachKeywordValue value = null;

    if (keyword instanceof MachChannelKeyword)
    {
      MachChannelKeyword mck = (MachChannelKeyword) keyword;

      // Use the channel value, if present.
      value = channels.get(mck);

      // Record actual measured values (if uncertainty is requested).
      if (value != null && uncertaintyType != null
          && !inUncertaintyCalculation && measuredChannelValues != null)
      {
        // Only measured channels read outside an uncertainty calculation are recorded as inputs.
        measuredChannelValues.add((MachChannelValue) value);
      }

      // If the channel value isn't present, have we calculated the value
      // already?
      if (value == null)
      {
        value = calculatedChannels.get(mck);
      }

      // otherwise calculate it
      if (value == null)
      {
        value = this.getValue(mck);
      }

      mv = (value == null ? null : value.getValue());
    }
    else if (keyword instanceof MachParameterKeyword)
    {
      MachParameterKeyword mpk = (MachParameterKeyword) keyword;

      // Use the parameter value, if present.
      value = parameters.get(mpk);

      // If the parameter value isn't present, have we calculated the value
      // already?
      if (value == null)
      {
        value = calculatedParameters.get(mpk);
      }

      // Configured parameter / calculated parameter not available, so check
      // against available calculations.
      if (value == null)
      {
        value = this.getValue(mpk);
      }

      mv = (value == null ? null : value.getValue());
    }

    return mv == null ? null : MachLib.createKeywordValue(mik, mv);
  }
  
  /**
   * Guards against cycles: Stack.search gives the 1-based distance from the top, or -1. A keyword
   * already being resolved gets an empty value instead of a recursive lookup; otherwise it is
   * pushed and null is returned, and the caller must pop it when done.
   */
  private MachKeywordValue checkRecursion(MachKeyword keyword)
  {
    int index = getValueStack.search(keyword);
    if (index >= 0) // index == -1 means the keyword is not on the stack
    {
      // keyword is already being resolved; return an empty value to break the cycle
      return MachLib.createKeywordValue(keyword, null);
    }
    
    getValueStack.push(keyword);
    
    return null;
  }
  
  /**
   * Lookup order is measured map, calculated cache, cycle guard, external calculations, then
   * internal mappings. The result is re-wrapped as a channel value, recorded as a calculated input
   * when uncertainty is being collected, cached and popped from the stack.
   */
  private MachKeywordValue getChannelValue(MachChannelKeyword mck)
  {
    
    MachKeywordValue value = channels.get(mck);

    if (value != null)
    {
      if (uncertaintyType != null && !inUncertaintyCalculation
          && measuredChannelValues != null)
      {
        measuredChannelValues.add((MachChannelValue) value);
      }

      return value;
    }

    value = calculatedChannels.get(mck);
    if (value != null)
    {
      if (uncertaintyType != null && !inUncertaintyCalculation)
      {
        calculatedChannelValues.add((MachChannelValue) value);
      }
      return value;
    }
    
    value = checkRecursion(mck);
    if (value != null)
    {
      return value;
    }

    value = performCalculation(mck);

    if (value == null)
    {
      // One more possibility - check for an internal keyword mapping to this
      // external keyword
      value = findInternalCalculation(mck);
    }

    if (value != null && !(value instanceof MachChannelValue))
    {
      value = new MachChannelValue(mck, value.getValue());
    }
    
    if (value != null && value.getValue() != null
        && calculatedChannelValues != null && uncertaintyType != null
        && !inUncertaintyCalculation)
    {
      calculatedChannelValues.add((MachChannelValue) value);
    }

    // Results with a double value or with no value at all are cached, so a failed calculation is
    // not retried; a value without a double, such as a string, is not cached and is calculated
    // again next time.
    if (value != null && value.getValue() != null
        && value.getValue().getDoubleValue() != null)
    {
      calculatedChannels.put(mck, (MachChannelValue) value);
    }
    else if (value == null || value.getValue() == null)
    {
      calculatedChannels.put(mck, (MachChannelValue) value);
    }

    // Pops the entry pushed by checkRecursion; the early returns above all happen before the push.
    getValueStack.pop();
    return value;
  }
  
  /**
   * Same order as getChannelValue without the uncertainty bookkeeping; any non-null result is
   * cached, whatever its value.
   */
  private MachKeywordValue getParameterValue(MachParameterKeyword mpk)
  {
    MachKeywordValue value = null;
    if (value == null)
    {
      value = parameters.get(mpk);
    }

    if (value != null)
    {
      return value;
    }

    value = calculatedParameters.get(mpk);
    if (value != null)
    {
      return value;
    }
    
    value = checkRecursion(mpk);
    if (value != null)
    {
      return value;
    }

    value = performCalculation(mpk);

    if (value == null)
    {
      // One more possibility - check for an internal keyword mapping to this
      // external keyword
      value = findInternalCalculation(mpk);
    }

    if (value != null && !(value instanceof MachParameterValue))
    {
      value = new MachParameterValue(mpk, value.getValue());
    }

    if (value != null)
    {
      calculatedParameters.put(mpk, (MachParameterValue) value);
    }

    getValueStack.pop();
    return value;
  }
  
  /**
   * Globals come straight from the mediator and are neither cached nor guarded. Otherwise the
   * internal cache, an external mapping, the cycle guard and finally the owning component's
   * expressions and then its calculation are tried; an unknown component leaves the result null,
   * which is cached.
   */
  @Override
  public MachKeywordValue getInternalValue(MachInternalKeyword mik)
  {
    MachKeywordValue value = null;

    // Is this for Globals?
    if (mik.getComponentName().equals("global"))
    {
      MachValue mv = mediator.getGlobals().getValue(mik);
      value = MachLib.createKeywordValue(mik, mv);
      return value;
    }

    value = internalValues.get(mik);
    if (value != null)
    {
      return value;
    }
    value = checkInternalForExternalValue(mik);
    if (value != null)
    {
      
      return value;
    }

    value = checkRecursion(mik);

    if (value != null)
    {
      return value;
    }

    // Nope, ask the component for its calculation
    // for this keyword.
    if (value == null)
    {
      MachComponentCalculations mcc = mediator.getConfigurator()
          .findMCC(mik.getComponentName());

      if (mcc != null)
      {
        // try with the expressions
        MachKeywordValue mkv = mcc.tryExpressions(mik, this);

        // nope calculate
        if (mkv == null)
        {
          mkv = calculate(mcc, mik);
        }
        value = MachLib.createKeywordValue(mik,
            ((mkv == null) ? null : mkv.getValue()));
      }
    }

    // Caching follows getChannelValue: doubles and nulls are kept, non-double values are not.
    if (value != null && value.getValue() != null
        && value.getValue().getDoubleValue() != null)
    {
      internalValues.put(mik, value);
    }
    else if (value == null || value.getValue() == null)
    {
      // null values are cached as well
      internalValues.put(mik, value);
    }

    getValueStack.pop();
    return value;
  }

  /**
   * Dispatches on the keyword type; returns null for a null keyword and throws
   * MachRuntimeException for an unrecognised type.
   */
  @Override
  public MachKeywordValue getValue(MachKeyword keyword)
  {
    if (keyword == null)
      return null;
    if (keyword instanceof MachChannelKeyword)
    {
      return getChannelValue((MachChannelKeyword)keyword);
    }
    else if (keyword instanceof MachParameterKeyword)
    {
      return getParameterValue((MachParameterKeyword)keyword);
    }
    else if (keyword instanceof MachInternalKeyword)
    {
      MachKeywordValue mkv;
      // The owning component is asked first through getInternalValue. If it gives no value, each
      // component listed among the external calculations for this keyword has its uninitialized
      // ports initialized, then the cache, its expressions, its calculation and the cache again
      // are consulted, and the first value found is returned.
      mkv = getInternalValue((MachInternalKeyword)keyword);
      //let's try this look at all mccs to see if anyone calculates
      //the external value
      if((mkv == null || mkv.getValue() == null) && mediator.getConfigurator().getExternalCalculations().getCalculations(keyword) != null)
      for(MachComponentCalculations mcc: mediator.getConfigurator().getExternalCalculations()
          .getCalculations(keyword))
      {
        {
          MachInternalKeyword mik = (MachInternalKeyword) keyword;
          // initialize every port of the component that is not yet initialized
          for(MachPort mp: mcc.getPorts())
          {
            if(!isPortInitialized(mp.getPortName()))
            {
              setPortInitialized(mp.getPortName());
              mp.getPortType().calculateProperties(this, mp, new ArrayList<String>());
            }
          }
          mkv= internalValues.get((MachInternalKeyword)keyword);
          if(mkv == null || mkv.getValue() == null)
          {
            mkv = mcc.tryExpressions(mik, this);
          }
          if (mkv == null || mkv.getValue() == null)
          {
            mkv = mcc.calculate(mik, this);
          }
          //nope still not finding it may be in the internal values?
          if(mkv == null || mkv.getValue() == null)
          {
            mkv= internalValues.get((MachInternalKeyword)keyword);
          }
          
          if(mkv == null || mkv.getValue() == null)
          {
            continue;
          }
          else 
          {
            return mkv;
          }
        }
      }
      return mkv;
    }
    else if (keyword instanceof MachNonValidatedKeyword)
    {
      // Unvalidated keywords are only served from unknownKeywordValues; nothing calculates them.
      if(unknownKeywordValues.containsKey((MachNonValidatedKeyword)keyword))
      {
        return unknownKeywordValues.get((MachNonValidatedKeyword)keyword);
      }
      else
        return null;
    }
    else
    {
      throw new MachRuntimeException("Unrecognized keyword type: "
          + keyword.getClass().getName());
    }
  }

  /**
   * Writes straight into the internal cache, so later lookups return this value until the cache is
   * swapped or cleared.
   */
  @Override
  public void setInternalKeywordValue(MachInternalKeyword keyword,
      MachKeywordValue value)
  {
    internalValues.put(keyword, value);
  }

  /**
   * Cached value first; otherwise the first component that maps the keyword to an external keyword
   * has that external keyword resolved through getValue, and the result comes back under the
   * external keyword. Null when no component maps it.
   */
  @Override
  public MachKeywordValue getInternalKeywordValue(MachInternalKeyword keyword)
  {
    MachKeywordValue mkv = internalValues.get(keyword);
    if(mkv != null)
      return mkv;
    for(MachComponentCalculations mcc: mediator.getConfigurator().getComponentCalculations())
    {
      MachKeyword mk = mcc.getInternalMappings() != null ? mcc.getInternalMappings().get(keyword): null;
      if(mk != null)
        return getValue(mk);
    }
    return null;
  }

  @Override
  public boolean isPortInitialized(String portPrefix)
  {
    return initializedPorts.contains(portPrefix);
  }

  @Override
  public void setPortInitialized(String portPrefix)
  {
    initializedPorts.add(portPrefix);
  }

  /**
   * Only channel and parameter keywords are stored, in the calculated caches; other keyword types
   * are ignored, and a value of the wrong class fails the cast.
   */
  @Override
  public void setKeywordValue(MachKeyword keyword, MachKeywordValue value)
  {
    if (keyword instanceof MachChannelKeyword)
      calculatedChannels.put((MachChannelKeyword) keyword,
          (MachChannelValue) value);
    else if (keyword instanceof MachParameterKeyword)
      calculatedParameters.put((MachParameterKeyword) keyword,
          (MachParameterValue) value);
  }

  /**
   * Root-sum-square uncertainty of an expression over the measured inputs collected while it was
   * evaluated, with no model term. Unlike findCalculationUncertainty, any input without a partial
   * or an uncertainty makes the result null. Example: one input with partial 3 and uncertainty 0.1
   * gives 0.3.
   */
  private Double findExpressionUncertainty(MachAnalysisExpression expression)
  {
    Double value = expression.evaluate(this, mediator);
    if (value == null)
      return null;

    // Set during the loop so the re-evaluations in findPartialDerivative do not add to
    // measuredChannelValues while it is being iterated.
    inUncertaintyCalculation = true;
    boolean valid = true;
    double sum = 0;
    for (MachChannelValue measuredChannelValue : measuredChannelValues)
    {
      Double partial = findPartialDerivative(expression, value, measuredChannelValue);
      findMeasuredUncertainty(measuredChannelValue);
      MachValue uncertainty = measuredChannelValue.getUncertainty();
      if (partial != null && uncertainty != null)
      {
        Double temp = partial * uncertainty.getDoubleValue();
        sum += (temp * temp);
      }
      else
      {
        valid = false;
      }
    }
    inUncertaintyCalculation = false;

    return valid ? Math.sqrt(sum) : null;

  }

  /**
   * Numerical partial of an expression with respect to a measured channel, with the same step and
   * formulas as the keyword form, but the step stays in the unit of x and internal values are not
   * cleared.
   */
  public Double findPartialDerivative(MachAnalysisExpression yExpression,
      double yValue, MachChannelValue x)
  {

    Double deltaX = mediator.getDeltaX().findDeltaX(x);
    if (deltaX == null)
      return null;
    else if (deltaX == 0.0)
      return 0.0;

    MachChannelKeyword xKeyword = (MachChannelKeyword) x.getKeyword();
    MachKeywordValue saveXValue = channels.get(xKeyword);
    Map<MachKeyword, MachKeywordValue> calculatedChannelsBackup = new HashMap<MachKeyword, MachKeywordValue>(
        calculatedChannels);

    // Calculated channels recorded for this item are removed from the cache before each evaluation
    // so they are recomputed from the shifted x.
    for (MachChannelValue mcv : calculatedChannelValues)
    {
      calculatedChannels.remove(mcv.getKeyword());
    }

    MachValue xPlusDeltaX = new MachValue.Builder()
        .setValueSource(MachValueSources.STORED_VALUE)
        .setUnit(x.getValue().getUnit()).setDoubleValue(
            x.getValue().getDoubleValue() + deltaX).build();

    channels.put(xKeyword, new MachChannelValue(xKeyword, xPlusDeltaX));

    Double yAtPlusDeltaX = yExpression.evaluate(this,
        mediator);

    for (MachChannelValue mcv : calculatedChannelValues)
    {
      calculatedChannels.remove(mcv.getKeyword());
    }

    MachValue xMinusDeltaX = new MachValue.Builder()
        .setValueSource(MachValueSources.STORED_VALUE)
        .setUnit(x.getValue().getUnit()).setDoubleValue(
            x.getValue().getDoubleValue() - deltaX).build();

    channels.put(xKeyword, new MachChannelValue(xKeyword, xMinusDeltaX));

    Double yAtMinusDeltaX = yExpression.evaluate(this,
        mediator);

    Double partial = null;

    // Example of a one-sided case: with yValue 5, y(x-d) = 4.8, no value at x + d and d = 0.1, the
    // partial is (5 - 4.8) / 0.1 = 2.
    if (yAtPlusDeltaX == null && yAtMinusDeltaX == null)
    {
      partial = null;
    }
    else if (yAtPlusDeltaX == null)
    {
      partial = (yValue - yAtMinusDeltaX) / deltaX;
    }
    else if (yAtMinusDeltaX == null)
    {
      partial = (yAtPlusDeltaX - yValue) / deltaX;
    }
    else
    {
      partial = (yAtPlusDeltaX - yAtMinusDeltaX) / (2 * deltaX);
    }

    // The saved measured value and the cache copy are put back so later evaluations see unshifted
    // inputs.
    channels.put(xKeyword, saveXValue);
    calculatedChannels = calculatedChannelsBackup;

    return partial;
  }

  /**
   * Runs one component's calculation for one of its internal keywords and records named results in
   * the diagnostics; returns null when the keyword belongs to another component.
   */
  @Override
  public MachKeywordValue calculate(MachComponentCalculations mcc, MachInternalKeyword mik)
  {
    // Verify that we are calling the proper module.
    if (!mcc.getComponentName().equals(mik.getComponentName()))
    {
      return null;
    }

    // Ports are initialized before any calculation because calculations read port-derived internal
    // values. For a non-aggregate component a port keyword is not calculated: its value is
    // whatever port initialization stored in internalValues, possibly null.
    initializePorts(mcc);

    // port keywords of non-aggregate components come from the initialized ports
    if(!(mcc instanceof MachAggregateComponentCalculations) && mik.getPortName() != null)
    {
      return getInternalValues().get(mik);
    }
        
    MachKeywordValue mkv = mcc.calculate(mik, this);
    
    if(mkv != null && mkv.getKeyword() != null && mkv.getKeyword().getName() != null)
    {
      mediator.getMachDiagnose().addKeyword(mkv);
    }
    
    return mkv;
  }

  /**
   * Initializes a component's ports once per port set, with the component's dummy port name as the
   * marker. The marker is set before initialization, so a nested call for the same component
   * during initialization returns at once. Notes from initialization are joined with line
   * separators and attached to each port in the diagnostics.
   */
  @Override
  public void initializePorts(MachComponentCalculations mcc)
  {

    if (!isPortInitialized(mcc.getDummyPortName()))
    {
      setPortInitialized(mcc.getDummyPortName());
      List<String> notes = new ArrayList<String>();
      mcc.initializePorts(this, notes);
      StringBuilder sb = new StringBuilder();
      for (String s : notes)
      {
        if (sb.length() > 0)
          sb.append(System.lineSeparator());
        sb.append(s);
      }
      if (mcc != null && mcc.getPorts() != null)
        for (MachPort mp : mcc.getPorts())
        {
          mediator.getMachDiagnose()
              .addCodedKeywordInformation(mp, sb.toString());
        }
    }
  }

  /**
   * Builds a smaller coordinate data for items with cross-time scripts or aliases, holding only
   * the values their expressions refer to, copied from this object's current maps and caches.
   * Returns null when no item qualifies. The new object shares this object's unknownKeywordValues
   * map, and its constructor runs the mediator's overrides against its initially empty maps.
   */
  @Override
  public MachCoordinateData reduce(List<MachRetrievalItem> retrievalItems)
  {
    MachGenericCoordinateData mcd = null;
    boolean foundValue = false; 
    for (MachRetrievalItem mri : retrievalItems)
    {
      if (mri != null
          && mri.getExpression() != null
          && (mri.getExpression().containsCrossTimeScript()
          || mri.getExpression().containsAlias()))
      {
        if(!foundValue)
          mcd = new MachGenericCoordinateData(coordinate, new HashMap<MachKeyword, MachKeywordValue>(), 
            new HashMap<MachParameterKeyword, MachParameterValue>(), mediator);
        foundValue = true;
        addToCoordinateData(mri.getExpression(), mcd);
      }
    }
    if(mcd != null)
    {
      mcd.setUnknownKeywordValues(getUnknownKeywordValues());
    }
    return mcd;
  }

  /**
   * Copies this object's value for each keyword of the expression into mcd: internal keywords from
   * the internal cache, parameters from the measured map and the calculated cache, any other
   * keyword from the channel maps. Missing values become null entries, and an alias is expanded by
   * recursing into the aliased expression.
   */
  private void addToCoordinateData(MachAnalysisExpression mae,
      MachGenericCoordinateData mcd)
  {
    if(mae == null)
      return;
    for(MachAnalysisExpression.KeywordUnit ku: mae.getKeywordUnits())
    {
      if(ku != null && ku.getKeyword() instanceof MachInternalKeyword)
      {
        mcd.internalValues.put((MachInternalKeyword)ku.getKeyword(), internalValues.get(ku.getKeyword()));
      }
      else if(ku != null && ku.getKeyword() instanceof MachParameterKeyword)
      {
        mcd.parameters.put((MachParameterKeyword)ku.getKeyword(), parameters.get(ku.getKeyword()));
        mcd.calculatedParameters.put((MachParameterKeyword) ku.getKeyword(), calculatedParameters.get(ku.getKeyword()));
      }
      else if(ku != null && ku.getKeyword() != null)
      {
        mcd.channels.put(ku.getKeyword(), channels.get(ku.getKeyword()));
        mcd.calculatedChannels.put(ku.getKeyword(), calculatedChannels.get(ku.getKeyword()));
      }
      else if(ku != null && ku.getAlias() != null)
        addToCoordinateData(MachAnalysisExpression.getAliases().get(ku.getAlias()), mcd);
    }
    
  }

  /**
   * Asks each component that lists mk among its external calculations, expressions first and then
   * calculate. The first result holding a double, string or object value is returned re-wrapped
   * under mk; otherwise the last attempt is returned, which may be null or empty. Example: if the
   * first component yields an empty value and the second yields 4.2, then 4.2 is returned.
   */
  private MachKeywordValue performCalculation(MachKeyword mk)
  {
    List<MachComponentCalculations> mccs = 
        mediator.getConfigurator().getExternalCalculations() == null ? null :
          mediator.getConfigurator().getExternalCalculations()
        .getCalculations(mk);
    if (mccs == null)
      return null;
    MachKeywordValue value = null;
    for (MachComponentCalculations mcc : mccs)
    {
      
      MachInternalKeyword mik = (mcc.getExternalMappings() != null) ? 
          mcc.getExternalMappings().get(mk) : null;
      if (mik != null)
      {
        // try the expression first
        value = mcc.tryExpressions(mik,this);
        if (value == null)
        {
          // nope - calculate the keyword
          value = calculate(mcc, mik);
        }

        // Did we calculate a value for this keyword?
        if (value != null
            && value.getValue() != null // a calculated null value does not count
            && (value.getValue().getDoubleValue() != null ||
                value.getValue().getStringValue() != null ||
                value.getValue().getObjectValue() != null))
        {
          return MachLib.createKeywordValue(mk, value.getValue());
        }
      }
    }

    return value;
  }

  @Override
  public boolean isInUncertaintyCalculation()
  {
    return inUncertaintyCalculation;
  }

  /**
   * Returns the live cache, from which calculate reads port values.
   */
  @Override
  public Map<MachInternalKeyword, MachKeywordValue> getInternalValues()
  {
    return internalValues;
  }

  /**
   * @param unknownKeywordValues the unknown keyword values to set
   */
  public void setUnknownKeywordValues(Map<MachNonValidatedKeyword, MachKeywordValue> unknownKeywordValues)
  {
    // The map is kept by reference, so later changes to it are seen by this object.
    this.unknownKeywordValues = unknownKeywordValues;
  }

  /**
   * @return the unknown keyword values
   */
  @Override
  public Map<MachNonValidatedKeyword, MachKeywordValue> getUnknownKeywordValues()
  {
    return unknownKeywordValues;
  }
}
