package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.uncertainty.MachAbstractTypeBUncertainty;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.extend.PAMChannelKeyword;
import com.britenor.pam.prog.PAMLib;
import com.elmelix.ods_http.OdsHttpChannelKeyword;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Reads type B uncertainty information for the test site from the MUA data warehouse
 * and provides the uncertainty for each channel
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMTypeBUncertainty extends MachAbstractTypeBUncertainty
{
	@I18NMessage("PAMTypeBUncertainty.initialize: Unable to create query")
	public static final String INITIALIZATION_FAILURE = "PAMTypeBUncertainty.initializationFailure"; 

	@I18NMessage("PAMTypeBUncertainty.refresh: Invalid channel keyword: {0}")
	public static final String BAD_CHANNEL = "PAMTypeBUncertainty.badChannel"; 

	@I18NMessage("PAMTypeBUncertainty.refresh: Invalid unit keyword: {0}")
	public static final String BAD_UNIT = "PAMTypeBUncertainty.badUnit"; 

	@I18NMessage("PAMTypeBUncertainty.refresh: Inputting uncertainty")
	public static final String SQL_ERROR = "PAMTypeBUncertainty.sqlError"; 

	@I18NMessage("PAMTypeBUncertainty.getUncertainty.keyword is null")
	public static final String NULL_KEYWORD = "PAMTypeBUncertainty.nullKeyword"; 

	/**
	 * Holds the last site loaded, so refresh only queries again when the site changes.
	 */
	private String oldSite = null;
	private PreparedStatement typeBQuery;


	/**
	 * Initilization for type B uncertainty and check for errors
	 * 
	 * @param mediator
     *     parameter to give information to execution of SQL query
	 */
	@Override
	public void initialize(MachMediator mediator)
	{
		super.initialize(mediator);

		// note: we really don't need this here.
		PAMLib.getSchema(mediator.getProperties());
		//get the schema,owner name for the MUA
        String muaSchema = PAMLib.getMUASchema(mediator.getProperties());
		//get the connection for MUA
        Connection muaConn = PAMLib.getMUAConnection(mediator);

		try
		{
			typeBQuery = muaConn.prepareStatement("SELECT keyword, uncertainty, unitcode"
				+ " FROM " + muaSchema + "type_b_uncertainty "
				+ "WHERE site_name = ? ");
		}
		catch (SQLException ex)
		{
			throw new MachRuntimeException(PAMLib.getMsg(INITIALIZATION_FAILURE), ex);
		}
	}

	/**
	 * get the type B uncertainty based on dataset info from mediator and read data from data warehouse
	 */
	public void refresh()
	{
		MachDataSetInfo hdsi = mediator.getDataStore().
			getDataSetInfo(mediator.getDataStore().getDataSetName());

		String site = (String)hdsi.getAttributes().getAttribute("test_site");

		// With no test_site attribute, the values from the previous site stay in place.
		if(site == null)
		{
			return;
		}

		if(site.equals(oldSite))
		{
			return;
		}

		// The site is recorded before the query runs, so a failed load is not retried for the same
		// site.
		oldSite = site;

		try
		{
			// The old values are cleared first, so a failure part way through leaves only the rows
			// read so far.
			typeBUncertaintyValues.clear();
			typeBQuery.setString(1, site);
			ResultSet rs = typeBQuery.executeQuery();

			while (rs.next())
			{
				MachChannelKeyword mck = mediator.getDataStore().getChannelFactory().getKeyword
					(rs.getString(1));

				if(mck == null)
				{
					// One unknown channel or unit keyword fails the whole refresh.
					throw new MachRuntimeException(PAMLib.getMsg(BAD_CHANNEL, rs.getString(1)));
				}

				MachUnit mu = mediator.getDataStore().getUnitsFactory().getUnit
					(rs.getString(3));

				if(mu == null)
				{
					throw new MachRuntimeException(PAMLib.getMsg(BAD_UNIT, rs.getString(3)));
				}

				double uncertainty = rs.getDouble(2);

				MachValue mv = new MachValue.Builder().setValueSource(MachValueSources.
					TYPE_B_UNCERTAINTY).setDoubleValue(uncertainty).setUnit(mu).build();
				typeBUncertaintyValues.put(mck, new MachChannelValue(mck, mv));
			}

			rs.close();
		}
		catch (SQLException ex)
		{
			throw new MachRuntimeException(PAMLib.getMsg(SQL_ERROR), ex);
		}
	}

	
	/**
	 * get uncertainty value for specific channel
	 * @param keyword channel keyword to look up
	 * @return value of uncertainty
	 */
	public Double getUncertainty(MachChannelKeyword keyword)
	{
		// Keywords that are neither PAM nor ODS HTTP keywords stay null, and the lookup below then
		// finds no value.
		MachChannelKeyword baseKeyword = null;

		if(keyword == null)
		{
			throw new NullPointerException(PAMLib.getMsg(NULL_KEYWORD));
		}
		if(keyword instanceof PAMChannelKeyword)
		{
			PAMChannelKeyword pck = (PAMChannelKeyword)keyword;
			baseKeyword = mediator.getDataStore().getChannelFactory().
				getKeyword(pck.getKeyword().getName());
		}
		else if((Object)keyword instanceof OdsHttpChannelKeyword)
		{
			OdsHttpChannelKeyword ohck = (OdsHttpChannelKeyword)(Object)keyword;
			baseKeyword = mediator.getDataStore().getChannelFactory().
				getKeyword(ohck.getKeyword().getName());
		}

		// Values are stored under the factory's base keyword, so wrapped keywords are unwrapped
		// before the lookup.
		MachChannelValue mcv = typeBUncertaintyValues.get(baseKeyword);
		return (mcv == null) ? null : mcv.getValue().getDoubleValue();
	}
}
