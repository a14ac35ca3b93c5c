package com.britenor.mach.props;

/**
 * Utility class to approximate the vapor pressure of water.
 */
public class VaporPressure {

   private static final double TRIPLE_POINT = 273.16; /*
                                                       * Triple Point of Water in Kelvin for computing vapor pressure
                                                       */

   /**
    * Compute approximate vapor pressure of water given temperature.
    * 
    * @param tk (input) water temperature in kelvin
    * @return vapor pressure in Pa
    */
   public static double vapprop(double tk) {
      double logVaporPressure; /* log10 of the vapor pressure */
      double vaporPressure; /* Estimated vapor pressure in Pa */

      /*
       * Check the input condition
       */
      if (tk <= 0.0) { /*
                        * something went wrong. all temperatures must be >0
                        */
         return 0.0;
      }

      else if (tk >= TRIPLE_POINT) { /*
                                      * approximation for T>=273.16 K (0.01 C)
                                      */
         logVaporPressure =
               10.79574 * (1.0 - TRIPLE_POINT / tk) - 5.028 * Math.log10(tk / TRIPLE_POINT) + 0.000150475
                     * (1.0 - Math.pow(10.0, -8.2969 * (tk / TRIPLE_POINT - 1.0))) + 0.00042873
                     * (Math.pow(10.0, 4.76955 * (1.0 - TRIPLE_POINT / tk)) - 1.0) + 2.7861398;
         // The constant 2.7861398 is log10 of the pressure at the triple point, so both branches
         // give the same value at 273.16 K, where every other term is zero.
         vaporPressure = Math.pow(10.0, logVaporPressure);
      }

      else { /*
              * approximation for T<273.16 K (0.01 C)
              */
         logVaporPressure =
               -9.096853 * ((TRIPLE_POINT / tk) - 1.0) - 3.566506 * Math.log10(TRIPLE_POINT / tk) + 0.876812
                     * (1.0 - tk / TRIPLE_POINT) + 2.7861398;
         vaporPressure = Math.pow(10.0, logVaporPressure);
      }

      return (vaporPressure);
   }
}
