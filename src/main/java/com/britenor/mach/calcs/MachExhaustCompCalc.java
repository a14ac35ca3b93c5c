/*
 * Computes the heat rejected between an exhaust component's gas inlet and outlet. The result is
 * the inlet mass flow times the enthalpy rise that combustion-property routines give for the two
 * gas states. calculate sends the "heatRejection" keyword to heatRejection and every other keyword
 * to the generic component calculations. heatRejection first gathers temperatures, pressures,
 * humidity, mass flow and the inlet's average composition. It then picks an equivalence ratio
 * (phi), calls the property routines once for each state, and fails the keyword if any input or
 * either property call is unavailable.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachApplicationInformation;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.CombustionProp;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachExhaustCompCalc extends MachGenericComponentCalculations{

    /**
     * Each constant is a bundle key whose default text is the annotation above it; {0} is filled
     * from the argument passed to MachLib.getMsg.
     */
    @I18NMessage("Using corrected PHI value of {0}")
    public final static String CORRECTED_PHI = "MachExhaustCompCalc.correctedPhi";
    @I18NMessage("Required properties are missing. Calculation cannot proceed.")
    public final static String PROPERTIES_MISSING = "MachExhaustCompCalc.propertiesMissing";
    @I18NMessage("Combustion properties routines failed. No valid heat rejection value may be calculated.")
    public final static String COMBUSTION_PROP_FAILED = "MachExhaustCompCalc.combustionPropFailed";

    /**
     * The inlet is set up first because the outlet port is initialized from gasIn.
     */
    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        MachPort gasIn = findPort("GasIn");
        initializeInPortFindOrCopy(gasIn,mcd,notes);
        MachPort gasOut = findPort("GasOut");
        initializeOutPort(gasOut,gasIn,mcd,notes);
        return false;
    }

    @Override
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        MachKeywordValue mkv = null;
        List<String> notes = new ArrayList<>();
        // Only the last segment of the keyword name is matched, so any keyword ending in
        // "heatRejection" reaches the local calculation.
        switch (mik.getLastName()){
            case "heatRejection":
                mkv = heatRejection(mik,mcd,notes);
                break;
            default:
                mkv = super.calculate(mik, mcd);
                break;
        }
        StringBuilder sb = new StringBuilder();
        boolean notFirst = false;
        for (String s : notes){
            if (notFirst){
                sb.append(System.lineSeparator());
            } else{
                notFirst = true;
            }
            sb.append(s);
        }
        return mkv;
    }
    
    /**
     * Every input is read in coherent units, so the product at the end is also coherent. Any
     * missing input adds a note and returns a calculation failure instead of a partial value.
     */
    private MachKeywordValue heatRejection(MachInternalKeyword keyword, MachCoordinateData mcd, List<String> notes){
        Double humidity = getCoherentValue("humidity", mcd,keyword);
        Double tIn,tOut,pIn,pOut,massFlow;
        tIn =           getCoherentValue("gasInTemperature", mcd,keyword);
        tOut =          getCoherentValue("gasOutTemperature", mcd,keyword);
        pIn =           getCoherentValue("gasInPressure", mcd,keyword);
        pOut =          getCoherentValue("gasOutPressure", mcd,keyword);
        massFlow =      getCoherentValue("GasIn.MF", mcd,keyword);
        
        MachPort gasIn = findPort("GasIn");
        MachAverageComposition composition = gasIn.getPortType()
                .getAverageComposition(mcd, gasIn, notes);
        MachApplicationInformation mai = mediator.getApplicationInformation();
        // A missing "number_air_meters" entry counts as zero meters, so the corrected-phi branch
        // then depends only on the mixing factor.
        Integer numAirMeters = (Integer)mai.getUUTInformation("number_air_meters", notes);
        int airMeters = numAirMeters != null ? numAirMeters : 0;
        Double mixingFactor = getCoherentValue("in1ToOut1Factor", mcd,keyword);
        Double phi = null;
        // The corrected phi is used only when there is not exactly one air meter and a mixing
        // factor other than 1.0 exists. Otherwise phi comes from the GasIn port state.
        if (airMeters != 1 && ( mixingFactor != null && mixingFactor != 1.0)){
            phi = getCoherentValue("phi",mcd,keyword);
            Double wetToDry = getCoherentValue("ambAirWetDryConversion",mcd,keyword);
            // If the wet-to-dry factor is missing or zero, phi is kept uncorrected; a null phi is
            // caught by the check below. For example, phi 0.5 and factor 1.02 give a corrected phi
            // of 0.51.
            if (phi == null || wetToDry == null || wetToDry == 0.0){
            } else{
                phi *= wetToDry;
                notes.add(MachLib.getMsg(CORRECTED_PHI, phi));
            }
        } else {
            phi = gasIn.getPortState("phi", mcd, notes);
            getCoherentValue("GasIn.phi", mcd,keyword);
        }
        if (phi == null ||  humidity == null ||  tIn == null ||  tOut == null ||
                pIn == null    ||   pOut == null ||   massFlow == null || composition == null){
            notes.add(MachLib.getMsg(PROPERTIES_MISSING));
            return generateCalculationFailure(keyword);
        }
        // A new CombustionProp instance is built for each state. Both results must exist and
        // report an error code of zero before their enthalpies are used.
        CombustionProp prodprop = new CombustionProp();
        CombustionProp.ProdProp inProps = prodprop.CombustionProperties(tIn, pIn, phi ,humidity, composition,mediator, notes);
        prodprop = new CombustionProp();
        CombustionProp.ProdProp outProps = prodprop.CombustionProperties(tOut, pOut, phi, humidity, composition, mediator, notes);
        if (inProps == null || outProps == null || inProps.getIErr() != 0 || outProps.getIErr() != 0){
            notes.add(MachLib.getMsg(COMBUSTION_PROP_FAILED));
            return generateCalculationFailure(keyword);
        }
        // For example, mass flow 2.0 with inlet enthalpy 300 and outlet enthalpy 450 gives 2.0 ×
        // 150 = 300.
        double result = massFlow * (outProps.getH() - inProps.getH());
        notes.add("result = massFlow * (outProps.getH() - inProps.getH())");
        notes.add("result = " + result);
        return generateKeywordValue(keyword, result);
    }

}
