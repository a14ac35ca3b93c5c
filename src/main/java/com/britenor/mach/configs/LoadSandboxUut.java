/*
 * Writes a sandbox UUT and everything under it into the uut schema tables, and offers
 * single-statement updates and deletes on those same rows. The constructor prepares all SQL once
 * on a connection with autocommit off. loadUut then finds or creates the UUT row, adds a revision
 * with the next revision number, an optional layout, a tag link and one row per component,
 * topology, aggregate and expression, and commits. Row keys come from max(oid)+1 queries run on
 * that same connection, so each insert is seen by the next key query. Most statements are closed
 * right after use, which ties an instance to a single load.
 */
package com.britenor.mach.configs;

import com.britenor.mach.api.sandbox.MachAggregate;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachExpression;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoadSandboxUut {

	/**
	 * Connection stored under the uut_connection key; every statement except the tag lookup is
	 * prepared on it, so all writes share its transaction.
	 */
	private Connection connection;
	private Date now;
	/**
	 * Kept for loadUut, which reads the configurator's current tag through it.
	 */
	private MachMediator mediator;

	//statements
	private PreparedStatement countRevs;
	private PreparedStatement insertUut;
	private PreparedStatement insertUutRev;
	private PreparedStatement insertComponent;
	private PreparedStatement insertTopology;
	private PreparedStatement insertAggregate;
	private PreparedStatement insertExpression;
	private PreparedStatement maxRevNumber;
	private PreparedStatement updateReleaseStatus;
	private PreparedStatement updateRevRecord;

	//query statements
	private PreparedStatement uutOidStatement;

	private PreparedStatement uutRevOidStatement;
	private PreparedStatement uutRevComponentsOidStatement;
	private PreparedStatement uutTopologyOidStatement;
	private PreparedStatement uutAggregateOidStatement;
	private PreparedStatement uutExpressionOidStatement;
	private PreparedStatement uutExists;
	private PreparedStatement updateUUTSpace;
	private PreparedStatement revisionExists;
	/**
	 * Statement 1 runs on the mach connection against the mach schema to find the tag oid;
	 * statement 2 runs on the uut connection to number the next tag link for that tag.
	 */
	private PreparedStatement uutTagOidStatement1;
	private PreparedStatement uutTagOidStatement2;
	private PreparedStatement insertUutTag;
	private PreparedStatement deleteUut;
	private PreparedStatement deleteUutRev;
	private PreparedStatement deleteUutRevComponents;
	private PreparedStatement deleteUutRevTopologies;
	private PreparedStatement deleteUutRevAggregates;
	private PreparedStatement deleteUutRevExpressions;
	private PreparedStatement deleteTagUut;
	private PreparedStatement deleteUutRevLayout;
	private PreparedStatement insertUUTLayout;
	private PreparedStatement nextUutRevision;

	/**
	 * Reads both connections from the mediator's general storage and both schema prefixes from its
	 * properties, then prepares every statement; any failure, including a missing connection, is
	 * rethrown as MachRuntimeException.
	 */
	public LoadSandboxUut(MachMediator mediator) {
		this.mediator = mediator;
		this.connection = (Connection) mediator.getGeneralStorage()
				.get("uut_connection");
		Connection machConnection = (Connection) mediator.getGeneralStorage()
				.get("mach_connection");
		// The schema string is put directly in front of each table name, with nothing added
		// between them.
		String schema = MachLib.getSchema(mediator.getProperties(),
				"com.britenor.mach.uut.schema");
		String machSchema = MachLib.getSchema(mediator.getProperties(),
				"com.britenor.mach.schema");

		try {
			// With autocommit off, the rows of one load stay uncommitted until the commit at the
			// end of loadUut, yet later key queries on this connection still see them.
			connection.setAutoCommit(false);

			uutExists = connection.prepareStatement("select uut_oid from "
					+ schema + "mach_uuts where uut_name = ? and space = ?");

			revisionExists = connection
					.prepareStatement("select uut_rev_oid from " + schema
							+ "mach_uut_revs where uut_oid = ? and rev_number = ?");

			// Key allocation reads the current maximum and adds one: with 41 as the largest
			// uut_oid, the next UUT gets 42.
			uutOidStatement = connection
					.prepareStatement("select max(uut_oid)+1 from " + schema
							+ "mach_uuts");

			countRevs = connection
					.prepareStatement("SELECT count(*) FROM " + schema
							+ "mach_uut_revs WHERE uut_oid = ?");

			deleteUut = connection
					.prepareStatement("DELETE FROM " + schema
							+ "mach_uuts WHERE uut_oid = ?");

			deleteUutRev = connection
					.prepareStatement("DELETE FROM " + schema
							+ "mach_uut_revs WHERE uut_rev_oid = ?");

			deleteUutRevComponents = connection
					.prepareStatement("DELETE FROM " + schema
							+ "mach_uut_rev_components WHERE uut_rev_oid = ?");

			deleteUutRevTopologies = connection
					.prepareStatement("DELETE FROM " + schema
							+ "mach_uut_rev_topologies WHERE uut_rev_oid = ?");

			deleteUutRevAggregates = connection
					.prepareStatement("DELETE FROM " + schema
							+ "mach_uut_rev_aggregates WHERE uut_rev_oid = ?");

			deleteUutRevExpressions = connection
					.prepareStatement("DELETE FROM " + schema
							+ "mach_uut_rev_expressions WHERE uut_rev_oid = ?");

			// Tag links and layout rows are removed by revision oid, the same way as the
			// component, topology, aggregate and expression rows.
			deleteTagUut = connection.prepareStatement("DELETE FROM "+ schema+ "mach_tag_uuts WHERE uut_rev_oid = ?");

			deleteUutRevLayout = connection.prepareStatement("DELETE FROM " + schema + "mach_uut_rev_layout WHERE uut_rev_oid = ?");


			insertUut = connection
					.prepareStatement("INSERT INTO "
							+ schema
							+ "MACH_UUTS (UUT_OID, SPACE, UUT_NAME, DESCRIPTION, DATE_ENTERED, ENTERED_BY) VALUES (?, ?, ?, ?, ?, ?)");

			uutRevOidStatement = connection
					.prepareStatement("select max(uut_rev_oid)+1 from "
							+ schema + "mach_uut_revs");

			// OPERATION is fixed to 'A' in the SQL text, so only nine values are bound; the
			// component, topology, aggregate and expression inserts fix it the same way.
			insertUutRev = connection
					.prepareStatement("INSERT INTO "
							+ schema
							+ "MACH_UUT_REVS (UUT_REV_OID, UUT_OID, REV_NUMBER, RELEASE_STATUS, BASELINE, OPERATION, DESCRIPTION, "
							+ "DOCUMENTATION, DATE_ENTERED, ENTERED_BY) VALUES (?, ?, ?, ?, ?, 'A', ?, ?, ?, ?)");

			uutRevComponentsOidStatement = connection
					.prepareStatement("select max(uut_rev_component_oid)+1 from "
							+ schema + "mach_uut_rev_components");

			insertComponent = connection
					.prepareStatement("INSERT INTO "
							+ schema
							+ "MACH_UUT_REV_COMPONENTS (UUT_REV_COMPONENT_OID, UUT_REV_OID, COMPONENT_NAME, MODULE_NAME, OPERATION, "
							+ "DESCRIPTION, DATE_ENTERED, ENTERED_BY) VALUES (?, ?, ?, ?, 'A', ?, ?, ?)");

			uutTopologyOidStatement = connection
					.prepareStatement("select max(uut_rev_topology_oid)+1 from "
							+ schema + "mach_uut_rev_topologies");

			// The description passes through SQL substr before it is stored, so an overlong text
			// is cut rather than rejected.
			insertTopology = connection
					.prepareStatement("INSERT INTO "
							+ schema
							+ "MACH_UUT_REV_TOPOLOGIES (UUT_REV_TOPOLOGY_OID, UUT_REV_OID, FROM_COMPONENT, FROM_PORT_NAME, "
							+ "TO_COMPONENT, TO_PORT_NAME, OPERATION, DESCRIPTION, DATE_ENTERED, ENTERED_BY) VALUES (?, ?, ?, ?, ?, ?, 'A',"
							+ "substr(?, 0, 80), ?, ?)");

			uutAggregateOidStatement = connection
					.prepareStatement("select max(uut_rev_aggregate_oid)+1 from "
							+ schema + "mach_uut_rev_aggregates");

			insertAggregate = connection
					.prepareStatement("INSERT INTO "
							+ schema
							+ "MACH_UUT_REV_AGGREGATES (UUT_REV_AGGREGATE_OID, UUT_REV_OID, ORDERING, AGGREGATE_NAME, AGGREGATE_EXPRESSION,"
							+ " OPERATION, DESCRIPTION, DATE_ENTERED, ENTERED_BY) VALUES (?, ?, ?, ?, ?, 'A', ?, ?, ?)");

			uutExpressionOidStatement = connection
					.prepareStatement("select max(uut_rev_expression_oid)+1 from "
							+ schema + "mach_uut_rev_expressions");

			insertExpression = connection
					.prepareStatement("INSERT INTO "
							+ schema
							+ "MACH_UUT_REV_EXPRESSIONS (UUT_REV_EXPRESSION_OID, UUT_REV_OID, EXTERNAL_NAME, EXPRESSION,"
							+ " QUANTITY_TYPE, UNIT, OPERATION, DESCRIPTION, DOCUMENTATION, DATE_ENTERED, ENTERED_BY) VALUES "
							+ "(?, ?, ?, ?, ?, ?, 'A', ?, ?, ?, ?)");

			maxRevNumber = connection.prepareStatement("SELECT max(rev_number) FROM " + schema + "mach_uut_revs WHERE uut_oid = ?");

			uutTagOidStatement1 =machConnection.prepareStatement("select tag_oid from " + machSchema +"mach_tags where space=? and tag_name=? ");
			// Tag link keys are numbered per tag: the maximum is taken only over rows of the given
			// tag_oid.
			uutTagOidStatement2 = connection.prepareStatement("select max(mtu.tag_uut_oid)+1 from "+ schema+"mach_tag_uuts mtu where tag_oid = ?");
			insertUutTag = connection.prepareStatement("INSERT INTO "+ schema+"MACH_TAG_UUTS (TAG_UUT_OID, TAG_OID, UUT_REV_OID, DESCRIPTION,DATE_ENTERED, ENTERED_BY)VALUES (?, ?, ?, ?, ?, ?)");

			updateReleaseStatus = connection.prepareStatement("UPDATE " + schema + "mach_uut_revs SET release_status = 'Released' WHERE uut_rev_oid = ?");

			updateUUTSpace = connection.prepareStatement("UPDATE "+schema+"mach_uuts SET space = 'Mach' WHERE uut_oid = ?");

			// Moves an existing revision under another UUT, giving it a new revision number and
			// marking it Released in one statement.
			updateRevRecord = connection.prepareStatement("UPDATE "+schema+"mach_uut_revs SET uut_oid = ?, release_status = 'Released', rev_number = ? WHERE uut_rev_oid = ?");

			insertUUTLayout = connection.prepareStatement("INSERT INTO "+schema+"mach_uut_rev_layout (UUT_REV_OID, UUT_LAYOUT) VALUES (?, ?)");

			// Unlike maxRevNumber, this query already adds one, so its result is the revision
			// number to write next.
			nextUutRevision = connection.prepareStatement("select max(rev_number) + 1 from "+schema+"mach_uut_revs where uut_oid = ?");
		} catch (Exception ex) {
			throw new MachRuntimeException(
					"Mach failed to initialize the connection to load sandbox uuts.",
					ex);
		}
		// The date is taken once here, so every row this instance writes carries the day it was
		// constructed.
		this.now = new Date(new java.util.Date().getTime());
	}

	/**
	 * Writes the UUT, a new revision and all its children, then commits; the UUT is looked up in
	 * the space named by userName, and the method either returns true or throws
	 * MachRuntimeException.
	 */
	public boolean loadUut(MachUUT uut, String userName, String layout) {
		try {
			Long uutOid = uutExists(uut.getName(), userName);
			// When a UUT with this name already exists in the space, its oid is reused and only a
			// new revision is added under it.
			if(uutOid != null) System.out.println("Another UUT of the same name exists");
			if(uutOid==null){
				uutOid = getNextUUTOid();
				insertUUT(uutOid, userName, uut.getName(), uut.getUutDescription(), now, userName);
			}
			Long uutRevOid = null;
			if(uutRevOid != null) System.out.println("Another UUT of the same name and revision exists");
			if(uutRevOid == null){
				// Each load takes a fresh revision oid from the max+1 query.
				uutRevOid = getNextUUTRevOid();
			}
			
			// The revision on the passed uut is overwritten, so the caller sees the number
			// actually stored: with revisions 1 to 3 on record, it becomes 4.
			uut.setRevision(getNextRevision(uutOid));
			insertUUTRev(uutRevOid, uutOid, uut.getRevision(), uut.getReleaseStatus(), uut.getBaseline(), uut.getRevisionDescription(), uut.getRevisionDocumentation(), now, userName);
			
			// A null layout writes no layout row.
			if (layout != null) {
				insertUUTLayout.setLong(1, uutRevOid);
				insertUUTLayout.setString(2, layout);
				insertUUTLayout.executeUpdate();
				insertUUTLayout.close();	
			}

			// The tag is found by the configurator's current tag space and name, over the mach
			// connection.
			uutTagOidStatement1.setString(1, mediator.getConfigurator().getTag().getSpace());
			uutTagOidStatement1.setString(2, mediator.getConfigurator().getTag().getName());
			ResultSet rs = uutTagOidStatement1.executeQuery();
			// 100000 stays as the tag oid only when no tag matches.
			int tagOid = 100000;
			if(rs.next()){
				tagOid = rs.getInt(1);
			}
			rs.close();

			uutTagOidStatement2.setInt(1, tagOid);
			rs = uutTagOidStatement2.executeQuery();
			Long uutTagOid = 100000L;
			if(rs.next()){
				uutTagOid = rs.getLong(1);
			}
			rs.close();

			// Links the new revision to the tag, reusing the revision description as the link's
			// description.
			insertUutTag.setLong(1, uutTagOid);
			insertUutTag.setLong(2, tagOid);
			insertUutTag.setLong(3, uutRevOid);
			insertUutTag.setString(4, uut.getRevisionDescription());
			insertUutTag.setDate(5, now);
			insertUutTag.setString(6, userName);
			insertUutTag.executeUpdate();
			insertUutTag.close();


			// Children are written only after the revision row exists, since each one references
			// uutRevOid; an empty list writes nothing, but its statements are still closed.
			for(MachComponent component:uut.getComponents()){
				loadComponent(component, userName, uutRevOid);
			}
			insertComponent.close();
			uutRevComponentsOidStatement.close();

			for(MachTopology topology:uut.getTopologies()){
				loadTopology(topology, userName, uutRevOid);
			}

			insertTopology.close();
			uutTopologyOidStatement.close();

			for(MachAggregate aggregate:uut.getAggregates()){
				loadAggregate(aggregate, userName, uutRevOid);
			}
			insertAggregate.close();
			uutAggregateOidStatement.close();

			for(MachExpression expression:uut.getExpressions()){
				loadExpression(expression, userName, uutRevOid);
			}
			insertExpression.close();
			uutExpressionOidStatement.close();

			// Only this commit makes the UUT, revision, layout, tag link and children visible
			// together.
			connection.commit();
			return true;
		} catch (Exception ex) {
			throw new MachRuntimeException("Mach failed to load the provided sandbox uut", ex);
		}
	}
	
	/**
	 * Binds the nine values in the insert's column order; the statement is closed afterwards, so a
	 * second call on the same instance cannot reuse it.
	 */
	public void insertUUTRev(Long uutRevOid, Long uutOid, int revision, String releaseStatus, String baseline, String revisionDescription, Object revisionDocumentation, Date now, String userName) throws SQLException {
		insertUutRev.setLong(1, uutRevOid);
		insertUutRev.setLong(2, uutOid);
		insertUutRev.setInt(3, revision);
		insertUutRev.setString(4, releaseStatus);
		insertUutRev.setString(5, baseline);
		insertUutRev.setString(6, revisionDescription);
		insertUutRev.setObject(7, revisionDocumentation);
		insertUutRev.setDate(8, now);
		insertUutRev.setString(9, userName);
		insertUutRev.executeUpdate();
		insertUutRev.close();
	}

	/**
	 * Returns how many revisions the UUT has, or 0 if the query yields no row.
	 */
	public int countRevs(Long uutOid) throws SQLException {
		countRevs.setLong(1, uutOid);
		ResultSet rs = countRevs.executeQuery();
		int count = 0;
		if(rs.next()){
			count = rs.getInt(1);
		}
		rs.close();
		countRevs.close();
		return count;
	}
	
	/**
	 * Returns one above the largest revision oid, or 100000 when no row comes back.
	 */
	public Long getNextUUTRevOid() throws SQLException {
		ResultSet rs = uutRevOidStatement.executeQuery();
		Long uutRevOid = 100000L;
		if(rs.next()){
			uutRevOid = rs.getLong(1);
		}
		rs.close();
		uutRevOidStatement.close();
		return uutRevOid;
	}
	
	public void insertUUT(Long uutOid, String space, String uutName, String uutDescription, Date now, String userName) throws SQLException {
		insertUut.setLong(1, uutOid);
		insertUut.setString(2, space);
		insertUut.setString(3, uutName);
		insertUut.setString(4, uutDescription);
		insertUut.setDate(5, now);
		insertUut.setString(6, userName);
		insertUut.executeUpdate();
		insertUut.close();
	}
	
	/**
	 * Same max+1 scheme as getNextUUTRevOid, over the UUT table.
	 */
	public Long getNextUUTOid() throws SQLException {
		ResultSet rs = uutOidStatement.executeQuery();
		Long uutOid = 100000L;
		if(rs.next()){
			uutOid = rs.getLong(1);
		}
		rs.close();
		uutOidStatement.close();
		return uutOid;
	}

	/**
	 * Returns the oid of the revision with this number under the UUT, or null when there is none.
	 */
	public Long revisionExists(Long uutOid, Integer revision) throws SQLException {
		revisionExists.setLong(1, uutOid);
		revisionExists.setInt(2, revision);
		ResultSet rs = revisionExists.executeQuery();
		Long uutRevOid = null;
		if(rs.next()){
			uutRevOid = rs.getLong(1);
		}
		rs.close();
		revisionExists.close();
		return uutRevOid;
	}

	/**
	 * Returns the oid of the first UUT with this name in this space, or null; the statement stays
	 * open, so this can be called again on the same instance.
	 */
	public Long uutExists(String name, String space) throws SQLException {
		uutExists.setString(1,name);
		uutExists.setString(2,space);
		ResultSet rs = uutExists.executeQuery();
		Long uutOid = null;
		if(rs.next()){
			uutOid = rs.getLong(1);
		}
		rs.close();
		return uutOid;
	}	

	/**
	 * Re-runs the key query for each component, so keys follow one another: if the largest oid is
	 * 500, the first component gets 501, and the next query, seeing that uncommitted row on the
	 * same connection, returns 502.
	 */
	private void loadComponent(MachComponent component, String userName, Long uutRevOid) throws Exception{
		ResultSet rs = uutRevComponentsOidStatement.executeQuery();
		Long uutRevComponentsOid = 100000L;
		if(rs.next()){
			uutRevComponentsOid = rs.getLong(1);
		}
		rs.close();
		insertComponent.setLong(1, uutRevComponentsOid);
		insertComponent.setLong(2, uutRevOid);
		insertComponent.setString(3, component.getVirtualName());
		// getModule() must return a module here, or the whole load fails with
		// MachRuntimeException.
		insertComponent.setString(4, component.getModule().getName());
		insertComponent.setString(5, component.getDescription());
		insertComponent.setDate(6, now);
		insertComponent.setString(7, userName);
		insertComponent.executeUpdate();
	}

	/**
	 * Stores a link by the virtual names of its end components and the names of its ports; each of
	 * the four getters must return a non-null value.
	 */
	private void loadTopology(MachTopology topology, String userName, Long uutRevOid) throws Exception{
		ResultSet rs = uutTopologyOidStatement.executeQuery();
		Long uutTopologyOid = 100000L;
		if(rs.next()){
			uutTopologyOid = rs.getLong(1);
		}
		rs.close();
		insertTopology.setLong(1, uutTopologyOid);
		insertTopology.setLong(2, uutRevOid);
		insertTopology.setString(3, topology.getFromComponent().getVirtualName());
		insertTopology.setString(4, topology.getFromPort().getName());
		insertTopology.setString(5, topology.getToComponent().getVirtualName());
		insertTopology.setString(6, topology.getToPort().getName());
		insertTopology.setString(7, topology.getDescription());
		insertTopology.setDate(8, now);
		insertTopology.setString(9, userName);
		insertTopology.executeUpdate();
	}

	/**
	 * getOrder() fills the ORDERING column, keeping the aggregate's position within the revision.
	 */
	private void loadAggregate(MachAggregate aggregate, String userName, Long uutRevOid) throws Exception{
		ResultSet rs = uutAggregateOidStatement.executeQuery();
		Long uutAggregateOid = 100000L;
		if(rs.next()){
			uutAggregateOid = rs.getLong(1);
		}
		rs.close();
		insertAggregate.setLong(1, uutAggregateOid);
		insertAggregate.setLong(2, uutRevOid);
		insertAggregate.setInt(3, aggregate.getOrder());
		insertAggregate.setString(4, aggregate.getName());
		insertAggregate.setString(5, aggregate.getExpression());
		insertAggregate.setString(6, aggregate.getDescription());
		insertAggregate.setDate(7, now);
		insertAggregate.setString(8, userName);
		insertAggregate.executeUpdate();
	}

	/**
	 * Documentation is bound with setObject, so the driver picks its SQL type from the Java value.
	 */
	private void loadExpression(MachExpression expression, String userName, Long uutRevOid) throws Exception{
		ResultSet rs = uutExpressionOidStatement.executeQuery();
		Long uutExpressionOid = 100000L;
		if(rs.next()){
			uutExpressionOid = rs.getLong(1);
		}
		rs.close();
		insertExpression.setLong(1, uutExpressionOid);
		insertExpression.setLong(2, uutRevOid);
		insertExpression.setString(3, expression.getExternalName());
		insertExpression.setString(4, expression.getExpression());
		insertExpression.setString(5, expression.getQuantityType());
		insertExpression.setString(6, expression.getUnit());
		insertExpression.setString(7, expression.getDescription());
		insertExpression.setObject(8, expression.getDocumentation());
		insertExpression.setDate(9, now);
		insertExpression.setString(10, userName);
		insertExpression.executeUpdate();
	}

	/**
	 * The update and delete methods below each bind one value, run once and close their statement;
	 * they run in the connection's open transaction, which in this class only loadUut commits.
	 */
	public void updateReleaseStatus(Long revisionUUTOid ) throws SQLException {
		updateReleaseStatus.setLong(1, revisionUUTOid);
		updateReleaseStatus.execute();
		updateReleaseStatus.close();
	}

	public void updateUUTSpace(Long userUutOid) throws SQLException {
		updateUUTSpace.setLong(1, userUutOid);
		updateUUTSpace.execute();
		updateUUTSpace.close();
	}

	/**
	 * Argument order matches the SQL: target UUT oid, new revision number, then the revision to
	 * move.
	 */
	public void updateRevRecord(Long targetUutOid, Long nextRev, Long userUutRevOid) throws SQLException {
		updateRevRecord.setLong(1, targetUutOid);
		updateRevRecord.setLong(2, nextRev);
		updateRevRecord.setLong(3, userUutRevOid);
		updateRevRecord.execute();
		updateRevRecord.close();
	}
	
	/**
	 * Removes the UUT row only; its revisions and their child rows have their own delete methods.
	 */
	public void deleteUut(Long userUutOid) throws SQLException {
		deleteUut.setLong(1, userUutOid);
		deleteUut.execute();
		deleteUut.close();
	}
	
	public void deleteTagUut(Long userUutRevOid) throws SQLException {
		deleteTagUut.setLong(1, userUutRevOid);
		deleteTagUut.execute();
		deleteTagUut.close();
	}
	
	public void deleteUutRev(Long userUutRevOid) throws SQLException {
		deleteUutRev.setLong(1, userUutRevOid);
		deleteUutRev.execute();
		deleteUutRev.close();
	}
	
	public void deleteUutRevComponents(Long userUutRevOid) throws SQLException {
		deleteUutRevComponents.setLong(1, userUutRevOid);
		deleteUutRevComponents.execute();
		deleteUutRevComponents.close();
	}
	
	public void deleteUutRevTopologies(Long userUutRevOid) throws SQLException {
		deleteUutRevTopologies.setLong(1, userUutRevOid);
		deleteUutRevTopologies.execute();
		deleteUutRevTopologies.close();
	}
	
	public void deleteUutRevAggregates(Long userUutRevOid) throws SQLException {
		deleteUutRevAggregates.setLong(1, userUutRevOid);
		deleteUutRevAggregates.execute();
		deleteUutRevAggregates.close();
	}
	
	public void deleteUutRevLayout(Long userUutRevOid) throws SQLException {
		deleteUutRevLayout.setLong(1, userUutRevOid);
		deleteUutRevLayout.execute();
		deleteUutRevLayout.close();
	}
	
	public void deleteUutRevExpressions(Long userUutRevOid) throws SQLException {
		deleteUutRevExpressions.setLong(1, userUutRevOid);
		deleteUutRevExpressions.execute();
		deleteUutRevExpressions.close();
	}
	
	/**
	 * For a UUT with no revisions max is SQL NULL, which getLong reads as 0; the default of 1
	 * applies only when no row comes back.
	 */
	public Long maxRevNumber(Long uutOid) throws SQLException {
		maxRevNumber.setLong(1, uutOid);
		ResultSet rs = maxRevNumber.executeQuery();
		Long maxRev = 1L;
		if(rs.next()){
			maxRev = rs.getLong(1);
		}
		rs.close();
		maxRevNumber.close();
		return maxRev;
	}

	/**
	 * Example: with revisions 1, 2 and 3 stored, the query returns 4 and that becomes the new
	 * revision.
	 */
	private int getNextRevision(Long uutOid) throws SQLException {
		nextUutRevision.setLong(1, uutOid);
		ResultSet rs = nextUutRevision.executeQuery();
		int maxRev = 1;
		if(rs.next()) {
			int nextRev = rs.getInt(1);
			// a uut without revisions yields null here; it keeps revision 1
			if (!rs.wasNull()) {
				maxRev = nextRev;
			}
		}
		rs.close();
		nextUutRevision.close();
		return maxRev;
	}
}
