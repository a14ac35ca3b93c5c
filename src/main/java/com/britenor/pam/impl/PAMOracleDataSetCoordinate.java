/*
 * Data set coordinate that, after the PAM constructor has prepared the shared statements and read
 * the timestamp, sets a LOB prefetch size of 10000 on the datapoint statement when the driver
 * supplies an OracleStatement.
 */
package com.britenor.pam.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.SQLException;
import java.util.logging.Level;

import oracle.jdbc.OracleStatement;

public class PAMOracleDataSetCoordinate extends PAMDataSetCoordinate
{
	private boolean initialized = false ;
	
	protected PAMOracleDataSetCoordinate(Object object, MachMediator mediator)
	{
		super(object, mediator) ;
		try
		{
			if (!initialized)
			{
				// With another driver's statement the prefetch step is skipped.
				if (retrieveDatapoint instanceof OracleStatement)
				{
					((OracleStatement)retrieveDatapoint).setLobPrefetchSize(10000) ;
				}
				initialized = true ;
			}
		}
		catch (SQLException se)
		{
			throw new MachRuntimeException(PAMLib.getMsg(DATAPOINT_NOT_FOUND), se) ;
		}
	}
	
	/**
	 * Same conversions as PAMDataSetCoordinate.build, but constructs this subclass so the prefetch
	 * step runs.
	 */
	public static MachDataSetCoordinate build(Object object, MachMediator mediator)
	{
		if (String.class.isAssignableFrom(object.getClass()))
		{
			try
			{
				Integer i = Integer.parseInt((String)object) ;
				return new PAMOracleDataSetCoordinate(i, mediator) ;
			}
			catch (NumberFormatException nfe)
			{
				mediator.log(Level.WARNING, PAMLib.getMsg(NOT_INTEGER, object)) ;
				return null ;
			}
		}
		else if (Integer.class.isAssignableFrom(object.getClass()))
		{
			return new PAMOracleDataSetCoordinate(object, mediator) ;
		}
		else
		{
			throw new MachRuntimeException(PAMLib.getMsg(NOT_ASSIGNABLE)) ;
		}
	}
}
