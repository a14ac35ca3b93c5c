/*
 * Computes a meter's flow from a raw signal by looking up the meter's type number and calibration
 * data in the database and building the matching subclass, whose calculateFlow applies that type's
 * formula. Callers use createPAMMeterTypeGaseous or createPAMMeterTypeFluid, and both reach
 * createPAMMeterType. That method prepares two shared static statements before any constructor
 * runs, because the base constructor reads coefficients through one of them. Air-meter subclasses
 * compute a moist-air density at construction, while the liquid subclass reads calibration points
 * when calculating and gets kinematic viscosity through a Fluid helper. Bad inputs and data are
 * mostly logged through the mediator and yield a flow of 0 or a null meter, while database errors
 * are wrapped in MachRuntimeException.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.props.CoolantBuilder;
import com.britenor.mach.props.PetroleumTypeProp;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.analysis.interpolation.HermiteInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

/**
 * This class determines the type of meter and hands off the calculation to the appropriate class.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public abstract class PAMMeterType {

    /**
     * Filled by the base constructor from the calibration_data column. It is null when the meter
     * has no row or the column is null; otherwise it is exactly arraySize long, with positions
     * past the stored values left at 0.0.
     */
    protected double[] calibrationCoefficients;
    /**
     * Exponent constant shared by type 2's pressure-ratio terms and type 3's y factor.
     */
    protected static final double xk = 1.4;
    protected final double temperature;
    protected final double pressure;
    protected final double signal;
    /**
     * Key bound into every query and passed as {0} to every meter-related log message.
     */
    protected final int meterDBSN;
    protected final MachMediator mediator;
    /**
     * Used by the type 15 constructor to prepare its query the first time one is built.
     */
    protected final Connection con;

    /**
     * Each key is resolved through PAMLib.getMsg, which fills {0} and {1} with the extra arguments
     * passed at the call site.
     */
    @I18NMessage(value = "Meter {0} cannot have negative coefficients.")
    public final static String METER_CALIBRATION_COEFFICIENTS_NEGATIVE_ERROR = "PAMMeterType.METER_CALIBRATION_COEFFICIENTS_NEGATIVE_ERROR";
    
    @I18NMessage(value = "Meter {0} doesn't have calibration coefficients.")
    public final static String METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR = "PAMMeterType.METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR";
    
    @I18NMessage(value = "Meter {0} has coefficients outisde the acceptible limits for its type.")
    public final static String COEFFICIENTS_OUTSIDE_ACCEPTIBLE_LIMITS = "PAMMeterType.COEFFICIENTS_OUTSIDE_ACCEPTIBLE_LIMITS";
    
    @I18NMessage(value = "Meter {0} does not exist in the database.")
    public final static String DATABASE_LOOKUP_ERROR = "PAMMeterType.DATABASE_LOOKUP_ERROR";
    
    @I18NMessage(value = "Pressure value must be positive {0}")
    public final static String NONPOSITIVE_PRESSURE_ERROR = "PAMMeterType.NONPOSITIVE_PRESSURE_ERROR";
    
    @I18NMessage(value = "Signal value must be positive: {0}")
    public final static String NONPOSITIVE_SIGNAL_ERROR = "PAMMeterType.NONPOSITIVE_SIGNAL_ERROR";
    
    @I18NMessage(value = "Temperature value cannot be negative: {0}")
    public final static String NEGATIVE_TEMPERATURE_ERROR = "PAMMeterType.NEGATIVE_TEMPERATURE_ERROR";
    
    @I18NMessage(value = "Meter {0} is missing its calibration data in the database.")
    public final static String CALIBRATION_NOT_IN_DATABASE_ERROR = "PAMMeterType.CALIBRATION_NOT_IN_DATABASE_ERROR";
    
    @I18NMessage(value = "Meter {0} flow has not stabalized after {1} iterations.")
    public final static String NONCONVERGENCE_ERROR = "PAMMeterType.NONCONVERGENCE_ERROR";
    
    @I18NMessage(value = "The fluid type {0} is unrecognized.")
    public final static String UNKNOWN_FLUID_TYPE = "PAMMeterType.UNKNOWN_FLUID_TYPE";
    
    @I18NMessage(value = "Meter {0} has less calibration coefficients than required for this calculation")
    public final static String LESS_COEFFICIENTS_THAN_REQUIRED = "PAMMeterType.LESS_COEFFICIENTS_THAN_REQUIRED";

    /**
     * Requires findCalibrationData to be prepared already, which the factories ensure by calling
     * initialize first. arraySize fixes the coefficient array length for the subclass.
     */
    protected PAMMeterType(int meterDBSN,
            double signal,
            double temperature,
            double pressure,
            Connection con,
            MachMediator mediator, int arraySize) throws MachRuntimeException {
        this.temperature = temperature;
        this.pressure = pressure;
        // Uses the meterDBSN parameter, since the field is assigned only afterwards.
        this.calibrationCoefficients = getCalibrationCoefficients(meterDBSN, mediator, arraySize);
        this.signal = signal;
        this.meterDBSN = meterDBSN;
        this.mediator = mediator;
        this.con = con;

        // invalid inputs are only logged, construction still succeeds
        if (this.pressure <= 0.0) {
            // Logged only; the meter is still built and calculateFlow still runs with the bad
            // value.
            mediator.log(Level.SEVERE, PAMLib.getMsg(NONPOSITIVE_PRESSURE_ERROR, pressure));
        }
        
        if (this.temperature < 0.0) {
            mediator.log(Level.SEVERE, PAMLib.getMsg(NEGATIVE_TEMPERATURE_ERROR, temperature));
        }

        if (this.signal <= 0.0) {
            mediator.log(Level.SEVERE, PAMLib.getMsg(NONPOSITIVE_SIGNAL_ERROR, signal));
        }
    }

    /**
     * Reads the meter's type_number, checks that the chosen factory matches that type, and
     * constructs the subclass. It returns null when the meter has no calibration row and throws
     * for unsupported types.
     */
    private static final PAMMeterType createPAMMeterType(int meterDBSN,
            double signal,
            double temperature,
            double pressure,
            double vapor,
            Connection con,
            MachMediator mediator,
            int fluidType,
            int fluidSubtype,
            double concentration,
            boolean volumeConcentration,
            Date targetDate) throws MachRuntimeException {
        
        // lazy initialize the search data
        if(findMeterType == null) {
            // Must run before any constructor, because getCalibrationCoefficients uses the
            // statement prepared here.
            initialize(con, mediator);
        }        

        PAMMeterType meter = null;

        int type = 0;

        //Find the meter's type in the db
        try {

            // Reuses the shared statement, so only the parameter is rebound on each call.
            findMeterType.setInt(1, meterDBSN);
            ResultSet rs = findMeterType.executeQuery();

            if (rs.next()) {
                type = rs.getInt("type_number");
            } else {
                rs.close();
                mediator.log(Level.SEVERE, PAMLib.getMsg(CALIBRATION_NOT_IN_DATABASE_ERROR, meterDBSN));
                // A missing meter gives a null result rather than an exception, so callers must
                // check for null.
                return null;
            }

            rs.close();
        } catch (SQLException ex) {
            throw new MachRuntimeException("Error communicating with database", ex);
        }
        
        // checks to validate argument usage
        if (type <= 4 && pressure == -1 && vapor == -1)
            throw new MachRuntimeException("Gaseous meters must use the createPAMMeterTypeGaseous method call");
        
        // The guard just above rejects types 1 to 4 reached through createPAMMeterTypeFluid, which
        // passes -1 for both pressure and vapor.
        switch (type) {
            case 1: meter = new PAMMeterType1(meterDBSN, signal, temperature, pressure, vapor, con, mediator);
                    break;
            case 2: meter = new PAMMeterType2(meterDBSN, signal, temperature, pressure, vapor, con, mediator);
                    break;
            case 3: meter = new PAMMeterType3(meterDBSN, signal, temperature, pressure, vapor, con, mediator);
	            break;
            case 4: meter = new PAMMeterType4(meterDBSN, signal, temperature, pressure, vapor, con, mediator);
                    break;
            // These four type numbers share one polynomial calculation.
            case 10:case 11:case 13:case 14:
                    meter = new PAMMeterType10(meterDBSN, signal, con, mediator, type);
                    break;
            case 15: case 16:
                    // The gaseous factory passes 0 for fluid type, subtype and concentration, so
                    // this rejects types 15 and 16 reached that way.
                    if (fluidType == 0 && fluidSubtype == 0 && concentration == 0)
                    	throw new MachRuntimeException("Liquid flow meters must use the createPAMMeterTypeFluid method call");
                    meter = new PAMMeterType15(meterDBSN, signal, temperature, con, mediator, type, fluidType, fluidSubtype, concentration, volumeConcentration, targetDate);
                    break;
            case 20:case 21:
            	    meter = new PAMMeterType20(meterDBSN, signal, con, mediator, type);
            	    break;
            // Any unlisted number, for example 5 or 12, ends here.
            default:
                throw new MachRuntimeException("Other meter types not yet implemented.");

        }
        
        return meter;
        
    }
    
    /**
     * Entry point for liquid meters.
     */
    public static final PAMMeterType createPAMMeterTypeFluid(int meterDBSN, 
    		double signal, 
    		double temperature,
    		Connection con,
    		MachMediator mediator,
    		int fluidType,
    		int fluidSubtype,
    		double concentration,
    		boolean volumeConcentration,
    		Date targetDate) throws MachRuntimeException {
        // lazy initialize the search data
        if(findMeterType == null) {
            initialize(con, mediator);
        }       
    	// The -1 pressure and vapor values mark the call as a fluid call for the guard in
    	// createPAMMeterType.
    	return createPAMMeterType(meterDBSN, signal, temperature, -1, -1, con, mediator, fluidType, fluidSubtype, concentration, volumeConcentration, targetDate);
    }
    
    /**
     * Shared by all instances and prepared once, using the connection of the first factory call.
     * Later con arguments do not replace them.
     */
    private static PreparedStatement findMeterType;
    private static PreparedStatement findCalibrationData;
    /**
     * Prepares both lookups with the configured schema prefixed to the table name. SQL errors
     * become MachRuntimeException.
     */
    private static void initialize(Connection conn, MachMediator mediator) {
        try {
            String schema = PAMLib.getSchema(mediator.getProperties());
            findMeterType = conn.prepareStatement("SELECT type_number FROM "+schema+"Meter_calibrations WHERE meter_dbsn = ?");
            findCalibrationData = conn.prepareStatement("SELECT calibration_data FROM "+schema+"Meter_Calibrations WHERE meter_dbsn = ?");
        } catch(SQLException e) {
            throw new MachRuntimeException("Database error initializing meter database information.", e);
        }
    }
    
    /**
     * Entry point for gaseous meters. It passes zero fluid values and a null target date, which
     * the gaseous types do not read.
     */
    public static final PAMMeterType createPAMMeterTypeGaseous(int meterDBSN,
            double signal,
            double temperature,
            double pressure,
            double vapor,
            Connection con,
            MachMediator mediator) throws MachRuntimeException {
        return PAMMeterType.createPAMMeterType(meterDBSN, signal, temperature, pressure, vapor, con, mediator, 0, 0, 0, false,null);
    }

    /**
     * Load the calibration coefficients from the database
     */
    private static double[] getCalibrationCoefficients(int meterDBSN, MachMediator mediator, int arraySize) throws MachRuntimeException {

        // Parses the space-separated calibration_data text into a fixed-length array. It returns
        // null and logs when the row or column is missing.
        String[] split = null;

        try {

            findCalibrationData.setInt(1, meterDBSN);
            ResultSet rs = findCalibrationData.executeQuery();

            if (rs.next()) {
                // A present row with a null column is treated the same as a missing row.
                if (rs.getString("calibration_data") == null) {
                    rs.close();
                    mediator.log(Level.SEVERE, PAMLib.getMsg(CALIBRATION_NOT_IN_DATABASE_ERROR, meterDBSN));
                    return null;
                }
                
                // Splitting on a single space turns runs of spaces into empty tokens, which the
                // loop below skips.
                split = rs.getString("calibration_data").split(" ");
            } else {
                rs.close();
                mediator.log(Level.SEVERE, PAMLib.getMsg(CALIBRATION_NOT_IN_DATABASE_ERROR, meterDBSN));
                return null;
            }

            rs.close();
        } catch (SQLException ex) {
            throw new MachRuntimeException("Error communicating with database", ex);
        }

        int i = 0;
        // The length comes from the caller, not the data, so fewer stored values leave trailing
        // zeros.
        double[] toReturn = new double[arraySize];

        for (String x : split) {

            // Values beyond arraySize are ignored.
            if (i >= toReturn.length)
                break;

            String temp = x.trim();

            // For example, "1.5  2 3 4" with arraySize 3 splits into "1.5", "", "2", "3", "4"; the
            // empty token is skipped and the result is {1.5, 2.0, 3.0}. A non-numeric token makes
            // parseDouble throw NumberFormatException, which is not caught here.
            if (!temp.contains(" ") && !temp.isEmpty()) {
                toReturn[i] = Double.parseDouble(temp);
                i++;
            }
        }

        return toReturn;
    }

    /**
     * Each subclass returns its flow and returns 0 after logging when its inputs or coefficients
     * fail its checks.
     */
    public abstract double calculateFlow();

    /**
     * Base for types 1 to 4, which all scale by the moist-air density computed once at
     * construction.
     */
    private abstract static class PAMAirMeterType extends PAMMeterType {

        /**
         * Set once from pressure, vapor and temperature; the calculations never recompute it.
         */
        protected double romix;

        protected PAMAirMeterType(int meterDBSN,
                double signal,
                double temperature,
                double pressure,
                double vapor,
                Connection con,
                MachMediator mediator,
                int arraySize) throws MachRuntimeException {
            
            super(meterDBSN, signal, temperature, pressure, con, mediator, arraySize);
            // Runs after super, so the coefficients are already loaded; it uses the constructor's
            // parameters.
            this.romix = calc_romix_air(pressure, vapor, temperature, mediator);

        }

        /**
         * Reads the dry-air and water molecular weights and the gas constant from mediator
         * globals. The result equals (air*(pressure-vapor) + h2o*vapor) / (R*temperature), so with
         * vapor 0 it reduces to air*pressure/(R*temperature).
         */
        public static final double calc_romix_air(double pressure,
                double vapor,
                double temperature,
                MachMediator mediator) {

            double air = mediator.getGlobals().getValue("global.mw_aird");
            double h2o = mediator.getGlobals().getValue("global.h2o.mw");
            double r = mediator.getGlobals().getValue("global.R");
            // Mixture gas constant, weighted by the dry and vapor partial pressures.
            double rmix = r * pressure / (air * (pressure - vapor) + h2o * vapor);
            return pressure / (temperature * rmix);

        }

        @Override
        public abstract double calculateFlow();
    }

    /**
     * Type 1 evaluates a calibration polynomial at the signal and multiplies the result by
     * density.
     */
    private static class PAMMeterType1 extends PAMAirMeterType {

        protected PAMMeterType1(int meterDBSN,
                double signal,
                double temperature,
                double pressure,
                double vapor,
                Connection con,
                MachMediator mediator) throws MachRuntimeException {
            
            // Three coefficients give a quadratic.
            super(meterDBSN, signal, temperature, pressure, vapor, con, mediator,3);
        }

        @Override
        public double calculateFlow() {
            if (calibrationCoefficients == null)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                return 0;
            }
            
            // PolynomialFunction takes coefficients in ascending order. For example, {1, 2, 0.5}
            // at signal 2 gives 1 + 4 + 2 = 7, which is then multiplied by romix.
            PolynomialFunction polynomial = new PolynomialFunction(calibrationCoefficients);

            double vf = polynomial.value(signal);

            return vf * romix;
        }
    }

    /**
     * Type 2 computes an ideal flow from the pressure drop, then iterates a discharge coefficient
     * that depends on the Reynolds number of the current flow estimate.
     */
    private static class PAMMeterType2 extends PAMAirMeterType {

        protected PAMMeterType2(int meterDBSN,
                double signal,
                double temperature,
                double pressure,
                double vapor,
                Connection con,
                MachMediator mediator) throws MachRuntimeException {
            
            // Needs four coefficients: index 0 squared in the area term, index 1 in the optional
            // ratio term, and indexes 2 and 3 in the discharge coefficient.
            super(meterDBSN, signal, temperature, pressure, vapor, con, mediator,4);
        }

        @Override
        public double calculateFlow() {
            if (calibrationCoefficients == null)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                return 0;
            }

            if (calibrationCoefficients.length < 4)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(LESS_COEFFICIENTS_THAN_REQUIRED, meterDBSN));
                return 0;
            }

            // Index 0 divides the Reynolds number and index 2 is the base of the discharge
            // coefficient, so both must be positive; a 0.0 left by short data also fails here.
            if (calibrationCoefficients[0] <= 0 || calibrationCoefficients[2] <= 0)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_NEGATIVE_ERROR, meterDBSN));
                return 0;
            }

            // The signal is a pressure drop. For example, pressure 100000 and signal 2000 give
            // ptht 98000 and pr 0.98.
            double ptht = pressure - signal;
  			
            double pr = ptht / pressure;
            double term1 = Math.sqrt(2 * pressure * xk * romix / (xk - 1));
            double term2 = Math.sqrt(Math.pow(pr, 2 / xk)
                    - Math.pow(pr, (xk + 1) / xk));
           
            double term3 = 1.0;
            // When index 1 is 0 or negative, the ratio correction is skipped and term3 stays 1.0.
            if (calibrationCoefficients[1] > 0)
            {
                term3 = Math.sqrt(1.0 - Math.pow(calibrationCoefficients[0] / calibrationCoefficients[1], 4.0)
                        * Math.pow(pr, 2 / xk));
            }
       
            // Ideal flow: area from index 0, times the pressure-ratio terms.
            double fisen = Math.PI * Math.pow(calibrationCoefficients[0], 2.0) / 4.0 * term2 * term1 / term3;

            // cd2 starts at 1.0, so the first pass uses the ideal flow itself to compute the
            // Reynolds number.
            int count = 1;
            double cd = 0.0;
            double cd2 = 1.0;
            
            int iterations = 1000;
            double converganceTolerance = 0.00005;
            do {
                // The pre-increment starting from 1 allows at most 999 passes; the next one logs
                // non-convergence and returns 0.
                if (++count <= iterations) {
                    cd = cd2;
                } else {
                    mediator.log(Level.SEVERE, PAMLib.getMsg(NONCONVERGENCE_ERROR, meterDBSN, iterations));
                    return 0.0;
                }
                
                double flow = fisen * cd;

                // compute the Reynolds number and the resulting discharge coefficient
                double rey = flow / Math.PI / calibrationCoefficients[0] / viscosityOfAir(temperature) * 4.0;
                // The new coefficient is index 2 plus index 3 over the square root of the Reynolds
                // number. The loop stops once the relative change from the previous value is at
                // most 0.00005.
                cd2 = (calibrationCoefficients[2] + calibrationCoefficients[3] / Math.sqrt(rey));

            } while ((Math.abs(cd2 - cd) / cd) > converganceTolerance);
           
            // Uses the last computed coefficient, not the one from the previous pass.
            return fisen * cd2;
        }
          /**
           * Returns 0 for temperatures at or below 0. Otherwise b*T^1.5/(s+T); for example, T=300
           * gives 1.458e-6*5196.15/410.5, about 1.846e-5.
           */
          public static double viscosityOfAir(double temperature)
		{
			//Returns metric viscosity of air in Pa*s

			double b = 1.458e-6;
			double s = 110.5;
			if(temperature <= 0) 
				return 0.0;
			return b * Math.sqrt(Math.pow(temperature, 3.0))/(s + temperature);
		}
    }

    /**
     * Type 3 applies a fixed formula using index 0 and index 1 as the ratio pair and index 2 as a
     * multiplier.
     */
    private static class PAMMeterType3 extends PAMAirMeterType {

        protected PAMMeterType3(int meterDBSN,
                double signal,
                double temperature,
                double pressure,
                double vapor,
                Connection con,
                MachMediator mediator) throws MachRuntimeException {
            
            super(meterDBSN, signal, temperature, pressure, vapor, con, mediator,3);
        }

        @Override
        public double calculateFlow() {
            if (calibrationCoefficients == null)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                return 0;
            }

            if (calibrationCoefficients.length < 3)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(LESS_COEFFICIENTS_THAN_REQUIRED, meterDBSN));
                return 0;
            }

            // Every coefficient must be positive, so zeros left by short calibration data stop the
            // calculation here.
            for (double coefficient : calibrationCoefficients) 
            {
                if (coefficient <= 0) 
                {
                    mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_NEGATIVE_ERROR, meterDBSN));
                    return 0;
                }
            }

            // For example, 0.05 and 0.1 give 0.5, which is accepted; anything below 0.35 or above
            // 0.77 is rejected.
            double ratio = calibrationCoefficients[0] / calibrationCoefficients[1];

            if (ratio < 0.35 || ratio > 0.77) 
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(COEFFICIENTS_OUTSIDE_ACCEPTIBLE_LIMITS, meterDBSN));
                return 0;
            }

            // With ratio 0.5, beta4 is 0.0625 and a = pi*0.0025/4, about 0.0019635.
            double beta4 = Math.pow(calibrationCoefficients[0] / calibrationCoefficients[1], 4.00);
            double a = Math.PI * Math.pow(calibrationCoefficients[0], 2.0) / 4.0;

            // The correction shrinks as signal/pressure grows; signal 0 gives y = 1.
            double y = 1.0 - (0.4378 + 0.8327 * beta4) * signal / pressure / xk;

            // Negative signal makes the square root NaN; the constructor only logs nonpositive
            // signals.
            return calibrationCoefficients[2] * a * y * Math.sqrt(2 * signal * romix / (1.00 - beta4));
        }
    }

    /**
     * Type 4 is linear in the signal and needs only index 0.
     */
    private static class PAMMeterType4 extends PAMAirMeterType {

        protected PAMMeterType4(int meterDBSN,
                double signal,
                double temperature,
                double pressure,
                double vapor,
                Connection con,
                MachMediator mediator) throws MachRuntimeException {
            
            super(meterDBSN, signal, temperature, pressure, vapor, con, mediator,3);
        }

        @Override
        public double calculateFlow() {
            if (calibrationCoefficients == null)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                return 0;
            }

            if (calibrationCoefficients.length < 1)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(LESS_COEFFICIENTS_THAN_REQUIRED, meterDBSN));
                return 0;
            }

            // Product of signal, factor and density.
            return signal * calibrationCoefficients[0] * romix;

        }
    }

    /**
     * Used for types 10, 11, 13 and 14: a pure polynomial in the signal, with no density.
     */
    private static class PAMMeterType10 extends PAMMeterType {

        private final int type;

        protected PAMMeterType10(int meterDBSN,
                double signal,
                Connection con,
                MachMediator mediator,
                int type) throws MachRuntimeException {
            
            // Passes temperature 0.0 and pressure 1.0 so the constructor's checks log only the
            // signal.
            super(meterDBSN, signal, 0.0, 1.0, con, mediator, 3);
            this.type = type;
        }

        @Override
        public double calculateFlow() {
            if (calibrationCoefficients == null)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                return 0;
            }

            PolynomialFunction polynomial = new PolynomialFunction(calibrationCoefficients);

            // Same ascending-order evaluation as type 1, without the romix factor.
            return polynomial.value(signal);
        }
    }

    /**
     * Liquid meter for types 15 and 16. It reads calibration points for the date, interpolates a
     * factor at signal/viscosity and divides the signal by that factor.
     */
    private static class PAMMeterType15 extends PAMMeterType {
    	
    	private final int type;
    	
    	private final int fluidType;
    	
    	private final int fluidSubtype;
    	
    	/**
    	 * Bound into the query to pick the latest calibration at or before this date.
    	 */
    	private Date targetDate;
    	
    	private final double concentration;
    	
    	private final boolean volumeConcentration;
    	
    	protected PAMMeterType15(int meterDBSN, double signal, double temperature, Connection con,
    			MachMediator mediator, int type, int fluidType, int fluidSubtype, double concentration,
    			boolean volumeConcentration, Date targetDate) throws MachRuntimeException {
    		// Nine coefficients are loaded. Index 4 scales type 16 points, index 5 caps the x
    		// value, and index 7 and index 8 control thermal correction.
    		super(meterDBSN, signal, temperature, 1.0, con, mediator, 9);
    		
    		this.type = type;
    		this.fluidType = fluidType;
    		this.fluidSubtype = fluidSubtype;
    		this.concentration = concentration;
    		this.volumeConcentration = volumeConcentration;
    		this.targetDate = targetDate;
    		
    		// initialize the db queries needed for this meter
    		String schema = PAMLib.getSchema(mediator.getProperties());
    		try {
    			// Prepared once with the connection of the first type 15 or 16 meter and shared by
    			// all later ones.
    			if(query==null) {
            		query = con.prepareStatement("SELECT a.favg, a.kavg FROM "+schema
            				+"Meter_Liq_Calibration_Points a, "+schema
            				+"Meter_Calibrations b WHERE b.meter_dbsn = ? and b.calibration_date = (select max(calibration_date) from "+schema+"meter_calibrations where meter_dbsn = ? and calibration_date <= ?) and a.calibration_number = b.calibration_number ORDER BY a.favg");

    			}
			} catch (SQLException ex) {
				throw new MachRuntimeException("Error communicating with database", ex);
			}
    	}
    	
    	/**
    	 * Static, so every instance rebinds its own parameters before executing.
    	 */
    	private static PreparedStatement query;

    	@Override
    	public double calculateFlow() {
    		if (calibrationCoefficients == null)
                {
                    mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                    return 0;
                }
            
                if (calibrationCoefficients.length < 9)
                {
                    mediator.log(Level.SEVERE, PAMLib.getMsg(LESS_COEFFICIENTS_THAN_REQUIRED, meterDBSN));
                    return 0;
                }

                // Unlike the constructor's check, a signal of exactly 0 passes here.
                if (signal < 0) 
                {
                    mediator.log(Level.SEVERE, PAMLib.getMsg(NONPOSITIVE_SIGNAL_ERROR, signal));
                    return 0;
                }

                // At most 25 calibration points are read; unused slots stay 0.0.
                double[] favg = new double[25];
    		double[] kavg = new double[favg.length];
                
                int n=0;
    		try {
    			query.setInt(1,meterDBSN);
    			query.setInt(2,meterDBSN);
    			// targetDate must not be null here, since getTime is called on it.
    			query.setTimestamp(3, new Timestamp(targetDate.getTime()));
    			ResultSet rs = query.executeQuery();
    			if(rs.next()) {
    				// n ends as the number of rows read. With 3 rows, the third read finds no next
    				// row, so n goes from 2 to 3 and the loop breaks. With 25 or more rows, the
    				// loop exits at n=25 and later rows are ignored.
    				for(n=0;n<favg.length;n++) {
    					favg[n] = rs.getDouble("favg");
    					kavg[n] = rs.getDouble("kavg");
    					if(!rs.next()) {
    						n++;
    						break;
    					}
    				}
    			} else {
                            rs.close();
    			    mediator.log(Level.SEVERE, PAMLib.getMsg(CALIBRATION_NOT_IN_DATABASE_ERROR, meterDBSN));
                 	    return 0.0;
    			}
    			rs.close();		
			} catch (SQLException ex) {
				throw new MachRuntimeException("Error communicating with database", ex);
			} 
            // Type 16 rescales each read point's x value by its k value over 60 times index 4.
            if(type==16) {
                
                for (int i=0; i<n;i++)
                {
                    favg[i] = favg[i]*kavg[i]/(60.0*calibrationCoefficients[4]);
                }
            }
        
    		// get fluid properties
    		Fluid fluid = null;
    		// 1 selects petroleum and 2 selects coolant; any other value throws.
    		switch(fluidType) {
    			case 1: {
    				fluid = new Petroleum(fluidSubtype, mediator, temperature);
    				break;
    			}
    			case 2: {
    				fluid = new CoolantFluid(fluidSubtype, mediator, temperature, concentration, volumeConcentration);
    				break;
    			}
    			default: {
    				throw new MachRuntimeException("Other fluids have not yet been implemented!");
    			}
    		}
    		double viscosity = fluid.getViscosity();
    		// Both Fluid classes return 0.0 after logging an error.
    		if(viscosity == 0.0) {
    			return 0.0;
    		}
    		// Viscosity is scaled by 100 before forming signal/viscosity, the x value of the
    		// calibration curve. A viscosity of 0, which the Fluid classes return on error, has
    		// already ended the calculation with a flow of 0.
    		viscosity *= 100.0;
    		// For example, signal 10 with viscosity 0.5 becomes 10/50 = 0.2.
    		double xval = signal/viscosity;
    		// Values above index 5 are clamped to it.
    		if(xval > calibrationCoefficients[5]) {
    			xval = calibrationCoefficients[5];
    		}
    		
                //Interpolate the meter calibration values for the signal/viscosity value
    		HermiteInterpolator hermite = new HermiteInterpolator();
    			
    		double[] y = new double[1];
    		for(int i=0;i<favg.length;i++) {
    			y[0] = kavg[i];
    			// Skips points with a zero x or k value, which also drops the unfilled slots past
    			// n.
    			if(favg[i] == 0 || y[0] == 0) {
    				continue;
    			}
    			// Each point carries one value and no derivatives.
    			hermite.addSamplePoint(favg[i], new double[][]{y});
    		}
    		        double[] hermiteValue = hermite.value(xval);
        double factk = hermiteValue[0];

                
    		// Divides by the fixed factor the code labels as a gallons-per-minute conversion.
    		factk /= 0.00378541; // convert to gallons per minute
    	// check for thermal expansion
    		if(calibrationCoefficients[8] > 0) {
    			
    			// Used only when index 8 is positive and index 7 is not.
    			double alpha = 0.00000279; // default thermal expansion coefficient
    			if(calibrationCoefficients[7] > 0) {
    				alpha = calibrationCoefficients[7];
    			}
    			// For example, with the default alpha and a temperature 10 above index 8, factk is
    			// divided by exp(0.0000558), about 1.0000558.
    			factk /= Math.exp(2.0 * alpha * (temperature - calibrationCoefficients[8]));
    		}
    		// A factk of 0 here gives an infinite or NaN result.
    		return signal/factk;
    	}
    }
    /**
     * Used for types 20 and 21: flow is index 0 times the signal.
     */
    private static class PAMMeterType20 extends PAMMeterType {

        private final int type;

        protected PAMMeterType20(int meterDBSN,
                double signal,
                Connection con,
                MachMediator mediator,
                int type) throws MachRuntimeException {
            
            // Same neutral temperature and pressure as type 10, so only the signal is checked at
            // construction.
            super(meterDBSN, signal, 0.0, 1.0, con, mediator, 3);
            this.type = type;
        }

        @Override
        public double calculateFlow() {
            if (calibrationCoefficients == null)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(METER_CALIBRATION_COEFFICIENTS_MISSING_ERROR, meterDBSN));
                return 0;
            }

            if (calibrationCoefficients.length < 1)
            {
                mediator.log(Level.SEVERE, PAMLib.getMsg(LESS_COEFFICIENTS_THAN_REQUIRED, meterDBSN));
                return 0;
            }

            // A coefficient left at 0.0 by missing data yields 0 without a log entry.
            return calibrationCoefficients[0] * signal; 
        }
    }
    
    /**
     * Gives type 15 a kinematic viscosity at the meter's temperature; subclasses return 0.0 after
     * logging when the lookup fails.
     */
    private static abstract class Fluid {
    	
    	protected final MachMediator mediator;

    	protected final double temperature;
    	
		protected Fluid(MachMediator mediator, double temperature) {
			this.mediator = mediator;
			this.temperature = temperature;
		}

		// returns the kinematic viscosity
		public abstract double getViscosity();
    }
    
    /**
     * Petroleum viscosity from PetroleumTypeProp.
     */
    private static class Petroleum extends Fluid {

		private final int petroleumType;
		
		public Petroleum(int petroleumType, MachMediator mediator, double temperature) {
			super(mediator, temperature);
			this.petroleumType = petroleumType;
		}

		@Override
		public double getViscosity() {
			try {
			// The subtype is a one-based index into LCode, so 1 selects the first value.
			// Out-of-range values throw, are caught, and yield 0.0.
			PetroleumTypeProp.PetroleumTypeProperties p = new PetroleumTypeProp().ptrlmProp(PetroleumTypeProp.LCode.values()[petroleumType-1], temperature, mediator);
			return p.getKVisc();
			} catch(Exception ex) {
				mediator.log(Level.SEVERE, PAMLib.getMsg(UNKNOWN_FLUID_TYPE, petroleumType));
				return 0.0;
			}
		}
    }
    
    /**
     * Coolant viscosity at a given concentration, interpreted by volume or by mass.
     */
    private static class CoolantFluid extends Fluid {

    	private final int coolantType;
    	
    	private final double concentration;

	private final boolean volumeConcentration;

        public CoolantFluid(int coolantType, MachMediator mediator, double temperature, double concentration, boolean volumeConcentration) {
	    super(mediator, temperature);
	    this.coolantType = coolantType;
            this.concentration = concentration;
            this.volumeConcentration = volumeConcentration;
        }

	@Override
	public double getViscosity() {
		try {
			// The flag decides how the concentration value is read.
			Coolant.ConcentrationType concType = volumeConcentration? Coolant.ConcentrationType.VOLUME: Coolant.ConcentrationType.MASS;
			// Unlike Petroleum, the subtype is a zero-based index into CoolantType. Any exception
			// during the lookup is logged as an unknown fluid and returns 0.0.
			Coolant cp = CoolantBuilder.buildCoolant(mediator, Coolant.CoolantType.values()[coolantType], temperature, concentration, concType);
			Coolant.CoolantProperties c = cp.getProperties();
			return c.getKvisc();
		} catch(Exception ex) {
			mediator.log(Level.SEVERE, PAMLib.getMsg(UNKNOWN_FLUID_TYPE, coolantType));
			return 0.0;
		}
	}
    	
    }
    
}
