package com.britenor.pam.calcs;

import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import lombok.Data;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

/**
  * Calculates the Air Flow Through Air Meter
**/

@I18NResourceBundle(baseName="PAMBundle")
public class GDrive {

	//z factor polynomial coefficients (temperature in deg Rankine)
	private static final double[] zFactorCoefficients = {  9.652404E-01,
			2.032596E-04, 
			-4.634980E-07, 
			4.842646E-10, 
			-1.929854E-13  };

	//Discharge coefficient polynomials (imeter = 6,7)
	private static final double[][] dischargeCoefficients = { {  0.99042924,
		-9.6663398E-08, 
		2.5037371E-13, 
		-2.4412684E-19, 
		8.1700166E-26  },
		{ 0.97794294, -2.2689721E-08, 9.2388624E-14, -1.0505433E-19,
			3.8393097E-26 }
	};

	// tabulated z factors, these override the polynomial at exactly these temperatures (deg Rankine)
	private static final double[][] valuesForZFactor = { {400.0, 0.9984367},
		{420.0 , 0.9987218},
		{440.0, 0.9989614},	
		{460.0 , 0.9991553},	
		{480.0 , 0.9993291},	
		{500.0 , 0.9994707},	
		{520.0 , 0.9995829},	
		{550.0 , 0.9997327},	
		{600.0 , 0.9999319},	
		{650.0 , 1.0000706},	
		{700.0 , 1.0001757},	
	};


	/**
	 * The bundle text documents ranges. The checks below enforce pBarom 27-33, Kelvin
	 * 273.15-TEMP_MAX, imeter 1-7 and ptinch in (0, 70].
	 */
	@I18NMessage("Invalid pBarom:{0} pBarom must be between 27 - 33")
	public static final String pBarom_error = "GDrive.pBarom.failure";

	@I18NMessage("Invalid Temperature:{0} Temperature must be between 273.15 - 333.15")
	public static final String temp_error= "GDrive.Temperature.failure";
	private static final double TEMP_MAX = 333.15;

	@I18NMessage("Invalid imeter:{0} imeter must be between 0 - 8")
	public static final String imeter_error = "GDrive.imeter.failure";

	@I18NMessage("Invalid ptinch:{0} ptinch must be between 0 - 70")
	public static final String ptinch_error = "GDrive.ptinch.failure";

	@I18NMessage("Reynolds Number out of Range (data still usable, may be suspect)")
	public static final String reynolds_error= "GDrive.Reynolds.warning";


	@I18NMessage("Discharge Coefficents Polynomial Failed to Converge")
	public static final String converge_error = "GDrive.Converge.failure";

	private static final double gamma = 1.401;  

	// v[i][0] - meter number
	// v[i][1] - pipe diameter, inches
	// v[i][2] - throat diameter, inches
	private static final double arr_imeter[][] = {{1.0, 9.800, 3.927},
		{2.0,9.804,3.927},
		{3.0,9.800,3.927},
		{4.0,12.260, 4.910},
		{5.0,12.265,4.910},
		{6.0,15.000,6.000},
		{7.0,15.000,6.000}
	};

	private static final int MAX_ITER = 1000;
	/**
	 * Converts Kelvin to Rankine
	 */
	private static double convert_temp( double tDEG_K )
	{
		// convert Deg Kelvin to Deg Rankine

		double tDEG_R = ( ( tDEG_K - 273.15 ) * 1.8 ) + 491.67;
		return(tDEG_R);
	}

	/**
	 * Inputs must already be in the units given below. If any check fails, the result carries only
	 * ierror, and q and re stay NaN. When several checks fail, the last failing check decides the
	 * code.
	 */
	public static GdriveProperties gdrive(double pBarom, double tDEG_K, int imeter , double ptinch,MachMediator mediator)
	{
		// input 
		// imeter - meter number 1 - 7
		// pBarom - barometric pressure, inches hg 
		// tDEG_K - air inlet temperature, K (deg kelvin)
		// ptinch - pressure drop across meter, inches h2o

		// output
		// q - mass air flow rate, lbm/sec 
		// re - reynolds number
		// cderr - % error on meter discharge coeff

		//Error Codes
		//  1 Invalid pBarom    
		//  2 Invalid Temperature (Kelvin)
		//  4 Invalid Meter Number
		//  5 Invalid ptinch  
		//  6 Reynolds Number Out of Range
		//  7 Discharge Coefficient series did not converge.
		int ierror = 0;

		double pthr,pratio,dthroat,dmax,beta,pi,cp,ekp,yi,dynvis,densai;
		double k,q,re,cd,cdi,cdf,cderr;
		int iter;
		double z;

		// Only meter numbers with a row in arr_imeter pass this check.
		if ((imeter < 1) || (imeter > 7)) {

			ierror = 4;		    			       				
			mediator.logMsg(Level.SEVERE, imeter_error,
					imeter);
		}

		//  Check of the input parameters
		//  Barometer Pressure check, inches hg
		if (( pBarom < 27.0) || (pBarom > 33.0)) {
			ierror = 1;
			mediator.logMsg(Level.SEVERE, pBarom_error,
					pBarom);
		}

		//  Temperature Check (Deg Kelvin)
		if (( tDEG_K < 273.15) || (tDEG_K > TEMP_MAX)) {			    						
			ierror = 2;
			mediator.logMsg(Level.SEVERE, temp_error,
					tDEG_K);
		}			

		//  Pressure Drop Cross Meter, inches h20
		if (( ptinch <= 0.0) || (ptinch > 70.0)) {
			ierror = 5;
			mediator.logMsg(Level.SEVERE, ptinch_error,
					ptinch);
		}

		GdriveProperties gdriveProperties = new GdriveProperties();
		gdriveProperties.setIerror(ierror);
		if (ierror != 0) {
			return gdriveProperties;
		}

		//     Calculate compressibility
		double tDEG_R = convert_temp(tDEG_K) ;

		PolynomialFunction polynomial =  new PolynomialFunction(zFactorCoefficients);

		//Tabulated value wins over the polynomial
		z = polynomial.value(tDEG_R);
		// Exact double equality, so a tabulated z is used only when the converted Rankine value
		// lands exactly on a table entry, e.g. 277.59 K gives 499.67 R, which matches nothing.
		for (double[] curr_tz : valuesForZFactor) {
			if (tDEG_R == curr_tz[0]) {
				z = curr_tz[1];
				break;
			}	
		}

		// convert pbarom, inches Hg to psia
		pi = pBarom * 3.37685 / 101.325 * 14.69594940039221;

		//cp/cv Interpolation
		if ((tDEG_K >= 215) && (tDEG_K <= 290)) {

			// The ratio steps down by 0.001 per band and ramps linearly over 5 K between bands.
			// For example, 292 K gives 1.401 - 2*0.0002 = 1.4006.
			cp = gamma;

		}else if ((tDEG_K > 290) && (tDEG_K < 295)) {

			cp = gamma - ((tDEG_K - 290) * 0.0002);

		}else if ((tDEG_K >= 295) && (tDEG_K <= 325)) {

			cp = 1.4;

		}else if ((tDEG_K > 325) && (tDEG_K < 330)) {

			cp =  1.4 -  ((tDEG_K - 325) * 0.0002);

		}	else if ((tDEG_K >= 330) && (tDEG_K <= 350)) {

			cp = 1.399;

		}else if ((tDEG_K > 350) && (tDEG_K <= 355)) {

			cp = 1.399  - ((tDEG_K - 350) * 0.0002);

		}else if ((tDEG_K > 355) && (tDEG_K <= 370)) {

			cp = 1.398;

		}else if ((tDEG_K > 370) && (tDEG_K < 375)) {

			cp = 1.398 - ((tDEG_K - 370) * 0.0002);

		}else if ((tDEG_K >= 375) && (tDEG_K <= 385)) {

			cp = 1.397;

		}else {

			cp = 1.397 - ((tDEG_K - 385) * 0.0002);

		}

		// locate users selected flow meter
		dmax = 0.0;
		dthroat = 0.0;
		for (double[] curr_imeter : arr_imeter) {
			if (imeter == curr_imeter[0]) {
				dmax = curr_imeter[1];
				dthroat = curr_imeter[2];
				break;
			}
		}
		beta = dthroat / dmax ;  
		// 1 inch of water is taken as 0.03602 psi, so 10 inH2O lowers the throat pressure by
		// 0.3602 psi.
		pthr = (-ptinch * 3.602*0.01) + pi ;  // pressure drop, inches h2o to psi

		// calc static pressure at throat
		pratio = pthr / pi ; 

		//     Calculate expansion factor yi
		ekp = 2.0 / cp ;
		// The expansion factor depends on pratio and beta only, so it is computed once outside the
		// cd iteration.
		yi = Math.pow(pratio, ekp) * (cp/(cp-1.0))
		* ((1.0 - Math.pow(pratio,((cp-1.0)/cp ))) / (1.0- pratio))
		* ((1.0 - Math.pow(beta, 4.0)) / (1.0 - Math.pow(beta, 4.0) * Math.pow(pratio, ekp)));
		yi = Math.sqrt(yi );

		//Model the viscosity (Sutherland)
		dynvis = ((145.8*Math.pow(tDEG_K,1.5))/(tDEG_K + 110.4)) * 5.6e-10;

		// ideal gas density, lbm/ft^3
		densai = 2.698825 * (pi * 1.0 / (z * tDEG_R));

		iter = 0;

		cd=0.90 ;
		cdi=.9;
		cdf = 0.0;
		cderr = 1.0;
		re = 0.0;
		q = 0.0;


		// Only meters 6 and 7 reuse polynomial for cd. For the others it still holds the z
		// polynomial and is not read again.
		if (imeter == 6) {	
			polynomial =  new PolynomialFunction(dischargeCoefficients[0]);
		}	

		if (imeter == 7) {	
			polynomial =  new PolynomialFunction(dischargeCoefficients[1]);
		}


		//     Calculation of the actual air mass flow rate through the meter
		//     This requires an iteration due to the Reynolds number
		//     dependency of the discharge coefficient

		do {

			// Infinite Loop protection

			if (iter++ > MAX_ITER){
				ierror = 7;
				mediator.logMsg(Level.SEVERE, converge_error);
				break;
			}

			// The flow is recomputed from the current cd each pass. The loop stops once cd changes
			// by no more than 0.01 percent between passes, starting from a guess of 0.90.
			k = 0.0997019 * cd * yi * dthroat * dthroat ;

			q = k * Math.sqrt((densai * ptinch)/(1.0 - beta*beta*beta*beta));

			//     Calculate Reynolds Number
			re = 4.0 * q / (Math.PI *  dthroat * dynvis ) ; 
			ierror = 0;

			//     select the necessary meter type

			//      log meter 1
			if (imeter == 1) {

				// Out of range only flags ierror 6 and keeps iterating. The result is still
				// returned, with a warning logged after the loop.
				if ((re < 85000) || (re > 860000))  ierror = 6;				

				if (re <= 240000) {

					cd = 1.0045 - (12.0/Math.sqrt(re));  
				}

				else {

					cd = 0.978 + (8.35e-9*re);
				}
			}

			//    log meter 2     			
			if (imeter == 2) {

				//     The reynolds number is less than 80,000 or greater than 900,000

				if((re < 80000) || (re > 900000)) ierror = 6; 	

				if (re <= 400000) {

					cd = 0.99067 - (8.33/Math.sqrt(re));
				} 

				else {

					cd = 0.9775;
				} 
			}


			//   log meter 3
			if (imeter == 3) {

				//     The reynolds number is less than 80,000 or greater than 900,000

				if((re < 80000) || (re > 900000)) ierror = 6;

				cd = 0.99650 - (12.0/Math.sqrt(re)); 

			} 

			//   mini-meter 1  
			else if (imeter == 4) {

				//     The reynolds number is less than 150,000 or greater than 1,130,000
				if ((re < 150000.0)  || (re > 1130000.0))  ierror = 6;

				if (re <= 494000) {

					cd = 0.9717 + (re * 3.5e-8);
				}

				else {

					cd = 0.988 + (re * 2.0e-9);
				}
			}

			//   mini-meter 2  
			else if (imeter == 5) {

				//     The reynolds number is less than 100,000 or greater than 1,160,000
				if ((re < 100000) || (re > 1160000)) ierror = 6;

				cd = 1.0013 - (9.5/Math.sqrt(re));

			}

			//   2" Meter     			
			else if (imeter == 6) {

				if((re < 279900) ||(re > 1293900)) ierror = 6;
				cd = polynomial.value(re);
			}				

			//   1.5" Meter     							
			else if (imeter == 7) {

				if((re < 279330) ||(re > 1288100))  ierror = 6;

				cd = polynomial.value(re);
			} 

			//     calculate the % error between current CD and last CD
			cdf = cd;
			// cdi seeds from the 0.9 guess on the first pass, so at least two passes run unless
			// the first cd is within 0.01% of 0.9.
			cderr = Math.abs( (cdi - cdf) / cdf * 100.0);
			cdi = cd;

		} 
		while(cderr > .01); 

		if (ierror == 6) {
			mediator.logMsg(Level.WARNING, reynolds_error);
		}

		gdriveProperties.setQ(q);
		gdriveProperties.setRe(re);
		gdriveProperties.setCderr(cderr);
		gdriveProperties.setIerror(ierror);
		return gdriveProperties;
	}

	/**
	 * Lombok generates accessors. The package-private constructor means only this package can
	 * create results.
	 */
	@Data
	public static class GdriveProperties {
		// output
		// q - mass air flow rate, lbm/sec 

		private double q = Double.NaN;

		// output
		// re - reynolds number
		private double re = Double.NaN;

		// output
		// cderr - % error on meter discharge coeff
		private double cderr = 0.0;

		private int ierror = 0;

		GdriveProperties() {		
		}
	}
}
