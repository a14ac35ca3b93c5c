package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * <p>Read MUA channels, manual channel adjustments.
 * <p>Given a testid, a start and end data point, and a list of MUA channels,
 *    update the list with the channel instances added or deleted in that range.
 * <p>The list holds PAMMUABaseData objects; the implementation class can be set
 *    with the property com.britenor.pam.calcs.uncertainty.PAMMUABaseData.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class PAMMUARead
{
    @I18NMessage("Unknown fatal error has occured. Most likely it is an SQL Exception.\\n{0}")
    public static final String UNKNOWN_ERROR                = "PAMMUARead.UNKNOWN_ERROR.failure";

	private static String pamMUABaseDataClass = null;
	private static boolean pamMUABaseDataClassChecked = false;

    /**
     * Read information from the PAM MUA Tables from the view
     * @param testid - ID to search for
     * @param startDatapoint - start point in effective datapoint dimension for the MUA data retrieval
     * @param endDatapoint - end point in effective datapoint dimension for the MUA data retrieval
     * @param listPAMMUAData - list of MUA objects, updated with the rows read
     * @param con - connection to the data warehouse
     * @param mediator - MachMediator object
     * @return We return -1 if there are any errors, else we return Integer.MAX_VALUE if we have
     * 			sucessfully retrieved all the MUAs starting with startDatapoint, else we return
     * 			the first effective datapoint beyond endDatapoint.
     */
    public static int pamMUARead(int testid, int startDatapoint, int endDatapoint,
								List<PAMMUABaseData> listPAMMUAData,
								Connection con, MachMediator mediator)
    {

		// The property is read at most once per run; a missing or empty value leaves the default
		// PAMMUAData in use for every later call.
		if(!pamMUABaseDataClassChecked && pamMUABaseDataClass == null)
		{
			Properties props = MachLib.getProperties();
			String className = props.getProperty("com.britenor.pam.calcs.uncertainty.PAMMUABaseData");

			if((className != null) && (!className.isEmpty()))
				pamMUABaseDataClass = className;

			pamMUABaseDataClassChecked = true;
		}

		PAMMUABaseData baseMUA = (pamMUABaseDataClass != null) ?
			(PAMMUABaseData) MachLib.constructObject(pamMUABaseDataClass) : new PAMMUAData();
		// This instance only supplies the prepared statement; each row gets its own fresh object
		// below.
		PreparedStatement pStat = baseMUA.getMUAInfo(con, mediator);

		if(pStat == null)
			return -1; // Failure

		ResultSet rs = null;

        try
        {
			pStat.setInt(1, testid);
			// Rows before startDatapoint are skipped by the query. endDatapoint is not in the
			// query and is checked per row instead.
			pStat.setInt(2, startDatapoint);

            rs = pStat.executeQuery();

			while(rs.next())
            {
				PAMMUABaseData pamMUAData = (pamMUABaseDataClass != null) ?
					(PAMMUABaseData) MachLib.constructObject(pamMUABaseDataClass) : new PAMMUAData();
                pamMUAData.populate(rs, mediator);

                //If the effective_datapoint from the pamMUAData is greater than the endDatapoint,
                //then that means that it should be calculated in the next window. Therefore, leave
                //the try block here and return the effective datapoint.
                if (pamMUAData.getEffDatapoint() > endDatapoint)
                {
					rs.close();
                    return pamMUAData.getEffDatapoint();
                }

				//If this is a delete operation, loop through the list and find a match.  Delete the match.
				if(pamMUAData.getOperation().equals("D"))
                {
                    for (int i = 0 ; i < listPAMMUAData.size(); i++)
                    {
                        if (pamMUAData.getKeywordName().equals(listPAMMUAData.get(i).getKeywordName()))
                        {
                            listPAMMUAData.remove(i);
                            break;
                        }
                    }
                }
                else
                {
					// Inserting in front of the first larger keyword keeps the list sorted by
					// keyword and free of duplicates. For example, inserting B into [A, C] gives
					// [A, B, C], and adding A again does nothing.
					boolean processed = false;
					//Loop through current list of PAMUAData objects
					for (int i = 0 ; i < listPAMMUAData.size(); i++)
                    {
                        //If there is a match, the keyword is already in the list.
                        if (pamMUAData.getKeywordName().equals(listPAMMUAData.get(i).getKeywordName()))
                        {
                            processed = true;
                            break;
                        }

						//Else we insert the object here.  The list is sorted by keyword name.
						if (pamMUAData.getKeywordName().compareTo(listPAMMUAData.get(i).getKeywordName()) < 0)
                        {
                            processed = true;
							listPAMMUAData.add(i, pamMUAData);
							break;
                        }
                    }

					//If no match if found and the data was not added, then simply add the object to the list.
					if(!processed)
						listPAMMUAData.add(pamMUAData);
                }
            }

			rs.close();
        }
        catch (SQLException e)
        {
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException closeEx)
				{
					// Ignored; the original error is reported below.
				}
			}
			e.printStackTrace();
            mediator.logMsg(Level.SEVERE, UNKNOWN_ERROR, e);
			// On a SQL error the caller's list is emptied, so a -1 result never leaves a partly
			// updated list.
			listPAMMUAData.clear();
			return -1;
		}

        return (Integer.MAX_VALUE);
    }
}
