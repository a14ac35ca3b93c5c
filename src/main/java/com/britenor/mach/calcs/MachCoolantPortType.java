/*
 * Derives the coolant port properties AVisc, Cp, Rho, H, KVisc and K from the port's coolant code,
 * temperature and mass or volume ratio. calculateProperties first records in the mediator's
 * diagnostics which inputs each property depends on, then reads the inputs. It then either marks
 * the properties unavailable with a note, or stores each computed value with its unit and handles
 * flows. The static getCoolantProperties uses water properties for code 0 or a zero ratio, and
 * CoolantBuilder mixtures for codes 1 and 2.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.props.CoolantBuilder;
import com.britenor.mach.props.WaterCoolant;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class MachCoolantPortType extends MachBasePortType
{

	@I18NMessage("Temperature or coolant type are unavailable for {0}. No other values will be calculated for this port.")
    public static final String TEMP_COOLANT_UNAVAILABLE = "MachCoolantPortType.tempCoolantUnavailable";
	@I18NMessage("CoolantProperties are unavailable. These are required for AVisc, Cp, Rho, H, KVisc, and K")
	public static final String COOLANT_PROP_UNAVAILABLE = "MachCoolantPortType.coolantPropUnavailable";
	@I18NMessage("Mass ratio and volume ratio are unavailable. Coolant properties can not be calculated.")
	public static final String MASS_VOL_RATIO_UNAVAILABLE = "MachCoolantPortType.massVolRatioUnavailable";
	@I18NMessage("Coolant type is null.")
	public static final String COOLANT_TYPE_NULL = "MachCoolantPortType.coolantTypeNull";

    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes)
    {
		//  Label the keywords that actually get used and where
		MachInternalKeyword typeIK = getInternalKeyword("coolant_code");
		MachInternalKeyword tempIK = getInternalKeyword("T");
		MachInternalKeyword massIK = getInternalKeyword("coolant_mass_ratio");
		MachInternalKeyword volumeIK = getInternalKeyword("coolant_volume_ratio");
		// Each of the six property keywords is registered as using each of the four inputs, which
		// gives 24 dependency entries.
		String[] sK = {"AVisc", "Cp", "Rho", "H", "KVisc", "K" };
		for(String s : sK)
		{
			mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword(s).getName(), new String[]{typeIK.getName()});
			mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword(s).getName(), new String[]{tempIK.getName()});
			mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword(s).getName(), new String[]{massIK.getName()});
			mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword(s).getName(), new String[]{volumeIK.getName()});
		}
		// Input values are logged here, before any early return, so they reach diagnostics even
		// when the method stops at the missing-input check.
		mediator.getMachDiagnose().addKeyword(mcd.getValue(typeIK));
		mediator.getMachDiagnose().addKeyword(mcd.getValue(tempIK));
		mediator.getMachDiagnose().addKeyword(mcd.getValue(massIK));
		mediator.getMachDiagnose().addKeyword(mcd.getValue(volumeIK));
    	
        Double coolantType = getPortState("coolant_code", mcd, port, notes);
        // T is fetched once with each property keyword as the request keyword. Only the value from
        // the AVisc request is kept.
        Double temp = port.getMcc().getCoherentValue(port.getInternalKeyword("T"), mcd, port.getInternalKeyword("AVisc"), notes);
        port.getMcc().getCoherentValue(port.getInternalKeyword("T"), mcd, port.getInternalKeyword("Cp"), notes);
        port.getMcc().getCoherentValue(port.getInternalKeyword("T"), mcd, port.getInternalKeyword("Rho"), notes);
        port.getMcc().getCoherentValue(port.getInternalKeyword("T"), mcd, port.getInternalKeyword("H"), notes);
        port.getMcc().getCoherentValue(port.getInternalKeyword("T"), mcd, port.getInternalKeyword("KVisc"), notes);
        port.getMcc().getCoherentValue(port.getInternalKeyword("T"), mcd, port.getInternalKeyword("K"), notes);
        //calculate properties
        if(temp == null || coolantType == null)
        {
        	// Without a temperature or coolant code nothing can be looked up, so the ratios are
        	// never read.
        	notes.add(MachLib.getMsg(TEMP_COOLANT_UNAVAILABLE, port.getName()));
        	setPropertiesUnavailable(mcd);
        	return;
        }
	        
        // Either ratio may be null; for codes other than 0, coolant() needs only one of them.
        Double massRatio = getPortState("coolant_mass_ratio", mcd, port, notes);
        Double volRatio = getPortState("coolant_volume_ratio", mcd, port, notes);
        
        Coolant.CoolantProperties result = getCoolantProperties(coolantType, temp, mcd, mediator, massRatio, volRatio, notes);
        
    	// Any failing branch of getCoolantProperties gives a null result, and that branch may
    	// already have added a more specific note.
    	if(result == null)
    	{
    		setPropertiesUnavailable(mcd);
    		notes.add(MachLib.getMsg(COOLANT_PROP_UNAVAILABLE));
    	}
    	else
    	{
    		setPropertyValue(result.getAvisc(), "AVisc", poise, mcd, port);
    		setPropertyValue(result.getCp(), "Cp", specificHeat, mcd, port);
    		setPropertyValue(result.getRho(), "Rho", density, mcd, port);
    		setPropertyValue(result.getH(), "H", enthalpy, mcd, port);
    		setPropertyValue(result.getKvisc(), "KVisc", stoke, mcd, port);
    		setPropertyValue(result.getK(), "K", thermalCond, mcd, port);
    		handleFlows(mcd, port, notes);
    	}
		mediator.getMachDiagnose().addKeyword(mcd.getValue(typeIK));
		mediator.getMachDiagnose().addKeyword(mcd.getValue(tempIK));
		mediator.getMachDiagnose().addKeyword(mcd.getValue(massIK));
		mediator.getMachDiagnose().addKeyword(mcd.getValue(volumeIK));
  }
        
	/**
	 * Code 0 selects water whatever the ratios are. A null code falls through to coolant(), which
	 * records a note and returns null. The water path unboxes temp, so code 0 needs a non-null
	 * temperature.
	 */
	public static Coolant.CoolantProperties getCoolantProperties(Double coolantType, Double temp, MachCoordinateData mcd, MachMediator mediator, Double massRatio, Double volRatio, List<String> notes)
	{
		if(coolantType != null && coolantType == 0)
			return waterCoolant(temp.doubleValue(), mediator);
		else
			return coolant(temp, coolantType, massRatio, volRatio, mediator, notes);
	}
   	private static Coolant.CoolantProperties coolant(Double temp, Double coolantType, Double massRatio, Double volRatio, MachMediator mediator, List<String> notes)
	{
		if(coolantType == null)
		{
			notes.add(MachLib.getMsg(COOLANT_TYPE_NULL));
			return null;
		}
		if(massRatio == null && volRatio == null)
		{
			notes.add(MachLib.getMsg(MASS_VOL_RATIO_UNAVAILABLE));
			return null;
		}
		// A zero ratio in either measure means water properties are used. For example, code 1 with
		// mass ratio 0.0 yields water even if a volume ratio is set.
		if((massRatio != null && massRatio == 0.0) || (volRatio != null && volRatio == 0.0))
			return (temp == null) ? null : waterCoolant(temp, mediator );
		
		// The code is truncated to an int, so 1.9 is treated as 1. Codes other than 1 and 2 reach
		// the final return null.
		switch((int)(double)coolantType)
        {
        case 1:
        case 2:
	    	Coolant.CoolantType cType;
	    	if(temp == null) return null;
	    	cType = ((int)(double)coolantType == 1) ?
		        	Coolant.CoolantType.EG : Coolant.CoolantType.PG;
			Coolant.ConcentrationType concType = Coolant.ConcentrationType.VOLUME;
			// Volume ratio is used when present. Only when it is null is the mass ratio used, and
			// the earlier check guarantees the mass ratio is then non-null.
			double conc = volRatio != null ? volRatio.doubleValue() : 0.0;
			if (volRatio == null)	
			{
				concType = Coolant.ConcentrationType.MASS;
				conc = massRatio;
			}
		    Coolant cProp = CoolantBuilder.buildCoolant(mediator, cType, temp.doubleValue(), conc, concType);
		    return cProp.getProperties();
        case 0:
        default:
        }
		return null;
	}
	private static Coolant.CoolantProperties waterCoolant(double temp, MachMediator mediator) 
	{
		WaterCoolant waterProp;
		waterProp = new WaterCoolant(mediator, temp);
		Coolant.CoolantProperties wProps = waterProp.getProperties();
		if(wProps == null) return null;	
		return wProps;

	}
}
