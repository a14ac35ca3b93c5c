/*
 * Loads PAM unit definitions from the database into the inherited unit table and quantity type
 * list, then serves lookups by normalised name. The first query makes one quantity type per units
 * section. The second walks unit keywords grouped by data code and turns each group into one
 * MachUnit, whose first keyword is its name and whose other keywords are aliases, all registered
 * in unitsTable. A unit's quantity type is its data code divided by 100, and the unit coded
 * section*100+1 becomes that type's coherent unit. A CHARACTER type and unit, with the alias
 * STRING, are added last.
 */
package com.britenor.pam.impl;

import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachAbstractUnitsFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Construct units and quantity types for PAM
 */
@I18NResourceBundle (baseName="PAMBundle")
public class PAMUnitsFactory extends MachAbstractUnitsFactory {

	@I18NMessage("Invalid unit name {0} - contains characters not valid for this name.")
	public final static String BAD_CHARACTERS = "PAMUnitsFactory.badCharacters";
	@I18NMessage("Unable to initialize PAMUnitsFactory")
	public final static String INITIALIZATION_FAILURE = "PAMUnitsFactory.initializationFailure";

	// Allows letters, digits and _ / * . - ( ) %, at least one character; "M/S" matches, while
	// "DEG C" fails on the space.
	protected Pattern pattern = Pattern.compile("^[A-Za-z0-9_/*.\\-\\(\\)%]+$");

	/**
	 * Initialize the units input for PAM
	 * @param properties
	 * @param mediator
	 */
	public void initialize (Properties properties, MachMediator mediator) {
		super.initialize(properties, mediator);
		try {
			// Only SQLException is wrapped; a missing "datastore_connection" entry surfaces as a
			// NullPointerException from createStatement.
			Connection connection = (Connection)mediator.getGeneralStorage().get("datastore_connection");
			initializeImpl(connection, properties);
		} catch (SQLException e) {
			throw new MachRuntimeException(PAMLib.getMsg(INITIALIZATION_FAILURE), e);
		}
	}

	private void initializeImpl(Connection connection, Properties properties) throws SQLException {

		Map<Integer, String> quantityTypeCodes  = new HashMap<Integer, String> (); // quantity type codes to names
		Map<String, Integer> quantityTypeKeywords  = new HashMap<String, Integer> (); // quantity type keywords to codes
		String schema = PAMLib.getSchema(properties);
		Statement stmt = connection.createStatement();
		try {
		// Each section is joined with the keyword of its first data code: section 51 is matched to
		// data code 5101 at preference 1.
		ResultSet rs = stmt.executeQuery("SELECT section_name, section_num, keyword FROM " + schema + "pam_units_sections units, " + schema +
				"pam_unit_keywords keywords WHERE units.section_num*100 + 1 = keywords.datacode and keywords.preference = 1 ORDER BY section_name, section_num");
		quantityTypes = new ArrayList<MachQuantityType>();
		while (rs.next()) {
			// The section name serves as both the name and the description of the quantity type.
			quantityTypes.add(new MachQuantityType(rs.getString(1), rs.getString(1), null));
			quantityTypeCodes.put(rs.getInt(2), rs.getString(1));
			quantityTypeKeywords.put(rs.getString(1), rs.getInt(2));
		}
		rs.close();
		stmt.close();
		stmt = connection.createStatement();
		// Sorting by data code and then preference puts all keywords of one unit in adjacent rows,
		// with its preferred keyword first, and the group-change test below depends on that order.
		rs = stmt.executeQuery("SELECT keyword, description, bias, factor, datacodes.datacode FROM " + schema + "pam_unit_keywords keywords, " +
				schema + "pam_unit_datacodes datacodes WHERE keywords.datacode = datacodes.datacode ORDER BY datacodes.datacode, preference");
		String description = "";
		Double bias = 0.0;
		Double factor = 0.0;
		// These variables carry the unit being built across rows until its data code changes; -1
		// marks that no row has been read yet.
		int datacode = -1;
		int previousDatacode = -1;
		int quantityTypeCode = -1;
		String name = "";
		ArrayList<String> aliases = new ArrayList<String>();
		Map<Integer, MachUnit> unitsDataCodes = new HashMap<Integer, MachUnit> ();
		while (rs.next()) {
			datacode = rs.getInt(5);
			if (datacode == 5106) { // skipped
				// continue also skips the update of previousDatacode, so a skipped row can neither
				// end nor join a group.
				continue;
			}
			if (datacode == 5000) { // treated as datacode 5107
				// The rewrite happens before the group test, so these rows are grouped and typed
				// as 5107, and 5107 / 100 gives quantity type 51.
				datacode = 5107;
			}
			if (previousDatacode == datacode) {
				// A repeated data code means a further keyword of the same unit, such as a second
				// row for 5101, and it becomes an alias.
				aliases.add(rs.getString(1));
			} else {
				String unitName = rs.getString(1);
				// A new data code closes the previous group, which is built only now, once all its
				// aliases are known.
				if (previousDatacode != -1) { // creating unit
					MachQuantityType quantityType = getQuantityType(quantityTypeCodes.get(quantityTypeCode));
					aliases.trimToSize();
					MachUnit machUnit = new MachUnit.Builder()
						.setName(name)
						.setDescription(description)
						.setQuantityType(quantityType)
						.setBias(bias)
						.setFactor(factor)
						.setAliases(aliases)
						.build();
					// The name and each alias map to the same unit object, so any of its keywords
					// finds it.
					unitsTable.put(name, machUnit);
					for (String mun : aliases) {
						unitsTable.put(mun, machUnit);
					}
					// A fresh list is made instead of clearing the old one, so later rows leave
					// the list given to this unit untouched.
					aliases = new ArrayList<String>();
					// Only a data code ending in 01, such as 5101, is recorded as a coherent unit.
					if (previousDatacode % 100 == 1) { // coherent unit
						unitsDataCodes.put(previousDatacode, machUnit);
					}
				}
				// The first row of a group has the lowest preference value, so its keyword becomes
				// the name, and the fields below come from that row only.
				name = unitName; // new unit
				description = rs.getString(2);
				bias = rs.getDouble(3);
				factor = rs.getDouble(4);
				// Integer division drops the last two digits: 5101 gives quantity type code 51.
				quantityTypeCode = datacode / 100;
			}
			previousDatacode = datacode;
		}
		rs.close();
		stmt.close();
		// The loop builds a unit only when the next group begins, so the last group is built here;
		// with no rows, previousDatacode is still -1 and nothing is built.
		if (previousDatacode != -1) { // creating last unit
			MachQuantityType quantityType = getQuantityType(quantityTypeCodes.get(quantityTypeCode));
			aliases.trimToSize();
			MachUnit machUnit = new MachUnit.Builder()
				.setName(name)
				.setDescription(description)
				.setQuantityType(quantityType)
				.setBias(bias)
				.setFactor(factor)
				.setAliases(aliases)
				.build();
			unitsTable.put(name, machUnit);
			for (String mun : aliases) {
				unitsTable.put(mun, machUnit);
			}
			aliases = new ArrayList<String>();
			if (previousDatacode % 100 == 1) { // coherent unit
				unitsDataCodes.put(previousDatacode, machUnit);
			}
		}
		// set coherent units for quantity types now that all the hash entries are in place
		for (MachQuantityType mud : quantityTypes) {
			// Every name here came from the first query, so the lookup finds a code; a name
			// missing from the map would throw on unboxing.
			int dimCode = quantityTypeKeywords.get(mud.getName());
			// A section with no unit coded section*100+1 gets a null coherent unit.
			MachUnit unit = unitsDataCodes.get(dimCode * 100 + 1);
			mud.setCoherentUnit(unit);
		}
		// special units
		aliases = new ArrayList<String>(1);
		aliases.add("STRING");
		// This runs after the coherent-unit loop because CHARACTER has no entry in
		// quantityTypeKeywords and would fail the unboxing there.
		specialUnits("CHARACTER", "Character / string", "CHARACTER", aliases);
		} finally {
			// The finally block closes the statement when an exception interrupts the reads; in
			// JDBC, closing a statement that is already closed has no effect.
			stmt.close();
		}
	}

	// Adds a quantity type whose single unit has bias 0 and factor 1 and is its own coherent unit;
	// aliases may be null.
	private void specialUnits(String quantityType, String description, String unitName, List<String> aliases) {
		MachQuantityType mqt = new MachQuantityType(quantityType, description, null);
		quantityTypes.add(mqt);
		MachUnit mu = new MachUnit.Builder().setName(unitName).setQuantityType(mqt).setBias(0.0).setFactor(1.0).setDescription(description).setAliases(aliases).build();
		unitsTable.put(unitName, mu);
		if (aliases != null) {
			for (String alias : aliases) {
				unitsTable.put(alias, mu);
			}
		}
		mqt.setCoherentUnit(mu);
	}

	public MachUnit getUnit(String name) {
		if (name == null) {
			return null;
		}
		// Names are trimmed and upper-cased before both the check and the lookup, so " m/s " is
		// looked up as "M/S".
		String cleanName = name.trim().toUpperCase();
		Matcher matcher = pattern.matcher(cleanName);
		if (!matcher.matches()) {
			// The message quotes the name as passed, not the cleaned one, and the caller gets only
			// null.
			errorMessage = PAMLib.getMsg(BAD_CHARACTERS, name);
			return null;
		}
		return super.getUnit(cleanName);
	}
}
