/*
 * Wraps a MachMediator created in initialize and exposes data set, retrieval, configuration,
 * sandbox and override calls, most of them delegated to the mediator's data store or configurator.
 * initialize must run before any other call, since nearly every method dereferences the mediator
 * it builds. Most data set queries require setDataSet or createDataSetName to have succeeded
 * first; otherwise they throw IllegalStateException. A retrieval applies the default UUT, clears
 * inline overrides, resolves non-validated keywords, fetches results, converts each item to one
 * common unit, and fills gaps for items that have some value. startAPI and endAPI keep a nesting
 * count that brackets use of a shared ODS connection.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachAttributes;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.header.MachOverride;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachGlobals;
import com.britenor.mach.configs.LoadSandboxUut;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.impl.uncertainty.MachSPCCalculations;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.ods.ODSInputConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@SuppressWarnings("javadoc")
@I18NResourceBundle(baseName="MachBundle")

    /**
     * This is the core MACH API implementation.
     */
public class MachImplementation {
    /**
     * Message key for the IllegalStateException thrown by the query methods when no data set name
     * has been recorded.
     */
    @I18NMessage(value = "MachImplementation.noDataSet: Data set not set.")
    public static final String DATASET_NOT_SET = "MachImplementation.noDataSet";
    /**
     * Property name passed to MachLib.getAvailableAttributes to build the option attributes during
     * initialize.
     */
    private static final String OPTION_ATTRIBUTES = "com.britenor.mach.option_attributes";
    /**
     * Logged by normalizeUnits with three arguments: the value's unit name, the target unit name
     * and the retrieval item's display text.
     */
    @I18NMessage(value="Converting from units of {0} to units of {1} for keyword {2} is invalid")
    public static final String INVALID_CONVERSION = "MachImplementation.invalidConversion";

    /**
     * Nesting depth of startAPI/endAPI pairs; the ODS connection is obtained when it rises from 0
     * and released when it returns to 0.
     */
    private int apiNestingCounter = 0; /* Used for API enforcement */
    /**
     * Selects how getCalculatedKeywords orders component calculations: 1 keeps the configurator's
     * order, 2 reverses it, 3 shuffles it; only testCalculatedKeywords changes it, and it restores
     * 1 afterwards.
     */
    private int ordering = 1; /* Used for testing */
    
    /**
     * Filled from the properties in initialize and extended by setOption.
     */
    MachAttributes optionAttributes;
    private MachDataSetName dataSetName;
    /**
     * Holds the latest info fetched by getDataSetInfo; it is refetched on every call and not read
     * elsewhere here.
     */
    private MachDataSetInfo dataSetInfo;
    private MachMediator mediator;

    protected Properties properties;
    
    /**
     * The properties are kept, and the mediator is built for the given version and initialized
     * with them before the option attributes are read.
     */
    public void initialize(Properties properties, String machVersion) {
        this.properties = properties;
        mediator = new MachMediator(machVersion);
        mediator.initialize(properties);
        optionAttributes = new MachAttributes(MachLib.getAvailableAttributes(properties, OPTION_ATTRIBUTES));
    }

    /**
     * Returns the data store's message on failure and keeps the previous data set name in that
     * case; returns null on success.
     */
    public String setDataSet(MachDataSetName dataSetName) {
        String result = mediator.getDataStore().setDataSet(dataSetName);
        if (result != null) {
            return result;
        }
        // The name is recorded only after the store accepts it, so the null-name guards keep
        // rejecting queries until a data set is really selected.
        this.dataSetName = dataSetName;
        
        return null;
    }

    public MachDataSetInfo getDataSetInfo() {
        if (dataSetName == null) throw new IllegalStateException (MachLib.getMsg(DATASET_NOT_SET));
        dataSetInfo = mediator.getDataStore().getDataSetInfo(dataSetName);
        return dataSetInfo;
    }

    public Map<MachKeyword, MachKeywordValue> getAllChannelValues(MachDataSetCoordinate coordinate) {
        if (dataSetName == null) throw new IllegalStateException (MachLib.getMsg(DATASET_NOT_SET));
        return mediator.getDataStore().getAllChannelValues(coordinate);
    }
    
    public Map<MachParameterKeyword, MachParameterValue> getAllParameterValues(MachDataSetCoordinate coordinate) {
        if (dataSetName == null) throw new IllegalStateException (MachLib.getMsg(DATASET_NOT_SET));
        return mediator.getDataStore().getAllParameterValues(coordinate);
    }

    /**
     * Order matters: default UUT, cleared inline overrides, first coordinate loaded, items
     * resolved, then results fetched and post-processed in place.
     */
    public List<List<MachRetrievalValue>> getResults(MachDataSetCoordinates coordinates, List<MachRetrievalItem> items) {
        // A missing data set name is tolerated when the mediator reports a file data store as
        // available.
        if (dataSetName == null && ! MachAbstractFileDataStore.fileAvailable(mediator))
            throw new IllegalStateException(MachLib.getMsg(DATASET_NOT_SET));
        setDefaultUut();

        // Clears inline overrides so those left over from an earlier retrieval do not affect this
        // one.
        mediator.getInlineOverrides().clearOverrides();
        
        Iterator<MachDataSetCoordinate> iter = coordinates.iterator();
        // Only the first coordinate, if any, is loaded before the items are resolved; an empty
        // coordinate set skips this.
        if (iter.hasNext()) {
            mediator.getDataStore().getCoordinateData(iter.next());
        }
        
        // Replaces items in the caller's list, so the data store and both post-processing steps
        // see the resolved keywords.
        checkRetrievalItems(items);

        List<List<MachRetrievalValue>> results = mediator.getDataStore().getResults(coordinates, items);
        // Converts values in place; the unit array it returns is not needed here.
        normalizeUnits(results, items);
        handleNonValidatedKeywords(results, items);
        return results;
    }

    /**
     * Unlike getResults, this neither checks for a data set, nor clears inline overrides, nor
     * fills gaps for items with missing values.
     */
    public List<List<MachRetrievalValue>> getUncertaintyResults(MachDataSetCoordinates coordinates, List<MachRetrievalItem> items,
            MachUncertaintyType uncertaintyType, String spcDataSetName, String spcCoordinatesName) {
        setDefaultUut();
        checkRetrievalItems(items);
        List<List<MachRetrievalValue>> results = mediator.getDataStore().getUncertaintyResults(coordinates, items, uncertaintyType,
                spcDataSetName, spcCoordinatesName);
        normalizeUnits(results, items);
        return results;
    }

    /**
     * Reads the property from MachLib's global properties rather than the instance's field; a
     * missing or empty value leaves the current UUT unchanged.
     */
    private void setDefaultUut() {
        String defaultUut = MachLib.getProperties().getProperty("com.britenor.mach.default_uut");
        if (defaultUut != null && ! defaultUut.isEmpty()) {
            mediator.setUUT(null, defaultUut);
        }
    }

    public Object getHelp(MachKeyword keyword) {
        return mediator.getDataStore().getHelp(keyword);
    }

    public void setOption(String optionName, Object optionValue) {
        optionAttributes.addAttribute(optionName, optionValue);
    }
    
    public MachDataSetCoordinates getCoordinates(MachDataSetCoordinatesName coordinatesName) {
        if (dataSetName == null) throw new IllegalStateException (MachLib.getMsg(DATASET_NOT_SET));
        return mediator.getDataStore().getCoordinates(dataSetName, coordinatesName);
    }

    public List<String> getAvailableCoordinateNames() {
        if (dataSetName == null) throw new IllegalStateException (MachLib.getMsg(DATASET_NOT_SET));
        return mediator.getDataStore().getAvailableCoordinateNames();
    }

    public List<MachDataSetCoordinates> getAvailableCoordinates() {
        if (dataSetName == null) throw new IllegalStateException (MachLib.getMsg(DATASET_NOT_SET));
        return mediator.getDataStore().getAvailableCoordinates();
    }
    
    /**
     * Returns null if the store cannot create the name or cannot select it; on success the new
     * name also becomes the current data set.
     */
    public MachDataSetName createDataSetName(String name) {
        MachDataSetName localDataSetName = mediator.getDataStore().createDataSetName(name);
        if (localDataSetName == null)
            return null;
        String result = setDataSet(localDataSetName);
        return result == null ? localDataSetName : null;
    }
    
    public MachDataSetCoordinate createDataSetCoordinate(Object value) {
        return mediator.getDataStore().createDataSetCoordinate(value);
    }
    
    public MachDataSetCoordinatesName createDataSetCoordinatesName(String name) {
        return mediator.getDataStore().createDataSetCoordinatesName(name);
    }

    public Map<String, Object> getGeneralStorage() {
        return mediator.getGeneralStorage();
    }

    public List<List<MachChannelValue>> calculateSPCResults(MachDataSetCoordinates coordinates,
            List<MachChannelKeyword> keywords) {
        return MachSPCCalculations.calculate(mediator, coordinates, keywords);
    }

    public MachDataStore getDataStore() {
        return mediator.getDataStore();
    }

    public MachDataSetCoordinates getAllCoordinates() {
        return mediator.getDataStore().getAllCoordinates();
    }

    /**
     * A false result leaves the mediator untouched. On success the tag name is stored, internal
     * quantity types and then internal units are repopulated, and a new MachGlobals initialized
     * against the mediator replaces the old one.
     */
    public boolean setTag(String tagName) {
        if (! mediator.getConfigurator().setTag(tagName))
            return false;
        mediator.setTagName(tagName);
        mediator.getUnitsFactory().populateInternalQuantityTypes(mediator);
        mediator.getUnitsFactory().populateInternalUnits(mediator);
        MachGlobals mg = new MachGlobals();
        mg.initialize(mediator);
        mediator.setGlobals(mg);
        return true;
    }
    
    public boolean setUUT(String uutName) {
        return mediator.getConfigurator().setUUT(uutName);
    }

    public void initializeCoordinate(MachDataSetCoordinate coordinate) {
        // As before a retrieval: the UUT of the coordinate is the default one unless its data sets one.
        setDefaultUut();
        mediator.getDataStore().initializeCoordinate(coordinate);
    }

    /**
     * For each latest released UUT, collects calculated keywords three times (given, reversed and
     * shuffled order) and compares the sorted lists element by element, printing each
     * disagreement. For example, sizes 5, 5 and 4 print "Size disagreement: 5 5 4". Returns a
     * failure message, or null if every UUT agreed.
     */
    public String testCalculatedKeywords() {
        boolean failure = false;
        List<String> uuts = mediator.getConfigurator().getMachReleasedLatestUUTs();
        for (String uut : uuts) {
            System.out.println("Checking: " + uut);
            ordering = 1;
            List<MachKeyword> list1 = getCalculatedKeywords(uut);
            ordering = 2;
            List<MachKeyword> list2 = getCalculatedKeywords(uut);
            ordering = 3;
            List<MachKeyword> list3 = getCalculatedKeywords(uut);
            // Reset before the checks so that any continue below still leaves the default ordering
            // in place.
            ordering = 1;
            if (list1 == null || list2 == null || list3 == null) {
                System.out.println("UUT could not be selected: " + uut);
                failure = true;
                continue;
            }
            if (list1.size() != list2.size() || list2.size() != list3.size()) {
                System.out.println("Size disagreement: " + list1.size() + " " + list2.size() + " " + list3.size());
                failure = true;
                continue;
            }
            for (int i=0; i<list1.size(); i++) {
                // The lists were sorted by getCalculatedKeywords, so equal keywords must line up
                // at the same index whatever order the calculations were walked in.
                if (! list1.get(i).equals(list2.get(i)) || ! list2.get(i).equals(list3.get(i))) {
                    System.out.println(list1.get(i).getName()+ " " + list2.get(i).getName() + " " + list3.get(i).getName());
                    failure = true;
                }
            }
        }
        return failure ? "There were failed tests" : null;
    }
    /*
     * This is here to search all keywords
     */
    public List<MachKeyword> getCalculatedKeywords(String uut) {
        // Returns null when the UUT cannot be selected; testCalculatedKeywords reports this case as
        // a failure.
        if (! setUUT(uut)) {
            return null;
        }
        // Trigger handling is cleared after the UUT is selected and before keywords are collected.
        mediator.getConfigurator().getTriggerHandling().clear();
        List<MachKeyword> list = new ArrayList<MachKeyword>();
        // The reverse and shuffle below act in place on the list returned here.
        List<MachComponentCalculations> lmcc = mediator.getConfigurator().getComponentCalculations();
        if (ordering == 2) {
            Collections.reverse(lmcc);
        } else if (ordering == 3) {
            Collections.shuffle(lmcc);
        }
        for (MachComponentCalculations mcc : lmcc) {
            if (mcc.getInternalKeywords() != null) {
                for (MachInternalKeyword mik : mcc.getInternalKeywords().values() ) {
                    // An internal keyword whose getName3 is null is kept only if its calculation
                    // has an expression for it; contains keeps one copy per equal keyword.
                    if (mik.getName3() == null)  {
                        if (mcc.getExpression(mik) == null) continue;
                    }
                    if (! list.contains(mik)) {
                        list.add(mik);
                    }
                }
            }
        }
        // External calculated keywords are appended without a duplicate check; the sort then makes
        // the result independent of traversal order.
        list.addAll(mediator.getConfigurator().getExternalCalculations().getCalculatedKeywords());
        Collections.sort(list);
        return list;
    }
    /*
     * Determines a common unit for each retrieval item and converts the results of every coordinate to it; returns those units.
     */
    public MachUnit[] normalizeUnits(List<List<MachRetrievalValue>> results, List<MachRetrievalItem> items) {
        // Null inputs give null; if every coordinate list is null, an array of nulls sized to the
        // items is returned.
        if (results == null || items == null)
            return null;
        // Entry i is the target unit for item i, matching index i in each coordinate's result
        // list.
        MachUnit[] units = new MachUnit[items.size()];
        int icoordinate = 0;
        // Find the first coordinate that has results
        for (; icoordinate<results.size(); icoordinate++) {
            if (results.get(icoordinate) != null)
                break;
        }
        if (icoordinate >= results.size())
            return units;
        // Indices of items whose unit must be looked for in later coordinates.
        List<Integer> missingUnits = new ArrayList<>(items.size());
        for (int i=0; i<items.size(); i++) {
            if (items.get(i) == null)
                continue;
            // Priority for each item: an expression gives no unit, then an explicit item unit,
            // then the coherent unit of a CHARACTER quantity type, then the first coordinate's
            // value.
            MachKeyword mk = items.get(i).getKeyword();
            if (items.get(i) == null)
                units[i] = null;
            else if (items.get(i).getExpression() != null) // Cannot determine units
                units[i] = null;
            else if (items.get(i).getUnit() != null)
                units[i] = items.get(i).getUnit();
            else if (mk != null && mk.getQuantityType() != null && mk.getQuantityType().getName().equals("CHARACTER"))
                units[i] = mk.getQuantityType().getCoherentUnit();
            else if (results.get(icoordinate).get(i) == null) {
                // Without a default unit the item is retried on later coordinates.
                if (mk != null && mk.getDefaultUnit() == null)
                    missingUnits.add(i);
            }
            else {
                // An empty value falls back to the keyword default or is retried later; stored or
                // permanently overridden values keep their own unit; no attributes gives the
                // coherent unit; a string value gives the internal "string" unit; otherwise the
                // keyword default.
                MachValue mv = results.get(icoordinate).get(i).getKeywordValue();
                if (mv == null || (mv.getDoubleValue() == null && mv.getStringValue() == null && mv.getObjectValue() == null))  // Check for default
                    if (mk.getDefaultUnit() != null)
                        units[i] = mk.getDefaultUnit();
                    else
                        missingUnits.add(i);
                else if (mv.getValueSource() == MachValueSources.STORED_VALUE || mv.getValueSource() == MachValueSources.PERM_OVERRIDE)
                    units[i] = mv.getUnit();
                else if (mk.getAttributes() == null)
                    units[i] = mk.getQuantityType().getCoherentUnit();
                else if (mv.getStringValue() != null)
                    units[i] = mediator.getUnitsFactory().getUnitForInternal("string");
                else 
                    units[i] = mk.getDefaultUnit();
            }
        }
        // For any items that don't have units, scan across until it does (if possible)
        while (missingUnits.size() > 0) {
            // Moves one coordinate further each pass and stops when the coordinates run out, even
            // if some items still lack a unit.
            icoordinate++;
            if (icoordinate >= results.size())
                break;   // No more coordinates to check
            if (results.get(icoordinate) == null)
                continue;
            // Runs backwards so that removing index j does not shift entries not yet visited.
            // Example: missing [1, 3], and this coordinate has a unit only for item 3; j=1 removes
            // it, leaving [1].
            for (int j=missingUnits.size() - 1; j>=0; j--) {
                MachRetrievalValue mrv = results.get(icoordinate).get(missingUnits.get(j));
                if (mrv != null && mrv.getKeywordValue() != null &&
                                        mrv.getKeywordValue().getUnit() != null && units[missingUnits.get(j)] == null) {
                    if (mrv.getKeywordValue().getStringValue() != null)
                        units[missingUnits.get(j)] = mediator.getUnitsFactory().getUnitForInternal("string");
                    else
                        units[missingUnits.get(j)] = mrv.getKeywordValue().getUnit();
                    missingUnits.remove(j);
                }
            }
        }
        // Any items still without units get the keyword's default unit
        for (int i=0; i<units.length; i++) {
            // Items still lacking a unit get their keyword's default unit, which may itself be
            // null.
            if (units[i] == null && items.get(i) != null && items.get(i).getKeyword() != null)
                units[i] = items.get(i).getKeyword().getDefaultUnit();
        }
        // Now scan the result list - any with different units are converted
        for (List<MachRetrievalValue> lmrv : results) {
            if (lmrv == null)
                continue;
            for (int i=0; i<lmrv.size(); i++) {
                MachRetrievalValue mrv = lmrv.get(i);
                // Values without a unit, items without a target unit, and values whose unit is
                // already the same object as the target are left as they are.
                if (mrv == null || mrv.getKeywordValue() == null || mrv.getKeywordValue().getUnit() == null ||
                                        units[i] == null || units[i] == mrv.getKeywordValue().getUnit())
                    continue;
                try {
                    MachValue mv = MachLib.convert(mrv.getKeywordValue(), units[i]);
                    // The converted value replaces the entry with a null retrieval item, and any
                    // uncertainty is converted to the unit resolveUncertaintyUnits derives from
                    // the target.
                    lmrv.set(i, new MachRetrievalValue(null, mv));
                    if (mrv.getUncertainty() != null && mrv.getUncertainty().getUnit() != null) {
                        lmrv.get(i).setUncertainty(MachLib.convert(mrv.getUncertainty(), MachLib.resolveUncertaintyUnits(units[i], mediator)));
                    }
                } catch (MachRuntimeException e) {
                    // Only invalid-conversion errors are absorbed here; any other runtime failure
                    // propagates to the caller.
                    if (! e.getMessage().startsWith("Invalid conversion"))
                        throw e;
                    mediator.logMsg(Level.SEVERE,  INVALID_CONVERSION, mrv.getKeywordValue().getUnit().getName(),
                            units[i].getName(), items.get(i).getDisplay() );
                    // The entry is replaced by a value whose source is UNITS_CONFLICT, used as the
                    // uncertainty too, with the item attached so it can still be identified.
                    MachValue mv = new MachValue.Builder().setValueSource(MachValueSources.UNITS_CONFLICT).build();
                    MachRetrievalValue newMrv = new MachRetrievalValue(items.get(i), mv);
                    newMrv.setUncertainty(mv);
                    lmrv.set(i, newMrv);
                }
            }
        }
        return units;
    }
    
    /**
     * Only the outermost call asks the ODS connection stored under "ods_connection" for its
     * connection; nested calls only raise the count, so each call needs a matching endAPI.
     */
    public void startAPI() {
        if (apiNestingCounter == 0) {
            Object o = mediator.getGeneralStorage().get("ods_connection" );
            if (o != null) {
                ODSInputConnection oic = (ODSInputConnection) o;
                oic.getConnection();
            }
        }
        apiNestingCounter++;
    }
    
    public void endAPI() {
        // The decrement comes first, so the release happens on the call that closes the outermost
        // startAPI.
        apiNestingCounter--;
        if (apiNestingCounter == 0 ) {
            Object o = mediator.getGeneralStorage().get("ods_connection" );
            if (o != null) {
                ODSInputConnection oic = (ODSInputConnection) o;
                oic.releaseConnection();
            }
        }
    }
    /*
     * Replaces non-validated retrieval keywords (directly or inside expressions) with the known keyword,
     * or with a keyword from the unknown keyword factory.
     */
    private void checkRetrievalItems(List<MachRetrievalItem> items) {
        // Items are replaced in the list itself; null items and validated keywords stay as they
        // are.
        for (int i=0; i<items.size(); i++) {
            MachRetrievalItem ri = items.get(i);
            if (ri == null)
                continue;
            if (ri.getKeyword() != null) {
                if (ri.getKeyword() instanceof MachNonValidatedKeyword) {
                    // Looks the name up among known keywords, then falls back to the unknown
                    // keyword factory; if both return null, the item keeps its non-validated
                    // keyword.
                    MachKeyword mk = mediator.getKeyword(ri.getKeyword().getName());
                    if (mk == null)  // Need a special keyword just to make sure it gets picked up later.
                        mk = mediator.getUnknownKeywordFactory().getKeyword(ri.getKeyword().getName());
                    if (mk != null)
                        items.set(i, new MachRetrievalItem(mk, ri.getUnit(), ri.getKeyword().getName(), ri.getAlias()));
                }
            }
            else if (ri.getExpression() != null) { // Need to go through the expression to change all keywords
                // Entries of the returned array are replaced in place with resolved keywords.
                MachAnalysisExpression.KeywordUnit[] kus = ri.getExpression().getKeywordUnits();
                for (int j=0; j<kus.length; j++) {
                    MachAnalysisExpression.KeywordUnit ku = kus[j];
                    if (ku == null || ku.getKeyword() == null)
                        continue;
                    MachKeyword mk = ku.getKeyword();
                    if (mk instanceof MachNonValidatedKeyword) {
                        mk = mediator.getKeyword(mk.getName());
                        if (mk == null)   // Need a special keyword just to make sure it gets picked up later.  The keyword won't change.
                            mk = mediator.getUnknownKeywordFactory().getKeyword(ku.getKeyword().getName());
                        // The slot becomes null when neither lookup yields a keyword; otherwise
                        // the original unit is kept.
                        kus[j] = mk == null ? null : new MachAnalysisExpression.KeywordUnit(mk, ku.getUnit());
                    }
                }
            }
        }
    }

    /*
     * Sandbox storage calls follow.
     */
    public MachUUT getMachUUT(String name) {
        return mediator.getSandboxObjectGenerator().populateUUT(name);
    }
    
    public String getMachUUTLayout(String name) {
        return mediator.getConfigurationIO().getMachUUTLayout(name);
    }
    
    public List<MachModule> getAllModules() {
        return mediator.getSandboxObjectGenerator().getAllModules();
    }
    
    public List<MachComponent> getAllComponents() {
        return mediator.getSandboxObjectGenerator().getAllComponents();
    }
    
    /**
     * Messages are cleared first so only those from this check are returned; "UUT check failed" is
     * added if setUUT fails, but messages written during a successful check are still reported.
     */
    public String validateSandboxUUT(MachUUT uut) {
        MachConfigurator configurator = mediator.getConfigurator();
        mediator.clearMessages();
        if (! configurator.setUUT(uut)) {
            mediator.writeMessages("UUT check failed");
        }
        List<String> list = mediator.getMessages();
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            // The flag puts a line separator between messages, not after the last one; with no
            // messages, null is returned.
            boolean newline = false;
            for (String s : list) {
                if (newline)
                    sb.append(System.getProperty("line.separator"));
                sb.append(s);
                newline = true;
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
    
    public void toggleUutTriggers(boolean enabled) {
        mediator.getConfigurator().toggleUutTriggers(enabled);
    }
    
    public boolean writeSandboxUUTToDatastore(MachUUT uut, String username, String layout) {
        LoadSandboxUut loadUut = new LoadSandboxUut(mediator);
        return loadUut.loadUut(uut, username, layout);
    }
    
    public List<MachOverride> getPermenantOverrides() {
        return translateOverrides(mediator.getPermanentOverrides());
    }
    
    public List<MachOverride> getTemporaryOverrides() {
        return translateOverrides(mediator.getTemporaryOverrides());
    }

    /**
     * The override's expression string is preferred over its plain string value; the coordinate
     * used is the first element of the first range.
     */
    private List<MachOverride> translateOverrides(MachOverrides mo) {
        List<MachOverride> overrides = new ArrayList<MachOverride>();
        for (MachOverrides.OverrideData od :  mo.getOverrideData()) {
            String expression = od.getStringValue();
            if (od.getOverrideExpression() != null && od.getOverrideExpression().getExpression() != null) {
                expression = od.getOverrideExpression().getExpression().getExpressionString();
            }
            overrides.add(new MachOverride(od.getCoordinates().getRanges().get(0)[0], od.getTarget(), expression, od.getUnit()));
        }
        return  overrides;
    }
    /*
     * Any item that has a value in at least one coordinate gets an empty retrieval value
     * in the coordinates where it is null.
     */
    private void handleNonValidatedKeywords(List<List<MachRetrievalValue>> retrievals, List<MachRetrievalItem> items) {
        // The flags are sized from the first non-null, non-empty coordinate list; slot i becomes
        // true if any coordinate has a non-null value for item i.
        boolean[] valid = null;
        for (List<MachRetrievalValue> lmrv : retrievals) {
            int i = 0;
            if (lmrv != null)
                for (MachRetrievalValue mrv : lmrv) {
                    if (valid == null)
                        valid = new boolean[lmrv.size()];
                    if (! valid[i] && mrv != null)
                        valid[i] = true;
                    i++;
                }
        }
        // Example: item 1 is null in coordinate 0 but present in coordinate 2, so coordinate 0's
        // slot 1 becomes a retrieval value with the item and a null value.
        for (List<MachRetrievalValue> lmrv : retrievals)
            if (lmrv != null)
                for (int i=0; i<lmrv.size(); i++)
                    if (valid[i] && lmrv.get(i) == null)
                        lmrv.set(i, new MachRetrievalValue(items.get(i), null));
    }
    /*
     * Default check set methods
     */
    public List<MachStandardizedCheckSets> getStandardizedChecks() {
        // A new populator is built on the mediator for each call.
        MachStandardizedChecksPopulator mscp = new MachStandardizedChecksPopulator(mediator);
        return mscp.getStandardizedChecks();
    }
    public List<MachStandardizedCheckSets> getStandardizedChecks(String uut) {
        MachStandardizedChecksPopulator mscp = new MachStandardizedChecksPopulator(mediator);
        return mscp.getStandardizedChecks(uut);
    }

    /*
     * Accessors
     */

    public int getApiNestingCounter() {
        return apiNestingCounter;
    }

    public MachDataSetName getDataSetName() {
        return dataSetName;
    }

    public MachMediator getMediator() {
        return mediator;
    }
}
