/*
 * Holds the header of one uncertainty instance, read from the instance table joined to the
 * instance name table, plus the contributor, input and correlation lists that callers attach
 * through the setters. InstanceInput sets the id, runs getStatement's query and calls populate on
 * the single row. It then uses modelId to load contributors before setting inputs and
 * correlations.
 */
package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
public class MUAInstance{
	
	@Setter
	private int instanceId = 0;
	/**
	 * Filled only by populate. InstanceInput binds it as the second parameter of the contributor
	 * query.
	 */
	private int modelId;
		
	private String site = null;
	private String location = null;
	private String description = null;
	private String resultantUnits = null;
	@Setter
	private List<Contributors> contributors = null;
	@Setter
	private List<Inputs> inputs = null;
	@Setter
	private List<Correlation> correlations = null;
	
	private static PreparedStatement statement = null;
	private String name=null;

	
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
			statement = connection.prepareStatement(
					"SELECT resultant_units, "
					+ "site, "
					+ "location, "
					+ "description, "
					+ "instance_name, "
					+ "model_id "
					+ "FROM " + muaSchema + "mua_instances mi "
					+ "JOIN " + muaSchema + "mua_instance_names n "
					+ "ON mi.instance_name_id = n.instance_name_id "
					+ "WHERE mi.instance_id = ? ");
					
		} catch (SQLException e) {
			// Unlike the Contributors, Correlation and Inputs statements, a prepare failure here
			// is thrown rather than printed, so callers never receive a null statement from this
			// method.
			throw new IllegalStateException("Could not prepare the MUA instance statement", e);
		}
		
		return statement;
	}
	
	MUAInstance() {
		
	}
	
	public void populate (ResultSet rs) {
		try {
		 resultantUnits = rs.getString("resultant_units");	
		 site = rs.getString("site");
		 location = rs.getString("location");
		 description = rs.getString("description");	
		 name = rs.getString("instance_name");
		 modelId = rs.getInt("model_id");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
