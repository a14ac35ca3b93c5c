/*
 * Computes a gas system energy balance whose seven outputs are produced together whenever any one
 * of them is requested. It gathers nine temperatures, six pressures, fuel rate, air mass flow,
 * humidity, brake power, lower heating value and the average fuel composition (TotalFuelIn first,
 * GasFuelIn as fallback), and passes them to GSEBProp. On success, each of the seven
 * heat-distribution entries, divided by 100, is written to the matching keyword. If any input is
 * missing or GSEBProp reports an error, all seven keywords receive calculation-failure values
 * instead. initializePorts copies both inlet ports and always returns false.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachApplicationInformation;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.GSEBProp;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(
    baseName = "MachBundle"
)
public class MachGasSystemEnergyBalanceCompCalc extends MachGenericComponentCalculations {
    @I18NMessage("Should intercooled temperatures be used?")
    public static final String SHOULD_INTERCOOLERS_BE_USED = "MachGasSystemEnergyBalanceCompCalc.should_intercoolers_be_used";
    
    @I18NMessage("Yes, intercooler(s) are available.")
    public static final String YES_INTERCOOLERS_AVAILABLE = "MachGasSystemEnergyBalanceCompCalc.yes_intercoolers_available";

    @I18NMessage("No, intercooler(s) are unavailable.")
    public static final String NO_INTERCOOLERS_AVAILABLE = "MachGasSystemEnergyBalanceCompCalc.no_intercoolers_available";

    @I18NMessage("Using fuel temperatures instead.")
    public static final String USING_FUEL_TEMPERATURES = "MachGasSystemEnergyBalanceCompCalc.using_fuel_temperatures";

    @I18NMessage("One of the required retrieved values is unavailable. Calculations cannot proceed.")
    public static final String VALUES_UNAVAILABLE = "MachGasSystemEnergyBalanceCompCalc.values_unavailable";

    @I18NMessage("Calculation was successful. Saving all GSEB calculation values.")
    public static final String CALCULATION_SUCCESSFUL = "MachGasSystemEnergyBalanceCompCalc.calculation_successful";

    /**
     * Array order is significant: KEYWORDS[i] receives heatDist[i], so reordering this list
     * reassigns outputs, and heatDist needs at least seven entries.
     */
    private static final String [] KEYWORDS = {"gsebShaft",
                                               "gsebCylinder",
                                               "gsebAftercooler",
                                               "gsebExhaust",
                                               "gsebFraction",
                                               "gsebIdealTurbo",
                                               "gsebIntercooler"};

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        MachPort gasFuelIn = findPort("GasFuelIn");
        initializeInPortCopy(gasFuelIn, mcd, notes);
        MachPort totalFuelIn = findPort("TotalFuelIn");
        initializeInPortCopy(totalFuelIn, mcd, notes);
        
        return false;
    }
    
    @Override
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        // Any keyword not in KEYWORDS yields null. A matching keyword triggers a computation that
        // stores all seven results at once.
        if (Arrays.asList(KEYWORDS).contains(mik.getLastName())) {
            return gasSystemEnergyBalance(mik, mcd);
        }
        return null;
    }

    private MachKeywordValue gasSystemEnergyBalance(MachInternalKeyword keyword, MachCoordinateData mcd) {
        List<String> notes = new ArrayList<>();
        MachApplicationInformation mai = mediator.getApplicationInformation();
        
        // Intercooling is decided only by whether the number_intercoolers information exists, not
        // by its value.
        boolean intercooled = mai.getUUTInformation("number_intercoolers", notes) != null;
        
        // Index layout: 0 compressor inlet, 1 compressor outlet, 2 intake manifold inlet, 3
        // turbine inlet, 4 turbine outlet, 5 a copy of index 0, 6 fuel, and 7–8 the intercooler
        // inlet and high-pressure compressor inlet.
        Double[] temperatures = new Double[9];
        temperatures[0] = getCoherentValue("compressorInletTemperature", mcd, keyword);
        temperatures[1] = getCoherentValue("compressorOutletTemperature", mcd, keyword);
        temperatures[2] = getCoherentValue("intakeManifoldInletTemperature", mcd, keyword);
        temperatures[3] = getCoherentValue("turbineInletTemperature", mcd, keyword);
        temperatures[4] = getCoherentValue("turbineOutletTemperature", mcd, keyword);
        temperatures[5] = temperatures[0]; //Same as the compressor inlet temperature
        temperatures[6] = getCoherentValue("fuelTemperature", mcd, keyword);

        notes.add(MachLib.getMsg(SHOULD_INTERCOOLERS_BE_USED));

        if (intercooled) {
            notes.add(MachLib.getMsg(YES_INTERCOOLERS_AVAILABLE));
            temperatures[7] = getCoherentValue("intercoolerInletTemperature", mcd, keyword);
            temperatures[8] = getCoherentValue("highPressureCompressorInletTemperature", mcd, keyword);
        } else {
            notes.add(MachLib.getMsg(NO_INTERCOOLERS_AVAILABLE));
            notes.add(MachLib.getMsg(USING_FUEL_TEMPERATURES));
            // Without intercoolers, indexes 7 and 8 reuse the fuel temperature, so a null fuel
            // temperature makes three entries null.
            temperatures[7] = temperatures[6];
            temperatures[8] = temperatures[6];
        }
        
        Double[] pressures = new Double[6];
        // The first three pressures are fixed, so only indexes 3 to 5 can be null.
        pressures[0] = Double.POSITIVE_INFINITY; //These are hardcoded infinities
        pressures[1] = Double.POSITIVE_INFINITY;
        pressures[2] = Double.POSITIVE_INFINITY;
        pressures[3] = getCoherentValue("turbineInletPressureAbsolute", mcd, keyword);
        pressures[4] = getCoherentValue("turbineOutletPressureAbsolute", mcd, keyword);
        pressures[5] = getCoherentValue("barometer", mcd, keyword);

        MachPort gasFuelIn = findPort("GasFuelIn");
        MachPort totalFuelIn = findPort("TotalFuelIn");

        MachAverageComposition composition = totalFuelIn.getPortType().getAverageComposition(mcd, totalFuelIn, notes);
        // getAverageComposition is called again on GasFuelIn only when TotalFuelIn yields null; if
        // both are null, the failure branch below is taken.
        if (composition == null) { composition = gasFuelIn.getPortType().getAverageComposition(mcd, gasFuelIn, notes); } //Fall back to the GasFuel composition
        
        // - If any of the temperatures or pressures are null, do not attempt calcs and sound alarms
        boolean failure = false;
        // The null scan is needed before the unboxing below, where a null element would throw
        // NullPointerException.
        for (Double d : temperatures) {
            if (d == null) { failure = true; }
        }
        for (Double d : pressures) {
            if (d == null) { failure = true; }
        }

        Double fuelRate = getCoherentValue("TotalFuelIn.MF", mcd, keyword);
        Double mfAirSource = getCoherentValue("totalAirMassFlow", mcd, keyword);
        Double humidity = getCoherentValue("specificHumidity", mcd, keyword);
        Double brakePower = getCoherentValue("brakePower", mcd, keyword);
        Double lowerHeatingValue = getCoherentValue("TotalFuelIn.lowerHeatingValue", mcd, keyword);
        GSEBProp.InterCooled ic = intercooled ? GSEBProp.InterCooled.AVAILABLE : GSEBProp.InterCooled.UNAVAILABLE;

        if (fuelRate == null || mfAirSource == null || humidity == null || composition == null || brakePower == null || lowerHeatingValue == null || ic == null || failure) {
            reportFailure(mcd);
            notes.add(MachLib.getMsg(VALUES_UNAVAILABLE));
        } else {
            //GSEB Function
            double[] t = Stream.of(temperatures).mapToDouble(Double::doubleValue).toArray();
            double[] p = Stream.of(pressures).mapToDouble(Double::doubleValue).toArray();

            GSEBProp gseb = new GSEBProp();
            GSEBProp.GSEBProperties engBal = gseb.GSEBProperties(t, p, fuelRate, mfAirSource, humidity, composition, brakePower, lowerHeatingValue, ic, mediator, notes);

            // A nonzero error code from GSEBProp marks all seven outputs as failures, just as
            // missing inputs do.
            if (engBal.getIErr() != 0) {
                reportFailure(mcd);
            } else {
                notes.add(MachLib.getMsg(CALCULATION_SUCCESSFUL));
                double[] heatDist = engBal.getHeatDist();

                // Heat distribution arrives as percentages and is stored as fractions; for
                // example, 45.0 becomes 0.45.
                for (int i = 0; i < heatDist.length; ++i) {
                    heatDist[i] = heatDist[i] / 100;
                }

                StringBuilder sb = new StringBuilder();

                for ( String s : notes ) {
                    if ( sb.length() > 0 ) {
                        sb.append(System.lineSeparator());
                    }
                    sb.append(s);
                }
                
                // Only the first KEYWORDS.length entries of heatDist are written, one per keyword
                // and in the same order.
                for (int i =0; i < KEYWORDS.length; ++i) {
                    MachInternalKeyword mik = getInternalKeyword(KEYWORDS[i]);
                    mcd.setInternalKeywordValue(mik, generateKeywordValue(mik,heatDist[i]));
                }
            }
        }

        // The requested keyword's stored value is returned: the computed fraction on success, or
        // the failure value written by reportFailure.
        return mcd.getInternalValues().get(keyword);
    }

    /**
     * All seven keywords are marked together, so a failed run leaves each output with a failure
     * value rather than only some of them.
     */
    private void reportFailure(MachCoordinateData mcd) {
        MachInternalKeyword mik;
        for (String keyword : KEYWORDS) {
            mik = getInternalKeyword(keyword);
            mcd.setInternalKeywordValue(mik, generateCalculationFailure(mik));
        }
    }
}
