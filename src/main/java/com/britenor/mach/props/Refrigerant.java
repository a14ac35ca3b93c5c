package com.britenor.mach.props;

import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Class providing reference data for a refrigerant. All interpolations are of the form
 * y=f(x[i],yval) where x[] is a vector of independent variables. All attempts to interpolate data will
 * populate a notes list with information about out of range data.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class Refrigerant {

   @I18NMessage("IO error reading refrigerant file: {0}")
   public static final String IO_ERROR = "Refrigerant.ioError";
   @I18NMessage("entropy")
   public static final String ENTROPY = "entropy";
   @I18NMessage("pressure")
   public static final String PRESSURE = "pressure";
   @I18NMessage("temperature")
   public static final String TEMPERATURE = "temperature";
   @I18NMessage("enthalpy from entropy, pressure")
   public static final String ENTH_E_P = "ENTH_E_P";
   @I18NMessage("enthalpy from temperature, pressure")
   public static final String ENTH_T_P = "ENTH_T_P";
   @I18NMessage("density from temperature, pressure")
   public static final String RHO_T_P = "RHO_T_P";
   @I18NMessage("saturation pressure from temperature")
   public static final String PSAT_T = "PSAT_T";
   @I18NMessage("saturation temperature from pressure")
   public static final String TSAT_P = "TSAT_P";
   @I18NMessage("entropy from temperature, pressure")
   public static final String ENTRO_T_P = "ENTRO_T_P";
   @I18NMessage("{0} value below {1} interpolation range: ${2}")
   public static final String INTERP_BELOW = "INTERP_BELOW";
   @I18NMessage("{0} value above {1} interpolation range: ${2}")
   public static final String INTERP_ABOVE = "INTERP_ABOVE";
   @I18NMessage("Bad line: {0}")
   public static final String BAD_LINE = "BAD_LINE";
   @I18NMessage("Bad saturation line: {0}: Wrong number of tokens")
   public static final String BAD_SATURATION_LINE = "BAD_SATURATION_LINE";
   @I18NMessage("Bad saturation temperature value: {0}")
   public static final String BAD_SATURATION_TEMP = "BAD_SATURATION_TEMP";
   @I18NMessage("Saturation temperature pressures are not monotonic: {0} {1}")
   public static final String BAD_SATURATION_MONO = "BAD_SATURATION_MONO";

   /**
    * Each table is loaded once on first use and kept; there is no locking, so two threads may both
    * load it on first use.
    */
   private BivariateData enthalpyPS;
   private BivariateData enthalpyTP;
   private BivariateData entropy;
   private double[][] saturationPressures;
   private double[][] saturationTemperatures;

   /**
    * Class to store data for bivariate interpolation.
    */
   private static class BivariateData {
      double[] x;
      double[] y;
      double[][] z;
      int[] rowLengths;
   }

   /**
    * Get enthalpy from entropy and pressure.
    * 
    * @param entropy J/kg-K
    * @param pressure Pa
    * @param notes set of error messages
    * @return Enthalpy in J/kg
    */
   public Double getEnthalpyPS(double entropy, double pressure, List<String> notes) {
      if (enthalpyPS == null) {
         // The entropy axis is not converted, so the table is read with temperatureData false;
         // only the temperature tables add 273.15.
         enthalpyPS = inputBivariateData("enthalpy_ps.dat", false);
      }
      return doubleInterpolate(entropy, pressure, enthalpyPS, MachLib.getMsg(ENTH_E_P), MachLib.getMsg(ENTROPY),
                  MachLib.getMsg(PRESSURE), notes);
   }

   /**
    * Get enthalpy from temperature and pressure.
    * 
    * @param temperature K
    * @param pressure Pa
    * @param notes set of error messages
    * @return Enthalpy in J/kg
    */
   public Double getEnthalpyTP(double temperature, double pressure, List<String> notes) {
      if (enthalpyTP == null) {
         enthalpyTP = inputBivariateData("enthalpy_tp.dat", true);
      }
      return doubleInterpolate(temperature, pressure, enthalpyTP, MachLib.getMsg(ENTH_T_P),
                  MachLib.getMsg(TEMPERATURE), MachLib.getMsg(PRESSURE), notes);
   }

   /**
    * Interpolate in bivariate data.
    * 
    * @param x independent value 1
    * @param y independent value 2
    * @param bd independent data
    * @param label label for data being interpolated
    * @param xLabel label for variable 1
    * @param yLabel label for variable 2
    * @param notes set of error messages
    * @return interpolated value
    */
   private Double doubleInterpolate(double x, double y, BivariateData bd, String label, String xLabel, String yLabel,
         List<String> notes) {

      // check for out of range data
      if (y < bd.y[0]) {
         // Out of range input adds a note and returns null, not an extrapolated value; callers
         // must check for null.
         notes.add(MachLib.getMsg(INTERP_BELOW, yLabel, label, y));
         return null;
      }
      if (y > bd.y[bd.y.length - 1]) {
         notes.add(MachLib.getMsg(INTERP_ABOVE, yLabel, label, y));
         return null;
      }
      if (x < bd.x[0]) {
         notes.add(MachLib.getMsg(INTERP_BELOW, xLabel, label, x));
         return null;
      }
      if (x > bd.x[bd.x.length - 1]) {
         notes.add(MachLib.getMsg(INTERP_ABOVE, xLabel, label, x));
         return null;
      }

      // find x array position
      int ix;
      // Leaves ix at the lower grid index of the cell holding x. An x equal to the last grid value
      // uses the last cell, so ix + 1 below stays within the array.
      for (ix = 1; ix < bd.x.length - 1; ix++) {
         if (x < bd.x[ix]) {
            break;
         }
      }
      ix--;

      // find y array position
      int iy;
      for (iy = 1; iy < bd.y.length; iy++) {
         if (y < bd.y[iy]) {
            break;
         }
      }
      // Same search on y: iy is the lower edge of the cell, so the cell spans bd.y[iy] to bd.y[iy
      // + 1].
      iy--;

      // check that the x,y combination has data (not past edge of matrix)
      if (iy + 1 + 1 >= bd.rowLengths[ix + 1]) {
         notes.add(MachLib.getMsg(INTERP_ABOVE, yLabel, label, y));
         return null;
      }

      // compute Y interpolated values for top and bottom and interpolate between them
      double[] interpx = new double[2];
      interpx[0] = bd.y[iy];
      interpx[1] = bd.y[iy + 1];
      double[] interpy = new double[2];
      // First interpolate along y on the two bracketing rows, then along x between those two
      // results.
      interpy[0] = bd.z[ix][iy];
      interpy[1] = bd.z[ix][iy + 1];
      // The result is unboxed to a double. Since y is already in range this returns a value here,
      // not null.
      double x1 = linearInterpolate(y, interpx, interpy, label, yLabel, notes);
      interpy[0] = bd.z[ix + 1][iy];
      interpy[1] = bd.z[ix + 1][iy + 1];
      double x2 = linearInterpolate(y, interpx, interpy, label, yLabel, notes);

      // interpolate in x
      interpx[0] = bd.x[ix];
      interpx[1] = bd.x[ix + 1];
      interpy[0] = x1;
      interpy[1] = x2;
      return linearInterpolate(x, interpx, interpy, label, xLabel, notes);
   }

   /**
    * Get entropy from temperature and pressure.
    * 
    * @param temperature K
    * @param pressure Pa
    * @param notes set of error messages
    * @return entropy in joules per kg-K
    */
   public Double getEntropy(double temperature, double pressure, List<String> notes) {
      if (entropy == null) {
         entropy = inputBivariateData("entropy_tp.dat", true);
      }
      return doubleInterpolate(temperature, pressure, entropy, MachLib.getMsg(ENTRO_T_P),
                  MachLib.getMsg(TEMPERATURE), MachLib.getMsg(PRESSURE), notes);
   }

   /**
    * Get density from temperature and pressure.
    * 
    * @param temperature (input) K
    * @param pressure (input) Pa
    * @param notes (output) set of informational messages
    * @return (output) density in kg/m3
    */
   public Double getDensity(double temperature, double pressure, List<String> notes) {
      // Unlike the other getters, density is read from the file again on every call and not
      // cached.
      BivariateData density = inputBivariateData("density.dat", true);
      return doubleInterpolate(temperature, pressure, density, MachLib.getMsg(RHO_T_P), MachLib.getMsg(TEMPERATURE),
                  MachLib.getMsg(PRESSURE), notes);
   }

   /**
    * Read in bivariate table data.
    * 
    * @param fileName file containing data
    * @param temperatureData true if data is in terms of temperature (converted from C to K)
    * @return bivariate data
    */
   private BivariateData inputBivariateData(String fileName, boolean temperatureData) {
      BivariateData bvd = null;
      try {
         // An IOException is printed and rethrown as a MachRuntimeException naming the file.
         bvd = inputBivariateDataImpl(fileName, temperatureData);
      } catch (IOException e) {
         e.printStackTrace();
         throw new MachRuntimeException(MachLib.getMsg(IO_ERROR, fileName), e);
      }
      return bvd;
   }

   /**
    * Implementation of inputBivariateData.
    */
   private BivariateData inputBivariateDataImpl(String fileName, boolean temperatureData) throws IOException {

      // read all data into memory
      BivariateData bvd = new BivariateData();
      List<String> lines = getAllLines(fileName);

      // remove data header lines
      lines.remove(0);
      lines.remove(0);

      // read 1st row (Y values)
      String pressureLine = lines.get(0);
      lines.remove(0);
      // The row is trimmed before splitting, so leading spaces make no empty first token. Data
      // rows below are not trimmed, so a leading space there would break parsing with BAD_LINE.
      String[] tokens = pressureLine.trim().split(" +");
      double[] y = new double[tokens.length];
      bvd.y = y;
      for (int i = 0; i < tokens.length; i++) {
         try {
            y[i] = Double.parseDouble(tokens[i]);
         } catch (NumberFormatException e) {
            throw new IOException("Bad pressure value: " + tokens[i] + " " + pressureLine);
         }
      }
      lines.remove(0);
      lines.remove(0);

      // read in X values and Z values
      double[] x = new double[lines.size()];
      bvd.x = x;
      // z is sized to the header width. A data row with more values than the header overflows with
      // an ArrayIndexOutOfBoundsException, not an IOException.
      double[][] z = new double[lines.size()][y.length];
      bvd.z = z;
      bvd.rowLengths = new int[lines.size()];
      for (int row = 0; row < lines.size(); row++) {
         tokens = lines.get(row).split(" +");
         bvd.rowLengths[row] = tokens.length;
         try {
            x[row] = Double.parseDouble(tokens[0]);
            if (temperatureData) {
               // The x column is in Celsius and is converted to Kelvin, for example 25 becomes
               // 298.15.
               x[row] += 273.15;
            }
            for (int j = 1; j < tokens.length; j++) {
               // Column j of the file holds the z value for bd.y[j - 1], because token 0 is the x
               // value.
               z[row][j - 1] = Double.parseDouble(tokens[j]);
            }
         } catch (NumberFormatException e) {
            throw new IOException(MachLib.getMsg(BAD_LINE, lines.get(row)));
         }
      }

      return bvd;
   }

   /**
    * Get saturation (phase-change) pressure from temperature.
    * 
    * @param temperature K
    * @param notes list of informational messages
    * @return pressure in Pa
    */
   public Double getSaturationPressure(double temperature, List<String> notes) {
      if (saturationPressures == null) {
         saturationPressures = inputSaturationData(true, "saturation_pressure.dat");
      }
      return linearInterpolate(temperature, saturationPressures[0], saturationPressures[1], MachLib.getMsg(PSAT_T),
                  MachLib.getMsg(TEMPERATURE), notes);
   }

   /**
    * Get saturation (phase-change) temperature from pressure.
    * 
    * @param pressure Pa
    * @param notes list of informational messages
    * @return temperature in K
    */
   public Double getSaturationTemperature(double pressure, List<String> notes) {
      if (saturationTemperatures == null) {
         saturationTemperatures = inputSaturationData(false, "saturation_temperature.dat");
      }
      return linearInterpolate(pressure, saturationTemperatures[0], saturationTemperatures[1],
                  MachLib.getMsg(TSAT_P), MachLib.getMsg(PRESSURE), notes);
   }

   /**
    * Read in saturation data.
    * 
    * @param temperatureData true if data is in terms of temperature (converted to K)
    * @param fileName name of file to read
    * @return saturation data (x,z) independent data on first index
    */
   private double[][] inputSaturationData(boolean temperatureData, String fileName) {
      double[][] sat = null;
      try {
         sat = inputSaturationDataImpl(temperatureData, fileName);
      } catch (IOException e) {
         e.printStackTrace();
         throw new MachRuntimeException(MachLib.getMsg(IO_ERROR, fileName), e);
      }
      return sat;
   }

   /**
    * Implementation of inputSaturationData.
    */
   private double[][] inputSaturationDataImpl(boolean temperatureData, String fileName) throws IOException {

      // read all data into memory, remove header lines
      List<String> lines = getAllLines(fileName);
      // Drops the two header lines; every remaining line must be a pair "x value".
      lines.remove(0);
      lines.remove(0);

      // extract data
      double[][] saturationData = new double[2][lines.size()];
      for (int i = 0; i < lines.size(); i++) {
         String line = lines.get(i);
         String[] tokens = line.split(" +");
         if (tokens.length != 2) {
            throw new IOException("Bad saturation line: " + line + ": Wrong number of tokens");
         }
         try {
            saturationData[0][i] = Double.parseDouble(tokens[0]);
            if (temperatureData) {
               // Only the temperature column is shifted to Kelvin: column 0 when temperature is
               // the input, column 1 when it is the output.
               saturationData[0][i] = saturationData[0][i] + 273.15;
            }
            saturationData[1][i] = Double.parseDouble(tokens[1]);
            if (!temperatureData) {
               saturationData[1][i] = saturationData[1][i] + 273.15;
            }
         } catch (NumberFormatException e) {
            throw new IOException(MachLib.getMsg(BAD_SATURATION_TEMP, new Object[] {line}));
         }
      }

      // make sure array is monotonic
      for (int i = 1; i < lines.size(); i++) {
         // Strictly increasing x is required, because linearInterpolate stops at the first point
         // not below the input and divides by the spacing.
         if (saturationData[0][i] <= saturationData[0][i - 1]) {
            throw new IOException(MachLib.getMsg(BAD_SATURATION_MONO, saturationData[0][i - 1], saturationData[0][i]));
         }
      }

      return saturationData;
   }

   /**
    * Linear interpolate in an array.
    * 
    * @param x interpolation value
    * @param xArray x values for interpolation
    * @param yArray y values for interpolation
    * @param label label for data being interpolated
    * @param xLabel label for x-axis
    * @param notes list of informational messages
    * @return array interpolated value
    */
   private Double linearInterpolate(double x, double[] xArray, double[] yArray, String label, String xLabel,
         List<String> notes) {

      // check that the value is within interpolation range
      if (x < xArray[0]) {
         notes.add(MachLib.getMsg(INTERP_BELOW, xLabel, label, x));
         return null;
      }
      if (x > xArray[xArray.length - 1]) {
         notes.add(MachLib.getMsg(INTERP_ABOVE, xLabel, label, x));
         return null;
      }

      // find x array position
      int i;
      for (i = 1; i < xArray.length; i++) {
         // Uses <=, unlike the strict < in doubleInterpolate, so an exact grid hit is returned
         // directly. The upper bound x == last point is also covered this way without reading past
         // the end.
         if (x <= xArray[i]) {
            break;
         }
      }
      if (x == xArray[i]) {
         return yArray[i];
      }
      i--;

      // interpolate
      return yArray[i] + ((yArray[i + 1] - yArray[i]) * (x - xArray[i])) / (xArray[i + 1] - xArray[i]);
   }

   /**
    * Utility method to get all lines from a classpath resource.
    * 
    * @param fileName name of file
    * @return list of lines from file
    */
   private List<String> getAllLines(String fileName) {
      BufferedReader br;
      try {
         // The file is read as a classpath resource under this package. A missing file gives a
         // null stream, which fails in the reader and not as an IOException.
         InputStream is = getClass().getClassLoader().getResourceAsStream("com/britenor/mach/props/" + fileName);
         br = new BufferedReader(new InputStreamReader(is));
         List<String> lines = new ArrayList<String>();
         // The default charset is used; the lines are kept as read, including blanks.
         for (String line = br.readLine(); line != null; line = br.readLine()) {
            lines.add(line);
         }
         br.close();
         return lines;
      } catch (IOException e) {
         throw new MachRuntimeException(MachLib.getMsg(IO_ERROR, fileName), e);
      }
   }

}
