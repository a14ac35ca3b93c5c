package com.britenor.pam.impl;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachAbstractFileDataStore;
import com.britenor.mach.impl.MachAvailableAttribute;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachGenericCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.uncertainty.MachChannelModelData;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.calcs.PAMCoordinateData;
import com.britenor.pam.calcs.uncertainty.PAMMUABaseData;
import com.britenor.pam.calcs.uncertainty.PAMMUARead;
import com.britenor.pam.calcs.uncertainty.SearchInstances;
import com.britenor.pam.extend.IntegerList;
import com.britenor.pam.extend.PAMSuffixes;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * The PAM data store: a data set is a PAM test id ("name" or "name!account" of pam_testid),
 * a coordinate is a datapoint of pam_channel_values.
 * <p>
 * The channel_values of a datapoint hold its values separated by commas; the value at position
 * n (from 1) belongs to the channel with sequence_num n in the roadmap in effect at the datapoint
 * (pam_roadmap_map: the roadmap_num with the greatest effective_datapoint not above it), and to
 * that slot's overflow keywords. Channel changes recorded at the datapoint replace ("D" deletes)
 * slot values; parameters are applied in effective datapoint order ("D" deletes). A value with a
 * CHARACTER unit stays text, others are numbers. Coordinate names are pam_groups rows
 * (group_name with an integer list of datapoints); data set information comes from the pam_testid
 * columns that are named as data set info attributes.
 * <p>
 * The records are read through PAMNoProcsData on SQLite and PAMStoredProcData elsewhere.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMDataStore extends MachAbstractFileDataStore
{
	@I18NMessage("Data set coordinate is not an integer: {0}")
	public static final String NOT_INTEGER = "PAMDataStore.notInteger" ;
	@I18NMessage("Test id not found: {0}")
	public static final String TESTID_NOT_FOUND = "PAMDataStore.testidNotFound" ;
	@I18NMessage("Failure reading PAM test id {0}")
	public static final String READ_FAILURE = "PAMDataStore.readFailure" ;
	@I18NMessage("Provided range is unavailable or invalid: {0}")
	public static final String BAD_RANGE = "PAMDataStore.badRange" ;

	/** lock for the statements shared by the coordinates */
	final Object synchCoordinateData = new Object() ;
	/** testid_num of the selected data set */
	int oldTestidNum ;
	/** reader of the test id records */
	PAMBaseData baseData ;

	private PreparedStatement findTestid, findRoadmapNum, testidInfo, allDatapoints, findGroups ;
	private final Map<Integer, Object[]> roadmaps = new HashMap<Integer, Object[]>() ;
	private final Map<MachDataSetCoordinate, MachCoordinateData> coordinateData = new HashMap<MachDataSetCoordinate, MachCoordinateData>() ;
	private final MachValueSources valueSources = new PAMValueSources() ;

	@Override
	public void initialize(Properties properties, MachMediator mediator)
	{
		String schema = PAMLib.getSchema(properties) ;
		Connection connection = (Connection)mediator.getGeneralStorage().get("datastore_connection") ;
		super.initialize(properties, mediator) ;
		try
		{
			// The keyword suffixes are needed by the PAM keywords and datacodes.
			PAMSuffixes suffixes = new PAMSuffixes() ;
			List<PAMSuffixes.PAMSuffix> list = new ArrayList<PAMSuffixes.PAMSuffix>() ;
			Statement statement = connection.createStatement() ;
			ResultSet rs = statement.executeQuery
				("SELECT suffix, suffix_index, description FROM " + schema + "pam_keyword_suffixes ORDER BY suffix_index") ;
			while (rs.next()) list.add(new PAMSuffixes.PAMSuffix(rs.getString(1), rs.getInt(2), rs.getString(3))) ;
			rs.close() ;
			statement.close() ;
			suffixes.initialize(list, mediator) ;
			mediator.getGeneralStorage().put("pam_suffixes", suffixes) ;
			baseData = connection.getMetaData().getDriverName().equals("SQLite JDBC") ? new PAMNoProcsData() : new PAMStoredProcData() ;
			baseData.initialize(mediator) ;
			findTestid = connection.prepareStatement
				("SELECT testid_num FROM " + schema + "pam_testid WHERE testid_name = ? AND (account = ? OR ? IS NULL)") ;
			findRoadmapNum = connection.prepareStatement
				("SELECT roadmap_num FROM " + schema + "pam_roadmap_map WHERE testid_num = ? AND effective_datapoint <= ? ORDER BY effective_datapoint DESC") ;
			testidInfo = connection.prepareStatement("SELECT * FROM " + schema + "pam_testid WHERE testid_num = ?") ;
			allDatapoints = connection.prepareStatement
				("SELECT datapoint FROM " + schema + "pam_channel_values WHERE testid_num = ? ORDER BY datapoint") ;
			findGroups = connection.prepareStatement
				("SELECT group_name, datapoints FROM " + schema + "pam_groups WHERE testid_num = ? ORDER BY group_name") ;
		}
		catch (SQLException se)
		{
			throw new MachRuntimeException(PAMLib.getMsg(PAMNoProcsData.INITIALIZATION_FAILURE), se) ;
		}
	}

	@Override
	public MachDataSetName createDataSetName(String name)
	{
		// A file retrieval names no data set: no name, not an exception.
		if (name.trim().isEmpty()) return null ;
		return new PAMDataSetName(name) ;
	}

	/**
	 * Selects the test id; returns an error message when it does not exist. Null clears the data set.
	 */
	@Override
	public String setDataSetImpl(MachDataSetName dataSetName)
	{
		if (dataSetName == null) return super.setDataSetImpl(null) ;
		String[] tokens = dataSetName.getName().trim().toUpperCase().split("!") ;
		String account = tokens.length > 1 ? tokens[1] : null ;
		Integer testidNum = null ;
		synchronized (synchCoordinateData)
		{
			try
			{
				findTestid.setString(1, tokens[0]) ;
				findTestid.setString(2, account) ;
				findTestid.setString(3, account) ;
				ResultSet rs = findTestid.executeQuery() ;
				if (rs.next()) testidNum = rs.getInt(1) ;
				rs.close() ;
			}
			catch (SQLException se)
			{
				throw new MachRuntimeException(PAMLib.getMsg(READ_FAILURE, dataSetName.getName()), se) ;
			}
		}
		if (testidNum == null) return PAMLib.getMsg(TESTID_NOT_FOUND, dataSetName.getName()) ;
		oldTestidNum = testidNum ;
		roadmaps.clear() ;
		coordinateData.clear() ;
		return super.setDataSetImpl(dataSetName) ;
	}

	@Override
	public MachDataSetCoordinate createDataSetCoordinateImpl(Object object)
	{
		return PAMDataSetCoordinate.build(object, mediator) ;
	}

	@Override
	public MachDataSetCoordinatesName createDataSetCoordinatesName(String name)
	{
		return new MachDataSetCoordinatesName(name) ;
	}

	@Override
	public MachDataSetCoordinates getAllCoordinatesImpl()
	{
		MachDataSetCoordinates mdsc = new MachDataSetCoordinates() ;
		for (Integer datapoint : getDatapoints()) mdsc.addRange(createDataSetCoordinate(datapoint), null) ;
		return mdsc ;
	}

	/**
	 * The datapoints of the selected test id, in order.
	 */
	private List<Integer> getDatapoints()
	{
		List<Integer> list = new ArrayList<Integer>() ;
		synchronized (synchCoordinateData)
		{
			try
			{
				allDatapoints.setInt(1, oldTestidNum) ;
				ResultSet rs = allDatapoints.executeQuery() ;
				while (rs.next()) list.add(rs.getInt(1)) ;
				rs.close() ;
			}
			catch (SQLException se)
			{
				throw new MachRuntimeException(PAMLib.getMsg(READ_FAILURE, getDataSetName()), se) ;
			}
		}
		return list ;
	}

	/**
	 * The first datapoint of the test id, or null when it has none (builds only that coordinate).
	 */
	@Override
	public MachDataSetCoordinate getFirstCoordinate()
	{
		List<Integer> datapoints = getDatapoints() ;
		return datapoints.isEmpty() ? null : createDataSetCoordinate(datapoints.get(0)) ;
	}

	/**
	 * A list of datapoints and ranges such as 1-10,15; null if it cannot be parsed.
	 */
	@Override
	public MachDataSetCoordinates getCoordinatesImpl(String groupList)
	{
		IntegerList list = new IntegerList() ;
		if (list.populate(groupList) != null) return null ;
		MachDataSetCoordinates coordinates = new MachDataSetCoordinates() ;
		while (!list.isFinished())
		{
			if (list.isNextARange())
			{
				int[] range = list.getNextRange() ;
				coordinates.addRange(createDataSetCoordinate(range[0]), createDataSetCoordinate(range[1])) ;
			}
			else
			{
				coordinates.addRange(createDataSetCoordinate(list.getNextItem()), null) ;
			}
		}
		return coordinates ;
	}

	@Override
	public MachDataSetCoordinates convertToRangeImpl(String start, String end)
	{
		MachDataSetCoordinates mdsc = getCoordinates(start + "-" + end) ;
		if (mdsc == null) throw new MachRuntimeException(PAMLib.getMsg(BAD_RANGE, start + "-" + end)) ;
		return mdsc ;
	}

	/**
	 * The pam_groups rows of the test id: name to datapoint list.
	 */
	private Map<String, String> getGroups()
	{
		Map<String, String> groups = new java.util.LinkedHashMap<String, String>() ;
		synchronized (synchCoordinateData)
		{
			try
			{
				findGroups.setInt(1, oldTestidNum) ;
				ResultSet rs = findGroups.executeQuery() ;
				while (rs.next()) groups.put(rs.getString(1), rs.getString(2)) ;
				rs.close() ;
			}
			catch (SQLException se)
			{
				throw new MachRuntimeException(PAMLib.getMsg(READ_FAILURE, getDataSetName()), se) ;
			}
		}
		return groups ;
	}

	/**
	 * The coordinates of a named group (names compare without case); null if there is none.
	 */
	@Override
	public MachDataSetCoordinates getCoordinates(MachDataSetName dataSetName, MachDataSetCoordinatesName coordinatesName)
	{
		for (Map.Entry<String, String> group : getGroups().entrySet())
		{
			if (group.getKey().equalsIgnoreCase(coordinatesName.getName()))
			{
				MachDataSetCoordinates mdsc = getCoordinates(group.getValue()) ;
				if (mdsc != null) mdsc.setName(new MachDataSetCoordinatesName(group.getKey())) ;
				return mdsc ;
			}
		}
		return null ;
	}

	@Override
	public List<String> getAvailableCoordinateNamesImpl()
	{
		return new ArrayList<String>(getGroups().keySet()) ;
	}

	@Override
	public List<MachDataSetCoordinates> getAvailableCoordinatesImpl()
	{
		List<MachDataSetCoordinates> list = new ArrayList<MachDataSetCoordinates>() ;
		for (String name : getAvailableCoordinateNamesImpl())
		{
			MachDataSetCoordinates mdsc = getCoordinates(getDataSetName(), new MachDataSetCoordinatesName(name)) ;
			if (mdsc != null) list.add(mdsc) ;
		}
		return list ;
	}

	/**
	 * The pam_testid columns named as data set info attributes, read as the attribute's type.
	 */
	@Override
	public MachDataSetInfo getDataSetInfoImpl(MachDataSetName dataSetName)
	{
		Map<String, MachAvailableAttribute> available = mediator.getDataSetInfoAttributes() ;
		MachDataSetInfo info = MachDataSetInfo.buildMachDataSetInfo(available) ;
		// Without com.britenor.mach.data_set_info there are no attributes to read.
		if (available == null) return info ;
		synchronized (synchCoordinateData)
		{
			try
			{
				testidInfo.setInt(1, oldTestidNum) ;
				ResultSet rs = testidInfo.executeQuery() ;
				if (rs.next())
				{
					ResultSetMetaData md = rs.getMetaData() ;
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						MachAvailableAttribute a = available.get(md.getColumnLabel(i).toLowerCase()) ;
						if (a == null) continue ;
						Class<?> c = a.getValidClass() ;
						Object o = c == String.class ? rs.getString(i) : java.util.Date.class.isAssignableFrom(c) ? rs.getTimestamp(i)
							: c == Integer.class ? (Object)rs.getInt(i) : c == Double.class ? (Object)rs.getDouble(i) : rs.getObject(i) ;
						info.getAttributes().addAttribute(a.getName(), rs.wasNull() ? null : o) ;
					}
				}
				rs.close() ;
			}
			catch (SQLException se)
			{
				throw new MachRuntimeException(PAMLib.getMsg(READ_FAILURE, dataSetName), se) ;
			}
		}
		return info ;
	}

	/**
	 * The data of a datapoint, kept until the next retrieval (a null coordinate) or data set;
	 * null if the datapoint has no values.
	 */
	@Override
	public MachCoordinateData getCoordinateDataImpl(MachDataSetCoordinate coordinate)
	{
		if (coordinate == null)
		{
			coordinateData.clear() ;
			return null ;
		}
		if (coordinateData.containsKey(coordinate)) return coordinateData.get(coordinate) ;
		MachCoordinateData mcd ;
		try
		{
			mcd = readCoordinateData((PAMDataSetCoordinate)coordinate) ;
		}
		catch (SQLException se)
		{
			throw new MachRuntimeException(PAMLib.getMsg(READ_FAILURE, getDataSetName()), se) ;
		}
		coordinateData.put(coordinate, mcd) ;
		return mcd ;
	}

	private MachCoordinateData readCoordinateData(PAMDataSetCoordinate coordinate) throws SQLException
	{
		String channelValues ;
		synchronized (synchCoordinateData)
		{
			channelValues = coordinate.getChannelValues() ;
		}
		if (channelValues == null) return null ;
		int datapoint = (Integer)coordinate.getObject() ;
		String[] values = channelValues.split(",", -1) ;
		Map<MachKeyword, MachKeywordValue> channels = new HashMap<MachKeyword, MachKeywordValue>() ;
		Map<MachParameterKeyword, MachParameterValue> parameters = new HashMap<MachParameterKeyword, MachParameterValue>() ;
		Map<MachNonValidatedKeyword, MachKeywordValue> unknown = new HashMap<MachNonValidatedKeyword, MachKeywordValue>() ;
		Map<Integer, MachValue> slots = new HashMap<Integer, MachValue>() ;
		Object[] roadmap = getRoadmap(datapoint) ;
		if (roadmap != null)
		{
			for (Object o : (List<?>)roadmap[0])
			{
				PAMBaseData.ChannelRoadmapRecord crr = (PAMBaseData.ChannelRoadmapRecord)o ;
				MachValue mv = crr.sequenceNum >= 1 && crr.sequenceNum <= values.length
					? buildValue(values[crr.sequenceNum - 1].trim(), null, crr.units) : null ;
				slots.put(crr.sequenceNum, mv) ;
				putValue(crr.keyword, mv, channels, parameters, unknown) ;
			}
			for (Object o : (List<?>)roadmap[1])
			{
				PAMBaseData.RoadmapOverflowRecord ror = (PAMBaseData.RoadmapOverflowRecord)o ;
				putValue(ror.keyword, slots.get(ror.sequenceNum), channels, parameters, unknown) ;
			}
		}
		slots.clear() ;
		for (PAMBaseData.ChannelChangeRecord ccr : baseData.readChannelChanges(oldTestidNum, datapoint))
		{
			MachValue mv = "D".equals(ccr.operation) ? null : buildValue(ccr.value, ccr.rvalue, ccr.units) ;
			slots.put(ccr.sequenceNum, mv) ;
			putValue(ccr.keyword, mv, channels, parameters, unknown) ;
		}
		for (PAMBaseData.ChangeOverflowRecord cor : baseData.readChangeOverflows(oldTestidNum, datapoint))
		{
			if (slots.containsKey(cor.sequenceNum)) putValue(cor.keyword, slots.get(cor.sequenceNum), channels, parameters, unknown) ;
		}
		for (PAMBaseData.ParameterRecord pr : baseData.readParameters(oldTestidNum, datapoint))
		{
			putValue(pr.keyword, "D".equals(pr.operation) ? null : buildValue(pr.value, pr.rvalue, pr.units), channels, parameters, unknown) ;
		}
		MachGenericCoordinateData mcd = new MachGenericCoordinateData(coordinate, channels, parameters, mediator) ;
		mediator.getConfigurator().getTriggerHandling().checkForUutUpdateNeeded(mcd) ;
		mcd.setUnknownKeywordValues(unknown) ;
		return PAMCoordinateData.convertToPAMCoordinateData(mcd, mediator) ;
	}

	/**
	 * The roadmap records and their overflow records in effect at the datapoint, read once per
	 * roadmap; null if no roadmap applies.
	 */
	private Object[] getRoadmap(int datapoint) throws SQLException
	{
		Integer roadmapNum = null ;
		synchronized (synchCoordinateData)
		{
			findRoadmapNum.setInt(1, oldTestidNum) ;
			findRoadmapNum.setInt(2, datapoint) ;
			ResultSet rs = findRoadmapNum.executeQuery() ;
			if (rs.next()) roadmapNum = rs.getInt(1) ;
			rs.close() ;
		}
		if (roadmapNum == null) return null ;
		Object[] roadmap = roadmaps.get(roadmapNum) ;
		if (roadmap == null)
		{
			roadmap = new Object[] { baseData.readRoadmap(oldTestidNum, roadmapNum),
				baseData.readRoadmapOverflow(oldTestidNum, roadmapNum) } ;
			roadmaps.put(roadmapNum, roadmap) ;
		}
		return roadmap ;
	}

	/**
	 * A stored value: text for a CHARACTER unit, else the real value or the number in the text;
	 * null when there is no value.
	 */
	private MachValue buildValue(String text, Double rvalue, String units)
	{
		MachUnit mu = units == null ? null : mediator.getUnitsFactory().getUnit(units) ;
		MachValue.Builder builder = new MachValue.Builder().setUnit(mu).setValueSource(MachValueSources.STORED_VALUE) ;
		if (mu != null && mu.getName().equals("CHARACTER"))
		{
			if (text == null) return null ;
			builder.setStringValue(text) ;
		}
		else if (rvalue != null)
		{
			builder.setDoubleValue(rvalue) ;
		}
		else
		{
			if (text == null || text.trim().isEmpty()) return null ;
			try
			{
				builder.setDoubleValue(Double.parseDouble(text.trim())) ;
			}
			catch (NumberFormatException nfe)
			{
				builder.setStringValue(text) ;
			}
		}
		return builder.build() ;
	}

	/**
	 * Files the value under its keyword; a null value removes the keyword.
	 */
	private void putValue(String name, MachValue mv, Map<MachKeyword, MachKeywordValue> channels,
		Map<MachParameterKeyword, MachParameterValue> parameters, Map<MachNonValidatedKeyword, MachKeywordValue> unknown)
	{
		if (name == null) return ;
		MachKeyword mk = mediator.getKeyword(name) ;
		if (mk instanceof MachParameterKeyword)
		{
			if (mv == null) parameters.remove(mk) ;
			else parameters.put((MachParameterKeyword)mk, new MachParameterValue((MachParameterKeyword)mk, mv)) ;
		}
		else if (mk instanceof MachNonValidatedKeyword)
		{
			if (mv == null) unknown.remove(mk) ;
			else unknown.put((MachNonValidatedKeyword)mk, new MachKeywordValue(mk, mv)) ;
		}
		else if (mk != null)
		{
			if (mv == null) channels.remove(mk) ;
			else channels.put(mk, new MachChannelValue(mk, mv)) ;
		}
	}

	/**
	 * The uncertainty model instance of a channel at a datapoint: the instances that the test id's
	 * channels have there (pam_mua_channel_instances), each the instance of its name for the test
	 * site; null for a channel without one.
	 */
	@Override
	public MachChannelModelData getModelData(MachChannelKeyword keyword, MachDataSetCoordinate coordinate)
	{
		List<PAMMUABaseData> instances = new ArrayList<PAMMUABaseData>() ;
		PAMMUARead.pamMUARead(oldTestidNum, 0, (Integer)coordinate.getObject(), instances, PAMLib.getMUAConnection(mediator), mediator) ;
		for (PAMMUABaseData instance : instances)
		{
			if (instance.getKeywordName().equals(keyword.getName()))
			{
				MachDataSetInfo info = getDataSetInfo(getDataSetName()) ;
				return new PAMChannelModelData(SearchInstances.searchInstances(instance.getInstId(),
					(String)info.getAttributes().getAttribute("test_site"),
					(String)info.getAttributes().getAttribute("current_test_cell"), mediator)) ;
			}
		}
		return null ;
	}

	@Override
	public Object getHelp(MachKeyword keyword)
	{
		return keyword.getDescription() ;
	}

	@Override
	public MachValueSources getValueSources()
	{
		return valueSources ;
	}

	@Override
	public String getDescription()
	{
		return "PAM test id " + (getDataSetName() == null ? "" : getDataSetName().getName()) ;
	}

	@Override
	public void close()
	{
		roadmaps.clear() ;
		coordinateData.clear() ;
		synchronized (synchCoordinateData)
		{
			closeStatement(findTestid) ;
			closeStatement(findRoadmapNum) ;
			closeStatement(testidInfo) ;
			closeStatement(allDatapoints) ;
			closeStatement(findGroups) ;
		}
	}

	private static void closeStatement(PreparedStatement ps)
	{
		if (ps == null) return ;
		try
		{
			ps.close() ;
		}
		catch (SQLException se)
		{
		}
	}
}
