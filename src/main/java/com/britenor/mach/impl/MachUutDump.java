/*
 * Builds an XML DOM document that describes one UUT, using the configurator the mediator supplies,
 * and can write it to disk. The constructor points that shared configurator at the UUT, so
 * generateDocument reads that UUT's calculations, aggregates and port types. generateDocument
 * writes the root header, then one entry per component calculation: aggregate calculations go to
 * an aggregates section and every other calculation to a component with its keywords and ports. It
 * then lists every port type with its states and properties. process builds the document,
 * validates it against a class-path XSD, writes a plain XML file and an XSL-styled display file,
 * and logs the outcome.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.calcs.MachAggregateComponentCalculations;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortLink;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.configs.port_type.Property;
import com.britenor.mach.configs.port_type.State;
import com.britenor.mach.configs.uut.Aggregate;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.util.MachLib;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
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
 * Utility for dumping information about a UUT.
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachUutDump {
    /**
     * Each key is paired with its default text by the I18NMessage annotation, and {0} and {1} are
     * placeholders filled at logging time.
     */
    @I18NMessage("No information exists relating to UUT {0} in this configuration")
    public static final String UUT_EMPTY = "MachUutDump.uut_empty";
    /**
     * process fills {0} with outputFile and {1} with xsdFile.
     */
    @I18NMessage("File {0} was validated and written successfully to  {1}")
    public static final String WRITTEN_AND_VALIDATED = "MachUutDump.written_and_validated";
    @I18NMessage("File {0} was written, however, it is not able to be validated against {1}")
    public static final String WRITTEN_NOT_VALIDATED = "MachUutDump.written_not_validated";
    
    private final String uutName;
    /**
     * Taken from the mediator and switched to uutName in the constructor, so every later read from
     * it concerns this UUT.
     */
    private final MachConfigurator mc;
    private final MachMediator mediator;
    /**
     * Gets the unstyled XML, while displayFile gets the same document transformed by the XSL.
     */
    private final String outputFile;
    private final String displayFile;
    /**
     * Both are resource names that process opens through the class loader, not file system paths.
     */
    private final String xsdFile;
    private final String xslFile;
    
    // ** XML element names.
    public static final String DESCRIPTION = "DescriptionU";
    /**
     * A port can carry several FromU and ToU elements, one for each associated port and one for
     * each link.
     */
    public static final String FROM = "FromU";
    public static final String NAME = "NameU";
    public static final String TO = "ToU";
    public static final String VERSION="Version"; 
    
    /**
     * Joined directly to uutName with no separator added, so "diagrams/" and "U1" give
     * "diagrams/U1".
     */
    private String diagramDirectory;
    private String machVersion;
    
    /**
     * Calls mc.setUUT before anything else, so the mediator must already have a configurator.
     */
    public MachUutDump(final String uutName, final MachMediator mediator, final String outputFile, 
            final String displayFile, final String xsdFile, final String xslFile, 
            final String diagramDirectory, final String machVersion) {
        this.uutName = uutName;
        this.mediator = mediator;
        this.mc = mediator.getConfigurator();
        mc.setUUT(uutName);
        this.outputFile = outputFile;
        this.displayFile = displayFile;
        this.xsdFile = xsdFile;
        this.xslFile = xslFile;
        this.diagramDirectory = diagramDirectory;
        this.machVersion = machVersion;
    }
    
    /**
     * Returns null, with no document built, when the configurator has no component calculations
     * for the UUT.
     */
    public Document generateDocument() throws Exception {
        List<MachComponentCalculations> lmcc = mc.getComponentCalculations();
        if ((lmcc == null) || (lmcc.size() == 0))
            return null;
             
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
         
        // root elements
        Document doc = docBuilder.newDocument();
        // The root is created unattached and then made the document element, and every other
        // element hangs beneath it.
        Element root = MachLib.append(null, "UUTU", null, doc);
        doc.appendChild(root);
        MachLib.append(root, VERSION, machVersion, doc);
        MachLib.append(root, NAME, uutName, doc);
        MachLib.append(root, "DiagramU", diagramDirectory + uutName, doc);
        // A relative path built from the UUT name, e.g. "U1" gives "../calc_help/U1".
        MachLib.append(root, "CalcHelpU", "../calc_help/" + uutName, doc);
        
        // Created before the UUT metadata, so ComponentsU comes ahead of DescriptionU, RevisionU
        // and the rest in document order.
        Element components = MachLib.append(root, "ComponentsU", null, doc);
        
        Uut uut = mc.getUut(uutName);
        MachLib.append(root, DESCRIPTION, uut.getDescription(), doc);
        MachLib.append(root, "RevisionU", uut.getRevision().toString(), doc);
        MachLib.append(root, "ReleaseStatusU", uut.getReleaseStatus(), doc);
        MachLib.append(root, "BaselineU", uut.getBaseline(), doc);
        MachLib.append(root, "SpaceU", uut.getSpace(), doc);
            
        // Created lazily on the first matching aggregate, so a UUT with none gets no empty
        // AggregatesU element.
        Element aggregates = null;
        for (MachComponentCalculations mcc : lmcc) {
            // Aggregate calculations are matched by name against the UUT's aggregates, and each
            // match gets its own AggregateU. The continue below keeps them out of the components,
            // keywords and ports sections.
            if (mcc instanceof MachAggregateComponentCalculations) {
                // loop over the associated aggregates
                for (Aggregate a : uut.getAggregate()) {
                    // if the aggregate match the name put it in the aggregates
                    if (a.getName().equals(mcc.getComponentName())) {
                        if (aggregates == null)
                            aggregates = MachLib.append(root, "AggregatesU", null, doc);
                        Element aggregate = MachLib.append(aggregates, "AggregateU", null, doc);
                        MachLib.append(aggregate, NAME, a.getName(), doc);
                        MachLib.append(aggregate, "ModuleU", mcc.getModule(), doc);
                        MachLib.append(aggregate, "ExpressionU", a.getExpression(), doc);
                        MachLib.append(aggregate, DESCRIPTION, a.getDescription(), doc);
                        // PriorityU appears only when the aggregate has an ordering.
                        if (null != a.getOrdering()) {
                            MachLib.append(aggregate, "PriorityU", a.getOrdering().toString(), doc);
                        }
                    }
                }
                continue;
            }
            
            // grab internal keywords
            Map<MachInternalKeyword, MachKeyword> internal = mcc.getInternalMappings();
            // A key may map to a null external keyword, which the checks on mk below handle.
            Set<MachInternalKeyword> set = internal.keySet();
            
            Element component = MachLib.append(components, "ComponentU", null, doc);
            MachLib.append(component, NAME, mcc.getComponentName(), doc);
            MachLib.append(component, "ModuleU", mcc.getModule(), doc);
            
            // KeywordsU exists only when there are keys; with an empty set the loop never runs, so
            // the null is never used as a parent.
            Element keywords = set != null && !set.isEmpty() ?  
                MachLib.append(component, "KeywordsU", null, doc) : null;

            // loop over all the keywords
            for (MachInternalKeyword mik : set) {
                MachKeyword mk = internal.get(mik);

                Element keyword = MachLib.append(keywords, "KeywordU", null, doc);
                MachLib.append(keyword, "InternalNameU", mik.getName(), doc);
             
                // ExternalNameU and KeywordTypeU are written only for keywords that map to an
                // external keyword.
                if (mk != null) {
                    MachLib.append(keyword, "ExternalNameU", mk.getName(), doc);
                }
                
                MachLib.append(keyword, "QuantityTypeU", mik.getQuantityType().getName(), doc);
                
                if (mk != null) {
                    String type = "Channel";
                    // Any mapped keyword that is not a MachParameterKeyword is reported as a
                    // Channel.
                    if (mk instanceof MachParameterKeyword) type = "Parameter";
                    MachLib.append(keyword, "KeywordTypeU", type, doc);
                }
                
                MachAnalysisExpression mae = mcc.getExpression(mik);
                
                if (mae != null) {
                    // Collects the expression's keyword names in the same order as its keyword
                    // units, so expKeywords[i] matches ku[i] for convertEquation.
                    MachAnalysisExpression.KeywordUnit[] ku = mae.getKeywordUnits();
                    String expKeywords[] = new String[ku.length];
                    int i = 0;
                    for (MachAnalysisExpression.KeywordUnit k : ku) {
                        expKeywords[i] = k.getKeyword().getName();
                        i++;
                    }
                    
                    MachLib.append(keyword, "EquationU", 
                        MachLib.convertEquation(mae.getExpression().getExpressionString(), 
                            expKeywords, mcc.getInternalMappings(), mediator), doc);
                }
                
                String CALCULATION_EXISTS = "CalculationExistsU";
                // "N" only when all three hold: a mapped external keyword, no external
                // calculations for it (null or empty), and no expression. An unmapped keyword (mk
                // null) therefore always gets "Y".
                if ((mk != null) && 
                    ((mc.getExternalCalculations().getCalculations(mk) == null) ||
                    (mc.getExternalCalculations().getCalculations(mk).size() == 0)) &&
                     mae == null) {
                    MachLib.append(keyword, CALCULATION_EXISTS, "N", doc);
                } else {
                    MachLib.append(keyword, CALCULATION_EXISTS, "Y", doc);
                }
            
                MachLib.append(keyword, DESCRIPTION, mik.getDescription(), doc);
            }
            
            // populate the component ports
            if ((mcc.getPorts() != null) && (mcc.getPorts().size() > 0))
            {
                // PortsU is added only when the calculation has at least one port.
                Element ports = MachLib.append(component, "PortsU", null, doc);
                
                for (MachPort mp : mcc.getPorts())
                {
                    Element port = MachLib.append(ports, "PortU", null, doc);
                    MachLib.append(port, NAME, mp.getPortName(), doc);
                    MachLib.append(port, "DirectionU", mp.getDirection(), doc);
                    MachLib.append(port, "TypeU", mp.getPortType().getName(), doc);
                    // Holds the associated port's name just long enough to append it.
                    String link=null;
                    if (mp.getAssociatedInPort() != null)
                    {
                        link = mp.getAssociatedInPort().getPortName();
                        MachLib.append(port, FROM, link, doc);
                    }
                    // A from-link adds a second FromU with its target port's name, next to any
                    // associated in-port.
                    if (mp.getFromLink() != null)
                        MachLib.append(port, FROM, mp.getFromLink().getTargetPort().getPortName(), doc);
                    if (mp.getAssociatedOutPort() != null)
                    {
                        link = mp.getAssociatedOutPort().getPortName();
                        MachLib.append(port, TO, link, doc);
                    }
                    // Each to-link adds its own ToU, so a port fanning out to three targets gets
                    // three.
                    if (mp.getToLinks() != null)
                        for (MachPortLink mpl : mp.getToLinks())
                            MachLib.append(port, TO, mpl.getTargetPort().getPortName(), doc);
                }
            }
        }
        
        // Always added, and it lists every port type the configurator knows, not only the ones
        // this UUT's ports use; its child names carry no "U" suffix.
        Element portTypes = MachLib.append(root, "PortTypes", null, doc);
        
        for (PortType pt : mc.getPortTypes())
        {
            Element portType = MachLib.append(portTypes, "PortType", null, doc);
            MachLib.append(portType, "Name", pt.getName(), doc);
            MachLib.append(portType, "Space", pt.getSpace(), doc);
            MachLib.append(portType, "Category", pt.getCategory(), doc);
            MachLib.append(portType, "Description", pt.getDescription(), doc);
            // StatesU and PropertiesU are added even when a port type has no states or properties.
            Element states = MachLib.append(portType, "StatesU", null, doc);
            
            for (State s : pt.getState())
            {
                Element state = MachLib.append(states, "StateU", null, doc);
                MachLib.append(state, "Name", s.getName(), doc);
                MachLib.append(state, "Description", s.getDescription(), doc);
                // The state's quantity type is stored under an internal name and is turned into a
                // MACH quantity type name through the units factory.
                MachLib.append(state, "QuantityType", 
                    mediator.getDataStore().getUnitsFactory().getQuantityTypeForInternal(s.getQuantityType()).getName(), doc);
            }
            
           
            Element properties = MachLib.append(portType, "PropertiesU", null, doc);
            for (Property p : pt.getProperty())
            {
                Element property = MachLib.append(properties, "PropertyU", null, doc);
                MachLib.append(property, "Name", p.getName(), doc);
                MachLib.append(property, "Description", p.getDescription(), doc);
                MachLib.append(property, "QuantityType", 
                    mediator.getDataStore().getUnitsFactory().getQuantityTypeForInternal(p.getQuantityType()).getName(), doc);
            }
        }
        
        return doc;
    }
    
    
    /** 
     * Generate the document to file writing the file. Log a message for success 
     * or failure.
     * @throws Exception If there is any problem with this process.
     */
    public void process() throws Exception {
        // Builds the document first; every later step works on the result.
        Document doc = generateDocument();
        
        // Try-with-resources closes both class-path streams after validation and both writes
        // finish or fail.
        try (InputStream xsdStream = this.getClass().getClassLoader().getResourceAsStream(xsdFile);
             InputStream xslStream = this.getClass().getClassLoader().getResourceAsStream(xslFile)) {
            StreamSource xsd = new StreamSource(xsdStream);
            StreamSource styleSource = new StreamSource(xslStream);
            
            // Validation runs before writing, but both files are written either way; the result
            // only chooses between the INFO and WARNING message.
            boolean validated = MachLib.validate(doc, xsd);
            MachLib.write(outputFile, null, doc);
            // Passing the XSL source here, where the line above passes null, makes the display
            // file a transformed view of the same document.
            MachLib.write(displayFile, styleSource, doc);
            if (validated)
                mediator.logMsg(Level.INFO, WRITTEN_AND_VALIDATED, outputFile, xsdFile);
            else
                mediator.logMsg(Level.WARNING, WRITTEN_NOT_VALIDATED, outputFile, xsdFile); 
        }
    }
}
