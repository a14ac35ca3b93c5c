/*
 * Extends generic coordinate data so that, for fuel types 3 and 5, building a coordinate also
 * loads gas composition data. First a check for a measured UUT update runs. Then, for each
 * GasSupply component whose fuel definition is 3, a shared PAMOnga is asked to find data for the
 * fixed species list. The PAMOnga implementation is named by a configuration property, created
 * once by reflection and kept in a static field. The FUEL_TYP keyword is also cached statically,
 * so both are shared by every instance once set. A static converter builds such a coordinate from
 * existing coordinate data, and an ONGA date field is exposed through a getter and setter.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachGenericCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PAMCoordinateData extends MachGenericCoordinateData {
	/**
	 * These are the gas species, in this order, that are passed to every onga.findData call.
	 */
	public static final String [] ongaSpecies = new String [] {
		"O2", "N2", "CH4", "CO2", "C2H6", "H2S", "C3H8",
		"IC4H10", "NC4H10", "IC5H12", "NC5H12", "C6H14",
		"C7H16", "C8H18"
	};

	/**
	 * The keyword is looked up once through the first mediator seen and then reused by all later
	 * instances.
	 */
	private static MachParameterKeyword fuelTypeKeyword = null;
	/**
	 * Created on the first coordinate that needs it and reused afterwards, though it is
	 * reinitialized for every matching component.
	 */
	private static PAMOnga onga = null;
	
	private static final String ongaClassProperty =
		"com.britenor.pam.onga.class";
	
	/*
	 * A convenience method to construct a PAM coordinate from an existing coordinate
	 */
	public static MachGenericCoordinateData convertToPAMCoordinateData(
			MachCoordinateData mcd, MachMediator mediator) {
		// Creating the new coordinate runs the constructor, so the ONGA lookup also happens during
		// conversion.
		MachGenericCoordinateData coordinate = new PAMCoordinateData(
				mcd.getCoordinate(),
				mcd.getAllChannelValues(),
				mcd.getAllParameterValues(),
				mediator);
		// Unknown keyword values are not constructor arguments, so they are copied separately.
		coordinate.setUnknownKeywordValues(mcd.getUnknownKeywordValues());
		return coordinate;
	}

	/**
	 * Stays null until setOngaDate is called.
	 */
	private Date ongaDate;

	/*
	 * For gas fuel types, looks up the ONGA gas composition data of the
	 * gas supply components.
	 */
	public PAMCoordinateData(MachDataSetCoordinate coordinate,
			Map<MachKeyword, MachKeywordValue> channels,
			Map<MachParameterKeyword, MachParameterValue> parameters,
			MachMediator mediator
			) {
		super(coordinate, channels, parameters, mediator);
    	if(fuelTypeKeyword == null) {
    		fuelTypeKeyword = mediator.getDataStore().
    			getParameterFactory().getKeyword("FUEL_TYP");
    	}
    	// A missing or non-coherent FUEL_TYP value gives null and skips the gas lookup entirely.
    	Double fuelType = MachLib.getCoherentValue(
    			parameters.get(fuelTypeKeyword));
    	if(fuelType != null)
    		if(fuelType.doubleValue() == 3.0 || 
    				fuelType.doubleValue() == 5.0)
    	    {
    			// Check to see if a measured UUT update is needed based on the
    			// calculated values of triggers only.
    			mediator.getConfigurator().
    			    getTriggerHandling().checkForUutUpdateNeeded(this);
        		List<MachComponentCalculations> calcs =
        			mediator.getConfigurator().getComponentCalculations();
        		for(MachComponentCalculations mcc : calcs) {
        			// Matches a component named exactly "GasSupply" or one with a suffix, such as
        			// "GasSupply@2".
        			if(mcc.getComponentName().equals("GasSupply") ||
        					mcc.getComponentName().startsWith("GasSupply@")) {
        				MachInternalKeyword mik = mcc.
        					getInternalKeyword("fuelDefinition");
        				// The internal names are mapped to this component's external keywords,
        				// which are then used to read the parameters.
        				MachKeyword fuelDefinitionKeyword = mcc.
        					getInternalMappings().get(mik);
        				mik = mcc.getInternalKeyword("ongaDevice");
        				MachKeyword ongaDeviceKeyword = mcc.
        					getInternalMappings().get(mik);

        	        	Double fuelDefinition = MachLib.getCoherentValue(
        	        			parameters.get(fuelDefinitionKeyword));
        	        	if(fuelDefinition != null)
        	        		if(fuelDefinition.doubleValue() == 3.0)
        	                {
        				    	// Any failure in the try block, such as an unknown class, a
        				    	// missing public no-argument constructor or a class that is not a
        				    	// PAMOnga, is rethrown as MachRuntimeException. A missing property
        				    	// is checked by getRequiredProperty before the try block.
        				    	if(onga == null) {
            				    	String ongaClass =
            				    		MachLib.getRequiredProperty(ongaClassProperty, mediator.getProperties());
            				    	try {
            				    		Class<?> ongaImplementation =Class.forName(ongaClass);
            				    		Constructor<?> ongaConstructor = ongaImplementation.getConstructor();
            					    	Object ongaObject = ongaConstructor.newInstance();
            					    	onga = (PAMOnga)ongaObject;
            				    	}
            				    	catch(Exception ex) {
            				    		throw new MachRuntimeException("No PAMOnga class specified for "+ongaClassProperty, ex);
            				    	}
				    			}
        					    onga.initialize(mediator, mcc);
        				    	mik = mcc.getInternalKeyword("ongaLatencyThreshold");
        						MachKeyword ongaThresholdKeyword = mcc.
        							getInternalMappings().get(mik);
        						MachKeywordValue ongaThresholdMkv =
        							parameters.get(ongaThresholdKeyword);
        						// The threshold is null when the parameter or its value is absent,
        						// and a null threshold is then passed through without conversion.
        						Double ongaThreshold =
        							ongaThresholdMkv == null ||
        							ongaThresholdMkv.getValue() == null ? null : 
        								ongaThresholdMkv.getValue().getDoubleValue();
        						// The parameter's own unit and the "ms" unit are both given to
        						// MachLib.convert, so the threshold is handled in milliseconds
        						// whatever unit it was entered in.
        						ongaThreshold = ongaThreshold == null ? null :
        							MachLib.convert(mediator.getUnitsFactory().getUnit("ms"),
        								    ongaThresholdMkv.getValue().getUnit(),
        								    ongaThreshold);
    				            // This coordinate itself is passed, along with the component's
    				            // ONGA device keyword and the species list.
    				            onga.findData(this, ongaThreshold, ongaDeviceKeyword,
        					    		ongaSpecies);
        	                }
        			}
        		} 
    	    }
	}
	
	public void addMeasuredChannelValue(MachChannelValue mcv) {
		// Appends to the inherited measuredChannelValues collection.
		measuredChannelValues.add(mcv);
	}

	public void findMeasuredUncertainty(MachKeywordValue mkv) {
		super.findMeasuredUncertainty(mkv);
	}

	public PartialDerivative findPartialDerivative(
			MachKeywordValue y, MachKeywordValue x) {
		return super.findPartialDerivative(y, x);
	}

	public Date getOngaDate() {
		return ongaDate;
	}

	public void setOngaDate(Date ongaDate) {
		this.ongaDate = ongaDate;
	}
}
