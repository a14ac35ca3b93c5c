/*
 * Supplies temperature-range-dependent coefficient rows for an ethylene-glycol coolant, one static
 * table per property, each indexed by a concentration band from 0 to 9. Each getter reads the
 * object's current Celsius temperature, picks the row for the requested band, and returns null
 * when the temperature lies outside that band's validity range or the band is unknown. The
 * returned array is the shared static row itself, so callers must not modify it. The constructors
 * only forward inputs to the superclass, which owns the temperature state these getters read.
 */
package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

/** Engine coolant containing mainly ethylene glycol */
public class EGCoolant extends CalculatedCoolant {

	/**
	 * Density rows, one per concentration band 0 to 9; row 9 is on a very different scale from
	 * rows 0 to 8, so it cannot be treated as just another step in the series.
	 */
	private static final double[][] RHO_INTERVAL_COEFFS = 
		
	   new double[][] 
	   {{1018.7, -0.2209, -0.0024},   
		{1035.7, -0.2486, -0.0024},
		{1051.8, -0.2777, -0.0024},
		{1066.8, -0.3074, -0.0024},
		{1081.1, -0.3381, -0.0024},
		{1094.6, -0.3698, -0.0024},
		{1107.5, -0.4024, -0.0024},
		{1119.8, -0.4362, -0.0024},
		{1131.6, -0.4710, -0.0024},
		{1.13877692727272, -0.000326613021645022, -2.68694372294369e-07}};  

	/**
	 * Two coefficients per band, in the same band order as the density table; row 9 again differs
	 * sharply in magnitude from its neighbours.
	 */
	private static final double[][] CP_INTERVAL_COEFFS = 
			
		new double[][] 
		{{3.9368803, 0.0017471}, 
		 {3.7687407, 0.0023}, 
		 {3.5886056, 0.0028367}, 
		 {3.4009920, 0.0033544},
		 {3.2033811, 0.0038616}, 
		 {2.9966080, 0.0043602},
		 {2.7815426, 0.0048459}, 
		 {2.5567793, 0.0053287},
		 {2.3220000, 0.0058}, 
		 {0.54467,   0.0011854}};  
	
	/**
	 * Each row is {0, a, b/2}, where a and b are the matching specific-heat row's coefficients
	 * (for example 0.0017471 / 2 = 0.00087355), which is the term-by-term integral of a + b·T with
	 * a zero constant. A change to a specific-heat row therefore needs the same change here.
	 */
	private static final double[][] H_INTERVAL_COEFFS = 
			
		new double[][] 
		{{0.0, 3.9368803, 0.00087355}, 
		 {0.0, 3.7687407, 0.00115}, 
		 {0.0, 3.5886056, 0.00141835}, 
		 {0.0, 3.4009920, 0.0016772},
		 {0.0, 3.2033811, 0.0019308}, 
		 {0.0, 2.9966080, 0.0021801},
		 {0.0, 2.7815426, 0.00242295}, 
		 {0.0, 2.5567793, 0.00266435},
		 {0.0, 2.3220000, 0.0029}, 
		 {0.0, 0.54467,   0.0005927}};  

	/**
	 * Rows 0 to 8 carry four coefficients, but row 9 carries only three, so consumers cannot
	 * assume a fixed row length.
	 */
	private static final double[][] K_INTERVAL_COEFFS = 
			
		new double[][] 
		{{0.5105436022,  0.0018444115, -1.02428e-05, 1.74e-08},
		 {0.4648494434,  0.0015574953, -8.6587e-06,  1.45e-08},
		 {0.4230894544,  0.0012732649, -6.9456e-06,  1.12e-08},
		 {0.3866307396,  0.0010024477, -5.2994e-06,  7.9e-09},    	     	  
		 {0.3529631682,  0.0007752476, -3.8185e-06,  4.5e-09},  
		 {0.3230369594,  0.0005997679, -2.9143e-06,  3.2e-09},  
		 {0.2971713984,  0.0004599522, -2.3787e-06,  3.1e-09},  
		 {0.2754427368,  0.00033963,   -1.7988e-06,  2.5e-09},    	     	     	     	  
		 {0.2588697579,  0.0002614523, -1.5793e-06,  2.6e-09},  
		 {0.17581      , -0.00044092  , 3.7445e-08}};  
	
	/**
	 * Unlike the other tables, this one is not indexed by band. Row 0 serves band 0, bands 1 to 8
	 * each use a pair of rows (cold range then warm range), and rows 17 and 18 serve band 9. Row
	 * lengths vary from two to six.
	 */
	private static final double[][] AVISC_INTERVAL_COEFFS = 
			
		new double[][] 
		
		{{0.2993716985 , -0.0111314868,  3.518e-05}, 	// 0 to 170C
		 {0.480006943  , -0.0164571843},  				// -5 to 0C
		 {0.4519748196 , -0.0118408416,  3.56947e-05}, 	// 0 to 170C	     	  
		 {0.6180480967 , -0.0160437001,	 0.0001320555}, // -10 to 0C
		 {0.5947322265 , -0.012964342 ,  3.8364e-05}, 	// 0 to 170C	       	 
		 {0.7660846226 , -0.0166296795,	 0.0002452837}, // -20 to 0C
		 {0.7374935988 , -0.0134973009,  3.85068e-05}, 	// 0 to 170C	    	 
		 {0.9125481494 , -0.0159199815,	 0.0002861007}, // -35 to 0C
		 {0.8822655175 , -0.014645683 ,  4.20093e-05}, 	// 0 to 170C	         	     	  
		 {1.0823788326 , -0.0191078993,  0.0001778626}, // -35 to 0C
		 {1.0569155647 , -0.0168615868,  5.07952e-05}, 	// 0 to 170C	       	  
		 {1.2496519256 , -0.0209474692,  0.0001173855}, // -35 to 0C		  
		 {1.2282132899 , -0.0182248367,  5.40315e-05}, 	// 0 to 170C	    		  
		 {1.3853159099 , -0.0225065373,	 9.25121e-05}, 	// -35 to 0C
		 {1.3647111761 , -0.0187469391,  5.41886e-05}, 	// 0 to 170C	       	 	 
		 {1.5293322109 , -0.0231287748,  0.0002965605}, // -35 to 0C
		 {1.4921369282 , -0.0194565533,  5.88312e-05}, 	// 0 to 170C	       	 	 
		 {151.685848492314, -4.37168009153305, 0.0553701002153367, -0.000358159414110789, 1.14617344836631e-06, -1.43255811982e-09},
		 {21.9633054777144, -0.19301343804143, 0.000605019964042865, -6.4962583000001e-07}};

	
	/**
	 * The temperature is given in kelvin, and a fixed constant specific to this coolant is passed
	 * up alongside the caller's inputs.
	 */
	public EGCoolant(MachMediator mediator, double tempK, double conc, ConcentrationType concType) {
		super(mediator, tempK, conc, 1.113, concType);
	}
	
	/**
	 * Defaults the concentration interpretation to VOLUME when none is given.
	 */
	public EGCoolant(MachMediator mediator, double tempK, double conc) {
		this(mediator, tempK, conc, ConcentrationType.VOLUME);
	}

	@Override
	public CoolantType getCoolantType() {
		return CoolantType.EG;
	}

	@Override
	public double[] getRhoCoefficients(int conc) {
		// The temperature is read at call time, so the same band can yield a different row, or
		// null, after the temperature changes.
		double tempC = getTemp().getC();

		double coeffs[];
		
		// The lower bound varies by band while the upper bound is always 170 °C. For example, band
		// 3 at -15 °C passes -20 ≤ -15 ≤ 170 and returns row 3, whereas at -25 °C it returns null.
		switch (conc) {
		case 0: coeffs = (0 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[0] : null; break;
		case 1: coeffs = (-5 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[1] : null; break;
		case 2: coeffs = (-10 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[2] : null; break;
		case 3: coeffs = (-20 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[3] : null; break;
		case 4: coeffs = (-35 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[4] : null; break;
		case 5: coeffs = (-35 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[5] : null; break;
		case 6: coeffs = (-35 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[6] : null; break;
		case 7: coeffs = (-35 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[7] : null; break;
		// Band 8 has a narrower lower bound (-25) than bands 4 to 7 (-35); the same bound appears
		// in the other property getters.
		case 8: coeffs = (-25 <= tempC && tempC <= 170.0) ? RHO_INTERVAL_COEFFS[8] : null; break;
		// Band 9 is returned at any temperature, with no range check.
		case 9: coeffs = RHO_INTERVAL_COEFFS[9]; break;
		// Any index outside 0 to 9 yields null rather than an exception.
		default: coeffs = null; break;
		}	
		
		return coeffs;
	}

	@Override
	public double[] getCpCoefficients(int conc) {
		// Uses the same band indices and temperature bounds as the density lookup.
		double tempC = getTemp().getC();

		double coeffs[];
		
		switch (conc) {
		case 0: coeffs = (0 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[0] : null; break;
		case 1: coeffs = (-5 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[1] : null; break;
		case 2: coeffs = (-10 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[2] : null; break;
		case 3: coeffs = (-20 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[3] : null; break;
		case 4: coeffs = (-35 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[4] : null; break;
		case 5: coeffs = (-35 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[5] : null; break;
		case 6: coeffs = (-35 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[6] : null; break;
		case 7: coeffs = (-35 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[7] : null; break;
		case 8: coeffs = (-25 <= tempC && tempC <= 170.0) ? CP_INTERVAL_COEFFS[8] : null; break;
		case 9: coeffs = CP_INTERVAL_COEFFS[9]; break;
		default: coeffs = null; break;
		}	
		
		return coeffs;
			
	}
	
	@Override
	public double[] getHCoefficients(int conc) {
		// Keeps the specific-heat getter's band bounds, so the two getters return null for exactly
		// the same inputs.
		double tempC = getTemp().getC();

		double coeffs[];
		
		switch (conc) {
		case 0: coeffs = (0 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[0] : null; break;
		case 1: coeffs = (-5 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[1] : null; break;
		case 2: coeffs = (-10 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[2] : null; break;
		case 3: coeffs = (-20 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[3] : null; break;
		case 4: coeffs = (-35 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[4] : null; break;
		case 5: coeffs = (-35 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[5] : null; break;
		case 6: coeffs = (-35 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[6] : null; break;
		case 7: coeffs = (-35 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[7] : null; break;
		case 8: coeffs = (-25 <= tempC && tempC <= 170.0) ? H_INTERVAL_COEFFS[8] : null; break;
		case 9: coeffs = H_INTERVAL_COEFFS[9]; break;
		default: coeffs = null; break;
		}	
		
		return coeffs;
			
	}

	@Override
	public double[] getKCoefficients(int conc) {
		double tempC = getTemp().getC();

		double coeffs[];
		
		switch (conc) {
		case 0: coeffs = (0 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[0] : null; break;
		case 1: coeffs = (-5 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[1] : null; break;
		case 2: coeffs = (-10 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[2] : null; break;
		case 3: coeffs = (-20 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[3] : null; break;
		// Band 4 here accepts temperatures only down to -30 °C, unlike the -35 °C bound used for
		// band 4 by the other getters. Bounds are set per table and are not shared.
		case 4: coeffs = (-30 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[4] : null; break;
		case 5: coeffs = (-35 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[5] : null; break;
		case 6: coeffs = (-35 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[6] : null; break;
		case 7: coeffs = (-35 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[7] : null; break;
		case 8: coeffs = (-25 <= tempC && tempC <= 170.0) ? K_INTERVAL_COEFFS[8] : null; break;
		case 9: coeffs = K_INTERVAL_COEFFS[9]; break;
		default: coeffs = null; break;
		}	
		
		return coeffs;
			
	}
	
	@Override
	public double[] getAviscCoefficients(int conc) {
		double tempC = getTemp().getC();

		double coeffs[];
		
		switch (conc) {
		case 0: coeffs = (0 <= tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[0] : null; break;
		// Bands 1 to 8 split at 0 °C, with 0 itself falling in the cold row. For example, band 2
		// at 0 °C returns row 3, at 0.5 °C returns row 4, and at -12 °C returns null.
		case 1: coeffs = (-5 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[1] :
						 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[2] : null; break;
		case 2: coeffs = (-10 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[3] :
						 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[4] : null ; break;
		case 3: coeffs = (-20 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[5] :
						 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[6] : null; break;
		case 4: coeffs = (-35 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[7] :
						 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[8] : null; break;
		case 5: coeffs = (-35 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[9] :
						 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[10] : null; break;
		case 6: coeffs = (-35 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[11] :
		 				 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[12] : null; break;
		case 7: coeffs = (-35 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[13] :
		 				 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[14] : null; break;
		case 8: coeffs = (-35 <= tempC && tempC <= 0) ? AVISC_INTERVAL_COEFFS[15] :
		 				 (0 < tempC && tempC <= 170.0) ? AVISC_INTERVAL_COEFFS[16] : null; break;
		// Band 9 switches rows at 150 °F, checked in Fahrenheit rather than Celsius, and applies
		// no lower or upper temperature limit. The second test fails only when the temperature is
		// NaN, which yields null.
		case 9: coeffs = (getTemp().getF() <= 150) ? AVISC_INTERVAL_COEFFS[17] :
		 				 (150 < getTemp().getF()) ? AVISC_INTERVAL_COEFFS[18] : null; break;				 				 				  
		default: coeffs = null; break;
		}	
		
		return coeffs;
			
	}

}
