package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.props.VaporPressure;

public class Mach1065_655
{
	private static final boolean debug = true;

	private double dpt_to_vp ( double t )
	{
		return VaporPressure.vapprop ( t );
	}

	private double fabs ( double x )
	{
		return Math.abs ( x );
	}

	public MachEmissionsCompCalc.Results1065_655 calculate ( boolean co_measured_wet, boolean co2_measured_wet, boolean no_measured_wet, boolean no2_measured_wet, boolean thc_measured_wet, double barometer,
	    double co_dryer_pressure, double co_dryer_temperature, double co2_dryer_pressure, double co2_dryer_temperature, double no_dryer_pressure, double no_dryer_temperature,
	    double thc_dryer_pressure, double thc_dryer_temperature, double no2_dryer_pressure, double no2_dryer_temperature, double alpha, double beta, double gamma, double delta,
	    double air_vap_pa, double int_cd_co2_mea, double cvs_in_vap_pa, double cvs_cd_co2_mea, double x_co_meas, double x_co2_meas, double x_no_meas, double x_no2_meas,
	    double x_thc_meas, double x_h2o_exh_tol, double x_dil_to_exh_tol, int max_iterations, MachMediator mediator )
	{
		if ( debug )
		{
			System.err.println ( "\nInputs:" );
			System.err.println ( "co_measured_wet: " + co_measured_wet );
			System.err.println ( "co2_measured_wet: " + co2_measured_wet );
			System.err.println ( "no_measured_wet: " + no_measured_wet );
			System.err.println ( "no2_measured_wet: " + no2_measured_wet );
			System.err.println ( "thc_measured_wet: " + thc_measured_wet );
			System.err.println ( "barometer: " + barometer );
			System.err.println ( "co_dryer_pressure: " + co_dryer_pressure );
			System.err.println ( "co_dryer_temperature: " + co_dryer_temperature );
			System.err.println ( "co2_dryer_pressure: " + co2_dryer_pressure );
			System.err.println ( "co2_dryer_temperature: " + co2_dryer_temperature );
			System.err.println ( "no_dryer_pressure: " + no_dryer_pressure );
			System.err.println ( "no_dryer_temperature: " + no_dryer_temperature );
			System.err.println ( "thc_dryer_pressure: " + thc_dryer_pressure );
			System.err.println ( "thc_dryer_temperature: " + thc_dryer_temperature );
			System.err.println ( "no2_dryer_pressure: " + no2_dryer_pressure );
			System.err.println ( "no2_dryer_temperature: " + no2_dryer_temperature );
			System.err.println ( "alpha: " + alpha );
			System.err.println ( "beta: " + beta );
			System.err.println ( "gamma: " + gamma );
			System.err.println ( "delta: " + delta );
			System.err.println ( "air_vap_pa: " + air_vap_pa );
			System.err.println ( "int_cd_co2_mea: " + int_cd_co2_mea );
			System.err.println ( "cvs_in_vap_pa: " + cvs_in_vap_pa );
			System.err.println ( "cvs_cd_co2_mea: " + cvs_cd_co2_mea );
			System.err.println ( "x_co_meas: " + x_co_meas );
			System.err.println ( "x_co2_meas: " + x_co2_meas );
			System.err.println ( "x_no_meas: " + x_no_meas );
			System.err.println ( "x_no2_meas: " + x_no2_meas );
			System.err.println ( "x_thc_meas: " + x_thc_meas );
			System.err.println ( "x_h2o_exh_tol: " + x_h2o_exh_tol );
			System.err.println ( "x_dil_to_exh_tol: " + x_dil_to_exh_tol );
			System.err.println ( "max_iterations: " + max_iterations );
		}

		/*
		 * ***********************
		 * Static constants *
		 * ***********************
		 *
		 */

		double k_h2o_gas = 3.5;

		/*
		 * ***********************
		 * Local variables *
		 * ***********************
		 */

		double x_c_combdry; /* mole fraction of combustion carbon in */
		/* exhaust, dry basis */
		double x_co; /* mole fraction of CO, wet basis */
		double x_co2; /* mole fraction of CO2, wet basis */
		double x_no; /* mole fraction of NO, wet basis */
		double x_no2; /* mole fraction of NO2, wet basis */
		double x_thc; /* hydrocarbon mole fraction */
		double x_dil_to_exh; /* mole fraction of dilution gas in exhaust */
		double x_dil_to_exhdry; /* mole fraction of dilution gas in exhaust */
		/* on dry basis */
		double x_h2_dry; /* mole fraction of H2 in exhaust, dry basis */
		double x_h2o_exh; /* mole fraction of water vapor in exhaust */
		double x_h2o_exhdry; /* mole fraction of water vapor in exhaust */
		/* on dry basis */
		double x_h2o_int; /* mole fraction of water vapor in intake air */
		double x_h2o_dil; /* mole fraction of water vapor in dilution gas */
		double x_h2o_int_dry; /* mole fraction of water vapor in intake air */
		double x_h2o_dil_dry; /* mole fraction of water vapor in dilution gas */
		double x_int_to_exhdry; /* mole fraction of intake air in exhaust, dry */
		double x_o2_int; /* mole fraction of O2 in intake air */
		double x_co2_int; /* mole fraction of CO2 in intake air */
		double x_co2_dil; /* mole fraction of CO2 in dilution gas */
		double x_co2_int_dry; /* mole fraction of CO2 in intake air, dry basis */
		double x_co2_dil_dry; /* mole fraction of CO2 in dilution gas, dry basis */
		double x_raw_to_exhdry;

		int i;

		/*
		 * ******************************************* local initializations *
		 * *******************************************
		 */

		double x_h2o_co_meas = 0; /* mole fraction of water vapor in CO analyzer, wet basis */
		double x_h2o_co2_meas = 0; /* mole fraction of water vapor in CO2 analyzer, wet basis */
		double x_h2o_no_meas = 0; /* mole fraction of water vapor in NO analyzer, wet basis */
		double x_h2o_no2_meas = 0; /* mole fraction of water vapor in NO2 analyzer, wet basis */
		double x_h2o_thc_meas = 0; /* mole fraction of water vapor in THC analyzer, wet basis */

		double x_co_dry = 0; /* mole fraction of CO, dry basis */
		double x_co2_dry = 0; /* mole fraction of CO2, dry basis */
		double x_no_dry = 0; /* mole fraction of NO, dry basis */
		double x_no2_dry = 0; /* mole fraction of NO2, dry basis */
		double x_thc_dry = 0; /* mole fraction of THC, dry basis */

		/*
		 * * compute the water fraction in intake air and dilution ports
		 */

		x_h2o_int = air_vap_pa / barometer;
		x_h2o_dil = cvs_in_vap_pa / barometer;

		x_co2_int_dry = int_cd_co2_mea;
		x_co2_dil_dry = cvs_cd_co2_mea;

		x_h2o_int_dry = x_h2o_int / ( 1.0 - x_h2o_int );
		// Intake oxygen is the 0.20982 dry-air oxygen fraction less the dry intake CO2, rescaled
		// to a wet basis by dividing by one plus the dry-basis water.
		x_o2_int = ( 0.20982 - x_co2_int_dry ) / ( 1.0 + x_h2o_int_dry );
		x_co2_int = x_co2_int_dry / ( 1.0 + x_h2o_int_dry );
		// Converts wet to dry as x/(1-x), the same form the intake line above uses.
		x_h2o_dil_dry = x_h2o_dil / ( 1.0 - x_h2o_dil );
		x_co2_dil = x_co2_dil_dry / ( 1.0 + x_h2o_dil_dry );

		/*
		 * ************************************************** adjust measured values of
		 * CO, CO2, NO, NO2 and THC to remove water effects
		 * **************************************************
		 */

		if ( !co_measured_wet )
		{
			/*
			 * * correct the CO measurement for the water remaining after the dryer
			 */

			double p_h2o_co_dryer = dpt_to_vp ( co_dryer_temperature );
			// Water left after a dryer is its saturation vapor pressure over the absolute
			// pressure, barometer plus dryer gauge pressure; both must share units. For example
			// 1.2 kPa over 101.3 kPa gives about 0.0118.
			x_h2o_co_meas = p_h2o_co_dryer / ( barometer + co_dryer_pressure );
			// A dry reading is scaled up by the water still present: 100 ppm with 0.0118 water
			// becomes about 101.2 ppm. A water fraction of 1 divides by zero.
			x_co_dry = x_co_meas / ( 1.0 - x_h2o_co_meas );
		}

		if ( !co2_measured_wet )
		{
			double p_h2o_co2_dryer = dpt_to_vp ( co2_dryer_temperature );
			x_h2o_co2_meas = p_h2o_co2_dryer / ( barometer + co2_dryer_pressure );
			x_co2_dry = x_co2_meas / ( 1.0 - x_h2o_co2_meas );
		}

		/* * NO and NO2 correction for water remaining after the dryer */

		if ( !no_measured_wet )
		{
			double p_h2o_no_dryer = dpt_to_vp ( no_dryer_temperature );
			x_h2o_no_meas = p_h2o_no_dryer / ( barometer + no_dryer_pressure );
			x_no_dry = x_no_meas / ( 1.0 - x_h2o_no_meas );
		}
		if ( !no2_measured_wet )
		{
			double p_h2o_no2_dryer = dpt_to_vp ( no2_dryer_temperature );
			x_h2o_no2_meas = p_h2o_no2_dryer / ( barometer + no2_dryer_pressure );
			x_no2_dry = x_no2_meas / ( 1.0 - x_h2o_no2_meas );
		}

		/* * adjust for water in THC analyzer reading */
		if ( !thc_measured_wet )
		{
			double p_h2o_thc_dryer = dpt_to_vp ( thc_dryer_temperature );
			x_h2o_thc_meas = p_h2o_thc_dryer / ( barometer + thc_dryer_pressure );
			x_thc_dry = x_thc_meas / ( 1.0 - x_h2o_thc_meas );
		}

		/*
		 * ************************************** set initial estimates for variables
		 * **************************************
		 */

		x_h2o_exh = 2 * x_h2o_int;
		x_dil_to_exh = 0.8;
		// The carbon seed uses the raw readings without any dry correction; the loop replaces it
		// on its first pass.
		x_c_combdry = x_co2_meas + x_co_meas + x_thc_meas;

		x_h2_dry = 0;
		x_h2o_exhdry = x_h2o_exh / ( 1 - x_h2o_exh );
		// The raw share is derived from the dilution share here but from the intake share inside
		// the loop, so this value is only used in the first pass.
		x_raw_to_exhdry = 1 - x_dil_to_exh * ( 1 + x_h2o_exhdry );
		x_dil_to_exhdry = x_dil_to_exh / ( 1 - x_h2o_exh );
		// Intake-air share from an oxygen balance over the fuel ratios alpha, beta and gamma;
		// x_o2_int must be nonzero.
		x_int_to_exhdry = ( 1 / ( 2 * x_o2_int ) ) * ( ( alpha / 2 - beta + 2 + 2 * gamma ) * ( x_c_combdry - x_thc_dry ) - ( x_co_dry - x_no_dry - 2 * x_no2_dry + x_h2_dry ) );

		/*
		 * ************************************** calculate concentrations from analyzer
		 * measurements **************************************
		 */

		for ( i = 0; i < max_iterations; i++ )
		{
			// Previous values are kept so that relative change can be measured after this pass;
			// only the water and dilution deviations decide convergence.
			double x_h2o_exh_last = x_h2o_exh;
			double x_dil_to_exh_last = x_dil_to_exh;
			double x_c_combdry_last = x_c_combdry;
			double x_h2_dry_last = x_h2_dry;
			double x_raw_to_exhdry_last = x_raw_to_exhdry;
			double x_h2o_exhdry_last = x_h2o_exhdry;
			// This snapshot copies x_dil_to_exh, not x_dil_to_exhdry, and the matching deviation
			// further down compares x_dil_to_exh as well.
			double x_dil_to_exhdry_last = x_dil_to_exh;
			double x_int_to_exhdry_last = x_int_to_exhdry;

			/* convert gases measured wet to dry basis */

			if ( co2_measured_wet )
			{
				// Gases measured wet are redone each pass because the dry-basis water changes;
				// gases measured dry were fixed once before the loop.
				x_co2_dry = x_co2_meas * ( 1 + x_h2o_exhdry );
			}
			if ( co_measured_wet )
			{
				x_co_dry = x_co_meas * ( 1 + x_h2o_exhdry );
			}
			if ( no_measured_wet )
			{
				x_no_dry = x_no_meas * ( 1 + x_h2o_exhdry );
			}
			if ( no2_measured_wet )
			{
				x_no2_dry = x_no2_meas * ( 1 + x_h2o_exhdry );
			}
			if ( thc_measured_wet )
			{
				x_thc_dry = x_thc_meas * ( 1 + x_h2o_exhdry );
			}

			// Combustion carbon is the measured carbon less the CO2 carried in by dilution gas and
			// by intake air.
			x_c_combdry = x_co2_dry + x_co_dry + x_thc_dry - x_co2_dil * x_dil_to_exhdry - x_co2_int * x_int_to_exhdry;

			// Hydrogen estimate scaled by the water-gas constant k_h2o_gas = 3.5. It divides by
			// zero when the measured CO2 equals the dilution CO2 share.
			x_h2_dry = x_co_dry * ( x_h2o_exhdry - x_h2o_dil * x_dil_to_exhdry ) / ( k_h2o_gas * ( x_co2_dry - x_co2_dil * x_dil_to_exhdry ) );

			x_h2o_exhdry = ( alpha / 2.0 ) * ( x_c_combdry - x_thc_dry ) + x_h2o_dil * x_dil_to_exhdry + x_h2o_int * x_int_to_exhdry - x_h2_dry;

			// Dry dilution share is computed here from the previous wet values and again after
			// they are updated; the second result is the one carried forward.
			x_dil_to_exhdry = x_dil_to_exh / ( 1 - x_h2o_exh );

			x_dil_to_exh = 1 - x_raw_to_exhdry / ( 1 + x_h2o_exhdry );

			x_h2o_exh = x_h2o_exhdry / ( 1 + x_h2o_exhdry );

			x_dil_to_exhdry = x_dil_to_exh / ( 1 - x_h2o_exh );

			x_int_to_exhdry = ( 1.0 / ( 2.0 * x_o2_int ) ) * ( ( alpha / 2.0 - beta + 2.0 + 2.0 * gamma ) * ( x_c_combdry - x_thc_dry ) - ( x_co_dry - x_no_dry - 2.0 * x_no2_dry + x_h2_dry ) );

			/* the first term is halved and added to the intake air fraction */
			x_raw_to_exhdry = 0.5 * ( ( alpha / 2.0 + beta + delta ) * ( x_c_combdry - x_thc_dry ) + ( 2.0 * x_thc_dry + x_co_dry - x_no2_dry + x_h2_dry ) ) + x_int_to_exhdry;

			/* Convergence checks */

			double x_h2o_exh_dev = 1.0;
			// A zero water fraction cannot serve as a divisor; its deviation stays at 1, which
			// blocks convergence unless the tolerance is above 1.
			if ( x_h2o_exh != 0.0 )
			{
				x_h2o_exh_dev = fabs ( ( x_h2o_exh - x_h2o_exh_last ) / x_h2o_exh );
			}
			// These relative deviations divide by the new value and give infinity or NaN at zero;
			// a NaN comparison is false and blocks convergence.
			double x_dil_to_exh_dev = fabs ( ( x_dil_to_exh - x_dil_to_exh_last ) / x_dil_to_exh );
			double x_c_combdry_dev = fabs ( ( x_c_combdry - x_c_combdry_last ) / x_c_combdry );
			double x_h2_dry_dev = fabs ( ( x_h2_dry - x_h2_dry_last ) / x_h2_dry );
			double x_raw_to_exhdry_dev = fabs ( ( x_raw_to_exhdry - x_raw_to_exhdry_last ) / x_raw_to_exhdry );

			double x_h2o_exhdry_dev = fabs ( ( x_h2o_exhdry - x_h2o_exhdry_last ) / x_h2o_exhdry );
			double x_dil_to_exhdry_dev = fabs ( ( x_dil_to_exh - x_dil_to_exhdry_last ) / x_dil_to_exh );
			double x_int_to_exhdry_dev = fabs ( ( x_int_to_exhdry - x_int_to_exhdry_last ) / x_int_to_exhdry );

			// Convergence needs both the water and dilution changes strictly under their
			// tolerances; the other deviations are computed but not tested.
			if ( ( x_h2o_exh_dev < x_h2o_exh_tol ) && ( x_dil_to_exh_dev < x_dil_to_exh_tol ) )
			{
				break;
			}
		}

		// The loop leaves i equal to max_iterations only when it never converged, including when
		// max_iterations is zero or less; callers must accept null.
		if ( i >= max_iterations )
		{
			System.err.println ( "Max 1065 iterations exceeded" );
			return null;
		}

		/* Convert back to wet measurements */
		if ( !co_measured_wet )
		{
			// Dry-measured gases are returned wet by removing the analyzer water and applying the
			// exhaust water: multiply by (1 - exhaust water) and divide by (1 - analyzer water).
			x_co = x_co_meas * ( 1 - x_h2o_exh ) / ( 1 - x_h2o_co_meas );
		}
		else
		{
			// Gases measured wet are reported as measured.
			x_co = x_co_meas;
		}

		if ( !co2_measured_wet )
		{
			x_co2 = x_co2_meas * ( 1 - x_h2o_exh ) / ( 1 - x_h2o_co2_meas );
		}
		else
		{
			x_co2 = x_co2_meas;
		}

		if ( !no_measured_wet )
		{
			x_no = x_no_meas * ( 1 - x_h2o_exh ) / ( 1 - x_h2o_no_meas );
		}
		else
		{
			x_no = x_no_meas;
		}

		if ( !no2_measured_wet )
		{
			x_no2 = x_no2_meas * ( 1 - x_h2o_exh ) / ( 1 - x_h2o_no2_meas );
		}
		else
		{
			x_no2 = x_no2_meas;
		}

		if ( !thc_measured_wet )
		{
			x_thc = x_thc_meas * ( 1 - x_h2o_exh ) / ( 1 - x_h2o_thc_meas );
		}
		else
		{
			x_thc = x_thc_meas;
		}

		if ( debug )
		{
			System.err.println ( "\nResults:" );
			System.err.println ( "x_co: " + x_co );
			System.err.println ( "x_co2: " + x_co2 );
			System.err.println ( "x_no: " + x_no );
			System.err.println ( "x_no2: " + x_no2 );
			System.err.println ( "x_thc: " + x_thc );
		}

		return new MachEmissionsCompCalc.Results1065_655 ( x_co, x_co2, x_no, x_no2, x_thc );
	}

}
