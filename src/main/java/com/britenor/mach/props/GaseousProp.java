package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.List;
import java.util.logging.Level;

import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Functions and inner for exhaust chemical properties.
 *
 * All units are SI.
 * <br>
 * Declaration: <i>Gaseous_Prop</i> ( <i>fuel</i>, <i>ymolefrac</i>, <i>aTemp</i> )<br>
 * <br>
 * Description: <i>Gaseous_Prop</i> is a function that does the following:<br>
 * 1) check for normality of mole fraction;<br>
 * 2) calculate species properties in terms of <i>aTemp</i>.<br>
 * 3) convert from mole specific to mass specific properties<br>
 * <br>
 * Where:<br>
 *       <i>aTemp</i> - exhaust temperature, in degrees Kelvin<br>
 *       <i>fuel</i> - name of fuel chosen by the user<br>
 *       <i>ymolefrac</i> - mole fraction of fuel chosen by the user<br>
 * <br>
 *   and: <i>gas_properties</i> is the function structure containing:<br>
 *  h - Enthalpy<br>
 *  r - Gas constant for the fuel mixture<br>
 *  u - Internal Energy<br>
 *  cp - Specific heat at constant pressure<br>
 *  gamma - Ratio of specific heats<br>
 *  weight - Molecular Weight<br>
 *  err - Array of error flags; error flag for each of the fuels;
 * 		    on output, gives error codes (Ierror, <i>fuel</i> failure)<br>
 *  iwarn - warning flag; on output, gives error codes (normalized,
 *           not normalized, <i>fuel</i> size exceeded)<br>
 */
@I18NResourceBundle(baseName="MachBundle")
public class GaseousProp {
	/**
	 * This is the upper bound on the number of fuels accepted in one call.
	 */
	private static final int NGASES = 20;

	/**
	 * maximum allowable deviation of sum of mole fraction
	 * from unity before automatic normalization
	 */
	private static final double MAXERR1 = 0.01000000000000001;

	/**
	 * maximum allowable deviation of sum of mole
	 * fraction from unity before mole fractions are deemed not normalized
	 */
	private static final double MAXERR2 = 0.05;

	/**
	 * <code>iwarn</code> flag indicating mole fractions were
	 * renormalized on input
	 */
	public static final int MOLES_NORMALIZED = 1;

	/**
	 * <code>iwarn</code> flag indicating mole fractions were
	 * not automatically normalized
	 */
	public static final int MOLES_NOT_NORMALIZED = 2;

	/**
	 * <code>iwarn</code> flag indicating errors occured during
	 * properties calculation
	 */
	public static final int IERROR_EXIST = 3;

	/**
	 * <code>iwarn</code> flag indicating number of fuels specified
	 * bad or NGASES is exceeded
	 */
	public static final int NFUEL_INVALID = 4;

	/**
	 * <code>iwarn</code> flag indicating an unexpected error occured
	 * during properties calculation
	 */
	public static final int UNEXPECTED_ERROR = 5;

	/**
	 * <code>iwarn</code> flag indicating the molecular weight of the fuel mixture is zero
	 * and may have caused a divide by zero error
	 */
	public static final int WEIGHT_ZERO = 6;

	/**
	 * <code>iwarn</code> flag indicating specific heat at constant volume of fuel is zero
	 * and may have caused a divide by zero error
	 */
	public static final int CV_ZERO = 7;

	@I18NMessage("Invalid number of fuels: {0}  Maximum number of fuels is: {1}")
	public static final String fuel_size_error = "FuelProp.Fuel_Size.failure";

	@I18NMessage("Moles not normalized. Percentage Err:{0} Maximum Err:{1}")
	public static final String not_normalized_error = "FuelProp.Not_Normalized.failure";

	@I18NMessage("Moles normalized. Percentage Err:{0} Maximum Err:{1}")
	public static final String normalized_error = "FuelProp.Normalized.warning";

	@I18NMessage("Beginning GaseousProp calculations")
	public static final String BEGIN_GAS_PROPERTY = "FuelProp.begin_gas_property";
	@I18NMessage("Check for normality of Mole Fractions")
	public static final String CHECK_MOLE_FRAC_NORMALITY = "FuelProp.check_mole_frac_normality";
	@I18NMessage("Convert from mole specific to mass specific properties in SI")
	public static final String CONVERT_MOLE_TO_MASS = "FuelProp.convert_mole_to_mass";
	@I18NMessage("Ending GaseousProp calculations")
	public static final String END_GAS_PROPERTY = "FuelProp.end_gas_property";
	@I18NMessage("Invalid fuel specified")
	public static final String INVALID_FUEL_SPECIFIED = "FuelProp.invalid_fuel_specified";

	/**
	 * GaseousProperties class contains the results of the <i>GaseousProp</i> function.
	 */
	@Data
	public static class GaseousProperties {
		private Double h = null;
		private Double r = null;
		private Double u = null;
		private Double cp = null;
		private Double gamma = null;
		private Double weight = null;

		/** Fuel and mixture property errors */
		private int[] err;

		/** Fuel and mixture property warnings */
		private int iwarn;

		GaseousProperties() {
			;
		}
	}

	/**
	 * Compute fuel properties.
	 *
	 * @param fuel	name of fuel chosen by the user
	 * @param ymolefrac		mole fraction of fuel chosen by the user
	 * @param aTemp	exhaust temperature, in Kelvin
	 * @param notes - an array to store notes and warnings about performing the calculations
	 *
	 * @return GaseousProperties fuel properties
	 */
	public static GaseousProperties GaseousProperties(
			List<String> fuel,
			List<Double> ymolefrac,
			double aTemp,
			MachMediator mediator,
			List<String> notes) {

		// The result starts with every property null; each early return below hands it back with
		// those fields still null and only iwarn set.
		GaseousProperties fuelProperties = new GaseousProperties();

		// An empty list or one longer than NGASES is rejected before ymolefrac is read. Only the
		// oversize case logs and adds the size message; an empty list gets just the generic note.
		if (( fuel.size() == 0 ) || ( fuel.size() > NGASES )) {
			fuelProperties.setIwarn(NFUEL_INVALID);
			notes.add(MachLib.getMsg("FuelProp.invalid_fuel_specified"));
			if (fuel.size() > NGASES) {
				mediator.logMsg(Level.SEVERE, fuel_size_error, fuel.size(), NGASES);
				notes.add(MachLib.getMsg(fuel_size_error,
						fuel.size(), NGASES));
			}
			return fuelProperties;
		}
		
		notes.add( MachLib.getMsg(BEGIN_GAS_PROPERTY) );
		
		// initialize error flags
		int[] error_code = new int[fuel.size()];
		// An entry stays 0 for a fuel that was summed or skipped; it is only set for the known
		// gasprop codes 1, 3 and 5.
		for (int i = 0; i < fuel.size(); i++) error_code[i] = 0;
		fuelProperties.setErr(error_code);
		
		// Check for normality of mole fraction. Return error if abs(err) > MAXERR2,
		// renormalize if abs(err) > MAXERR1
		notes.add( MachLib.getMsg(CHECK_MOLE_FRAC_NORMALITY) );
		// Sums the first fuel.size() fractions, so ymolefrac must hold at least that many entries.
		// Example: 0.70 + 0.25 gives sumy 0.95 and perErr 0.05.
		double sumy=0.0;
		for (int i=0; i<fuel.size(); i++)
			sumy+=ymolefrac.get(i);
		double perErr=Math.abs(sumy-1.0);
		// Past MAXERR2 the method returns with no properties computed and err all zero.
		if (perErr > MAXERR2) {		//  renormalization impossible
			fuelProperties.setIwarn(MOLES_NOT_NORMALIZED);
			mediator.logMsg(Level.SEVERE, not_normalized_error, perErr, MAXERR2);
			notes.add(MachLib.getMsg(not_normalized_error, perErr, MAXERR2));
			return fuelProperties;
		}
		// Renormalizing writes into the caller's ymolefrac list. Example: 0.6 and 0.42 sum to 1.02
		// and become about 0.588 and 0.412.
		if (perErr > MAXERR1) {		//  renormalize
			fuelProperties.setIwarn(MOLES_NORMALIZED);
			mediator.logMsg(Level.WARNING, normalized_error, perErr, MAXERR1);
			notes.add(MachLib.getMsg(normalized_error, perErr, MAXERR1));
			for (int i=0; i<fuel.size(); i++)
				ymolefrac.set(i, ymolefrac.get(i)/sumy);
		}
		
		double u=0.0;
		double h=0.0;
		double cp=0.0;
		double weight=0.0;
		for (int id=0; id < fuel.size(); id++) {
			// gasprop runs for every fuel, including ic5h12, so its notes are added even when its
			// values are not used.
			GasProp.GasProperties gas = GasProp.gasprop(fuel.get(id),aTemp,mediator,notes);
			// ic5h12 never adds to the sums and never sets an error code or iwarn.
			if (!fuel.get(id).equals("ic5h12")) {
				// iwarn holds one value, so each later setIwarn replaces the earlier one. A fuel
				// with an error is left out of the sums, and the remaining fractions are not
				// rescaled.
				if (gas.getErr() != 0) {
					// known gas property errors are recorded per fuel
					if ((gas.getErr() == 1) || (gas.getErr() == 3) ||
							(gas.getErr() == 5)) {
						error_code[id] = gas.getErr();
						fuelProperties.setIwarn(IERROR_EXIST);
					} else {
						// Any other nonzero code sets only iwarn; the fuel's err entry stays 0.
						fuelProperties.setIwarn(UNEXPECTED_ERROR);
					}
				} else {
					// Mole-fraction-weighted sums of the molar properties and of the molar mass.
					u += ymolefrac.get(id) * gas.getU();
					h += ymolefrac.get(id) * gas.getH();
					cp+= ymolefrac.get(id) * gas.getCp();
					weight += ymolefrac.get(id) * gas.getWeight();
				}
			} 
		}

		//  Convert from mole specific to mass specific properties in SI
		notes.add( MachLib.getMsg(CONVERT_MOLE_TO_MASS) );

		// the mixture weight may be zero; in this case the mass
		// specific properties are left unset
		if (weight == 0.0) {
			// With zero weight, u, h, cp, r and weight stay null.
			fuelProperties.setIwarn(WEIGHT_ZERO);
		} else {
			fuelProperties.setU(u/weight);
			fuelProperties.setH(h/weight);
			fuelProperties.setCp(cp/weight);
			// 8314.32 divided by the mixture molar mass gives the mass-specific gas constant.
			// Example: a weight of 28.97 gives r of about 287.0.
			fuelProperties.setR(MachLib.RU/weight);
			fuelProperties.setWeight(weight);
		}
		
		// handle the cv possible zero value case
		double cv = cp/weight - MachLib.RU/weight;
		// cv = cp - r on a mass basis. Example: a mass cp of 1004.5 and r of 287.0 give cv 717.5.
		notes.add("cv = " + cv);
		if (cv == 0) {
			fuelProperties.setIwarn(CV_ZERO);
		} else if (weight != 0.0) {
			// gamma = cp / cv. Example: 1004.5 / 717.5 is about 1.40.
			fuelProperties.setGamma( (cp/weight)/cv );
			notes.add("fuel_gamma = " + fuelProperties.getGamma());
		}
		
		notes.add( MachLib.getMsg(END_GAS_PROPERTY) );
		
		fuelProperties.setErr(error_code);

		return fuelProperties;
	}
}
