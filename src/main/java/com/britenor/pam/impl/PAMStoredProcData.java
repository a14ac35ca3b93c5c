/*
 * Prepares the PAM read queries on the shared datastore connection and, after the base class has
 * built each record, adds the keyword that the database derives from the record's numeric data
 * code. Every query calls pam.code_to_keyword_f in the package schema to turn a data code into its
 * keyword, and joins pam_unit_keywords at preference 1 where a unit is needed. initialize must run
 * before any record is read, because it assigns the statement fields that the reads use. Long text
 * columns are read through getLongColumn as CLOBs.
 */
package com.britenor.pam.impl;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Stored procedure specific code (extensions to PAMBaseData)
 */
@I18NResourceBundle (baseName="PAMBundle")
public class PAMStoredProcData extends PAMBaseData {

	// The annotation gives the default text for this key, which PAMLib.getMsg looks up in
	// PAMBundle.
	@I18NMessage("Unable to initialize the PAM base data store")
	public final static String INITIALIZATION_FAILURE = "PAMStoredProcData.initializationFailure";

	/**
	 * Initialize the base data store
	 * @param mediator
	 */
	void initialize (MachMediator mediator){
		// Each schema is either empty or ends with a dot, so plain concatenation yields names such
		// as "PAMDB.pam_parameters", or bare table names when no schema is set; the function's
		// schema comes from its own property.
		String schema = PAMLib.getSchema(mediator.getProperties());
		String packageSchema = PAMLib.getSchema(mediator.getProperties(), "com.britenor.pam.package_schema");
		try {
			// The connection must already be in general storage under "datastore_connection"; if
			// it is absent, the cast yields null and the first prepareStatement fails with a
			// NullPointerException, which the catch below does not wrap.
			Connection connection = (Connection)mediator.getGeneralStorage().get("datastore_connection");
			retrieveRoadmap = connection.prepareStatement("SELECT sequence_num, " + packageSchema + "pam.code_to_keyword_f(map.datacode), keyword FROM " +
					schema + "pam_channel_roadmap map, " + schema + "pam_unit_keywords units WHERE testid_num = ? and roadmap_num = ? and map.unitcode = units.datacode and preference = 1 ORDER BY sequence_num");
			// Only this statement asks the driver for 100 rows per round trip; the others keep the
			// driver default.
			retrieveRoadmap.setFetchSize(100);
			retrieveRoadmapOverflow = connection.prepareStatement("SELECT sequence_num, " + packageSchema + "pam.code_to_keyword_f(datacode) FROM " + schema + "pam_roadmap_overflow WHERE testid_num = ? and roadmap_num = ?");
			// The date point filter uses <=, so every parameter that took effect at or before the
			// requested point is returned, not just one.
			findParameters = connection.prepareStatement("SELECT effective_datapoint, operation, keyword, rvalue, value, " + packageSchema + "pam.code_to_keyword_f(paramcode), change_date FROM " +
					schema + "pam_parameters, " + schema + "pam_unit_keywords WHERE testid_num = ?  AND effective_datapoint <= ? AND unitcode = datacode AND preference = 1");
			// Ordering by sequence_num and then date_time keeps several changes to one sequence
			// entry in time order.
			findChannelChanges = connection.prepareStatement("SELECT sequence_num, operation, type, value, rvalue, keyword, " + packageSchema + "pam.code_to_keyword_f(cc.datacode) FROM " +
					schema + "pam_channel_changes cc, " + schema + "pam_unit_keywords keys WHERE testid_num = ?  AND  datapoint = ? AND cc.unitcode = keys.datacode  AND keys.preference = 1 ORDER BY sequence_num, date_time");
			findChangeOverflows = connection.prepareStatement("SELECT sequence_num, " + packageSchema + "pam.code_to_keyword_f(datacode) FROM " + schema + "pam_change_overflow WHERE testid_num = ?  AND  datapoint = ? ORDER BY sequence_num");
		} catch (SQLException e) {
			// The SQLException is wrapped in an unchecked exception with the localized message, so
			// callers of initialize need no throws clause.
			throw new MachRuntimeException(PAMLib.getMsg(INITIALIZATION_FAILURE), e);
		}
	}

    /**
     * Compose and return a {@link ParameterRecord}
     * @return a {@link ParameterRecord}
     * @throws SQLException
     */
    ParameterRecord createParameterRecord() throws SQLException {
    	ParameterRecord pr = super.createParameterRecord();
    	// Column 6 is where findParameters puts the keyword converted from paramcode; the base
    	// class fills every other field.
    	pr.keyword = rs.getString(6);
    	return pr;
    }

    /**
     * Compose and return a {@link ChannelRoadmapRecord}
     * @return A {@link ChannelRoadmapRecord}
     * @throws SQLException
     */
    ChannelRoadmapRecord createChannelRoadmapRecord(
            )
            throws
                SQLException {
        ChannelRoadmapRecord crr = super.createChannelRoadmapRecord();
        // Column 2 matches the converted data code in retrieveRoadmap; the unit keyword is in
        // column 3.
        crr.keyword = rs.getString(2);
        return crr;
    }

    /**
	 * Compose and return a {@link RoadmapOverflowRecord}
	 * @return A {@link RoadmapOverflowRecord}
     * @throws SQLException
	 */
	RoadmapOverflowRecord createRoadmapOverflowRecord(
			)
			throws
				SQLException {
		RoadmapOverflowRecord ror = super.createRoadmapOverflowRecord();
		// Column 2 matches the converted data code in retrieveRoadmapOverflow.
		ror.keyword = rs.getString(2);
		return ror;
	}

	/**
	 * Compose and return a {@link ChannelChangeRecord}
	 * @return A {@link ChannelChangeRecord}
     * @throws SQLException
	 */
	ChannelChangeRecord createChannelChangeRecord(
			)
			throws
				SQLException {
		ChannelChangeRecord ccr = super.createChannelChangeRecord();
		// Column 7 is the converted data code in findChannelChanges; column 6 holds the unit
		// keyword.
		ccr.keyword = rs.getString(7);
		return ccr;
	}

	/**
	 * Compose and return a {@link ChangeOverflowRecord}
	 * @return A {@link ChangeOverflowRecord}
     * @throws SQLException
	 */
	ChangeOverflowRecord createChangeOverflowRecord(
			)
			throws
				SQLException {
		ChangeOverflowRecord cor = super.createChangeOverflowRecord();
		// Column 2 matches the converted data code in findChangeOverflows.
		cor.keyword = rs.getString(2);
		return cor;
	}

	String getLongColumn(ResultSet rs, int column) throws SQLException {
		Clob clob = rs.getClob(column);
		// A SQL NULL column gives null rather than an empty string.
		if (clob == null) {
			return null;
		}
		// CLOB positions start at 1, so this reads the whole value from the first character to its
		// full length.
		return clob.getSubString(1,(int)clob.length());
	}
}
