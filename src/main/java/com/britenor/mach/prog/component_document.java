/*
 * Command-line program that, after an access check, documents components for the tag given as
 * args[0]: it loads an XML schema and an XSL stylesheet from the classpath, has MachComponentDump
 * write the component XML to a fixed path and then an HTML page into the chosen output folder.
 * Denied access or an unknown UUT selection ends the process with exit code 7.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.impl.MachComponentDump;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.stream.StreamSource;

public class component_document {

    private final Mach mach;
    private final MachMediator mediator;
    public static final String OUTPUT = "/tmp/components.xml";
    public static final String XSD = "components.xsd";
    public static final String XSL = "components.xsl";
    private final String display;
    private List<String> ignoreList;
    private String whichUUTs;

    /**
     * Expects at least three arguments: tag, output folder, and ALL or LATEST; with fewer,
     * indexing args throws an ArrayIndexOutOfBoundsException.
     */
    private component_document(String[] args) {
        Properties properties = MachLib.getProperties();
        mach = new Mach(properties);
        if (!mach.isApplicationAccessPermitted("uut_dump", "uut_dump")) {
            System.err.println("Application access denied: "
                    + mach.getPermissionDeniedMessage());
            System.exit(7);
        }
        mach.setTag(args[0]);

        ignoreList = new ArrayList<>();
        // Every argument after args[1] (the output folder) and args[2] (ALL/LATEST)
        // goes into the ignore list.
        for (int i = 3; i < args.length; i++) {
            ignoreList.add(args[i]);
        }
        mediator = mach.getMach().getMediator();

        String xmlPath = args[1];
        // Only the HTML goes into the output folder, so /out gives /out/components.html, while the
        // XML always goes to OUTPUT.
        display = new File(xmlPath, "components.html").toString();
        whichUUTs = args[2];
        if (!whichUUTs.equals("ALL") && !whichUUTs.equals("LATEST")) {
            System.err.println("Bad whichUUTs argument: " + args[2]);
            System.exit(7);
        }
    }

    /**
     * Main body.
     *
     * @throws java.lang.Exception
     */
    public void process() throws Exception {
        // Both resources are read inside the try block, which closes the streams once the XML and
        // HTML have been written.
        try (InputStream xsdStream = getClass().getClassLoader().getResourceAsStream(XSD);
             InputStream xslStream = getClass().getClassLoader().getResourceAsStream(XSL)) {
            StreamSource xsd = new StreamSource(xsdStream);
            StreamSource styleSource = new StreamSource(xslStream);
            MachComponentDump mcd = new MachComponentDump(mediator, xsd,
                    ignoreList, mach.getRevisionNumber(), whichUUTs);
            mcd.writeXML(OUTPUT);
            mcd.writeXSL(display, styleSource);
        }
    }

    public static void main(String[] args) throws Exception {
        new component_document(args).process();
    }
}
