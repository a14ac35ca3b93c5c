package com.britenor.mach.impl;

import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The MachDumpUuts class dumps a set of UUTs into a combined XML document.
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachDumpUuts
    {
    private MachMediator mediator;
    private Document doc;
    private StreamSource xsd;

    public static final String BASELINE = "Baseline";
    public static final String DESCRIPTION = "Description";
    public static final String NAME = "Name";
    public static final String RELEASE_STATUS = "ReleaseStatus";
    public static final String REVISION = "Revision";
    public static final String SPACE = "Space";
    public static final String UUT = "UUT";
    public static final String UUTS = "UUTS";
    public static final String VERSION = "Version";

    @I18NMessage("Component document has been successfully validated")
    public static final String VALIDATED = "MachDumpUuts.validated";

    @I18NMessage("Component document could not be validated")
    public static final String NOT_VALIDATED = "MachDumpUuts.notValidated";

    private String diagramDirectory;
    private List<String> ignoreList;
    private String machVersion;
    private String whichUUTs;

    /**
     * The main constructor.
     * 
     * @param mediator
     *        the MachMediator to access the configurator and properties.
     * @param xsd
     *        a StreamSource representing the schema the combined document is validated against.
     * @param UUT_OUTPUT
     *        the path of the UUT_OUTPUT directory.
     * @param XSD
     *        the XSD file.
     * @param XSL
     *        the XSL file.
     * @param diagramDirectory
     *        directory of Diagram files.
     * @param ignoreList
     *        a List of all UUTs to ignore.
     * @param machVersion
     *        the MACH version.
     * @param whichUUTs
     *        the UUTs to dump; LATEST selects the latest released UUTs, anything else all UUTs.
     * @throws Exception
     *         if there is a problem.
     */
    public MachDumpUuts(MachMediator mediator, StreamSource xsd, String UUT_OUTPUT, String XSD, String XSL,
            String diagramDirectory, List<String> ignoreList, String machVersion, String whichUUTs) throws Exception
        {
        this.mediator = mediator;
        this.xsd = xsd;
        this.diagramDirectory = diagramDirectory;
        this.ignoreList = ignoreList;
        this.machVersion = machVersion;
        this.whichUUTs = whichUUTs;

        generateDocument(UUT_OUTPUT, XSD, XSL);

        validate();
        }

    private void generateDocument(String UUT_OUTPUT, String XSD, String XSL) throws Exception
        {

        // Exactly "LATEST" (case-sensitive) selects the latest released UUTs. Any other value,
        // including "latest", dumps all UUT names.
        List<String> list = (whichUUTs.equals("LATEST")) ? mediator.getConfigurator().getMachReleasedLatestUUTs()
                : mediator.getConfigurator().getUUTNames();

        // Check if the output directory exists and create if not
        File out = new File(UUT_OUTPUT);
        // mkdir creates only the last directory level and its result is ignored. A missing parent
        // directory surfaces later when the per-UUT files are written.
        if (!out.exists()) out.mkdir();

        // Dump each UUT to the output folder
        for (String s : list)
            {
            if (mediator.getConfigurator().getUut(s) == null || ignoreList.contains(s)) continue;
            // UUT_OUTPUT is joined to the UUT name by plain concatenation, so it must end with a
            // path separator. For example, "out/" and "A" give "out/A.xml".
            new MachUutDump(s, mediator, UUT_OUTPUT + s + ".xml", UUT_OUTPUT + s + ".html", XSD, XSL, diagramDirectory,
                    machVersion).process();
            }

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;

        docBuilder = docFactory.newDocumentBuilder();
        doc = docBuilder.newDocument();
        // The root is created with a null parent and attached to the document separately on the
        // next line.
        Element root = MachLib.append(null, UUTS, null, doc);
        doc.appendChild(root);

        MachLib.append(root, VERSION, machVersion, doc);

        for (String s : list)
            {
            // A name with no Uut from the configurator is skipped silently, as is any name in
            // ignoreList.
            Uut uut = mediator.getConfigurator().getUut(s);

            if (uut != null && !ignoreList.contains(s))
                {
                Element child = MachLib.append(root, UUT, null, doc);
                MachLib.append(child, NAME, s, doc);
                MachLib.append(child, DESCRIPTION, uut.getDescription(), doc);
                // getRevision() is dereferenced directly, so a Uut without a revision throws here
                // and aborts the whole document.
                MachLib.append(child, REVISION, uut.getRevision().toString(), doc);
                MachLib.append(child, RELEASE_STATUS, uut.getReleaseStatus(), doc);
                MachLib.append(child, BASELINE, uut.getBaseline(), doc);
                MachLib.append(child, SPACE, uut.getSpace(), doc);
                }
            }
        }

    private void validate() throws Exception
        {
        // A failed validation only logs a warning. The document is kept and can still be written.
        if (MachLib.validate(doc, xsd))
            mediator.logMsg(Level.INFO, VALIDATED);
        else
            mediator.logMsg(Level.WARNING, NOT_VALIDATED);
        }
    
    /**
     * Transform the document into XML.
     * 
     * @param xml
     *        the path to the UUTs.xml file.
     */
    public void writeXML(String xml) throws Exception
        {
        MachLib.write(xml, null, doc);
        }

    /**
     * Transform the document into HTML.
     * 
     * @param output
     *        the path of the output HTML.
     * @param xsl
     *        a StreamSource representing the Uuts.xsl file.
     * @throws Exception
     *         if there is a problem.
     */
    public void writeXSL(String output, StreamSource xsl) throws Exception
        {
        MachLib.write(output, xsl, doc);
        }

    /**
     * Gets the document representing the aggregate of the UUT documents.
     * 
     * @return
     *        the Document representing the aggregate of the UUT documents.
     */
    public Document getDoc()
        {
        return doc;
        }
    }
