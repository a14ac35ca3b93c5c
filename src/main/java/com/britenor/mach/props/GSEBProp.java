/*
 * Computes an engine energy balance from nine station temperatures, pressures, air and fuel flow,
 * humidity and fuel composition, appending each formula with its substituted values to a
 * caller-supplied notes list. The public method stores the mediator and notes in instance fields,
 * checks temperatures and humidity, and gets air enthalpies from AirProp and product enthalpies
 * from CombustionProp. It then fills the enthalpy changes itself and calls heatComb, heatFrac and
 * turboFrac in that order. Those helpers read the stored fields, so they work only after the
 * public method has set them. Results and an error code come back in a GSEBProperties holder,
 * returned early and partly filled when a check or property lookup fails.
 */
package com.britenor.mach.props;

import com.britenor.mach.calcs.MachAverageComposition;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.List;
import java.util.logging.Level;

import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class determines the energy balance of an engine and records each calculation step in the notes.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class GSEBProp {

    /**
     * Each key below is passed to MachLib.getMsg to build note text; the three failure keys are
     * also passed to mediator.logMsg at SEVERE level.
     */
    @I18NMessage("Fatal Error: Received error message from ProdProp {0}. ")
    public static final String PRODPROP_FAIL_MSG = "Eng_Bal.error1.failure";

    @I18NMessage("Fatal Error: Temperature {0} is out of range ")
    public static final String TEMP_FAIL_MSG = "Eng_Bal.error2.failure";

    @I18NMessage("Fatal Error: Humidity {0} is out of range ")
    public static final String HUM_FAIL_MSG = "Eng_Bal.bad_hum";

    @I18NMessage("Calculating equivalence ratio based on dry air flow.")
    public static final String CALCULATION_EQUIVALENCE_RATIO = "GSEBProp.calculation_equivalence_ratio";

    @I18NMessage("Checking temperature ranges")
    public static final String CHECK_TEMP_RANGES = "GSEBProp.check_temp_ranges";

    @I18NMessage("All temperatures must be within the range {0} - {1}")
    public static final String TEMP_IN_RANGE = "GSEBProp.temp_in_range";

    @I18NMessage("Checking humidity ranges")
    public static final String CHECKING_HUMIDITY_RANGES = "GSEBProp.checking_humidity_ranges";

    @I18NMessage("Humidity must be within the range {0} - {1}")
    public static final String HUMIDITY_IN_RANGES = "GSEBProp.humidity_in_ranges";

    @I18NMessage("Calculating enthalpy changes.")
    public static final String CALCULATING_ENTHALPY_CHANGES = "GSEBProp.calculating_enthalpy_changes";

    @I18NMessage("Is there an intercooler available?")
    public static final String INTERCOOLER_AVAILABLE = "GSEBProp.intercooler_available";

    @I18NMessage("Yes, use equation {0}")
    public static final String YES_USE_EQUATION = "GSEBProp.yes_use_equation";

    @I18NMessage("No, use equation {0}")
    public static final String NO_USE_EQUATION = "GSEBProp.no_use_equation";

    @I18NMessage("Finding molar enthalpies for stoichiometric products at the delivered fuel temperature")
    public static final String FIND_MOLAR_ENTHALPIES = "GSEBProp.find_molar_enthalpies";

    @I18NMessage("Determine fuel molecular weight")
    public static final String DETERMINE_FUEL_WEIGHT = "GSEBProp.determine_fuel_weight";

    @I18NMessage("Calculate product molar distribution")
    public static final String CALC_MOLAR_DIST = "GSEBProp.calc_molar_dist";

    @I18NMessage("Calculating heat transfer")
    public static final String CALC_HEAT_TRANSFER = "GSEBProp.calc_heat_transfer";

    @I18NMessage("Calculating fractional percentages")
    public static final String CALC_FRAC_PCT = "GSEBProp.calc_frac_pct";

    @I18NMessage("Evaluating ideal work")
    public static final String EVAL_IDEAL_WORK = "GSEBProp.calc_ideal_work";

    /**
     * AVAILABLE makes the code evaluate points 7 and 8 and gives dH[5] and the intercooler
     * fraction heatDist[6] nonzero values; UNAVAILABLE forces both to zero.
     */
    public enum InterCooled {
        AVAILABLE, UNAVAILABLE
    }

    /**
     * Overwritten at the start of every GSEBProperties call and read by every helper, so calls on
     * one instance replace each other's mediator and notes.
     */
    private MachMediator mediator;
    private List<String> notes;

    /**
     * Result holder; iErr is 0.0 on success, 3.0 for a temperature out of range, 5.0 for humidity
     * out of range, or the error value copied from CombustionProp.
     */
    @Data
    public class GSEBProperties {
        private double[] heatDist;
        private double[] dH;
        private double iErr;

        /**
         * Entries start as NaN, so any entry not yet computed when the calculation returns early
         * reads as NaN rather than as a plausible zero.
         */
        GSEBProperties() {
            heatDist = new double[7];
            dH = new double[6];
            for (int i = 0; i < 7; i++) {
                this.heatDist[i] = Double.NaN;
            }
            for (int i = 0; i < 6; i++) {
                this.dH[i] = Double.NaN;
            }
        }
    }

    /**
     * Reads t[0] to t[8] and p[3] to p[5], so t needs at least nine entries and p at least six.
     */
    public GSEBProperties GSEBProperties(double[] t, double[] p, double fuelFlow, double airFlow, double hum, MachAverageComposition comp,
                                         double power, double calval, InterCooled interCooled, MachMediator mediator, List<String> notes) {
        //Initialize local variables
        this.mediator = mediator;
        this.notes = notes;
        // Slots 0 to 2 and 7 to 8 hold air enthalpies, 3 to 5 product enthalpies; slot 6 is never
        // written and stays 0.0, and slots 7 and 8 stay 0.0 without an intercooler.
        double[] h = new double[9];

        //Initialize engB
        GSEBProperties engB = new GSEBProperties();
        // A return from the product-property loop on a null result leaves this at 0.0.
        engB.iErr = 0.0;

        //Allowed temperature range
        double tempHigh = 4000.0;
        // Both bounds are inclusive, since only values strictly outside them fail.
        double tempLow = 0.0;

        //Calculate the equivalence ratio on a dry air flow basis
        double dryFlow = (1.0 - hum) * airFlow;
        // Example: hum 0.01, airFlow 10, fuelFlow 0.5 give dryFlow 9.9 and phi = (0.5 / 9.9) /
        // 0.067623, about 0.747.
        double phi = (fuelFlow / dryFlow) / 0.067623;

        //Send notes on calculation
        notes.add(MachLib.getMsg(CALCULATION_EQUIVALENCE_RATIO));
        notes.add("dryFlow = (1 - hum) * airFlow");
        notes.add("dryFlow = (1 - " + hum + ") * " + airFlow);
        notes.add("dryFlow = " + dryFlow);
        notes.add("phi = (fuelFlow / dryFlow) / 0.067623");
        notes.add("phi = (" + fuelFlow + " / " + dryFlow + ") / 0.067623");
        notes.add("phi = " + phi);

        //Check temperatures
        notes.add("");
        notes.add(MachLib.getMsg(CHECK_TEMP_RANGES));
        notes.add(MachLib.getMsg(TEMP_IN_RANGE, tempLow, tempHigh));
        // Stops at the first temperature outside the range; a NaN temperature fails both
        // comparisons and passes.
        for (int i = 0; i < 9; i++) {
            if (t[i] > tempHigh || t[i] < tempLow) {
                engB.iErr = 3.0;
                mediator.logMsg(Level.SEVERE, TEMP_FAIL_MSG, t[i]);
                notes.add(MachLib.getMsg(TEMP_FAIL_MSG, t[i]));
                return engB;
            }
        }

        //Check humidity
        double humLow = 0.0;
        double humHigh = 1.0;
        notes.add("");
        notes.add(MachLib.getMsg(CHECKING_HUMIDITY_RANGES));
        notes.add(MachLib.getMsg(HUMIDITY_IN_RANGES, humLow, humHigh));
        // phi and its notes are already written before this check, so a failing humidity still
        // leaves them in the notes.
        if (hum < humLow || hum > humHigh) {
            engB.iErr = 5.0;
            mediator.logMsg(Level.SEVERE, HUM_FAIL_MSG, hum);
            notes.add(MachLib.getMsg(HUM_FAIL_MSG, hum));
            return engB;
        }

        //Get H values using airprop for the main air flow.
        notes.add("");
        // Air enthalpies are divided by 1000 here, while product enthalpies at points 3 to 5 are
        // stored as returned, and the differences below mix both, so the two sources must end up
        // in the same unit.
        h[0] = AirProp.airprop(t[0], hum, this.mediator, notes).getH() / 1000.0;
        h[1] = AirProp.airprop(t[1], hum, this.mediator, notes).getH() / 1000.0;
        h[2] = AirProp.airprop(t[2], hum, this.mediator, notes).getH() / 1000.0;
        // Points 7 and 8 are looked up only with an intercooler.
        if (interCooled == InterCooled.AVAILABLE) {
            h[7] = AirProp.airprop(t[7], hum, this.mediator, notes).getH() / 1000.0;
            h[8] = AirProp.airprop(t[8], hum, this.mediator, notes).getH() / 1000.0;
        }

        //Calculate the heat of combustion
        double hFuel = heatComb(calval, t[6], comp);

        //Use the combustion product properties to get the enthalpies at points 3 to 5.
        double gamma = 0;
        // A fresh CombustionProp is created per point; each point uses its own temperature and
        // pressure with the shared phi, humidity and composition.
        for (int i = 3; i < 6; i++) {
            CombustionProp prodP = new CombustionProp();
            CombustionProp.ProdProp pProp = prodP.CombustionProperties(t[i], p[i], phi, hum, comp, mediator ,notes);
            // Returns engB unchanged: iErr stays 0.0 and both arrays still hold NaN.
            if (pProp == null || pProp.getGamma() == null) { // no usable product properties
                return engB;
            }
            // Only the ratio at point 3 is kept; turboFrac starts its expansion estimate from it.
            if (i == 3) {
                gamma = pProp.getGamma();
            }

            // This path logs the error but adds no note, unlike the range checks above.
            if (pProp.getIErr() != 0.0) {
                mediator.logMsg(Level.SEVERE, PRODPROP_FAIL_MSG, pProp.getIErr());
                engB.setIErr(pProp.getIErr());
                return engB;
            }
            h[i] = pProp.getH();
        }

        //Calculate the enthalpy changes
        notes.add("");
        notes.add(MachLib.getMsg(CALCULATING_ENTHALPY_CHANGES));
        engB.dH[0] = airFlow * (h[1] - h[0]);
        notes.add("");
        notes.add("engB.dH[0] = airFlow * (h[1] - h[0])");
        notes.add("engB.dH[0] = " + airFlow + " * (" + h[1] + " - " + h[0] + ")");
        notes.add("engB.dH[0] = " + engB.dH[0]);
        engB.dH[1] = airFlow * (h[2] - h[1]);
        notes.add("");
        notes.add("engB.dH[1] = airFlow * (h[2] - h[1])");
        notes.add("engB.dH[1] = " + airFlow + " * (" + h[2] + " - " + h[1] + ")");
        notes.add("engB.dH[1] = " + engB.dH[1]);
        // Air enters at point 2 and air plus fuel leaves at point 3. Example: airFlow 10, fuelFlow
        // 0.5, h[3] 1200, h[2] 300 give 10.5 * 1200 - 10 * 300 = 9600.
        engB.dH[2] = (airFlow + fuelFlow) * h[3] - airFlow * h[2];
        notes.add("");
        notes.add("engB.dH[2] = (airFlow + fuelFlow) * h[3] - airFlow * h[2]");
        notes.add("engB.dH[2] = (" + airFlow + " + " + fuelFlow + ") * " + h[3] + " - " + airFlow + " * " + h[2]);
        notes.add("engB.dH[2] = " + engB.dH[2]);
        engB.dH[3] = (airFlow + fuelFlow) * (h[4] - h[3]);
        notes.add("");
        notes.add("engB.dH[3] = (airFlow + fuelFlow) * (h[4] - h[3])");
        notes.add("engB.dH[3] = (" + airFlow + " + " + fuelFlow + ") * (" + h[4] + " - " + h[3] + ")");
        notes.add("engB.dH[3] = " + engB.dH[3]);
        // Spans from point 0 to point 4, covering the whole path rather than one stage.
        engB.dH[4] = (airFlow + fuelFlow) * h[4] - airFlow * h[0];
        notes.add("");
        notes.add("engB.dH[4] = (airFlow + fuelFlow) * h[4] - airFlow * h[0]");
        notes.add("engB.dH[4] = (" + airFlow + " + " + fuelFlow + ") * " + h[4] + " - " + airFlow + " * " + h[0]);
        notes.add("engB.dH[4] = " + engB.dH[4]);

        notes.add("");
        notes.add(MachLib.getMsg(INTERCOOLER_AVAILABLE));
        // Uses h[7] and h[8], which are filled only under the same condition above.
        if (interCooled == InterCooled.AVAILABLE) {
            engB.dH[5] = airFlow * (h[8] - h[7]);
            notes.add(MachLib.getMsg(YES_USE_EQUATION, "engB.dH[5] = (airFlow * (h[8] - h[7]))"));
            notes.add("engB.dH[5] = (" + airFlow + " * (" + h[8] + " - " + h[7] + "))");
            notes.add("engB.dH[5] = " + engB.dH[5]);
        } else {
            engB.dH[5] = 0.0;
            notes.add(MachLib.getMsg(NO_USE_EQUATION, "engB.dH[5] = 0"));
        }

        //Calculate the heat transfer fractions
        engB.heatDist = heatFrac(h, airFlow, fuelFlow, calval, hFuel, power, interCooled);

        //Calculate the heat going to the turbine
        engB = turboFrac(airFlow, fuelFlow, calval, p, t, phi, hum, comp, gamma, engB);

        //Return engB
        return engB;
    }


    /**
     * Calculates the heat of combustion per unit fuel weight, taking the temperature of the delivered fuel into
     * account.
     *
     * @param calval  is the molar fuel calorific value
     * @param fuelTemp is the delivered fuel temperature.
     * @param comp    Element molar concentration
     * @return heat of combustion divided by the fuel molecular weight
     */
    private double heatComb(double calval, double fuelTemp, MachAverageComposition comp) {
        notes.add("");
        notes.add(MachLib.getMsg(FIND_MOLAR_ENTHALPIES));
        // All three enthalpies are taken at the delivered fuel temperature t[6], not at a station
        // temperature.
        double hO2 = GasProp.gasprop("o2", fuelTemp, this.mediator, notes).getH();
        double hH2O = GasProp.gasprop("h2o", fuelTemp, this.mediator, notes).getH();
        double hCO2 = GasProp.gasprop("co2", fuelTemp, this.mediator, notes).getH();

        notes.add("");
        notes.add(MachLib.getMsg(DETERMINE_FUEL_WEIGHT));
        // Example: carbon 1 and hydrogen 4 give 12.011 + 4.032 = 16.043.
        double wFuel = 12.011 * comp.getC() + 1.008 * comp.getH();
        notes.add("wFuel = 12.011 * fuel_carbon_concentration + 1.008 * fuel_hydrogen_concentration");
        notes.add("wFuel = 12.011 * " + comp.getC() + " + 1.008 * " + comp.getH());
        notes.add("wFuel = " + wFuel);

        notes.add("");
        notes.add(MachLib.getMsg(CALC_MOLAR_DIST));
        // For carbon 1 and hydrogen 4 these give yH20 = 2, yCO2 = 1 and yO2 = 4 / 4 + 1 = 2.
        double yH20 = comp.getH() / 2.0;
        double yCO2 = comp.getC();
        double yO2 = comp.getH() / 4.0 + comp.getC();

        notes.add("");
        notes.add("yH20 = comp.getH() / 2.0");
        notes.add("yH20 = " + comp.getH() + " / 2.0");
        notes.add("yH20 = " + yH20);

        notes.add("");
        notes.add("yCO2 = comp.getC()");
        notes.add("yCO2 = " + comp.getC());

        notes.add("");
        notes.add("yO2 = comp.getH() / 4.0 + comp.getC()");
        notes.add("yO2 = " + comp.getH() + " / 4.0 + " + comp.getC());
        notes.add("yO2 = " + yO2);

        // The oxygen term is subtracted and the water and carbon dioxide terms are added.
        double heatComb = calval * wFuel - yO2 * hO2 + yH20 * hH2O + yCO2 * hCO2;
        notes.add("");
        notes.add("heatComb = calval * wFuel - yO2 * hO2 + yH20 * hH2O + yCO2 * hCO2");
        notes.add("heatComb = " + calval + " * " + wFuel + " - " + yO2 + " * " + hO2
                + " + " + yH20 + " * " + hH2O + " + " + yCO2 + " * " + hCO2);
        notes.add("heatComb = " + heatComb);

        // If both composition values are zero, wFuel is 0.0 and the division yields infinity or
        // NaN instead of throwing.
        double result = heatComb / wFuel;
        notes.add("");
        notes.add("result = (heatComb / wFuel)");
        notes.add("result = (" + heatComb + " / " + wFuel + ")");
        notes.add("result = " + result);

        return (result);
    }

    /**
     * Find how much heat goes off into various fractions
     *
     * @return the heat fractions as percentages of the supplied heat
     */
    private double[] heatFrac(double[] h, double airFlow, double fuelFlow, double calval, double hComb, double power,
                              InterCooled iCooled) {

        // Index 5 is left at 0.0 here and filled later by turboFrac; this array replaces
        // engB.heatDist, so its NaN starting values are discarded.
        double[] frac = new double[7];

        notes.add("");
        notes.add(MachLib.getMsg(CALC_HEAT_TRANSFER));
        // If fuelFlow or calval is zero, every fraction below divides by zero and becomes infinite
        // or NaN.
        double qS = fuelFlow * calval;
        notes.add("qS = fuelFlow * calval");
        notes.add("qS = " + fuelFlow + " * " + calval);
        notes.add("qS = " + qS);

        // The last two terms together equal dH[2], so this is the fuel heat minus power minus the
        // enthalpy rise from point 2 to point 3.
        double qWater = fuelFlow * hComb - power - (airFlow + fuelFlow) * h[3] + airFlow * h[2];
        notes.add("");
        notes.add("qWater = fuelFlow * hComb - power - (airFlow + fuelFlow) * h[3] + airFlow * h[2]");
        notes.add("qWater = " + fuelFlow + " * " + hComb + " - " + power + " - (" + airFlow + " + "
                + fuelFlow + ") * " + h[3] + " + " + airFlow + " * " + h[2]);
        notes.add("qWater = " + qWater);

        // Has the opposite sign of dH[1].
        double qAC = airFlow * (h[1] - h[2]);
        notes.add("");
        notes.add("qAC = airFlow * (h[1] - h[2])");
        notes.add("qAC = " + airFlow + " * (" + h[1] + " - " + h[2] + ")");
        notes.add("qAC = " + qAC);

        notes.add("");
        notes.add(MachLib.getMsg(INTERCOOLER_AVAILABLE));
        double qIC;
        // Has the opposite sign of dH[5] and is 0.0 without an intercooler.
        if (iCooled == InterCooled.AVAILABLE) {
            notes.add(MachLib.getMsg(YES_USE_EQUATION, "qIC = (airFlow * (h[7] - h[8]))"));
            qIC = airFlow * (h[7] - h[8]);
            notes.add("qIC = (" + airFlow + " * (" + h[7] + " - " + h[8] + "))");
            notes.add("qIC = (" + qIC);
        } else {
            notes.add(MachLib.getMsg(NO_USE_EQUATION, "qIC = 0"));
            qIC = 0.0;
        }

        // Product flow times the enthalpy drop from point 4 to point 5.
        double qEXH = (airFlow + fuelFlow) * (h[4] - h[5]);
        notes.add("");
        notes.add("qEXH = (airFlow + fuelFlow) * (h[4] - h[5])");
        notes.add("qEXH = (" + airFlow + " + " + fuelFlow + ") * (" + h[4] + " - " + h[5] + ")");
        notes.add("qEXH = " + qEXH);

        notes.add("");
        notes.add(MachLib.getMsg(CALC_FRAC_PCT));
        // Example: power 30 and qS 100 give 30 percent.
        frac[0] = power / qS * 100.0;
        notes.add("frac[0] = power / qS * 100");
        notes.add("frac[0] = " + power + " / " + qS + " * 100");
        notes.add("frac[0] = " + frac[0]);

        frac[1] = qWater / qS * 100.0;
        notes.add("");
        notes.add("frac[1] = qWater / qS * 100");
        notes.add("frac[1] = " + qWater + " / " + qS + " * 100");
        notes.add("frac[1] = " + frac[1]);

        frac[2] = qAC / qS * 100.0;
        notes.add("");
        notes.add("frac[2] = qAC / qS * 100");
        notes.add("frac[2] = " + qAC + " / " + qS + " * 100");
        notes.add("frac[2] = " + frac[2]);

        frac[3] = qEXH / qS * 100.0;
        notes.add("");
        notes.add("frac[3] = qEXH / qS * 100");
        notes.add("frac[3] = " + qEXH + " / " + qS + " * 100");
        notes.add("frac[3] = " + frac[3]);

        frac[6] = qIC / qS * 100.0;
        notes.add("");
        notes.add("frac[6] = qIC / qS * 100");
        notes.add("frac[6] = " + qIC + " / " + qS + " * 100");
        notes.add("frac[6] = " + frac[6]);

        // The remainder makes indices 0 to 4 and 6 sum to 100. Example: 30, 25, 5, 20 and 0 leave
        // 20. heatDist[5], set later, is not subtracted here.
        frac[4] = 100.0 - (frac[0]) - (frac[1]) - (frac[2]) - (frac[3]) - (frac[6]);
        notes.add("");
        notes.add("frac[4] = 100 - frac[0] - frac[1] - frac[2] - frac[3] - frac[6]");
        notes.add("frac[4] = 100 - " + frac[0] + " - " + frac[1] + " - " + frac[2] + " - " + frac[3] + " - " + frac[6]);
        notes.add("frac[4] = " + frac[4]);

        //All done return the heat fractions
        return frac;
    }

    /**
     * Estimates ideal expansion work from point 3 down to pressure p[5] and stores it as a
     * percentage of supplied heat in heatDist[5], returning the same holder it receives.
     */
    private GSEBProperties turboFrac(double airFlow, double fuelFlow, double calval, double[] p, double[] t, double phi, double hum, MachAverageComposition comp, double gamma, GSEBProperties eBal) {

        notes.add("");//spacer
        CombustionProp prodP = new CombustionProp();

        // Set before any lookup, so an early return below leaves this entry at 0.0.
        eBal.heatDist[5] = 0.0;

        // Recomputed with the same formula as in heatFrac.
        double qS = fuelFlow * calval;
        notes.add("qS = fuelFlow * calval");
        notes.add("qS = " + fuelFlow + " * " + calval);
        notes.add("qS = " + qS);

        // First isentropic outlet temperature from the point-3 ratio. Example: t[3] 1000, p[5] /
        // p[3] 0.5, gamma 1.4 give exponent 0.2857 and tOS about 820.
        double tOS = t[3] * Math.pow((p[5] / p[3]), ((gamma - 1.0) / gamma));
        notes.add("");
        notes.add("tOS = t[3] * Math.pow((p[5] / p[3]), ((gamma - 1.0) / gamma))");
        notes.add("tOS = " + t[3] + " * Math.pow((" + p[5] + " / " + p[3] + "), ((" + gamma + " - 1.0) / " + gamma + "))");
        notes.add("tOS = " + tOS);
        //Used for calculations of work being done.
        CombustionProp.ProdProp pProp1 = prodP.CombustionProperties(tOS, p[5], phi, hum, comp, this.mediator, notes);
        // Unlike the point 3 to 5 loop, each error here is both logged and written to the notes.
        if (pProp1.getIErr() != 0.0) {
            eBal.setIErr(pProp1.getIErr());
            mediator.logMsg(Level.SEVERE, PRODPROP_FAIL_MSG, pProp1.getIErr());
            notes.add(MachLib.getMsg(PRODPROP_FAIL_MSG, pProp1.getIErr()));
            return eBal;
        }

        // Properties at point 3 itself, whose enthalpy is the start of the expansion.
        CombustionProp.ProdProp pProp2 = prodP.CombustionProperties(t[3], p[3], phi, hum, comp, this.mediator ,notes);
        if (pProp2.getIErr() != 0.0) {
            eBal.setIErr(pProp2.getIErr());
            mediator.logMsg(Level.SEVERE, PRODPROP_FAIL_MSG, pProp2.getIErr());
            notes.add(MachLib.getMsg(PRODPROP_FAIL_MSG, pProp2.getIErr()));
            return eBal;
        }

        // Averages the ratio at the inlet and at the first outlet estimate, so the second estimate
        // below reflects both ends.
        double revGam = (gamma + pProp1.getGamma()) / 2.0;
        notes.add("");
        notes.add("revGam = (gamma + pProp1.getGamma()) / 2");
        notes.add("revGam = (" + gamma + " + " + pProp1.getGamma() + ") / 2");
        notes.add("revGam = " + revGam);

        // Second pass of the same formula with the averaged ratio; only this temperature feeds the
        // work.
        tOS = t[3] * Math.pow(((p[5] / p[3])), ((revGam - 1) / (revGam)));
        notes.add("");
        notes.add("tOS = t[3] * Math.pow(((p[5] / p[3])), ((revGam - 1) / revGam))");
        notes.add("tOS = " + t[3] + " * Math.pow(((" + p[5] + " / " + p[3] + ")), ((" + revGam + " - 1) / " + revGam + "))");
        notes.add("tOS = " + tOS);

        //Calculation of work done
        CombustionProp.ProdProp pProp3 = prodP.CombustionProperties(tOS, p[5], phi, hum, comp,this.mediator ,notes);
        if (pProp3.getIErr() != 0.0) {
            eBal.setIErr(pProp3.getIErr());
            mediator.logMsg(Level.SEVERE, PRODPROP_FAIL_MSG, pProp3.getIErr());
            notes.add(MachLib.getMsg(PRODPROP_FAIL_MSG, pProp3.getIErr()));
            return eBal;
        }

        //Ideal work of the expansion from point 3 to the outlet pressure.
        double work = (airFlow + fuelFlow) * (pProp2.getH() - pProp3.getH());
        notes.add("");
        notes.add(MachLib.getMsg(EVAL_IDEAL_WORK));
        notes.add("work = (airFlow + fuelFlow) * (pProp2.getH() - pProp3.getH())");
        notes.add("work = (" + airFlow + " + " + fuelFlow + ") * (" + pProp2.getH() + " - " + pProp3.getH() + ")");
        notes.add("work = " + work);

        // Stored after the remainder in heatDist[4] was computed, so it does not reduce that
        // remainder.
        eBal.heatDist[5] = (work / qS) * 100.0;

        notes.add("");
        // Writes all seven fractions to the notes, including 0.0 at index 5 if work could not be
        // evaluated.
        for (int i = 0; i < eBal.heatDist.length; i++)
            notes.add("eBal.heatDist[" + i + "] = " + eBal.heatDist[i]);

        return eBal;
    }
}
