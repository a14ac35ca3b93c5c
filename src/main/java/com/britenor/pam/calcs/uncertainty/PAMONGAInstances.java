package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads ONGA MUA instances for a site and device and stores them in a Map,
 * the key is the keyword, value is the instance name ID
 */
public class PAMONGAInstances
{
	private MachMediator mediator;

    //hash for instances
	private Map<String,Integer> ongaInstances;

	/**
	 * The statement is prepared in initialize; getONGAInstances fails if initialize has not run.
	 */
	private PreparedStatement   ongaInstancesStmt = null;

	/**
	 * These start empty and are never assigned, so the cache check compares against empty strings.
	 */
	private String         site = "";
    private String         device="";

	/**
	 * Initialization
     * @param  connection connection used to prepare the query
	 * @param aMediator
     *     parameter to give information to execution of SQL query
	 */
	public void initialize(Connection connection, MachMediator aMediator)
	{
		mediator		= aMediator;
		ongaInstances   = new HashMap<>();
		try
		{
			String muaSchema =
				PAMLib.getSchema(mediator.getProperties(), "com.britenor.pam.mua_schema");
            ongaInstancesStmt =
				connection.prepareStatement("SELECT keyword, instance_name_id FROM "
				+ muaSchema
				+ "mua_onga WHERE site = ?  AND  device = ? ORDER BY 1");
		}
		catch(SQLException e)
		{
			throw new MachRuntimeException("Error creating findONGAMUAInstances", e);
		}
	}

	/**
	 *  find for the instance name ID of MUA
	 * @param  localSite site to look up
     * @param  localDevice device to look up
     * @return hash for instance name ID
	 */
    public Map<String,Integer> getONGAInstances(String localSite, String localDevice)
	{
        // The same map object is returned and cleared on later lookups, so callers holding an
        // earlier result see it change.
        if(site.equals(localSite) && device.equals(localDevice))
        {
            return ongaInstances;
        }
		try
		{
			//first clear the map to start fresh
			ongaInstances.clear();
			ongaInstancesStmt.setString(1, localSite);
			ongaInstancesStmt.setString(2, localDevice);

			try (ResultSet rs = ongaInstancesStmt.executeQuery())
			{
				while(rs.next())
				{
					String keyword = rs.getString(1);
					Integer instance  = rs.getInt(2);
					// A repeated keyword keeps the instance from its last row.
					ongaInstances.put(keyword, instance);
				}
			}
		}
		catch(SQLException e)
		{
			throw new MachRuntimeException("Retrieving ONGA MUA instances", e);
		}
        return ongaInstances;

	}
}
