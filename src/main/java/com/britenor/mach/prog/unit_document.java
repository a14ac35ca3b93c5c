package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.MachUnitDump;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.transform.stream.StreamSource;

/**
 * Creates displayable documentation of the contents of the unit manager. The command line arguments are
 * <br/> tag ;the tag set on Mach
 * <br/> output-directory ;where the file "units.html" will be written.
 */
public class unit_document {
    private final Mach mach;
    private final MachMediator mediator;

    public static final String XSD = "com/britenor/mach/units.xsd";
    public static final String XML = "/tmp/unit_dump.xml";
    public static final String XSL = "units.xsl";

    private String target;

    /**
     * Parse command line arguments, set up MachMediator, determine if user has rights, and set up
     * the target for the file being produced.
     * @param args the command line arguments.
     */
    private unit_document(String [] args) {
        // The access check runs before the arguments are used, so a denied user exits with status
        // 7 whatever the arguments are.
        Properties properties = MachLib.getProperties();
        mach = new Mach(properties);
        if (!mach.isApplicationAccessPermitted("uut_dump", "uut_dump")) {
            System.err.println("Application access denied: " + mach.getPermissionDeniedMessage());
            System.exit(7);
        }
        // Expects args[0] to be the tag and args[1] the output directory. With fewer arguments
        // this throws ArrayIndexOutOfBoundsException.
        mach.setTag(args[0]);
        mediator = mach.getMach().getMediator();
        // Any existing units.html in that directory is the target written by process.
        target = new File(args[1], "units.html").toString();
    }
    
    /**
     * Writes the units that mach has as XML based on the XSD schema, then writes them as HTML
     * using the XSL stylesheet.
     */
    public void process() throws Exception {
        // Both the schema and the stylesheet are loaded from the classpath, not the file system. A
        // missing resource yields a null stream.
        try (InputStream xsdStream = this.getClass().getClassLoader().getResourceAsStream(XSD);
             InputStream xslStream = this.getClass().getClassLoader().getResourceAsStream(XSL)) {
            StreamSource xsd = new StreamSource(xsdStream);
            StreamSource styleSource = new StreamSource(xslStream);
            MachUnitDump mud = new MachUnitDump(mediator, xsd, mach.getRevisionNumber());
            // The XML dump always goes to the same fixed path, so concurrent runs write to the same
            // file.
            mud.writeXML(XML);
            mud.writeXSL(target, styleSource);
        }
    }
    
    /**
     * The main program.
     */
    public static void main(String [] args) throws Exception {
        new unit_document(args).process();
    }
}
