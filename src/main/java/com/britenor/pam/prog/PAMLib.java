/*
 * Static helpers shared across PAM: loading properties from the file named by the mach_properties
 * system property, creating a Mach instance, building the English-metric mapping and forming
 * schema prefixes for SQL. The helpers also look up PAMBundle messages, convert between
 * temperature and temperature-difference unit names, build mole ratio values and cache a unit
 * verification connection. getMach and getProperties set the static mach and properties, and
 * getEnglishMetricMapping reads both, so getMach must be called before it.
 */
package com.britenor.pam.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Properties;

import mazz.i18n.Msg;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Compendium of static methods and fields
 */
@I18NResourceBundle (baseName="PAMBundle")
public class PAMLib {

	/**
	 * Keeps the unit verification connection from being made more than once
	 */
	private static Connection muaConnection = null;
	
	public final static String PAM_BUNDLE = "PAMBundle";
	// Created once when the class loads and shared by both getMsg methods.
	private final static Msg msg = new Msg(new Msg.BundleBaseName(PAM_BUNDLE));
	
	private static Mach mach;
	private static Properties properties;
	
	/** 
	 * Inputs the property file named by the mach_properties Java option.
	 * Exits if the option is not set or the file is not readable.
	 * @return the properties
	 */

	public static Properties getProperties () {
		String propertyFile = System.getProperty("mach_properties");
		// An empty value is treated the same as a missing one.
		if (propertyFile == null || propertyFile.isEmpty()) {
			System.err.println("mach_properties Java option is not set.");
			Thread.dumpStack();
			// Exits the JVM with status 7 instead of throwing; the stack dump shows which caller
			// needed the properties.
			System.exit(7);
		}
		Path file = Paths.get(propertyFile);
		if (!Files.isReadable(file)) {
			System.err.println("mach_properties Java option points to file which does not exist: " + propertyFile);
			Thread.dumpStack();
			System.exit(7);
		}
		// Each call rereads the file and replaces the static properties.
		properties = new Properties();		 
		try {
			BufferedReader br = Files.newBufferedReader(file, Charset.defaultCharset());
			properties.load(br);
			br.close();
		} catch (IOException e) {
			throw new MachRuntimeException("I/O Error inputting mach_properties file: " + propertyFile, e);
		}
		return properties;
	}

	// Each call reloads the properties and replaces the static Mach, so earlier references keep
	// the old instance.
	public static Mach getMach() {
		Properties properties = getProperties();
		mach = new Mach(properties);
		return mach;
   }
   

	/**
	 * 
	 * @return the PAM english metric mapping
	 * @throws Exception
	 */
	public static PAMEnglishMetricMapping getEnglishMetricMapping() throws Exception {
		PAMEnglishMetricMapping  unitsMapping = new PAMEnglishMetricMapping();
		// mach is null until getMach runs, so calling this first throws a NullPointerException.
		Connection connection = (Connection)mach.getGeneralStorage().get("datastore_connection");
		unitsMapping.initialize(connection, mach, properties);
		// Also stored in general storage under "pam_english_metric_mapping" for other code that
		// uses the same Mach.
		mach.getGeneralStorage().put("pam_english_metric_mapping", unitsMapping);
		return unitsMapping;
	}

    public static String getSchema(Properties properties) {
        return getSchema(properties, "com.britenor.pam.schema");
    }
    
	public static String getSchema(Properties properties, String propertyName) {
		String schema = (String)properties.get(propertyName);
		// A missing or blank property gives an empty prefix, which leaves table names unqualified.
		if (schema == null || schema.trim().isEmpty()) {
			return "";
		}
		// " PAMDB " becomes "PAMDB." and "PAMDB." stays as it is, so a single dot separates the
		// schema from the table name.
		return schema.trim().endsWith(".") ? 
                schema.trim() : 
                schema.trim() + ".";
	}

	public static String getMsg(String key, Object... varargs) {
		return msg.getMsg(key, varargs);
	}

    public static String getMUASchema(Properties properties) {
        return getSchema(properties, "com.britenor.pam.mua_schema");
    }
    
    public static String temperatureToDelta(String units) {
    	// Matches are exact and case sensitive: "DEG_F" gives "DT_F", any other name gives null,
    	// and a null argument throws.
    	if (units.equals("DEG_C")) {
    		return("DT_C");
    	} else if (units.equals("K")) {
    		return("DT_K");
    	} else if (units.equals("DEG_F")) {
    		return("DT_F");
    	} else if (units.equals("DEG_R")) {
    		return("DT_R");
    	} else {
    		return(null);
    	}
    }
    
    // The inverse of temperatureToDelta: "DT_K" gives "K".
    public static String deltaToTemperature(String units) {
    	if (units.equals("DT_C")) {
    		return("DEG_C");
    	} else if (units.equals("DT_K")) {
    		return("K");
    	} else if (units.equals("DT_F")) {
    		return("DEG_F");
    	} else if (units.equals("DT_R")) {
    		return("DEG_R");
    	} else {
    		return(null);
    	}
    }
    
    /**
     * Create a mole ratio (fraction 0 - 1) value.
     * @param value
     * @return a mole ratio value
     */
    public static MachValue createMoleRatioValue(Double value, MachMediator mediator) {
    	// The value is stored as given, as a stored value in the internal unit "none".
    	return new MachValue.Builder()
		.setValueSource(MachValueSources.STORED_VALUE)
		.setDoubleValue(value)
		.setUnit(mediator.getUnitsFactory().getUnitForInternal("none"))
		.build();
    }

	public static Connection getMUAConnection(MachMediator mediator) {
		// The field is static, so the first connection made is returned for every later mediator.
		if (muaConnection == null) {
			muaConnection = MachLib.constructGenericConnection(mediator, "mua", 1, "mua_connection");
		}
		// If no "mua" connection can be built, the general datastore connection is used and cached
		// in its place.
		if (muaConnection == null) {
			muaConnection = (Connection)mediator.getGeneralStorage().get("datastore_connection");
		}
		return(muaConnection);
	}

	public static Object getSynchObject(MachMediator mediator) {
		// The mediator itself is the lock, so code that synchronizes on the result shares one lock
		// per mediator.
		return mediator;
	}

	public static Msg getMsg() {
		return msg;
	}
}
