package com.britenor.mach.props;

import com.britenor.mach.calcs.MachAverageComposition;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import lombok.Data;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

@I18NResourceBundle(baseName = "MachBundle")
public class CombustionProp {

	//These are the error messages for the Prod_Prop section
	@I18NMessage("Fatal Error: Initial mole fraction estimates did not converge for (t, p, phi) = ({0}, {1}, {2})")
	public static final String INIT_MOLE_NOCONV_FAIL = "Prod_Prop.error1.failure";
	
	@I18NMessage("Fatal Error: Equilibrium mole fractions did not converge for (t, p, phi) = ({0}, {1}, {2})")
	public static final String EQ_MOLE_FRAC_NOCONV_FAIL = "Prod_Prop.error2.failure";
	
	@I18NMessage("Fatal Error: Specified Temperature {0} is out of range")
	public static final String TEMP_RANGE_FAIL = "Prod_Prop.error3.failure";
	
	@I18NMessage("Fatal Error: Given PHI {0} is too large for algorithm")
	public static final String PHI_LARGE_FAIL = "Prod_Prop.error4.failure";
	
	@I18NMessage("Fatal Error: Pressure given {0} was not a proper pressure")
	public static final String PRESSURE_FAIL = "Prod_Prop.error5.failure";
	
	@I18NMessage("Fatal Error: Failure in calculating the gas properties method GasProp for (t, p, phi) = ({0}, {1}, {2})")
	public static final String GASPROP_FAIL = "Prod_Prop.error6.failure";
	
	@I18NMessage("Fatal Error: cLog  given {0} was greater than 152")
	public static final String CLOG_FAIL = "Prod_Prop.error7.failure";
	
	@I18NMessage("Fatal Error: Failure to solve matrix in equilibrium calculations for {0} iterations ")
	public static final String MATRIX_SOLVE_FAIL = "Prod_Prop.error8.failure";
	
	@I18NMessage("Fatal Error: Failure to solve DXT vector calculation")
	public static final String DXT_VECTOR_FAIL = "Prod_Prop.error9.failure";
	
	@I18NMessage("Fatal Error: {0} iterations, which is greater 25. No solution was found")
	public static final String ITER_FAIL = "Prod_Prop.error10.failure";
	
	@I18NMessage("Fatal Error: Undescriptive error occured in simultd. Given info: abs({0}) <= {1}")
	public static final String SIMULTD_FAIL = "Prod_Prop.error11.failure";
	
	@I18NMessage("Fatal Error: Error code {0} was not a valid error code for {1}")
	public static final String INVALID_ERROR_CODE_FAIL = "Prod_Prop.errorU.failure";
	
	@I18NMessage("Fatal Error: Fuel composition information is invalid or misconfigured")
	public static final String FUEL_COMPOSITION_INVALID = "Prod_Prop.error12.failure";
	
	
	@I18NMessage("Zeroing combustion prop variables")
	public static final String ZEROING_COMBUSTION_VARS = "Prod_Prop.zeroing_combustion_vars";
	
	@I18NMessage("Adding MixProp values to the result")
	public static final String ADDING_MIXPROP_RESULTS = "Prod_Prop.adding_mixprop_results";
	
	@I18NMessage("Yes, use equation {0}")
	public static final String YES_USE_EQUATION = "Prod_Prop.yes_use_equation";
	
	@I18NMessage("No, use equation {0}")
	public static final String NO_USE_EQUATION = "Prod_Prop.no_use_equation";
	
	@I18NMessage("Is t < {0} and phi >= {1}?")
	public static final String IS_T_PHI_THRESHOLD = "Prod_Prop.is_t_phi_threshold";
	
	@I18NMessage("Determining gas properties")
	public static final String DETERMINE_GAS_PROPS = "Prod_Prop.determine_gas_props";
	
	@I18NMessage("Ending iteration with error")
	public static final String END_ITER_W_ERROR = "Prod_Prop.end_iter_w_error";
	
	@I18NMessage("Begin summary for temperature {0} K")
	public static final String BEGIN_SUMMING = "Prod_Prop.begin_summing";
	
	@I18NMessage("Beginning iteration")
	public static final String BEGIN_ITERATION = "Prod_Prop.begin_iteration";
	
	@I18NMessage("Ending iteration")
	public static final String END_ITERATION = "Prod_Prop.end_iteration";
	
	@I18NMessage("Getting equilibrium constants")
	public static final String GET_EQUIL_CONST = "Prod_Prop.get_equil_const";
	
	@I18NMessage("Getting inital estimate of equilibrium")
	public static final String GET_INITIAL_EST = "Prod_Prop.get_initial_est";
	
	@I18NMessage("Solving for differential matrix")
	public static final String SOLVE_DIFF_MATRIX = "Prod_Prop.solve_diff_matrix";
	
	@I18NMessage("Storing simultd results back into vector")
	public static final String STORE_SIMULTD_VECTOR = "Prod_Prop.store_simultd_vector";
	
	@I18NMessage("Checking for convergence")
	public static final String CHECK_CONVERGENCE = "Prod_Prop.check_convergence";
	
	@I18NMessage("Branch on {0} value")
	public static final String BRANCH_ON_VALUE = "Prod_Prop.branch_on_value";
	
	@I18NMessage("{0} value is {1} tolerance of {2}")
	public static final String VALUE_TOL = "Prod_Prop.value_tol";
	
	@I18NMessage("Revising estimates of mole fractions")
	public static final String REVISE_EST_MOLE_FRAC = "Prod_Prop.revise_est_mole_frac";
	
	@I18NMessage("Solve for DXT Vector")
	public static final String SOLVE_DXT_VECTOR = "Prod_Prop.solve_dxt_vector";
	
	@I18NMessage("Converting AMATRIX to an array")
	public static final String CONVERT_AMATRIX = "Prod_Prop.convert_amatrix";
	
	@I18NMessage("Filling vector with partial derivatives")
	public static final String FILL_VECTOR_W_PARTIAL_DERIVATIVES = "Prod_Prop.fill_vector_w_partial_derivatives";
	
	@I18NMessage("Calculating the derivatives of the mole fractions with respect to temperature")
	public static final String CALC_DERIVATIVES_MOLE_FRAC_TEMP = "Prod_Prop.calc_derivatives_mole_frac_temp";
	
	@I18NMessage("Calculating remaining mole fractions from equilibrium constants")
	public static final String CALC_REMAINING_MOLE_FRAC = "Prod_Prop.calc_remaining_mole_frac";
	
	@I18NMessage("Calculating remainders")
	public static final String CALC_REMAINDERS = "Prod_Prop.calc_remainders";
	
	@I18NMessage("Is value of {0} {1} {2}")
	public static final String IS_VALUE_TOL = "Prod_Prop.is_value_tol";
	
	@I18NMessage("Use Newton's Method to solve for mole fraction of O2")
	public static final String USE_NEWTONS_METHOD = "Prod_Prop.use_newtons_method";
	
	@I18NMessage("Creating AMATRIX from set of partial derivatives")
	public static final String CREATE_AMATRIX = "Prod_Prop.create_amatrix";
	
	@I18NMessage("Convert temperature and pressure to correlating units")
	public static final String CONVERT_T_P = "Prod_Prop.convert_t_p";
	
	@I18NMessage("Determine coefficients from Janaff Curve Fit")
	public static final String DETERMINE_COEFF = "Prod_Prop.determine_coeff";
	
	@I18NMessage("Calculate partial derivatives of coefficients with respect to temperature")
	public static final String CALC_PARTIAL_DERIVATES_T = "Prod_Prop.calc_partial_derivatives_t";
	
	@I18NMessage("No valid composition information is available")
	public static final String NO_VALID_COMP = "Prod_Prop.no_valid_comp";
	
	@I18NMessage("Solving set of linear equations provided by amatrix_as_array and vector")
	public static final String SOLVING_LINEAR_EQUATIONS = "Prod_Prop.solving_linear_equations";
	
	@I18NMessage("Results are saved to {0}")
	public static final String RESULTS_TO_VAR = "Prod_Prop.results_to_var";
	
	/**
	 * These are all class level variables used in various functions. Many of these are set to an initial
	 * value and then changed during the course of calculations.
	 */
	private static final double[] A = { 0.432168, 0.310805, 0.389716, -0.141784, 0.0150879, -0.752364, -0.00415302};
	private static final double[] B = {-11.2464, -12.9540, -24.5828, -2.13308, -4.70959, 12.4210, 14.8627};
	private static final double[] C = {2.67269, 3.21779, 3.14505, 0.853461, 0.646096, -2.60286, -4.75746};
    private static final double[] D = {-0.0745744, -0.0738336, -0.0963730, 0.0355015, 0.00272805, 0.259556,0.124699};
    private static final double[] E = {0.00242484, 0.00344645, 0.00585643, -0.00310227, -0.00154444, -0.0162687, -0.00900227};
    private static final String[] GAS = {"hplus", "o", "natom", "h2", "ohmin", "co", "no", "o2", "h2o", "co2", "n2", "ar"}; 
 
    private MachAverageComposition composition;
    private MachAverageComposition humidComp;
    private double R0;
    private double R;
    private double RP;
    private double RPP;
    private double D1;
    private double D2;
    private double D3;
    private double D4;
    private double[] COEF = new double[7];
    private double[] DCOEF = new double[7];
    private double[] X = new double[12];
    private double[] DXT = new double[12];
    private MachMediator mediator;
    private RealMatrix AMATRIX;
    private RealVector EPS;
    private List<String> notes;
    
    /**
	 * CombustionProperties
	 *
	 * This Method is used to the determine the properties of a working fluids at a given temperature,
	 * pressure and humidity. It resets all working values, corrects the composition for humidity and
	 * calculates the equilibrium mixture properties.
	 *
	 * @param t given temperature
	 * @param p given pressure
	 * @param phi inverse burner ratio
	 * @param hum humidity
	 * @param atomClass AtomCompositionClass
	 * @param mediator mediator used for logging
	 * @param notes list the calculation steps are written to
	 * @return a ProdProp object
	 */
    public ProdProp CombustionProperties(double t, double p,  double phi,
									 double hum, MachAverageComposition atomClass, MachMediator mediator,
									 List<String> notes)  {
    	
    	// All working fields are per-instance and are overwritten on every call, so one instance
    	// can carry only one calculation at a time, and arrays returned by getX change on the next
    	// call.
    	this.mediator = mediator;
    	this.notes = notes;
    	notes.add("");
    	notes.add(MachLib.getMsg(ZEROING_COMBUSTION_VARS));
    	//Zero all combustion properties
    	R0 = 0.0;
    	R = 0.0;
    	RP = 0.0;
    	RPP = 0.0;
    	D1 = D2 = D3 = D4 = 0;
    	Arrays.fill(COEF, 0.0);
    	Arrays.fill(DCOEF, 0.0);
    	Arrays.fill(X, 0.0);
    	Arrays.fill(DXT, 0.0);
    	// A fresh 4x4 matrix and 4-entry vector are made each call; every later step fills them in
    	// place and never resizes them.
    	AMATRIX = new Array2DRowRealMatrix(4, 4);
		EPS = new ArrayRealVector (new double[]{0.0, 0.0, 0.0, 0.0}, false);
    	
		
		ProdProp pProp = new ProdProp();
		composition = atomClass;
		pProp.setIErr(0.0);
		// humidComp must be set before mixProp, because getFrac reads it; a null composition gives
		// null here and getFrac then returns 10.
		humidComp = humidCorr(hum, phi);
		MixProp mixP = mixProp(t, p, phi);
		pProp.cp = mixP.cp;
		pProp.h = mixP.h;
		pProp.r =  mixP.r;
		pProp.gamma = mixP.gamma;
		// iErr is 0 on success; otherwise it is the first nonzero code from getFrac, or 6 when a
		// gas property lookup fails, and h, r, cp and gamma may then still be null.
		pProp.iErr = mixP.iErr;
		notes.add(MachLib.getMsg(ADDING_MIXPROP_RESULTS));
		return pProp;
    }
    
    
    
    /**
     * mixProp
     * 
     * 	Runs the mole fraction calculator, then calculates the mixture properties (gas constant, enthalpy,
	 * specific heat and gamma) from the mole fractions of the individual gas species.
     *
     * @param t
     * @param p
     * @param phi
     * @return
     */
    private  MixProp mixProp(double t, double p, double phi) {
    	notes.add("");
    	MixProp mixP = new MixProp();
    	double tempThreshold = 2200;
    	double phiThreshold = 1.0;
    	
    	double tFrac = 0;
    	notes.add(MachLib.getMsg(IS_T_PHI_THRESHOLD, String.valueOf(tempThreshold), String.valueOf(phiThreshold)));
    	// Below 2200 K with phi at or above 1, mole fractions are taken at 2200 K while gas
    	// properties below still use t. For example, t = 1500 and phi = 1.2 give fractions at 2200
    	// K.
    	if (t < tempThreshold && phi >= phiThreshold) {
    		notes.add(MachLib.getMsg(YES_USE_EQUATION, " tFrac = " + tempThreshold));
    		tFrac = tempThreshold;
    		
    	} else {
    		notes.add(MachLib.getMsg(NO_USE_EQUATION, "tFrac = " + t));
    		tFrac = t;
    	}
    	
    	//Check to see if there was an error with retrieving gas mole fractions. If so proper error handling.
		int getFracErr = getFrac(tFrac, p, phi);
		if (getFracErr != 0) {
			mixP.iErr  = getFracErr;
			
			if (getFracErr == 1) {
				mediator.logMsg(Level.SEVERE, INIT_MOLE_NOCONV_FAIL, t, p, phi);
				notes.add(MachLib.getMsg(INIT_MOLE_NOCONV_FAIL, t, p, phi));
				
			} else if (getFracErr == 2) {
				mediator.logMsg(Level.SEVERE, EQ_MOLE_FRAC_NOCONV_FAIL, t, p, phi);
				notes.add(MachLib.getMsg(EQ_MOLE_FRAC_NOCONV_FAIL, t, p, phi));
				
			} else if (getFracErr == 3) {
				mediator.logMsg(Level.SEVERE, TEMP_RANGE_FAIL, t);
				notes.add(MachLib.getMsg(TEMP_RANGE_FAIL, t));
	
			} else if (getFracErr == 4) {
				mediator.logMsg(Level.SEVERE, PHI_LARGE_FAIL, phi);
				notes.add(MachLib.getMsg(PHI_LARGE_FAIL, phi));
				
			} else {
				mediator.logMsg(Level.SEVERE, INVALID_ERROR_CODE_FAIL, getFracErr, "mixProp after retrieving fractions");
				notes.add(MachLib.getMsg(INVALID_ERROR_CODE_FAIL, getFracErr, "mixProp after retrieving fractions"));
			}
			return mixP;
		}
		
		//Start summing up the values
		notes.add(MachLib.getMsg(DETERMINE_GAS_PROPS));
		mixP.h = 0.0;
		double wMix = 0.0;
		double dWT = 0.0;
		double dHT = 0.0;
		notes.add(MachLib.getMsg(BEGIN_SUMMING, t));
		// X[i] and DXT[i] line up with GAS[i], so the order of GAS must match the species order
		// used by remainder and fillDXT.
		for (int i = 0; i < GAS.length; i++) {
			//Get the GasProp
			GasProp.GasProperties gasP = GasProp.gasprop(GAS[i], t, mediator, notes);
			//Check for errors
			if (gasP.getErr() != 0) {
				mixP.iErr = 6;
				mediator.logMsg(Level.SEVERE, GASPROP_FAIL, t, p, phi);
				notes.add(MachLib.getMsg(GASPROP_FAIL, t, p, phi));
				notes.add(MachLib.getMsg(END_ITER_W_ERROR));
				return mixP;
			}
			//Otherwise
			wMix += (X[i] * gasP.getWeight());
			mixP.h += X[i] * gasP.getH();
			dWT += DXT[i] * gasP.getWeight();
			dHT += X[i] * gasP.getCp() + DXT[i] * gasP.getH();
			notes.add("Gas = " + GAS[i] + "  Cp = " + gasP.getCp() + "  H = " + gasP.getH() +
											"  weight = " + gasP.getWeight());
		}
		// After this step wMix is the molar mass in kg per kmol. For example, 0.029 becomes 29.
		wMix *= 1000; // conversion from kg/g
		dWT *= 1000;
		notes.add("wMix = " + wMix);
		// 8314.3 J/(kmol K) divided by the molar mass gives the specific gas constant. For
		// example, 8314.3 / 29 is about 286.7.
		mixP.r = 8314.3 / wMix;
		notes.add("mixP.r = " + mixP.r);
		mixP.h = mixP.h / wMix;
		notes.add("mixP.h = " + mixP.h);
		// This is dR/dT = -(R / W) * dW/dT, using the mole-fraction temperature derivatives held
		// in DXT.
		double dRT = -mixP.r / wMix * dWT;
		notes.add("dRT = " + dRT);
		dHT = (dHT - mixP.h * dWT) / wMix;
		notes.add("dHT = " + dHT);
		// cv = dh/dT - R - T*dR/dT, and cp is then cv + R. Both depend on DXT having been filled
		// by getFrac.
		double cV = dHT - mixP.r - dRT * t;
		notes.add("cV = " + cV);
		mixP.cp = cV + mixP.r;
		notes.add("mixP.cp = " + mixP.cp);
		mixP.gamma = mixP.cp / cV;
		notes.add("mixP.gamma = " + mixP.gamma);
		return mixP;
    }
    
    
    
    /**
     * getFrac
     * 
     * This is the main function for the mole fraction calculations. Which uses other functions in order
	 * to return the proper mole fractions. Mole fractions are kept at a minimum value of 10^-30.
     *
     * @param t
     * @param p
     * @param phi
     * @return
     */
    private int getFrac(double t, double p, double phi) {
    	
    	if (humidComp == null) {
    		mediator.logMsg(Level.SEVERE, FUEL_COMPOSITION_INVALID);
    		notes.add(MachLib.getMsg(FUEL_COMPOSITION_INVALID));
    		return 10;
    	}
    	
    	// R0 is the oxygen needed for complete burning of C and H, less the O already present,
    	// scaled by 1/phi. For example, C=1, H=4, O=0 and phi=1 give 2.
    	R0 = (humidComp.getC() + humidComp.getH()/4.0 - humidComp.getO()/2.0) / phi;
    	notes.add("R0 = " + R0);

    	R = humidComp.getO() / 2.0 + R0;
    	notes.add("R = " + R);

    	RP = humidComp.getN() / 2.0 + 3.7374*R0;
    	notes.add("RP = " + RP);
    	RPP = 0.0444*R0;
    	notes.add("RPP = " + RPP);

    	//Prevents calculation at phi's that are too large, where equations will no longer work.
    	if (R < 0.5 * humidComp.getC()) {
    		mediator.logMsg(Level.SEVERE, PHI_LARGE_FAIL, phi);
    		notes.add("");
    		notes.add(MachLib.getMsg(PHI_LARGE_FAIL, phi));
    		return 4;
    	}

    	// D1 to D4 all divide by the carbon content, so a zero carbon value gives infinite or NaN
    	// ratios and nothing here guards against it.
    	D1 = humidComp.getH() / humidComp.getC();
    	notes.add("D1 = " + D1);
    	D2 = 2.0*R / humidComp.getC();
    	notes.add("D2 = " + D2);
    	D3 = 2.0*RP / humidComp.getC();
    	notes.add("D3 = " + D3);
    	D4 = RPP / humidComp.getC();
    	notes.add("D4 = " + D4);

    	//Main function call
    	notes.add("");
    	notes.add(MachLib.getMsg(GET_EQUIL_CONST));
    	int constantsErr = constants(t, p);
    	
    	//Check if there was an error calculating the equilibrium constants
    	if (constantsErr != 0) {
    		
    		if (constantsErr == 1) {
    			mediator.logMsg(Level.SEVERE, INIT_MOLE_NOCONV_FAIL, t, p, phi);
        		notes.add(MachLib.getMsg(INIT_MOLE_NOCONV_FAIL, t, p, phi));
        		
    		} else if (constantsErr == 3) {
    			mediator.logMsg(Level.SEVERE, TEMP_RANGE_FAIL, t);
    			notes.add(MachLib.getMsg(TEMP_RANGE_FAIL, t));
    			
    		} else if (constantsErr == 4) {
    			mediator.logMsg(Level.SEVERE, PHI_LARGE_FAIL, phi);
    			notes.add(MachLib.getMsg(PHI_LARGE_FAIL, phi));
    			
    		}  else {
    			mediator.logMsg(Level.SEVERE, INVALID_ERROR_CODE_FAIL, constantsErr, "getFrac ");
    			notes.add(MachLib.getMsg(INVALID_ERROR_CODE_FAIL, constantsErr, "getFrac "));
    		
    		}
    		return constantsErr;
    	}

		int initFracError = 0;
		
		notes.add("");
		notes.add(MachLib.getMsg(GET_INITIAL_EST));
    	initFracError = initFrac(phi);
    	
    	//Check for errors in initial mole fraction calculations
    	if (initFracError != 0) {
    		if (initFracError == 1) {
    			mediator.logMsg(Level.SEVERE, INIT_MOLE_NOCONV_FAIL, t, p, phi);
    			notes.add(MachLib.getMsg(INIT_MOLE_NOCONV_FAIL, t, p, phi));
    			
    		} else if (initFracError == 3) {
    			mediator.logMsg(Level.SEVERE, TEMP_RANGE_FAIL, t);
    			notes.add(MachLib.getMsg(TEMP_RANGE_FAIL, t));
    			
    		} else if (initFracError == 4) {
    			mediator.logMsg(Level.SEVERE, PHI_LARGE_FAIL, phi);
    			notes.add(MachLib.getMsg(PHI_LARGE_FAIL, phi));
    			
    		} else {	
    			mediator.logMsg(Level.SEVERE, INVALID_ERROR_CODE_FAIL, initFracError, "getFrac ");
    			notes.add(MachLib.getMsg(INVALID_ERROR_CODE_FAIL, initFracError, "getFrac "));
    		}
    		return initFracError;
    	}
    	int i;
    	// Newton iteration on the four unknowns X[3], X[5], X[7] and X[10]. Every other species is
    	// rebuilt from these by remainder on each pass.
    	for (i = 0; i < 30; i++) {
    		
			//Determine Absolute Mole Fraction
    		remainder();
    		partialMat();
    		
    		//Convert the matrix and vector into the flat arrays used by simultd.
    		double[] simultDA = makeForSimult(AMATRIX);
    		double[] simultB = makeForSimultVector(EPS);
    		
    		SimultD sim = new SimultD();
    		sim = simultd(simultDA, simultB, 4);
    		
    		if (sim.iErr != 0) {
    			mediator.logMsg(Level.SEVERE, MATRIX_SOLVE_FAIL, i);
    			notes.add(MachLib.getMsg(MATRIX_SOLVE_FAIL, i));
    			return 8;
    		}
    		
    		EPS.setEntry(0, sim.b[0]);
    		EPS.setEntry(1, sim.b[1]);
    		EPS.setEntry(2, sim.b[2]);
    		EPS.setEntry(3, sim.b[3]);
    		
			//Testing for convergence
    		double error4 = Math.abs(EPS.getEntry(0)/X[3]);
    		double error6 = Math.abs(EPS.getEntry(1)/X[5]);
    		double error8 = Math.abs(EPS.getEntry(2)/X[7]);
    		double error11 = Math.abs(EPS.getEntry(3)/X[10]);
    		double error = Math.max(Math.max(error4, error6), Math.max(error8, error11));
    		double errorTolerance = 5E-4;
    		
    		if (error < errorTolerance) {
    			// X[11] is set only once convergence is reached, and it is left out of the four
    			// solved unknowns.
    			X[11] = 0.0444 * (humidComp.getC() + humidComp.getH()/4.0 - humidComp.getO()/2.0)/phi/ humidComp.getC() * (X[5] + X[9]);
    			break;
    			
    		} else {
    			//Revising the estimates of the mole fraction.
    			X[3] = Math.max(1E-30, X[3] + EPS.getEntry(0));
    			X[5] = Math.max(1E-30, X[5] + EPS.getEntry(1));
    			X[7] = Math.max(1E-30, X[7] + EPS.getEntry(2));
    			X[10] = Math.max(1E-30, X[10] + EPS.getEntry(3));
    		}
    	} // end for

    	// A break always leaves i below 30, so i equal to 30 means every pass ran without
    	// converging.
    	if (i >= 30) {
    		mediator.logMsg(Level.SEVERE, EQ_MOLE_FRAC_NOCONV_FAIL, t, p, phi);
    		notes.add("");
    		notes.add(MachLib.getMsg(EQ_MOLE_FRAC_NOCONV_FAIL, t, p, phi));
    		return 2;
    	}
    	
    	notes.add(MachLib.getMsg(SOLVE_DXT_VECTOR));
		// The matrix is rebuilt at the converged X before solving for the temperature derivatives.
		// Only the right-hand side changes, to the values from depsFill.
		partialMat();
    	depsFill();
    	
    	//Convert the matrix and vector into the flat arrays used by simultd.
    	double[] simultDA = makeForSimult(AMATRIX);
		double[] simultB = makeForSimultVector(EPS);
		
		SimultD sim = new SimultD();
		sim = simultd(simultDA, simultB, 4);
		
		//check for errors
		if (sim.iErr != 0) {
			mediator.logMsg(Level.SEVERE, DXT_VECTOR_FAIL);
			notes.add("");
			notes.add(MachLib.getMsg(DXT_VECTOR_FAIL));
			return 9;
		}
		
		//Store result from simultd back into EPS
		EPS.setEntry(0, sim.b[0]);
		EPS.setEntry(1, sim.b[1]);
		EPS.setEntry(2, sim.b[2]);
		EPS.setEntry(3, sim.b[3]);
		
    	//fill DXT section
    	fillDXT();
    	return 0;
    }
    
    
    
    
    /**
     * Copies exactly four entries whatever the dimension; the vector must have length 4.
     */
    private double[] makeForSimultVector(RealVector eps) {
		
		double returnVector[] = new double[eps.getDimension()] ;
		returnVector[0] = eps.getEntry(0);
		returnVector[1] = eps.getEntry(1);
		returnVector[2] = eps.getEntry(2);
		returnVector[3] = eps.getEntry(3);
		
		return returnVector;
	}



	/**
	 * Output is row-major: entry (r, c) goes to index 4*r + c. The matrix must be 4x4.
	 */
	private double[] makeForSimult(RealMatrix aMatrix) {
		
		double[] returnArray = new double[aMatrix.getRowDimension() * aMatrix.getColumnDimension()];
		//First row
		returnArray[0] = aMatrix.getEntry(0, 0);
		returnArray[1] = aMatrix.getEntry(0, 1);
		returnArray[2] = aMatrix.getEntry(0, 2);
		returnArray[3] = aMatrix.getEntry(0, 3);
		//Second row
		returnArray[4] = aMatrix.getEntry(1, 0);
		returnArray[5] = aMatrix.getEntry(1, 1);
		returnArray[6] = aMatrix.getEntry(1, 2);
		returnArray[7] = aMatrix.getEntry(1, 3);
		//Third row
		returnArray[8] = aMatrix.getEntry(2, 0);
		returnArray[9] = aMatrix.getEntry(2, 1);
		returnArray[10] = aMatrix.getEntry(2, 2);
		returnArray[11] = aMatrix.getEntry(2, 3);
		//Fourth row
		returnArray[12] = aMatrix.getEntry(3, 0);
		returnArray[13] = aMatrix.getEntry(3, 1);
		returnArray[14] = aMatrix.getEntry(3, 2);
		returnArray[15] = aMatrix.getEntry(3, 3);
		
		return returnArray;
	}



	/**
    * 
    * depsFill
    * 
    * Evaluates the DEPS section of the set of simultaneous equations (partial matrix) and
	* changes the sign of the vector. This method is used to find the array DXT.
    */
    private void depsFill() {
    	// Each y is the species fraction divided by its constant, so DCOEF*y is that species'
    	// change due only to the constant's temperature dependence.
    	double y0 = X[0] / COEF[0];
    	double y1 = X[1] / COEF[1];
    	double y2 = X[2] / COEF[2];
    	double y4 = X[4] / COEF[3];
    	double y6 = X[6] / COEF[4];
    	double y8 = X[8] / COEF[5];
    	double y9 = X[9] / COEF[6];
    	
    	double eps0 = DCOEF[0]*y0 + DCOEF[3]*y4 + 2.0*DCOEF[5] * y8 - D1 * DCOEF[6]*y9;
    	double eps1 = DCOEF[1] * y1 + DCOEF[3] * y4 + DCOEF[4] * y6 + DCOEF[5] * y8 + 2.0*DCOEF[6]*y9 - D2*DCOEF[6]*y9;
    	double eps2 = DCOEF[2] * y2 + DCOEF[4] * y6 - D3 * DCOEF[6] * y9;
    	double eps3 = DCOEF[0] * y0 + DCOEF[1] * y1 + DCOEF[2] * y2 + DCOEF[3] * y4 + DCOEF[4] * y6 + DCOEF[5] * y8 +
				DCOEF[6] * y9 + D4 * DCOEF[6] * y9;
    	
    	//Change the sign
    	EPS.setEntry(0, -eps0);
    	EPS.setEntry(1, -eps1);
    	EPS.setEntry(2, -eps2);
    	EPS.setEntry(3, -eps3);
    }
    
    /**
	 * fillDXT
	 * 
	 * fills the DXT vector which is used in calculations of specific heat and enthalpy.
	 * 
	 */
    private void fillDXT() {
    	notes.add("");
    	notes.add(MachLib.getMsg(CALC_DERIVATIVES_MOLE_FRAC_TEMP));
    	// EPS must hold the solution of the derivative solve at this point, not the Newton
    	// residuals.
    	DXT[3] = EPS.getEntry(0);
    	DXT[5] = EPS.getEntry(1);
    	DXT[7] = EPS.getEntry(2);
    	DXT[10] = EPS.getEntry(3);
    	// Each line is the temperature derivative of the matching expression in remainder, by the
    	// chain rule on both the fraction and the constant.
    	DXT[0] = COEF[0] / (2.0 * Math.sqrt(X[3])) * DXT[3] + DCOEF[0] * Math.sqrt(X[3]);
    	DXT[1] = COEF[1] / (2.0 * Math.sqrt(X[7])) * DXT[7] + DCOEF[1] * Math.sqrt(X[7]);
    	DXT[2] = COEF[2] / (2.0 * Math.sqrt(X[10])) * DXT[10] + DCOEF[2] * Math.sqrt(X[10]);
    	DXT[4] = COEF[3] / 2.0 * (Math.sqrt(X[7] / X[3]) * DXT[3] + Math.sqrt(X[3] / X[7]) * DXT[7]) + DCOEF[3] * Math.sqrt(X[3]*X[7]);
    	DXT[6] = COEF[4] / 2.0 * (Math.sqrt(X[10] / X[7]) * DXT[7] + Math.sqrt(X[7] / X[10]) * DXT[10]) + DCOEF[4] * Math.sqrt(X[7]*X[10]);
    	DXT[8] = COEF[5] * (Math.sqrt(X[7]) * DXT[3] + 0.5 * X[3] / Math.sqrt(X[7]) * DXT[7]) + DCOEF[5] * X[3] * Math.sqrt(X[7]);
    	DXT[9] = COEF[6] * (Math.sqrt(X[7]) * DXT[5] + 0.5 * X[5] / Math.sqrt(X[7]) * DXT[7]) + DCOEF[6] * X[5] * Math.sqrt(X[7]);	
    	DXT[11] = D4 * (DXT[5] + DXT[9]);
    }
    
    
    
    /** 
    * remainder
    * 
    * Calculates remaining mole fractions from the calculated equilibrium constants. Then calculates
	* the 4 remainders from the set of mole fractions.
    */
    private void remainder() {
    	notes.add("");
    	// These species follow from the equilibrium constants and the four unknowns. The square
    	// roots require X[3], X[7] and X[10] to be nonnegative.
    	X[0] = COEF[0] * Math.sqrt(X[3]);
    	X[1] = COEF[1] * Math.sqrt(X[7]);
    	X[2] = COEF[2] * Math.sqrt(X[10]);
    	X[4] = COEF[3] * Math.sqrt(X[3]*X[7]);
    	X[6] = COEF[4] * Math.sqrt(X[7]*X[10]);
    	X[8] = COEF[5] * X[3] * Math.sqrt(X[7]);
    	X[9] = COEF[6] * X[5] * Math.sqrt(X[7]);
    	// The first three residuals are element balances, each measured against carbon through
    	// X[5] + X[9].
    	double eps00 = X[0] + 2.0*X[3] + X[4] + 2.0*X[8] - humidComp.getH()/humidComp.getC()*(X[5]+X[9]);
    	double eps10 = X[1] + X[4] + X[5] + X[6] + 2.0*X[7] + X[8] +2.0 * X[9] - 2.0 * R/humidComp.getC() * (X[5]+X[9]);
    	double eps20 = X[2] + X[6] + 2.0 * X[10] - 2.0 * RP / humidComp.getC() * (X[5] + X[9]);
    	EPS.setEntry(0, eps00);
    	EPS.setEntry(1, eps10);
    	EPS.setEntry(2, eps20);
    	EPS.setEntry(3, 0.0);
    	
    	notes.add(MachLib.getMsg(BEGIN_ITERATION));
    	for (int i = 0; i < 12; i++) {
    		EPS.setEntry(3, EPS.getEntry(3) + X[i]);
    	}
    	
    	// The fourth residual requires the fractions to sum to 1, with the RPP term added.
    	double eps30 = EPS.getEntry(3) - 1.0 + RPP / humidComp.getC() * (X[5] + X[9]);
    	EPS.setEntry(3, eps30);
    	//Change the sign
    	for (int i = 0; i< 4; i++) {
    		EPS.setEntry(i, -EPS.getEntry(i));
    	}
    }
    
    
    
    /** 
    * initFrac
    * 
    * This method provides an initial solution to pass to other methods. The main part is obtaining a
	* solution for X[7], which is done using Newton's Method starting from an initial guess of X[7] = 1.
	* X13 is estimated from the composition depending on whether phi is above or below 1.
    *
    * @param phi
    * @return
    */
    private int initFrac(double phi) {
    	double x8 = Double.NaN;
    	notes.add("");
    	notes.add(MachLib.getMsg(BRANCH_ON_VALUE, "phi"));
    	notes.add("phi = " + phi);
    	notes.add(MachLib.getMsg(IS_VALUE_TOL, "phi", "<=", "1"));
    	double x13 = 0.0;
    	// The first guess of the total-moles factor depends on whether the mixture is lean (phi <=
    	// 1) or rich.
    	if (phi <= 1.0) {
	    	x13 = 1.0 / (humidComp.getH()/4.0 + R + RP + RPP);
	    	notes.add(MachLib.getMsg(YES_USE_EQUATION, "x13 = 1.0 / (humidity_cor_hydrogen_composition / 4.0 + R + RP + RPP)"));
	    	notes.add("x13 = 1.0 / (" + humidComp.getH() +" / 4.0 + "+ R + " + " + RP + " + " +RPP + ")");
	    	notes.add("x13 = " + x13);
    	} else {
    		x13 = 1.0 / (humidComp.getC() + humidComp.getH()/2.0 + RP + RPP);
    		notes.add(MachLib.getMsg(YES_USE_EQUATION, "x13 = 1.0 / (humidity_cor_carbon_composition + humidity_cor_hydrogen_composition / 2.0 + RP + RPP)"));
    		notes.add("x13 = 1.0 / (" + humidComp.getC() + " + " + humidComp.getH() + " / 2.0 + " + RP + " + " +RPP + ")");
    		notes.add("x13 = " + x13);
    	}
    	notes.add("");
    	double iteration = 0.0;
    	double fPrime = 0.0;
    	notes.add(MachLib.getMsg(USE_NEWTONS_METHOD));
    	double error = 0.0;
    	double tolerance = 1E-5;
    	// Newton starts from X[7] = 1 and is limited to 25 steps; reaching 25 returns 1.
    	X[7] = 1.0;
    	
		do {
			x8 = Math.sqrt(X[7]);
			fPrime = (2.0*COEF[6]*humidComp.getC()*x8 + humidComp.getC()) / (1 + COEF[6]*x8) +
					0.5 * COEF[5] * humidComp.getH()*x8 / (1.0 + COEF[5] * x8) + 2.0*X[7]/x13 - 2.0 * R;
	    	double depSDx8 =  COEF[6]* humidComp.getC()/(2.0*x8*Math.pow(1.0 + COEF[6]* x8, 2.0)) +
	    			COEF[5] * humidComp.getH()/(4.0*x8*Math.pow(1+COEF[5]*x8,2)) + 2.0 / x13;
	    	double deltaX8 = -(fPrime/depSDx8);
	    	error = Math.abs(deltaX8/X[7]);
	    	if (error < tolerance) {
	    		notes.add(MachLib.getMsg(VALUE_TOL, "error", "<", "1.0E-5"));
	    		break;
	    		
	    	} else {
	    		// The 1E-30 floor stops X[7] from going negative, which would make the square root
	    		// NaN.
	    		X[7] = Math.max(1.0E-30, X[7] + deltaX8);
	    		x8 = Math.sqrt(X[7]);
	    					
	    	}
			iteration++;
		} while (iteration < 25.0);
		if (iteration >= 25.0) {
			mediator.logMsg(Level.SEVERE, ITER_FAIL, iteration);
			notes.add(MachLib.getMsg(ITER_FAIL, iteration));
			return 1;
		}
		// x8 here is the square root of the last accepted X[7], since the loop breaks before
		// updating it.
		X[3] = 0.5 * humidComp.getH() * x13 / (1.0 + COEF[5]*x8);
		X[5] = humidComp.getC() * x13 / (1.0 + COEF[6]*x8);
		X[10] = RP * x13;
		return 0;
    }
    
    
    
    /**
    * partialMat
    * 
    * Fills the partial matrix used to evaluate the change in mole fractions in the simultaneous equations
	* to obtain the mole fraction estimates.
    */
    private void partialMat() {
    	// Entries are the partial derivatives of the residuals from remainder with respect to the
    	// four unknowns; each tXY names the species and the variable it is differentiated against.
    	double t14 = 0.5 * COEF[0]/ Math.sqrt(X[3]);
    	double t28 = 0.5 * COEF[1] / Math.sqrt(X[7]);
    	double t311 = 0.5 * COEF[2] / Math.sqrt(X[10]);
    	double t54 = 0.5 * COEF[3] * Math.sqrt(X[7] / X[3]);
    	double t58 = 0.5 * COEF[3] * Math.sqrt(X[3] / X[7]);
    	double t78 = 0.5 * COEF[4] * Math.sqrt(X[10] / X[7]);
    	double t711 = 0.5 * COEF[4] * Math.sqrt(X[7] / X[10]);
    	double t94 = COEF[5] * Math.sqrt(X[7]);
    	double t98 = 0.5 * COEF[5] * X[3] / Math.sqrt(X[7]);
    	double t106 = COEF[6] * Math.sqrt(X[7]);
    	double t108 = 0.5 * COEF[6] * X[5] / Math.sqrt(X[7]);
    	
    	double[] row0 = {t14 + 2.0 + t54 + 2.0 * t94, t54 + t94, 0.0, t14 + 1.0 + t54 + t94};
    	double[] row1 = {-D1 * (1 + t106), 1.0 + 2.0 * t106 - D2 * (1.0 + t106), -D3 * (1.0+t106), 1.0 + t106 + D4 * (1.0 + t106)};
    	double[] row2 = {t58+ 2.0*t98 - D1 * t108,  t28 + t58 + t78 + 2.0 + t98 + 2.0 * t108 - D2 * t108, t78 - D3 * t108, t28 + t58 + t78 + 1.0 + t98 + t108 + D4 * t108};
    	double[] row3 = {0.0, t711, t311 + t711 + 2.0, t311 + t711 + 1.0};
    	
    	AMATRIX.setRow(0, row0);
    	AMATRIX.setRow(1, row1);
    	AMATRIX.setRow(2, row2);
    	AMATRIX.setRow(3, row3);
    }
    
    
    
    /**
     * constants
     * 
     * Obtains the equilibrium constants and their partial derivatives with respect to temperature
	 * from the curve fit coefficients.
     *
     * @param t
     * @param p
     * @return
     */
    private int constants(double t, double p) {
    	double pCorr;
    	double tCorr;
    	
    	// Temperature goes to thousands of kelvin and pressure to atmospheres (101330 Pa). For
    	// example, t = 2000 and p = 202660 give 2.0 and 2.0.
    	tCorr = t / 1000;
    	pCorr = p / 101330.;
    	
    	//Check for error conditions
    	if (tCorr < 0) {
    		mediator.logMsg(Level.SEVERE, TEMP_RANGE_FAIL, t);
    		notes.add(MachLib.getMsg(TEMP_RANGE_FAIL, t));
    		return 3;
    		
    	} else if (pCorr < 0) {
    		mediator.logMsg(Level.SEVERE, PRESSURE_FAIL, pCorr);
    		notes.add(MachLib.getMsg(PRESSURE_FAIL, pCorr));
    		return 5;
    	}
    	
    	notes.add(MachLib.getMsg(DETERMINE_COEFF));
    	for (int i = 0; i < 7; i++) {
    		double cLog = A[i]*Math.log(tCorr) + B[i] / tCorr + C[i] + D[i] * tCorr + E[i] * tCorr * tCorr;
    		// Exponents above 152 are rejected before Math.pow. This happens inside the loop, so
    		// COEF may already be partly filled when it returns 7.
    		if (cLog > 152) {
    			mediator.logMsg(Level.SEVERE, CLOG_FAIL, cLog);
    			return 7;
    		}
    		double equilConst = Math.pow(10.0, cLog);
    		// Pressure dependence is folded into the constants. Entries 3 and 4 have none, 5 and 6
    		// are multiplied by sqrt(p), and the others are divided by it.
    		if (i == 3 || i ==4)
    			COEF[i] = equilConst;
    		else if (i == 5 || i == 6)
    			COEF[i] = equilConst * Math.sqrt(pCorr);
    		else
    			COEF[i] = equilConst / Math.sqrt(pCorr);
    	}
    	
    	for (int i = 0; i < 7; i++) {
    		// This is dK/dT = ln(10) * K * d(cLog)/d(tCorr) / 1000; the /1000 converts from tCorr
    		// back to kelvin. It uses COEF after its pressure scaling, so that scaling is not
    		// applied a second time.
    		double dkDt = Math.log(10.0) * COEF[i] / 1000.0*(A[i]/tCorr - B[i]/(tCorr* tCorr) + D[i] + 2.0*E[i] * tCorr);
    		if (i == 3 || i == 4)
    			DCOEF[i] = dkDt;
    		else if (i == 5 || i == 6)
    			DCOEF[i] = dkDt;
    		else 
    			DCOEF[i] = dkDt;
    	}
    	
    	return 0;
    }
    
    
    
    /**
     * humidCorr
     * 
     * Corrects the user's input hydrogen, oxygen, carbon and nitrogen content by accounting for humidity. The
	 * humidity is added to the total amount of hydrogen and oxygen.
     *
     * @param humid
     * @param phi
     * @return
     */
    private MachAverageComposition humidCorr(double humid, double phi) {
    	notes.add("");
		MachAverageComposition humidCorr = new MachAverageComposition();
		double alpha = 0;
		if (composition == null) {
			notes.add(MachLib.getMsg(NO_VALID_COMP));
			return null;
		} else {
			// alpha is the water brought in by humidity per unit of stoichiometric oxygen demand.
			// It adds 2 H and 1 O per unit. For example, humid 0.01, C 1, H 4, O 0 and phi 1 give
			// alpha of about 0.153.
			alpha = humid * 7.671 * (composition.getC() + (composition.getH() / 4.0 - composition.getO() / 2.0)) / phi;
			notes.add("alpha = " + alpha);
			humidCorr.setH(composition.getH() + 2.0 * alpha);
			humidCorr.setO(composition.getO() + alpha);
			humidCorr.setC(composition.getC());
			humidCorr.setN(composition.getN());
		}
		notes.add("humid_cor_hydrogen_composition = " + humidCorr.getH());
		notes.add("humid_cor_oxygen_composition = " + humidCorr.getO());
		notes.add("humid_cor_carbon_composition = " + humidCorr.getC());
		notes.add("humid_cor_nitrogen_composition = " + humidCorr.getN());
		return humidCorr;
    }
    
    
    
    /**
    * Simultd 
    * 
    * 	Gauss Reduction Method of solving a set of n simultaneous equations. The coefficient matrix is given
	* as a flat array of n * n values and the constants as an array of n values. In each step of the reduction
	* the largest value in the current column is used as pivot; if its absolute value is not greater than zero
	* the matrix is singular and an error is returned. After the reduction the unknowns are found by back
	* substitution. Both given arrays are modified during computation, and the constants array holds the
	* unknowns when the method returns.
     *
     * @param aGiven
     * @param bGiven
     * @param n
     * @return
     */
    private SimultD simultd(double[] aGiven, double[] bGiven, int n) {
    	// The pivot tolerance is 0, so only an exactly zero pivot column returns the error.
    	notes.add("");
    	double a = 0;
    	double b = 0;
    	double tol = 0;
    	SimultD sim = new SimultD();
    	sim.b = new double[n];
		sim.iErr = 0;
		// All indexing is 1-based and column-major: entry (row i, column j) is at index n*(j-1) +
		// i - 1. That is the transpose of the layout makeForSimult builds.
		int jj = -n;
		int iMax = 0;
		notes.add(MachLib.getMsg(SOLVING_LINEAR_EQUATIONS));
	    for (int j = 1; j <= n; j++) {
	    	int jy = j + 1;
	    	jj = jj + n + 1;
	    	a = 0.0;
	    	int iT = jj - j;
	    	// The largest magnitude on or below the diagonal in column j becomes the pivot, and
	    	// iMax is its row.
	    	for (int i = j; i <= n; i++) {
	    		int iJ = iT + i;
	    		if (Math.abs(a) < Math.abs(aGiven[iJ-1])) {
	    			a = aGiven[iJ-1];
	    			iMax = i;
	    		}
	    	}
	    	
	    	//Terminate processing if there is a zero in the first column
	    	if (Math.abs(a) <= tol) {
	    		mediator.logMsg(Level.SEVERE, SIMULTD_FAIL, a, tol);
	    		notes.add(MachLib.getMsg(SIMULTD_FAIL, a, tol));
	    		sim.iErr = 1;
	    		return sim;
	    	}
	    	
	    	//rearrange rows
	    	int i1 = j + n * (j - 2);
	    	iT = iMax - j;
	    	for (int k = j; k <= n; k++) {
	    		i1 += n;
	    		int i2 = i1 + iT;
	    		b = aGiven[i1-1];
	    		aGiven[i1 - 1] = aGiven[i2 - 1];
	    		aGiven[i2 - 1] = b;
	    		aGiven[i1 - 1] = aGiven[i1 - 1] / a;
	    	}
	    
	    	// The same swap is applied to the constants, and entry j is scaled by the pivot.
	    	b = bGiven[iMax - 1];
	    	bGiven[iMax - 1] = bGiven[j - 1];
	    	bGiven[j - 1] = b / a;
	    	if (j == n)
	    		break;
	    	
	    	//elimination
	    	
	    	int iQS = n * (j - 1);
	    	for (int iX = jy; iX <= n; iX++) {
	    		int iXJ = iQS + iX;
	    		iT = j - iX;
	    		for (int jX = jy; jX <= n; jX++) {
	    			int ixjx = n * (jX - 1) + iX;
	    			int jjx = ixjx + iT;
	    			aGiven[ixjx - 1] = aGiven[ixjx - 1] - aGiven[iXJ - 1] * aGiven[jjx - 1];
	    		}
	    		bGiven[iX - 1] = bGiven[iX - 1] - bGiven[j - 1] * aGiven[iXJ - 1];
	    	}
	    }
	    
	    //Calculation of unknowns
	    int nY = n - 1;
	    int iT = n * n;
	    // Back substitution runs from the last unknown upward; bGiven ends up holding the
	    // solution.
	    for (int j = 1; j <= nY; j++) {
	    	int iA = iT - j;
	    	int iB = n - j;
	    	int iC = n;
	    	for (int k = 1; k <= j; k++) {
	    		bGiven[iB - 1] = bGiven[iB -1] - aGiven[iA - 1] * bGiven[iC - 1];
	    		iA -= n;
	    		iC -= 1;
	    	}
	    	iC -= 1;
	    }
	    
	    //put the final value of b in
	    sim.b = bGiven;
     	return sim;
	}
    
    //Return Statements
   /**
    * getGAS
    * 
    *	Returns the list of gas species that are used in this class
    *
    * @return all gas species
    */
    public static String[] getGAS() {
    	// Returns the internal array itself, so a caller's change to it alters the species order
    	// used by mixProp.
    	return GAS;
    }
    
    /**
     * getX
     * 
     * Return the current list of gas species mole fractions
     *
     * @return the current list of gas species mole fractions.
     */
    public double[] getX() {
    	// Returns the live working array; its values change on the next CombustionProperties call.
    	return X;
    }
    
    @Data
    private class SimultD {
    	private double[] b;
    	private int iErr;
    }
    
    @Data
    public class ProdProp {
    	private Double h = null;
    	private Double r = null;
    	private Double cp = null;
    	private Double gamma = null;
    	private double iErr;
		 public Double getH() {
			 return h;
		 }
		 public Double getR() {
			 return r;
		 }
		 public Double getCp() {
			 return cp;
		 }
		 public Double getGamma() {
			 return gamma;
		 }
		 public double getIErr() {
			 return iErr;
		 }
		 public void setH(Double h) {
			this.h = h;
		 }
		 public void setR(Double r) {
			 this.r = r;
		 }
		 public void setCp(Double cp) {
			 this.cp = cp;
		 }
		 public void setGamma(Double gamma) {
			 this.gamma = gamma;
		 }
		 public void setIErr(double iErr) {
			 this.iErr = iErr;
		 }
    }
    
    @Data
    private class MixProp {
    	private Double h = null;
    	private Double r = null;
    	private Double cp = null;
    	private Double gamma = null;
    	private double iErr;
		 public Double getH() {
			 return h;
		 }
		 public Double getR() {
			 return r;
		 }
		 public Double getCp() {
			 return cp;
		 }
		 public Double getGamma() {
			 return gamma;
		 }
		 public double getIErr() {
			 return iErr;
		 }
		 public void setH(Double h) {
			this.h = h;
		 }
		 public void setR(Double r) {
			 this.r = r;
		 }
		 public void setCp(Double cp) {
			 this.cp = cp;
		 }
		 public void setGamma(Double gamma) {
			 this.gamma = gamma;
		 }
		 public void setIErr(double iErr) {
			 this.iErr = iErr;
		 }
    }
    

}
