package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.impl.MachMediator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base for a row of MUA data; subclasses provide the query and the way the keyword is resolved.
 */
public abstract class PAMMUABaseData {
	
	protected Integer effDatapoint;
	protected String keywordName;
	protected Integer instId;
	protected String operation;
	
	/**
	 * One static statement is shared by every subclass, so two subclasses caching here would
	 * overwrite each other.
	 */
	protected static PreparedStatement pStat = null;

	public abstract PreparedStatement getMUAInfo(
			Connection con, 
			MachMediator mediator);

	/**
	 * getInt stores 0, not null, for NULL columns, even though the fields are Integer. A read error
	 * is passed on to the reader, so that a partly filled row is never used.
	 */
	public void populate(ResultSet rs, MachMediator mediator) throws SQLException {
		effDatapoint =  rs.getInt("effective_datapoint");
		// Calls the subclass hook, which may run further lookups through the mediator.
		keywordName = getKeyword(rs, mediator);
		instId = rs.getInt("instance_name_id");
		operation = rs.getString("operation");
	}

	protected abstract String getKeyword(ResultSet rs, MachMediator mediator)
			throws SQLException;
	
	@Override
	public String toString() {
		return "PAMMUABaseData(effDatapoint=" + this.getEffDatapoint() + ", keywordName=" + this.getKeywordName() + ", instId=" + this.getInstId() + ", operation=" + this.getOperation() + ")";
	}
	public Integer getEffDatapoint() {
		return this.effDatapoint;
	}
	public String getKeywordName() {
		return this.keywordName;
	}
	public Integer getInstId() {
		return this.instId;
	}
	public String getOperation() {
		return this.operation;
	}
}
