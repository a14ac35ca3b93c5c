package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Coolant class for water based coolants.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class WaterCoolant extends Coolant {

   @I18NMessage("Temp:{0} is out of Range. Must be within 263 to 450 degrees K")
   public static final String ERR_WATER_TEMP = "WaterProp.Temperature.failure";

   /**
    * Polynomial coefficients for various properties, one row per temperature range:
    * 
    * <pre>
    * out = val[i][0] + val[i][1]*temp + val[i][2]*temp^2 + ... + val[i][n]*temp^n
    * </pre>
    * 
    * Temperatures are in deg C. The terms are organized in order of increasing power.<br/>
    * Specific heat is in units of J/(kg-K).
    */

   private static final double[][] RHO_COEFFICIENTS = {
         {0.999963317850113, 0.000019772609491, -0.000005921406219, 0.000000015741917},
         {1.01116446592275, -0.000344752927918, -0.000001726804455, -0.000000001059409},
         {0.914642857142855, 0.000592003571429, -0.00000421875}};

   private static final double[][] CP_COEFFICIENTS = {{2095.8, 7.286}, {4219.70284280996, -3.15053292061202,
         0.096325865044491, -0.001580581570124, 0.0000153236303360000, -0.0000000748816680, 0.000000000145661}};

   private static final double[][] H_COEFFICIENTS = {{0.0, 2095.8, 3.643}, {0, 4219.70284280996, -1.57526646030601,
         0.032108621681497, -0.000395145392531, 3.0647260671999996e-06, -1.2480278e-08, 2.0808714285714285e-11}};

   /**
    * Coefficients for thermal conductivity.<br/>
    * Conductivity is in units of W/(m*deg C).
    */
   private static final double[][] K_COEFFICIENTS = {{0.322085564480632, 0.001244489375888, -0.000005594068703}};

   /**
    * Coefficients for absolute viscosity.<br/>
    * Kinematic viscosity is derived as Absolute Viscosity/density.
    */
   private static final double[][] AVISC_COEFFICIENTS = {
         {1.78569246524408, -0.055615061330981, 0.000992474185638, -0.00000913510579300, 0.000000032719474},
         {0.643997595087622, -0.005175453086443, 0.0000171352435090, -0.0000000202144520}};

   /**
    * Constructor.
    * 
    * @param mediator (input) logging mediator
    * @param tempK (input) temperature in Kelvin
    */
   public WaterCoolant(MachMediator mediator, double tempK) {
      super(mediator, tempK);
   }

   /*
    * (non-Javadoc)
    * @see com.britenor.mach.props.Coolant#getCoolantType()
    */
   @Override
   public CoolantType getCoolantType() {
      return CoolantType.WATER;
   }

   /**
    * Compute properties.
    * 
    * @return coolant properties
    */
   @Override
   public CoolantProperties getProperties() {

      CoolantProperties props = new CoolantProperties();

      double tempK = getTemp().getK();

      // The range is checked in Kelvin before any polynomial is used. If it fails, only the error
      // is set and every property is left unset.
      if ((tempK < 263) || (tempK > 450)) {
         props.addError(CoolantProperties.PropertyError.TEMP_OUT_OF_RANGE);

         if (mediator != null) {
            mediator.logMsg(Level.SEVERE, ERR_WATER_TEMP, tempK);
         }

         return props;
      }

      Double rho = calcRho();
      Double aVisc = calcAvisc();

      props.setRho(rho);
      props.setCp(calcCp());
      props.setK(calcK());
      props.setAvisc(aVisc);
      if ((rho != null) && (aVisc != null)) {
         // kvisc is aVisc divided by rho, times 1000.
         props.setKvisc(aVisc / rho * 1000);
      }
      props.setPvap(VaporPressure.vapprop(tempK));
      props.setH(calcH());
      return props;
   }

   /**
    * Compute density from temperature.
    * 
    * @return density in kg/m^3
    */
   private Double calcRho() {
      double tempC = getTemp().getC();
      double[] coefficients;
      // There are three density ranges: up to 100 C, up to 200 C, and above 200 C. The polynomial
      // gives g/cm^3, hence the factor of 1000.
      if (tempC <= 100) {
         coefficients = RHO_COEFFICIENTS[0];
      } else if (tempC <= 200) {
         coefficients = RHO_COEFFICIENTS[1];
      } else {
         coefficients = RHO_COEFFICIENTS[2];
      }

      return evaulatePolynomial(tempC, coefficients) * 1000;

   }

   /**
    * Compute constant pressure specific heat from temperature.
    * 
    * @return heat in J/kg K
    */
   private Double calcCp() {
      double tempC = getTemp().getC();
      double[] coefficients;

      // Cp has no range that fits 170 to 176.85 C, which is allowed by the Kelvin check, so there
      // null is returned and stored.
      if ((-40 <= tempC) && (tempC < 0)) {
         coefficients = CP_COEFFICIENTS[0];
      } else if ((0 <= tempC) && (tempC <= 170)) {
         coefficients = CP_COEFFICIENTS[1];
      } else {
         return null;
      }

      return evaulatePolynomial(tempC, coefficients);

   }

   /**
    * Calculate Enthalpy of water coolant from temperature.
    * 
    * @return enthalpy in J/kg
    */
   private Double calcH() {
      double tempC = getTemp().getC();
      double[] coefficients;

      if ((-40 <= tempC) && (tempC < 0)) {
         coefficients = H_COEFFICIENTS[0];
      } else if ((0 <= tempC) && (tempC <= 170)) {
         // The H rows are the term-by-term integrals of the CP rows, for example 7.286/2 = 3.643.
         // This gives enthalpy zero at 0 C, with no constant term.
         coefficients = H_COEFFICIENTS[1];
      } else {
         return null;
      }

      return evaulatePolynomial(tempC, coefficients);

   }

   /**
    * Compute thermal conductivity.
    * 
    * @return thermal conductivity
    */
   private Double calcK() {
      // The polynomial result is divided by .578 after the one range is evaluated.
      return evaulatePolynomial(getTemp().getC(), K_COEFFICIENTS[0]) / .578;
   }

   /**
    * Compute absolute viscosity.
    * 
    * @return absolute viscosity
    */
   private Double calcAvisc() {

      double tempC = getTemp().getC();
      double[] coefficients;

      if (tempC <= 100) {
         coefficients = AVISC_COEFFICIENTS[0];
      } else {
         coefficients = AVISC_COEFFICIENTS[1];
      }

      // Switches at 100 C. The polynomial result is divided by 100 to give the absolute viscosity.
      return evaulatePolynomial(tempC, coefficients) / 100;
   }

}
