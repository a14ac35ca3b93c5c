/*
 * Builds an XML document listing the components found on a chosen set of UUTs, each with its name,
 * module, description and the UUTs that carry it, then checks the document against an XSD schema.
 * All of this runs in the constructor. The UUT names come from the mediator's configurator and are
 * grouped by component name. The groups are written into a DOM tree and then validated, and a
 * failed check is logged as a warning rather than thrown. The finished document stays in the doc
 * field, where getDoc returns it and the write methods pass it to MachLib.
 */
package com.britenor.mach.impl;

import com.britenor.mach.configs.uut.Component;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.util.MachLib;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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

@I18NResourceBundle(baseName="MachBundle")
public class MachComponentDump
{
    private MachMediator mediator;
    private Document doc;
    private StreamSource xsd;

    public static final String COMPONENTS = "ComponentsC";
    public static final String COMPONENT = "ComponentC";
    public static final String NAME = "Name";
    public static final String MODULE = "ModuleC";
    public static final String DESCRIPTION = "Description";
    public static final String UUTS = "UUTSC";
    public static final String UUT = "UUT";
    public static final String VERSION = "Version";

    @I18NMessage("Component document has been successfully validated")
    public static final String VALIDATED = "MachComponentDump.validated";

    @I18NMessage("Component document could not be validated")
    public static final String NOT_VALIDATED = "MachComponentDump.notValidated";

    private List<String> ignoreList;
    private String machVersion;

    /**
     * Generation must run before validate, because validate reads the doc field that
     * generateDocument fills.
     */
    public MachComponentDump(MachMediator m, StreamSource stream, List<String> ignoreList, String version, String whichUUTs) throws Exception
    {
        this.mediator = m;
        this.xsd = stream;
        this.ignoreList = ignoreList;
        this.machVersion = version;
        generateDocument(whichUUTs);
        validate();
    }

    private void generateDocument(String whichUUTs) throws Exception
    {
        // Only the exact, case-sensitive string ALL selects every UUT name; any other value
        // selects the configurator's latest released UUTs.
        List<String> list = (whichUUTs.equals("ALL")) ? 
                mediator.getConfigurator().getUUTNames() :
                mediator.getConfigurator().getMachReleasedLatestUUTs();
        // Collections.sort reorders this list in place. The order decides which UUT's Component
        // object is kept when several UUTs share a component name, since only the first one seen
        // is added to set.
        Collections.sort(list);
        // first compile the list of components for each uut, excluding specified uuts in the ignore list
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        Set<Component> set = new HashSet<Component>();

        for (String s : list)
        {
            Uut uut = mediator.getConfigurator().getUut(s);
            if (uut == null)
            {
                continue;
            }
            if (ignoreList.contains(s))
            {
                continue;
            }
            for (Component c : uut.getComponent())
            {
                // map is keyed by component name and collects the UUT names using it; set holds
                // one Component per name. Example: UUTs A and B both carrying component X give one
                // entry in set and map X -> {A, B}.
                if (!map.containsKey(c.getComponentName()))
                {
                    set.add(c);
                    map.put(c.getComponentName(), new HashSet<String>());
                }
                map.get(c.getComponentName()).add(s);
            }
        }

        // now compile the document

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        doc = docBuilder.newDocument();

        Element root = MachLib.append(null, COMPONENTS, null, doc);
        doc.appendChild(root);
        
        MachLib.append(root, VERSION, machVersion, doc);

        // set and each UUT name set are HashSets, so ComponentC and UUT elements come out in hash
        // order, not in the sorted UUT order.
        for (Component c : set)
        {
            Element component = MachLib.append(root, COMPONENT, null, doc);
            MachLib.append(component, NAME, c.getComponentName(), doc);
            MachLib.append(component, MODULE, c.getModuleName(), doc);
            MachLib.append(component, DESCRIPTION, c.getDescription(), doc); 

            Element uuts = null;
            // Every name in set has a UUT added right after its map entry is created, so this set
            // is never empty here and uuts is assigned before the loop below uses it.
            if (map.get(c.getComponentName()).size() > 0)
            {
                uuts = MachLib.append(component, UUTS, null, doc);
            }

            for (String s : map.get(c.getComponentName()))
            {
                MachLib.append(uuts, UUT, s, doc);
            }
        }
    }

    private void validate() throws Exception
    {
        if (MachLib.validate(doc, xsd))
        {
            mediator.logMsg(Level.INFO, MachComponentDump.VALIDATED);
        }
        else
        {
            mediator.logMsg(Level.WARNING, MachComponentDump.NOT_VALIDATED);
        }
    }

    public void writeXML(String xml) throws Exception
    {
        // Passes no stylesheet, whereas writeXSL hands MachLib the given XSL source.
        MachLib.write(xml, null, doc);
    }

    public void writeXSL(String output, StreamSource xsl) throws Exception
    {
        MachLib.write(output, xsl, doc);
    }

    public Document getDoc()
    {
        return doc;
    }
}
