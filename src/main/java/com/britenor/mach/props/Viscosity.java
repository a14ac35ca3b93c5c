package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Dynamic viscosity computed from temperature.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class Viscosity {

   @I18NMessage("Temperature (Kelvin) = {0} is out of range")
   public static final String TEMP_RANGE_FAIL = "Visca.temp.failure";

   private static double B = 1.458E-6;
   private static double S = 110.5;

   /**
    * Compute dynamic viscosity from temperature.
    * 
    * @param TK Temperature (Kelvin)
    * @param mediator logging mediator
    * @return viscosity, or NaN for a negative temperature
    */
   public static double visca(double TK, MachMediator mediator) {

      /*
       * Check if within range
       */
      if (TK > 0.0) {
         // The form B*T^1.5/(S+T) is Sutherland's law with the given B and S.
         return (B * Math.sqrt(Math.pow(TK, 3)) / (S + TK));
      }
      // Zero temperature returns 0 without logging; only negative values are logged and give NaN.
      if (TK == 0.0) {
         return 0.0;
      }

      mediator.logMsg(Level.SEVERE, TEMP_RANGE_FAIL, TK);
      return Double.NaN;
   }
}
