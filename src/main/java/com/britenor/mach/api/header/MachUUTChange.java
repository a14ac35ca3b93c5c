/*
 * Renders the UUT section of the results header: the static getColumnHeaders supplies the
 * localized column line, and toString turns one change into a row of UUT name, coordinate object
 * and formatted effective time.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.impl.MachMediator;

import java.text.SimpleDateFormat;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class MachUUTChange 
{
	@I18NMessage("UUT Name,Effective Point,Effective Time")
	public static final String HEADER = "Mach.UUT_CHANGE_HEADER";
		
	private MachDataSetCoordinate coordinate;
	private String uutName;
	private static SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.S");             
	
	public MachUUTChange(MachDataSetCoordinate coordinate, String uutName)
	{
		this.coordinate = coordinate;
		this.uutName = uutName;
	}
	
	public String toString()
	{
		// Fields follow the HEADER column order; date_time must be a Date or Number, since
		// SimpleDateFormat.format throws IllegalArgumentException for other types.
		return uutName + "," + coordinate.getObject() + "," + formatter.format(coordinate.getAttributes().getAttribute("date_time"));
	}

	/**
	 * Static, so the header line needs no change instance; it resolves the HEADER key through the
	 * mediator.
	 */
	public static String getColumnHeaders(MachMediator mediator) 
	{
		return mediator.findMsg(HEADER);
	}

	public String getUutName() 
	{		
		return uutName;
	}	
}
