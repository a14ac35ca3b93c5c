/*
 * Initializes the liquid fuel output port once for each coordinate data. It resolves a lower
 * heating value and a density through fallback chains and writes both to the port. It uses the
 * density to derive one flow from the other, then marks the port initialized and lets its port
 * type calculate properties. Fuel code 4 additionally fills the elemental composition, the H/C
 * ratio and the stoichiometric fuel/air ratio from measured fractions; other codes compute only
 * the molecular weight. Molar flow is finally derived from mass flow and molecular weight, and
 * messages along the way are appended to the notes list.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.PetroleumAPIProp;
import com.britenor.mach.props.PetroleumTypeProp;
import com.britenor.mach.util.MachLib;

import java.util.Arrays;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachLiquidFuelCompCalc extends MachLiquidFuelBaseCompCalc {

	@I18NMessage("Fuel rate not available. Defaulting to {0}")
	public static final String FUEL_RATE_UNAVAILABLE = "MachLiquidFuelCompCalc.fuelRateUnavailable";
	@I18NMessage("No channel fuel density specified. Trying parameters.")
	public static final String NO_CHANNEL_FUEL_DENSITY = "MachLiquidFuelCompCalc.noChannelFuelDensity";
	@I18NMessage("No parameter fuel density specified. Using standard specific gravity value if available.")
	public static final String NO_PARAMETER_FUEL_DENSITY = "MachLiquidFuelCompCalc.noParameterFuelDensity";
	@I18NMessage("Using parameter lower heating value.")
	public static final String USING_PARAMETER_LOWER_HEATING_VALUE = "MachLiquidFuelCompCalc.usingParameterLowerHeatingValue";
	@I18NMessage("No parameter value available for lower heating value. Use the default of {0}.")
	public static final String NO_PARAMETER_LOWER_HEATING_VALUE = "MachLiquidFuelCompCalc.noParameterLowerHeatingValue";
	@I18NMessage("Invalid temperature. Channel fuel density cannot be calculated.")
	public static final String INVALID_TEMPERATURE = "MachLiquidFuelCompCalc.invalidTemperature";
	@I18NMessage("Invalid fuel code. Channel fuel density cannot be calculated.")
	public static final String INVALID_FUEL_CODE = "MachLiquidFuelCompCalc.invalidFuelCode";
	@I18NMessage("Using petroleum type prop to calculate density.")
	public static final String USING_PETROLEUM_TYPE_PROP = "MachLiquidFuelCompCalc.usingPetroleumTypeProp";
	@I18NMessage("Using petroleum api prop to calculate density.")
	public static final String USING_PETROLEUM_API_PROP = "MachLiquidFuelCompCalc.usingPetroleumApiProp";

	/**
	 * Each choice list is passed to getCoherentPreferredMeasured, and the channel keyword is
	 * listed before the averaged one.
	 */
	private final static List<String> carbonChoices = Arrays.asList("channelAverageFractionCarbon", "averageFractionCarbon");
	private final static List<String> nitrogenChoices = Arrays.asList("channelAverageFractionNitrogen", "averageFractionNitrogen");
	private final static List<String> oxygenChoices = Arrays.asList("channelAverageFractionOxygen", "averageFractionOxygen");
	private final static List<String> hydrogenChoices = Arrays.asList("channelAverageFractionHydrogen", "averageFractionHydrogen");
	private final static List<String> hcRatioChoices = Arrays.asList("parameterHCRatio");
	private final static List<String> stoichChoices = Arrays.asList("stoichiometricAirFuelDry", "stoichiometricAirFuelWet");
	private final static List<String> lowerHeatingValueChoices = Arrays.asList("LiquidFuelOut.lowerHeatingValue", "channelLowerHeatingValueDiesel", "parameterLowerHeatingValue");


	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
		MachPort mp = findPort("LiquidFuelOut");

		if (mcd.isPortInitialized(mp.getPortName())) {
			return true;
		}


		// Returns true only when the port was already initialized; a fresh initialization returns
		// false.
		return finishInitialization( mcd, notes);

	}

	protected boolean finishInitialization(MachCoordinateData mcd, List<String> notes) {
		MachPort mp = findPort("LiquidFuelOut");

		// The heating value and density are stored before the flow conversion, which reads the
		// density.
		double lowerHeatingValue = findLowerHeatingValue( mcd, notes,mp.getInternalKeyword("lowerHeatingValue"));

		mp.setPropertyValue(lowerHeatingValue, "lowerHeatingValue", mcd);

		double density = findDensity( mcd, notes,mp.getInternalKeyword("Rho"));

		mp.setPropertyValue(density, "Rho", mcd);

		{
			//derive the volume flow from the mass flow, or the other way round, using the density
			Double volumeFlow = getCoherentValue(mp.getInternalKeyword("MF"), mcd,mp.getInternalKeyword("VF"), null);
			Double massFlow = getCoherentValue(mp.getInternalKeyword("VF"), mcd,mp.getInternalKeyword("MF"), null);

			// The value read for the MF keyword is divided by density and stored as VF, so 8.5
			// with density 850 gives 0.01; only when that read is null is the VF value multiplied
			// back into MF.
			if (volumeFlow != null) {
				 getCoherentValue(mp.getInternalKeyword("Rho"), mcd,mp.getInternalKeyword("VF"), null);
				mp.setPropertyValue(volumeFlow / density, "VF", mcd);
			}
			else if (massFlow != null) {
				getCoherentValue(mp.getInternalKeyword("Rho"), mcd,mp.getInternalKeyword("MF"), null);
				mp.setPropertyValue(massFlow *  density, "MF", mcd);
			}
		}

		// Only the fuel code read against the carbon output is kept; the other three reads
		// register the remaining composition outputs.
		Double fuelType = getCoherentValue(mp.getInternalKeyword("liquid_fuel_code"), mcd, mp.getInternalKeyword("fuel_average_composition_C"), notes);

		getCoherentValue(mp.getInternalKeyword("liquid_fuel_code"), mcd, mp.getInternalKeyword("fuel_average_composition_O"), notes);
		getCoherentValue(mp.getInternalKeyword("liquid_fuel_code"), mcd, mp.getInternalKeyword("fuel_average_composition_H"), notes);
		getCoherentValue(mp.getInternalKeyword("liquid_fuel_code"), mcd, mp.getInternalKeyword("fuel_average_composition_N"), notes);

		// Marking the port first means any later initializePorts call for this coordinate data
		// returns at the early check instead of repeating this work.
		mcd.setPortInitialized(mp.getPortName());
		mp.getPortType().calculateProperties(mcd, mp, notes);
		// The null test comes first because comparing the Double with 4.0 unboxes it.
		if (fuelType != null && fuelType == 4.0) {

			Double compC = getCoherentPreferredMeasured(carbonChoices, mcd);
			// A missing fraction becomes 0 so the H/C and stoichiometric arithmetic below never
			// unboxes null.
			if (compC == null) {
				compC = 0.0;
			}
			Double compO = getCoherentPreferredMeasured(oxygenChoices, mcd);
			if (compO == null) {
				compO = 0.0;
			}
			Double compH = getCoherentPreferredMeasured(hydrogenChoices, mcd);
			if (compH == null) {
				compH = 0.0;
			}
			Double compN = getCoherentPreferredMeasured(nitrogenChoices, mcd);
			if (compN == null) {
				compN = 0.0;
			}
			mp.setPropertyValue(compC, "fuel_average_composition_C", mcd);
			mp.setPropertyValue(compO, "fuel_average_composition_O", mcd);
			mp.setPropertyValue(compH, "fuel_average_composition_H", mcd);
			mp.setPropertyValue(compN, "fuel_average_composition_N", mcd);

			Double hcRatio = getCoherentPreferredMeasured( hcRatioChoices, mcd);
			// A measured H/C ratio wins; otherwise it is derived only when carbon is nonzero, so H
			// 0.13 and C 0.86 give about 0.151.
			if (hcRatio == null && compC != 0){
				hcRatio =compH /compC;
			}
			if (hcRatio != null) {
				mp.setPropertyValue(hcRatio, "fuel_hc_ratio", mcd);
			}
			 // Molecular weight must be calculated here because the stoichiometric fallback reads
			 // the MW port state.
			 calculateMolecularWeight( mcd, mp, notes);
			Double stoich = getCoherentPreferredMeasured( stoichChoices, mcd);
			if (stoich == null ) {
				// Oxygen demand per unit of fuel is C + H/4 - O/2, divided by the air's oxygen
				// fraction: C 1, H 2, O 0 with a fraction of 0.21 gives 1.5 / 0.21 ≈ 7.14, later
				// scaled by the air-to-fuel molecular weight ratio.
				double stoichMolar = (compC + compH / 4.0 - compO / 2.0) / (mediator.getGlobals().getValue("global#o2_fraction_aird"));
				double mwFuel = mp.getPortState("MW", mcd, notes);
				stoich = stoichMolar * (mediator.getGlobals().getValue("global#mw_aird") / mwFuel);
			}
			//The reciprocal (fuel/air) is stored, for a measured air/fuel ratio as for a computed one,
			//because it is easier to set a meaningful max and min value.
			stoich = 1 / stoich;
			// A zero air/fuel ratio becomes infinite after the reciprocal and a NaN input stays
			// NaN; neither is stored.
			if (stoich != null && !stoich.isInfinite() && !stoich.isNaN()) {
				mp.setPropertyValue(stoich, "stoichmetricRatio", mcd);
			}
		}
		else{
			calculateMolecularWeight( mcd, mp, notes);
		}

		// Molar flow is mass flow over molecular weight, e.g. 2.0 / 0.2 = 10, and is skipped when
		// either is missing or MW is zero.
		Double mf = mp.getMcc().getCoherentValue(mp.getInternalKeyword("MF"), mcd,mp.getInternalKeyword("molar_flow"), notes);
		Double mw = mp.getMcc().getCoherentValue(mp.getInternalKeyword("MW"), mcd,mp.getInternalKeyword("molar_flow"), notes);
		if (mf != null && mw != null && mw != 0.0) {
			mp.setPropertyValue(mf /mw, "molar_flow", mcd);
		}

		return false;

	}

	/**
	 * The chain tries a measured channel density, then one computed from temperature and fuel
	 * code, then the parameter, and finally 999.1 times the standard specific gravity or 850. Each
	 * step runs only while density is still null. Each tried keyword is registered with the
	 * diagnostics as feeding the output.
	 */
	private Double findDensity(MachCoordinateData mcd, List<String> notes, MachInternalKeyword output) {

		// look for a measured channel fuel density
		 mediator.getMachDiagnose().addCodeUsedKeyword(output.getName(), getInternalKeyword("channelFuelDensity").getName());
		Double density = getChannelMeasuredValue("channelFuelDensity", mcd);

		if (density == null) {
			density = channelFuelDensity(mcd, notes, output);
		}

		if (density == null) {
			notes.add(MachLib.getMsg(NO_CHANNEL_FUEL_DENSITY));
			//no measured value so check the parameter link
			density = getCoherentValue("parameterFuelDensity", mcd);
			 mediator.getMachDiagnose().addCodeUsedKeyword(output.getName(), getInternalKeyword("parameterFuelDensity").getName());
		}

		if (density == null) {
			// now use the standard specific gravity if it is available, otherwise a default density
			 mediator.getMachDiagnose().addCodeUsedKeyword(output.getName(), getInternalKeyword("standardSpecificGravity").getName());
			Double specificGravity = getCoherentValue("standardSpecificGravity", mcd);
			// A specific gravity of 0.85 gives 999.1 × 0.85 = 849.235; without one the fixed 850
			// is used.
			density = specificGravity != null ? 999.1 * specificGravity : 850.0;
			notes.add(MachLib.getMsg(NO_PARAMETER_FUEL_DENSITY));
		}
		return density;
	}

	/**
	 * Takes the first measured value among the choice list; otherwise 18300 Btu/lb is converted to
	 * coherent units, and the converted number is what the note reports.
	 */
	private double findLowerHeatingValue( MachCoordinateData mcd, List<String> notes, MachInternalKeyword output) {
		double lowerHeatingValue;

		//first see if there is a measurement for lower heating value

		Double lhNatura = getCoherentPreferredMeasured(lowerHeatingValueChoices,mcd);

		if (lhNatura != null) {
			lowerHeatingValue = lhNatura;
			notes.add(MachLib.getMsg(USING_PARAMETER_LOWER_HEATING_VALUE));
		} else {
			// no specific value now use 18300 Btu/lb
			MachValue mv = new MachValue.Builder().setValueSource(MachValueSources.STORED_VALUE).setDoubleValue(18300.0).setUnit(mediator.getUnitsFactory().getUnitForInternal("Btu/lb")).build();
			lowerHeatingValue = mv.getValueInCoherentUnits();
			notes.add(MachLib.getMsg(NO_PARAMETER_LOWER_HEATING_VALUE, lowerHeatingValue));
		}
		return lowerHeatingValue;
	}


	/**
	 * Calculates the fuel density from the port temperature and either the API gravity
	 * or the fuel code; returns null if the temperature or the fuel code is missing.
	 */
	private Double channelFuelDensity(MachCoordinateData mcd, List<String> notes, MachInternalKeyword output){
		// Temperature, API gravity and fuel code are all read from the first port.
		MachPort mp = getPorts().get(0);

		//first get the temperature
		Double t = getCoherentValue(mp.getName() +".T",  mcd, output);
		if (t == null) {
			notes.add(MachLib.getMsg(INVALID_TEMPERATURE));
			return null;
		}
		//now see if there is a petroleum API for the density
		Double api = getCoherentValue(mp.getName() +".api",  mcd, output);
		//the fuel code is required as well
		Double fuelCode = getCoherentValue(mp.getName() +".liquid_fuel_code",  mcd, output);
		// The fuel code is required even when an API gravity is present, although only the
		// fuel-code path uses it.
		if (fuelCode == null) {
			notes.add(MachLib.getMsg(INVALID_FUEL_CODE));
			return null;
		}

		//now we have fuel code and temperature
		Double density = null;
		if (api == null){
			PetroleumTypeProp prop = new PetroleumTypeProp();
			// Code 1 selects DIESEL_1 and any other code selects DIESEL_2.
			PetroleumTypeProp.PetroleumTypeProperties properties = prop.ptrlmProp(fuelCode == 1.0 ? PetroleumTypeProp.LCode.DIESEL_1 : PetroleumTypeProp.LCode.DIESEL_2, t, mediator);
			density = properties.getRho();
			notes.add(MachLib.getMsg(USING_PETROLEUM_TYPE_PROP));
		}
		else{
			PetroleumAPIProp prop = new PetroleumAPIProp();
			PetroleumAPIProp.PetroleumAPIProperties properties = prop.PetroleumAPIProperties(api,t, mediator);
			density = properties.getRho();
			notes.add(MachLib.getMsg(USING_PETROLEUM_API_PROP));
		}
		return density;
	}

}
