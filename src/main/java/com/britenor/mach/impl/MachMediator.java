package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachLicensedFeatures;
import com.britenor.mach.api.MachMessageLevel;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachParameterChange;
import com.britenor.mach.api.header.MachUUTChange;
import com.britenor.mach.api.header.MachUncertaintyEntry;
import com.britenor.mach.calcs.MachGlobals;
import com.britenor.mach.calcs.scripting.MachScriptingEngine;
import com.britenor.mach.configs.MachConfigurationIO;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.configs.PopulateSandboxUut;
import com.britenor.mach.impl.uncertainty.MachPartialDeltaX;
import com.britenor.mach.impl.uncertainty.MachTypeBUncertainty;
import com.britenor.mach.util.MachGenericFormatting;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.mach.util.UnexpectedException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import mazz.i18n.Msg;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class provides many of the instance level and static level common methods needed by several
 * other classes.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachMediator
{
    @I18NMessage("Bad units in expression: {0} Keyword(Units): {1}")
    public static final String BAD_EXPRESSION_UNITS = "MachMediator.badUnits";
    @I18NMessage("Bad keyword in expression: {0} Keyword(Units): {1}")
    public static final String BAD_EXPRESSION_KEYWORD = "MachMediator.badKeyword";
    @I18NMessage("Incompatible keyword/unit combination in expression: {0} \\\\nKeyword(Units): {1}\\\\n")
    public static final String INCOMPATIBLE_UNITS = "MachMediator.incompatibleUnits";
    
    private static final String COORDINATE_ATTRIBUTES = "com.britenor.mach.coordinate_attributes";
    private static final String DATA_STORE_CLASS = "com.britenor.mach.data_store_class";
    private static final String DATA_SET_INFO_ATTRIBUTES = "com.britenor.mach.data_set_info";
    private static final String VALUE_ATTRIBUTES = "com.britenor.mach.value_attributes";

    // This instance counter gives each MachMediator instance a separate logger
    // to send its messages to.
    private static int instanceCounter = 0;

    private List<Msg> messageBundles;
    private LocalHandler handler;
    private Logger log;
    private MachConfigurationIO configurationIO;
    private MachConfigurator configurator;
    private MachDataStore dataStore;
    private MachLicensedFeatures licensedFeatures;
    private MachOverrides permanentOverrides; // For permanent overrides.
    private MachOverrides temporaryOverrides; // For temporary overrides for the duration of a recalculate statement.
    private MachOverrides inlineOverrides; // For inline overrides.
    private MachOverrides recalcOverrides; // For augmenting persistent overrides in a recalculation operation.
    MachSecurity security;
    private MachInternalFactory internalKeywordFactory;
    MachTypeBUncertainty typeBUncertainty = null; // Populate only as needed.
    private MachPartialDeltaX deltaX = null; // More Uncertainty. Populate only as needed.
    private MachQuantityTypes quantityTypes; // Non-units aspects of quantities: typical value on data set,
    // Racal statistic to apply, etc.
    private MachValueSources valueSources; // Distinct types of values available for a channel or parameter.

    private Map<String, Object> generalStorage;

    private Map<String, MachAvailableAttribute> dataSetInfoAttributes;
    private Map<String, MachAvailableAttribute> coordinateAttributes;
    private Map<String, MachAvailableAttribute> valueAttributes;
    private Properties properties;
    MachGlobals globals;
    private String errorMessages;
    private String implementation;
    private String internalNamePrefix;
    private String internalNameSeparator;
    private String packageSet;
    private String tagName;
    private MachDiagnose machDiagnose;
    private MachApplicationInformation applicationInformation;
    private MachScriptingEngine mse;
    private String machVersion;
    private PopulateSandboxUut sandboxObjectGenerator;
    private List<MachUUTChange> uutChanges;
    private List<MachParameterChange> parameterChanges;
    private long extractionTime = 0;
    private List<MachUncertaintyEntry> uncertaintyEntries;
    private MachUnknownKeywordFactory unknownKeywordFactory;
    
    // Data for load data store configuration file.
    private List<String> configLines;
    private int allKeysStartIndex;

    /**
     * Creates the mediator with its own logger, message handler and override mechanisms.
     * 
     * @param  machVersion The MACH version string.
     */
    public MachMediator(String machVersion)
    {
        uutChanges = new ArrayList<>();
        parameterChanges = new ArrayList<>();
        uncertaintyEntries = new ArrayList<>();
        unknownKeywordFactory = new MachUnknownKeywordFactory();

        this.machVersion = machVersion;
        // Each instance gets a distinct logger name (MACH_0, MACH_1, ...). Logger.getLogger
        // returns the same logger for the same name, so distinct names keep each mediator's
        // handler and level separate.
        log = Logger.getLogger("MACH_" + instanceCounter);
        ++instanceCounter;
        // The default level is WARNING. Lower-level messages are dropped until setMessageLevel is
        // called.
        log.setLevel(Level.WARNING);
        // Parent handlers are turned off, so messages reach only the in-memory LocalHandler and do
        // not go to the root console handler.
        log.setUseParentHandlers(false);
        handler = new LocalHandler();
        handler.setFormatter(new Formatter()
        {
            @Override
            public String format(LogRecord record)
            {
                return record.getMessage();
            }

        });
        log.addHandler(handler);
        // On an unexpected exception, the listener prints the current data set name (if any),
        // every stored message and the stack trace to standard error. It then rethrows the
        // exception wrapped in MachRuntimeException, so the failure still propagates.
        UnexpectedException.installHandler(new UnexpectedException.UnexpectedExceptionListener()
        {
            @Override
            public void unexpectedException(Throwable e)
            {
                if (dataStore != null && dataStore.getDataSetName() != null)
                {
                    System.err.println("Data set name: " + dataStore.getDataSetName().getName());
                }
                for (String s : getMessages())
                {
                    System.err.println(s);
                }
                e.printStackTrace();
                throw new MachRuntimeException("Unexpected exception", e);
            }

        });
        machDiagnose = new MachDiagnose(machVersion);
        messageBundles = new ArrayList<>();
        messageBundles.add(MachLib.getMsg());
        permanentOverrides = new MachOverrides(this, MachOverrides.OverrideType.PERMANENT);
        temporaryOverrides = new MachOverrides(this, MachOverrides.OverrideType.TEMPORARY);
        inlineOverrides = new MachOverrides(this, MachOverrides.OverrideType.USER);
        recalcOverrides = new MachOverrides(this, MachOverrides.OverrideType.RECALC);
        // Enum constants are shared by every mediator in the JVM, so each new mediator passes
        // itself to all of them.
        for (MachDataSection mds : MachDataSection.class.getEnumConstants())
        {
            mds.setMediator(this);
        }
    } // end constructor()

    /**
     * Initialize the main object. Populates global variables.
     * 
     * @param  properties Properties instance.
     */
    public void initialize(Properties properties)
    {
        // The properties field must be set first, because the lazy uncertainty loaders and
        // changeDataStore read it later.
        this.properties = properties;
        // generalStorage must exist before setDatabaseConnections, which stores connections in it.
        generalStorage = new HashMap<String, Object>();
        internalNamePrefix = properties.getProperty("com.britenor.mach.internal_name_prefix");
        if (internalNamePrefix == null || internalNamePrefix.isEmpty())
        {
            internalNamePrefix = "";
        }
        internalNameSeparator = properties.getProperty("com.britenor.mach.internal_name_separator");
        if (internalNameSeparator == null || internalNameSeparator.isEmpty())
        {
            // The separator defaults to "#" when it is missing or empty. convertInternalToInstance
            // and setExpressionNames depend on it not being empty.
            internalNameSeparator = "#";
        }
        dataSetInfoAttributes = MachLib.getAvailableAttributes(properties, DATA_SET_INFO_ATTRIBUTES);
        valueAttributes = MachLib.getAvailableAttributes(properties, VALUE_ATTRIBUTES);
        coordinateAttributes = MachLib.getAvailableAttributes(properties, COORDINATE_ATTRIBUTES);
        implementation = (String)properties.get("com.britenor.mach.mach_implementation");
        String securityClassName = properties.getProperty("com.britenor.mach.security_class");
        if (securityClassName == null || securityClassName.isEmpty())
        {
            securityClassName = "com.britenor.mach.impl.MachSecurityAdapter";
        }
        // Security is created before anything that might look up keywords, because getKeyword
        // always consults it.
        security = (MachSecurity)MachLib.constructObject(securityClassName);
        security.setMediator(this);
        setDatabaseConnections();
        configurationIO = (MachConfigurationIO)MachLib.constructObject(MachLib.getRequiredProperty("com.britenor.mach.configuration_io",
                properties));
        // configurationIO must be initialized before quantityTypes and the configurator, since
        // both are given it.
        configurationIO.initialize(this);
        quantityTypes = new MachQuantityTypes();
        quantityTypes.initialize(this, configurationIO);
        packageSet = MachLib.getRequiredProperty("com.britenor.mach.mach_package_set", properties);
        dataStore = (MachDataStore)MachLib.constructObject(MachLib.getRequiredProperty(DATA_STORE_CLASS,
                properties));
        // valueSources is taken from the new data store, so it has to be refreshed whenever the
        // data store is replaced.
        dataStore.initialize(properties, this);
        valueSources = dataStore.getValueSources();
        configurator = new MachConfigurator();
        configurator.initialize(this, configurationIO);
        internalKeywordFactory = new MachInternalFactory();
        internalKeywordFactory.initialize(properties, this);
        String licensedFeaturesClassName = properties.getProperty("com.britenor.mach.licensed_features_class");
        if (licensedFeaturesClassName == null || licensedFeaturesClassName.isEmpty())
        {
            licensedFeaturesClassName = "com.britenor.mach.impl.MachLicensedFeaturesAdapter";
        }
        licensedFeatures = (MachLicensedFeatures)MachLib.constructObject(licensedFeaturesClassName);
        licensedFeatures.populateFeatures();
        mse = new MachScriptingEngine(this);
        MachCrossCoordinateScript.loadAvailableScripts(properties);
        sandboxObjectGenerator = new PopulateSandboxUut(configurator, this);

        // Load the data store configuration file.
        initializeDataStoreConfiguration(MachLib.getRequiredProperty("com.britenor.mach.data_store_configuration",
                properties));
        MachGenericFormatting.setMissingValueString(properties);
    } // end initialize()

    /**
     * Initialize the database connections needed for retrieving config data for several classes.
     */
    private void setDatabaseConnections()
    {
        // This is used if only the data store connection is specified.
        Connection connection = MachLib.constructGenericConnection(this,
                "datastore",
                1,
                "datastore_connection");
        // The mach and uut connections each fall back to the datastore connection when their own
        // is not configured. Both keys are always stored, and either may hold null if no
        // connection was built.
        Connection connection2 = MachLib.constructGenericConnection(this,
                "mach",
                2,
                "mach_connection");
        if (connection2 == null)
        {
            connection2 = connection;
        }
        generalStorage.put("mach_connection", connection2);
        connection2 = MachLib.constructGenericConnection(this,
                "uut",
                2,
                "uut_connection");
        if (connection2 == null)
        {
            connection2 = connection;
        }
        generalStorage.put("uut_connection", connection2);
    }

    /**
     * Get the current message level setting.
     * 
     * @return The current message level.
     * @see    #setMessageLevel(MachMessageLevel)
     */
    public MachMessageLevel getMessageLevel()
    {
        // The level is matched by identity against each MachMessageLevel's Level. A level set on
        // the logger by other means, with no matching constant, throws.
        for (MachMessageLevel mml : MachMessageLevel.values())
        {
            if (mml.getLevel() == log.getLevel())
            {
                return mml;
            }
        }
        throw new MachRuntimeException("Unable to find MachMessageLevel in the log object: " + log.getLevel());
    }

    /**
     * This method logs a MessageLevel, string pair for the log file.
     * 
     * @param level   This is a users' preference like SEVERE, ERROR, WARNING, FINE etc.
     * @param message This string is what goes into the log file.
     */
    public void log(Level level, String message)
    {
        // This early return skips the logger call for messages below the current level. The same
        // check appears in logMsg and isNotLogged.
        if (level.intValue() < log.getLevel().intValue())
        {
            // Do not format strings if user is only logging SEVERE.
            return;
        }
        log.log(level, message);
    }

    /**
     * Log a message using a resource bundle key. If the current log level based on the MessageLevel setting is
     * sufficiently high, the message is formatted and logged. Otherwise, nothing is done.
     * 
     * @param level   The message level
     * @param key     The name in the bundle
     * @param varargs Variable number of arguments that are inserted into the message
     * @see           Msg#getMsg(String, Object...)
     */
    public void logMsg(Level level, String key, Object... varargs)
    {
        if (level.intValue() < log.getLevel().intValue())
        {
            // Do not format strings if user is only logging SEVERE.
            return;
        }
        // Only messages that pass the level check are formatted and recorded in the diagnose
        // object. Filtered messages leave no trace there.
        String message = findMsg(key, varargs);
        machDiagnose.addLoggedMessage(level.toString(), message);
        log(level, message);
    }

    /**
     * Find (but do not log) a resource bundle key. The message is formatted with the supplied arguments.
     * 
     * <p>
     * This method will search through all registered bundles for the first appropriate value.
     * 
     * @param  key     The name in the bundle
     * @param  varargs Variable number of arguments that are inserted into the message
     * @return         The message corresponding to the key and arguments.
     * @see            Msg#getMsg(String, Object[])
     */
    public String findMsg(String key, Object... varargs)
    {
        String message = null;
        for (Msg msg : messageBundles)
        {
            message = msg.getMsg(key, varargs);
            // A result starting with "!!!" means the bundle lacks the key, so the next bundle is
            // tried. Bundles are searched in the order added, starting with the MachLib bundle
            // added in the constructor. If no bundle has the key, a fixed "not located" text is
            // returned instead of null.
            if (!message.startsWith("!!!"))
            {
                return message;
            }
        }
        return "Message for key '" + key + "' not located.";
    }

    /**
     * Get whether a particular message level is not loggable at the current message level.
     * 
     * <p>
     * Users of this method should avoid building Strings for logging if the message will not be logged. This method
     * allows users to easily avoid the extra work.
     * 
     * @param  level The message level to be tested
     * @return       Whether or a particular message level is not loggable at the current message level.
     */
    public boolean isNotLogged(Level level)
    {
        return level.intValue() < log.getLevel().intValue();
    }

    /**
     * Get the messages stored as a List<String>.
     * 
     * @return A List of messages, one message per entry.
     */
    public List<String> getMessages()
    {
        return handler.getMessages();
    }

    /**
     * Set the MessageLevel for logging more or less messages.
     * 
     * @param level The logging level.
     */
    public void setMessageLevel(MachMessageLevel level)
    {
        log.setLevel(level.getLevel());
    }

    /**
     * Clear the messages stored in memory.
     */
    public void clearMessages()
    {
        // close() on LocalHandler only empties the stored records. The handler stays attached and
        // keeps collecting.
        handler.close();
    }

    /**
     * Populates the type B uncertainty that is applied to the Racal statistic for Racal quantities.
     */
    void populateTypeBUncertainty()
    {
        // The class is constructed and initialized once. refresh() runs on every call.
        if (typeBUncertainty == null) // Will be null the first time
        {
            String typeBClassName = MachLib.getRequiredProperty("com.britenor.mach.type_b_uncertainty_class", properties);
            typeBUncertainty = (MachTypeBUncertainty)MachLib.constructObject(typeBClassName);
            typeBUncertainty.initialize(this); // Initialize the first time.
        }
        typeBUncertainty.refresh();
    }

    /**
     * Populates the partial delta X values for uncertainty computation.
     */
    void populatePartialDeltaX()
    {
        // This is created once. Unlike the type B uncertainty, later calls do nothing.
        if (deltaX == null) // Will be null the first time
        {
            String deltaXClassName = MachLib.getRequiredProperty("com.britenor.mach.partial_delta_x", properties);
            deltaX = (MachPartialDeltaX)MachLib.constructObject(deltaXClassName);
            deltaX.setMediator(this);
        }
    }

    /**
     * Writes any messages that have accumulated in the log handler to standard error.
     * 
     * @param header If non-null, it is printed before the messages as a heading.
     */
    public void writeMessages(String header)
    {
        List<String> messages = getMessages();
        if (messages == null || messages.size() == 0)
        {
            return;
        }
        if (header != null)
        {
            System.err.println(header);
        }
        for (String s : messages)
        {
            System.err.println(s);
        }
    } // end writeMessages()

    /**
     * Get the MachUnitsFactory instance for the running application.
     * 
     * @return The MachUnitsFactory instance.
     */
    public MachUnitsFactory getUnitsFactory()
    {
        return getDataStore().getUnitsFactory();
    }

    /**
     * Get the MachChannelFactory instance for the running application.
     * 
     * @return The MachChannelFactory instance.
     */
    public MachChannelFactory getChannelFactory()
    {
        return getDataStore().getChannelFactory();
    }

    /**
     * Get the MachParameterFactory instance for the running application.
     * 
     * @return The MachParameterFactory instance.
     */
    public MachParameterFactory getParameterFactory()
    {
        return getDataStore().getParameterFactory();
    }

    /**
     * Convert internal structure names to an instance name.
     * 
     * @param baseInternalName The base structure name.
     * @return                 The String containing the converted name.
     */
    public String convertInternalToInstance(String baseInternalName)
    {
        // The example uses the defaults, an empty prefix and "#": "a.b.c" becomes "a#b#c". The
        // separator is a replaceAll replacement string, so a "$" or "\" in it would be interpreted
        // rather than copied.
        return internalNamePrefix + baseInternalName.replaceAll("\\.", internalNameSeparator);
    }

    /**
     * Set the keywords used in the expression based on the names. Names may be either keywords, keywords with units, or
     * just units. The names may alternately be for internal structure attributes as well. These are put into the
     * keywords array as well using the MachNonValidatedKeyword class. The order of the elements corresponds to the order
     * of the name elements.
     * 
     * @param  mae        The MachAnalysisExpression class
     * @param  fullyValid Whether the evaluation should use validated expressions.
     * @return            Whether errors happened setting the keywords and units.
     */
    public boolean setExpressionNames(MachAnalysisExpression mae, boolean fullyValid)
    {
        boolean errors = false;
        String names[] = mae.getNames();
        // Builds one KeywordUnit per name, in the same order as getNames(). From the code,
        // tokens[0] is the keyword part and tokens[1] is the unit part, or null when there is
        // none. fullyValid is also passed to getKeyword as reportError, so unvalidated runs do not
        // log "keyword not found".
        MachAnalysisExpression.KeywordUnit keywordUnits[] = new MachAnalysisExpression.KeywordUnit[names.length];
        for (int i = 0; i < names.length; ++i)
        {
            String tokens[] = MachConfigurator.parseNameUnits(names[i]);
            MachKeyword expressionKeyword = getKeyword(tokens[0], fullyValid);
            if (expressionKeyword == null)
            {
                // Try looking for ending portion of internal structure key
                // name.
                String split[] = null;
                // The name is treated as an internal structure attribute when it contains the
                // configured separator (default "#") or a dot. String.split takes a regular
                // expression, so the separator is read as a regex here.
                if (tokens[0].contains(internalNameSeparator))
                {
                    split = tokens[0].split(internalNameSeparator);
                } else if (tokens[0].contains("."))
                {
                    split = tokens[0].split(".");
                }
                if (split != null)
                {
                    // It is, in fact, an internal structure attribute.
                    if (fullyValid)
                    {
                        // If validating, the keyword had better work. Cannot go on without it.
                        expressionKeyword = internalKeywordFactory.getKeyword(tokens[0]);
                        if (expressionKeyword == null)
                        {
                            // When validating, an unresolved internal keyword is logged and
                            // flagged, but processing continues. A KeywordUnit is still stored
                            // with a null keyword.
                            logMsg(Level.SEVERE, BAD_EXPRESSION_KEYWORD, mae.getExpressionString(), tokens[0]);
                            errors = true;
                        }
                    } else // Create a basic non-validated keyword because that will allow
                           // expressions to be created that work for a block config that exists
                           // in a config, but not on
                           // the developer's machine.
                    {
                        expressionKeyword = new MachNonValidatedKeyword(tokens[0]);
                    }
                } else // Just a units string.
                {
                    // The alias lookup uses the whole name, not tokens[0]. A matching alias gets a
                    // KeywordUnit built from the name alone, and the unit and compatibility checks
                    // are skipped.
                    if (MachAnalysisExpression.getAliases().containsKey(names[i]))
                    {
                        keywordUnits[i] = new MachAnalysisExpression.KeywordUnit(names[i]);
                        continue; // If found, go to the next name.
                    }
                    expressionKeyword = new MachNonValidatedKeyword(tokens[0]);
                }
            }
            MachUnit unit = null;
            if (tokens[1] != null)
            {
                unit = getUnitsFactory().getUnit(tokens[1]);
                // An unknown unit is reported whether or not a keyword was found.
                if (unit == null)
                {
                    logMsg(Level.SEVERE, BAD_EXPRESSION_UNITS, mae.getExpressionString(), names[i]);
                    errors = true;
                }
            }
            // Unit compatibility is checked only for channel keywords. Parameter, internal and
            // non-validated keywords accept any unit that parses.
            if (expressionKeyword != null && unit != null && expressionKeyword instanceof MachChannelKeyword
                    && !((MachChannelKeyword)expressionKeyword).isCompatible(unit))
            {
                logMsg(Level.SEVERE, INCOMPATIBLE_UNITS, mae.getExpressionString(), names[i]);
                errors = true;
            }
            keywordUnits[i] = new MachAnalysisExpression.KeywordUnit(expressionKeyword, unit);
        }
        // The return value is true when any error was logged. The keyword-unit array is set on the
        // expression in every case, even when errors occurred.
        mae.setKeywordUnits(keywordUnits);
        return errors;
    } // end setExpressionNames()

    /**
     * Adds a resource bundle to the preferred bundle list. Bundles earlier in the list are searched first.
     * 
     * @param msg The Msg instance with the resource bundle.
     */
    public void addMessageBundle(Msg msg)
    {
        messageBundles.add(msg);
    }

    /**
     * This call must happen when a data set changes or a data set is re-visited. It resets the scripting engine,
     * reloads the current data set and starts a new MachDiagnose object.
     * 
     * @return The new MachDiagnose object.
     */
    public MachDiagnose resetDiagnose()
    {
        // Setting the data set to null and then back to the same name forces it to reload, even
        // when the name has not changed.
        mse.reset();
        MachDataSetName mdsn = dataStore.getDataSetName();
        dataStore.setDataSet(null);
        dataStore.setDataSet(mdsn);
        machDiagnose = new MachDiagnose(machVersion);
        return machDiagnose;
    }

    /**
     * This call finds the keyword from any data store type for the client applications.
     * 
     * <p>
     * If MachSecurity is enabled, this method may return a null if permission to access a keyword is needed.
     * 
     * <p>
     * This method reports a warning message when keywords are not found.
     * 
     * @param  name A String that contains only the name of a keyword.
     * @return      <ul>
     *              <li>An MachKeyword object if the name was found in one of the keyword lists.
     *              <li>A null if the name was not found or permission was denied.
     *              </ul>
     */
    public MachKeyword getKeyword(String name)
    {
        return getKeyword(name, true);
    }

    /**
     * This call finds the keyword from any data store type for the client applications.
     * 
     * <p>
     * The channel, parameter, internal structure and unknown keyword factories are queried in that order. A null is
     * returned if the MachSecurity object's isKeywordAccessPermitted(MachKeyword, "Retrieve") method returns false
     * for the result.
     * 
     * @param  name        A String that contains only the name of a keyword.
     * @param  reportError Whether to report an error to the diagnostic message list if the keyword cannot be located.
     * 
     * @return             <ul>
     *                     <li>An MachKeyword object if the name was found in one of the keyword lists.
     *                     <li>A null if the name was not found or permission was denied.
     *                     </ul>
     */
    public MachKeyword getKeyword(String name, boolean reportError)
    {
        MachLib.checkForNull(name, MachLib.getMsg("MachKeywords.nullKeyword"));
        // Error messages are cleared at the start, so afterwards they reflect only this lookup.
        setErrorMessages(null);
        MachKeyword keyword = getChannelFactory().getKeyword(name);
        if (keyword == null)
        {
            // Any messages from the failed channel lookup are discarded, so a later parameter
            // match is not reported with channel errors.
            setErrorMessages(null); // Ignore the error messages.
            keyword = getParameterFactory().getKeyword(name);
            if (keyword == null) // Try an internal structure keyword.
            {
                keyword = getInternalKeywordFactory().getKeyword(name);
                if (keyword == null) // Try an unknown keyword. Keyword doesn't exist yet, but try caching results.
                {
                    keyword = getUnknownKeywordFactory().getKeyword(name);
                    if (keyword == null && reportError)
                    {
                        logMsg(Level.WARNING, "MachKeywords.keywordNotFound", name);
                    }
                }
            }
        }
        // Security is checked even when no factory found the keyword, so a null keyword also goes
        // through isKeywordAccessPermitted. A denial sets the access-denied message and returns
        // null. A caller cannot tell a denial from "not found" except through getErrorMessages.
        if (!getSecurity().isKeywordAccessPermitted(keyword, "Retrieve"))
        {
            setErrorMessages(MachLib.getMsg("MachKeywords.keywordAccessDenied"));
            return null;
        }
        return keyword;
    } // end public MachKeyword getKeyword()

    /**
     * Sets the UUT name in the configurator. If a coordinate is non-null, a UUT change is added to the list.
     * 
     * <p>
     * UUT changes can be removed by calling {@link #clearUUTChanges()}.
     * 
     * @param coordinate The coordinate at which the UUT name should change; can be null.
     * @param uutName    The name of the UUT.
     * @see              #addParameterChange(MachDataSetCoordinate, List)
     * @see              MachConfigurator#setUUT(String)
     */
    public void setUUT(MachDataSetCoordinate coordinate, String uutName)
    {
        // The configurator always switches UUT immediately. A change is queued for a coordinate
        // only when one is given.
        configurator.setUUT(uutName);
        if (coordinate != null) // Record the UUT change at this coordinate.
        {
            uutChanges.add(new MachUUTChange(coordinate, uutName));
        }
    }

    /**
     * Clear all UUT changes that were requested at particular coordinates. Scripts can have access to and make changes
     * to the list of changes.
     * 
     * @see #setUUT(MachDataSetCoordinate, String)
     */
    public void clearUUTChanges()
    {
        uutChanges.clear();
    }

    /**
     * Add a parameter change for a given coordinate. Changes within scripts should be buffered up, and only added at
     * the end of a script execution.
     * 
     * <p>
     * Parameter changes can be removed by calling {@link #clearParameterChanges()}.
     * 
     * @param coordinate      The coordinate at which the parameters should change; can be null.
     * @param parameterValues The list of values to set.
     * @see                   #setUUT(MachDataSetCoordinate, String)
     */
    public void addParameterChange(MachDataSetCoordinate coordinate, List<MachParameterValue> parameterValues)
    {
        // The coordinate may be null. The change is appended as given, with no merging of
        // duplicates.
        parameterChanges.add(new MachParameterChange(coordinate, parameterValues, this));
    }

    /**
     * Clear the parameter changes.
     */
    public void clearParameterChanges()
    {
        parameterChanges.clear();
    }

    /**
     * Clears the stored uncertainty entries. Since the entries can keep a large history of values, clearing them
     * between analysis calls may save memory.
     * 
     * @see #addUncertaintyEntry(MachUncertaintyEntry)
     */
    public void clearUncertaintyEntries()
    {
        uncertaintyEntries.clear();
    }

    /**
     * Add an uncertainty entry to the stored list. The list of entries can be cleared using
     * {@link #clearUncertaintyEntries()}.
     * 
     * @see #clearUncertaintyEntries()
     * @param uee the uncertainty entry to store
     */
    public void addUncertaintyEntry(MachUncertaintyEntry uee)
    {
        uncertaintyEntries.add(uee);
    }

    /**
     * Update the data store. The properties instance needs to be updated already for this to work. Once the properties
     * instance has been updated, call this method to create a new MachDataStore instance.
     * 
     * @param  dataStoreName The data store name.
     */
    public void updateDataStore(String dataStoreName)
    {
        // This only rebuilds the data store from the current properties. The configurator,
        // quantity types and internal keyword factory keep their existing instances. Callers must
        // update the properties before calling.
        MachLib.getRequiredProperty("com.britenor.mach.data_store_class", properties);
        dataStore = (MachDataStore)MachLib.constructObject(MachLib.getRequiredProperty(DATA_STORE_CLASS,
                properties));
        dataStore.initialize(properties, this);
        valueSources = dataStore.getValueSources();
    }

    /**
     * Change the data store. Loads the Properties instance with the appropriate attributes for the requested data store
     * and then creates a new MachDataStore instance, MachConfigurator instance, MachQuantityTypes, and
     * MachInternalFactory.
     * 
     * @param  dataStoreName The data store name.
     */
    public void changeDataStore(String dataStoreName)
    {
        // The order matters here. The properties must be rewritten first, because the new data
        // store class and its settings are read from them. The configurator is rebuilt with the
        // stored tag name applied again. Quantity types are initialized before the units factory
        // fills in its internal quantity types and units.
        changeDataStore(dataStoreName, getProperties());
        dataStore = (MachDataStore)MachLib.constructObject(MachLib.getRequiredProperty(DATA_STORE_CLASS,
                properties));
        dataStore.initialize(properties, this);
        valueSources = dataStore.getValueSources();
        configurator = new MachConfigurator();
        configurator.initialize(this, configurationIO);
        configurator.setTag(tagName);
        quantityTypes = new MachQuantityTypes();
        quantityTypes.initialize(this, configurationIO);
        getUnitsFactory().populateInternalQuantityTypes(this);
        getUnitsFactory().populateInternalUnits(this);
        internalKeywordFactory = new MachInternalFactory();
        internalKeywordFactory.initialize(properties, this);
    } // end changeDataStore()

    /**
     * Reads the data store configuration file once, at start-up. Lines are trimmed, and blank
     * lines and lines starting with "#" are dropped, so later lookups match on trimmed text. If
     * the file cannot be read, the process exits with status 7.
     */
    private void initializeDataStoreConfiguration(String configsFile)
    {
        List<String> tempLines = null;
        try
        {
            tempLines = Files.readAllLines(Paths.get(configsFile), Charset.defaultCharset());
        } catch (IOException e)
        {
            e.printStackTrace(); // TODO: Come up with a strategy for handling this.
            System.exit(7);
        }
        configLines = new ArrayList<>(tempLines.size());
        for (String s : tempLines)
        {
            String trim = s.trim();
            if (trim.isEmpty() || trim.startsWith("#")) // Is a comment or white space?
            {
                continue;
            }
            configLines.add(trim);
        }
        // Stores the index of the first line after the "%AllKeys" marker. Each later
        // changeDataStore call clears the keys listed in that section, so the marker must exist or
        // the process exits in locateIndex.
        allKeysStartIndex = locateIndex("%AllKeys");
    }

    /**
     * Change data store configuration attributes. Remove relevant previous configuration for the old data store. Look
     * up the appropriate section and load the requested attributes.
     * 
     * @param dataStoreName The data store name.
     * @param properties    The instance in which to reset the data store.
     */
    public void changeDataStore(String dataStoreName, Properties properties)
    {
        // The %AllKeys section runs until the next line starting with "%". Every key it lists is
        // removed first, so a key set by the previous data store cannot carry over when the new
        // section leaves it out.
        for (int i = allKeysStartIndex; i < configLines.size() && !configLines.get(i).startsWith("%"); ++i)
        {
            properties.remove(configLines.get(i));
        }
        // Copies the requested section, up to the next "%" line, into the properties. For example,
        // the lines "%DS1", "a 1" and "b x y" give a = "1" and b = "x y". Only the first space
        // splits key from value, and a line with no space gives the key an empty value.
        for (int i = locateIndex("%" + dataStoreName); i < configLines.size() && !configLines.get(i).startsWith("%"); ++i)
        {
            int blankIndex = configLines.get(i).indexOf(" ");
            if (blankIndex < 0)
            {
                properties.put(configLines.get(i), "");
            } else
            {
                // Space separates variable from its value.
                properties.put(configLines.get(i).substring(0, blankIndex), configLines.get(i).substring(blankIndex + 1));
            }
        }
    }

    /**
     * Find requested index in the configuration data store configs file. If not located, the program exits.
     * 
     * @param  key The key to locate.
     * @return     The index of the line following the key.
     */
    private int locateIndex(String key)
    {
        // Matching is exact against the trimmed line, so "%DS1" does not match "%DS1 extra". The
        // returned index points past the marker, so callers start reading the section body
        // directly.
        int i;
        for (i = 0; i < configLines.size(); ++i)
        {
            if (configLines.get(i).equals(key))
            {
                break;
            }
        }
        // An unknown marker ends the process with status 7. No exception is thrown, so callers
        // never see a missing section.
        if (i >= configLines.size()) // Did not locate, exit.
        {
            System.err.println("Throw exception - " + key + "not located.");
            System.exit(7);
        }
        return i + 1;
    }

    /**
     * Returns the configuration instance for loading configuration from the test program.
     * 
     * @return The MachConfigurationIO instance.
     */
    public MachConfigurationIO getConfigurationIO()
    {
        return configurationIO;
    }

    /**
     * Returns the MachConfigurator object for the system. Changing the MachConfigurator instance is unusual although
     * there are certainly conditions where that might be necessary. Add a call to setConfigurator() to set it up.
     * 
     * @return the MachConfigurator object in use. This can be used to set the UUT or load a new object, for instance.
     */
    public MachConfigurator getConfigurator()
    {
        return configurator;
    }

    /**
     * Sets the MachConfigurator instance.
     * 
     * @param configurator The MachConfigurator instance.
     */
    public void setConfigurator(MachConfigurator configurator)
    {
        this.configurator = configurator;
    }

    /**
     * Returns the MachDataStore instance.
     * 
     * @return The MachDataStore instance.
     */
    public MachDataStore getDataStore()
    {
        return dataStore;
    }

    /**
     * Get the MachLicensedFeatures class object.
     * 
     * @return The MachLicensedFeatures instance.
     */
    public MachLicensedFeatures getLicensedFeatures()
    {
        return licensedFeatures;
    }

    /**
     * Get the permanent overrides mechanism.
     * 
     * @return The permanent overrides mechanism.
     */
    public MachOverrides getPermanentOverrides()
    {
        return permanentOverrides;
    }

    /**
     * Get the temporary overrides mechanism.
     * 
     * @return The temporary overrides mechanism.
     */
    public MachOverrides getTemporaryOverrides()
    {
        return temporaryOverrides;
    }

    /**
     * Get the inline overrides mechanism.
     * 
     * @return The inline overrides mechanism.
     */
    public MachOverrides getInlineOverrides()
    {
        return inlineOverrides;
    }

    /**
     * Get the recalculation overrides mechanism.
     * 
     * @return The recalculation overrides mechanism.
     */
    public MachOverrides getRecalcOverrides()
    {
        return recalcOverrides;
    }

    /**
     * Get the security mechanism.
     * 
     * @return The security mechanism.
     */
    public MachSecurity getSecurity()
    {
        return security;
    }

    /**
     * Get the internal structure keyword factory.
     * 
     * @return The internal structure keyword factory.
     */
    public MachInternalFactory getInternalKeywordFactory()
    {
        return internalKeywordFactory;
    }

    /**
     * Get the uncertainty deltaX interface.
     * 
     * @return The deltaX interface.
     */
    public MachPartialDeltaX getDeltaX()
    {
        return deltaX;
    }

    /**
     * Get the quantity types factory.
     * 
     * @return The quantity types factory.
     */
    public MachQuantityTypes getQuantityTypes()
    {
        return quantityTypes;
    }

    /**
     * Get the value source information.
     * 
     * @return The value source information.
     */
    public MachValueSources getValueSources()
    {
        return valueSources;
    }

    /**
     * Get the general storage mechanism.
     * 
     * @return The general storage mechanism.
     */
    public Map<String, Object> getGeneralStorage()
    {
        return generalStorage;
    }

    /**
     * Get the available data set attributes.
     * 
     * @return The available data set attributes.
     */
    public Map<String, MachAvailableAttribute> getDataSetInfoAttributes()
    {
        return dataSetInfoAttributes;
    }

    /**
     * Get the coordinate attributes.
     * 
     * @return The coordinate attributes.
     */
    public Map<String, MachAvailableAttribute> getCoordinateAttributes()
    {
        return coordinateAttributes;
    }

    /**
     * Get the value attributes.
     * 
     * @return The value attributes.
     */
    public Map<String, MachAvailableAttribute> getValueAttributes()
    {
        return valueAttributes;
    }

    /**
     * Get the Properties instance.
     * 
     * @return The Properties instance.
     */
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Get the globals for the package set.
     * 
     * @return The globals for the package set.
     */
    public MachGlobals getGlobals()
    {
        return globals;
    }

    /**
     * Set the globals for the package set.
     * 
     * @param globals The globals variable.
     */
    public void setGlobals(MachGlobals globals)
    {
        this.globals = globals;
    }

    /**
     * Get the error messages.
     * 
     * @return The error messages.
     */
    public String getErrorMessages()
    {
        return errorMessages;
    }

    /**
     * Set the error messages.
     * 
     * @param errorMessages The error messages.
     */
    public void setErrorMessages(String errorMessages)
    {
        this.errorMessages = errorMessages;
    }

    /**
     * Get the current implementation information.
     * 
     * @return The current implementation information.
     */
    public String getImplementation()
    {
        return implementation;
    }

    /**
     * Get the internal naming prefix for the keywords.
     * 
     * @return The internal naming prefix for the keywords.
     */
    public String getInternalNamePrefix()
    {
        return internalNamePrefix;
    }

    /**
     * Get the separator between the internal naming parts.
     * 
     * @return The separator between the internal naming parts.
     */
    public String getInternalNameSeparator()
    {
        return internalNameSeparator;
    }

    /**
     * Get the package set name for the package set in use.
     * 
     * @return The package set name for the package set in use.
     */
    public String getPackageSet()
    {
        return packageSet;
    }

    /**
     * Set the tag name.
     * 
     * @param tagName The tag name.
     */
    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }

    /**
     * Get the diagnose object.
     * 
     * @return The diagnose object.
     */
    public MachDiagnose getMachDiagnose()
    {
        return machDiagnose;
    }

    /**
     * Get the application information.
     * 
     * @return The application information.
     */
    public MachApplicationInformation getApplicationInformation()
    {
        return applicationInformation;
    }

    /**
     * Set the application information.
     * 
     * @param applicationInformation The application information.
     */
    public void setApplicationInformation(MachApplicationInformation applicationInformation)
    {
        this.applicationInformation = applicationInformation;
    }

    /**
     * Get the scripting engine.
     * 
     * @return The scripting engine.
     */
    public MachScriptingEngine getMse()
    {
        return mse;
    }

    /**
     * Get the sandbox object generator.
     * 
     * @return The sandbox object generator.
     */
    public PopulateSandboxUut getSandboxObjectGenerator()
    {
        return sandboxObjectGenerator;
    }

    /**
     * Get any UUT changes that have been queued up.
     * 
     * @return The UUT changes that have been queued up.
     */
    public List<MachUUTChange> getUutChanges()
    {
        return uutChanges;
    }

    /**
     * Get the parameter changes for the queue.
     * 
     * @return The parameter changes for the queue.
     */
    public List<MachParameterChange> getParameterChanges()
    {
        return parameterChanges;
    }

    /**
     * Get the amount of time required for the previous data extraction.
     * 
     * @return The amount of time required for the previous data extraction.
     */
    public long getExtractionTime()
    {
        return extractionTime;
    }

    /**
     * Set the extraction time.
     * 
     * @param extractionTime The extraction time.
     */
    public void setExtractionTime(long extractionTime)
    {
        this.extractionTime = extractionTime;
    }

    /**
     * Get the uncertainty entries for RSEU and other uncertainty calculations.
     * 
     * @return The uncertainty entries for RSEU and other uncertainty calculations.
     */
    public List<MachUncertaintyEntry> getUncertaintyEntries()
    {
        return uncertaintyEntries;
    }

    /**
     * Get the factory for {@link MachNonValidatedKeyword} objects.
     * 
     * @return The factory for {@link MachNonValidatedKeyword} objects.
     */
    public MachUnknownKeywordFactory getUnknownKeywordFactory()
    {
        return unknownKeywordFactory;
    }

    /*******************************************************************************************************************
     ******************************************************************************************************************
     * Helper Classes
     *******************************************************************************************************************
     ******************************************************************************************************************/

    /**
     * Local Handler to wrap around our special message list.
     */
    private static class LocalHandler extends Handler
    {
        private List<LogRecord> records = new ArrayList<LogRecord>();

        LocalHandler()
        {
        }

        @Override
        public void close()
        {
            records.clear();
        }

        @Override
        public void flush()
        {
        }

        @Override
        public void publish(LogRecord record)
        {
            // Every record that passes the logger level is kept until clearMessages. There is no
            // size limit.
            records.add(record);
        }

        /**
         * Return the messages list.
         * 
         * @return The copy of the list of messages.
         */
        private List<String> getMessages()
        {
            // A multi-line message becomes several entries, one per line. The caller gets a new
            // list each time, so changing it does not affect the stored records.
            List<String> messages = new ArrayList<String>(2 * records.size());
            for (LogRecord lr : records)
            {
                for (String s : lr.getMessage().split("\n"))
                {
                    messages.add(s);
                }
            }
            return messages;
        }

    } // end class LocalHandler

} // end class MachMediator
