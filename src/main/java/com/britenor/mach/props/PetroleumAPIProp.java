/*
 * Estimates density, specific heat, enthalpy and thermal conductivity of a petroleum fluid from
 * its API gravity and a Kelvin temperature. When either input is out of range, the method logs a
 * severe message through the mediator and returns only an error code. Otherwise it converts the
 * temperature to Fahrenheit, derives specific gravity, evaluates fixed correlations and scales
 * each result by a constant factor.
 */
package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import lombok.Data;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

// Degrees API only correlation for Fluids
@I18NResourceBundle(baseName = "MachBundle")
public class PetroleumAPIProp {

    @I18NMessage("Fatal error: Temperature {0} Kelvin falls outside of range")
    public final static String TEMP_RANGE_FAIL = "PtrlmCorr.error1.failure";
    @I18NMessage("Fatal error: API Gravity {0} Degrees falls outside of range")
    public final static String API_RANGE_FAIL = "PtrlmCorr.error2.failure";
    @I18NMessage("Fatal error: Temperature {0} Kelvin and API Gravity {1} Degrees falls outside of range")
    public final static String TEMP_API_RANGE_FAIL = "PtrlmCorr.error3.failure";

    /**
     * Coefficients are in ascending powers of API gravity, as PolynomialFunction expects, and give
     * the expansion factor at 60 °F.
     */
    private static double[] ABETA ={0.000270888, 4.59263e-6, 1.95227e-8};
    private static double[] ACP ={0.388, 0.00045};
    private static double[] AK= {0.06365, -0.000019,0.000475,-0.000000125};
    private static double RHOH2O60F = 999.014;
    private double convertK(double givenK) {
        return givenK * 1.730734667;
    }
    private double convertCp(double givenCp) {
        return givenCp * 4186.8;
    }
    private double convertH(double givenH) {
        return givenH * 2326;
    }
    private double convertKtoF(double kelvin) {
        return ((kelvin - 273.15) * (9.0 / 5.0)) + 32;
    }
    public PetroleumAPIProperties PetroleumAPIProperties(double api, double t,
            MachMediator mediator){
        PetroleumAPIProperties ptrl = new PetroleumAPIProperties();
        // Comparisons are strict, so 233.15 K, 477.59 K, API 10 and API 50 are all accepted. When
        // both inputs are out of range, the combined code 3 wins over codes 1 and 2.
        if((t> 477.59) || (t< 233.15)){
            if((api> 50)||(api< 10)){
                ptrl.setIer(3);
                mediator.logMsg(Level.SEVERE, TEMP_API_RANGE_FAIL, new Object[]{t, api});
                return ptrl;
            }
            else{
                ptrl.setIer(1);
                mediator.logMsg(Level.SEVERE, TEMP_RANGE_FAIL, new Object[]{t});
                return ptrl;
            }
        }
        else if((api> 50)||(api< 10)){
                ptrl.setIer(2);
                mediator.logMsg(Level.SEVERE, API_RANGE_FAIL, new Object[]{api});
                return ptrl;
            }
        else{
            double tf = convertKtoF(t);
            // For API 30, SG is 141.5 / 161.5, about 0.876, so the density at 60 °F is about 875
            // kg/m³.
            double SG6060F = 141.5/(api + 131.5);
            PolynomialFunction poly = new PolynomialFunction(ABETA);
            double BETA60F= poly.value(api);
            double RHO60F= SG6060F* RHOH2O60F;
            ptrl.setRho(RHO60F * (1-BETA60F*(tf-60)));
            ptrl.setCp(convertCp((ACP[0]+ACP[1]*tf)/Math.sqrt(SG6060F)));
            double tref = 32.0;
            // Enthalpy is the integral of the cp expression from 32 °F to tf, so it is zero at 32
            // °F.
            ptrl.setH(convertH((ACP[0]*(tf-tref)+ACP[1]/2.0*(Math.pow(tf, 2)-Math.pow(tref, 2)))/Math.sqrt(SG6060F)));
            ptrl.setK(convertK(AK[0] + AK[1]*tf + AK[2]*api + AK[3]*(tf*api)));
            return ptrl;
        }  
    }
            
    /**
     * The properties stay null unless both range checks pass. ier keeps its default 0 on success.
     */
    @Data
    public class PetroleumAPIProperties {
        private Double rho = null;
        private Double cp = null;
        private Double h = null;
        private Double k = null;
        private double ier;
        PetroleumAPIProperties() {}
    }
    
}
