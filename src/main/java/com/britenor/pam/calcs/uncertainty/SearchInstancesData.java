package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds one MUA instance row: the location, instance ID and site
 */
public class SearchInstancesData
{
	private String  location;
    private Integer instId;
	private String  site;

    /**
     * Shared by all callers and prepared once on the first connection, which later calls do not
     * use.
     */
    private static PreparedStatement pStat = null;

    /**
     * Constructor
     */
    public SearchInstancesData()
	{
        super();
	}

	/**
	 * Get Data
	 * @param connection connection used to prepare the query
	 * @param mediator - MachMediator object
     * @return prepared statement to obtain the active MUA instances
	 */
	public static PreparedStatement getMUAData(Connection connection, MachMediator mediator)
	{
		//Check to see if we already created the statement.
        if(pStat != null)
			return pStat ;

        try
        {
            String schema = PAMLib.getMUASchema(mediator.getProperties());
            // Keeps only active rows whose date is the latest for their name, site and location.
            // Without the date check, older active rows for the same place would also be returned.
            pStat = connection.prepareStatement("SELECT instance_id, site, location "+
            			"FROM "+ schema + "mua_instances a WHERE status = 'A' "+
            			"and date_effective = (SELECT MAX(date_effective) "+
            			"FROM "+ schema + "mua_instances "+
            			"WHERE instance_name_id = a.instance_name_id and site = a.site and location = a.location) and "+
            			"instance_name_id = ? ORDER BY site, location");
        }
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		// This is null if the first prepare failed, and the next call tries again.
		return pStat;
    }

    /**
     * routine to populate this object.
     * @param rs - ResultSet containing data to place in this object
     * @throws SQLException if a column cannot be read; it is passed on so that a partly filled
     *         object is never used
	 */
	public void populate(ResultSet rs) throws SQLException
	{
		this.location = rs.getString("location");
		this.instId = rs.getInt("instance_id");
		this.site  = rs.getString("site");
	}

    /**
     * The {@code toString()} method.
     */
	@Override
    public String toString()
    {
        return "SearchInstancesData(location="+this.getLocation()+", instId="+this.getInstId()
            +", site="+this.getSite()+")";
    }

    //Getter's
	public String getLocation() { return this.location; }
    public Integer getInstId() { return this.instId; }
	public String getSite() { return this.site; }
}
