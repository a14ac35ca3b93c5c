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
public class CalcToInstance {
	@I18NMessage("Fatal Error: No database entry located for keyword {0} but one expected")
	public static final String ERR1_MSG = 
		"CalcToInstance.ERR1_i_calc_to_instance.failure";
	
	@I18NMessage("Fatal Error: Retrieved more than one value for instanceName: {0}")
	public static final String ERR_ROWS_MSG = 
			"CalcToInstance.ROWCOUNT_i_calc_to_instance.failure";
	
	@I18NMessage("Fatal Error: Unable to convert keyword into datacode")
	public static final String DATA_CODE_MSG = 
			"CalcToInstace.DATA_CODE_MSG.failure";
	
	private static PreparedStatement pStat = null;

	/**
	 * Returns the instance_name_id for a keyword, 0 when no row matches or the database reports
	 * error 20105, and -5 when the keyword matches more than one row.
	 */
	public static int calcToInstance(String keyword,
			Connection conn,
			MachMediator mediator) {
		int instanceNameId = 0;
		// Check to see if this has been initialized
		if (pStat == null){
			// Get the schema
			String schema = PAMLib.getMUASchema(mediator.getProperties());
			// Prepare the statement
			try {
				// The statement is cached in a static field, so the schema and connection used on
				// the first call serve every later call.
				pStat = conn.prepareStatement("SELECT instance_name_id FROM " + 
						schema + 
						"mua_calculation_instances WHERE keyword = ?");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Now run the statement
		try {
			pStat.setString(1, keyword);
			ResultSet rs = pStat.executeQuery();
			if (rs.next()) {
				instanceNameId = rs.getInt("instance_name_id");
			}
			
			// if instanceNameId has been assigned and the result has more rows - error
			if (rs.next() && instanceNameId != 0) {
				rs.close();
				mediator.logMsg(Level.SEVERE, ERR_ROWS_MSG, new Object[]{instanceNameId});
				return -5;
			}
			rs.close();	
		} catch (SQLException e) {
			// Error 20105 is logged as a failed keyword-to-datacode conversion and returned as 0,
			// the same value as "not found".
			if (e.getErrorCode() == 20105) {
				mediator.log(Level.SEVERE, DATA_CODE_MSG);
				return 0;
			}
			e.printStackTrace();
			// Drop the cached statement so a later call prepares it again on the connection it is given
			pStat = null;
			throw new IllegalStateException(e);
		}
		return instanceNameId;
	}
	
}
