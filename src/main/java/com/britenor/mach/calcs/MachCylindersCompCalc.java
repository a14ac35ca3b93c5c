/*
 * Builds the exhaust state of a cylinder group from its gas, air, total-fuel and gas-fuel inlet
 * ports. initializePorts first prepares every port. It then sets the exhaust MF from the gas and
 * fuel flows, scaling the gas-fuel flow by the UUT's number of cylinder modules. Next it computes
 * phi from fuel flow, air flow and a stoichiometric ratio. When phi and humidity are both present,
 * it runs CombustionProp to fill the exhaust mole species and recompute its properties. Each
 * input-to-output keyword use is registered with MachDiagnose along the way. calculate answers the
 * numCylinderModules keyword itself and hands every other keyword to the superclass.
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
public class MachCylindersCompCalc extends MachFuelBaseCompCalc {
    @I18NMessage("Looking up the value for {0} in {1}")
    public static final String NUM_CYL_MODULES = "MachCylindersCompCalc.num_cyl_modules";
    @I18NMessage("phi calculation requires valid positive values for air mass flow and stoichmetric ratio.")
    public static final String PHI_NOT_POSITIVE = "MachCylindersCompCalc.phiNotPositive";
    @I18NMessage("Invalid values for phi or humidity. No further combustion properties may be calculated.")
    public static final String PHI_HUM_INVALID = "MachCylindersCompCalc.phiHumInvalid";

    public MachCylindersCompCalc() {
    }

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        //
        // Get pointers to ports and generate some initial data.
        //
        MachPort gasIn = this.findPort("GasIn");
        // Each inlet port is prepared through initializeInPortFindOrCopy before any of its states
        // are read further down.
        initializeInPortFindOrCopy(gasIn, mcd, notes);

        MachPort totalFuelIn = this.findPort("TotalFuelIn");
        initializeInPortFindOrCopy(totalFuelIn, mcd, notes);

        MachPort airIn = this.findPort("AirIn");
        initializeInPortFindOrCopy(airIn, mcd, notes);

        MachPort gasFuelIn = this.findPort("GasFuelIn");
        initializeInPortFindOrCopy(gasFuelIn, mcd, notes);

        MachPort exhaustOut = this.findPort("ExhaustOut");
        // The ExhaustOut port type must be a MachGaseousPortType, or the cast on the next line
        // throws ClassCastException.
        initializeOutPort(exhaustOut, null, mcd, notes);
        MachGaseousPortType exhaustPortType = (MachGaseousPortType) exhaustOut.getPortType();
        exhaustPortType.handlePressureStates(mcd, exhaustOut, notes);

        String mf = "MF";
        Double gasMf = gasIn.getPortState(mf, mcd, notes);
        // A missing MF counts as zero here, so the exhaust sum below always has numbers to add.
        if (gasMf == null) {
            gasMf = 0.0;
        }

        Double fuelMf = totalFuelIn.getPortState(mf, mcd, notes);
        if (fuelMf == null) {
            fuelMf = 0.0;
        }
        //
        // If fuelMf is zero, but a value is seen in gasFuelIn, we work with the gasFuelIn value
        //
        MachApplicationInformation mai = mediator.getApplicationInformation();
        // The UUT entry must be an Integer or null; any other type makes this cast throw.
        Integer numCylinderModules = (Integer) mai.getUUTInformation("number_cylinder_modules", notes);
        // With no number_cylinder_modules entry this is 0, and the gas fuel share is then left
        // unset.
        int cylinderModules = numCylinderModules != null ? numCylinderModules.intValue() : 0;
        Double gasFuelInMf = gasFuelIn.getPortState(mf, mcd, notes);
        // The gas-fuel flow is divided over the cylinder modules; for example, a GasFuelIn MF of 6
        // with 3 modules gives 2. The result is null when either input is missing, which also
        // avoids dividing by zero modules.
        Double gasFuelMf = gasFuelInMf != null && cylinderModules != 0
                ? gasFuelInMf / cylinderModules
                : null;
        // The per-module gas-fuel flow replaces the fuel flow only when TotalFuelIn has no flow,
        // whether it is missing or zero.
        if (fuelMf == 0.0 && gasFuelMf != null && gasFuelMf != 0.0) {
            fuelMf = gasFuelMf;
        }
        // Registers with MachDiagnose that the exhaust MF uses the GasFuelIn, GasIn and
        // TotalFuelIn MF keywords.
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword(mf).getName(), gasFuelIn.getInternalKeyword(mf).getName());
        //
        // Diagnose reference
        //
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword(mf).getName(), gasIn.getInternalKeyword(mf).getName());
        //
        // Diagnose reference
        //
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword(mf).getName(), totalFuelIn.getInternalKeyword(mf).getName());
        double totalFuelMf;//This variable is the updated exhaustMf.
        // Example: gasMf 50 with fuelMf 0 and a gas-fuel share of 2 makes fuelMf 2, so the total
        // is 50 + 2 - 2 = 50. With fuelMf 3 the total is 51. With no share the total is simply
        // gasMf + fuelMf.
        totalFuelMf = gasFuelMf != null
                ? gasMf + fuelMf - gasFuelMf
                : gasMf + fuelMf;
        // The exhaust port is marked initialized before its MF is stored.
        mcd.setPortInitialized(exhaustOut.getPortName());
        exhaustOut.setPropertyValue(totalFuelMf, mf, mcd);//updated "MF"

        //
        // Set the species to that of totalFuelIn as a starting point.
        //
        exhaustPortType.setAverageComposition(totalFuelIn.getPortType().getAverageComposition(mcd, totalFuelIn, notes), mcd, exhaustOut);

        // phi uses the possibly substituted fuel flow, not the exhaust total.
        double massFlow = fuelMf;
        Double airMf = airIn.getPortState(mf, mcd, notes);
        // TotalFuelIn MF is read again without the zero default, so that null and zero both select
        // the gas-fuel stoichiometric ratio below.
        Double totalFuelInMf = totalFuelIn.getPortState(mf, mcd, notes);
        String stoichmetricRatioString = "stoichmetricRatio";
        String phiString = "phi";
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword(phiString).getName(), airIn.getInternalKeyword(mf).getName());
        //
        // Diagnose reference
        //        
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword(phiString).getName(), totalFuelIn.getInternalKeyword(stoichmetricRatioString).getName());
        //
        // Diagnose reference
        //         
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword(phiString).getName(), totalFuelIn.getInternalKeyword(mf).getName());
        Double stoichmetricRatio;
        // 
        // Without a total fuel flow, the gas fuel's stoichiometric ratio is used
        // 
        if (totalFuelInMf == null || totalFuelInMf == 0.0) {
            stoichmetricRatio = gasFuelIn.getPortState(stoichmetricRatioString, mcd, notes);
        } else {
            stoichmetricRatio = totalFuelIn.getPortState(stoichmetricRatioString, mcd, notes);
        }

        Double phiValue = null;
        // phi is computed only when air flow and ratio are both present and nonzero. For example,
        // fuel 2, air 40 and ratio 0.0685 give 2 / 40 / 0.0685 ≈ 0.73, which later selects the
        // 1500 combustion temperature.
        if (airMf != null && stoichmetricRatio != null && airMf != 0.0 && stoichmetricRatio != 0.0) {
            phiValue = massFlow / airMf / stoichmetricRatio;
            notes.add("phi = massFlow / airMF / stoichmetricRatio");
            notes.add("phi = " + phiValue);
            exhaustOut.setPropertyValue(phiValue, phiString, mcd);
        } else {
            notes.add(MachLib.getMsg(PHI_NOT_POSITIVE));
        }
        
        CombustionProp prodProps = new CombustionProp();
        // For each gas in CombustionProp.getGAS(), registers that the exhaust mole_<gas> keyword
        // depends on phi, humidity and the fuel C, O, H and N compositions.
        for (String gas : CombustionProp.getGAS()) {
            String gasKeyword = exhaustPortType.getInternalKeyword("mole_" + gas).getName();
            mediator.getMachDiagnose().addCodeUsedKeyword(gasKeyword, exhaustOut.getInternalKeyword(phiString).getName());
            mediator.getMachDiagnose().addCodeUsedKeyword(gasKeyword, this.getInternalKeyword("humidity").getName());
            mediator.getMachDiagnose().addCodeUsedKeyword(gasKeyword, totalFuelIn.getInternalKeyword("fuel_average_composition_C").getName());
            mediator.getMachDiagnose().addCodeUsedKeyword(gasKeyword, totalFuelIn.getInternalKeyword("fuel_average_composition_O").getName());
            mediator.getMachDiagnose().addCodeUsedKeyword(gasKeyword, totalFuelIn.getInternalKeyword("fuel_average_composition_H").getName());
            mediator.getMachDiagnose().addCodeUsedKeyword(gasKeyword, totalFuelIn.getInternalKeyword("fuel_average_composition_N").getName());
        }
        Double hum = this.getCoherentValue("humidity", mcd);
        if (phiValue != null && hum != null) {
            // Lean mixtures use the lower combustion temperature.
            double tCombust = phiValue < 1.0 ? 1500 : 2200;
            // Pressure is 1.e5. A fresh list collects the composition lookup's notes, so they stay
            // out of the caller's notes.
            prodProps.CombustionProperties(tCombust, 1.e5, phiValue, hum, totalFuelIn.getPortType().getAverageComposition(mcd, totalFuelIn, new ArrayList<>()), mediator, notes);
            // Without a total-fuel flow, CombustionProperties runs again on the same prodProps
            // using GasIn's composition, before getX is read.
            if ((totalFuelIn.getPortState(mf, mcd, notes) == null || totalFuelIn.getPortState(mf, mcd, notes) == 0.0)
                    && gasIn.getPortType().getAverageComposition(mcd, gasIn, notes) != null) {
                prodProps.CombustionProperties(tCombust, 1.e5, phiValue, hum, gasIn.getPortType().getAverageComposition(mcd, gasIn, notes), mediator, notes);
                exhaustOut.getPortType().setAverageComposition((gasIn.getFromPort().getPortType().getAverageComposition(mcd, gasIn, notes)), mcd, exhaustOut);
            }
            // The mole fractions from prodProps are written to the exhaust species, and the
            // exhaust properties are then recomputed from them.
            exhaustPortType.setMoleSpecies(CombustionProp.getGAS(), prodProps.getX(), mcd, exhaustOut, notes);
            exhaustOut.calculateProperties(mcd, notes);
            // GasIn phi is set to its dry fuel-air ratio divided by its stoichiometric ratio, only
            // when both values resolve.
            Double gasInFuelAirRatioDry = getCoherentValue(this.getInternalKeyword("gasInFuelAirRatioDry"), mcd, gasIn.getInternalKeyword(phiString), notes);
            Double gasInStoichmetricRatio = getCoherentValue(gasIn.getInternalKeyword("stoichmetricRatio"), mcd, gasIn.getInternalKeyword(phiString), notes);
            if (gasInFuelAirRatioDry != null && gasInStoichmetricRatio != null) {
                gasIn.setPropertyValue(gasInFuelAirRatioDry / gasInStoichmetricRatio, phiString, mcd);
            }
            // initializePorts returns false on both branches.
            return false;
        } else {
            notes.add(MachLib.getMsg(PHI_HUM_INVALID));
            return false;
        }
    }

    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {

        // Only numCylinderModules is answered here; every other keyword goes to the superclass.
        if ("numCylinderModules".equals(keyword.getLastName())) {
            return this.numCylinderModules(keyword);
        }

        return super.calculate(keyword, mcd);
    }

    /**
     * The notes list exists only inside this call and is not returned. The looked-up value must be
     * a non-null Integer for intValue to succeed.
     */
    public MachKeywordValue numCylinderModules(MachInternalKeyword keyword) {
        String numCylModulesVariable = "number_cylinder_modules";
        MachApplicationInformation mai = mediator.getApplicationInformation();
        List<String> notes = new ArrayList<>();
        notes.add(MachLib.getMsg(NUM_CYL_MODULES, numCylModulesVariable, mai.getClass()));
        return generateKeywordValue(keyword, ((Integer) (mai.getUUTInformation(
                numCylModulesVariable, notes))).intValue());

    }
}
