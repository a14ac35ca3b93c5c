/*
 * Command-line program that, after the same access check, writes UUT documentation for the tag in
 * args[0]. MachDumpUuts receives a directory for per-UUT output, the diagrams argument, the names
 * of a per-UUT schema and stylesheet, and the ignore list, then writes an overall XML file to a
 * fixed path and an HTML index beside the output directory.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.impl.MachDumpUuts;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.stream.StreamSource;

public class document_uuts {

    private final Mach mach;
    private final MachMediator mediator;
    public static final String UUT_XSL = "uut_dump.xsl";
    public static final String UUT_XSD = "uut_dump.xsd";
    private String uutOutput;
    public static final String XSD = "uuts.xsd";
    public static final String XSL = "uuts.xsl";
    public static final String OUTPUT = "/tmp/uuts.xml";
    private String display;
    private String uutDiagrams;
    private List<String> ignoreList;
    private String whichUUTs;

    /**
     * Arguments are tag, diagrams value, per-UUT output directory, ALL or LATEST, then names to
     * ignore; fewer than four cause an ArrayIndexOutOfBoundsException.
     */
    private document_uuts(String[] args) {
        Properties properties = MachLib.getProperties();
        mach = new Mach(properties);
        if (!mach.isApplicationAccessPermitted("uut_dump", "uut_dump")) {
            System.err.println("Application access denied: "
                    + mach.getPermissionDeniedMessage());
            System.exit(7);
        }
        mach.setTag(args[0]);
        uutDiagrams = args[1];
        File uutsTarget = new File(args[2]);
        if (!uutsTarget.exists()) {
            // mkdir creates only the last directory, so its parent must already exist; failure
            // ends the process with exit code 7.
            if (!uutsTarget.mkdir()) {
                System.err.println("Unable to create directory " + args[2]);
                System.exit(7);
            }
        }
        uutOutput = args[2];

        File f = new File(args[2]);
        File xmlPath = f.getParentFile();
        // The index lands in the output directory's parent: /docs/uuts gives /docs/uuts.html, and
        // a bare name such as uuts gives uuts.html in the working directory because a null parent
        // is ignored.
        display = new File(xmlPath, "uuts.html").toString();
        whichUUTs = args[3];
        if (!whichUUTs.equals("ALL") && !whichUUTs.equals("LATEST")) {
            System.err.println("Bad UUTs argument: " + whichUUTs);
        }
        ignoreList = new ArrayList<String>();
        // The ignore list starts after args[3], the ALL/LATEST value.
        for (int i = 4; i < args.length; i++) {
            ignoreList.add(args[i]);
        }
        mediator = mach.getMach().getMediator();
    }

    public void process() throws Exception {
        try (InputStream xsdStream = getClass().getClassLoader().getResourceAsStream(XSD);
             InputStream xslStream = getClass().getClassLoader().getResourceAsStream(XSL)) {
            StreamSource xsd = new StreamSource(xsdStream);
            StreamSource styleSource = new StreamSource(xslStream);
            MachDumpUuts mdu = new MachDumpUuts(mediator, xsd, uutOutput,
                    UUT_XSD, UUT_XSL, uutDiagrams, ignoreList,
                    mach.getRevisionNumber(), whichUUTs);
            mdu.writeXML(OUTPUT);
            mdu.writeXSL(display, styleSource);
        }
    }

    public static void main(String[] args) throws Exception {
        new document_uuts(args).process();
    }
}
