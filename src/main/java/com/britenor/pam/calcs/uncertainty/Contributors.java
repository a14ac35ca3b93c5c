/*
 * Holds one sensitivity contributor of an uncertainty instance, taken from a join of the
 * instance-contributor, model-contributor and contributor tables. A caller fetches the shared
 * statement from getStatement, binds the instance id and model id, runs it, and fills one new
 * object per row with populate. The fields are then read through the Lombok getters.
 */
package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.Getter;
import lombok.ToString;

/*
 * This class defines the information needed for each sensitivity contributor
 */

@Getter
@ToString
public class Contributors {
	private String contributorName = null;
	private String distType = null;
	private String evalMethod= null;
	private String sensitivity=null;
	private String sensitivityUnits=null;
	private String plusMinus=null;
	private String lowerLimit=null;
	private String upperLimit=null;
	private String limitsUnits=null;
	private String stDev=null;
	/**
	 * Stays at Integer.MIN_VALUE only until populate reaches the degrees_of_freedom column. After
	 * that, a SQL NULL is stored as 0 because getInt is used.
	 */
	private Integer degreesOfFreedom = Integer.MIN_VALUE;
	
	private static PreparedStatement statement = null;
	
	
	//This will get the PreparedStatement
	public static PreparedStatement getStatement (
			Connection connection,
			MachMediator mediator){
		
		// If it is not null and is already initialized return it
		if (statement != null) {
			return statement;
		}
		
		try {
			PAMLib.getSchema(mediator.getProperties());
			String muaSchema = PAMLib.getMUASchema(mediator.getProperties());
			// Takes instance_id first, then model_id. The schema string is joined to each table
			// name with nothing between them, and ORDER BY 1 sorts rows by distribution_type.
			statement = connection.prepareStatement(
					"SELECT distribution_type, "
					+ "evaluation_method, "
					+ "sensitivity, "
					+ "sensitivity_resultant_units, "
					+ "plus_minus_flag, "
					+ "lower_limit, "
					+ "upper_limit, "
					+ "limits_resultant_units, "
					+ "standard_deviation, " 
					+ "degrees_of_freedom, "
					+ "contributor_name "
					+ "FROM " + muaSchema + "mua_instance_contributors " 
					+ "JOIN " 
					+ muaSchema + "mua_model_contributors on " 
					+ muaSchema + "mua_instance_contributors.model_contributor_id "
					+ "= " + muaSchema + "mua_model_contributors.model_contributor_id " 
					+ "JOIN " 
					+ muaSchema + "mua_contributors on " 
					+ muaSchema + "mua_contributors.contributor_id "
					+ "= " 
					+ muaSchema + "mua_model_contributors.contributor_id "
					+ "WHERE instance_id = ? and " + muaSchema + "mua_model_contributors.model_id = ? "
					+ "ORDER BY 1");

					
		} catch (SQLException e) {
			// The field stays null, so null is returned and the next call tries to prepare again.
			e.printStackTrace();
		}
		return statement;
	}
	
	Contributors() {
		
	}
	
		/**
		 * A SQLException is printed and ends the copy, leaving the later fields at their earlier
		 * values.
		 */
		public void populate (ResultSet rs) {
		try {
		 contributorName = rs.getString("contributor_name");	
		 distType = rs.getString("distribution_type");
		 evalMethod = rs.getString("evaluation_method");
		 sensitivity = rs.getString("sensitivity");
		 sensitivityUnits = rs.getString("sensitivity_resultant_units");
		 plusMinus = rs.getString("plus_minus_flag");
		 lowerLimit = rs.getString("lower_limit");
		 upperLimit = rs.getString("upper_limit");
		 degreesOfFreedom = rs.getInt("degrees_of_freedom");
		 limitsUnits = rs.getString("limits_resultant_units");
		 stDev = rs.getString("standard_deviation");
		 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
