package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

/**
 * Class contains coefficients for computing properties of
 *  propylene glycol coolant. Methods select the density, specific heat,
 *  specific enthalpy, thermal conductivity and dynamic viscosity model
 *  coefficients of propylene glycol coolants between -35 and 170 C
 *  for a given interval number.
 */
public class PGCoolant extends CalculatedCoolant {

    /* === Variable definitions ==================================================================
    */

    /**
     * Coolant density models (<i>RHOMDL</i>), one coefficient set per interval.
     */
    private static final double [][] RHO_INTERVAL_COEFFS = {

    		// C = 1014.0 + (-0.2492 * x) + (-0.0023 * x^2)
    		{1014.0, -0.2492, -0.0023},

    		// C = 1025.9 + (-0.2940 * x) + (-0.0025 * x^2)
    		{1025.9, -0.2940, -0.0025},

    		// C = 1036.1 + (-0.3338 * x) + (-0.0027 * x^2)
    		{1036.1, -0.3338, -0.0027},

    		// C = 1045.1 + (-0.3874 * x) + (-0.0026 * x^2)
    		{1045.1, -0.3874, -0.0026},

    		// C = 1052.7 + (-0.4356 * x) + (-0.0026 * x^2)
    		{1052.7, -0.4356, -0.0026},

    		// C = 1058.9 + (-0.4910 * x) + (-0.0025 * x^2)
    		{1058.9, -0.4910, -0.0025},

    		// C = 1064.1 + (-0.5311 * x) + (-0.0025 * x^2)
    		{1064.1, -0.5311, -0.0025},

    		// C = 1068.5 + (-0.7550 * x) + (-0.0005 * x^2)
        	{1068.5, -0.7550, -0.0005},

    		// C = 1066.5 + (-0.7552 * x) + (-0.0005 * x^2)
    		{1066.5, -0.7552, -0.0005},

    		// C = 1.06240347970107 + (-0.000342251118827772 * x) + (-6.2474209619499e-7 * x^2)
    		// + (1.94926736116e-9 * x^3) + (-2.89508356e-12 * x^4)
            {1.06240347970107, -0.000342251118827772, -6.2474209619499e-7, 1.94926736116e-9, -2.89508356e-12}
    };

    /**
     * Coolant specific heat models (<i>CPMDL</i>), one coefficient set per interval.
     */
    private static final double [][] CP_INTERVAL_COEFFS = {

    		// C = 4.04259 + (0.001605 * x)
    		{4.04259, 0.001605},

    		// C = 3.928937 + (0.002184 * x)
    		{3.928937, 0.002184},

    		// C = 3.79282 + (0.002751 * x)
    		{3.79282, 0.002751},

    		// C = 3.63570 + (0.003301 * x)
    		{3.63570, 0.003301},

    		// C = 3.454718 + (0.003859 * x)
    		{3.454718, 0.003859},

    		// C = 3.250341 + (0.004413 * x)
    		{3.250341, 0.004413},

    		// C = 3.017526 + (0.004978 * x)
    		{3.017526, 0.004978},

    		// C = 2.765592 + (0.005530 * x)
    		{2.765592, 0.005530},

    		// C = 2.478282 + (0.006107 * x)
    		{2.478282, 0.006107},

    		// C = 0.564258433286458 + (0.0014286888907271 * x)
    		{0.564258433286458, 0.0014286888907271},
    };

    /**
     * Coolant specific enthalpy models (<i>HMDL</i>), one coefficient set per interval.
     */
    private static final double [][] H_INTERVAL_COEFFS = {

    		// h = 0.0 + (4.04259 * x) + [(0.0008025) * x^2]
    		{0.0, 4.04259, 0.0008025},

    		// h = 0.0 + (3.928937 * x) + [(0.001092) * x^2]
    		{0.0, 3.928937, 0.001092},

    		// h = 0.0 + (3.79282 * x) + [(0.0013755) * x^2]
    		{0.0, 3.79282, 0.0013755},

    		// h = 0.0 + (3.63570 * x) + [(0.0016505) * x^2]
    		{0.0, 3.63570, 0.0016505},

    		// h = 0.0 + (3.454718 * x) + [(0.0019295) * x^2]
    		{0.0, 3.454718, 0.0019295},

    		// h = 0.0 + (3.250341 * x) + [(0.0022065) * x^2]
    		{0.0, 3.250341, 0.0022065},

    		// h = 0.0 + (3.017526 * x) + [(0.002489) * x^2]
    		{0.0, 3.017526, 0.002489},

    		// h = 0.0 + (2.765592 * x) + [(0.002765) * x^2]
    		{0.0, 2.765592, 0.002765},

    		// h = 0.0 + (2.478282 * x) + [(0.0030535) * x^2]
    		{0.0, 2.478282, 0.0030535},

    		// h = 0.0 + (0.564258433286458 * x) + [(0.00071434444536355) * x^2]
    		{0.0, 0.564258433286458, 0.00071434444536355},
    };

    /**
     * Coolant thermal conductivity models (<i>KMDL</i>), one coefficient set per interval.
     */
    private static final double [][] K_INTERVAL_COEFFS = {

    		// 0.5083431281 + (0.0018788762 * x) + (-1.05362e-5 * x^2) + (1.8e-8 * x^3)
    		{0.5083431281, 0.0018788762, -1.05362e-5, 1.8e-8},

    		// 0.4556077286 + (0.0015701769 * x) + (-8.8548e-6 * x^2) + (1.53e-8 * x^3)
    		{0.4556077286, 0.0015701769, -8.8548e-6, 1.53e-8},

       		// 0.4090773139 + (0.0012872385 * x) + (-7.2276e-6 * x^2) + (1.21e-8 * x^3)
    		{0.4090773139, 0.0012872385, -7.2276e-6, 1.21e-8},

    		// 0.366798569 + (0.0010185867 * x) + (-5.5868e-6 * x^2) + (8.8e-9 * x^3)
    		{0.366798569, 0.0010185867, -5.5868e-6, 8.8e-9},

    		// 0.3277657976 + (0.000779623 * x) + (-4.1774e-6 * x^2) + (6.1e-9 * x^3)
    		{0.3277657976, 0.000779623, -4.1774e-6, 6.1e-9},

 			// 0.2919380602 + (0.0005909505 * x) + (-3.3133e-6 * x^2) + (5.1e-9 * x^3)
    		{0.2919380602, 0.0005909505, -3.3133e-6, 5.1e-9},

        	// 0.2594615574 + (0.0004316023 * x) + (-2.6249e-6 * x^2) + (4.5e-9 * x^3)
    		{0.2594615574, 0.0004316023, -2.6249e-6, 4.5e-9},

     		// 0.2325204138 + (0.0003006547 * x) + (-2.1101e-6 * x^2) + (4.4e-9 * x^3)
    		{0.2325204138, 0.0003006547, -2.1101e-6, 4.4e-9},

    		// 0.2107711619 + (0.0001942417 * x) + (-1.6495e-6 * x^2) + (3.9e-9 * x^3)
    		{0.2107711619, 0.0001942417, -1.6495e-6, 3.9e-9},

    		// 0.137681818181818 + (-0.00018290909090909 * x)
    		{0.137681818181818, -0.00018290909090909},
    };

    /**
     * Coolant dynamic viscosity models (<i>AVISCMDL</i>); two coefficient sets per
     * measured interval (above and below 10 C), followed by four fill sets.
     */
    private static final double [][] AVISC_INTERVAL_COEFFS = {


    		// 0.3851533325 + (-0.0122945266 * x) + (3.91509e-5 * x^2)
    		{0.3851533325, -0.0122945266, 3.91509e-5},

    		// 0.428134794 + (-0.0167646734 * x) + (0.0001597374 * x^2)
    		{0.428134794, -0.0167646734, 0.0001597374},

    		// 0.5611441232 + (-0.0137143287 * x) + (4.35565e-5 * x^2)
    		{0.5611441232, -0.0137143287, 4.35565e-5},

    		// 0.6075299438 + (-0.0173532823 * x) + (0.0001163206 * x^2)
    		{0.6075299438, -0.0173532823, 0.0001163206},

    		// 0.7753592954 + (-0.0157440195 * x) + (5.12158e-5 * x^2)
    		{0.7753592954, -0.0157440195, 5.12158e-5},

    		// 0.8495286115 + (-0.0209014192 * x) + (0.0001473466 * x^2)
    		{0.8495286115, -0.0209014192, 0.0001473466},

    		// 0.981991247 + (-0.0175482927 * x) + (5.69417e-5 * x^2)
            {0.981991247, -0.0175482927,    5.69417e-5},

            // 1.0886849113 + (-0.0252882944 * x) + (0.000234065 * x^2)
            {1.0886849113, -0.0252882944, 0.000234065},

            // 1.1672452291 + (-0.0188218054 * x) + (6.01939e-5 * x^2)
            {1.1672452291, -0.0188218054, 6.01939e-5},

            // 1.2597090821 + (-0.0255347885 * x) + (0.0002291729 * x^2)
            {1.2597090821, -0.0255347885, 0.0002291729},

            // 1.3980183353 + (-0.021593695 * x) + (7.14047e-5 * x^2)
            {1.3980183353, -0.021593695, 7.14047e-5},

            // 1.4960466519 + (-0.0283695092 * x) + (0.000189496 * x^2)
            {1.4960466519, -0.0283695092, 0.000189496},

            // 1.560847184 + (-0.0222612641 * x) + (7.25503e-5 * x^2)
            {1.560847184, -0.0222612641,  7.25503e-5},

            // 1.6588964214 + (-0.0292521355 * x) + (0.000227323 * x^2)
            {1.6588964214, -0.0292521355, 0.000227323},

            // 1.7666052608 + (-0.0241924669 * x) + (7.88791e-5 * x^2)
            {1.7666052608, -0.0241924669, 7.88791e-5},

            // 1.8745047682 + (-0.0313712955 * x) + (0.0001549614 * x^2)
            {1.8745047682, -0.0313712955, 0.0001549614},

            // 1.9939219179 + (-0.0252935882 * x) + (8.25878e-5 * x^2)
            {1.9939219179, -0.0252935882, 8.25878e-5},

            // 2.0823258321 + (-0.032235799 * x) + (0.0002984418 * x^2)
            {2.0823258321, -0.032235799, 0.0002984418},

            // 1429.0 + (-125.084952217261 * x) + (4.38581185550595 * x^2) + (-0.0636408191130953 * x^3) + (0.000308819257797619 * x^4)
            {1429.0, -125.084952217261, 4.38581185550595, -0.0636408191130953, 0.000308819257797619},

            // 1429.0 + (-86.9322047619045 * x) + (1.96945695238094 * x^2) + (-0.017857095238095 * x^3) + (5.44647619047613e-5 * x^4)
            {1429.0, -86.9322047619045, 1.96945695238094, -0.017857095238095, 5.44647619047613e-5},

            // 203.558866964286 + (-1.15079178869048 * x) + (-0.0185004532142856 * x^2) + (0.000116254844047618 * x^3)
            {203.558866964286, -1.15079178869048, -0.0185004532142856, 0.000116254844047618},

            // 46.0799999999995 + (-0.44986666666666 * x) + (0.00152999999999997 * x^2) + (-1.77333333333329e-6 * x^3)
            {46.0799999999995, -0.44986666666666, 0.00152999999999997, -1.77333333333329e-6}


    };

    /* === Method(s) =============================================================================
    */


    /**
     * Initialize <i>PGCoolant</i> object with the mediator, temperature (in Kelvin), concentration and
     * concentration type.
     *
     *
     * @param mediator 		mediator for various purposes
     * @param tempK 		temperature (in Kelvin)
     * @param conc 			concentration
     * @param concType 		concentration type
     */
    public PGCoolant(MachMediator mediator, double tempK, double conc, ConcentrationType concType) {
    	// The constant 1.0381 is passed to the superclass constructor unchanged.
    	super(mediator, tempK, conc, 1.0381, concType);
    }

    /**
     * The concentration type defaults to VOLUME.
     */
    public PGCoolant(MachMediator mediator, double tempC, double conc) {
    	this(mediator, tempC, conc, ConcentrationType.VOLUME);
    }

    /** Obtain the CoolantType for this coolant. */
    @Override
    public CoolantType getCoolantType() { return( CoolantType.PG ); }

    /**
     * Obtain density (rho) model coeffcients for specified interval number and coefficient (a1, a2, ...).
     *
     * @param intervalNumber valid intervals are: 0 - 9
     *  measured:
     *   0  rhoPGCoeffs(0  <= tr <= 170, 0 %)       : RHOPG_0000
     *   1  rhoPGCoeffs(-5 <= tr <= 170, 10 %)      : RHOPG_0010
     *   2  rhoPGCoeffs(-10 <= tr <= 170, 20 %)     : RHOPG_0020
     *   3  rhoPGCoeffs(-15 <= tr <= 170, 30 %)     : RHOPG_0030
     *   4  rhoPGCoeffs(-25 <= tr <= 170, 40 %)     : RHOPG_0040
     *   5  rhoPGCoeffs(-35 <= tr <= 170, 50 %)     : RHOPG_0050
     *   6  rhoPGCoeffs(-35 <= tr <= 170, 60 %)     : RHOPG_0060
     *   7  rhoPGCoeffs(-35 <= tr <= 170, 70 %)     : RHOPG_0070
     *   8  rhoPGCoeffs(-35 <= tr <= 170, 80 %)     : RHOPG_0080
     *
     *   9  rhoPGCoeffs(any tr)                     : fill value
     *
     * @return density (rho) model coefficients for specified interval number and coefficient (a1, a2, ...)
     */
    @Override
    public double[] getRhoCoefficients( int intervalNumber ) {

    	// Each getter returns the shared static table row itself, not a copy, so writing into the
    	// returned array changes every later lookup for that interval.
    	double[] coeff;

    	// -----
    	// Fetch the temperature (C)
    	// -----

    	final double t = this.getTemp().getC();

    	// -----
    	// Select the interval to operate on...
    	// -----

    	switch( intervalNumber ) {

    		// Intervals 0-8 return null when t lies outside their measured range. Each range is
    		// closed at both ends, so t exactly at -35 or 170 is accepted. A NaN temperature fails
    		// both comparisons and also yields null.
    		case 0:

    			// Interval 0 needs t at or above 0; the lower bound drops step by step as the
    			// interval number rises, down to -35 from interval 5 on.
    			coeff = (0.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[0] : null;
    			break;

    		case 1:

    			coeff = (-5.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[1] : null;
    			break;

    		case 2:

    			coeff = (-10.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[2] : null;
    			break;

    		case 3:

    			coeff = (-15.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[3] : null;
    			break;

    		case 4:

    			coeff = (-25.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[4] : null;
    			break;

    		case 5:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[5] : null;
    			break;

    		case 6:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[6] : null;
    			break;

    		case 7:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[7] : null;
    			break;

    		case 8:

				// Intervals 5 through 8 share the -35 to 170 range but use different coefficient
				// rows.
				coeff = (-35.0 <= t) && (t <= 170.0) ? RHO_INTERVAL_COEFFS[8] : null;
				break;

    		case 9:

    			// The fill row is returned for any temperature. It has five coefficients where the
    			// measured rows have three, so callers must size the polynomial from the array
    			// length.
    			coeff = RHO_INTERVAL_COEFFS[9];
    			break;

    		default:

    			// An interval number outside 0-9 yields null, the same as an out-of-range
    			// temperature.
    			coeff = null;

    	}

    	return( coeff ); }

    /**
     * Obtain specific heat (Cp) model coeffcients for specified interval number and coefficient (a1, a2, ...).
     *
     * @param intervalNumber valid intervals are: 0 - 9
     *  measured:
     *   0  cpPGCoeffs(0  <= tr <= 170, 0 %)               : CPPG_0000
     *   1  cpPGCoeffs(-5 <= tr <= 170, 10 %)              : CPPG_0010
     *   2  cpPGCoeffs(-10 <= tr <= 170, 20 %)             : CPPG_0020
     *   3  cpPGCoeffs(-15 <= tr <= 170, 30 %)             : CPPG_0030
     *   4  cpPGCoeffs(-25 <= tr <= 170, 40 %)             :
     *   5  cpPGCoeffs(-35 <= tr <= 170, 50 %)             : CPPG_0050
     *   6  cpPGCoeffs(-35 <= tr <= 170, 60 %)             :
     *   7  cpPGCoeffs(-35 <= tr <= 170, 70 %)             : CPPG_0070
     *   8  cpPGCoeffs(-35 <= tr <= 170, 80 %)             : CPPG_0080
     *
     *  fill
     *   9  cpPGCoeffs(any tr)                             : fill value
     *
     * @return specific heat (Cp) model coefficients for specified interval number and coefficient (a1, a2, ...)
     */
    @Override
    public double[] getCpCoefficients( int intervalNumber ) {

    	final double[] coeff;

    	// -----
    	// Fetch the temperature (C)
    	// -----

    	final double t = this.getTemp().getC();

    	// -----
    	// Select the interval to operate on...
    	// -----

    	switch( intervalNumber ) {

    		case 0:

    			// The Cp rows are linear in t, with two coefficients each, and the fill row has
    			// the same form. Example: at interval 0 and t = 20, cp = 4.04259 + 0.001605 * 20 =
    			// 4.07469.
    			coeff = (0.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[0] : null;
    			break;

    		case 1:

    			coeff = (-5.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[1] : null;
    			break;

    		case 2:

    			coeff = (-10.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[2] : null;
    			break;

    		case 3:

    			coeff = (-15.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[3] : null;
    			break;

    		case 4:

    			coeff = (-25.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[4] : null;
    			break;

    		case 5:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[5] : null;
    			break;

    		case 6:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[6] : null;
    			break;

    		case 7:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[7] : null;
    			break;

    		case 8:

				coeff = (-35.0 <= t) && (t <= 170.0) ? CP_INTERVAL_COEFFS[8] : null;
				break;

    		case 9:

    			// The Cp fill row is returned for any temperature, with no range check.
    			coeff = CP_INTERVAL_COEFFS[9];
    			break;

    		default:

    			// An interval number outside 0-9 yields null.
    			coeff = null;

    	}

    	return( coeff ); }

    /**
     * Obtain specific enthalpy (h) model coeffcients for specified interval number and coefficient (a1, a2, ...).
     *
     * @param intervalNumber valid intervals are: 0 - 9
     *  measured:
     *   0  hPGCoeffs(0  <= tr <= 170, 0 %)               : HPG_0000
     *   1  hPGCoeffs(-5 <= tr <= 170, 10 %)              : HPG_0010
     *   2  hPGCoeffs(-10 <= tr <= 170, 20 %)             : HPG_0020
     *   3  hPGCoeffs(-15 <= tr <= 170, 30 %)             : HPG_0030
     *   4  hPGCoeffs(-25 <= tr <= 170, 40 %)             :
     *   5  hPGCoeffs(-35 <= tr <= 170, 50 %)             : HPG_0050
     *   6  hPGCoeffs(-35 <= tr <= 170, 60 %)             :
     *   7  hPGCoeffs(-35 <= tr <= 170, 70 %)             : HPG_0070
     *   8  hPGCoeffs(-35 <= tr <= 170, 80 %)             : HPG_0080
     *
     *   9  hPGCoeffs(any tr)                             : fill value
     *
     * @return the specific enthalpy (h) model coefficients for specified interval number and coefficient (a1, a2, ...)
     */
     @Override
     public double[] getHCoefficients( int intervalNumber ) {

    	// Each h row is the integral from 0 of the matching Cp row. The constant term is 0, the
    	// linear term equals the Cp constant, and the square term is half the Cp slope (0.001605 /
    	// 2 = 0.0008025). Changing one table requires the matching change in the other.
    	final double[] coeff;

    	// -----
    	// Fetch the temperature (C)
    	// -----

    	final double t = this.getTemp().getC();

    	// -----
    	// Select the interval to operate on...
    	// -----

    	switch( intervalNumber ) {

    		case 0:

    			// The ranges here are the same as for rho and Cp, so h, Cp and rho return null for
    			// the same temperatures.
    			coeff = (0.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[0] : null;
    			break;

    		case 1:

    			coeff = (-5.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[1] : null;
    			break;

    		case 2:

    			coeff = (-10.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[2] : null;
    			break;

    		case 3:

    			coeff = (-15.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[3] : null;
    			break;

    		case 4:

    			coeff = (-25.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[4] : null;
    			break;

    		case 5:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[5] : null;
    			break;

    		case 6:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[6] : null;
    			break;

    		case 7:

    			coeff = (-35.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[7] : null;
    			break;

    		case 8:

				coeff = (-35.0 <= t) && (t <= 170.0) ? H_INTERVAL_COEFFS[8] : null;
				break;

    		case 9:

    			// The h fill row is returned for any temperature, like the Cp fill row it
    			// integrates.
    			coeff = H_INTERVAL_COEFFS[9];
    			break;

    		default:

    			// An interval number outside 0-9 yields null.
    			coeff = null;

    	}

    	return( coeff ); }

    /**
     * Obtain thermal conductivity (k) model coeffcients for specified interval number and coefficient (a1, a2, ...).
     *
     * @param intervalNumber valid intervals are: 0 - 9
     *  measured:
     *   0  kPGCoeffs(0  <= tr <= 170, 0 %)               : KPG_0000
     *   1  kPGCoeffs(-5   <= tr <= 170, 10.00 %)         : KPG_0010
     *   2  kPGCoeffs(-10  <= tr <= 170, 20.00 %)         : KPG_0020
     *   3  kPGCoeffs(-20  <= tr <= 170, 30.95 %)         : KPG_0030
     *   4  kPGCoeffs(-30  <= tr <= 170, 40.00 %)         : KPG_0040
     *   5  kPGCoeffs(-35  <= tr <= 170, 50.00 %)         : KPG_0050
     *   6  kPGCoeffs(-35  <= tr <= 170, 60.00 %)         : KPG_0060
     *   7  kPGCoeffs(-35  <= tr <= 170, 70.00 %)         : KPG_0070
     *   8  kPGCoeffs(-35  <= tr <= 170, 80.00 %)         : KPG_0080
     *
     *   9  kPGCoeffs(any tr)                             : fill value
     *
     * @return the thermal conductivity (k) model coefficients for specified interval number and coefficient (a1, a2, ...)
     */
	@Override
	public double[] getKCoefficients( int intervalNumber ) {

		// The k ranges differ from the rho, Cp and h ranges at intervals 3 and 4 (-20 and -30
		// instead of -15 and -25). So at t = -22 and interval 3, k returns null while Cp returns
		// null too, but at t = -22 and interval 4, k is valid where rho is not.
		final double[] coeff;

		// -----
		// Fetch the temperature (C)
		// -----

		final double t = this.getTemp().getC();

		// -----
		// Select the interval to operate on...
		// -----

		switch( intervalNumber ) {

			case 0:

				// The measured k rows are cubic, with four coefficients each.
				coeff = (0.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[0] : null;
				break;

			case 1:

				coeff = (-5.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[1] : null;
				break;

			case 2:

				coeff = (-10.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[2] : null;
				break;

			case 3:

				coeff = (-20.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[3] : null;
				break;

			case 4:

				coeff = (-30.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[4] : null;
				break;

			case 5:

				coeff = (-35.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[5] : null;
				break;

			case 6:

				coeff = (-35.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[6] : null;
				break;

			case 7:

				coeff = (-35.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[7] : null;
				break;

			case 8:

				coeff = (-35.0 <= t) && (t <= 170.0) ? K_INTERVAL_COEFFS[8] : null;
				break;

			case 9:

				// The k fill row has only two coefficients, so it is linear in t; callers must use
				// the array length rather than assume a cubic.
				coeff = K_INTERVAL_COEFFS[9];
				break;

			default:

				// An interval number outside 0-9 yields null.
				coeff = null;

		}

		return( coeff ); }

    /**
     * Obtain coolant dynamic viscosity (avisc) model coeffcients for specified interval number and coefficient (a1, a2, ...).
     *
     * @param intervalNumber valid intervals are: 0 - 9
     *  measured (separate sets above and at or below 10 C):
     *   0  aviscPGCoeffs(0  <= tr <= 170, 0.00 %)             : PGvisc_0000
     *   1  aviscPGCoeffs(-5   <= tr <= 170, 10.00 %)          : PGvisc_0010
     *   2  aviscPGCoeffs(-10  <= tr <= 170, 20.00 %)          : PGvisc_0020
     *   3  aviscPGCoeffs(-20  <= tr <= 170, 30.00 %)          : PGvisc_0030
     *   4  aviscPGCoeffs(-30  <= tr <= 170, 40.00 %)          : PGvisc_0040
     *   5  aviscPGCoeffs(-35  <= tr <= 170, 50.00 %)          : PGvisc_0050
     *   6  aviscPGCoeffs(-35  <= tr <= 170, 60.00 %)          : PGvisc_0060
     *   7  aviscPGCoeffs(-35  <= tr <= 170, 70.00 %)          : PGvisc_0070
     *   8  aviscPGCoeffs(-35  <= tr <= 170, 80.00 %)          : PGvisc_0080
     *
     *  fill
     *   9 aviscPGCoeffs, selected by temperature in F:
     *      tF <= 0, 0 < tF <= 30, 30 < tF <= 150, 150 < tF    : fill values
     *
     * @return dynamic viscosity model coefficients for specified interval number and coefficient (a1, a2, ...)
     */
	@Override
	public double[] getAviscCoefficients( int intervalNumber ) {

		// Each measured avisc interval maps to two table rows: index 2n is used above 10 C and
		// index 2n+1 at or below 10 C.
		final double[] coeff;

		// -----
		// Fetch the temperature (C)
		// -----

		final double t = this.getTemp().getC();
		double useTempF;

		// -----
		// Select the interval to operate on...
		// -----

		switch( intervalNumber ) {

			case 0:
				// The split is 10 < t for the upper set, so t = 10 exactly takes the lower set.
				// Example: interval 0 at t = 10 uses row 1, and at t = 10.5 it uses row 0. Below
				// each interval's lower bound, or above 170, the result is null.
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[0];
				else if ( 0 <= t && t <= 10 )        coeff = AVISC_INTERVAL_COEFFS[1];
				else                                 coeff = null;
				break;

			case 1:
				// The lower bounds follow the k table (-5, -10, -20, -30, -35), not the rho table.
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[2];
				else if ( -5 <= t && t <= 10 )       coeff = AVISC_INTERVAL_COEFFS[3];
				else                                 coeff = null;
				break;

			case 2:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[4];
				else if ( -10 <= t && t <= 10.0 )    coeff = AVISC_INTERVAL_COEFFS[5];
				else                                 coeff = null;
				break;

			case 3:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[6];
				else if ( -20 <= t && t <= 10 )      coeff = AVISC_INTERVAL_COEFFS[7];
				else                                 coeff = null;
				break;

			case 4:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[8];
				else if ( -30 <= t && t <= 10 )      coeff = AVISC_INTERVAL_COEFFS[9];
				else                                 coeff = null;
				break;

			case 5:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[10];
				else if ( -35 <= t && t <= 10 )      coeff = AVISC_INTERVAL_COEFFS[11];
				else                                 coeff = null;
				break;

			case 6:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[12];
				else if ( -35 <= t && t <= 10 )      coeff = AVISC_INTERVAL_COEFFS[13];
				else                                 coeff = null;
				break;

			case 7:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[14];
				else if ( -35 <= t && t <= 10 )      coeff = AVISC_INTERVAL_COEFFS[15];
				else                                 coeff = null;
				break;

			case 8:
				if      ( 10 < t && t <= 170.0 )     coeff = AVISC_INTERVAL_COEFFS[16];
				else if ( -35 <= t && t <= 10 )      coeff = AVISC_INTERVAL_COEFFS[17];
				else                                 coeff = null;
				break;

			case 9:

				// The fill rows are chosen on the Fahrenheit temperature, not on t in C. For
				// reference, 0 F is about -17.8 C, 30 F about -1.1 C and 150 F about 65.6 C.
				useTempF = this.getTemp().getF();

				// The four branches cover every real temperature, with each boundary value going
				// to the lower band. Example: 30 F exactly uses row 19.
				if (useTempF <= 0) {
					coeff = AVISC_INTERVAL_COEFFS[18];
				}
				else if ((0 < useTempF) && (useTempF <= 30)) {
					coeff = AVISC_INTERVAL_COEFFS[19];
				}
				else if ((30 < useTempF) && (useTempF <= 150)) {
					coeff = AVISC_INTERVAL_COEFFS[20];
				}
				else if (150 < useTempF) {
					// The fill rows differ in degree: rows 18 and 19 have five coefficients, and
					// rows 20 and 21 have four.
					coeff = AVISC_INTERVAL_COEFFS[21];
				}

				else coeff = null;
				// coeff stays null here only when the Fahrenheit value is NaN, since NaN fails
				// every comparison above.
				break;

			default:

				// An interval number outside 0-9 yields null.
				coeff = null;

		}

		return( coeff ); }
}
