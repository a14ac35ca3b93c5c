package com.britenor.pam.impl;

import com.britenor.mach.impl.MachMediator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records of one PAM test id: the channel roadmap with its overflow keywords, the
 * parameters in effect at a datapoint and the channel changes made at a datapoint.
 * Subclasses prepare the statements (PAMStoredProcData with the Oracle package function,
 * PAMNoProcsData with plain SQL) and fill in the keyword of each record.
 */
public abstract class PAMBaseData
{
	/** roadmap records: sequence_num, keyword, unit keyword */
	PreparedStatement retrieveRoadmap ;
	/** extra keywords of a roadmap slot: sequence_num, keyword */
	PreparedStatement retrieveRoadmapOverflow ;
	/** parameters: effective_datapoint, operation, unit keyword, rvalue, value, keyword, change_date */
	PreparedStatement findParameters ;
	/** channel changes: sequence_num, operation, type, value, rvalue, unit keyword, keyword */
	PreparedStatement findChannelChanges ;
	/** extra keywords of a changed slot: sequence_num, keyword */
	PreparedStatement findChangeOverflows ;
	/** the row the create methods read */
	ResultSet rs ;

	static class ParameterRecord
	{
		int effectiveDatapoint ;
		String operation ;
		String units ;
		Double rvalue ;
		String value ;
		String keyword ;
		java.sql.Timestamp changeDate ;
	}

	static class ChannelRoadmapRecord
	{
		int sequenceNum ;
		String keyword ;
		String units ;
	}

	static class RoadmapOverflowRecord
	{
		int sequenceNum ;
		String keyword ;
	}

	static class ChannelChangeRecord
	{
		int sequenceNum ;
		String operation ;
		String value ;
		Double rvalue ;
		String units ;
		String keyword ;
	}

	static class ChangeOverflowRecord
	{
		int sequenceNum ;
		String keyword ;
	}

	/**
	 * Prepares the statements on the mediator's datastore_connection.
	 */
	abstract void initialize(MachMediator mediator) ;

	/**
	 * Reads a long text column (the channel values of a datapoint).
	 */
	abstract String getLongColumn(ResultSet rs, int column) throws SQLException ;

	ParameterRecord createParameterRecord() throws SQLException
	{
		ParameterRecord pr = new ParameterRecord() ;
		pr.effectiveDatapoint = rs.getInt(1) ;
		pr.operation = rs.getString(2) ;
		pr.units = rs.getString(3) ;
		pr.rvalue = getDouble(4) ;
		pr.value = rs.getString(5) ;
		pr.changeDate = rs.getTimestamp(7) ;
		return pr ;
	}

	ChannelRoadmapRecord createChannelRoadmapRecord() throws SQLException
	{
		ChannelRoadmapRecord crr = new ChannelRoadmapRecord() ;
		crr.sequenceNum = rs.getInt(1) ;
		crr.units = rs.getString(3) ;
		return crr ;
	}

	RoadmapOverflowRecord createRoadmapOverflowRecord() throws SQLException
	{
		RoadmapOverflowRecord ror = new RoadmapOverflowRecord() ;
		ror.sequenceNum = rs.getInt(1) ;
		return ror ;
	}

	ChannelChangeRecord createChannelChangeRecord() throws SQLException
	{
		ChannelChangeRecord ccr = new ChannelChangeRecord() ;
		ccr.sequenceNum = rs.getInt(1) ;
		ccr.operation = rs.getString(2) ;
		ccr.value = rs.getString(4) ;
		ccr.rvalue = getDouble(5) ;
		ccr.units = rs.getString(6) ;
		return ccr ;
	}

	ChangeOverflowRecord createChangeOverflowRecord() throws SQLException
	{
		ChangeOverflowRecord cor = new ChangeOverflowRecord() ;
		cor.sequenceNum = rs.getInt(1) ;
		return cor ;
	}

	private Double getDouble(int column) throws SQLException
	{
		double d = rs.getDouble(column) ;
		return rs.wasNull() ? null : d ;
	}

	/** The channel slots of a roadmap, in sequence order. */
	synchronized List<ChannelRoadmapRecord> readRoadmap(int testidNum, int roadmapNum) throws SQLException
	{
		List<ChannelRoadmapRecord> list = new ArrayList<ChannelRoadmapRecord>() ;
		retrieveRoadmap.setInt(1, testidNum) ;
		retrieveRoadmap.setInt(2, roadmapNum) ;
		rs = retrieveRoadmap.executeQuery() ;
		while (rs.next()) list.add(createChannelRoadmapRecord()) ;
		rs.close() ;
		return list ;
	}

	/** The further keywords that share a roadmap slot. */
	synchronized List<RoadmapOverflowRecord> readRoadmapOverflow(int testidNum, int roadmapNum) throws SQLException
	{
		List<RoadmapOverflowRecord> list = new ArrayList<RoadmapOverflowRecord>() ;
		retrieveRoadmapOverflow.setInt(1, testidNum) ;
		retrieveRoadmapOverflow.setInt(2, roadmapNum) ;
		rs = retrieveRoadmapOverflow.executeQuery() ;
		while (rs.next()) list.add(createRoadmapOverflowRecord()) ;
		rs.close() ;
		return list ;
	}

	/**
	 * The parameter records effective at or before the datapoint, ordered by effective datapoint
	 * and change date (the queries do not order them), so later records come last; records without a
	 * change date come first at their datapoint.
	 */
	synchronized List<ParameterRecord> readParameters(int testidNum, int datapoint) throws SQLException
	{
		List<ParameterRecord> list = new ArrayList<ParameterRecord>() ;
		findParameters.setInt(1, testidNum) ;
		findParameters.setInt(2, datapoint) ;
		rs = findParameters.executeQuery() ;
		while (rs.next()) list.add(createParameterRecord()) ;
		rs.close() ;
		list.sort((a, b) -> a.effectiveDatapoint != b.effectiveDatapoint ? Integer.compare(a.effectiveDatapoint, b.effectiveDatapoint)
			: a.changeDate == null ? (b.changeDate == null ? 0 : -1) : b.changeDate == null ? 1 : a.changeDate.compareTo(b.changeDate)) ;
		return list ;
	}

	/** The channel changes made at the datapoint, in sequence and time order. */
	synchronized List<ChannelChangeRecord> readChannelChanges(int testidNum, int datapoint) throws SQLException
	{
		List<ChannelChangeRecord> list = new ArrayList<ChannelChangeRecord>() ;
		findChannelChanges.setInt(1, testidNum) ;
		findChannelChanges.setInt(2, datapoint) ;
		rs = findChannelChanges.executeQuery() ;
		while (rs.next()) list.add(createChannelChangeRecord()) ;
		rs.close() ;
		return list ;
	}

	/** The further keywords of the slots changed at the datapoint. */
	synchronized List<ChangeOverflowRecord> readChangeOverflows(int testidNum, int datapoint) throws SQLException
	{
		List<ChangeOverflowRecord> list = new ArrayList<ChangeOverflowRecord>() ;
		findChangeOverflows.setInt(1, testidNum) ;
		findChangeOverflows.setInt(2, datapoint) ;
		rs = findChangeOverflows.executeQuery() ;
		while (rs.next()) list.add(createChangeOverflowRecord()) ;
		rs.close() ;
		return list ;
	}
}
