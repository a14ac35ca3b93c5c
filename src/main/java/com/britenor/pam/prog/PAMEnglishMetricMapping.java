/*
 * Holds pairs of default English and metric units read from the PAM default units table, with each
 * keyword resolved to a MachUnit through the Mach keywords service. initialize must run first;
 * until then getUnitsMapping returns null.
 */
package com.britenor.pam.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.util.MachRuntimeException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A class for holding English-metric unit pairs
 * 
 */
public class PAMEnglishMetricMapping {
	
	/**
	 * Each array has length 2: index 0 holds the English unit and index 1 the metric unit.
	 */
	private List<MachUnit []> unitsMapping;

	void initialize(Connection connection, Mach mach, Properties properties) {
		try {
			initializeImpl(connection, mach, properties);
		} catch (SQLException e) {
			// SQL errors surface as an unchecked exception.
			throw new MachRuntimeException("Can't input PAM english - metric mapping", e);
		}
	}

	private void initializeImpl(Connection connection, Mach mach, Properties properties) throws SQLException {
		
		String schema = PAMLib.getSchema(properties);
		Statement stmt = connection.createStatement();
		// The keyword table is joined twice, once for each default column; with no preference
		// filter, a data code with several keywords yields one row for each keyword combination.
		ResultSet rs = stmt.executeQuery("SELECT english_units.keyword, metric_units.keyword FROM " + schema + "pam_default_units defaults, " + schema + 
				"pam_unit_keywords english_units, " + schema + "pam_unit_keywords metric_units WHERE default_english_unit = english_units.datacode and " +
						"default_metric_unit = metric_units.datacode");
		unitsMapping = new ArrayList<MachUnit []>();
		while (rs.next()) {
			MachUnit[] units = new MachUnit[2];
			units[0] = mach.getKeywords().getUnit(rs.getString(1));
			units[1] = mach.getKeywords().getUnit(rs.getString(2));
			unitsMapping.add(units);
		}
		rs.close();
		stmt.close();
	}
	
	public String toString() {
		// List.toString prints each array as its type and hash code, not as its units.
		StringBuilder sb = new StringBuilder();
		sb.append("PAMEnglishMetricMapping" + "(");
		sb.append("unitsMapping=" + getUnitsMapping());
		sb.append(")");
		return sb.toString();
	}

	public List<MachUnit[]> getUnitsMapping() {
		// Returns the live list, not a copy.
		return unitsMapping;
	}
}
