/*
 * Computes humid-air properties from a temperature and a humidity. It turns humidity into a water
 * mole fraction, splits the dry remainder among oxygen, nitrogen and argon in fixed ratios, and
 * passes the four species to GaseousProp.GaseousProperties. Each step appends its formula, the
 * formula with values filled in, and the result to the caller's notes list, which must therefore
 * be mutable. The returned AirProperties holds the gaseous results plus the species names and
 * their mole fractions.
 */
package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import lombok.Data;
import lombok.EqualsAndHashCode;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class AirProp extends GaseousProp {

	@I18NMessage("Humidity:{0} is out of range it must be greater than 0 and less than 1")
	public static final String hum_error = "AirProp.Humidity.failure";
	@I18NMessage("Beginning AirProp calculations")
	public static final String BEGIN_AIRPROP = "AirProp.begin_airprop";
	@I18NMessage("Calculate Mole Fractions")
	public static final String CALC_MOLE_FRAC = "AirProp.calc_mole_frac";
	@I18NMessage("Get Enthalpies and Molecular Weights")
	public static final String ENTHALPIES_WEIGHTS = "AirProp.enthalpies_weights";
	@I18NMessage("Ending AirProp calculations")
	public static final String END_AIRPROP = "AirProp.end_airprop";

	/**
	 * Calculate properties of humid air resulting from mixture of 4
	 * species: h2o, o2, n2, and ar.
	 * 
	 * @param atemp    Temperature (K) [Input]
	 * @param hum      Humidity, between 0 and 1 [Input]
	 * @param mediator The mediator for logging.
	 * @param notes    Receives the calculation notes.
	 */
	public static AirProperties airprop(double atemp, double hum, MachMediator mediator, List<String> notes) {

		notes.add("");
		notes.add(MachLib.getMsg(BEGIN_AIRPROP));
		// The bounds 0 and 1 themselves are accepted. Any other value returns a default result
		// whose only set field is iwarn 8, with components and concentrations left null.
		if (hum < 0. || hum > 1.) {
			AirProperties ap = new AirProperties();
			ap.setIwarn(8);
			mediator.logMsg(Level.WARNING, AirProp.hum_error, hum);
			notes.add(MachLib.getMsg(AirProp.hum_error, hum));

			return ap;
		}

		// calculate mole fractions and molecular weight of mixture
		notes.add(MachLib.getMsg(CALC_MOLE_FRAC));
		// For hum 0.01: 0.016076 / 1.016076 gives yh2o of about 0.01582.
		final double yh2o = 1.6076 * hum / (1. + 1.6076 * hum);
		notes.add("yh2o = 1.6076 * hum / (1. + 1.6076 * hum)");
		notes.add("yh2o = 1.6076 * " + hum + " / (1. + 1.6076 * " + hum + ")");
		notes.add("yh2o = " + yh2o);
		// The dry ratios .2096, .7811 and .0093 sum to 1, so the four mole fractions also sum to
		// 1.
		final double yo2 = (1. - yh2o) * .2096;
		notes.add("");
		notes.add("yo2 = (1. - yh2o) * .2096");
		notes.add("yo2 = (1. - " + yh2o + ") * .2096");
		notes.add("yo2 = " + yo2);
		final double yn2 = (1. - yh2o) * .7811;
		notes.add("");
		notes.add("yn2 = (1. - yh2o) * .7811");
		notes.add("yn2 = (1. - " + yh2o + ") * .7811");
		notes.add("yn2 = " + yn2);
		final double yar = (1. - yh2o) * .0093;
		notes.add("");
		notes.add("yar = (1. - yh2o) * .0093");
		notes.add("yar = (1. - " + yh2o + ") * .0093");
		notes.add("yar = " + yar);

		notes.add("");
		notes.add(MachLib.getMsg(ENTHALPIES_WEIGHTS));
		// Names and fractions are parallel lists matched by index, so their orders must stay
		// aligned.
		final ArrayList<String> molecules = new ArrayList<String>();
		molecules.add("h2o");
		molecules.add("o2");
		molecules.add("n2");
		molecules.add("ar");
		final ArrayList<Double> ymolefrac = new ArrayList<Double>();
		ymolefrac.add(yh2o);
		ymolefrac.add(yo2);
		ymolefrac.add(yn2);
		ymolefrac.add(yar);

		// The gaseous results are copied field by field. The same list objects are then stored, so
		// later changes to those lists show in the result.
		final AirProperties airProperties = new AirProperties(
				GaseousProp.GaseousProperties(molecules, ymolefrac, atemp, mediator, notes));
		airProperties.setComponents(molecules);
		airProperties.setConcentrations(ymolefrac);
		notes.add(MachLib.getMsg(END_AIRPROP));

		return airProperties;
	}

	@Data
	@EqualsAndHashCode(callSuper = true)
	public static class AirProperties extends GaseousProp.GaseousProperties {

		private List<String> components;
		private List<Double> concentrations;

		AirProperties() {
			this.components = null;
			this.concentrations = null;
		}

		/**
		 * Copies H, R, Cp, gamma, weight, err and iwarn from the given result. The species lists
		 * start null and are set by the caller.
		 */
		AirProperties(GaseousProperties fuel) {
			this.setH(fuel.getH());
			this.setR(fuel.getR());
			this.setCp(fuel.getCp());
			this.setGamma(fuel.getGamma());
			this.setWeight(fuel.getWeight());
			this.setErr(fuel.getErr());
			this.setIwarn(fuel.getIwarn());
			this.components = null;
			this.concentrations = null;
		}
	}

}
