/*
 * Loads the whole keyword table of the MUA schema into a map once, at construction, so later
 * keyword lookups need no database access. A load failure becomes an IllegalStateException.
 */
package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class MUAOnga {
	Map<String, Integer> map = new HashMap<String, Integer>();
	
	public MUAOnga(Connection connection, MachMediator mediator) {
		try{
			String muaSchema = PAMLib.getMUASchema(mediator.getProperties());
			PAMLib.getSchema(mediator.getProperties());
			String query = "SELECT keyword, instance_name_id FROM " + muaSchema + "mua_onga ";
			try (Statement stmt = connection.createStatement();
					ResultSet rs = stmt.executeQuery(query)) {
				while(rs.next()){
					// A repeated keyword keeps the id of the last row read.
					map.put(rs.getString("keyword"),rs.getInt("instance_name_id"));
				}
			}
			
	}catch (SQLException e){
		e.printStackTrace();
		throw new IllegalStateException("Unable to load keyword table", e);
	}
}
	
	/**
	 * Returns null for a keyword that is not in the table.
	 */
	public Integer getInstanceNameId(String keyword){
		return map.get(keyword);
	}
}
