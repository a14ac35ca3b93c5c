package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class InstanceInput {
	@I18NMessage("Warning: No values found for instanceId of {0}")
	public static final String WARN_NO_INID=
			"InstanceInput.NORESULT.WARNING";
	
	@I18NMessage("Fatal Error: More than one value returned for instanceId = {0}")
	public static final String ERR_NOT_DISCT=
			"InstanceInput.NOTDISTINCT.failure";
	
	/**
	 * Builds a complete instance from four queries; returns null when the instance row is missing
	 * or duplicated, or when any of the queries fails.
	 */
	public static MUAInstance instanceInput (
			int instanceId, 
			Connection conn,
			MachMediator mediator){

		MUAInstance muaInstance = new MUAInstance();
		PreparedStatement pStat = null;
		ResultSet rs = null;
		
		// Set the instanceId
		muaInstance.setInstanceId(instanceId);
		
		try {
			// Execute first query
			pStat = MUAInstance.getStatement(conn, mediator);
			//Set the parameter
			pStat.setInt(1, instanceId);
			//Execute the query
			rs = pStat.executeQuery();
			
			// Check to see if there is a row in the result set
			if(rs.next()) {
				//Populate muaInstance
				muaInstance.populate(rs);
			}
			else {
				// A missing instance is only a warning, yet the caller still gets null.
				mediator.logMsg(Level.WARNING, WARN_NO_INID, new Object[]{instanceId});
				rs.close();
				return null;
			}
			// Retest to see if there is more than one row -- should not be populated
			if (rs.next()) {
				mediator.logMsg(Level.SEVERE, ERR_NOT_DISCT, new Object[]{instanceId});
				rs.close();
				return null;
			}
			if(!rs.isClosed()){
				rs.close();
			}
			//Get the contributors for this Instance
			pStat = Contributors.getStatement(conn, mediator);
			pStat.setInt(1, instanceId);
			pStat.setInt(2, muaInstance.getModelId());
			rs = pStat.executeQuery();
			// An empty result leaves an empty list rather than null.
			List<Contributors> contArray = new ArrayList<Contributors>();
			while (rs.next()){
				 Contributors cont = new Contributors();
				 cont.populate(rs);
				 contArray.add(cont);
			}
			muaInstance.setContributors(contArray);
			
			if(!rs.isClosed()){
				rs.close();
			}
			//Get the Inputs for this Instance
			pStat = Inputs.getStatement(conn, mediator);
			pStat.setInt(1, instanceId);
			rs = pStat.executeQuery();
			ArrayList<Inputs> inputs = new ArrayList<Inputs>();
			while (rs.next()){
				 Inputs in = new Inputs();
				 in.populate(rs);
				 inputs.add(in);
			}
			muaInstance.setInputs(inputs);
			
			if(!rs.isClosed()){
				rs.close();
			}
			//Get the Correlation for this Instance
			pStat = Correlation.getStatement(conn, mediator);
			pStat.setInt(1, instanceId);
			rs = pStat.executeQuery();
			ArrayList<Correlation> correlations = new ArrayList<Correlation>();
			while (rs.next()){
				 // Each statement is a shared static; concurrent calls would overwrite each
				 // other's parameters.
				 Correlation correlation = new Correlation();
				 correlation.populate(rs);
				 correlations.add(correlation);
			}
			muaInstance.setCorrelations(correlations);
			
			if(!rs.isClosed()) {
				rs.close();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException closeEx) {
					closeEx.printStackTrace();
				}
			}
			return null;
		}
		return muaInstance;
	}
}
