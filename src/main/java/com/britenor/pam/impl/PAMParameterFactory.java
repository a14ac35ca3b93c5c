package com.britenor.pam.impl;

import com.britenor.mach.api.MachAttributes;
import com.britenor.mach.api.MachParameterClassification;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachAbstractParameterFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.extend.PAMParameterKeyword;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * methods for obtaining parameters in a PAM environment which throws in
 * a unit factory.
 * 
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMParameterFactory extends MachAbstractParameterFactory
{

	// static texts.
	@I18NMessage("Can't initialize channels.")
	public static final String INITIALIZATION_FAILURE = "PAMParameterFactory.initializationFailure";
	@I18NMessage("Invalid parameter keyword {0}")
	public static final String BAD_KEYWORD = "PAMParameterFactory.badKeyword";
	@I18NMessage("PAMParameterFactory.initialize: Bad unit of measure name: {0}")
	public static final String BAD_UNITS = "PAMParameterFactory.badUnits";
	@I18NMessage("Unable to locate keyword: {0}")
	public static final String KEYWORD_NOT_FOUND = "PAMParameterFactory.keywordNotFound";
	//
	// keywords already looked up by name
	private Map<String, PAMParameterKeyword> savedParameterKeywords ;

	/**
	 * initialize an input parameter factory, based upon a set of attributes it wants to know about
	 * the parameters.
	 * 
	 */
	@Override
	public void initialize(Properties dataStoreProperties, MachMediator mm)
	{
		try
		{
			// The cache is created before super.initialize so it exists before the table is
			// loaded.
			savedParameterKeywords = new HashMap<String, PAMParameterKeyword>() ;
			super.initialize(dataStoreProperties, mm) ;
			Connection connection = (Connection)mm.getGeneralStorage()
				.get("datastore_connection") ;
			initializeImpl(connection, dataStoreProperties) ;
		}
		catch (SQLException se)
		{
			throw new MachRuntimeException(PAMLib.getMsg(INITIALIZATION_FAILURE), se) ;
		}
	}

	private void initializeImpl(Connection connection, Properties properties)
		throws SQLException
	{
		String schema = PAMLib.getSchema(properties) ;
		// Replaces the parent table on every initialize, dropping any earlier entries.
		parametersTable = new HashMap<String, MachParameterKeyword>() ;
		allHandling(connection, schema) ;
	}
	
	/*
	 * Load up each parameter, however show only the highest preference.  All names shall
	 * end up in the lookup table.
	 */
	private void allHandling(Connection connection, String schema)
		throws SQLException
	{
		Statement stmt = connection.createStatement() ;
		try
		{
		// Rows are ordered by data code then preference, so the first row of each code is the
		// preferred name and the rest are its aliases.
		ResultSet rs = stmt.executeQuery("SELECT param.keyword, description, units.keyword, suffix_format, param.datacode FROM " + 
			schema + "pam_param param, " + schema + "pam_unit_keywords units WHERE " + 
			"param.default_english_unit = units.datacode  and units.preference = 1 ORDER BY param.datacode, param.preference") ; 
		// An empty previous name means no keyword is pending yet, so the first row does not emit
		// one.
		String previousName = "" ; 
		int previousDataCode = -1 ;
		String description = "" ;
		String unitString = "" ;
		String suffixFormat = "" ;
		List<String> aliases = null ;
		MachParameterClassification classification = new MachParameterClassification("None", "None") ;
		while (rs.next())
		{
			String name = rs.getString(1) ;
			int dataCode = rs.getInt(5) ;
			// A repeated data code adds an alias to the pending keyword instead of starting a new
			// one.
			if (dataCode == previousDataCode)
			{
				if (aliases == null) aliases = new ArrayList<String>() ;
				aliases.add(name) ;
				continue ;
			}
			if (!previousName.isEmpty())
			{
				// A keyword is emitted only when the next data code starts, so its aliases are
				// complete.
				generateKeyword(unitString, suffixFormat, previousName, description, aliases, classification) ;
			}
			aliases = null ;
			description = rs.getString(2) ;
			unitString = rs.getString(3) ;
			suffixFormat = rs.getString(4) ;
			previousName = name ;
			previousDataCode = dataCode ;
		}
		// Emits the last pending keyword. With no rows there is no pending keyword to emit.
		if (!previousName.isEmpty())
		{
			generateKeyword(unitString, suffixFormat, previousName, description, aliases, classification) ;
		}
		rs.close() ;
		}
		finally
		{
			stmt.close() ;
		}
	}
	
	/**
	 * Search for parameter channels using a String search method
	 * 
	 * @param searchString String maybe format specific
	 * @return List<MachParameterKeyword>
	 */
	public List<MachParameterKeyword> search(String searchString)
	{
		// Search is not supported here and always gives null.
		return null ;
	}

    /**
     * get a parameter keyword by name
     * 
     * @param parameterName String
     * @return MachParameterKeyword
     */
	@Override
    public MachParameterKeyword getKeyword(String parameterName)
	{
        // The lock covers only the cache check; two threads may both build the same keyword, and
        // the later put wins.
        synchronized(savedParameterKeywords)
        {
            if (savedParameterKeywords.containsKey(parameterName))
            {
                return savedParameterKeywords.get(parameterName) ;
            }
        }
        // one or two entries are possible, seperated by a comma
        String[] parts = PAMParameterKeyword.parseName(parameterName.trim().toUpperCase()) ;
        // backslashes are looked up as slashes
        parts[0] = parts[0].replace("\\", "/") ;
        // tildes are looked up as dashes
        parts[0] = parts[0].replace("~", "-") ;
		// The base lookup uses the cleaned first part, for example "ab\\c~d" upper-cases and
		// becomes "AB/C-D".
		MachParameterKeyword pKeyword = super.getKeyword(parts[0]) ;
		if (pKeyword == null)
		{
			// An unknown name is not cached, so it is looked up again on each call; callers read
			// errorMessage after a null.
			errorMessage = PAMLib.getMsg(PAMParameterFactory.BAD_KEYWORD, parameterName) ;
			return null ;
		}
		PAMParameterKeyword pamKeyword = new PAMParameterKeyword(pKeyword, parts[1], mediator) ;
        synchronized(savedParameterKeywords)
        {
            // Cached under the raw name as given, before trimming or case change.
            savedParameterKeywords.put(parameterName, pamKeyword) ;
        }
		return pamKeyword ;
		
    }
	/**
	 * Get all of the parameter keywords in this parameter namespace
	 * 
	 * @return List<MachParameterKeyword>
	 */
	public List<MachParameterKeyword> getAllKeywords()
	{
		// Aliases share one keyword object in the table, so each object is added only once.
		Collection<MachParameterKeyword> parameters = parametersTable.values() ;
		Set<MachParameterKeyword> seen = Collections.newSetFromMap(
			new IdentityHashMap<MachParameterKeyword, Boolean>()) ;
		List<MachParameterKeyword> keywords = new ArrayList<MachParameterKeyword>(
			parameters.size()) ;
		for (MachParameterKeyword mpk : parameters)
		{
			if (seen.add(mpk)) keywords.add(mpk) ;
		}
		// Sorting relies on the keywords' natural order.
		Collections.sort(keywords) ;
		return keywords ;
	}
	
	/*
	 * Generate a keyword and store it in the hashtable.  Handle the aliases.
	 */
	private MachParameterKeyword generateKeyword(String unitString, String suffixFormat, String previousName, String description, 
		List<String> aliases, MachParameterClassification classification)
	{
		MachUnit unit = mediator.getDataStore().getUnitsFactory().getUnit(unitString) ;
		MachAttributes attributes = new MachAttributes(getAvailableAttributes()) ;
		// The suffix format attribute is set only for the value N; any other value leaves it
		// absent.
		if ((suffixFormat != null) && suffixFormat.equals("N"))
		{
			attributes.addAttribute("suffix_format", suffixFormat) ;
		}
		attributes.addAttribute("default_english_unit", unit) ;
		MachParameterKeyword parameterKeyword = new MachParameterKeyword.Builder().setName(previousName)
			.setDescription(description).setAliases(aliases).setClassification(classification)
			.setAttributes(attributes).setQuantityType(unit.getQuantityType()).build() ;
		parametersTable.put(previousName, parameterKeyword) ;
		// Each alias maps to the same keyword object as the preferred name.
		if (aliases != null) for (String s : aliases) parametersTable.put(s, parameterKeyword) ;
		return parameterKeyword ;
	}
}
