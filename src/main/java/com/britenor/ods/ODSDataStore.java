package com.britenor.ods;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachAbstractFileDataStore;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.uncertainty.MachChannelModelData;
import com.britenor.mach.util.MachEncryption;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.asam.ods.AoException;
import org.asam.ods.AoFactoryHelper;
import org.asam.ods.AoSession;
import org.asam.ods.Column;
import org.asam.ods.DataType;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.TS_UnionSeq;
import org.asam.ods.TS_ValueSeq;
import org.asam.ods.ValueMatrix;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The data store that reads measurements from an ASAM ODS server: the selected measurement is known
 * by its id, the current coordinate by its index in the value matrix. A data set is named
 * [Measurement-Id]high-low; its value matrix becomes a CSV data file whose data rows are the
 * coordinates 0, 1, ... The server is the AoFactory that com.britenor.mach.ods.database_args names
 * ([4] the naming service's initial reference, [5] and [6] the id and kind of the factory's entry);
 * the session signs in with the data store login and password.
 */
public class ODSDataStore extends MachAbstractFileDataStore
{
	public static final String MEASUREMENT_ID = "[Measurement-Id]" ;

	protected String measurementId ;
	protected int index ;
	/** the data file read from the selected measurement */
	private String[] measurementLines ;

	private final MachValueSources valueSources = new MachValueSources() ;

	@Override
	public void initialize(Properties properties, MachMediator mediator)
	{
		super.initialize(properties, mediator) ;
		String[] args = MachLib.getRequiredProperty("com.britenor.mach.ods.database_args", properties).split(",") ;
		String authentication = "USER=" + MachLib.getRequiredProperty("com.britenor.mach.datastore_login", properties)
			+ ",PASSWORD=" + MachEncryption.decrypt(MachLib.getRequiredProperty("com.britenor.mach.datastore_password", properties)) ;
		try
		{
			ORB orb = ORB.init(args, null) ;
			org.omg.CORBA.Object factory = NamingContextExtHelper.narrow(orb.resolve_initial_references(args[4]))
				.resolve(new NameComponent[] { new NameComponent(args[5], args[6]) }) ;
			mediator.getGeneralStorage().put("ods_connection", new ODSInputConnection(AoFactoryHelper.narrow(factory), authentication)) ;
		}
		catch (Exception e)
		{
			throw new MachRuntimeException("ASAM ODS server not found: " + String.join(",", args), e) ;
		}
	}

	@Override
	public MachDataSetName createDataSetName(String name)
	{
		return new ODSDataSetName(name) ;
	}

	/**
	 * Reads the value matrix of the measurement into the data file; returns an error message when
	 * the server has no such measurement, or when the name is no measurement id and no other data
	 * file (such as a server's) is stored.
	 */
	@Override
	public String setDataSet(MachDataSetName dataSetName)
	{
		if (mediator.getGeneralStorage().get(dataFileKey) == measurementLines) mediator.getGeneralStorage().remove(dataFileKey) ;
		String name = dataSetName.getName().trim() ;
		String[] id = name.startsWith(MEASUREMENT_ID) ? name.substring(MEASUREMENT_ID.length()).split("-") : new String[0] ;
		if (id.length != 2 || !id[0].matches("\\d+") || !id[1].matches("\\d+"))
			return fileAvailable(mediator) ? super.setDataSet(dataSetName) : "Not an ODS measurement id: " + name ;
		String[] lines ;
		try
		{
			AoSession session = ((ODSInputConnection)mediator.getGeneralStorage().get("ods_connection")).getConnection() ;
			ValueMatrix matrix = session.getApplicationStructure().getElementsByBaseType("AoMeasurement")[0]
				.getInstanceById(new T_LONGLONG(Integer.parseInt(id[0]), Integer.parseInt(id[1]))).upcastMeasurement().getValueMatrix() ;
			Column[] columns = matrix.getColumns("*") ;
			// the CSV lines: the names, the units, the value sources, then the rows (a value the
			// server flags as not valid, bit 1 clear, stays empty)
			String[][] cells = new String[3 + matrix.getRowCount()][columns.length] ;
			for (int c = 0; c < columns.length; c++)
			{
				cells[0][c] = columns[c].getName() ;
				cells[1][c] = columns[c].getUnit() ;
				cells[2][c] = MachValueSources.STORED_VALUE.getName() ;
				TS_ValueSeq values = matrix.getValueVector(columns[c], 0, 0) ;
				for (int r = 0; r < values.flag.length; r++)
					cells[3 + r][c] = (values.flag[r] & 1) != 0 ? valueText(values.u, r) : "" ;
			}
			for (Column column : columns) column.destroy() ;
			matrix.destroy() ;
			lines = new String[cells.length] ;
			for (int r = 0; r < cells.length; r++) lines[r] = String.join(",", cells[r]) ;
		}
		catch (AoException e)
		{
			return e.reason ;
		}
		measurementLines = lines ;
		mediator.getGeneralStorage().put(dataFileKey, lines) ;
		mediator.getGeneralStorage().put(dataFileTypeKey, "csv") ;
		measurementId = id[0] + "-" + id[1] ;
		return setDataSetImpl(dataSetName) ;
	}

	/** the text of the value in row r of a value sequence of any data type */
	private static String valueText(TS_UnionSeq u, int r)
	{
		switch (u.discriminator().value())
		{
			case DataType._DT_DOUBLE: return String.valueOf(u.doubleVal()[r]) ;
			case DataType._DT_FLOAT: return String.valueOf(u.floatVal()[r]) ;
			case DataType._DT_LONG: return String.valueOf(u.longVal()[r]) ;
			case DataType._DT_SHORT: return String.valueOf(u.shortVal()[r]) ;
			case DataType._DT_BYTE: return String.valueOf(u.byteVal()[r] & 0xff) ;
			case DataType._DT_BOOLEAN: return String.valueOf(u.booleanVal()[r]) ;
			case DataType._DT_LONGLONG: return String.valueOf(((long)u.longlongVal()[r].high << 32) | (u.longlongVal()[r].low & 0xffffffffL)) ;
			case DataType._DT_STRING: return u.stringVal()[r] ;
			case DataType._DT_DATE: return u.dateVal()[r] ;
			default: return "" ;
		}
	}

	/** the id of the selected measurement */
	public String getMeasurementId()
	{
		return measurementId ;
	}

	/** the value matrix index of the current coordinate */
	public int getIndex()
	{
		return index ;
	}

	// Without a measurement read into the data file there are no coordinates.

	@Override
	public MachDataSetCoordinate createDataSetCoordinateImpl(Object values)
	{
		return null ;
	}

	@Override
	public List<MachDataSetCoordinates> getAvailableCoordinatesImpl()
	{
		return new ArrayList<MachDataSetCoordinates>() ;
	}

	@Override
	public MachDataSetCoordinates getCoordinatesImpl(String coordinateSetName)
	{
		return null ;
	}

	@Override
	public MachDataSetCoordinates getAllCoordinatesImpl()
	{
		return new MachDataSetCoordinates() ;
	}

	@Override
	public MachCoordinateData getCoordinateDataImpl(MachDataSetCoordinate dataSetCoordinate)
	{
		return null ;
	}

	@Override
	public MachDataSetCoordinates convertToRangeImpl(String coordinateSetName, String coordinateName)
	{
		return null ;
	}

	@Override
	public MachDataSetInfo getDataSetInfoImpl(MachDataSetName dataSetName)
	{
		return MachDataSetInfo.buildMachDataSetInfo(mediator.getDataSetInfoAttributes()) ;
	}

	@Override
	public List<String> getAvailableCoordinateNamesImpl()
	{
		return new ArrayList<String>() ;
	}

	@Override
	public MachDataSetCoordinates getCoordinates(MachDataSetName dataSetName, MachDataSetCoordinatesName coordinatesName)
	{
		return null ;
	}

	@Override
	public MachDataSetCoordinatesName createDataSetCoordinatesName(String name)
	{
		return new MachDataSetCoordinatesName(name) ;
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
	public MachChannelModelData getModelData(MachChannelKeyword keyword, MachDataSetCoordinate coordinate)
	{
		return null ;
	}

	@Override
	public String getDescription()
	{
		return "ASAM ODS measurement " + (measurementId == null ? "" : measurementId) ;
	}

	@Override
	public void close()
	{
		mediator.getGeneralStorage().remove(dataFileKey) ;
	}
}
