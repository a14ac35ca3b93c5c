package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class Inputs {
	//These are the values to populate
	private String inputType = null;
	private String name = null;
	/**
	 * NaN means "no limit"; populate maps a stored 0.0 (or NULL, which getDouble reads as 0.0) to
	 * NaN, so a real limit of zero cannot be expressed.
	 */
	private double minimum = Double.NaN;
	private double maximum = Double.NaN;
	/**
	 * Exactly one of defaultValue or defaultExpression is set, depending on input_type.
	 */
	private Double defaultValue = null;
	private String defaultExpression = null;
	private String units = null;
	private String keyWord = null;
	private String description = null;
	
	/*
	 * Used to decide if this class has been initialized; it is set the
	 * first time the getStatement method is called
	 */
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
			// Rows are kept in inputs_id order, so the list order follows insertion order in the
			// table.
			statement = connection.prepareStatement(
					"SELECT input_type, "
					+ "name, "
					+ "minimum, "
					+ "maximum, "
					+ "default_value, "
					+ "units, "
					+ "mua_instance_inputs.keyword, "
					+ "description "
					+ "FROM " + muaSchema + "mua_instance_inputs "
					+ "WHERE instance_id = ? "
					+ "ORDER BY inputs_id");
					
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return statement;
	}
	
	Inputs() {}

	public void populate (ResultSet rs) {
		try {
			//First get input_type so that we know where to put default values
			 String inputTypeRS = rs.getString("input_type");
			 inputType = inputTypeRS;
			 
			 name = rs.getString("name");
			 
			 double min = rs.getDouble("minimum");
			 minimum = min == 0.0 ? Double.NaN : min;
			 
			 double max = rs.getDouble("maximum");
			 maximum = max == 0.0 ? Double.NaN : max;
			 
			 String defaultValueRS = rs.getString("default_value");
			 if (defaultValueRS != null){
				 //Set the default_value to the double or expression
				 if (inputTypeRS.equals("Constant")){
					 defaultValue = Double.parseDouble(defaultValueRS);
				 }
				 else {
					 defaultExpression = defaultValueRS;
				 }
			}
			 
			 units = rs.getString("units");
			 
			 keyWord = rs.getString("keyword");
			 
			 description = rs.getString("description");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
