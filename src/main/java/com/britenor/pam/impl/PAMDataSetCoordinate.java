/*
 * Represents a position in a PAM data set as an integer datapoint and, when built, looks up that
 * datapoint's timestamp in pam_channel_values for the data store's current test. The first
 * construction prepares three statements held in static fields, shared by every instance. Later
 * constructions reuse them under the data store's synchCoordinateData lock. build turns a String
 * or Integer into a coordinate, and next/previous step by one through build.
 */
package com.britenor.pam.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * coordinate for PAMDataSet is the datapoint
 * 
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMDataSetCoordinate extends MachDataSetCoordinate
{
	@I18NMessage("Failure to retrieve a datapoint from the database")
	public static final String DATAPOINT_NOT_FOUND = "PAMDataSetCoordinate.datapointNotFound" ;
	@I18NMessage("Data point is not in valid integer format: {0}")
	public static final String NOT_INTEGER = "PAMDataSetCoordinate.notInteger" ;
	@I18NMessage("MachDataSetCoordinate.build.object is not assignable to an Integer.")
	public static final String NOT_ASSIGNABLE = "PAMDataSetCoordinate.notAssignable" ;
	/**
	 * Prepared once, on the first construction that sees a PAMDataStore, from the connection
	 * stored under datastore_connection; every later instance and subclass reuses them.
	 */
	protected static PreparedStatement retrieveDatapoint = null ;
	protected static PreparedStatement retrieveValues = null ;
	/**
	 * Highest datapoint for the saved data set, or null when the max query returns SQL NULL, as
	 * for a test with no rows.
	 */
	private static Integer maxCoordinate = null ;
	private static MachDataSetName savedDataSet = null ;
	protected static PreparedStatement getMax = null ;

	/**
	 * protect constructor, use build instead.
	 * 
	 * @param object Integer
	 * @param machMediator MachMediator
	 */
	protected PAMDataSetCoordinate(Object object, MachMediator machMediator)
	{
		super(object, machMediator) ;
		// With any other data store no statements are prepared and no date_time attribute is
		// added.
		if (machMediator.getDataStore() instanceof PAMDataStore)
		{
			PAMDataStore pds = (PAMDataStore)machMediator.getDataStore() ;
			//
			synchronized (pds.synchCoordinateData)
			{
				try
				{
					if (retrieveDatapoint == null)
					{
						String schema = PAMLib.getSchema(machMediator.getProperties()) ;
						Connection connection = (Connection) machMediator.getGeneralStorage().get("datastore_connection") ;
						retrieveDatapoint = connection.prepareStatement
							("SELECT datapoint_date FROM " + schema + "pam_channel_values WHERE testid_num = ?  and  datapoint = ?") ;
						retrieveValues = connection.prepareStatement
							("Select channel_values FROM " + schema + "pam_channel_values WHERE testid_num = ?  and  datapoint = ?") ;
						getMax = connection.prepareStatement
							("Select max(datapoint) FROM " + schema + "pam_channel_values WHERE testid_num = ?") ;
					}
					//
					// This initialize is really determining the last datapoint on the first access
					// following the selection of the data set.  This is used by routines that don't
					// want to have to cycle through the datapoints one by one to find the end.
					if (savedDataSet != machMediator.getDataStore().getDataSetName())
					{
						// Reached when the data store's data set name is not the same object as
						// the saved one, so repeated constructions on one data set run the max
						// query only once.
						savedDataSet = machMediator.getDataStore().getDataSetName() ;
						pds = (PAMDataStore)machMediator.getDataStore() ;
						getMax.setInt(1, pds.oldTestidNum) ;
						ResultSet rs = getMax.executeQuery() ;
						while (rs.next())
						{
							maxCoordinate = rs.getInt(1) ;
							if (rs.wasNull()) maxCoordinate = null ;
						}
						rs.close() ;
					}
					pds = (PAMDataStore)machMediator.getDataStore() ;
					retrieveDatapoint.setInt(1, pds.oldTestidNum) ;
					// A non-Integer object throws ClassCastException here, which the handler below
					// absorbs.
					retrieveDatapoint.setInt(2, (Integer) getObject()) ;
					//
					ResultSet rs = retrieveDatapoint.executeQuery() ;
					// Only the first row is read; with no matching row the coordinate is still
					// built but carries no date_time attribute.
					if (rs.next())
					{
						getAttributes().addAttribute("date_time", rs.getTimestamp(1)) ;
					}
					rs.close() ;
				}
				catch (SQLException se)
				{
					throw new MachRuntimeException(PAMLib.getMsg(DATAPOINT_NOT_FOUND), se) ;
				}
				catch (ClassCastException ce) 
				{
					// Not an integer datapoint - leave the timestamp unset
				}
			}
		}
	}
	
	/**
	 * Reads channel_values for this test and datapoint through the data store's base data, which
	 * decides how the long column is read. Returns null when no row matches and relies on the
	 * statements the constructor prepared.
	 */
	String getChannelValues()
	{
		try
		{
			PAMDataStore pds = (PAMDataStore)mediator.getDataStore() ;
			retrieveValues.setInt(1, pds.oldTestidNum) ;
			retrieveValues.setInt(2, (Integer) getObject()) ;
			ResultSet rs = retrieveValues.executeQuery() ;
			String cvs ;
			if (rs.next())
			{
				cvs = pds.baseData.getLongColumn(rs, 1) ;
			}
			else
			{
				cvs = null ;
			}
			rs.close() ;
			return cvs ;
		}
		catch (SQLException se)
		{
			throw new MachRuntimeException(PAMLib.getMsg(DATAPOINT_NOT_FOUND), se) ;
		}
	}

	/**
	 * get next datapoint
	 * 
	 * @return MachDataSetCoordinate
	 */
	public MachDataSetCoordinate nextCoordinate()
	{
		// No upper bound is checked: datapoint 5 gives build(6, mediator) whether or not row 6
		// exists.
		int datapoint = (Integer) getObject() ;
		datapoint++ ;
		return build(datapoint, mediator) ;
	}

	/**
	 * previous coordinate from the data set
	 * 
	 * @return MachDataSetCoordinate
	 */
	public MachDataSetCoordinate previousCoordinate()
	{
		int datapoint = (Integer) getObject() ;
		datapoint-- ;
		// Datapoint 1 steps to 0 and returns null, so no coordinate below 1 is built this way.
		if (datapoint > 0)
		{
			return build(datapoint, mediator) ;
		}
		else
		{
			return null ;
		}
	}

	/**
	 * compare with another
	 * 
	 * @param o MachDataSetCoordinate
	 * @return 0 - equal, -1 - first less than second, 1 - second less than
	 * first
	 */
	@Override
	public int compareTo(MachDataSetCoordinate o)
	{
		// Orders by integer datapoint value; either object not being an Integer throws
		// ClassCastException.
		int thisDatapoint = (Integer) getObject() ;
		int thatDatapoint = (Integer) o.getObject() ;
		return (thisDatapoint < thatDatapoint) ? -1 : (thisDatapoint == thatDatapoint) ? 0 : 1 ;
	}
	
	/**
	 * build to keep instance management easier
	 * 
	 * @param object Object
	 * @param mediator MachMediator
	 * @return PAMDataSetCoordinate
	 */
	public static MachDataSetCoordinate build(Object object, MachMediator mediator)
	{
		// A String is parsed without trimming, so "12" gives datapoint 12 while " 12" logs a
		// NOT_INTEGER warning and returns null. An Integer is used as is, any other type throws,
		// and a null object fails at getClass.
		if (String.class.isAssignableFrom(object.getClass()))
		{
			try
			{
				Integer i = Integer.parseInt((String)object) ;
				return new PAMDataSetCoordinate(i, mediator) ;
			}
			catch (NumberFormatException nfe)
			{
				mediator.log(Level.WARNING, PAMLib.getMsg(NOT_INTEGER, object)) ;
				return null ;
			}
		}
		else if (Integer.class.isAssignableFrom(object.getClass()))
		{
			return new PAMDataSetCoordinate(object, mediator) ;
		}
		else
		{
			throw new MachRuntimeException(PAMLib.getMsg(NOT_ASSIGNABLE)) ;
		}
	}
}
