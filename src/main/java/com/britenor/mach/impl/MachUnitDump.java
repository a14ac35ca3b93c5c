package com.britenor.mach.impl;

import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.util.MachLib;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class knows how to generate an xml document describing all the 
 * MACH Units information and validate it against an xsd.  It can then
 * optionally write the xml file to disk.
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachUnitDump {

    /**
     * The main doc that is generated.
     */
    private Document doc;
    /**
     * The xsd file to validate against.
     */
    private StreamSource xsd;
    
    // ** XML element names.
    public static final String ALIAS = "Alias";
    public static final String ALIASES = "Aliases";
    public static final String BIAS = "Bias";
    public static final String COHERENT_UNIT = "CoherentUnit";
    public static final String CURRENT_POWER = "CurrentPower";
    public static final String DESCRIPTION = "Description";
    public static final String FACTOR = "Factor";
    public static final String LENGTH_POWER = "LengthPower";
    public static final String LUMNOUS_POWER = "LumnousPower";
    public static final String MASS_POWER = "MassPower";
    public static final String NAME = "Name";
    public static final String QUANTITIES = "Quantities";
    public static final String QUANTITY = "Quantity";
    public static final String SUBSTANCE_POWER = "SubstancePower";
    public static final String TEMPERATURE_POWER = "TemperaturePower";
    public static final String TIME_POWER = "TimePower";
    public static final String UNIT = "Unit";
    public static final String UNITS = "UnitsQ";
    public static final String VERSION = "Version";
    
    /**
     * Messages for when the xml is validated against the xsd.
     */
    @I18NMessage("Units document has been successfully validated")
    public static final String VALIDATED="MachUnitDump.validated";
    @I18NMessage("Units document could not be validated")
    public static final String NOT_VALIDATED="MachUnitDump.notValidated";
    
    /**
     * The underlying MACH Mediator that lets you talk back to the system 
     * configuration and other fancy MACH stuff.
     */
    private MachMediator mediator;
    
    /**
     * The MACH version to embed in the xml.
     */
    private String machVersion;
    /**
     * Standard constructor which will automatically call generateDocument
     * and then validate against the passed in xsd.  A successful validation 
     * will generate an Info level log statement.  An unsuccessful validation
     * will generate a Warning level log statement.
     * @param mediator The MACH mediator to grab system information from.
     * @param xsd The xsd to write against which is used for validation.
     * @param machVersion The version of the MACH that you are running.
     * @throws Exception (Any number of file handling related exceptions).
     */
    public MachUnitDump(MachMediator mediator, StreamSource xsd, String machVersion) throws Exception {
        this.mediator = mediator;
        this.xsd = xsd;
        this.machVersion = machVersion;
        // The order matters: validate() reads doc, so it must run after generateDocument() has
        // built it.
        generateDocument();
        validate();
    }
    
    /**
     * Write the contents of doc to the file provided in xml form.
     * @param xml The path and filename to write the xml to.
     * @throws Exception (File handling related exception).
     */
    public void writeXML(final String xml) throws Exception {
        MachLib.write(xml, null, doc);
    }
    
    /**
     * Write the contents of doc to the file provided in web/html form.
     * @param output The path and filename to write the html to.
     * @param xsl The xsl style sheet to use to shape the html.
     * @throws Exception (File handling related exception).
     */
    public void writeXSL(final String output, final StreamSource xsl) throws Exception {
        MachLib.write(output, xsl, doc);
    }
    
    /**
     * Generate the main MACH units doc.
     * @throws Exception (general pain exception).
     */
    private void generateDocument() throws Exception {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
         
        // root elements
        doc = docBuilder.newDocument();
        // The root is built with a null parent and only then attached to the document, since a
        // document can hold a single root element.
        Element quantities = MachLib.append(null, QUANTITIES, null, doc);
        doc.appendChild(quantities);
        MachLib.append(quantities, VERSION, machVersion, doc);

        MachUnitsFactory factory  = mediator.getDataStore().getUnitsFactory();
        List<MachQuantityType> mqt = factory.getQuantityTypes();
        // Copying into a HashSet drops duplicate quantity types, so each appears once, but the
        // order of Quantity elements then follows hash order rather than the factory's list order.
        Set<MachQuantityType> mq = new HashSet<MachQuantityType>(mqt);
        
        // loop over all the quantity types
        for (MachQuantityType q : mq) {
            // The quantity type named "UserECMUnits" is left out of the dump entirely, along with
            // all of its units.
            if (q.getName().equals("UserECMUnits")) {
                continue;
            }

            Element quantity = MachLib.append(quantities, QUANTITY, null, doc);
            MachLib.append(quantity, NAME, q.getName(), doc);
            MachLib.append(quantity, DESCRIPTION, q.getDescription(), doc);
            MachLib.append(quantity, COHERENT_UNIT, q.getCoherentUnit().getName(), doc);
            // The seven dimension powers are written with Double.toString, so a power of 2 appears
            // as "2.0" and a power of zero as "0.0".
            MachLib.append(quantity, LENGTH_POWER, Double.toString(
                    q.getQuantityTypeInformation().getLengthPower()), doc);
            MachLib.append(quantity, MASS_POWER, Double.toString(
                    q.getQuantityTypeInformation().getMassPower()), doc);
            MachLib.append(quantity, TIME_POWER, Double.toString(
                    q.getQuantityTypeInformation().getTimePower()), doc);
            MachLib.append(quantity, CURRENT_POWER, Double.toString(
                    q.getQuantityTypeInformation().getCurrentPower()), doc);
            MachLib.append(quantity, TEMPERATURE_POWER, Double.toString(
                    q.getQuantityTypeInformation().getTemperaturePower()), doc);
            MachLib.append(quantity, SUBSTANCE_POWER, Double.toString(
                    q.getQuantityTypeInformation().getSubstancePower()), doc);
            MachLib.append(quantity, LUMNOUS_POWER, Double.toString(
                    q.getQuantityTypeInformation().getLumnousPower()), doc);
            
            // grab the units that belong to this quantity type.
            List<MachUnit> mu = factory.getUnits(q);
            // A HashSet removes duplicate units under the same quantity type; unit order in the
            // output is not stable.
            Set<MachUnit> s = new HashSet<MachUnit>(mu);
            
            // units section
            Element units = null;
            // The UnitsQ wrapper is only created when there is at least one unit, so a quantity
            // with no units has no UnitsQ element at all; the loop below then never runs, so the
            // null parent is never used.
            if (!s.isEmpty()) units = MachLib.append(quantity, UNITS, null, doc);
            for (MachUnit u : s) {
                Element unit = MachLib.append(units, UNIT, null, doc);
                MachLib.append(unit, NAME, u.getName(), doc);
                
                // Aliases is written only for a non-null, non-empty alias list, so an empty list
                // leaves no empty wrapper element.
                if ((u.getAliases() != null)  && (u.getAliases().size() > 0))
                {
                    Element aliases = MachLib.append(unit, ALIASES, null, doc);
                    for (String str : u.getAliases()) MachLib.append(aliases, ALIAS, str, doc);
                }
                // Bias and factor are rounded to six significant digits, so the dump is not a
                // full-precision copy of the unit definition.
                MachLib.append(unit, BIAS, MachLib.toSignificantDigits(u.getBias(), 6), doc);
                MachLib.append(unit, FACTOR, MachLib.toSignificantDigits(u.getFactor(), 6), doc);
                MachLib.append(unit, DESCRIPTION, u.getDescription(), doc);
            }
        }
    }
    
    /**
     * Validate the doc object against the xsd passed to the object in the
     * constructor.
     * @throws Exception (pain, pain, general pain).
     */
    private void validate() throws Exception {
        // A failed validation is only logged as a warning; the document is kept and can still be
        // written.
        if (MachLib.validate(doc, xsd))
        {
            mediator.logMsg(Level.INFO, VALIDATED);
        }
        else
        {
            mediator.logMsg(Level.WARNING, NOT_VALIDATED);
        }
    }
    
    /**
     * Return the document variable.
     * @return A document of everything in one giant tree.
     */
    public Document getDoc() {
        return doc;
    }
}
