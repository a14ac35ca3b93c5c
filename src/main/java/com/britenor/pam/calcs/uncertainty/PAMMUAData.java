package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class handles the MUA data.
 * The keyword name is resolved in the database by the
 * pam.channel_code_to_keyword_f function. For the remaining methods, see the
 * PAMMUABaseData base class.
 */
public class PAMMUAData extends PAMMUABaseData
{
	/**
	 * Default constructor
	 */
	public PAMMUAData()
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
		// pStat is prepared once and reused on later calls, so the connection passed on a later
		// call is ignored and the schema properties are read only the first time.
		if(pStat != null)
		{
			return pStat ;
		}

		try
		{
			String schema = PAMLib.getSchema(aMediator.getProperties());
			String pkgSchema = PAMLib.getSchema(aMediator.getProperties(),
				"com.britenor.pam.package_schema");

			// The keyword name comes back as the second column, which getKeyword reads by
			// position. The rows are ordered by effective datapoint so the reader can stop at the
			// first row past its window.
			pStat = aConnection.prepareStatement("SELECT effective_datapoint, "
				+ pkgSchema + "pam.channel_code_to_keyword_f(datacode), "
				+ "operation, instance_name_id FROM "
				+ schema
				+ "pam_mua_channel_instances "
				+ "WHERE testid_num = ? AND effective_datapoint >= ? "
				+ "ORDER BY effective_datapoint, datacode");
		}
		catch(SQLException e)
		{
			e.printStackTrace();

			// A failed prepare is rethrown unchecked, so getMUAInfo never returns null from this
			// path.
			throw new MachRuntimeException("PAMMUARead",e);
		}

		return pStat;
	}

	/**
	 * Handle the keyword extraction from the query result
	 * @param aRsRead Result extracted from query
	 * @param aMediator Not used in this case
	 * @return keyword name from the second column of the result
	 * @throws SQLException if the column cannot be read
	 */
	@Override
	protected String getKeyword(ResultSet aRsRead, MachMediator aMediator) throws SQLException
	{
		// Reads by position because the function call column has no fixed name in the select list.
		return aRsRead.getString(2);
	}

    /**
     * The {@code toString()} method.
     */
	@Override
    public String toString()
    {
        return "PAMMUAData()";
    }
}
