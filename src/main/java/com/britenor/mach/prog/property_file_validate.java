/*
 * Checks a Java properties file, named by the single command-line argument, against a fixed table
 * of expected keys. It prints one stderr line per problem and exits with status 7 if any were
 * found, 0 otherwise. main builds the instance, whose constructor loads the file into a Properties
 * object, then calls validate, which walks the table in order. Each entry's type decides the
 * check: class entries must yield an object through MachLib, attribute entries must parse as
 * attribute XML, integers must pass Integer.parseInt, and strings need only be non-blank.
 * reportError sets the shared error flag that validate reads at the end.
 */
package com.britenor.mach.prog;

import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class property_file_validate {

    /**
     * Selects which check validate applies to a property's value; STRING means presence is the
     * only test.
     */
    private static enum PropertyType { CLASS, ATTRIBUTE_XML, INTEGER, STRING };
    /**
     * Named values for MachProperty's required flag, so table entries read as REQUIRED or OPTIONAL
     * rather than bare booleans.
     */
    private static final boolean REQUIRED = true, OPTIONAL = false;
    /**
     * Checked in array order, so errors print in this order; a missing OPTIONAL entry is skipped
     * silently, while a missing REQUIRED one is reported.
     */
    private MachProperty [] machProperties = new MachProperty[]{
        new MachProperty("com.britenor.mach.data_store_class", PropertyType.CLASS, REQUIRED),
        new MachProperty("com.britenor.mach.channel_factory_class", PropertyType.CLASS, REQUIRED),
        new MachProperty("com.britenor.mach.parameter_factory_class", PropertyType.CLASS, REQUIRED),
        new MachProperty("com.britenor.mach.units_factory_class", PropertyType.CLASS, REQUIRED),
        new MachProperty("com.britenor.mach.type_b_uncertainty_class", PropertyType.CLASS, REQUIRED),
        new MachProperty("com.britenor.mach.channel_attributes", PropertyType.ATTRIBUTE_XML, REQUIRED),
        new MachProperty("com.britenor.mach.data_set_info", PropertyType.ATTRIBUTE_XML, REQUIRED),
        new MachProperty("com.britenor.mach.channel_other_attributes", PropertyType.ATTRIBUTE_XML, REQUIRED),
        new MachProperty("com.britenor.mach.parameter_attributes", PropertyType.ATTRIBUTE_XML, REQUIRED),
        new MachProperty("com.britenor.mach.option_attributes", PropertyType.ATTRIBUTE_XML, REQUIRED),
        new MachProperty("com.britenor.mach.number_of_buffers", PropertyType.INTEGER, OPTIONAL),
        new MachProperty("com.britenor.mach.value_attributes", PropertyType.ATTRIBUTE_XML, OPTIONAL),
        new MachProperty("com.britenor.mach.mach_implementation", PropertyType.STRING, REQUIRED),
        new MachProperty("com.britenor.mach.mach_package_set", PropertyType.STRING, REQUIRED),
        new MachProperty("com.britenor.mach.instance_configuration", PropertyType.CLASS, OPTIONAL),
        new MachProperty("com.britenor.mach.mach_package_set", PropertyType.STRING, REQUIRED),
        new MachProperty("com.britenor.mach.mach_driver_class", PropertyType.STRING, OPTIONAL),
        new MachProperty("com.britenor.mach.mach_url", PropertyType.STRING, REQUIRED),
        new MachProperty("com.britenor.mach.mach_login", PropertyType.STRING, REQUIRED),
        new MachProperty("com.britenor.mach.mach_password", PropertyType.STRING, REQUIRED),
        new MachProperty("com.britenor.mach.schema", PropertyType.STRING, OPTIONAL),
    };
    
    /**
     * Holds one expected key together with its type and whether its absence counts as an error.
     */
    private static class MachProperty {
        MachProperty(String propertyName, PropertyType propertyType, boolean required) {
            this.propertyName = propertyName;
            this.propertyType = propertyType;
            this.required = required;
        }
        String propertyName;
        PropertyType propertyType;
        boolean required;
    };
        
    /**
     * Set by reportError and read at the end of validate to choose the exit status.
     */
    private boolean error;
    private Properties properties;
    private String propertyFileName;

    /**
     * Fails with MachRuntimeException, not an exit status, when the argument count is not exactly
     * one, the file is absent, or reading it raises IOException.
     */
    private property_file_validate(String[] args) {
        if (args.length != 1)
            throw new MachRuntimeException("property_file_validate requires one command line argument, found " + 
                args.length);
        propertyFileName = args[0];
        Path propertyFile = Paths.get(propertyFileName);
        if (!Files.exists(propertyFile))
            throw new MachRuntimeException("Property file '" + propertyFileName + "' does not exist.");
        properties = new Properties();
        // Reads through a Reader with the platform default charset, so Properties decodes text
        // with that charset instead of its ISO-8859-1 stream default.
        try (BufferedReader reader = Files.newBufferedReader(propertyFile, Charset.defaultCharset())) {
            properties.load(reader);
        } catch (IOException e) {
            throw new MachRuntimeException("Failure to load properties file '" + propertyFileName + "'");
        }
    }
    
    private void validate() {
        error = false;
        for (MachProperty mp : machProperties) {
            // An empty value is treated like an absent key; for example a line "key=" gives "",
            // which is reported for a REQUIRED entry and skipped for an OPTIONAL one.
            String propertyValue = (String) properties.get(mp.propertyName);
            if ((propertyValue == null) || (propertyValue.isEmpty())) {
                if (mp.required) {
                    reportError(mp, propertyValue, "Required but no non-blank value specified.");
                }
                continue;
            }
            if (mp.propertyType == PropertyType.CLASS) {
                try {
                    // The built object is discarded; only whether construction throws matters.
                    MachLib.constructObject(propertyValue);
                } catch (Exception e) {
                    reportError(mp, propertyValue, "Failed to build an object.");
                }
            } else if (mp.propertyType == PropertyType.ATTRIBUTE_XML) {
                // A null result from MachLib is taken as a parse failure.
                if (MachLib.getAvailableAttributes(propertyValue) == null)
                    reportError(mp, propertyValue, "Unable to parse attribute's XML file.");
            } else if (mp.propertyType == PropertyType.INTEGER) {
                try {
                    Integer.parseInt(propertyValue);
                } catch (NumberFormatException e) {
                    reportError(mp, propertyValue, "Unable to parse attribute's integer value.\n");
                    error = true;
                }
            } else if (mp.propertyType == PropertyType.STRING) {
                // Any non-blank string is accepted
            } else {
                reportError(mp, propertyValue, "Unrecognized property type.");
            }
        }
        if (error)
            System.err.println("Above errors on file '" + propertyFileName);
        // Ends the JVM here, so validate never returns to main; status 7 signals that at least one
        // error was reported.
        System.exit(error ? 7 : 0);
    }

    /**
     * Writes one line per problem, quoting the key and the value, which prints as null when the
     * key is absent.
     */
    private void reportError(MachProperty property, String propertyValue, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("Property name: '").append(property.propertyName).
            append("'  Property value: '").append(propertyValue).append("': ").
            append(message);
        System.err.println(sb.toString());
        error = true;
    }

    public static void main(String [] args) {
        property_file_validate program = new property_file_validate(args);
        program.validate();
    }
}
