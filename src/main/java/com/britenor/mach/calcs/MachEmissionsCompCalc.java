/*
 * Computes emissions keywords for a component whose total fuel inlet must have an average
 * composition; without one, every keyword fails. Requests are dispatched by the keyword's last
 * name. Six water-concentration keywords come from a vapor-pressure formula applied to one dryer's
 * pressure and temperature. The five wet exhaust concentrations come from one run of the
 * Mach1065_655 solver, which stores all five in the coordinate data at once. Unit conversion
 * relies on the three static units set in initialize, so initialize must run before calculate.
 * Other names go to the superclass.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachDiagnose;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachEmissionsCompCalc extends MachGenericComponentCalculations {

    /**
     * Message key added to the local notes when the total fuel inlet yields no average
     * composition.
     */
    @I18NMessage("A valid composition is required for fuel inlet")
    public static final String FUEL_INLET_REQUIRED = "MachEmissionsCompCalc.fuel_inlet_required";

    /**
     * Target units for the conversions in calc1065. They are static, so every instance shares
     * them, and each call to initialize reassigns them.
     */
    private static MachUnit fracConc;
    private static MachUnit kelvin;
    private static MachUnit pascal;

    /**
     * Calls the superclass first so the mediator is set, then looks up the three internal units
     * that getKeyword and getSpeciesKeyword convert to.
     */
    @Override
    public void initialize(MachMediator m) {
        super.initialize(m);
        fracConc = m.getUnitsFactory().getUnitForInternal("mol/mol");
        pascal = m.getUnitsFactory().getUnitForInternal("Pa");
        kelvin = m.getUnitsFactory().getUnitForInternal("K");
    }

    /**
     * A fresh notes list is made for each call and is not returned to the caller.
     */
    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {

        final List<String> notes = new ArrayList<>();

        final MachPort totalFuelIn = findPort("TotalFuelIn");
        MachAverageComposition composition = totalFuelIn.getPortType().getAverageComposition(mcd, totalFuelIn, notes);
        // This fuel composition gate runs before the switch, so it also applies to names that fall
        // through to the superclass; a port without a composition fails all of them.
        if (composition == null) {
            notes.add(MachLib.getMsg(FUEL_INLET_REQUIRED));
            return generateCalculationFailure(keyword);
        }

        // Keywords are matched on the last name only. Each wc name maps to the pressure and
        // temperature keywords of its own dryer, and all five exhaustWet names share calc1065.
        switch (keyword.getLastName()) {
            case "naturallyAspirated":
                return naturallyAspirated(keyword, notes);
            case "numberAfterCoolers":
                return numberAfterCoolers(keyword, notes);
            case "wcco":
                return wcGas(keyword, notes, "dryCOPressure", "dryCOTemperature", mcd);
            case "wcco2":
                return wcGas(keyword, notes, "dryCO2Pressure", "dryCO2Temperature", mcd);
            case "wcno":
                return wcGas(keyword, notes, "dryNOPressure", "dryNOTemperature", mcd);
            case "wcno2":
                return wcGas(keyword, notes, "dryNO2Pressure", "dryNO2Temperature", mcd);
            case "wcnox":
                return wcGas(keyword, notes, "dryNOxPressure", "dryNOxTemperature", mcd);
            case "wco2":
                return wcGas(keyword, notes, "dryO2Pressure", "dryO2Temperature", mcd);
            case "exhaustWetCOU1":
            case "exhaustWetCO2U1":
            case "exhaustWetNOU1":
            case "exhaustWetNO2U1":
            case "exhaustWetTHCU1":
                return calc1065(keyword, notes, mcd);
        }
        // Any other name goes to the generic calculation.
        return super.calculate(keyword, mcd);
    }

    /**
     * Returns the water concentration as a calculated value in the keyword's coherent unit. Only a
     * missing barometer fails. A missing dryer pressure or temperature falls back to a default,
     * and a wrong keyword name throws.
     */
    private MachKeywordValue wcGas(MachInternalKeyword keyword,
                                   List<String> notes,
                                   String gasPressureName,
                                   String gasTemperatureName,
                                   MachCoordinateData mcd)
    {
        // Water vapor concentration of the gas on a wet basis:
        // wcGas = vapor pressure(gas temperature) / (barometer + measured gas pressure)
        // The vapor pressure is taken over water above 273.15 K and over ice otherwise.

        double baro;

        MachInternalKeyword baromKw = getInternalKeywords().get("barometer");
        MachKeywordValue baromKwVal = mcd.getInternalValue(baromKw);

        Double value = null;
        // The double-value check guards the later getValueInCoherentUnits call, which puts the
        // barometer in the same coherent units as the gas pressure it is added to.
        if (baromKwVal == null || baromKwVal.getValue() == null || baromKwVal.getValue().getDoubleValue() == null) {
            return generateCalculationFailure(keyword);
        }
        value = baromKwVal.getValue().getValueInCoherentUnits();
        baro = value.doubleValue();

        MachInternalKeyword pressureKw = getInternalKeywords().get(gasPressureName);
        MachInternalKeyword temperatureKw = getInternalKeywords().get(gasTemperatureName);
        // A null lookup means the names passed from calculate do not match this component's
        // internal keywords, which is not a data problem, so this throws instead of returning a
        // failure value.
        if (pressureKw == null || temperatureKw == null) {
            throw new MachRuntimeException("Bad internal keyword name: " + gasPressureName + " or " + gasTemperatureName);
        }

        MachKeywordValue pressureVal = mcd.getInternalValue(pressureKw);
        MachKeywordValue temperatureVal = mcd.getInternalValue(temperatureKw);
        double pressure;
        if (pressureVal != null && pressureVal.getValue() != null && pressureVal.getValue().getDoubleValue() != null) {
            pressure = pressureVal.getValue().getValueInCoherentUnits().doubleValue();
        } else {
            // Default dryer pressure used when none is recorded; it is added to the barometer
            // below.
            pressure = 68947.6;
        }
        double temperature;
        if (temperatureVal != null && temperatureVal.getValue() != null && temperatureVal.getValue().getDoubleValue() != null) {
            temperature = temperatureVal.getValue().getValueInCoherentUnits().doubleValue();
        } else {
            // The default temperature sits exactly on the 273.15 threshold, so it takes the ice
            // branch.
            temperature = 273.15;
        }
        Double xvap = null;
        // Above 273.15 the water formula is used, scaled by 373.16 / T; otherwise the ice formula
        // is used, scaled by 273.16 / T. At 373.16 the water branch gives about 101325, and at the
        // default 273.15 the ice branch gives about 610.4.
        if (temperature > 273.15) {
            double temp = 373.16 / temperature;
            double logvap = -7.90298 * (temp) + 5.02808 * Math.log10(temp) - 30505.79 * Math.pow(10.d, -11.344 / temp) + 12.63951 * Math.pow(10., -3.19149 * temp) + 12.90056;
            xvap = Math.pow(10., logvap);
        } else {
            double temp = 273.16 / temperature;
            double logvap = -9.09718 * (temp) - 3.56654 * Math.log10(temp) - 0.876793 / temp + 12.75981;
            xvap = Math.pow(10., logvap);
        }

        // Example: a barometer of 101325, the default pressure 68947.6 and xvap 610.4 give 610.4 /
        // 170272.6, about 0.00358.
        double wcGas = xvap / (baro + pressure);
        return MachLib.createKeywordValue(keyword,
                                                          new MachValue.Builder().setDoubleValue(wcGas).
                                                          setValueSource(MachValueSources.CALCULATED).
                                                          setUnit(keyword.getQuantityType().getCoherentUnit()).
                                                          build());
    }

    /**
     * Initialize the inlet ports as copies.
     *
     * @return false
     */
    @Override
    public boolean initializePorts(final MachCoordinateData mcd, final List<String> notes) {

        // Only the three inlet ports are set up, each as a copy, and no outlet port is derived
        // here; false is returned unconditionally.
        final MachPort totalFuelIn = findPort("TotalFuelIn");
        initializeInPortCopy(totalFuelIn, mcd, notes);

        final MachPort airIn = findPort("AirIn");
        initializeInPortCopy(airIn, mcd, notes);

        final MachPort gasFuelIn = findPort("GasFuelIn");
        initializeInPortCopy(gasFuelIn, mcd, notes);

        return false;
    }

    /**
     * Solves for the five wet exhaust concentrations. Each species is read dry or wet, NO and NO2
     * are filled in from NOx where possible, and dryer conditions, fuel ratios and ambient and
     * dilution inputs are gathered and checked before Mach1065_655 iterates. All five results are
     * written to the coordinate data and the requested one is read back. A missing required input
     * records a diagnose entry and returns a failure.
     */
    public MachKeywordValue calc1065(MachInternalKeyword keyword, List<String> notes, MachCoordinateData mcd) {

        boolean co_measured_wet;
        double x_co_meas;

        {
            // Each block yields the basis flag and value for one species. A species with neither
            // channel value is treated as wet with value 0, which the NOx rules below rely on.
            WetDrySettings result = getMeasuredSpecies(mcd, "measuredExhaustDryCO", "measuredExhaustWetCO");
            co_measured_wet = result.isWet();
            x_co_meas = result.measurement();
        }

        boolean co2_measured_wet;
        double x_co2_meas;

        {
            WetDrySettings result = getMeasuredSpecies(mcd, "measuredExhaustDryCO2", "measuredExhaustWetCO2");
            co2_measured_wet = result.isWet();
            x_co2_meas = result.measurement();
        }

        boolean no_measured_wet;
        double x_no_meas;

        {
            WetDrySettings result = getMeasuredSpecies(mcd, "measuredExhaustDryNO", "measuredExhaustWetNO");
            no_measured_wet = result.isWet();
            x_no_meas = result.measurement();
        }

        boolean no2_measured_wet;
        double x_no2_meas;

        {
            WetDrySettings result = getMeasuredSpecies(mcd, "measuredExhaustDryNO2", "measuredExhaustWetNO2");
            no2_measured_wet = result.isWet();
            x_no2_meas = result.measurement();
        }

        boolean nox_measured_wet;
        double x_nox_meas;

        {
            WetDrySettings result = getMeasuredSpecies(mcd, "measuredExhaustDryNOx", "measuredExhaustWetNOx");
            nox_measured_wet = result.isWet();
            x_nox_meas = result.measurement();
        }
        // If the NOx measurement exists and one of the NO measurements is zero we can make some assumptions
        // If neither NO or NO2 has something, and NOx has a value split the NOx into mostly NO and some NO2
        // If we have NO and NOx, assume the difference is NO2
        // If we have NO2 and NOx, assume the difference is NO
        if (x_no2_meas == 0.d
            && x_no_meas == 0.d
            && x_nox_meas != 0.d) {
            no_measured_wet = nox_measured_wet;
            no2_measured_wet = nox_measured_wet;
            // Example: NOx 100 ppm with no NO or NO2 gives NO 75 ppm and NO2 25 ppm, both on the
            // NOx basis.
            x_no_meas = .75d * x_nox_meas;
            x_no2_meas = .25d * x_nox_meas;
        } else if (x_no2_meas == 0.d
                   && x_no_meas != 0.d
                   && x_nox_meas != 0.d) {
            // The difference is taken only when NO and NOx share a basis; with mixed bases NO2
            // stays 0. Example: NOx 100 and NO 80 give NO2 20.
            if (nox_measured_wet == no_measured_wet) {
                no2_measured_wet = nox_measured_wet;
                x_no2_meas = x_nox_meas - x_no_meas;
            }
        } else if (x_no_meas == 0.d
                   && x_no2_meas != 0.d
                   && x_nox_meas != 0.d) {
            // This mirrors the case above: NOx 100 and NO2 30 on one basis give NO 70.
            if (nox_measured_wet == no2_measured_wet) {
                no_measured_wet = nox_measured_wet;
                x_no_meas = x_nox_meas - x_no2_meas;
            }
        }

        boolean thc_measured_wet;
        double x_thc_meas;

        {
            WetDrySettings result = getMeasuredSpecies(mcd, "measuredExhaustDryTHC", "measuredExhaustWetTHC");
            thc_measured_wet = result.isWet();
            x_thc_meas = result.measurement();
        }

        // Each value is converted to pascal or kelvin and is null when not recorded. The
        // validation below catches nulls only where the value is needed.
        Double barometer = getKeyword(mcd, "barometer", pascal);
        Double co_dryer_pressure = getKeyword(mcd, "dryCOPressure", pascal);
        Double co_dryer_temperature = getKeyword(mcd, "dryCOTemperature", kelvin);
        Double co2_dryer_pressure = getKeyword(mcd, "dryCO2Pressure", pascal);
        Double co2_dryer_temperature = getKeyword(mcd, "dryCO2Temperature", kelvin);
        Double no_dryer_pressure = getKeyword(mcd, "dryNOPressure", pascal);
        Double no_dryer_temperature = getKeyword(mcd, "dryNOTemperature", kelvin);

        // THC dryer values are read from keywords like those of the other species.
        Double thc_dryer_pressure = getKeyword(mcd, "dryTHCPressure", pascal);
        Double thc_dryer_temperature = getKeyword(mcd, "dryTHCTemperature", kelvin);
        Double no2_dryer_pressure = getKeyword(mcd, "dryNO2Pressure", pascal);
        Double no2_dryer_temperature = getKeyword(mcd, "dryNO2Temperature", kelvin);

        MachPort totalFuelIn = findPort("TotalFuelIn");

        // Fuel composition is read from the port's state values, separately from the average
        // composition checked in calculate.
        Double carbon = totalFuelIn.getPortState("fuel_average_composition_C", mcd, notes);
        Double hydrogen = totalFuelIn.getPortState("fuel_average_composition_H", mcd, notes);
        Double nitrogen = totalFuelIn.getPortState("fuel_average_composition_N", mcd, notes);
        Double oxygen = totalFuelIn.getPortState("fuel_average_composition_O", mcd, notes);

        // Sulfur is not read from the fuel and is taken as zero
        Double sulfur = 0.;

        // The iteration cap and the two convergence tolerances are passed to the solver, one for
        // the exhaust water fraction and one for the dilution-to-exhaust ratio.
        int max_iterations = 100;

        double x_h2o_exh_tol = 1.e-3;
        double x_dil_to_exh_tol = 1.e-3;

        // Ambient vapor pressure prefers ambientVaporPressure and falls back to
        // vaporPressureAbsolute; if both are missing, validation fails below.
        Double air_vap_pa = getKeyword(mcd, "ambientVaporPressure", pascal);
        if (air_vap_pa == null) {
            air_vap_pa = getKeyword(mcd, "vaporPressureAbsolute", pascal);
        }

        Double int_cd_co2_mea = getKeyword(mcd, "ambAirCO2", fracConc);
        if (int_cd_co2_mea == null) { // Default ambient CO2 of 375 ppm
            int_cd_co2_mea = 0.000375;
        }

        Double cvs_in_vap_pa = getKeyword(mcd, "cvsVaporPressure", pascal);
        Double cvs_cd_co2_mea = getKeyword(mcd, "measuredCVSDryCO2", fracConc);
        // Dilution CO2 falls back to the ambient CO2, which may itself be the 375 ppm default, so
        // this value is never null.
        if (cvs_cd_co2_mea == null) {
            cvs_cd_co2_mea = int_cd_co2_mea;
        }

        MachDiagnose md = mediator.getMachDiagnose();
        // Validation keeps going after the first failure, so every missing input is recorded in
        // the diagnose, not just the first. The five species measurements are primitives from
        // getMeasuredSpecies, so their checks always pass.
        boolean valid = true;
        valid = validate1065(barometer, "barometer", md, valid);
        valid = validate1065(air_vap_pa, "ambientVaporPressure", md, valid);
        valid = validate1065(x_co_meas, "measuredExhaustWetCO", md, valid);
        valid = validate1065(x_co2_meas, "measuredExhaustWetCO2", md, valid);
        valid = validate1065(x_no_meas, "measuredExhaustWetNO", md, valid);
        valid = validate1065(x_no2_meas, "measuredExhaustWetNO2", md, valid);
        valid = validate1065(x_thc_meas, "measuredExhaustWetTHC", md, valid);

        // Dryer conditions are checked only for species measured dry; for wet species they are
        // passed on as read, possibly null.
        if (!co_measured_wet) {
            valid = validate1065(co_dryer_pressure, "dryCOPressure", md, valid);
            if (valid) {
                // The barometer is added only while every check so far has passed, which also
                // ensures that both values are non-null before unboxing. This makes the dryer
                // pressure absolute: a barometer of 101325 and a dryer pressure of 68947.6 give
                // 170272.6.
                co_dryer_pressure += barometer;
            }
            valid = validate1065(co_dryer_temperature, "dryCOTemperature", md, valid);
        }

        if (!co2_measured_wet) {
            valid = validate1065(co2_dryer_pressure, "dryCO2Pressure", md, valid);
            if (valid) {
                co2_dryer_pressure += barometer;
            }
            valid = validate1065(co2_dryer_temperature, "dryCO2Temperature", md, valid);
        }

        if (!no_measured_wet) {
            valid = validate1065(no_dryer_pressure, "dryNOPressure", md, valid);
            if (valid) {
                no_dryer_pressure += barometer;
            }
            valid = validate1065(no_dryer_temperature, "dryNOTemperature", md, valid);
        }

        if (!no2_measured_wet) {
            valid = validate1065(no2_dryer_pressure, "dryNO2Pressure", md, valid);
            if (valid) {
                no2_dryer_pressure += barometer;
            }
            valid = validate1065(no2_dryer_temperature, "dryNO2Temperature", md, valid);
        }

        if (!thc_measured_wet) {
            valid = validate1065(thc_dryer_pressure, "dryTHCPressure", md, valid);
            if (valid) {
                thc_dryer_pressure += barometer;
            }
            valid = validate1065(thc_dryer_temperature, "dryTHCTemperature", md, valid);
        }

        valid = validate1065(carbon, "fuel_average_composition_C", md, valid);
        valid = validate1065(hydrogen, "fuel_average_composition_H", md, valid);
        valid = validate1065(nitrogen, "fuel_average_composition_N", md, valid);
        valid = validate1065(oxygen, "fuel_average_composition_O", md, valid);
        // Sulfur is fixed at 0 above, so this check always passes.
        valid = validate1065(sulfur, "fuel_average_composition_S", md, valid);

        if (!valid) {
            return generateCalculationFailure(keyword);
        }

        // Dilution air vapor pressure falls back to the ambient value
        cvs_in_vap_pa = cvs_in_vap_pa == null ? air_vap_pa : cvs_in_vap_pa;

        // These are fuel ratios per carbon atom. Example: C 1, H 1.85 and O 0 give alpha 1.85 and
        // beta 0. A zero carbon value gives infinite or NaN ratios under double division.
        double alpha = hydrogen / carbon;
        double beta = oxygen / carbon;
        double gamma = sulfur / carbon;
        double delta = nitrogen / carbon;

        // A new solver is made for each call, so no state carries over between calculations.
        Mach1065_655 calc1065 = new Mach1065_655();
        Results1065_655 results = calc1065.calculate(co_measured_wet,
                                                    co2_measured_wet,
                                                    no_measured_wet,
                                                    no2_measured_wet,
                                                    thc_measured_wet,
                                                    barometer,
                                                    co_dryer_pressure,
                                                    co_dryer_temperature,
                                                    co2_dryer_pressure,
                                                    co2_dryer_temperature,
                                                    no_dryer_pressure,
                                                    no_dryer_temperature,
                                                    thc_dryer_pressure,
                                                    thc_dryer_temperature,
                                                    no2_dryer_pressure,
                                                    no2_dryer_temperature,
                                                    alpha, beta,
                                                    gamma, delta,
                                                    air_vap_pa, // Ambient value
                                                    int_cd_co2_mea,
                                                    cvs_in_vap_pa, // Dilution air
                                                    cvs_cd_co2_mea,
                                                    x_co_meas,
                                                    x_co2_meas,
                                                    x_no_meas,
                                                    x_no2_meas,
                                                    x_thc_meas,
                                                    x_h2o_exh_tol, // Tolerance
                                                    x_dil_to_exh_tol, // Tolerance
                                                    max_iterations,
                                                    mediator);

        // A null result from the solver becomes a calculation failure, and nothing is stored.
        if (results == null) {
            return generateCalculationFailure(keyword);
        }

        // Now, set the internal values for the rest of the results
        MachInternalKeyword mik = getInternalKeyword("exhaustWetCOU1");
        // All five results are stored whichever one was requested, so one call fills every
        // exhaustWet keyword for these coordinates.
        Double d = (results == null ? null : results.x_co());
        mcd.setInternalKeywordValue(mik, generateKeywordValue(mik, d));

        mik = getInternalKeyword("exhaustWetCO2U1");
        d = (results == null ? null : results.x_co2());
        mcd.setInternalKeywordValue(mik, generateKeywordValue(mik, d));

        mik = getInternalKeyword("exhaustWetNOU1");
        d = (results == null ? null : results.x_no());
        mcd.setInternalKeywordValue(mik, generateKeywordValue(mik, d));

        mik = getInternalKeyword("exhaustWetNO2U1");
        d = (results == null ? null : results.x_no2());
        mcd.setInternalKeywordValue(mik, generateKeywordValue(mik, d));

        mik = getInternalKeyword("exhaustWetTHCU1");
        d = (results == null ? null : results.x_thc());
        mcd.setInternalKeywordValue(mik, generateKeywordValue(mik, d));

        // Reads back the value just stored under the requested keyword; for exhaustWetNO2U1 this
        // is x_no2.
        return mcd.getInternalValues().get(keyword);
    }

    /**
     * Basis flag and value of one species; isWet true means the value is on a wet basis.
     */
    private record WetDrySettings(boolean isWet, double measurement) {}

    /**
     * Prefers the dry channel value when both exist. Examples: dry 0.02 with wet 0.018 gives dry
     * 0.02, wet 0.018 alone gives wet 0.018, and neither gives wet 0.
     */
    private WetDrySettings getMeasuredSpecies(MachCoordinateData mcd, String dryName, String wetName) {

        Double measuredDry = getSpeciesKeyword(mcd, dryName, fracConc);
        Double measuredWet = getSpeciesKeyword(mcd, wetName, fracConc);
        boolean measured_wet = true;
        double x_measured;

        if (measuredDry == null && measuredWet == null) {
            x_measured = 0;
        } else if (measuredDry != null) { // We know both aren't null, so this is OK
            measured_wet = false;
            x_measured = measuredDry;
        } else { // If we made it here, we know one is not null, and it's not measuredDry
            x_measured = measuredWet;
        }
        return new WetDrySettings(measured_wet, x_measured);
    }

    /**
     * Reads a value with no unit conversion.
     */
    private Double getKeyword(MachCoordinateData mcd, String keyword) {
        return getKeyword(mcd, keyword, null);
    }

    /**
     * Reads the internal keyword value. It returns null when the value or its double is absent;
     * otherwise it returns the double, converted to the given unit when one is supplied.
     */
    private Double getKeyword(MachCoordinateData mcd, String keyword, MachUnit unit) {
        MachInternalKeyword mik = getInternalKeyword(keyword);
        MachKeywordValue mkv = mcd.getInternalKeywordValue(mik);
        if (mkv != null
            && mkv.getValue() != null
            && mkv.getValue().getDoubleValue() != null) {

            if (unit != null) {
                MachValue mv = MachLib.convert(mkv.getValue(), unit);
                return mv.getDoubleValue();
            }
            return mkv.getValue().getDoubleValue();
        }
        return null;
    }

    /**
     * Unlike getKeyword, this reads from the channel values, using the channel keyword that the
     * internal mappings pair with the internal one.
     */
    private Double getSpeciesKeyword(MachCoordinateData mcd, String keyword, MachUnit unit) {
        keyword.endsWith("CO2");
        MachInternalKeyword mik = getInternalKeyword(keyword);
        MachKeyword mk = getInternalMappings().get(mik);
        MachKeywordValue mkv = mcd.getAllChannelValues().get(mk);
        if (mkv != null
            && mkv.getValue() != null
            && mkv.getValue().getDoubleValue() != null) {

            if (unit != null) {
                MachValue mv = MachLib.convert(mkv.getValue(), unit);
                return mv.getDoubleValue();
            }
            return mkv.getValue().getDoubleValue();
        }
        return null;
    }

    /**
     * Records a missing value in the diagnose as a keyword with a null value and returns false. It
     * never turns false back to true, so passing the running flag through accumulates the result.
     */
    private boolean validate1065(Double value, String internalName, MachDiagnose md, boolean valid) {
        if (value == null) {
            md.addKeyword(new MachKeywordValue(getInternalKeyword(internalName), null));
            valid = false;
        }
        return valid;
    }

    /**
     * Wet exhaust concentrations returned by the solver; calc1065 stores each one under its
     * matching exhaustWet keyword.
     */
    record Results1065_655(
            double x_co,
            double x_co2,
            double x_no,
            double x_no2,
            double x_thc) {

    }
}
