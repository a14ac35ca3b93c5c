/*
 * Prepares the PAM base-data queries as plain SQL statements against the data store connection and
 * turns each row's integer data code into a keyword name. initialize must run first: it prepares
 * the statements and creates the code-to-keyword translator. Each create*Record override lets the
 * base class fill the record from the current row, then replaces its keyword with the translation
 * of one column.
 */
package com.britenor.pam.impl;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class PAMNoProcsData extends PAMBaseData
{
	@I18NMessage("Unable to initialize the PAM base data store")
	public final static String INITIALIZATION_FAILURE = "PAMNoProcsData.initializationFailure" ;

	/**
	 * Created in initialize; the record overrides dereference it, so calling them before
	 * initialize throws NullPointerException.
	 */
	private PAMCodeToKeyword codeToKeyword ;
	
	/**
	 * Prepare the statements for the Mach mediator.
	 * 
	 * @param mediator MachMediator
	 */
	@Override
	void initialize(MachMediator mediator)
	{
		String schema = PAMLib.getSchema(mediator.getProperties()) ;
		try
		{
			Connection connection = (Connection)mediator.getGeneralStorage()
				.get("datastore_connection") ;
			// Joins unit keywords with preference = 1 so each roadmap row gets one unit keyword;
			// rows come back in sequence_num order.
			retrieveRoadmap = connection.prepareStatement
				("SELECT sequence_num, map.datacode, keyword FROM " + schema + "pam_channel_roadmap map, " + schema + "pam_unit_keywords units WHERE testid_num = ? and roadmap_num = ? and map.unitcode = units.datacode and preference = 1 ORDER BY sequence_num") ;
			// Hint to the driver to fetch 100 rows per round trip.
			retrieveRoadmap.setFetchSize(100) ;
			retrieveRoadmapOverflow = connection.prepareStatement
				("SELECT sequence_num, datacode FROM " + schema + "pam_roadmap_overflow WHERE testid_num = ? and roadmap_num = ?") ;
			//
			findParameters = connection.prepareStatement
				("SELECT effective_datapoint, operation, keyword, rvalue, value, paramcode, change_date FROM " + 
					schema + "pam_parameters, " + schema + "pam_unit_keywords WHERE testid_num = ?  and " +
					"effective_datapoint <= ? and unitcode = datacode") ;
			// Channel changes for one test and datapoint, ordered by sequence_num and then
			// date_time, so changes sharing a sequence number come back in time order.
			findChannelChanges = connection.prepareStatement
				("SELECT sequence_num, operation, type, value, rvalue, keyword, cc.datacode FROM " + schema + "pam_channel_changes cc, " +	schema + "pam_unit_keywords keys WHERE testid_num = ?  AND  datapoint = ? AND cc.unitcode = keys.datacode and keys.preference = 1 ORDER BY sequence_num, date_time") ;
			findChangeOverflows = connection.prepareStatement
				("SELECT sequence_num, datacode FROM " + schema + "pam_change_overflow WHERE testid_num = ?  AND  datapoint = ? ORDER BY sequence_num") ;
			codeToKeyword = new PAMCodeToKeyword(mediator) ;
		}
		catch (SQLException se)
		{
			throw new MachRuntimeException(PAMLib.getMsg(INITIALIZATION_FAILURE), se) ;
		}
	}

	@Override
	PAMBaseData.ParameterRecord createParameterRecord()
		throws SQLException
	{
		PAMBaseData.ParameterRecord pr = super.createParameterRecord() ;
		// Column 6 is paramcode in the findParameters query.
		pr.keyword = codeToKeyword.codeToKeyword(rs.getInt(6)) ;
		return pr ;
	}
	
	@Override
	PAMBaseData.ChannelRoadmapRecord createChannelRoadmapRecord()
		throws SQLException
	{
		PAMBaseData.ChannelRoadmapRecord crr = super.createChannelRoadmapRecord() ;
		// Column 2 is map.datacode; the same index holds datacode in both overflow queries below.
		crr.keyword = codeToKeyword.codeToKeyword(rs.getInt(2)) ;
		return crr ;
	}

	@Override
	PAMBaseData.RoadmapOverflowRecord createRoadmapOverflowRecord()
		throws SQLException
	{
		PAMBaseData.RoadmapOverflowRecord ror = super.createRoadmapOverflowRecord() ;
		ror.keyword = codeToKeyword.codeToKeyword(rs.getInt(2)) ;
		return ror ;
	}
	
	@Override
	PAMBaseData.ChannelChangeRecord createChannelChangeRecord()
		throws SQLException
	{
		PAMBaseData.ChannelChangeRecord ccr = super.createChannelChangeRecord() ;
		// Column 7 is cc.datacode from findChannelChanges.
		ccr.keyword = codeToKeyword.codeToKeyword(rs.getInt(7)) ;
		return ccr ;
	}
	
	@Override
	PAMBaseData.ChangeOverflowRecord createChangeOverflowRecord()
		throws SQLException
	{
		PAMBaseData.ChangeOverflowRecord cor = super.createChangeOverflowRecord() ;
		cor.keyword = codeToKeyword.codeToKeyword(rs.getInt(2)) ;
		return cor ;
	}
	
	/**
	 * read a long text column as a plain string.
	 * 
	 * @param rs ResultSet
	 * @param column int
	 * @return String
	 * @throws SQLException
	 */
	@Override
	String getLongColumn(ResultSet rs, int column) throws SQLException
	{
		// Returns the column as a String, which a coordinate's getChannelValues passes back
		// unchanged.
		return rs.getString(column) ;
	}
}
