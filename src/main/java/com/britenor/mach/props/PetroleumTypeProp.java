/*
 * Derives properties and viscosity for a fixed set of named petroleum fluids at a Kelvin
 * temperature. Each enum code carries a viscosity coefficient pair, a minimum temperature, an API
 * gravity and, for diesels, average composition. ptrlmProp delegates density, cp, enthalpy and
 * conductivity to PetroleumAPIProp using the code's API gravity, then computes viscosity itself.
 * ier is 0 on success, -1 below the code's minimum (results still computed), and 1 on fatal
 * failure with null properties.
 */
package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import lombok.Data;
import lombok.experimental.Accessors;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

@I18NResourceBundle(baseName = "MachBundle")
public class PetroleumTypeProp{
    @I18NMessage("Fatal Error: Temperature {0} Kelvin falls outside of range given for petroleum fluid.")
    public final static String TEMP_FAIL_MSG = "PtrlmProp.temp.failure";
    @I18NMessage("Warning: Temperature {0} Kelvin is below range for Code {1}")
    public final static String TEMP_WARN_MSG = "PtrlmProp.temp.warning";
 
    

    private static double[] AKVISC ={-0.7487, -3.2950, 0.6119, -0.3193};
    /**
     * The polynomial is built once and shared by every call. Its coefficients are in ascending
     * powers of the viscosity estimate.
     */
    private static PolynomialFunction POLY = new PolynomialFunction(AKVISC);
    
    private static double TMIN = 233.15;
    private static double TMAX = 477.59;

    

    public static enum LCode {
       
        /**
         * The eight-argument constructor takes composition in the order C, H, N, O, so DIESEL_1
         * has averageC 18 and averageH 36. Oil codes keep zero composition.
         */
        DIESEL_1(238.71,9.861934,4.116184,42,18,36,0,0),
        DIESEL_2(238.71,10.29741,4.233123,35,18,36,0,0),
        OIL_15W40(313.15,7.708099,2.968997,27.64),
        OIL_10W(313.15,9.708094,3.809132,30.00),
        OIL_30W(313.15,8.77669,3.396838,23.70);
        private double tMinV,coefA,coefB,api,averageH,averageO,averageN,averageC; 
        
        LCode(double tMinV, double coefA, double coefB, double api){
            this.tMinV = tMinV;
            this.coefA = coefA;
            this.coefB = coefB;
            this.api = api;
        }
        LCode(double tMinV, double coefA, double coefB, double api,
                double averageC, double averageH, double averageN, double averageO){
            this.tMinV = tMinV;
            this.coefA = coefA;
            this.coefB = coefB;
            this.api = api;
            this.averageC = averageC;
            this.averageH = averageH;
            this.averageN = averageN;
            this.averageO = averageO;
        }
           
    }


    public PetroleumTypeProperties ptrlmProp(LCode fluidType, double t,
            MachMediator mediator) {
        PetroleumTypeProperties ptrl = new PetroleumTypeProperties();
        // Composition is copied before the range checks, so diesel results keep it even when ier
        // is 1. Other codes leave it null.
        if((fluidType ==  LCode.DIESEL_1)||(fluidType ==  LCode.DIESEL_2)){
            ptrl.setAverageC(fluidType.averageC);
            ptrl.setAverageH(fluidType.averageH);
            ptrl.setAverageN(fluidType.averageN);
            ptrl.setAverageO(fluidType.averageO);
        }
        if((t> TMAX)||(t< TMIN)) {
            ptrl.setIer(1);
            mediator.logMsg(Level.SEVERE, TEMP_FAIL_MSG, new Object[]{t});
            return ptrl;
        }
        ptrl.setIer(0);
        if (t < fluidType.tMinV) {
            mediator.logMsg(Level.WARNING, TEMP_WARN_MSG, new Object[]{t, fluidType.name()});
            ptrl.setIer(-1);
        }
        
        // Populating The rho, cp, h, k of petroleum type fluid
        PetroleumAPIProp ptrL = new PetroleumAPIProp();
        PetroleumAPIProp.PetroleumAPIProperties pCorr = ptrL
                .PetroleumAPIProperties(fluidType.api, t, mediator);
        // Any positive code from the correlation becomes 1, overriding a -1 warning, and is logged
        // with the temperature message.
        if(pCorr.getIer()>0){
            ptrl.setIer(1);
            mediator.logMsg(Level.SEVERE, TEMP_FAIL_MSG, new Object[]{t});
            return ptrl;
        }

        ptrl.setRho(pCorr.getRho());
        ptrl.setCp(pCorr.getCp());
        ptrl.setH(pCorr.getH());
        ptrl.setK(pCorr.getK());
        // Use Kinematic Viscosity to calculate Dynamic Viscosity
        double kViscA = Math.pow(10, Math.pow(10,
                (fluidType.coefA - fluidType.coefB * Math.log10(t))))- 0.7;
        // Temporary value to calculate KVisc
        double kViscaB = Math.exp(POLY.value(kViscA));
        
        // kViscA inverts log10(log10(v + 0.7)) = A - B·log10(T), and the exponential of the cubic
        // is subtracted as a small correction. For DIESEL_1 at 300 K, kViscA is about 2.21 and the
        // correction about 0.0002, so kVisc is about 0.0221.
        ptrl.setKVisc((kViscA-kViscaB)/100);
                                
        // With the diesel example above, density is multiplied by about 2.2e-5.
        ptrl.setAVisc(ptrl.getRho()*ptrl.getKVisc()/1000);
        
        
                
        return ptrl;
    }
    
        
        
        

    @Data @Accessors
    public class PetroleumTypeProperties {
        private Double averageC;
        private Double averageH;
        private Double averageO;
        private Double averageN;
        
        private Double rho = null;
        private Double cp = null;
        private Double h = null;
        private Double aVisc = null;
        private Double kVisc = null;
        private Double k = null;
        private double ier;
        PetroleumTypeProperties() {}
    }

}
