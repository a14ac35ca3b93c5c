package com.britenor.pam.calcs;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachGenericComponentCalculations;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

public class PAMAggregatorCompCalc extends MachGenericComponentCalculations{
	
	
	private static final int MAX_SUFFIXES=32;   //number of @-suffixed keywords aggregated
	
	/**
	 * Looks up Aggregator and provides results needed by calculations.
	 * Aggregator performs the min,max,average,rc aggregation before passing to additional calculations.
	 */	
	@Override
	public MachKeywordValue calculate(MachInternalKeyword internalKeyword, MachCoordinateData mcd) {
	
		MachKeyword externalKeyword = internalMappings.get(internalKeyword);
		
		//Base keyword does not exist, return null and no cal
		if(externalKeyword == null)
			return null;
		
		// The first present value's unit becomes the aggregate unit, and later values are
		// converted into it. If every value is missing, units stays null.
		MachUnit units = null;
		
		//set arrays for aggregated calculations 
		List<Double> values = new ArrayList<Double>();
		boolean partial = false;
		
		for(int i=1; i<=MAX_SUFFIXES;i++)
		{
		
				MachChannelKeyword pamKeywordSuffix =  
						mediator.getChannelFactory().getKeyword(externalKeyword.getName()+"@"+Integer.toString(i));
				
				MachKeywordValue value = mcd.getValue(pamKeywordSuffix);
				
				//diagnose
				mediator.getMachDiagnose().addCodeUsedKeyword(externalKeyword.getName(), 
						new String[]{pamKeywordSuffix.getName()});
			
				//Suffixed value missing, add a null placeholder
				if((value == null) || (value.getValue() == null) || (value.getValue().getDoubleValue() == null))
						values.add(null);
				else{	
					//store units of first keyword 
					if(units == null)
						units = value.getValue().getUnit();
			
					//check if the keyword values are aggregated
					if(value.getValue().getValueSource()== MachValueSources.PARTIALLY_AGGREGATED)
							partial = true;
					// This compares unit references, not equality. A different instance triggers
					// conversion through MachLib.convert.
					values.add(units == value.getValue().getUnit() ? value.getValue().getDoubleValue() : MachLib.convert(units,value.getValue().getUnit(),value.getValue().getDoubleValue()));
				}
		}
		
		// The partial flag is set if any input was already partially aggregated, so that state
		// carries into the result.
		MachKeywordValue mkv = MachLib.aggregate(values, externalKeyword, units, partial);
		mediator.getMachDiagnose().addKeyword(mkv);
		
		//Aggregator does the min,max,average and rc "auto-magic" here
  		return mkv;
	}
	
	@Override
	public boolean isAggregator() {
		return true;
	}
	
}
