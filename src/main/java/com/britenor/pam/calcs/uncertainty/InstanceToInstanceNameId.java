/*
 * Resolves an instance name to its instance name id by querying the MUA name table on a connection
 * from PAMLib, preparing and closing a fresh statement on each call. It returns 0 with a severe
 * log message when the name is not found, and SQL errors propagate to the caller.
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
public class InstanceToInstanceNameId {
	@I18NMessage("Instance {0} does not appear in the MUA database")
	public static final String NO_INSTANCE = 
			"InstanceToInstanceNameId.noInstance";
	
	public static int getInstanceNameId(
			String instance,
			MachMediator mediator) throws SQLException {
		Connection con =PAMLib.getMUAConnection(mediator);	
				
		String schema = PAMLib.getMUASchema(mediator.getProperties());
		
		PreparedStatement ps = con.prepareStatement("SELECT instance_name_id from " +
				schema + 
				"MUA_INSTANCE_NAMES WHERE INSTANCE_NAME = ?");
		Integer instanceNameId = null;
		try {
			ps.setString(1, instance);
			ResultSet rs = ps.executeQuery();
			// When several rows match, the loop keeps the id from the last one.
			while(rs.next()) {
				instanceNameId = rs.getInt(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (instanceNameId == null) {
			mediator.logMsg(Level.SEVERE, NO_INSTANCE, new Object[]{instance});
			return 0;
		}	
		return instanceNameId;
	}

}
