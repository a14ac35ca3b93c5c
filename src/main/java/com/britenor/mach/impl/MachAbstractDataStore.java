package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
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
import com.britenor.mach.api.MachValue;
import com.britenor.mach.impl.uncertainty.MachModelUncertainty;
import com.britenor.mach.impl.uncertainty.MachSPCCalculations;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * The MachAbstractDataStore class is an abstract base class for MACH
 * data stores.
 * <p>
 * The subclass is expected to provide the implementation for the data access.
 * <p>
 * The abstract data store sets up the units, channel and parameter factories,
 * handles inline, temporary and permanent overrides through the mediator,
 * and computes the results for a set of coordinates.
 */
@I18NResourceBundle(baseName = "MachBundle")
public abstract class MachAbstractDataStore implements MachDataStore
{
    @I18NMessage("SPC coordinates name not located: {0}")
    public static final String SPC_NOT_LOCATED=
        "MachAbstractDataStore.spcNotLocated";

    @I18NMessage("MachDataStore.getResults:threaded")
    public static final String THREADING_FAILURE=
            "MachAbstractDataStore.getResults.threadingFailure";
    
    @I18NMessage("MachDataStore.getResults:coordinate not found: {0}")
    public static final String COORDINATE_FAILURE =
            "MachAbstractDataStore.getResults.coordinateFailure";
    
    @I18NMessage("There are no SPC results available to compute SPC uncertainty.")
    public static final String NO_SPC_RESULTS =
            "MachAbstractDataStore.noSpcResults";


    
    /** Indicates the threading mode for getResults */
    private boolean threadCalculations = false;

    
    /** Class constructor. */
    public MachAbstractDataStore()
    {
        super ();
    }
    
    /** reference to the data store channel factory */
    private MachChannelFactory channelFactory;
    
    /** reference to the data store data set name */
    private MachDataSetName dataSetName;

    /** model uncertainty implementation instance */
    private MachModelUncertainty modelUncertainty;


    
    /** reference to the MACH mediator */
    protected MachMediator mediator;
    
    /** reference to the data store parameter factory */
    private MachParameterFactory parameterFactory;

    /** reference to the units factory */
    protected MachUnitsFactory unitsFactory;
    
    /** reference to the properties that configure the data store */
    public Properties properties;
    
    /** storage for a list of values for each coordinate */
    private List<List<MachKeywordValue>> measuredValues;
    
    /** storage for the list of coordinates for each use */
    private List<MachDataSetCoordinate> measuredCoordinates;
    
    /** constant storage for the channel factory class type */
    private final static String CHANNEL_FACTORY_CLASS =
            "com.britenor.mach.channel_factory_class";
    
    /** constant storage for the parameter factory class type */
    private final static String PARAMETER_FACTORY_CLASS =
            "com.britenor.mach.parameter_factory_class";
    
    /** constant storage for the units factory class type */
    private final static String UNITS_FACTORY_CLASS =
            "com.britenor.mach.units_factory_class";
    
    
    /**
     * Initializes the data store.
     * <p>
     * Exits the process if data store access is not permitted.
     * The provided properties are saved for later reference and
     * passed to the units, channel and parameter factories.
     * The threading mode is read from the properties.
     * @param properties The representation of all the properties that can
     *        be used to configure the data store.
     * @param mediator MACH Mediator
     */
    @Override
    public void initialize(Properties properties,
            MachMediator mediator)
    {
        // Checking access comes before any state is set. When access is denied the whole JVM exits
        // with status 7 and does not throw.
        if (!mediator.getSecurity().isDataStoreAccessPermitted("DataStore", "Open")) 
        {
            System.err.println("Data store access denied:\n"+
                    mediator.getSecurity().getPermissionDeniedMessage());
            System.exit(7);
        }
        this.mediator = mediator;
        this.properties = properties;
        // The mediator is assigned before the factories are built, because each factory is
        // initialized with it. The units factory is built first, so channel and parameter factory
        // initialization can use it.
        this.buildUnitsFactory (properties);
        this.buildChannelFactory (properties);
        this.buildParameterFactory (properties);
        
        //threading mode
        String threading =
            properties.getProperty("com.britenor.mach.thread_calculations");
        // Only "y" or "yes", in any letter case, turns on threaded mode. Any other value, a blank,
        // or a missing property keeps the serial mode.
        if (threading != null && !threading.equals("")) {
            threading = threading.toLowerCase();
            threadCalculations =
                threading.equals("y"  ) ||
                threading.equals("yes");
        }
        else {
            this.threadCalculations = false;
        }

        

    }
    
    /**
     * Builds the parameter factory.
     * Creates a parameter factory based on the class name present in
     * the properties and initializes it.
     * Override this method if you want to provide additional parameter
     * instances.
     * Then delegate to this version via a <code>super</code> construct.
     * @param properties The representation of all the properties that can
     *        be used to configure the data store.
     */
    protected void buildParameterFactory(final Properties properties)
    {
        this.parameterFactory = (MachParameterFactory)MachLib.
            constructObject (
            MachLib.getRequiredProperty(PARAMETER_FACTORY_CLASS,
            properties));
        this.parameterFactory.initialize(properties, mediator);
    }

    /**
     * Builds the channel factory.
     * Creates a channel factory based on the class name present in
     * the properties and initializes it.
     * Override this method if you want to provide additional channel
     * instances.
     * Then delegate to this version via a <code>super</code> construct.
     * @param properties The representation of all the properties that can
     *        be used to configure the data store.
     */
    protected void buildChannelFactory(final Properties properties)
    {
        this.channelFactory = (MachChannelFactory)MachLib.
            constructObject (
            MachLib.getRequiredProperty(CHANNEL_FACTORY_CLASS, properties));
        this.channelFactory.initialize(properties, mediator);
    }

    /**
     * Builds the units factory.
     * Creates a units factory based on the class name present in
     * the properties and initializes it.
     * Override this method if you want to provide additional units
     * instances.
     * Then delegate to this version via a <code>super</code> construct.
     * @param properties The representation of all the properties that can
     *        be used to configure the data store.
     */
    protected void buildUnitsFactory(final Properties properties)
    {
        this.unitsFactory = (MachUnitsFactory)MachLib.
            constructObject (
            MachLib.getRequiredProperty(UNITS_FACTORY_CLASS, properties));
        this.unitsFactory.initialize(properties, mediator);
    }

    /** 
     * Sets the current data set to the given data set name.
     * Override this method if you want to do additional processing when
     * setting the current data set.
     * Then delegate to this version via a <code>super</code> construct
     * to store the data set name.
     * <p>
     * Permanent and temporary overrides are cleared when the data set is
     * changed, and the permanent overrides are reloaded for the new data set.
     * @param name the reference to the data set name.
     * @return always null
     */
    @Override
    public String setDataSet (final MachDataSetName name)
    {
        this.dataSetName = name;
        // The permanent overrides of the previous data set are cleared before the new ones are
        // loaded. With a null name they stay empty.
        mediator.getPermanentOverrides ().clearOverrides();
        if (name != null)
            mediator.getPermanentOverrides ().getDatabase(name);
        mediator.getTemporaryOverrides ().clearOverrides();
        // Unknown keywords collected for the previous data set are dropped, so they do not carry
        // over.
        mediator.getUnknownKeywordFactory().clearList();
        return null;
    }
    
    /** {@inheritDoc}
     * <p>
     * The data store provides a map of keywords to values.  This method calls
     * the coordinate data for all of the values, which are then returned.
     */
    @Override
    public Map<MachKeyword, MachKeywordValue> getAllChannelValues (
            final MachDataSetCoordinate coordinate)
    {
        final MachCoordinateData data = getCoordinateData (coordinate);
        // A coordinate without data gives null and not an empty map. The same is true for the two
        // accessors below.
        return data != null ? data.getAllChannelValues () : null;
    }
      
    
    /** {@inheritDoc}
     * <p>
     * The data store provides a map of keywords to values.  This method calls
     * the coordinate data to get the associated values.
     */
    @Override
    public MachKeywordValue getValue(final MachDataSetCoordinate coordinate,
            final MachKeyword keyword)    
    {
        final MachCoordinateData data = getCoordinateData (coordinate);
        return data != null ? data.getValue (keyword) : null;
    }
    
    /** {@inheritDoc}
     * <p>
     * The data store provides a map of keywords to values.  This method calls
     * the coordinate data to get all of the associated values.
     */
    @Override
    public Map<MachParameterKeyword, MachParameterValue> getAllParameterValues(
            final MachDataSetCoordinate coordinate)
    {
        final MachCoordinateData data = getCoordinateData (coordinate);
        return data != null ? data.getAllParameterValues () : null;
    }
    
    
    /** {@inheritDoc}
     * <p>
     * Inline overrides in the items are set.
     * Performs gets on the Data Set Coordinates resolving the variables.
     * Pass the variables to the coordinates to perform the calculations.
     */
    @Override
    public List<List<MachRetrievalValue>> getResults(final MachDataSetCoordinates
            coordinates, final List<MachRetrievalItem> items)
    {
        // called for its side effects on the coordinate data
        getCoordinateData (null);
        // Both lists are replaced on each call, so getMeasuredValues and getMeasuredCoordinates
        // reflect only the most recent retrieval.
        measuredValues = new ArrayList<List<MachKeywordValue>>();
        measuredCoordinates = new ArrayList<MachDataSetCoordinate>();
        final List<List<MachRetrievalValue>> results =
                new ArrayList<List<MachRetrievalValue>>();
        final List<MachCoordinateData> lmcd = new ArrayList<MachCoordinateData>();
        
          ////////// inline override section
        
        this.mediator.getInlineOverrides().clearOverrides();

        boolean loggingEnabled = false;
        try {
            // Timing output is printed only when the logging level parses to 1 or more. A missing
            // or non-numeric value leaves it off, but a missing property also depends on
            // parseInt(null), which throws NumberFormatException and is caught.
            loggingEnabled = (Integer
                    .parseInt(mediator.getProperties().getProperty("com.britenor.mach.loggingLevel")) >= 1);
        }
        catch (final NumberFormatException e) {
            // ignore
        }

        final List <com.britenor.mach.impl.overrides.Override> inLineOverrides =
            new ArrayList <com.britenor.mach.impl.overrides.Override>();
        final List<MachRetrievalItem> itemsToRemove =
                new ArrayList<MachRetrievalItem>();
        final List<MachRetrievalItem> itemsToAdd =
            new ArrayList<MachRetrievalItem>();
        for (final MachRetrievalItem item : items)
        {
            if (item != null && item.getExpression() != null &&
                    item.getExpression().containsOverride())
            {
                final String overridesList = item.getUserEntry();
                // This initial value is never read, because it is overwritten by the first split
                // in the loop.
                String[] splitArr = {""};
                final List<String> result = MachLib.getIndividualArguments(overridesList);
                for (String s : result)
                {
                    // Only the text before the first '=' is the keyword and unit. For "K(u)=1=2"
                    // the expression is just "1", because split drops anything after the second
                    // '='.
                    splitArr = s.split("=");
                    final String keywordUnit = splitArr[0];
                    final String expression = splitArr.length > 1 ? splitArr[1] : "";
                    // For "K(u)" the keyword is "K" and the unit is "u". When there is no
                    // parenthesis the unit is empty.
                    splitArr = keywordUnit.split("\\(");
                    final String keyword = splitArr[0];
                    final String unit = splitArr.length > 1 ?
                            splitArr[1].replace(")", "") : "";
                    final String exp = item.getExpression().getExpressionString().trim().toUpperCase();
                    // check for remove override
                    if ((exp.startsWith("USER_OVERRIDE_REMOVE(") && expression.isEmpty()) ||
                        (exp.startsWith("USER_OVERRIDE(") && expression.toUpperCase().equals("REMOVE()")))
                    {
                        final com.britenor.mach.impl.overrides.Override ov =
                            mediator.getInlineOverrides().expressionToOverride(keyword, null, null);
                        ov.setRemoveFlag("Y");
                        ov.setMUAMode(null);
                        ov.setMUAExpression(null);
                        inLineOverrides.add(ov);
                        itemsToRemove.add(item);
                    } else {
                        // keep the unit empty and expression empty consistent,
                        // both empty or both specified
                        if ((unit.isEmpty() == expression.isEmpty()) 
                            && (mediator.getKeyword(keyword) != null))
                        {
                            final com.britenor.mach.impl.overrides.Override ov = 
                                mediator.getInlineOverrides()
                                    .expressionToOverride(keyword, unit, expression);
                            inLineOverrides.add(ov);
                            itemsToRemove.add(item);
                        }
                        // other combinations are ignored here
                    }
                }
            }
            else if (item != null && item.getExpression() != null &&
                    item.getExpression().isRecalc())
            {
                final List<String> overrides = new ArrayList<String>();
                final List<String> recalcItems = new ArrayList<String>();
                final List<String> result = MachLib.getIndividualArguments(item.getUserEntry());
                for (String s : result)
                {
                    if (s.contains("="))
                        overrides.add(s);
                    else
                        recalcItems.add(s);
                }
                // A recalc with a single target stays as it is. With two or more targets it is
                // split into one recalc per target, and each gets every override, e.g.
                // recalc(A=1,X,Y) becomes recalc(A=1,X) and recalc(A=1,Y).
                if (recalcItems.size() > 1)
                {
                    itemsToRemove.add(item);
                    for (String recalcItem : recalcItems)
                    {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("recalc(");
                        for (String override : overrides)
                            sb.append(override).append(",");
                        sb.append(recalcItem).append(")");
                        final MachAnalysisExpression mae = new MachAnalysisExpression();
                        mae.setExpression(sb.toString(), null, sb.toString(),
                                mediator, (String)null);
                        mediator.setExpressionNames(mae, false);
                        itemsToAdd.add(new MachRetrievalItem(mae, sb.toString(), null));
                    }
                }
            }
            // Every item is added again here, including ones that were expanded or turned into
            // overrides; those are filtered out later by removeAll on itemsToRemove.
            itemsToAdd.add(item);
        }
        // update main items list with resulting transformation
        if (!itemsToRemove.isEmpty())
        {
            // removeAll drops every equal item, not just the first one, so a duplicate of a
            // consumed item is removed too.
            itemsToAdd.removeAll(itemsToRemove);
            // This changes the caller's list in place, so after the call the caller sees the
            // expanded and filtered items. The list must therefore be mutable.
            items.clear();
            items.addAll(itemsToAdd);
        }
        // The overrides are installed before any coordinate is evaluated, so they apply to every
        // result. Messages returned by setOverrides are only logged as warnings and do not stop
        // the retrieval.
        for (final String s  : this.mediator.getInlineOverrides().
                setOverrides (inLineOverrides))
            this.mediator.logMsg (Level.WARNING, s);
        
        
        // perform the retrievals (threaded or serial processing)
        if (!threadCalculations) {
            final Iterator<MachDataSetCoordinate> iter = coordinates.iterator ();
            while (iter.hasNext ()) {
                
                long startCoordinate = System.nanoTime();
                
                final MachDataSetCoordinate c = iter.next ();
                if (loggingEnabled)
                    System.out.println("Coordinate " + c.getObject());

                long startMeasured = System.nanoTime();
                final MachCoordinateData data = getCoordinateData (c);
                if (loggingEnabled)
                    System.out.println ("Measured data " + (System.nanoTime()-startMeasured));
                // A coordinate without data still adds a null row, so results stays aligned with
                // coordinates. measuredValues gets a null too, but measuredCoordinates gets
                // nothing, so those two lists can differ in length.
                if (data == null) {
                    results.add (null);
                    measuredValues.add(null);
                }
                else {
                  
                    long start = System.nanoTime();

                    results.add (
                            data.getResults(items));
                    mediator.getMachDiagnose().addDiagnosticKeywordValues (data);
                    if (data != null)
                    {
                        final List<MachKeywordValue> list = new ArrayList<MachKeywordValue>();
                        list.addAll (data.getAllChannelValues().values ());
                        list.addAll (data.getAllParameterValues().values ());
                        measuredValues.add (deepCopyList(list, mediator));
                        measuredCoordinates.add (c);
                    }
                    if (loggingEnabled)
                        System.out.println("Calculations " + (System.nanoTime()-start));
                    
                }
                //only add data to lmcd if not null
                if (data != null) {
                	// reduce may return null. Only coordinates with data and a non-null reduction
                	// go into lmcd, which is the input to script evaluation.
                	final MachCoordinateData mcd = data.reduce(items);
                	if (mcd != null) {
                		lmcd.add (mcd);
                	}
                }
                
                if (loggingEnabled)
                    System.out.println("Finished processing coordinate "
                        +(System.nanoTime()-startCoordinate));
                
            }
        } else {
            //threaded version
            final Iterator<MachDataSetCoordinate> iter = coordinates.iterator ();
            final List<MachResultsThread> threads = new ArrayList<MachResultsThread> ();
            // The pool is fixed at 10 threads. Each task runs data.getResults on its own
            // coordinate data while sharing the same items list.
            final ExecutorService es = Executors.newFixedThreadPool (10);
            while (iter.hasNext()) {
                final MachDataSetCoordinate c = iter.next();
                // The coordinate data is fetched on this thread before the task is submitted, so
                // lookups are not run in parallel; only getResults is.
                final MachResultsThread mrt =
                    new MachResultsThread (c, getCoordinateData (c), items);
                threads.add(mrt);
                es.submit(mrt);
            }
            es.shutdown ();
            boolean finished;
            try {
                // The wait is capped at 60 seconds. If a task is still running after that, the
                // remaining tasks are cancelled and the retrieval fails.
                finished = es.awaitTermination(60, TimeUnit.SECONDS);
            }
            catch (final Exception e) {
                throw new MachRuntimeException (MachLib.getMsg(THREADING_FAILURE), e);
            }
            if (!finished) {
                es.shutdownNow ();
                throw new MachRuntimeException (MachLib.getMsg(THREADING_FAILURE),
                        new TimeoutException ());
            }
            final Iterator<MachDataSetCoordinate> iter2 = coordinates.iterator ();
            while (iter2.hasNext ()) {
                final MachDataSetCoordinate c = iter2.next ();
                boolean found = false;
                for (final MachResultsThread mrt : threads) {
                    // Tasks are matched back by equals on the coordinate, so results follow the
                    // coordinates order and not the order of completion. With equal duplicate
                    // coordinates, each one takes the first matching task.
                    if (c.equals (mrt.c)) {
                        results.add (mrt.results);
                        if (mrt.data != null) // same as the serial version
                        {
                            final List<MachKeywordValue> list = new ArrayList<MachKeywordValue>();
                            list.addAll (mrt.data.getAllChannelValues().values ());
                            list.addAll (mrt.data.getAllParameterValues ().values ());
                            measuredValues.add(deepCopyList(list, mediator));
                            measuredCoordinates.add(c);
                            
                        }
                        found = true;
                        break;
                    }
                }
                // Every coordinate should have a task, so failing to find one is treated as an
                // internal error and not as missing data.
                if (!found) throw new MachRuntimeException (
                        MachLib.getMsg(COORDINATE_FAILURE, c));
                if (getCoordinateData(c) != null) {
                    // getCoordinateData is called again here instead of reusing mrt.data, so this
                    // relies on it returning the same data each time.
                    final MachCoordinateData mcd = getCoordinateData(c).reduce(items);
                	if (mcd != null) {
                		lmcd.add(mcd);
                		// in threaded mode the diagnostics are added here
                		mediator.getMachDiagnose().addDiagnosticKeywordValues (mcd);
                	}
                }
            }
        }
        
        
        int i = 0;
        for (final MachRetrievalItem item : items) {
            if (item != null && item.getExpression() != null &&
                    item.getExpression().requiresScript() ) {
                int j = 0;
                
                // Each script value goes to the next non-null result row, so the i-th value lands
                // on the i-th coordinate that had data, which is the same order in which lmcd was
                // filled. A coordinate without data therefore takes no value and causes no shift.
                for (final Double d : item.getExpression().evaluate(lmcd, this.mediator)) {
                    // This skips rows that are null because their coordinate had no data; j keeps
                    // its place across values, so the rows are used in order.
                    for (;j<results.size()&&results.get(j)==null;j++);
                    // If the script gives more values than there are non-null rows, the rest are
                    // dropped instead of raising an index error.
                    if (j >= results.size()) break; //this should not occur, but avoids problem if it does
                    final MachValue mv = new MachValue.Builder().setDoubleValue(d).
                            setUnit(this.mediator.getUnitsFactory().getUnitForInternal("none")).
                            setValueSource(item.getExpression().getValueSource()).build();
                    final MachRetrievalValue mrv = new MachRetrievalValue (item, mv, mv.getValueSource());
                    // The script value replaces the item's entry at position i in the row, which
                    // assumes every row holds one entry per item in the same order as items.
                    results.get(j).set(i, mrv);
                    j++;
                }
            }
            i++;
        }
        

        return results;
    }
    
    /** {@inheritDoc}
     * <p>
     * Performs gets on the Data Set Coordinates resolving the variables.
     * Pass the variables to the coordinates to perform the uncertainty
     * calculations, using either SPC results or the model uncertainty.
     */
    @Override
    public List<List<MachRetrievalValue>> getUncertaintyResults
            (final MachDataSetCoordinates coordinates,
             final List<MachRetrievalItem> items,
             final MachUncertaintyType uncertaintyType,
             final String spcDataSetName, String spcCoordinatesName)
    {
        

        this.measuredValues= new ArrayList<List<MachKeywordValue>>();
        this.measuredCoordinates = new ArrayList<MachDataSetCoordinate>();
        
        // a global flag which tells each keyword to populate the typeBUncertainty
        this.mediator.populateTypeBUncertainty();
        // a global flag which tells each keyword to populate the partial deltaX
        // for all measured points
        this.mediator.populatePartialDeltaX ();
        final List<MachCoordinateData> lmcd = new ArrayList<MachCoordinateData>();
        
        // Calculate the Spc values for the data
        Map<MachChannelKeyword, MachChannelValue> spcResults = null;
        if (uncertaintyType == MachUncertaintyType.SPC) {
            // "All" means the whole SPC data set: its name is used as the coordinates name.
            if (spcCoordinatesName.equals("All"))
                spcCoordinatesName = spcDataSetName;
            final MachDataSetCoordinates spcCoordinates = mediator.
                getDataStore().
                getCoordinates(mediator.getDataStore().getDataSetName(),
                new MachDataSetCoordinatesName(spcCoordinatesName));
            // An unknown SPC coordinates name is reported through the mediator and returns null
            // instead of throwing.
            if (spcCoordinates == null) {
                mediator.setErrorMessages(
                    MachLib.getMsg(SPC_NOT_LOCATED, spcCoordinatesName));
                return null;
            }
            final Iterator<MachDataSetCoordinate> iter = coordinates.iterator ();
            // The SPC keywords come only from the first coordinate's channel values. If there are
            // no coordinates, next throws NoSuchElementException.
            final MachCoordinateData c =
                getCoordinateData(iter.next());
            Map<MachKeyword, MachKeywordValue> allValues =
                    new HashMap<MachKeyword, MachKeywordValue>();
            if (c != null)
            	allValues = c.getAllChannelValues();
            final Set<MachKeyword> intermediateSPCKeywords =
                allValues.keySet();
            final List<MachChannelKeyword> spcKeywords =
                new ArrayList<MachChannelKeyword> (intermediateSPCKeywords.size());
            for (MachKeyword k : intermediateSPCKeywords) {
                // The cast assumes every key in getAllChannelValues is a MachChannelKeyword. Any
                // other kind of key throws ClassCastException.
                spcKeywords.add ((MachChannelKeyword)k);
            }
            final List<List<MachChannelValue>> intermediateResults =
                MachSPCCalculations.calculate (mediator, spcCoordinates,
                        spcKeywords);
            // A null from the SPC calculation is returned as null with no message of its own. An
            // empty list sets NO_SPC_RESULTS before returning null.
            if (intermediateResults == null) return null;
            if (intermediateResults.size() == 0) {
            	mediator.setErrorMessages(
                        MachLib.getMsg(NO_SPC_RESULTS));
                return null;
            }
            // Only the last list from the SPC calculation is used as the SPC values. If a keyword
            // repeats, the later value wins in the map.
            final List<MachChannelValue> intermediateSPCResults =
                intermediateResults.get (intermediateResults.size()-1);
            spcResults =
                new HashMap<MachChannelKeyword, MachChannelValue>();
            for (final MachChannelValue v : intermediateSPCResults) {
                spcResults.put ((MachChannelKeyword)v.getKeyword(), v);
            }
        }

        // create model uncertainty object
        else if (modelUncertainty == null) {
            modelUncertainty = (MachModelUncertainty)MachLib.
                constructObject (
                MachLib.getRequiredProperty("com.britenor.mach.model_uncertainty",
                properties));
            modelUncertainty.initialize(mediator);
        }
        
        final Iterator<MachDataSetCoordinate> iter = coordinates.iterator ();
        final List<List<MachRetrievalValue>> results =
            new ArrayList<List<MachRetrievalValue>>();
        while (iter.hasNext()) {
            final MachDataSetCoordinate c = iter.next();
            // need to translate the Object into an MachCoordinate
            final MachCoordinateData data = getCoordinateData(c);
            if (data != null) {
                final List<MachKeywordValue> list = new ArrayList<MachKeywordValue>();
                list.addAll (data.getAllChannelValues().values());
                list.addAll (data.getAllParameterValues().values());
                this.measuredValues.add(deepCopyList(list, mediator));
                
                this.measuredCoordinates.add(c);
                mediator.getMachDiagnose().addDiagnosticKeywordValues(data);
            }
            
            // A coordinate without data gives a null row, which keeps results aligned with
            // coordinates.
            final List<MachRetrievalValue> r = data != null ? data.getUncertaintyResults
                    (items,
                     uncertaintyType, spcResults, modelUncertainty) : null;
            results.add (r);
            if (data != null) {
            	final MachCoordinateData mcd = data.reduce(items);
                if (mcd != null) {
                	lmcd.add(mcd);
                }
            }
        }
        
        int i = 0;
        for (final MachRetrievalItem item : items) {
            if (item != null && item.getExpression() != null &&
                    item.getExpression().requiresScript() ) {
                int j = 0;
                
                // Same mapping as in getResults: the i-th script value goes into the i-th non-null
                // row, which matches the order in which lmcd was filled.
                for (final Double d : item.getExpression().evaluate(lmcd, this.mediator)) {
                    for (;j<results.size()&&results.get(j)==null;j++);
                    if (j >= results.size()) break; //this should not occur, but avoids problem if it does
                    final MachValue mv = new MachValue.Builder().setDoubleValue(d).
                            setUnit(this.mediator.getUnitsFactory().getUnitForInternal("none")).
                            setValueSource(item.getExpression().getValueSource()).build();
                    final MachRetrievalValue mrv = new MachRetrievalValue (item, mv, mv.getValueSource());
                    // This overwrites entry i of the row, so each row must be indexed in the same
                    // order as items.
                    results.get(j).set(i, mrv);
                    j++;
                }
            }
            i++;
        }
        
        return results;
    }
    
    /**
     * Retrieves information about the data set, including all the keywords.
     * @param name the reference to the data set name.
     * @return The saved information about the dataset.
     * null if the dataset does not exist.
     */
    @Override
    abstract public MachDataSetInfo getDataSetInfo (MachDataSetName name);

    /** {@inheritDoc}
     * <p>
     * Creates a new Data Set Coordinates object.
     * Queries the data store to identify the coordinates.
     * Fills in the Data Set Coordinates indexes based on the query
     * and any indexes provided.
     * Returns null if the coordinates do not exist.
     */
    @Override
    abstract public MachDataSetCoordinates getCoordinates(
            MachDataSetName dataSetName,
            MachDataSetCoordinatesName coordinatesName);

    /** {@inheritDoc}
     * <p>
     * Creates a new Data Set Coordinates object for the name.
     * Queries the data store to identify the coordinates.
     * Returns null if the coordinates do not exist.
     */
    @Override
    abstract public MachDataSetCoordinates getCoordinates(
            String coordinatesName);


    /**
     * Returns a list of available coordinates names.
     * @return a list of available coordinates names
     */
    @Override
    abstract public List<String> getAvailableCoordinateNames ();

    /**
     * Returns the list of coordinates available in this data store.
     * @return coordinates objects for use in the other routines.
     */
    @Override
    abstract public List<MachDataSetCoordinates> getAvailableCoordinates ();

    /** {@inheritDoc} */
    @Override
    abstract public MachDataSetCoordinates getAllCoordinates (); 
    
    /**
     * Creates a new Data Set Name object.
     * @param name the reference to the data set name.
     * @return a reference to the created Data Set Name object.
     */
    @Override
    public MachDataSetName createDataSetName (final String name)
    {
        return new MachDataSetName (name);
    }
    
    /**
     * Builds a new Data Set Coordinate object.
     * @param coordinate the reference to the coordinate
     * @return a reference to the coordinate.
     */
    @Override
    abstract public MachDataSetCoordinate
            createDataSetCoordinate (Object coordinate);
    
    /**
     * Builds a new Data Set Coordinates Name object.
     * @param name the reference to the coordinates name.
     * @return a reference to the created Data Set Coordinates Name object.
     */
    @Override
    abstract public MachDataSetCoordinatesName createDataSetCoordinatesName
            (String name);


    /** {@inheritDoc}
     * Returns the help information for the keyword.
     */
    @Override
    abstract public Object getHelp (MachKeyword kw);
    
    /** {@inheritDoc}
     * <p>
     * There are no derived values in the Mach data store.
     */
    @Override
    public void generateCalculations (final MachCoordinateData coordinateData) {
        // no-op
    }

    /** {@inheritDoc}
     * <p>
     * This method forces the initial processing of the coordinate data.
     */
    @Override
    public void initializeCoordinate (final MachDataSetCoordinate coordinate) {
        // the getCoordinateData method does all the processing necessary
        // to initialize the coordinate data
        getCoordinateData (coordinate);
    }

    /**
     * This method removes the temporary overrides currently stored.  It
     * removes all records from the temporary overrides.
     */
    @Override
    public void clearTemporaryOverrides () {
        this.mediator.getTemporaryOverrides ().clearOverrides();
    }


    /**
     * Sets the temporary override list using the contents of the 
     * given input source.
     *     
     * @param inputSource source location for this override list
     * @param dataSetName the current data set
     * @param coordinates the coordinates for this override list
     * @return a list of any errors in the input source.
     */
    @Override
    public List<String> setTemporaryOverrides (final String inputSource,
            final String dataSetName, String coordinates)
    {
        return this.mediator.getTemporaryOverrides ().getOverrides
                (inputSource, dataSetName, coordinates);
    }
    
    /** This method retrieves the override values from the input source and,
     * if there were no errors, stores the permanent overrides
     * (using putDatabase).
     * 
     * @param inputSource source location for this override list
     * @return Returns a list of errors from the input source.
     */
    @Override
    public List<String> setPermanentOverrides (final String inputSource)
    {
        final List<String> errors =
                this.mediator.getPermanentOverrides ().getOverrides
                (inputSource, null, null);
        // The overrides are stored only when reading the input gave no errors. Otherwise nothing
        // is written and the errors are returned.
        if (errors.size () == 0)
            this.mediator.getPermanentOverrides ().putDatabase ();
        return errors;
    }
    
    /** This method deletes the permanent overrides given by the input source.
     * If reading the input source gives errors, nothing is deleted.
     * After the deletion the permanent overrides of the currently selected
     * data set are reloaded.
     * @param inputSource source location of the override list
     * @return a list of any messages about the deletion process.
     */
    @Override
    public List<String> deletePermanentOverrides (final String inputSource)
    {
        final List<String> errors =
            this.mediator.getPermanentOverrides ().getOverrides
                (inputSource, null, null);
        // Nothing is deleted when reading the input gives any error.
        if (errors.size () > 0) return errors;
        this.mediator.getPermanentOverrides ().deletePermanentOverrides ();
        // After deleting, the current data set's permanent overrides are reloaded so that the
        // in-memory copy matches the store. If no data set is selected, nothing is reloaded.
        if (this.dataSetName != null)
            this.mediator.getPermanentOverrides().
                getDatabase(this.dataSetName);
        return errors;
    }
    
    /**
     * This is a helper method for creating a deep copy of a List
     * of MachKeywordValues.
     * @param input the original source
     * @param mediator MACH mediator used to look up the keywords
     * @return the deep copy of the original source.
     */
    private static List<MachKeywordValue> deepCopyList
        (final List<MachKeywordValue> input, final MachMediator mediator)
    {
        final List<MachKeywordValue> output = new ArrayList<MachKeywordValue>();
        for (final MachKeywordValue mkv : input)
        {
            MachKeyword mk = null;
            if (mkv.getKeyword() != null && mkv.getKeyword().getName() != null)
            	mk = mediator.getKeyword (mkv.getKeyword().getName ());
            MachValue mv = null;
            if (mkv.getValue() != null)
                mv = new MachValue.Builder ().
                setValueSource(mkv.getValue().getValueSource ()).
                setDoubleValue(mkv.getValue().getDoubleValue ()).
                setObjectValue(mkv.getValue().getObjectValue ()).
                setStringValue(mkv.getValue().getStringValue ()).
                setUnit(mkv.getValue().getUnit ()).
                setAttributes(mkv.getValue().getAttributes ()).
                    build();
            output.add (new MachKeywordValue (mk, mv));
        }
        return output;
    }

    /** conversion to string 
     * @return object in string form */
    @Override
    public String toString()
    {
        return "MachAbstractDataStore(" + "threadCalculations="
                + this.threadCalculations + ", channelFactory="
                + this.getChannelFactory() + ", dataSetName="
                + this.getDataSetName() + ", modelUncertainty="
                + this.modelUncertainty + ", mediator=" + this.mediator
                + ", parameterFactory=" + this.getParameterFactory()
                + ", unitsFactory=" + this.getUnitsFactory() + ", properties="
                + this.getProperties() + ", measuredValues="
                + this.getMeasuredValues() + ", measuredCoordinates="
                + this.getMeasuredCoordinates() + ")";
    }

    @Override
    public MachChannelFactory getChannelFactory() {
        return this.channelFactory;
    }

    @Override
    public MachDataSetName getDataSetName() {
        return this.dataSetName;
    }

    @Override
    public MachParameterFactory getParameterFactory() {
        return this.parameterFactory;
    }

    @Override
    public MachUnitsFactory getUnitsFactory() {
        return this.unitsFactory;
    }

    @Override
    public Properties getProperties() {
        return this.properties;
    }

    @Override
    public List<List<MachKeywordValue>> getMeasuredValues() {
        return this.measuredValues;
    }

    @Override
    public List<MachDataSetCoordinate> getMeasuredCoordinates() {
        return this.measuredCoordinates;
    }

    /**
     * container for multiple results
     */
    private static class MachResultsThread implements Runnable {
        /** coordinate */
        MachDataSetCoordinate c;
        
        /** keyword values associated with this coordinate and data store */
        MachCoordinateData data;
        
        /** processing results */
        List<MachRetrievalValue> results;
        
        /** list of items from which the keywords are grabbed */
        List<MachRetrievalItem> items;
        
        /**
         * Class constructor.
         * @param c coordinate
         * @param data keyword values associated with this coordinate and data
         * store
         * @param items list of items from which the keywords are grabbed
         */
        MachResultsThread(final MachDataSetCoordinate c,
                final MachCoordinateData data,
                final List<MachRetrievalItem> items) {
            this.c = c;
            this.data = data;
            this.items = items;
        }
        
        /** overrides run from parent interface */
        @Override
        public void run () {
            // Null data gives a null row, matching the serial path.
            results = data != null ? data.getResults(items) : null;
        }
    }
}
