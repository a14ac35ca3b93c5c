/*
 * Computes the effectiveness of a liquid-gas heat exchanger and passes every other keyword to the
 * generic component calculations. GasOut is initialized from GasIn, and LiquidOut from LiquidIn.
 * For effectiveness, a first heat rate is built from the gas mass flow times the gas inlet
 * enthalpy, less a gas-property enthalpy taken at the liquid inlet temperature. A second heat rate
 * is built from the liquid mass flow times a coolant enthalpy taken at the gas inlet temperature,
 * less the liquid inlet enthalpy. The gas heat rejection is then divided by whichever rate is
 * smaller in magnitude.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.props.CoolantBuilder;
import com.britenor.mach.props.GaseousProp;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Each constant below is a message key resolved through MachLib.getMsg, and its annotation carries
 * the default text for the MachBundle resource bundle.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachLiquidGasHeatExchangerCompCalc extends MachGenericComponentCalculations {
    
    /**
     * Used both as a logged message and as a note when either heat rate comes out as exactly zero.
     */
    @I18NMessage("The liquid gas heat exchanger is not transferring heat, either because there are no temperature differences detected, or no flows of air or coolant were detected.")
    public static final String DIVISION_BY_ZERO = "liquid_gas_heat_exchanger.division_by_zero";
    
    @I18NMessage("Is {0} available?")
    public static final String IS_AVAILABLE = "liquid_gas_heat_exchanger.is_available";

    @I18NMessage("Yes, gather q1LiquidH value through GaseousProp.")
    public static final String YES_GASPROP = "liquid_gas_heat_exchanger.yes_gasprop";

    @I18NMessage("No, don't gather q1LiquidH value through GaseousProp")
    public static final String NO_GASPROP = "liquid_gas_heat_exchanger.no_gasprop";

    @I18NMessage("Yes, gather q2GasT value through CoolantProp.")
    public static final String YES_COOLANTPROP = "liquid_gas_heat_exchanger.yes_coolantprop";

    @I18NMessage("No, don't gather q2GasH value through CoolantProp")
    public static final String NO_COOLANTPROP = "liquid_gas_heat_exchanger.no_coolantprop";

    @I18NMessage("Yes, setup CoolantProp routine")
    public static final String YES_COOLANTPROP_SETUP = "liquid_gas_heat_exchanger.yes_coolantprop_setup";

    @I18NMessage("Are CoolantProp results valid?")
    public static final String ARE_COOLANTPROP_RESULTS_VALID = "liquid_gas_heat_exchanger.are_coolantprop_results_valid";

    @I18NMessage("Yes, use coolant_prop_h for q2GasH")
    public static final String USE_COOLANTPROP_RESULTS = "liquid_gas_heat_exchanger.use_coolantprop_results";

    @I18NMessage("Is anything important missing?")
    public static final String MISSING_VALUES = "liquid_gas_heat_exchanger.missing_values";

    @I18NMessage("Yes, abandon calculation")
    public static final String YES_ABANDON = "liquid_gas_heat_exchanger.yes_abandon";

    @I18NMessage("No, continue calculation")
    public static final String NO_CONTINUE = "liquid_gas_heat_exchanger.no_continue";
    

    public MachLiquidGasHeatExchangerCompCalc() {
        super();
    }

    /**
     * Each inlet is initialized before its outlet, because the outlet is initialized with that
     * inlet as its source. The method returns false in every case.
     */
    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        MachPort mpIn = findPort("GasIn");
        initializeInPortFindOrCopy(mpIn, mcd, notes);
        MachPort mpOut = findPort("GasOut");
        initializeOutPort(mpOut, mpIn, mcd, notes);

        mpIn = findPort("LiquidIn");
        initializeInPortFindOrCopy(mpIn, mcd, notes);
        mpOut = findPort("LiquidOut");
        initializeOutPort(mpOut, mpIn, mcd, notes);

        return false;
    }

    @Override
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        List<String> notes = new ArrayList<>();
        MachKeywordValue mkv = null;
        // Only the keyword's last name is matched, so "effectiveness" is handled here whatever
        // prefix the keyword carries.
        switch (mik.getLastName()) {
            case "effectiveness":
                mkv = effectiveness(mik, mcd);
                break;
            default:
                mkv = super.calculate(mik, mcd);
        }
        if (!notes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            boolean notFirst = false;
            for (String s : notes) {
                if (notFirst) {
                    sb.append(System.lineSeparator());
                } else {
                    notFirst = true;
                }
                sb.append(s);
            }
        }
        return mkv;
    }

    /**
     * Any missing input, including an enthalpy whose property routine failed, makes this return
     * generateCalculationFailure; a zero heat rate does the same.
     */
    private MachKeywordValue effectiveness(MachInternalKeyword keyword, MachCoordinateData mcd) {

        List<String> notes = new ArrayList<>();
        
        // Numerator of the effectiveness; only its magnitude is used, so the sign convention of
        // the rejection does not matter.
        Double airHeatRejection = getCoherentValue("gasHeatRejection", mcd, keyword);
        
        Double q1MF = getCoherentValue("GasIn.MF", mcd, keyword);
        Double q1GasH = getCoherentValue("GasIn.H", mcd, keyword);
        Double q1LiquidT = getCoherentValue("LiquidIn.T", mcd, keyword);
        // Stays null unless the gas property routine returns an enthalpy, and a null here later
        // abandons the calculation.
        Double q1LiquidH = null;
        
        notes.add("q1MF = gas_in_mf");
        notes.add("q1MF = " + q1MF);
        
        notes.add("q1GasH = gas_in_h");
        notes.add("q1GasH = " + q1GasH);
        
        notes.add("q1LiquidT = liquid_in_t");
        notes.add("q1LiquidT = " + q1LiquidT);
        
        notes.add("");
        notes.add(MachLib.getMsg(IS_AVAILABLE, "q1LiquidT"));
        if (q1LiquidT != null) {
            notes.add(MachLib.getMsg(YES_GASPROP));
            MachPort gasPort = findPort("GasIn");
            // Assumes the GasIn port's type is MachGaseousPortType; any other port type makes this
            // cast throw ClassCastException.
            MachGaseousPortType gasPortType = (MachGaseousPortType) gasPort.getPortType();
            
            // The gas composition comes from the GasIn fuels and mole fractions, but the
            // properties are evaluated at the liquid inlet temperature.
            GaseousProp.GaseousProperties gP = GaseousProp.GaseousProperties(
                gasPortType.getFuels(mcd, gasPort, notes),
                gasPortType.getMoleFracs(mcd, gasPort, keyword, notes),
                q1LiquidT,
                mediator,
                notes
            );
            
            if (gP != null && gP.getH() != null) {
                // The routine's enthalpy is divided by 1000 before use, for example 350000 becomes
                // 350.
                q1LiquidH = gP.getH() / 1000;
                
                notes.add("q1LiquidH = gaseous_prop_h / 1000");
                notes.add("q1LiquidH = " + gP.getH() + " / 1000");
                notes.add("q1LiquidH = " + q1LiquidH);
            }
        } else {
            notes.add(MachLib.getMsg(NO_GASPROP));
        }

        // The second rate swaps the roles: liquid mass flow and liquid inlet enthalpy, with the
        // other enthalpy taken at the gas inlet temperature.
        Double q2MF = getCoherentValue("LiquidIn.MF", mcd, keyword);
        Double q2LiquidH = getCoherentValue("LiquidIn.H", mcd, keyword);
        Double q2GasT = getCoherentValue("GasIn.T", mcd, keyword);
        Double q2GasH = null;
        
        notes.add("");
        notes.add("q2MF = liquid_in_mf");
        notes.add("q2MF = " + q2MF);
        
        notes.add("q2LiquidH = liquid_in_h");
        notes.add("q2LiquidH = " + q2LiquidH);
        
        notes.add("q2GasT = gas_in_t");
        notes.add("q2GasT = " + q2GasT);

        notes.add("");
        notes.add(MachLib.getMsg(IS_AVAILABLE, "q2GasT"));
        if (q2GasT != null) {
            notes.add(MachLib.getMsg(YES_COOLANTPROP));
            MachPort liquidPort = findPort("LiquidIn");
            
            // The coolant code is read as a number and truncated by intValue.
            Double coolantType = getCoherentValue("LiquidIn.coolant_code", mcd, keyword);
            notes.add("");
            notes.add(MachLib.getMsg(IS_AVAILABLE, "coolantType"));
            if (coolantType != null) {
                notes.add(MachLib.getMsg(YES_COOLANTPROP));
                int intType = coolantType.intValue();
                // Only code 1 selects EG; any other code, for example 2 or 0, selects PG, and 1.9
                // truncates to 1 and so selects EG.
                Coolant.CoolantType cType = intType == 1 ? Coolant.CoolantType.EG : Coolant.CoolantType.PG;
                notes.add("");
                notes.add(MachLib.getMsg(IS_AVAILABLE, "liquidPort"));
                // A coolant volume ratio must be present on the LiquidIn port; it is read once
                // here to test it and again as the argument to the coolant builder.
                if (liquidPort != null && liquidPort.getPortState("coolant_volume_ratio", mcd, notes) != null) {
                    notes.add(MachLib.getMsg(YES_COOLANTPROP_SETUP));
                    Coolant cp = CoolantBuilder.buildCoolant(
                        mediator, 
                        cType, 
                        q2GasT, 
                        liquidPort.getPortState("coolant_volume_ratio", mcd, notes)
                    );
                    Coolant.CoolantProperties pr = cp.getProperties();
                    notes.add("");
                    notes.add(MachLib.getMsg(ARE_COOLANTPROP_RESULTS_VALID));
                    if (pr != null) {
                        notes.add(MachLib.getMsg(USE_COOLANTPROP_RESULTS));
                        // Unlike q1LiquidH, this enthalpy is used as returned, without the
                        // division by 1000.
                        q2GasH = pr.getH();
                        notes.add("q2GasH = " + q2GasH);
                    } else {
                        notes.add(MachLib.getMsg(NO_COOLANTPROP));
                    }
                } else {
                    notes.add(MachLib.getMsg(NO_COOLANTPROP));
                }
            }
        } else {
            notes.add(MachLib.getMsg(NO_COOLANTPROP));
        }
        
        notes.add("");
        notes.add(MachLib.getMsg(MISSING_VALUES));
        // All seven inputs are checked here because the arithmetic below unboxes them, and a null
        // would otherwise throw NullPointerException.
        if (
            airHeatRejection == null ||
            q1GasH == null ||
            q1LiquidH == null ||
            q2LiquidH == null ||
            q2GasH == null ||
            q1MF == null ||
            q2MF == null
        ) {
            notes.add(MachLib.getMsg(YES_ABANDON));
            return generateCalculationFailure(keyword);
        } else {
            notes.add(MachLib.getMsg(NO_CONTINUE));
        }

        // Example: q1MF 2, q1GasH 500 and q1LiquidH 350 give q1 = 2 * 150 = 300.
        double q1 = q1MF * (q1GasH - q1LiquidH);
        notes.add("q1 = q1MF * (q1GasH - q1LiquidH)");
        notes.add("q1 = " + q1MF + " * (" + q1GasH + " - " + q1LiquidH + ")");
        notes.add("q1 = " + q1);
        
        notes.add("");
        
        // Example: q2MF 3, q2GasH 200 and q2LiquidH 120 give q2 = 3 * 80 = 240.
        double q2 = q2MF * (q2GasH - q2LiquidH);
        notes.add("q2 = q2MF * (q2GasH - q2LiquidH)");
        notes.add("q2 = " + q2MF + " * (" + q2GasH + " - " + q2LiquidH + ")");
        notes.add("q2 = " + q2);
        
        notes.add("");
        
        // A zero rate would make the denominator min(|q1|, |q2|) zero, so the calculation stops
        // here; past this check the denominator is nonzero.
        if (q1 == 0.0 || q2 == 0.0) {
            mediator.logMsg(Level.INFO, DIVISION_BY_ZERO);
            notes.add(MachLib.getMsg(DIVISION_BY_ZERO));
            return generateCalculationFailure(keyword);
        } else {
            // With the rates above and airHeatRejection -180, the result is 180 / min(300, 240) =
            // 0.75.
            double result = Math.abs(airHeatRejection) / Math.min(Math.abs(q1), Math.abs(q2));
            notes.add("result = |airHeatRejection| / min(|q1|, |q2|)");
            notes.add("result = |" + airHeatRejection + "| / min(|" + q1 + "|, |" + q2 + "|)");
            notes.add("result = " + result);
            return generateKeywordValue(keyword, result);                
        }
        
    }
    
}
