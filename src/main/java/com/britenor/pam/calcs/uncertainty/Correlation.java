/*
 * Holds one correlation row of an uncertainty instance: a pair of correlated keywords and the
 * expression linking them. getStatement prepares the query once, and the caller binds the instance
 * id and calls populate on a new object for each row.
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
 * This class defines the information needed for each correlation contributor
 */

@Getter
@ToString
public class Correlation {
	private String correlationKeyword1 = null;
	private String correlationKeyword2 = null;
	private String correlationExpression = null;

	/**
	 * Shared across all calls once it has been set.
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
				String muaSchema = PAMLib.getMUASchema(mediator.getProperties());

				// Takes one parameter, instance_id, and ORDER BY 1 sorts by correlated_keyword_1.
				// If preparing fails, the error is printed and null is returned, with a retry on
				// the next call.
				statement = connection.prepareStatement(
						"SELECT correlated_keyword_1, "
						+ "correlated_keyword_2, "
						+ "correlation_expression "
						+ " FROM " 
						+ muaSchema + "mua_instance_correlations "
						+ "WHERE instance_id = ? "
						+ "ORDER BY 1");
						
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return statement;
		}
	
	Correlation() {
		
	}
	
	public void populate (ResultSet rs) {
		try {
		 correlationKeyword1 = rs.getString("correlated_keyword_1");	
		 correlationKeyword2 = rs.getString("correlated_keyword_2");
		 correlationExpression = rs.getString("correlation_Expression");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
