package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.impl.PAMCodeToKeyword;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class handles the MUA data without using database procedures;
 * data codes are mapped to keywords in Java.
 */
public class PAMMUANoProcsData extends PAMMUABaseData
{
	/**
	 * Shared by all instances and built from the first mediator seen; later mediators are not used
	 * for the mapping.
	 */
	private static PAMCodeToKeyword	codeToKeyword	= null;

	/**
	 * Default constructor
	 */
	public PAMMUANoProcsData()
	{
		super();
	}

	/**
	 * Handle the MUA data query and return the preparedStatement
	 * @param aConnection Connection to use in interacting with the data warehouse
	 * @param aMediator MachMediator object passed around the engine
	 * @return prepared statement to obtain the MUA data
	 */
	@Override
	public PreparedStatement getMUAInfo(Connection aConnection, MachMediator aMediator)
	{
		if(pStat != null)
		{
			return pStat ;
		}

		try
		{
			String schema = PAMLib.getSchema(aMediator.getProperties());

			// Returns the raw datacode column so getKeyword can read it by name and map it in
			// Java.
			pStat = aConnection.prepareStatement("SELECT effective_datapoint, datacode,"
				+ " operation, instance_name_id FROM "
				+ schema
				+ "pam_mua_channel_instances "
				+ "WHERE testid_num = ? AND effective_datapoint >= ? "
				+ "ORDER BY effective_datapoint, datacode");
		}
		catch(SQLException e)
		{
			e.printStackTrace();

			throw new MachRuntimeException("PAMMUANoProc",e);
		}

		return pStat;
	}

	/**
	 * Handle the keyword extraction from the query result
	 * @param aRsRead Result extracted from query
	 * @param aMediator Mediator target to be used to retrieve the mappings
	 * @return Mapped keyword for a specific data code
	 * @throws SQLException if the data code cannot be read
	 */
	@Override
	protected String getKeyword(ResultSet aRsRead, MachMediator aMediator) throws SQLException
	{
		if(codeToKeyword == null)
		{
			codeToKeyword = new PAMCodeToKeyword(aMediator);
		}

		// The datacode column is read by name here, so the select list must keep that column name.
		return codeToKeyword.codeToKeyword(aRsRead.getInt("datacode"));
	}

    /**
     * The {@code toString()} method.
     */
	@Override
    public String toString()
    {
        return "PAMMUANoProcsData()";
    }
}
