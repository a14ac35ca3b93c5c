package com.britenor.mach.util;

import com.britenor.mach.configs.tag.Tag;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The MachLibTest class allows testing of the MachLib class manually by simply executing a main program to perform
 * the tests.
 *
 */
public class MachLibTest {
	/**
	 * Constructor does nothing.
	 */
	private MachLibTest() {
	}

	/**
	 * This is the MachLib test routine.
	 */
	private void test() throws Exception {
		// Tests run in this order; a failure in an earlier one stops the later ones. Assertions
		// only take effect when the JVM runs with -ea.
		testConstructObject();
		testParseXML();
		testToSignificantDigits();
		testUnmarshal();
		testGetArguments();
	}

    /** Tests the getIndividualArguments routine on the MachLib class. */
    private void testGetArguments() {
        // Nested parentheses stay inside one argument, and whitespace around the arguments is
        // trimmed.
        String expression = "function ( abc, xyz((123),(456)), def)";
        List<String> arguments = MachLib.getIndividualArguments(expression);
        assert arguments.size() == 3;
        assert arguments.get(0).equals("abc");
        assert arguments.get(1).equals("xyz((123),(456))");
        assert arguments.get(2).equals("def");

        // A missing closing parenthesis still yields the arguments found so far.
        expression = "function(abc, xyz";
        arguments = MachLib.getIndividualArguments(expression);
        assert arguments.size() == 2;
        assert arguments.get(0).equals("abc");
        assert arguments.get(1).equals("xyz");

        // Two commas give three empty arguments, not an empty list.
        expression = "function(,,)";
        arguments = MachLib.getIndividualArguments(expression);
        assert arguments.size() == 3;
        assert arguments.get(0).isEmpty();
        assert arguments.get(1).isEmpty();
        assert arguments.get(2).isEmpty();

        // An unclosed inner parenthesis keeps the rest of the text as one argument.
        expression = "function(abc(";
        arguments = MachLib.getIndividualArguments(expression);
        assert arguments.size() == 1;
        assert arguments.get(0).equals("abc(");
    }

    /** Tests the unmarshal() routine of the MachLib class. */
	private void testUnmarshal() throws Exception {
        // The path is relative to the working directory, so the test must be started from the
        // project root.
        Path path = Paths.get("data/xml_configs/tags/Mach.BasePAM.xml");
		Tag tag = (Tag) MachLib.unmarshal(new InputSource(Files.newBufferedReader(path, Charset.defaultCharset())), "com.britenor.mach.configs.tag",
				null);
		assert tag != null;
	}

	/** Tests the toSignificantDigits() routine of the MachLib class. */
	private void testToSignificantDigits() {
		assert MachLib.toSignificantDigits(123.456, 4).equals("123.5");
		assert MachLib.toSignificantDigits(123.456, 5).equals("123.46");
		assert MachLib.toSignificantDigits(123.4, 5).equals("123.4");
		// Whole numbers keep a trailing ".0" instead of being padded with zeros up to the
		// requested digit count.
		assert MachLib.toSignificantDigits(123.0, 5).equals("123.0");
		assert MachLib.toSignificantDigits(0.0, 5).equals("0.0");
		assert MachLib.toSignificantDigits(100.0, 5).equals("100.0");
	}

	/** Tests the constructObject() routine of the MachLib class. */
	private void testConstructObject() {
		try {
			String x = (String) MachLib.constructObject("java.lang.String");
			assert x != null;
		} catch (Exception e) {
			e.printStackTrace();
			// Exits the JVM with status 7, so the remaining tests never run.
			System.exit(7);
		}
	}

	/** Tests the parseXML() routine of the MachLib class. */
	private void testParseXML() {
		// Parse keyword_attributes.xml against available_attributes.xsd and check whether the method succeeds.
		ClassLoader.getSystemClassLoader();
		// Either stream is null if the resource is not on the system classpath.
		InputStream xmlStream = ClassLoader.getSystemResourceAsStream("com/britenor/pam/keyword_attributes.xml");
		ClassLoader.getSystemClassLoader();
		InputStream xsdStream = ClassLoader.getSystemResourceAsStream("com/britenor/mach/available_attributes.xsd");

		Document document = MachLib.parseXML(new InputSource(xmlStream), xsdStream, null);
		assert document != null;
	}

	/**
	 * The main program of the MachLibTest class which is used to implement a test case
	 * to test the MachLib class routines.
	 *
	 * @param args Program arguments; they are ignored.
	 *
	 * @throws Exception Throws an exception if a test step fails with an exception.
	 */
    public static void main(String[] args) throws Exception {
    	MachLibTest test = new MachLibTest();
		test.test();
	}


}
