package com.britenor.pam.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.pam.prog.PAMLib;

/**
 * PAMDataStore that builds Oracle specific data set coordinates.
 * 
 */
public class PAMOracleDataStore extends PAMDataStore
{
	/**
	 * replace the PAM Data Set Coordinate by Oracle
	 * 
	 * @return PAMOracleDataSetCoordinate
	 */
	@Override
	public MachDataSetCoordinate createDataSetCoordinateImpl(Object object)
	{
		// Integers and numeric strings go to the Oracle coordinate; strings are trimmed first, so
		// " 12 " becomes 12.
		if (object instanceof Integer)
		{
			return PAMOracleDataSetCoordinate.build(object, mediator) ;
		}
		else if (object instanceof String)
		{
			// The database uses an integer, if this will parse into one,
			// return it.
			try
			{
				Integer i = Integer.parseInt(((String)object).trim()) ;
				return PAMOracleDataSetCoordinate.build(i, mediator) ;
			}
			catch (NumberFormatException nfe)
			{
                // Do Nothing
			}
		}
		// Otherwise, build an illegal argument exception here.
		throw new IllegalArgumentException(PAMLib.getMsg("PAMDataStore.notInteger", object.getClass().getName()));
	}
}
