/*
 * Blends every in port of a liquid fuel blender into its "FuelOut" port, once per coordinate.
 * initializePorts reads each in port's flows and properties through getCoherentValue, averages
 * most properties by mass flow, averages the elemental composition by molar flow, and writes the
 * results to the out port's type. It then calls the inherited calculateMolecularWeight and derives
 * O/C and N/C ratios, so those steps see the composition just written. calculate does no work of
 * its own and returns whatever value the coordinate data already holds.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;

import java.util.Arrays;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachLiquidFuelBlenderCompCalc extends MachLiquidFuelBaseCompCalc {

	// Messages
	@I18NMessage("Both parameter and channel blending fraction exists for inlet port {0}")
	public static final String CHANNEL_PARAMETER_EXIST = "liquidFuelBlender.channel_parameter_exist";

	@I18NMessage("No blending fraction exists for inlet port {0}")
	public static final String NO_BLENDING_FRACTION = "liquidFuelBlender.no_blending_fraction";

	@I18NMessage("The blending fraction of inlet port {0} is negative")
	public static final String FRACTION_NEGATIVE = "liquidFuelBlender.fraction_negative";

	@I18NMessage("Channel blending fraction is unavailable. use the parameter value.")
	public static final String NO_CHANNEL_BLENDING_FRAC = "liquidFuelBlender.noChannelBlendingFrac";

	@I18NMessage("Parameter HC ratio is unavailable. Try using the channel HC ratio.")
	public static final String PARAMETER_HC_UNAVAILABLE = "liquidFuelBlender.parameterHcUnavailable";

	@I18NMessage("Channel HC ratio is unavailable. Use equation {0}")
	public static final String CHANNEL_HC_UNAVAILABLE = "liquidFuelBlender.channelHcUnavailable";

	private static final List<String> hcRatioChoices = Arrays.asList("channelHCRatio", "parameterHCRatio");
	/**
	 * Both ratio lists name a channel choice first and a parameter choice second, and are handed
	 * to getCoherentPreferredMeasured by getXHydrogenRatio.
	 */
	private static final List<String> ncRatioChoices = Arrays.asList("channelNCRatio", "parameterNCRatio");
	private static final List<String> ocRatioChoices = Arrays.asList("channelOCRatio", "parameterOCRatio");

	@Override
	public MachKeywordValue calculate(final MachInternalKeyword mik, final MachCoordinateData mcd) {
		// Values for this component are produced by initializePorts writing onto the out port, so
		// a lookup in the coordinate data is all that is needed here.
		return mcd.getValue(mik);
	}

	@Override
	public boolean initializePorts(final MachCoordinateData mcd, final List<String> notes) {
		// get the output port
		final MachPort out = findPort("FuelOut");

		// port already initialized
		if (mcd.isPortInitialized(out.getPortName())) {
			// The initialized flag makes repeat calls within one coordinate return early without
			// blending again.
			return false;
		}

		// instantiate values used for the coefficients
		double totalMolarFlow = 0.0d;
		double totalMassFlow = 0.0d;
		// Stays null until some in port reports a positive volume flow, so "VF" is written as null
		// when none did.
		Double totalVolumeFlow = null;
		double carbon = 0.0d;
		double oxygen = 0.0d;
		double hydrogen = 0.0d;
		double nitrogen = 0.0d;
		// Each mass-weighted total starts at 0.0 but becomes null as soon as a contributing port
		// lacks that property, and the "!= null" test keeps it null for the rest of the loop.
		// Example: port A has mass flow 2 and T 300, port B has mass flow 1 and no T, so "T" is
		// never set.
		Double totalTemperature = 0.0d;
		Double totalPabs = 0.0d;
		Double totalPgage = 0.0d;
		Double totalAvisc = 0.0d;
		Double totalKvisc = 0.0d;
		Double totalStoicmetricRatio = 0.0d;
		Double totalCp = 0.0d;
		Double totalH = 0.0d;
		Double totalK = 0.0d;
		Double totalLHV = 0.0d;
		Double totalHCRatio = 0.0d;
		Double totalFuelType = null;
		// Once two ports disagree on fuel code, this flag stops a later port from seeding a new
		// code.
		boolean fuelTypeReset = false;
		boolean flowFound = false;

		// add each inport of the port
		for (final MachPort port : ports) {

			// Ports that are not in ports are skipped, so the out port never feeds its own totals.
			if (port.isInPort()) {
				// initialize the in port copy
				initializeInPortCopy(port, mcd, notes);

				final Double massFlow = getCoherentValue(port.getName() + ".MF", mcd);
				final Double volumeFlow = getCoherentValue(port.getName() + ".VF", mcd);
				getCoherentValue(port.getName() + ".MW", mcd);
				final Double molarFlow = getCoherentValue(port.getName() + ".molar_flow", mcd);

				// A port with null or non-positive mass flow adds nothing to the mass-weighted
				// totals and also cannot null them.
				if (massFlow != null && massFlow > 0.0d) {
					// add to the total mass flow
					totalMassFlow += massFlow;

					Double temperature = getCoherentValue(port.getName() + ".T", mcd);
					if (temperature != null && totalTemperature != null) {
						// The running sum is later divided by totalMassFlow. Example: 2 at 300
						// plus 1 at 330 gives 930, and 930 / 3 = 310.
						totalTemperature += massFlow * temperature;
					} else {
						totalTemperature = null;
					}

					Double pgage = getCoherentValue(port.getName() + ".Pgage", mcd);
					if (pgage != null && totalPgage != null) {
						totalPgage += massFlow * pgage;
					} else {
						totalPgage = null;
					}

					Double pabs = getCoherentValue(port.getName() + ".Pabs", mcd);
					if (pabs != null && totalPabs != null) {
						totalPabs += massFlow * pabs;
					} else {
						totalPabs = null;
					}

					Double avisc = getCoherentValue(port.getName() + ".AVisc", mcd);
					if (avisc != null && totalAvisc != null) {
						totalAvisc += massFlow * avisc;
					} else {
						totalAvisc = null;
					}

					Double kvisc = getCoherentValue(port.getName() + ".KVisc", mcd);
					if (kvisc != null && totalKvisc != null) {
						totalKvisc += massFlow * kvisc;
					} else {
						totalKvisc = null;
					}

					Double cp = getCoherentValue(port.getName() + ".Cp", mcd);
					if (cp != null && totalCp != null) {
						totalCp += massFlow * cp;
					} else {
						totalCp = null;
					}

					Double lhv = getCoherentValue(port.getName() + ".lowerHeatingValue", mcd);
					if (lhv != null && totalLHV != null) {
						totalLHV += massFlow * lhv;
					} else {
						totalLHV = null;
					}

					Double hcRatio = getCoherentValue(port.getName() + ".fuel_hc_ratio", mcd);
					if (hcRatio != null && totalHCRatio != null) {
						totalHCRatio += massFlow * hcRatio;
					} else {
						totalHCRatio = null;
					}

					Double h = getCoherentValue(port.getName() + ".H", mcd);
					if (h != null && totalH != null) {
						totalH += massFlow * h;
					} else {
						totalH = null;
					}

					Double k = getCoherentValue(port.getName() + ".K", mcd);
					if (k != null && totalK != null) {
						totalK += massFlow * k;
					} else {
						totalK = null;
					}

					Double stoicmetricRatio = getCoherentValue(port.getName() + ".stoichmetricRatio", mcd);
					if (stoicmetricRatio != null && totalStoicmetricRatio != null) {
						// Adding mass flow over ratio and inverting later gives a mass-weighted
						// harmonic mean. Example: 2/14 + 1/15 = 0.2095, 0.2095 / 3 = 0.0698, and 1
						// / 0.0698 is about 14.32.
						totalStoicmetricRatio += (massFlow * 1.0d) / stoicmetricRatio;
					} else {
						totalStoicmetricRatio = null;
					}

					Double fuelType = getCoherentValue(port.getName() + ".liquid_fuel_code", mcd);
					if (fuelType != null) {
						// Example: codes 1, 1, 2 give 1, then 1, then null with the flag set, so
						// the blend falls back to the default code.
						if (totalFuelType == null && !fuelTypeReset) {
							totalFuelType = fuelType;
						} else if (totalFuelType != null && fuelType.doubleValue() != totalFuelType.doubleValue()) {
							// mixed fuel types leave the blended type unset
							totalFuelType = null;
							fuelTypeReset = true;
						}
					}
				}

				// Volume flow is summed separately from mass flow, so a port can add volume
				// without mass or the reverse.
				if (volumeFlow != null && volumeFlow > 0.0d) {
					// add to the total volume flow
					totalVolumeFlow = (totalVolumeFlow == null ? volumeFlow : totalVolumeFlow + volumeFlow);
				}

				// Composition is weighted by molar flow. A missing composition counts as 0 through
				// getAverageFuel, while the port's molar flow still enters the divisor.
				if (molarFlow != null && molarFlow > 0.0d) {
					flowFound = true;
					// add to the total molar flow
					totalMolarFlow += molarFlow;

					// add to the carbon total
					carbon += getAverageFuel(port.getName() + ".fuel_average_composition_C", mcd) * molarFlow;

					// add to the oxygen total
					oxygen += getAverageFuel(port.getName() + ".fuel_average_composition_O", mcd) * molarFlow;

					// add to the hydroden total
					hydrogen += getAverageFuel(port.getName() + ".fuel_average_composition_H", mcd) * molarFlow;

					// add to the nitrogen total
					nitrogen += getAverageFuel(port.getName() + ".fuel_average_composition_N", mcd) * molarFlow;
				}
			}
		}

		// With no positive molar flow nothing below is written, and carbon, oxygen and nitrogen
		// stay 0 for the ratio step.
		if (flowFound) {
			// set the values
			out.getPortType().setPropertyValue(totalMolarFlow, "molar_flow", mcd, out);

			// Example: C fractions 0.8 at 3 and 0.5 at 1 give (2.4 + 0.5) / 4 = 0.725.
			out.getPortType().setPropertyValue((carbon / totalMolarFlow), "fuel_average_composition_C", mcd, out);
			out.getPortType().setPropertyValue((oxygen / totalMolarFlow), "fuel_average_composition_O", mcd, out);
			out.getPortType().setPropertyValue((hydrogen / totalMolarFlow), "fuel_average_composition_H", mcd, out);
			out.getPortType().setPropertyValue((nitrogen / totalMolarFlow), "fuel_average_composition_N", mcd, out);

			// Mass-weighted averages divide by totalMassFlow; when it is 0.0 here (molar flow
			// was found but no mass flow was) those averages are left unset.
			if (totalMassFlow <= 0.0d) {
				totalTemperature = totalPgage = totalPabs = totalAvisc = totalKvisc = totalCp = totalH = totalLHV = totalHCRatio = totalK = totalStoicmetricRatio = null;
			}
			// "MF" is written even when it is 0.0.
			out.getPortType().setPropertyValue(totalMassFlow, "MF", mcd, out);
			if (totalTemperature != null) {
				out.getPortType().setPropertyValue(totalTemperature / totalMassFlow, "T", mcd, out);
			}

			if (totalPgage != null) {
				out.getPortType().setPropertyValue(totalPgage / totalMassFlow, "Pgage", mcd, out);
			}

			if (totalPabs != null) {
				out.getPortType().setPropertyValue(totalPabs / totalMassFlow, "Pabs", mcd, out);
			}

			if (totalAvisc != null) {
				out.getPortType().setPropertyValue(totalAvisc / totalMassFlow, "AVisc", mcd, out);
			}

			if (totalKvisc != null) {
				out.getPortType().setPropertyValue(totalKvisc / totalMassFlow, "KVisc", mcd, out);
			}

			if (totalCp != null) {
				out.getPortType().setPropertyValue(totalCp / totalMassFlow, "Cp", mcd, out);
			}

			if (totalH != null) {
				out.getPortType().setPropertyValue(totalH / totalMassFlow, "H", mcd, out);
			}

			if (totalLHV != null) {
				out.getPortType().setPropertyValue(totalLHV / totalMassFlow, "lowerHeatingValue", mcd, out);
			}

			if (totalHCRatio != null) {
				out.getPortType().setPropertyValue(totalHCRatio / totalMassFlow, "fuel_hc_ratio", mcd, out);
			}

			if (totalK != null) {
				out.getPortType().setPropertyValue(totalK / totalMassFlow, "K", mcd, out);
			}

			if (totalStoicmetricRatio != null) {
				double stoic = (totalStoicmetricRatio) / totalMassFlow;
				// Inverting the averaged reciprocal turns it back into a ratio.
				stoic = 1.0d / stoic;
				out.getPortType().setPropertyValue(stoic, "stoichmetricRatio", mcd, out);
			}

			// May write null when no in port had positive volume flow.
			out.getPortType().setPropertyValue(totalVolumeFlow, "VF", mcd, out);

			if (totalFuelType == null) {
				// 4 is used both when the in ports mix fuel codes and when no contributing port
				// reported one.
				totalFuelType = 4d;
			}

			out.getPortType().setPropertyValue(totalFuelType, "liquid_fuel_code", mcd, out);

			// Density is total mass flow divided by total volume flow; it is not set when
			// totalVolumeFlow is null or no mass flow was found (a density of 0 would give an
			// infinite API gravity).
			if (totalVolumeFlow != null && totalMassFlow > 0.0d) {
				final double rho = totalMassFlow / totalVolumeFlow;

				out.getPortType().setPropertyValue(rho, "Rho", mcd, out);

				// API gravity is 141.5 / SG - 131.5, with SG taken as rho / 997. Example: rho 850
				// gives SG 0.8526 and API about 34.47.
				out.getPortType().setPropertyValue(((141.5d) / (rho / 997.0d) - 131.5d), "api", mcd, out);
			}
		}

		// property updates
		calculateMolecularWeight(mcd, out, notes);

		// The molar-flow sums are passed as they are. Because both would be divided by the same
		// totalMolarFlow, their quotient equals the ratio of the averages.
		getXHydrogenRatio(ocRatioChoices, carbon, oxygen, "OC_RATIO", "fuel_oc_ratio", mcd, out, notes);

		getXHydrogenRatio(ncRatioChoices, carbon, nitrogen, "NC_RATIO", "fuel_nc_ratio", mcd, out, notes);

		// mark the port as initialized
		mcd.setPortInitialized(out.getPortName());

		// the out port is never reported as updated
		return false;
	}

	/**
	 * Returns the average fuel value
	 * 
	 * @param internalName
	 *            the internal name
	 * @param mcd
	 *            the coordinate data
	 * @return the value
	 */
	private double getAverageFuel(final String internalName, final MachCoordinateData mcd) {
		// A missing value becomes 0.0 instead of null, so the caller's arithmetic stays in
		// primitives.
		final Double d = getCoherentValue(internalName, mcd);
		return d == null ? 0.0d : d.doubleValue();
	}

	/**
	 * Sets the ratio of the species to carbon on the out port, using the
	 * preferred measured value when available and otherwise the calculated
	 * ratio.
	 * 
	 * @return the ratio
	 */
	private double getXHydrogenRatio(final List<String> choices, final double carbon, final double species,
			final String xName, final String propertyName, final MachCoordinateData mcd, final MachPort out,
			final List<String> notes) {
		// A value found from the choice names is used as is. Only the fallback species / carbon is
		// noted, and it uses double division, so a carbon of 0 gives NaN or infinity rather than
		// an exception.
		Double ratio = getCoherentPreferredMeasured(choices, mcd);
		if (ratio == null) {
			ratio = species / carbon;
			notes.add(xName + " = " + ratio);
		}

		// set the property
		out.getPortType().setPropertyValue(ratio, propertyName, mcd, out);
		// The ratio is already stored on the out port before being returned.
		return ratio;
	}
}
