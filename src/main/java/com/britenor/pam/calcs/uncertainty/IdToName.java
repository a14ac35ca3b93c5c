/*
 * Looks up the instance name for an instance name id, using a query prepared on the first call and
 * cached in a static field. Exactly one row yields its name. No row or several rows yield null
 * with a severe log message.
 */
package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class IdToName {
	@I18NMessage("Fatal Error: No database entry located but one expected")
	public static final String NO_ENTRY_MSG =
			"IdToName.ERR1.failure";
	
	@I18NMessage("Fatal Error: Retrieved more than one value for instanceName: {0}")
	public static final String MULTIPLE_ROWS_MSG = 
			"IdToName.ROWCOUNT.failure";
	
	
	private static PreparedStatement pStat = null;
	
	public static String idToName(	int instanceNameId,
									Connection conn,
									MachMediator mediator){
		//Initialize if not already done
		if (pStat == null) {
			// Set up the prepared statement
			try {
				String schema = PAMLib.getMUASchema(mediator.getProperties());
				pStat = conn.prepareStatement("SELECT instance_name FROM " +
						schema +
					"mua_instance_names WHERE instance_name_id = ?");
			
			} catch (SQLException e) {
				e.printStackTrace();
				// Returns before the statement is used, leaving pStat null so the next call tries
				// to prepare again.
				return null;
			}
		}
		
		String instanceName = null;
		
		try { 
			pStat.setInt(1, instanceNameId);
			ResultSet rs = pStat.executeQuery();
			if (rs.next()) {
				instanceName = rs.getString("instance_name");
			}

			// A second row counts as a duplicate only when the first row gave a non-null name. If
			// that name column was null, the method falls through to the no-entry message instead.
			if (rs.next() && instanceName != null){
				rs.close();
				mediator.logMsg(Level.SEVERE, MULTIPLE_ROWS_MSG, new Object[]{instanceName});
				return null;
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (instanceName == null) {
			mediator.log(Level.SEVERE, NO_ENTRY_MSG);
		}
		return instanceName;
	}     

}
