/*
 * Records, as an XML DOM, which keywords, equations, ports, components, modules, unit conversions,
 * uncertainty steps and script results one calculation run used, then writes the record as XML and
 * as stylesheet-rendered output. The order of calls matters: initialize() creates the Document and
 * its Diagnose root, and populateNameMaps() loads the internal/external keyword maps, without
 * which addKeyword and addKeywordEquation return at once. During evaluation the add methods either
 * append to section elements held outside the tree or stage keywords in keywordsToAdd and
 * failedKeywordsMap. finish() writes the staged keywords, builds port entries from the coordinate
 * data, attaches the sections to the root and calls merge() to wrap the unit and UUT dumps with
 * this record under one new root. write() then validates against an XSD and writes the files; most
 * mutators ignore calls made before initialize() or after finish().
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.calcs.uncertainty.Inputs;
import com.britenor.pam.calcs.uncertainty.MUAInstance;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates an XML and corresponding HTML flextier showing the structure of the Calculations used in a specific instantiation
 * of a System and Dataset.  This is to assist in learning what Calculations and Dependencies are being used.
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachDiagnose
{
    // Dump the configuration
    private Document doc;
    /**
     * Root of this run's record; its being non-null is what the guards in nearly every method
     * treat as "initialized".
     */
    private Element diagnose;
    /**
     * Section elements such as this one are created on first use and kept outside the tree;
     * finish() attaches the non-null ones to the root in a fixed order, which fixes their order in
     * the output.
     */
    private Element keywords;
    private Element ports;
    private Element components;
    private Element modules;
    private Element unitConversions;
    /**
     * Holds one FailedKeyword entry per keyword written out with a Failure status in
     * addKeywordToOutput.
     */
    private Element failedKeywords;
    private Element loggerMessages;
    private Element spcPartials;
    private Element spcCalculations;
    /**
     * Pending Required section: it collects calculation parts until addSPCCalculation with a
     * non-null sum moves it under that calculation and clears it.
     */
    private Element spcRequired;
    private Element muaInstances;
    /**
     * Pending Contributors section: it collects contributors until the next addMuaInstance moves
     * it under that instance and clears it.
     */
    private Element muaContributors;
    private Element portMappings;
    private Element spcGroup;
    /**
     * Keywords that passed validation, staged until finish(); keyed by keyword object, so a later
     * add for the same keyword replaces the earlier entry.
     */
    private Map<MachKeyword,DiagnoseKeyword> keywordsToAdd;
    /**
     * Keyword most recently passed to the private addKeyword or set by setTopKeyword; finish()
     * writes its name as RootKeyword and uses it to find a diagram, and addConversion falls back
     * to its name.
     */
    private MachKeyword lastAdded;
    private MachMediator mediator;
    /**
     * Port elements keyed by the keyword prefix, so all keywords of one port share a single Port
     * element.
     */
    private Map<String,Element> portNameToElement;
    /**
     * Port keywords already recorded as states; finish() builds a State entry for each one.
     */
    private Set<MachInternalKeyword> addedPortState;
    /**
     * Port keywords already recorded as properties; finish() builds a Property entry for each one.
     */
    private Set<MachInternalKeyword> addedPortProperty;
    private Set<Module> moduleSet;
    /**
     * Maps a component name (the virtual name up to its first "@", when one exists) to that
     * component's ModuleNames element, so module names can be added to it later.
     */
    private Map<String,Element> componentMap;
    /**
     * Coordinate data that buildPort reads port values from; setMCD keeps the first non-null value
     * given.
     */
    private MachCoordinateData mcd;
    /**
     * Internal-to-external keyword map gathered from every component calculation by
     * populateNameMaps; it stays null until then.
     */
    private Map<MachInternalKeyword,MachKeyword> externalNameMap;
    /**
     * External-to-internal keyword map; while it is null, keyword recording is skipped.
     */
    private Map<MachKeyword,MachInternalKeyword> internalNameMap;
    private boolean finished;
    /**
     * Maps a port keyword's name to the state or property description given for it; buildPort and
     * addKeywordToOutput both read it as a description.
     */
    private Map<String,String> portNameDescription;
    /**
     * Keyword names that already have a unit conversion; only the first conversion per keyword is
     * recorded.
     */
    private Set<String> conversionSet;
    /**
     * Copy of the configurator's component calculation list, searched for expressions and
     * descriptions when a keyword lacks them.
     */
    private List<MachComponentCalculations> lmcc;
    /**
     * Keywords used by coded (non-expression) keywords, keyed by the coded keyword's name; used
     * when no expression keywords are known.
     */
    private Map<String,List<String>> codeUsedKeywords;
    /**
     * Keywords whose evaluation produced no value, keyed by name; finish() writes out those that
     * never succeeded later.
     */
    private Map<String,DiagnoseKeyword> failedKeywordsMap;
    
    /**
     * Element and text names shared by several sections of the output.
     */
    private static final String CHANNEL = "Channel";
    private static final String DESCRIPTION = "Description";
    private static final String EQUATION = "Equation";
    private static final String EXP_KEYWORD = "ExpressionKeyword";
    private static final String EXP_KEYWORDS = "ExpressionKeywords";
    private static final String EXTERNAL_NAME = "ExternalName";
    private static final String INTERNAL_NAME = "InternalName";
    private static final String KEYWORD = "Keyword";
    private static final String NAME = "Name";
    private static final String PARAMETER = "Parameter";
    private static final String PORT_VALUES = "PortValues";
    private static final String QUANTITY_TYPE = "QuantityType";
    private static final String SENSITIVITY = "Sensitivity";
    private static final String STATUS = "Status";
    private static final String STATUS_SUCCESS = "Success";
    private static final String UNITS = "Units";
    private static final String VALUE = "Value";
    private static final String X_KEYWORD = "X";
    private static final String Y_KEYWORD = "Y";

    /**
     * Classpath resource the document is validated against in write().
     */
    private static final String XSD_FILE = "com/britenor/mach/complete_mach_diagnose.xsd";
    /**
     * Classpath schema handed to the unit dump in merge().
     */
    private static final String UNIT_XSD = "com/britenor/mach/units.xsd";
    
    /**
     * Selects the verbose stylesheet instead of the language stylesheet in write().
     */
    private boolean verbose;
    /**
     * Passed to the UUT dump in merge().
     */
    private String diagramDirectory;
    
    /**
     * Level and message strings joined together, so a message is logged only once at each level.
     */
    Set<String> logged = new HashSet<String>();
    
    /**
     * Key resolved by MachLib.getMsg in write(); the annotation holds the stylesheet path used for
     * the normal output.
     */
    @I18NMessage("diagnose/combined_mach_diagnose.xsl")
    public static final String STYLESHEET_LANG = "MachDiagnose.languageStylesheet";
    /**
     * Key resolved by MachLib.getMsg in write() when verbose output is requested.
     */
    @I18NMessage("diagnose/combined_mach_diagnose_verbose.xsl")
    public static final String STYLESHEET_VERBOSE = "MachDiagnose.languageStylesheetVerbose";
    
    /**
     * Written as the Version element and passed to both dumps in merge().
     */
    private String machVersion;

    /**
     * Only stores the version; nothing is recorded until initialize() builds the document.
     */
    protected MachDiagnose(String machVersion)
    {
        this.machVersion = machVersion;
    }
    
    /**
     * Only the first call takes effect: once the root exists or finish() has run, later calls
     * return without changing anything, so the first system and dataset are kept.
     */
    public void initialize(String system, String dataset, String coordinates,
        MachMediator mediator, boolean verbose, String diagramDirectory)
    {
        if(finished || diagnose != null)
        {
            return;
        }
        
        // System, dataset, coordinates and mediator are required; verbose and diagramDirectory are
        // only stored.
        if((system == null)
        ||(dataset == null)
        ||(coordinates == null)
        ||(mediator == null))
        {
            throw new MachRuntimeException(
                "Mach diagnose has been initialized with garbage information.");
        }
        
        try
        {
            // Builds an empty DOM Document through the standard JAXP factory; a configuration
            // failure is wrapped in a MachRuntimeException.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
        }
        catch(ParserConfigurationException ex)
        {
            throw new MachRuntimeException("Failed to create a new DOM Parser.", ex);
        }
        
        // Fresh staging collections are created here, so every add method that passes the
        // initialization guard can use them without null checks.
        keywordsToAdd = new HashMap<MachKeyword,DiagnoseKeyword>();
        addedPortState = new HashSet<MachInternalKeyword>();
        addedPortProperty = new HashSet<MachInternalKeyword>();
        portNameToElement = new HashMap<String,Element>();
        lastAdded = null;
        moduleSet = new HashSet<Module>();
        componentMap = new HashMap<String,Element>();
        finished = false;
        conversionSet = new HashSet<String>();
        portNameDescription = new HashMap<String,String>();
        codeUsedKeywords = new HashMap<String,List<String>>();
        // The root element is created without a parent and then made the document element; header
        // values follow directly under it.
        diagnose = MachLib.append(null, "Diagnose", null, doc);
        doc.appendChild(diagnose);
        MachLib.append(diagnose, "Version", machVersion, doc);
        MachLib.append(diagnose, "System", system, doc);
        MachLib.append(diagnose, "Dataset", dataset, doc);
        MachLib.append(diagnose, "Coordinate", coordinates, doc);
        this.mediator = mediator;
        // Placeholder keyword with empty names, so finish() and addConversion have a name to read
        // even when no keyword is ever recorded.
        lastAdded = new MachInternalKeyword("", "", "", "", null, mediator, null);
        this.verbose = verbose;
        this.diagramDirectory = diagramDirectory;
        failedKeywordsMap = new HashMap<String,DiagnoseKeyword>();
    }
    
    // Separate this out as once we retrieve the MachCoordinateData we should not start adding keywords.
    public void setMCD(MachCoordinateData mcd)
    {
        if(this.mcd == null)
        {
            this.mcd = mcd;
        }
    }
    
    /**
     * Runs at most once, and only after initialize() and once the mediator has a configurator;
     * until then addKeyword, addKeywordEquation and setTopKeyword do nothing.
     */
    public void populateNameMaps()
    {
        if(diagnose == null || finished)
        {
            return;
        }
        if((externalNameMap == null) && (mediator != null)
        && (mediator.getConfigurator() != null))
        {
            externalNameMap = new HashMap<MachInternalKeyword,MachKeyword>();
            internalNameMap = new HashMap<MachKeyword,MachInternalKeyword>();
            List<MachComponentCalculations> lmcc = mediator.getConfigurator()
                .getComponentCalculations();
            // putAll merges each calculation's mappings in list order, so when two calculations
            // map the same keyword the later one's entry is kept.
            for(MachComponentCalculations mcc : lmcc)
            {
                externalNameMap.putAll(mcc.getInternalMappings());
                internalNameMap.putAll(mcc.getExternalMappings());
            }
            // The list is copied, so later changes to the configurator's list do not change which
            // calculations are searched here.
            this.lmcc = new ArrayList<MachComponentCalculations>(lmcc);
        }
    }

    /**
     * Appends to any list already held for the coded keyword. For example, calls with
     * ("A","x","y") and then ("A","y") leave [x, y, y], and addKeywordToOutput writes x and y once
     * each.
     */
    public void addCodeUsedKeyword(String codeKeyword, String... keywords)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        List<String> list = codeUsedKeywords.get(codeKeyword);
        if(list == null)
        {
            list = new ArrayList<String>();
        }
        list.addAll(Arrays.asList(keywords));
        codeUsedKeywords.put(codeKeyword, list);
    }

    /**
     * Called only from finish(), before finished is set, so port children are built from the
     * recorded port keywords.
     */
    private void buildPort(MachInternalKeyword mik, String elementName,
        String parentName)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        // The coordinate data must have been set, because each port value is read from it.
        if((mik == null) || (mik.getName() == null) || (mcd == null))
        {
            throw new MachRuntimeException(
                "Invalid port information was provided to mach diagnose");
        }
        
        // Called with an empty description, so the port's existing Description is kept, or an
        // empty one is written if the port is new.
        Element values = addPort(mik, "");
        // Reuses the States or Properties child when an earlier keyword of the same port already
        // created it.
        Element states = MachLib.getChild(values, parentName);
        if(states == null)
        {
            states = MachLib.append(null, parentName, null, doc);
        }
        // The external name is optional; the internal name is always written.
        MachKeyword mk = externalNameMap.get(mik);
        MachKeywordValue mkv = mcd.getValue(mik);
        Element state = MachLib.append(null, elementName, null, doc);
        MachLib.append(state, INTERNAL_NAME, mik.getName(), doc);
        if((mk != null) && (mk.getName() != null))
        {
            MachLib.append(state, EXTERNAL_NAME, mk.getName(), doc);
        }
        // A Value element is written only for numeric values, rounded to six significant digits;
        // the unit name is written when present.
        if(mkv.getValue() != null)
        {
            if(mkv.getValue().getDoubleValue() != null)
            {
                MachLib.append(state, VALUE, MachLib.toSignificantDigits(mkv
                    .getValue().getDoubleValue(), 6), doc);
            }
            if(mkv.getValue().getUnit() != null)
            {
                if(mkv.getValue().getUnit().getName() != null)
                {
                    MachLib.append(state, UNITS, mkv.getValue().getUnit()
                        .getName(), doc);
                }
            }

        }
        // The quantity type is read without a null check, so the coordinate data must return a
        // value whose keyword has one.
        MachLib.append(state, QUANTITY_TYPE, mkv.getKeyword()
            .getQuantityType().getName(), doc);
        String description = portNameDescription.get(mik.getName());
        if(description != null)
        {
            MachLib.append(state, DESCRIPTION, description, doc);
        }
        states.appendChild(state);
        // Appending a group that is already a child moves it to the end in DOM, so each group
        // still appears only once.
        values.appendChild(states);
    }
    
    /**
     * The first string describes the port and is used only when its Port element is first created;
     * the second describes this state.
     */
    public void addPortState(MachInternalKeyword mik, String description, 
        String stateDescription)
    {
        // This is a string that will hold the description of the state
        // that is specified by the port.
        addPortValue(mik, description, stateDescription, addedPortState);
    }
    
    /**
     * Same as addPortState, except the keyword is tracked as a property and built as a Property
     * entry in finish().
     */
    public void addPortProperty(MachInternalKeyword mik, String description, 
        String propertyDescription)
    {
        // This is a string that will hold the description of the property
        // that is specified by the port.
        addPortValue(mik, description, propertyDescription, addedPortProperty);
    }
    
    /**
     * Registers a port keyword once per tracking set; buildPort reads its value later, when
     * finish() runs.
     */
    private void addPortValue(MachInternalKeyword mik, String portDescription, 
        String description, Set<MachInternalKeyword> added)
    {
        if(diagnose == null || finished)
        {
            return;
        }

        // Repeats are ignored, so the first description recorded for a keyword is kept.
        if(added.contains(mik))
        {
            // We have already added this port value.
            return;
        }
        
        if((mik == null) || (mik.getQuantityType() == null))
        {
            throw new MachRuntimeException(
                "Port provided had bad values associated with it");
        }
        
        // Ensures the port element exists before the keyword is tracked, so buildPort's addPort
        // lookup finds it.
        addPort(mik, portDescription);
        added.add(mik);
        // Keyed by name only, so two keywords sharing a name share one description, and the later
        // call wins.
        portNameDescription.put(mik.getName(), description);
    }
    
    /**
     * Returns the PortValues element of the port identified by the keyword's prefix, creating the
     * Port with name, component, empty PortValues and description the first time the prefix is
     * seen.
     */
    private Element addPort(MachInternalKeyword mik, String description)
    {
        if(diagnose == null || finished)
        {
            return null;
        }
        
        // The prefix and the components of the name must all be present, because the Port element
        // is keyed and labelled by them.
        if((mik == null) || (mik.getName3() == null)
        || (mik.getComponentName() == null) || (mik.getName2() == null))
        {
            throw new MachRuntimeException(
                "Provied port had bad keyword information associated with it.");
        }
        
        if(ports == null)
        {
            ports = doc.createElement("Ports");
        }
        
        String prefix = mik.getPrefix();
        Element port = portNameToElement.get(prefix);
        // The description is written only when the port is first created; later calls for the same
        // prefix do not change it.
        if(port == null)
        {
            port = MachLib.append(ports, "Port", null, doc);
            MachLib.append(port, "Name", prefix, doc);
            MachLib.append(port, "ComponentName", mik.getComponentName(), doc);
            MachLib.append(port, "PortValues", null, doc);
            MachLib.append(port, "Description", description, doc);
            portNameToElement.put(prefix, port);
        }
        return MachLib.getChild(port, PORT_VALUES);
    }
    
    public void addKeyword(MachKeywordValue mkv)
    {
        // Passes no expression keywords, so addKeywordToOutput looks up the keyword's expression
        // in the component calculations.
        addKeyword(mkv, null);
    }
    
    /**
     * Turns an evaluated keyword value into the name, units, description and type to record,
     * translating between internal and external forms through the name maps.
     */
    public void addKeyword(MachKeywordValue mkv, String[] expressionKeywords)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        // In some cases (such as attempting to add code keywords) the mapping may not exist.
        // So don't even try to run the diagnostics if this is the case
        if (null == internalNameMap)
        {
            return;
        }
        
        if((mkv == null) || (mkv.getKeyword() == null) 
        || (mkv.getKeyword().getName() == null))
        {
            mediator.logMsg(Level.WARNING, 
                    "Bad keyword value associated with keyword insertion.");
            return;
        }
        
        // A missing quantity type becomes an empty string here, so the later validation in the
        // private addKeyword does not reject the keyword.
        String quantityType = (mkv.getKeyword().getQuantityType() != null) 
            ? mkv.getKeyword().getQuantityType().getName() : "";
        MachValue mv = mkv.getValue();
        // A numeric value becomes six significant digits, otherwise the string value is used; with
        // neither, value stays null and the keyword is staged as a failure.
        String value = null;
        if((mv != null) && (mv.getDoubleValue() != null))
        {
            value = MachLib.toSignificantDigits(mv.getDoubleValue(), 6);
        }
        else if((mv != null) && (mv.getStringValue() != null))
        {
            // Check for string value.  This is used, for example, when an expression is comparing
            // a string such as a specified frequency versus the actual frequency keyword.  So
            // we will add this as a keyword with a string value.
            value = mv.getStringValue();
        }

        // Units come from the value if it has one, otherwise from the quantity type's coherent
        // unit, otherwise they are empty.
        String units;
        if((mkv.getValue() != null) && (mkv.getValue().getUnit() != null))
        {
            units = mkv.getValue().getUnit().getName();
        }
        else if (null != mkv.getKeyword().getQuantityType())
        {
            units = mkv.getKeyword().getQuantityType().getCoherentUnit().getName();
        }
        else
        {
            units = "";
        }
        String moduleComponent = "";
        MachKeyword mk = null;
        MachInternalKeyword mik = null;
        // An internal keyword looks up its external form; any other keyword type fails the cast,
        // and its internal form is looked up instead.
        try
        {
            mik = (MachInternalKeyword)mkv.getKeyword();
            mk = externalNameMap.get(mik);
        }
        catch(ClassCastException ex)
        {
            mik = internalNameMap.get(mkv.getKeyword());
            mk = mkv.getKeyword();
        }
        // With no internal mapping, a placeholder with empty names supplies the component name and
        // description.
        if(mik == null)
        {
            mik = new MachInternalKeyword("", "", "", "", null, 
                mediator, null);
        }
        moduleComponent = mik.getComponentName();
        setMCD(null);
        String externalName = null;
        // The internal description is preferred; the external one is used only when that is null
        // or empty.
        String description = mik.getDescription();
        String type = null;
        if(mk != null)
        {
            externalName = mk.getName();
            if((description == null) || (description.isEmpty()))
            {
                description = mk.getDescription();
            }
            // Only channel and parameter keywords get a type; any other external keyword leaves it
            // null.
            if(mk instanceof MachChannelKeyword)
            {
                type = CHANNEL;
            }
            else if(mk instanceof MachParameterKeyword)
            {
                type = PARAMETER;
            }
        }
        MachValueSources.MachValueSource vs = (mv == null) ? null : mv.getValueSource();
        addKeyword(mik, externalName, moduleComponent, quantityType,
            null, expressionKeywords, description, value, units, vs, type, false);
    }
    
    /**
     * Records a keyword computed from an analysis expression, with the expression text, the
     * keywords it reads and its value, and marks the source as calculated.
     */
    public void addKeywordEquation(MachAnalysisExpression mae,
        String[] expressionKeywords, Double value)
    {
        if(diagnose == null || finished || internalNameMap == null)
        {
            return;
        }

        // The expression's unit and quantity type names must all be present, because they are
        // written unchecked further down.
        if(    (mae == null)
            || (mae.getKeyword() == null)
            || (mae.getUnits() == null)
            || (mae.getUnits().getName() == null)
            || (mae.getUnits().getQuantityType() == null)
            || (mae.getUnits().getQuantityType().getName() == null)
            )
        {
            mediator.logMsg(Level.WARNING,
                     "Bad expression associated with keyword insertion");
            return;
        }
        // We will process the MAE differently if its an internal versus external keyword.
        // These are mutually exclusive sets.
        MachInternalKeyword mik = mediator.getInternalKeywordFactory().getKeyword(mae.getKeyword());
        if (null == mik)
        {
            // Translate the keyword to internal form
            mik = internalNameMap.get(mediator.getChannelFactory().getKeyword(mae.getKeyword()));
            if (null == mik)
            {
                mik = internalNameMap.get(mediator.getParameterFactory().getKeyword(mae.getKeyword()));
            }
            if (null == mik)
            {
                // We'll ignore keywords that don't have mappings
                return;
            }
            // Expression keywords are rewritten in place to internal names where a mapping exists,
            // so the caller's array changes too; names without a mapping stay as they were.
            for(int i = 0; i < expressionKeywords.length; i++)
            {
                MachInternalKeyword k = internalNameMap.get(
                    mediator.getChannelFactory().getKeyword(expressionKeywords[i]));
                if (null == k)
                {
                    k = internalNameMap.get(
                        mediator.getParameterFactory().getKeyword(expressionKeywords[i]));
                }
                if(k != null)
                {
                    expressionKeywords[i] = k.getName();
                }
            }
        }
        else
        {
            // We already have an internal keyword so do nothing to the expression keywords
            if(expressionKeywords != null && expressionKeywords.length > 0)
            {
                // Check whether the first expression keyword belongs to a component instance
                String compare = expressionKeywords[0];
                // Skips recording when the target's component name has no "@" but the first
                // expression keyword does.
                if((mik != null
                    && !mik.getComponentName().contains("@")) && compare.contains("@"))
                {
                    // We are a global dereferencing a local, don't bother listing this.
                    return;
                }
           }
        }
        setMCD(null);
        MachKeyword mk = externalNameMap.get(mik);
        String externalName = null;
        String description = null;
        String type = null;
        if(mk != null)
        {
            externalName = mk.getName();
            // description is always null at this point, so the description of the mapped internal
            // keyword is used, falling back to the external keyword's own description.
            if(description == null)
            {
                MachInternalKeyword localMik = internalNameMap.get(mk);
                description = localMik.getDescription();
                if(description == null)
                {
                    description = mk.getDescription();
                }
            }
            if(mk instanceof MachChannelKeyword)
            {
                type = CHANNEL;
            }
            else if(mk instanceof MachParameterKeyword)
            {
                type = PARAMETER;
            }
        }
        // Otherwise every component calculation is searched by the keyword's last name; no break,
        // so the last calculation that matches supplies the description.
        if(description == null)
        {
            for(MachComponentCalculations mcc : lmcc)
            {
                if(mcc != null)
                {
                    MachInternalKeyword m = mcc.getInternalKeyword(mik.getLastName());
                    if(m != null)
                    {
                        description = m.getDescription();
                    }
                }
            }
        }
        String unit = mae.getUnits().getName();
        String quantityType = mae.getUnits().getQuantityType().getName();
        // A null value is passed through unchanged and makes the private addKeyword stage this
        // keyword as failed.
        String valueString = (value == null) ? null : MachLib.toSignificantDigits(
            value.doubleValue(), 6);
        if (null != mik)
        {
            addKeyword(mik, externalName, mik.getComponentName(), quantityType, 
                    mae.getExpression().getExpressionString(), expressionKeywords, description, 
                    valueString, unit, MachValueSources.CALCULATED, type, false);
        }
    }
    
    /**
     * Holds every argument of one keyword record, so the choice between success and failure output
     * can wait until finish().
     */
    private static class DiagnoseKeyword
    {
        private MachKeyword keyword;
        private String externalName;
        private String moduleComponent;
        private String quantityType;
        private String equation;
        private String[] expressionKeywords;
        private String description;
        private String value;
        private String units;
        private MachValueSources.MachValueSource source;
        private String type;
        
        public DiagnoseKeyword(MachKeyword keyword, String externalName, 
            String moduleComponent, String quantityType, String equation, 
            String[] expressionKeywords, String description, String value,
            String units, MachValueSources.MachValueSource source, String type)
        {
            this.keyword = keyword;
            this.externalName = externalName;
            this.moduleComponent = moduleComponent;
            this.quantityType = quantityType;
            this.equation = equation;
            this.expressionKeywords = expressionKeywords;
            this.description = description;
            this.value = value;
            this.units = units;
            this.source = source;
            this.type = type;
        }
        
        /**
         * Calls back into the owning diagnose to write this record as a Keyword element.
         */
        public void addKeyword(MachDiagnose diagnose)
        {
            diagnose.addKeywordToOutput(keyword, externalName, moduleComponent, 
                quantityType, equation, expressionKeywords, description, value,
                units, source, type);
        }
        
        public MachKeyword getKeyword()
        {
            return keyword;
        }
    }
    
    /**
     * Staging point for all keyword records. Null values go to failedKeywordsMap and other values
     * to keywordsToAdd, and nothing is written to the DOM until finish(). Every call shown passes
     * allowFailures as false.
     */
    private void addKeyword(MachKeyword mk, String externalName,
        String moduleComponent, String quantityType, String equation, 
        String[] expressionKeywords, String description, String value,
        String units, MachValueSources.MachValueSource source, String type,
        boolean allowFailures)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if((allowFailures == false))
        {
            // The top keyword tracks every record, failed ones included.
            lastAdded = mk;
        }
        
        // A failure is stored the first time its name fails, or again whenever the new attempt
        // carries an equation or expression keywords. For example, a failure without an equation
        // is stored; a second one with an equation replaces it; a third without one is ignored.
        if((allowFailures == false) && (value == null))
        {
            // The keyword failed to be evaluated.  So add it to the list of known failed keywords.
            // First, see if we have already failed this keyword at a previous state.  If we have done so,
            // check to see if this failure was for a specific case of child keywords.  That is, did we
            // have a case where we could not evaluate a "potential" or "code" keyword?  If so, then go ahead
            // and add this version of the keyword.  This is to help assist us in determining why we have
            // failed in evaluating keywords.
            if(!failedKeywordsMap.containsKey(mk.getName())
            || (equation != null) || (expressionKeywords != null)                
            )
            {
                // We will add this keyword but we will not write it out.  In the case where we have already
                // failed this keyword, we will write out this state.  This is because we are now providing
                // some information about expressions or similar, that we did not have before.
                failedKeywordsMap.put(mk.getName(), new DiagnoseKeyword(mk, 
                    externalName, moduleComponent, quantityType, equation, 
                    expressionKeywords, description, value, units, source, type));
            }
            return;
        }
        
        // This validation applies only to keywords that have a value; failed ones returned above
        // without it.
        if((quantityType == null) || (mk == null) 
        || (mk.getName() == null) || (moduleComponent == null) || (units == null))
        {
            mediator.logMsg(Level.WARNING, "Bad information associated with keyword insertion");
            return;
        }

        DiagnoseKeyword dk =  new DiagnoseKeyword(mk, externalName, 
            moduleComponent, quantityType, equation, expressionKeywords, 
            description, value, units, source, type);
        keywordsToAdd.put(mk, dk);
    }
    
    /**
     * Writes one Keyword element. It fills in the equation and expression keywords from the
     * component calculations when the caller lacked them, falls back to port descriptions, and
     * sets Status to Success or Failure.
     */
    private void addKeywordToOutput(MachKeyword mk, String externalName,
        String moduleComponent, String quantityType, String equation, 
        String[] expressionKeywords, String description, String value,
        String units, MachValueSources.MachValueSource source, String type)
    {
        if(keywords == null)
        {
            keywords = doc.createElement("Keywords");
        }
        
        Element keywordElement = MachLib.append(keywords, KEYWORD, null, doc);
        MachLib.append(keywordElement, INTERNAL_NAME, mk.getName(), doc);
        if(externalName != null)
        {
            MachLib.append(keywordElement, EXTERNAL_NAME, externalName, doc);
        }
        MachLib.append(keywordElement, "ModuleComponent", moduleComponent, doc);
        MachLib.append(keywordElement, QUANTITY_TYPE, quantityType, doc);
        MachLib.append(keywordElement, "KeywordType", type, doc);
        
        // If either the equation or its keywords are missing, the equation argument is not used:
        // the first calculation that has an expression for this keyword supplies both, with
        // keyword names taken from its KeywordUnits.
        if((equation == null) || (expressionKeywords == null))
        {
            // We need to get the information ourself.
            MachAnalysisExpression mae = null;
            for(MachComponentCalculations mcc : lmcc)
            {
                mae = mcc.getExpression(mk);
                if(mae != null)
                {
                    MachAnalysisExpression.KeywordUnit[] ku = mae.getKeywordUnits();
                    expressionKeywords = new String[ku.length];
                    for(int i = 0; i < ku.length; i++)
                    {
                        expressionKeywords[i] = ku[i].getKeyword().getName();
                    }
                    MachLib.append(keywordElement, EQUATION, 
                        convertEquation(mae.getExpression().getExpressionString(), expressionKeywords), doc);
                    break;
                }
            }
        }
        else
        {
            // The caller's equation is converted to readable names using the caller's expression
            // keywords.
            equation = convertEquation(equation, expressionKeywords);
            MachLib.append(keywordElement, EQUATION, equation, doc);
        }
        
        // Add the expression keywords, falling back to any code used keywords.
        if((expressionKeywords != null) && (expressionKeywords.length > 0))
        {
            Set<String> expKeywords = new HashSet<String>();
            Collections.addAll(expKeywords, expressionKeywords);
            Element expressionKeywordsElement = MachLib.append(keywordElement, EXP_KEYWORDS, null, doc);
            
            for(String s : expKeywords)
            {
                MachLib.append(expressionKeywordsElement, EXP_KEYWORD, s, doc);
            }
        }
        else if(codeUsedKeywords.containsKey(mk.getName()))
        {
            List<String> code = codeUsedKeywords.get(mk.getName());
            expressionKeywords = code.toArray(new String[code.size()]);
            Set<String> expKeywords = new HashSet<String>();
            Collections.addAll(expKeywords, expressionKeywords);
            Element expressionKeywordsElement = MachLib.append(keywordElement, EXP_KEYWORDS, null, doc);
            
            for(String s : expKeywords)
            {
                MachLib.append(expressionKeywordsElement, EXP_KEYWORD, s, doc);
            }
        }
        
        if(description != null)
        {
            MachLib.append(keywordElement, DESCRIPTION, description, doc);
        }
        else
        {
            // With no description given, a port state or property description stored under the
            // same name is used.
            description = portNameDescription.get(mk.getName());
            if(description != null)
            {
                MachLib.append(keywordElement, DESCRIPTION, description, doc);
            }
        }
        Element statusElement = doc.createElement(STATUS);
        // A null value writes Failure here and also adds the name to the FailedKeywords section.
        if(value != null)
        {
            MachLib.append(keywordElement, VALUE, value, doc);
            statusElement.appendChild(doc.createTextNode(STATUS_SUCCESS));
        }
        else
        {
            statusElement.appendChild(doc.createTextNode("Failure"));
            addFailedKeyword(mk.getName());
        }
        MachLib.append(keywordElement, UNITS, units, doc);
        if(source != null)
        {
            MachLib.append(keywordElement, "ValueSource", source.getName(), doc);
        }
        keywordElement.appendChild(statusElement);
    }

    /**
     * Replaces each key with its value padded by spaces, scanning from left to right. Keys with a
     * null value are skipped, and values must be at least as long as keys. A key found in the
     * remaining text replaces its first occurrence there. A key not found is replaced everywhere
     * at the end. Matching is plain substring search, so a key can also match inside a longer
     * name.
     */
    public static String replace(String s, String[] keys, String[] values)
    {
        StringBuilder sb = new StringBuilder();
        List<Integer> outOfOrder = new ArrayList<Integer>();
        for(int i = 0; i < keys.length; i++)
        {
            if(values[i] != null)
            {
                // find the value in the existing expression.
                int index = s.indexOf(keys[i]);
                // A key that occurs only before the text already consumed, or not at all, is
                // deferred. For example, s "a+b" with keys [b, a] and values [B, A]: "b" is
                // replaced and consumes the text, "a" is deferred, and the result is " A + B ".
                if(index < 0)
                {
                    outOfOrder.add(i);
                }
                else
                {                    
                    // What we have done is taken the base string and appended to 
                    // the string buffer the portion of the string up to the port
                    // reference, then we appended the port, and did not add the
                    // old portion of the expression.
                    sb.append(s.substring(0,index));
                    sb.append(" ");
                    sb.append(values[i]);
                    sb.append(" ");
                    // Only the text after the replaced key is kept for later searches; everything
                    // up to and including it is already in the buffer.
                    s = s.substring(index + keys[i].length());
                }
            }
        }

        // Append the remainder of the string before handling the
        // out of order replaced keywords.
        
        sb.append(s);
        s = sb.toString();

        // We have the string sans the out of order keywords and we have a
        // list of them.  They need to be replaced in the s at the correct
        // location.
        for(Integer i : outOfOrder)
        {
            // Add the keyword and value and then the remaining portion of the
            // string.
            s = s.replace(keys[i], " " + values[i] + " ");
        }
    
        return s;
    }
    
    /**
     * Builds, for each expression keyword, the form it takes in the equation text and the name
     * users see, then calls replace. Keywords the internal factory does not know get no
     * replacement and stay as written.
     */
    private String convertEquation(String equation, String[] expressionKeywords)
    {
        // Convert the equation to a more user readable state.
        // We need to do this as we have keywords and modules that may
        // have the internal separator imposed upon them.  We want
        // These Mach users to know nothing about internal machinations.
        String[] replacementKeywords = new String[expressionKeywords.length];
        String[] toReplace = new String[expressionKeywords.length];
        int i = 0;
        for(String s : expressionKeywords)
        {
            toReplace[i] = s;

            MachKeyword m = null;
            MachInternalKeyword mik = mediator.getInternalKeywordFactory().getKeyword(s);
            
            if (null != mik)
            {
                m = externalNameMap.get(mik);
                // Global keywords appear with the internal separator turned into dots; others
                // appear as name2, plus ".name3" when a third name exists. replaceAll treats the
                // separator as a regular expression.
                toReplace[i] = (mik.getComponentName().equals("global"))
                        ? mik.getName().replaceAll(mediator.getInternalNameSeparator(), ".")
                        : mik.getName2() + ((mik.getName3() != null)
                        ? "." + mik.getName3() : "");
                // Uses the external name when one is mapped, otherwise the keyword string as
                // given.
                replacementKeywords[i] = (m == null) ? s : m.getName();                
            }
            
            i++;
        }
        
        equation = replace(equation, toReplace, replacementKeywords);
        return equation;
    }
    
    /**
     * Only addKeywordToOutput calls this, during finish() and before finished is set, so the guard
     * lets it through.
     */
    private void addFailedKeyword(String internalKeyword)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if(internalKeyword == null)
        {
            throw new MachRuntimeException("Bad name for failed keyword");
        }
        
        if(failedKeywords == null)
        {
            failedKeywords = doc.createElement("FailedKeywords");
        }

        MachLib.append(failedKeywords, "FailedKeyword", internalKeyword, doc);
    }
    
    /**
     * The component is recorded only on the first call for each module; later calls naming a
     * module already seen add nothing.
     */
    public void addModuleAndComponent(ModuleComponents component, Module module)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if((component == null) || (component.getName() == null) 
        || (module == null) || (module.getName() == null))
        {
            throw new MachRuntimeException("Bad module component pair");
        }
        
        if(addModule(module))
        {
            // Only add the component if we have added this module.
            addComponent(component, module.getName());
        }
    }
    
    private void addComponent(ModuleComponents mc, String moduleName)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        if (mc == null)
        {
            throw new MachRuntimeException("Bad component");
        }
        
        if (components == null)
            components = doc.createElement("Components");
        
        // A virtual component name is cut at its first "@", so every instance of one component
        // shares a single Component entry.
        String vName;
        if (null == mc.getVirtualComponentName())
        {
            vName = mc.getName();
        }
        else
        {
            vName = mc.getVirtualComponentName().split("@")[0];
        }
        
        // For a component already listed, the module name is added to its ModuleNames only when
        // none of the existing Name children match it.
        if(componentMap.containsKey(vName))
        {
            Element moduleElement = componentMap.get(vName);
            Node child = MachLib.getChild(moduleElement, NAME);
            while(child != null)
            {
                if((child.getNodeName().equals(NAME))
                && (child.getFirstChild().getNodeValue().equals(moduleName)))
                {
                    return;
                }
                child = child.getNextSibling();
            }
            MachLib.append(moduleElement, NAME, moduleName, doc);
            return;
        }
        
        Element component = MachLib.append(components, "Component", null, doc);
        MachLib.append(component, NAME, vName, doc);
        MachLib.append(component, DESCRIPTION, mc.getDescription(), doc);
        Element moduleNameElement = MachLib.append(component, "ModuleNames", null, doc);
        MachLib.append(moduleNameElement, NAME, moduleName, doc);
        // The map stores the ModuleNames element, not the Component, so later modules are added
        // straight to it.
        componentMap.put(vName, moduleNameElement);
    }
    
    /**
     * Returns true only when the module is new; repeats depend on Module's equals and hashCode
     * through moduleSet.
     */
    private boolean addModule(Module m)
    {
        if(diagnose == null || finished)
        {
            return false;
        }
        
        if(moduleSet.contains(m))
        {
            return false;
        }
        
        if((m == null) || (m.getName() == null))
        {
            throw new MachRuntimeException("Bad information associated with module");
        }
        
        if(modules == null)
        {
            modules = doc.createElement("Modules");
        }
        
        Element module = MachLib.append(modules, "Module", null, doc);
        MachLib.append(module, NAME, m.getName(), doc);
        MachLib.append(module, DESCRIPTION, m.getDescription(), doc);
        
        moduleSet.add(m);
        
        return true;
    }
    
    public void addConversion(String keyword, MachUnit fromUnit, MachUnit toUnit,
        double fromValue, double toValue)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if((fromUnit == null) || (fromUnit.getName() == null)
        || (toUnit == null) || (toUnit.getName() == null))
        {
            throw new MachRuntimeException(
                "Bad information associated with unit conversion");
        }
        
        // A null keyword is attributed to the most recently recorded keyword.
        if(keyword == null)
        {
            keyword = lastAdded.getName();
        }
        // Only the first conversion for each keyword is kept, even if a later one uses different
        // units.
        if(conversionSet.contains(keyword))
        {
            return;
        }
        
        if(unitConversions == null)
        {
            unitConversions = doc.createElement("UnitConversions");
        }
        
        Element conversion = MachLib.append(unitConversions, "UnitConversion", null, doc);
        MachLib.append(conversion, KEYWORD, keyword, doc);
        MachLib.append(conversion, "FromUnit", fromUnit.getName(), doc);
        MachLib.append(conversion, "ToUnit", toUnit.getName(), doc);
        // The source value is written at full double precision; the converted value is rounded to
        // six significant digits.
        MachLib.append(conversion, "FromValue", Double.toString(fromValue), doc);
        MachLib.append(conversion, "ToValue", MachLib.toSignificantDigits(
            toValue, 6), doc);
        // The quantity type is taken from the source unit alone.
        MachLib.append(conversion, QUANTITY_TYPE, 
            fromUnit.getQuantityType().getName(), doc);
        MachLib.append(conversion, STATUS, STATUS_SUCCESS, doc);
        
        conversionSet.add(keyword);
    }
    
    public void addLoggedMessage(String level, String message)
    {   
        if(diagnose == null || finished)
        {
            return;
        }
        // The section is created even when the message turns out to be a repeat.
        if (loggerMessages == null)
        {
            loggerMessages = MachLib.append(null, "LoggerMessages", null, doc);
        }
        
        // If we have already logged this message at the same level, we will not log it again.
        if (logged.contains(level + message))
        {
            return;
        }
        
        Element e = MachLib.append(loggerMessages, "LoggerMessage", null, doc);

        MachLib.append(e, "Level", level, doc);
        MachLib.append(e, "Message", message, doc);

        // Log that we have logged this...
        logged.add(level + message);
    }
    
    /**
     * Sets the keyword reported as RootKeyword. An internal keyword is used as given; an external
     * one is translated, and the empty placeholder is used when no mapping exists.
     */
    public void setTopKeyword(MachKeyword keyword)
    {
        if(diagnose == null || finished || internalNameMap == null)
        {
            return;
        }
        
        // If it is coming from internal that is right, if not we must
        // find the corresponding internal.
        if(keyword == null)
        {
            throw new MachRuntimeException("Bad keyword added as root");
        }
        if(keyword instanceof MachInternalKeyword)
        {
            lastAdded = keyword;
        }
        else
        {
            MachInternalKeyword mik = internalNameMap.get(keyword);
            if(mik == null)
            {
                mik = new MachInternalKeyword("", "", "", "", null, mediator, null);
            }
            lastAdded = mik;
        }
    }
    
    /**
     * Records one finite-difference step for the partial of y with respect to x. All four value
     * arguments and both units must be non-null; values are written in coherent units at six
     * significant digits.
     */
    public void addSPCPartial(MachKeyword x, MachKeyword y, 
        MachValue xValuePlusDelta, MachValue yValuePlusDelta, 
        MachValue xValueMinusDelta, MachValue yValueMinusDelta, 
        Double deltaX, MachUnit xUnit, MachUnit yUnit)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if((x == null) || (y == null))
        {
            throw new MachRuntimeException("Bad partial derivative keywords");
        }
        
        if(spcPartials == null)
        {
            spcPartials = MachLib.append(null, "SPCPartials", null, doc);
        }
        
        Element partial = MachLib.append(spcPartials, "SPCPartial", null, doc);
        MachLib.append(partial, X_KEYWORD, x.getName(), doc);
        MachLib.append(partial, Y_KEYWORD, y.getName(), doc);
        MachLib.append(partial, "X_PLUS_DeltaX", MachLib.toSignificantDigits(
            xValuePlusDelta.getValueInCoherentUnits(), 
            6), doc);
        MachLib.append(partial, "Y_PLUS_DeltaX", MachLib.toSignificantDigits(
            yValuePlusDelta.getValueInCoherentUnits(), 
            6), doc);
        MachLib.append(partial, "X_MINUS_DeltaX", MachLib.toSignificantDigits(
            xValueMinusDelta.getValueInCoherentUnits(), 
            6), doc);
        MachLib.append(partial, "Y_MINUS_DeltaX", MachLib.toSignificantDigits(
            yValueMinusDelta.getValueInCoherentUnits(), 
            6), doc);
        MachLib.append(partial, "DeltaX", MachLib.toSignificantDigits(deltaX, 
            6), doc);
        MachLib.append(partial, "XQuantityType", xUnit.getQuantityType().getName(), doc);
        MachLib.append(partial, "XUnits", xUnit.getName(), doc);
        MachLib.append(partial, "YQuantityType", yUnit.getQuantityType().getName(), doc);
        MachLib.append(partial, "YUnits", yUnit.getName(), doc);
    }

    /**
     * Adds one contribution to the pending Required section. Sensitivity is written as an absolute
     * value, and Units uses the quantity type's coherent unit rather than the given unit's name.
     */
    public void addSPCCalculationPart(MachKeyword mk, Double partial,
        Double uncertainty, Double sqrtContribution, MachUnit unit)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        // The spcRequired element placement in the XML is "in flux".  It depends on if we've had
        // errors in the calculation.
        if(spcRequired == null)
        {
            spcRequired = MachLib.append(null, "Required", null, doc);
        }
        
        Element keyword = MachLib.append(spcRequired, KEYWORD, null, doc);
        MachLib.append(keyword, NAME, mk.getName(), doc);
        MachLib.append(keyword, SENSITIVITY, (partial == null) ? null
                : MachLib.toSignificantDigits(Math.abs(partial.doubleValue()), 
                6), doc);
        MachLib.append(keyword, "Uncertainty",
                (uncertainty == null) ? null : MachLib.toSignificantDigits(uncertainty.doubleValue(), 
                6), doc);
        MachLib.append(keyword, "SQRT_Contribution",
                (sqrtContribution == null) ? null : MachLib.toSignificantDigits(
                sqrtContribution.doubleValue(), 6),
                doc);
        MachLib.append(keyword, QUANTITY_TYPE, 
            unit.getQuantityType().getName(), doc);
        MachLib.append(keyword, UNITS, 
            unit.getQuantityType().getCoherentUnit().getName(), doc);
    }
    
    public void addSPCCalculation(MachKeyword mk, Double combinedStandard, 
        MachUnit unit, Double sum)
    {
        if(diagnose == null || finished)
        {
            return;
        }

        if(spcCalculations == null)
        {
            spcCalculations = MachLib.append(null, "SPC_Calculations", null, doc);
        }
        
        Element calculation = MachLib.append(spcCalculations, "SPC_Calculation", null, doc);
        MachLib.append(calculation, KEYWORD, mk.getName(), doc);
        if(combinedStandard != null)
        {
            MachLib.append(calculation, "CombinedStandard", 
                MachLib.toSignificantDigits(combinedStandard, 6), doc);
        }
        else
        {
            MachLib.append(calculation, "CombinedStandard", null, doc);
        }
        MachLib.append(calculation, QUANTITY_TYPE, unit.getQuantityType().getName(), doc);
        MachLib.append(calculation, UNITS, unit.getName(), doc);
        // Only a calculation with a sum takes over the pending Required parts and writes a Value.
        if(sum != null)
        {
            if(spcRequired != null)
            {
                // Move the pending Required section under this calculation.
                calculation.appendChild(spcRequired);
                spcRequired = null;
            }
            MachLib.append(calculation, VALUE, MachLib.toSignificantDigits(sum, 6), doc);
        }
    }
    
    /**
     * Records an uncertainty calculated from partial derivatives: each contribution as a
     * calculation part, then the calculation itself.
     */
    public void addUncertaintyCalculation(String keywordName, Double combinedStandard, MachUnit unit,
        double sum, List<MachGenericCoordinateData.PartialDerivative> partialDerivatives)
    {
        // Entries that are null or have no unit are skipped; the remaining ones are recorded as
        // parts in list order.
        for(MachGenericCoordinateData.PartialDerivative pd : partialDerivatives)
        {
            if(pd != null && pd.unit != null)
            {
                addSPCCalculationPart(pd.keyword, pd.partial, pd.uncertainty, pd.sqrtContribution, pd.unit);
            }
        }
        // sum is a primitive, so it is boxed non-null and the parts recorded just above are always
        // moved under this calculation.
        addSPCCalculation(new MachNonValidatedKeyword(keywordName), combinedStandard, unit, sum);
    }

    /**
     * Contributors accumulate until the next addMuaInstance takes them. sensitivity is unboxed for
     * rounding, so it must not be null; a null value only omits Value.
     */
    public void addMuaContributor(String name, Double value, Double sensitivity)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if(muaContributors == null)
        {
            muaContributors = MachLib.append(null, "Contributors", null, doc);
        }
        
        Element contributor = MachLib.append(muaContributors, "Contributor", null, doc);
        MachLib.append(contributor, NAME, name, doc);
        if (value != null)
            MachLib.append(contributor, VALUE, MachLib.toSignificantDigits(value, 6), doc);
        MachLib.append(contributor, SENSITIVITY, MachLib.toSignificantDigits(sensitivity, 6), doc);
    }
    
    public void addMuaInstance(MUAInstance mua, Double uncertainty, 
        List<Double> inputValues, MachKeyword mk)
    {
        if(diagnose == null || finished)
        {
            return;
        }

        if(muaInstances == null)
        {
            muaInstances = MachLib.append(null, "MUAInstances", null, doc);
        }
        
        Element muaInstance = MachLib.append(muaInstances, "MUAInstance", null, doc);
        MachLib.append(muaInstance, KEYWORD, mk.getName(),  doc);
        MachLib.append(muaInstance, "Site", mua.getSite(), doc);
        MachLib.append(muaInstance, "Location", mua.getLocation(), doc);
        MachLib.append(muaInstance, NAME, mua.getName(), doc);
        String instanceUnitName = mua.getResultantUnits();
        MachLib.append(muaInstance, "Unit", instanceUnitName, doc);
        // Verify units exist and are of the same type.
        MachUnit instanceUnit = mediator.getUnitsFactory().getUnit(instanceUnitName);
        // Compared by reference; a unit name the factory cannot resolve counts as inconsistent.
        if((instanceUnit == null) || (mk.getQuantityType() != instanceUnit.getQuantityType()))
        {
            MachLib.append(muaInstance, "InconsistentUnits", null, doc);
        }
        MachLib.append(muaInstance, DESCRIPTION, mua.getDescription(), doc);
        MachLib.append(muaInstance, VALUE, MachLib.toSignificantDigits(uncertainty, 6), doc);
        if (mua.getResultantUnits() != null)
        {
            MachLib.append(muaInstance, UNITS, mua.getResultantUnits(), doc);
        }
        // List the inputs and any evaluations.
        Element inputs = MachLib.append(muaInstance, "Inputs", null, doc);
        int j = 0;
        
        // Input values are matched to inputs by position: with three inputs and two values, the
        // third input gets no DefaultValue, and neither does any input whose value is null.
        for (Inputs i : mua.getInputs())
        {
            Element input = MachLib.append(inputs, "Input", null, doc);
            MachLib.append(input, "InputType", i.getInputType(), doc);
            MachLib.append(input, NAME, i.getName(), doc);
            if (inputValues.size() > j)
                if (null != inputValues.get(j))
                {
                    MachLib.append(input, "DefaultValue", MachLib.toSignificantDigits(inputValues.get(j).doubleValue(), 
                            6), doc);
                }
            MachLib.append(input, UNITS, i.getUnits(), doc);
            j++;
        }
        
        // Contributors recorded since the last instance are moved under this one after its Inputs,
        // then cleared for the next instance.
        if(muaContributors != null)
        {
            // So place the contributors after this.
            muaInstance.appendChild(muaContributors);
            muaContributors = null;
        }
    }
    
    public void addPortMapping(MachPort result, MachPort source)
    {
        if(diagnose == null || finished)
        {
            return;
        }
        
        if(portMappings == null)
        {
            portMappings = MachLib.append(null, "PortMappings", null, doc);
        }
        
        Element portMapping = MachLib.append(portMappings, "PortMapping", null, doc);
        // A mapping without a source writes only its To element.
        if(source != null)
        {
            MachLib.append(portMapping, "From", source.getPortName(), doc);
        }
        MachLib.append(portMapping, "To", result.getPortName(), doc);
    }
    
    /**
     * No guard here: each call replaces the element, and only the last group is attached by
     * finish().
     */
    public void addSPCGroup(String groupName)
    {
        spcGroup = MachLib.append(null, "SPCGroup", groupName, doc);
    }
    
    public void finish()
    {
        // Nothing is attached or merged unless at least one keyword was staged, successful or
        // failed; such a run leaves just the header elements.
        if(    (diagnose == null)
            || (finished)
            || ( keywordsToAdd.isEmpty() 
                && failedKeywordsMap.isEmpty()
             )
          )
        {
            return;
        }
        
        // Add the keywords that we have stored.
        for(DiagnoseKeyword dk : keywordsToAdd.values())
        {
            if(dk != null)
            {
                dk.addKeyword(this);
                // Remove any keywords that we are adding in this case.
                if(failedKeywordsMap.containsKey(dk.getKeyword().getName()))
                {
                    failedKeywordsMap.remove(dk.getKeyword().getName());
                }
            }
        }
        
        // Now add failed keywords in the case they were never evaluated.
        for(DiagnoseKeyword dk : failedKeywordsMap.values())
        {
            dk.addKeyword(this);
        }
        
        MachLib.append(diagnose, "UUT", mediator.getConfigurator().getUutName(), doc);
        
        // Holds the name of the last keyword recorded, or the one set through setTopKeyword.
        Element insertionPointElement =  doc.createElement("RootKeyword");
        insertionPointElement.appendChild(doc.createTextNode(lastAdded.getName()));
        diagnose.appendChild(insertionPointElement);
        diagnose.appendChild(keywords);
        
        // Ports are built from the coordinate data only now, after evaluation, so states and
        // properties show their final values.
        for(MachInternalKeyword mik : addedPortState)
        {
            buildPort(mik, "State", "States");
        }
        
        for(MachInternalKeyword mik : addedPortProperty)
        {
            buildPort(mik, "Property", "Properties");
        }
        
        // Set once the ports are built, so buildPort's guard lets the port values through.
        finished = true;
        
        if(ports != null)
        {
            diagnose.appendChild(ports);
        }
        
        if(components != null)
        {
            diagnose.appendChild(components);
        }
        
        if(modules != null)
        {
            diagnose.appendChild(modules);
        }
        
        if(unitConversions != null)
        {
            diagnose.appendChild(unitConversions);
        }
        
        if(failedKeywords != null)
        {
            diagnose.appendChild(failedKeywords);
        }
        
        if(loggerMessages != null)
        {
            diagnose.appendChild(loggerMessages);
        }
        
        if(spcPartials != null)
        {
            diagnose.appendChild(spcPartials);
        }
        
        if(spcCalculations != null)
        {
            diagnose.appendChild(spcCalculations);
        }
        
        // Appending a node already in the tree moves it in DOM, so RootKeyword ends up after the
        // SPC calculations rather than where it was first added.
        if(insertionPointElement != null)
        {
            diagnose.appendChild(insertionPointElement);
        }
        
        if(muaInstances != null)
        {
            diagnose.appendChild(muaInstances);
        }
        
        if(portMappings != null)
        {
            diagnose.appendChild(portMappings);
        }
        
        if(spcGroup != null)
        {
            diagnose.appendChild(spcGroup);
        }
        // A second UUT element is appended after all sections.
        MachLib.append(diagnose, "UUT", mediator.getConfigurator().getUutName(), doc);
        
        // Find the 'jpg' if is there and attempt to add it as well.
        File file = new File("../docs/resources/calcs/" + 
            ((externalNameMap.get(lastAdded) != null)
             ? externalNameMap.get(lastAdded).getName() 
             : lastAdded.getName()) + ".jpg");
        if(file.exists())
        {
            try
            {
                MachLib.append(diagnose, "Diagram", 
                    file.toURI().toURL().toString(), doc);
            }
            catch(Exception ex)
            {
                // Forget it.
            }
        }
        
        // merge() replaces doc with a combined document; if it throws, the trace is printed and
        // doc stays the unmerged record.
        try
        {
            merge();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the current document and returns whether it passed schema validation. Output files
     * are written even when validation fails. It only requires initialize(), so running it before
     * finish() writes an unfinished record.
     */
    public boolean write(String xml, String display)
    {
        if(diagnose == null)
        {
            return false;
        }
        // When verbose is true the verbose stylesheet is picked, otherwise the language one.
        String style = (verbose) ? MachLib.getMsg(STYLESHEET_VERBOSE): 
            MachLib.getMsg(STYLESHEET_LANG);
        // try-with-resources closes both classpath streams on every path, including exceptions.
        try (InputStream xsdStream = getClass().getClassLoader().getResourceAsStream(XSD_FILE);
            InputStream styleStream = getClass().getClassLoader().getResourceAsStream(style))
        {
            Source xsdSource = new StreamSource(xsdStream);
                
            // Validate against the XSD.
            boolean validated = MachLib.validate(doc, xsdSource);
    
            if(display != null)
            {
                StreamSource styleSource = new StreamSource(styleStream);
                // ".old" copies are written straight from the document before MachDiagnoseParser
                // writes the main XML and display files.
                MachLib.write(display + ".old", styleSource, doc);
            }
            if(xml != null)
            {
                MachLib.write(xml + ".old", null, doc);
            }

            MachDiagnoseParser mdp = new MachDiagnoseParser(doc, mediator);
            if(xml != null)
            {
                mdp.outputXMLFile(xml);
            }
            
            if(display != null)
            {
                mdp.transform(display);
            }
            
            // Validation errors collected by MachLib are printed before false is returned.
            if(validated)
            {
                return true;
            }
            else
            {
                System.err.println(MachLib.getErrors());
                return false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
    

    /**
     * Builds a new document whose "root" holds the unit dump, the UUT dump and this record, in
     * that order. adoptNode moves each root element into the new document, and doc then refers to
     * the combined one.
     */
    private void merge() throws Exception
    {
        // Lets get the units here
        MachUnitDump mud = new MachUnitDump(mediator, new StreamSource(getClass()
                .getClassLoader().getResourceAsStream(UNIT_XSD)), this.machVersion);
        Document d1 = mud.getDoc();

        MachUutDump mdu = new MachUutDump(mediator.getConfigurator().getUutName(),
                mediator, null, null, null, null, diagramDirectory, this.machVersion);
        Document d2 = mdu.generateDocument();
           
        
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = d.createElement("root");
        if(d1 != null)
        {
            root.appendChild(d.adoptNode(d1.getDocumentElement()));
        }
        if(d2 != null)
        {
            root.appendChild(d.adoptNode(d2.getDocumentElement()));
        }
        if(doc != null)
        {
            root.appendChild(d.adoptNode(doc.getDocumentElement()));
        }
        d.appendChild(root);
        doc = d;
    }
    
    /**
     * Script elements keyed by keyword; all three script methods share it, so the definition,
     * output and return of one keyword land in one element.
     */
    Map<String,Element> scripts = new HashMap<String,Element>();
    
    public void addScriptOutput(String keyword, String output, String error)
    {
        if(diagnose == null || finished)
        {
            // Once finish() has been called, we will not add script information here.
            return;
        }        

        // Have we seen this keyword....
        if (!scripts.containsKey(keyword))
        {
            // Create and Add a 'Script' definition for the Keyword if we are beginning
            // processing of that keyword...
            Element script = MachLib.append(diagnose, "Script", null, doc);
            MachLib.append(script, KEYWORD, keyword, doc);
            scripts.put(keyword, script);
        }
        
        Element s = scripts.get(keyword);
        // Only the first output recorded for a keyword is kept; later calls return without
        // writing.
        if (null != MachLib.getChild(s, "StandardOut"))
        {
            // Do not allow the script output to be added twice.
            return;
        }
        MachLib.append(s, "StandardOut", output, doc);
        MachLib.append(s, "StandardError", error, doc);        
    }
    
    public void addScriptReturn(String keyword, Object r)
    {
        if(diagnose == null || finished)
        {
            // Once finish() has been called, we will not add script information here.
            return;
        }        
        
        // Have we seen this keyword....
        if (!scripts.containsKey(keyword))
        {
            // Create and Add a 'Script' definition for the Keyword if we are beginning
            // processing of that keyword...
            Element script = MachLib.append(diagnose, "Script", null, doc);
            MachLib.append(script, KEYWORD, keyword, doc);
            scripts.put(keyword, script);
        }
        
        Element s = scripts.get(keyword);
        
        // Only the first return value is kept; a null return writes an empty Return element.
        if (null != MachLib.getChild(s, "Return"))
        {
            // Do not allow return value to be added twice.
            return;
        }
        
        // Now, add the return value...
        if (null != r)
        {
            MachLib.append(s, "Return", r.toString(), doc);
        }
        else
        {
            // No return value, so add an empty element.
            MachLib.append(s, "Return", null, doc);
        }
    }
    
    public void addScript(String keyword, String scriptName, String expression, 
        String functionCalled, String version, String description)
    {
        if(diagnose == null || finished)
        {
            // Once finish() has been called, we will not add script information here.
            return;
        }        
        
        // Have we seen this keyword....
        if (!scripts.containsKey(keyword))
        {
            // Create and Add a 'Script' definition for the Keyword if we are beginning
            // processing of that keyword...
            Element script = MachLib.append(diagnose, "Script", null, doc);
            MachLib.append(script, KEYWORD, keyword, doc);
            scripts.put(keyword, script);
        }
        
        Element s = scripts.get(keyword);
        // The Name child marks that the definition was written, so only the first call adds one.
        if (null != MachLib.getChild(s, NAME))
        {
            // Only add the script definition once.
            return;
        }
        
        MachLib.append(s, NAME, scriptName, doc);
        MachLib.append(s, "Expression", expression, doc);
        MachLib.append(s, "FunctionCalled", functionCalled, doc);
        MachLib.append(s, "Version", version, doc);
        MachLib.append(s, DESCRIPTION, description, doc);
    }
    
    //**************************************************************************************************
    // Add information about the coverage that was produced and the uncertainty/specification used...
    //**************************************************************************************************
    /**
     * Sets the coverage and associated expanded uncertainty (if any) of the specification used.
     * @param coverage Coverage factor.
     * @param expanded Expanded uncertainty, may be null.
     */
    public void setCoverage(Double coverage, Double expanded)
    {
        MachLib.append(diagnose, "Coverage", coverage.toString(), doc);
        MachLib.append(diagnose, "ExpandedUncertainty", expanded == null ? null 
            : MachLib.toSignificantDigits(expanded.doubleValue(), 6), doc);
    }

    Set<String> averagedKeywordClosedList = new HashSet<String>();
    
    /**
     * No guard: each keyword name is recorded once, and value, unit and every input must be
     * non-null because their toString or getName is called.
     */
    public void addAveragedKeyword(MachKeyword mk, Double value, MachUnit unit, List<Double> inputs)
    {
        if(averagedKeywordClosedList.contains(mk.getName()))
        {
            // Only do this for each keyword once.
            return;
        }
        Element averagedKeyword = MachLib.append(diagnose, "AveragedKeyword", null, doc);
        MachLib.append(averagedKeyword, KEYWORD, mk.getName(), doc);
        MachLib.append(averagedKeyword, VALUE, value.toString(), doc);
        MachLib.append(averagedKeyword, "Unit", unit.getName(), doc);
        for (Double d : inputs)
        {
            MachLib.append(averagedKeyword, "ValueInput", d.toString(), doc);
        }
        averagedKeywordClosedList.add(mk.getName());
    }

    /**
     * Shared by both overloads below, so a port prefix equal to a keyword name blocks the other's
     * entry.
     */
    Set<String> codedKeywordClosedList = new HashSet<String>();

    public void addCodedKeywordInformation(MachKeyword mk, String information)
    {
        if(codedKeywordClosedList.contains(mk.getName()))
        {
            // Only do this for each keyword once.
            return;
        }
        Element element = MachLib.append(diagnose, "CodedKeywordInformation", null, doc);
        MachLib.append(element, KEYWORD, mk.getName(), doc);
        MachLib.append(element, "Info", information, doc);
        codedKeywordClosedList.add(mk.getName());
    }

    public void addCodedKeywordInformation(MachPort mp, String information)
    {
        if(codedKeywordClosedList.contains(mp.getInternalKeywordPrefix()))
        {
            // Only do this for each port once.
            return;
        }
        Element element = MachLib.append(diagnose, "CodedKeywordInformation", null, doc);
        MachLib.append(element, "PortName", mp.getInternalKeywordPrefix(), doc);
        MachLib.append(element, "Info", information, doc);
        codedKeywordClosedList.add(mp.getInternalKeywordPrefix());
    }
    
    /**
     * Writes a SpecifiedKeywordValue for each name in the required space-separated property; names
     * the mediator does not know, or that have no value in the given coordinate data, are skipped.
     */
    public void addDiagnosticKeywordValues(MachCoordinateData mcd)
    {
        if (null != mediator)
        {
            // Here we look at a property listing which contains keywords which we want to dump the values of.
            String property = MachLib.getRequiredProperty("com.britenor.mach.diagnose.domain_keywords", mediator.getProperties());
            String[] keywordList = property.split(" ");
            for (String s : keywordList)
            {
                MachKeyword mk = mediator.getKeyword(s);
                if (null == mk)
                {
                    continue;
                }
                MachKeywordValue mkv = mcd.getValue(mk);
                if (null == mkv)
                {
                    continue;
                }
                // At this point we can retrieve the value and write out the keyword and its value
                Element element = MachLib.append(diagnose, "SpecifiedKeywordValue", null, doc);
                MachLib.append(element, NAME, s, doc);
                // Use the string value, then the numeric value, then the object value.
                String value = (mkv.getValue() == null) ? "" : mkv.getValue().getStringValue();
                if (null == value)
                {
                    value = (mkv.getValue().getDoubleValue() != null) ? mkv.getValue().getDoubleValue().toString() : null;
                }
                if (null == value)
                {
                    value = (mkv.getValue().getObjectValue() != null) ? mkv.getValue().getObjectValue().toString() : "";
                }
                MachLib.append(element, VALUE, value, doc);
                // A value without a unit writes an empty unit.
                String unit = (mkv.getValue() == null) ? mk.getQuantityType().getCoherentUnit().getName()
                    : (mkv.getValue().getUnit() == null) ? "" : mkv.getValue().getUnit().getName();
                MachLib.append(element, "Unit", unit, doc);
            }
        }
    }
}
