/*
 * Adds fuel-specific setup and extra outputs to the gas source composition calculation.
 * initializePorts acts only when fuelType is 3 or 5. It fills the inlet port's temperature and,
 * for type 3, its mass flow, and then picks the composition source from the fuel definition: none
 * marks the port properties unavailable, 2 writes fixed mole fractions and an HC ratio, and 3
 * copies the inlet port. Otherwise it hands over to the superclass. calculate adds root-sum-square
 * uncertainty and recalculation for mass-fraction keywords during uncertainty runs, plus an ONGA
 * latency value, and passes every other keyword to the superclass.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachGasSourceCompCalc;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachGenericCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.pam.prog.PAMLib;
import com.elmelix.ods_http.OdsHttpCoordinateData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class PAMGasSourceCompCalc extends MachGasSourceCompCalc {

	@I18NMessage("Fuel definition is unavailable. Gaseous properties will be unavailable.")
	public static final String FUEL_DEF_UNAVAILABLE = "PAMGasSourceCompCalc.fuelDefUnavailable";
	@I18NMessage("Using compressed natural gas properties.")
	public static final String USING_CNG = "PAMGasSourceCompCalc.usingCNG";
	@I18NMessage("Using ONGA natural gas records.")
	public static final String USING_ONGA = "PAMGasSourceCompCalc.usingONGA";
	@I18NMessage("MM/dd/yy HH:mm:ss.SSSS")
	public static final String DATE_FORMAT = "PAMGasSourceCompCalc.dateFormat";

	public static final String[] ongaSpecies = new String[] { "O2", "N2", "CH4", "CO2", "C2H6", "H2S", "C3H8", "IC4H10",
			"NC4H10", "IC5H12", "NC5H12", "C6H14", "C7H16", "C8H18" };
	/**
	 * The twelve species whose channel mole fractions feed the mass-fraction uncertainty sum in
	 * calculate.
	 */
	public static final String[] ongaSpecies1 = new String[] { "O2", "N2", "CH4", "CO2", "C2H6", "C3H8", "IC4H10",
			"NC4H10", "IC5H12", "NC5H12", "C6H14", "C7H16" };

	/**
	 * Static, so one set of CNG fraction values is shared by every instance; the set is built on
	 * the first definition-2 initialization and reused afterwards.
	 */
	private static MachValue ch4Value;
	private static MachValue n2Value;
	private static MachValue c2h6Value;
	private static MachValue c3h8Value;
	private static MachValue nc4h10Value;
	private static MachValue co2Value;

	/**
	 * Builds a stored value with the unitless "none" unit, so a fixed fraction can be written as a
	 * default keyword value.
	 */
	private MachValue createMoleRatioValue(double value) {
		return new MachValue.Builder().setValueSource(MachValueSources.STORED_VALUE).setDoubleValue(value)
				.setUnit(mediator.getUnitsFactory().getUnitForInternal("none")).build();
	}

	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {

		MachInternalKeyword mik = null;

		// A null fuelType, or any value other than 3 or 5, takes the final else branch, which
		// zeroes the port's MF and returns false.
		Double fuelType = getCoherentValue("fuelType", mcd,
				ports.get(0).getPortType().getInternalKeyword("MF"));
		if (fuelType != null && (fuelType == 3 || fuelType == 5)) {
			MachPort pt = ports.get(0);
			Double gaseousFuelTemperature = getCoherentValue(getInternalKeyword("gaseousFuelTemperature"), mcd,
					pt.getInternalKeyword("T"), notes);
			Double fuelTemperature = getCoherentValue(getInternalKeyword("fuelTemperature"), mcd,
					pt.getInternalKeyword("T"), notes);
			// The gaseous fuel temperature wins over the general one; if both are null, T is set
			// to null.
			if (gaseousFuelTemperature != null) {
				pt.setPropertyValue(gaseousFuelTemperature, "T", mcd);
			} else {
				pt.setPropertyValue(fuelTemperature, "T", mcd);
			}
			// Only type 3 copies fuelRate into MF; type 5 leaves the port's MF as it stands.
			if (fuelType == 3) {
				pt.setPropertyValue(getCoherentValue(getInternalKeyword("fuelRate"), mcd,
						pt.getInternalKeyword("MF"), notes), "MF", mcd);
			}

			// gaseousFuelDefinition takes precedence, and fuelDefinition is read only when it is
			// null.
			Double fuelDefinition = getCoherentValue("gaseousFuelDefinition", mcd);
			if (fuelDefinition == null) {
				fuelDefinition = getCoherentValue("fuelDefinition", mcd);
			}

			if (fuelDefinition == null) {
				ports.get(0).getPortType().setPropertiesUnavailable(mcd);
				notes.add(PAMLib.getMsg(FUEL_DEF_UNAVAILABLE));
				// Returns true here without calling the superclass initialization.
				return true;
			} else if (fuelDefinition == 2) {

				notes.add(PAMLib.getMsg(USING_CNG));

				// CNG mole fractions are created once and shared
				if (ch4Value == null) {
					ch4Value = createMoleRatioValue(0.9614);
					n2Value = createMoleRatioValue(0.0044);
					c2h6Value = createMoleRatioValue(0.0207);
					c3h8Value = createMoleRatioValue(0.0023);
					nc4h10Value = createMoleRatioValue(0.0015);
					co2Value = createMoleRatioValue(0.0097);
				}

				// Each fraction goes to both the mapped channel or parameter keyword and the
				// internal keyword, so reads through either side see the same value.
				setDefaultValue("parameterMoleFractionCH4", ch4Value, mcd);
				setDefaultValue("parameterMoleFractionN2", n2Value, mcd);
				setDefaultValue("parameterMoleFractionC2H6", c2h6Value, mcd);
				setDefaultValue("parameterMoleFractionC3H8", c3h8Value, mcd);
				setDefaultValue("parameterMoleFractionNC4H10", nc4h10Value, mcd);
				setDefaultValue("parameterMoleFractionCO2", co2Value, mcd);

				// Definition 2 also fixes the port's fuel_hc_ratio at 3.941.
				mik = ports.get(0).getPortType().getInternalKeyword("fuel_hc_ratio");
				mcd.setInternalKeywordValue(mik, generateKeywordValue(mik, 3.941));
			} else if (fuelDefinition == 3) {
				notes.add(PAMLib.getMsg(USING_ONGA));
				initializeInPortCopy(ports.get(0), mcd, notes);
			}

			// A definition other than 2 or 3 reaches this line with no extra setup.
			return super.initializePorts(mcd, notes);

		} else {
			ports.get(0).setPropertyValue(0.0, "MF", mcd);
			return false;
		}
	}

	/**
	 * Stores the given value for the internal keyword and for the channel or
	 * parameter keyword it is mapped to
	 */
	private void setDefaultValue(String internalName, MachValue value, MachCoordinateData mcd) {
		// If the mapped keyword is neither a channel nor a parameter keyword, only the internal
		// value is stored.
		MachInternalKeyword mik = getInternalKeywords().get(internalName);
		MachKeyword keyword = getInternalMappings().get(mik);

		if (keyword instanceof MachChannelKeyword) {
			mcd.getAllChannelValues().put((MachChannelKeyword) keyword,
					(MachChannelValue) MachLib.createKeywordValue(keyword, value));
		}
		if (keyword instanceof MachParameterKeyword) {
			mcd.getAllParameterValues().put((MachParameterKeyword) keyword,
					(MachParameterValue) MachLib.createKeywordValue(keyword, value));
		}
		mcd.setInternalKeywordValue(mik, new MachKeywordValue(mik, value));
	}

	/**
	 * Once true, the first branch of calculate is skipped for every later mass-fraction keyword
	 * handled by this instance.
	 */
	boolean added = false;

	@Override
	public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
		List<String> notes = new ArrayList<>();

		MachKeywordValue mkv = mcd.getValue(keyword);
		// The first branch runs only during an uncertainty run, for a mass-fraction keyword that
		// already has a value but no uncertainty yet.
		if (mcd.isInUncertaintyCalculation() && keyword.getLastName().startsWith("channelMassFraction") && mkv != null
				&& mkv.getValue() != null && !mkv.isUncertaintySet() && !added) {

			double sum = 0;
			boolean valid = true;

			List<MachGenericCoordinateData.PartialDerivative> partialDerivatives = new ArrayList<>();

			// Each term is the partial derivative of this mass fraction with respect to one
			// species' channel mole fraction, times that mole fraction's measured uncertainty.
			for (String s : ongaSpecies1) {

				MachKeywordValue m = mcd.getValue(internalMappings.get(getInternalKeyword(
						mediator.convertInternalToInstance("channelMoleFraction" + s))));

				MachGenericCoordinateData.PartialDerivative partialDerivative = ((PAMCoordinateData) mcd)
						.findPartialDerivative(mkv, m);
				partialDerivatives.add(partialDerivative);
				Double partial = partialDerivative != null ? partialDerivative.partial : null;
				((PAMCoordinateData) mcd).findMeasuredUncertainty(m);

				// One species without a partial or an uncertainty sets valid to false, so no
				// uncertainty is set, though the loop still fills partialDerivatives.
				if (partial != null && m.getUncertainty() != null) {
					double temp = partial * m.getUncertainty().getDoubleValue();
					sum += temp * temp;

					// Records each term's input uncertainty and absolute contribution on its
					// derivative record for the diagnostics.
					partialDerivative.uncertainty = m.getUncertainty().getDoubleValue();
					partialDerivative.sqrtContribution = Math.abs(temp);
				} else {
					valid = false;
				}
			}

			if (valid) {
				// sum holds the sum of squares and the uncertainty is its square root, e.g. terms
				// 0.3 and 0.4 give 0.25 and 0.5.
				mkv.setUncertainty(new MachValue.Builder().setValueSource(MachValueSources.UNCERTAINTY)
						.setDoubleValue(Math.sqrt(sum)).setUnit(mkv.getValue().getUnit()).build());
				if (mkv.getUncertainty() != null) {
					mediator.getMachDiagnose().addUncertaintyCalculation(mkv.getKeyword().getName(),
							mkv.getUncertainty().getDoubleValue(), mkv.getValue().getUnit(), sum, partialDerivatives);
					added = true;
				}
			}

			// The value is returned whether or not an uncertainty was attached.
			return mkv;
		}

		else if (mcd.isInUncertaintyCalculation() && keyword.getLastName().startsWith("channelMassFraction")) {
			// Drop the cached gas supply outlet values so they are recalculated
			Map<MachInternalKeyword, MachKeywordValue> map = mcd.getInternalValues();
			// Iterates over a copy of the key set so entries can be removed from the map. Every
			// cached GasSupply value on the GasOut port is dropped before the port properties and
			// this keyword are recalculated.
			for (MachInternalKeyword mik : new HashSet<>(map.keySet())) {
				if (mik.getComponentName().equals("GasSupply") && mik.getName2().equals("GasOut"))
					map.remove(mik);
			}

			MachPort gasOut = findPort("GasOut");
			gasOut.getPortType().calculateProperties(mcd, gasOut, notes);

			doCalculations(keyword, mcd, notes);

			mkv = mcd.getValue(keyword);
			return mkv;
		}

		else if (keyword.getLastName().equals("ongaLatency")) {
			Date datapointDate = (Date) mcd.getCoordinate().getAttributes().getAttribute("date_time");
			mcd.getValue(getInternalKeyword(mediator.convertInternalToInstance("ongaTime")));
			// The ONGA date comes only from PAMCoordinateData or OdsHttpCoordinateData; any other
			// type gives null and a calculation failure.
			Date ongaTime = mcd instanceof PAMCoordinateData ? ((PAMCoordinateData) mcd).getOngaDate() : mcd instanceof OdsHttpCoordinateData
					? ((OdsHttpCoordinateData) mcd).getOngaDate() : null;
			if (ongaTime != null && datapointDate != null) {
				// Milliseconds from the ONGA time to the data point; for example, a data point 1.5
				// s after the ONGA time gives 1500, and an ONGA time later than the data point
				// gives a negative value.
				double ongaLatency = datapointDate.getTime() -  ongaTime.getTime();
				MachValue ongaLatencyValue = new MachValue.Builder().setValueSource(MachValueSources.CALCULATED)
						.setDoubleValue(ongaLatency).setUnit(mediator.getUnitsFactory().getUnit("ms")).build();
				mkv = new MachKeywordValue(keyword, ongaLatencyValue);
				return mkv;
			}
			return generateCalculationFailure(keyword);
		} else {
			return super.calculate(keyword, mcd);
		}
	}

}
