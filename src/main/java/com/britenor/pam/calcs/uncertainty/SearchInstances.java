package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class SearchInstances
{

	@I18NMessage("Error: No instances found")
	public static final String NO_INST_FOUND_MSG = "SearchInstances.ERR1.failure";

	@I18NMessage("Fatal Error: No global items found")
	public static final String NO_GLBL_ITEM_FND = "SearchInstances.ERR2.failure";

	/**
	 * Search the instances of an instance name for the best match of site and location
	 * @param instanceNameId instance name ID to search
	 * @param thisSite site to match
	 * @param thisLocation location to match
	 * @param mediator MachMediator object
	 * @return matching instance ID, -1 if no instances exist, -2 if the CTC site has no
	 *         match, else 0
     */
	public static int searchInstances(int instanceNameId, String thisSite,
		String thisLocation, MachMediator mediator)
	{
		Connection conn = PAMLib.getMUAConnection(mediator);

		PreparedStatement pStat = SearchInstancesData.getMUAData(conn, mediator);
		if(pStat == null)
		{
			return 0;
		}

		try
		{
			pStat.setInt(1, instanceNameId);
			ResultSet rs = pStat.executeQuery();

			List<SearchInstancesData> lSid = new ArrayList<>();

			while(rs.next())
			{
				SearchInstancesData sid = new SearchInstancesData();
				sid.populate(rs);
				lSid.add(sid);
			}

			rs.close();

			// -1 means the instance name has no active instances at all.
			if(lSid.size() <= 0)
			{
				mediator.logMsg(Level.SEVERE, NO_INST_FOUND_MSG);
				return -1;
			}

			/*
			* Find first sorted instance and return
			*/
			for(int i=0; i < lSid.size(); i++)
			{
				// The rows are ordered by site and then location, so the first match in that order
				// wins.
				if(lSid.get(i).getLocation().equals(thisLocation) && lSid.get(i).getSite().equals(thisSite))
				{
					return lSid.get(i).getInstId();
				}
			}

			/* no match with the location, maybe its a site entry ? */
			for(int i = 0; i < lSid.size(); i++)
			{
				// An entry for the whole site has its location equal to the site name.
				if(lSid.get(i).getLocation().equals(thisSite) && lSid.get(i).getSite().equals(thisSite))
				{
					return lSid.get(i).getInstId();
				}
			}

			/* no match with the site */
			if(thisSite.equals("CTC"))
			{
				/* no match, is this from CTC? */
				mediator.log(Level.SEVERE, NO_GLBL_ITEM_FND);
				return -2;
			}

			/* See if there is a CTC instance */
			for(int i = 0; i < lSid.size(); i++)
			{
				if(lSid.get(i).getLocation().equals("CTC") && lSid.get(i).getSite().equals("CTC"))
				{
					return lSid.get(i).getInstId();
				}
			}

			// 0 means no match at all; a SQL error also returns 0.
			return 0;

		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		return 0;
	}
}
