package com.elmelix.ods_http;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.impl.MachGenericCoordinateData;
import com.britenor.mach.impl.MachMediator;

import java.util.Date;
import java.util.Map;

/**
 * Coordinate data of an ODS HTTP measurement, with the time of its gas composition (ONGA) record.
 */
public class OdsHttpCoordinateData extends MachGenericCoordinateData
{
	private final Date ongaDate ;

	public OdsHttpCoordinateData(MachDataSetCoordinate coordinate, Map<MachKeyword, MachKeywordValue> channels,
		Map<MachParameterKeyword, MachParameterValue> parameters, MachMediator mediator, Date ongaDate)
	{
		super(coordinate, channels, parameters, mediator) ;
		this.ongaDate = ongaDate ;
	}

	/** the time of the ONGA record used, or null */
	public Date getOngaDate()
	{
		return ongaDate ;
	}
}
