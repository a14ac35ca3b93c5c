/*
 * Tests port and component calculations with no configured UUT. Subclasses of the calculation
 * classes answer their lookups from the given map and put what they would save into the saved map,
 * so each test checks results by key. JUnit makes a new instance for each test, so given, saved
 * and both flags start empty or false every time.
 */
package com.britenor.mach.calcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValueSources.MachValueSource;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import org.junit.jupiter.api.Test;

/**
 * Component and port calculations on values given in place of a configured UUT: the lookups of
 * the classes are answered from a map, and what they save is kept in another.
 */
class MachCalcsTest {

    private final MachMediator mediator = new MachMediator("test");
    /**
     * Methods returning primitive boolean answer false, because a null for a primitive return type
     * would throw at the call; every other method answers null.
     */
    private final MachCoordinateData mcd = (MachCoordinateData) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MachCoordinateData.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    private final Map<String, Double> given = new HashMap<>();
    private final Map<String, Double> saved = new HashMap<>();
    /**
     * Set by Gas when the calculation marks properties unavailable; the volume-flow test asserts
     * it stays false.
     */
    private boolean unavailable;
    /**
     * Lets Gas run the inherited hcratio; while it is false, Gas skips that calculation.
     */
    private boolean hcratio;

    private MachInternalKeyword keyword(String name) {
        // Each call makes a new private internal keyword with the requested last name on the test
        // mediator.
        return new MachInternalKeyword("c", "p", name, "", null, mediator, MachInternalKeyword.InternalKeywordAccess.PRIVATE);
    }

    /** A gaseous port type whose states come from given and whose properties go to saved. */
    private class Gas extends MachGaseousPortType {
        /**
         * Fills the inherited fields directly: the test's mediator, an empty list of state
         * keywords and no state species.
         */
        Gas() {
            mediator = MachCalcsTest.this.mediator;
            stateInternalKeywords = new ArrayList<>();
            stateSpecies = new String[0];
        }
        @Override public MachInternalKeyword getInternalKeyword(String name) { return keyword(name); }
        /**
         * A state not put in given comes back null.
         */
        @Override public Double getPortState(String name, MachCoordinateData mcd, MachPort port, List<String> notes) { return given.get(name); }
        @Override public void handlePressureStates(MachCoordinateData mcd, MachPort port, List<String> notes) { }
        @Override public boolean fracExist(String prefix, MachCoordinateData mcd, MachPort port, List<String> notes) { return false; }
        /**
         * The fuel is n2 alone, with mole and mass fraction 1.0, whatever the port.
         */
        @Override public List<String> getFuels(MachCoordinateData mcd, MachPort port, List<String> notes) { return new ArrayList<>(List.of("n2")); }
        @Override public List<Double> getMoleFracs(MachCoordinateData mcd, MachPort port, MachInternalKeyword mik, List<String> notes) { return new ArrayList<>(List.of(1.0)); }
        @Override public List<Double> getMassFracs(MachCoordinateData mcd, MachPort port, MachInternalKeyword mik, List<String> notes) { return new ArrayList<>(List.of(1.0)); }
        @Override public void setPropertiesUnavailable(MachCoordinateData mcd) { unavailable = true; }
        @Override public void setPropertyValue(Double value, String name, MachUnit unit, MachCoordinateData mcd, MachPort port) { saved.put(name, value); }
        @Override public void setPropertyValue(Double value, String name, MachCoordinateData mcd, MachPort port, MachValueSource source) { saved.put(name, value); }
        @Override public void hcratio(MachPort port, MachCoordinateData mcd, List<String> notes) { if (hcratio) super.hcratio(port, mcd, notes); }
        @Override protected void handleFlows(MachCoordinateData mcd, MachPort port, List<String> notes) { }
    }

    private MachPort port(String name, MachPortType type, MachComponentCalculations mcc) {
        MachPort port = new MachPort();
        port.initialize(mediator);
        port.populate(name, "Out", type, mcc, "");
        return port;
    }

    @Test
    void fractionsSavedBothWaysSumToOneAfterNormalizing() {
        Gas gas = new Gas();
        // The mole fractions sum to 1.005, not 1. The call still returns 0 and the saved mass
        // fractions sum to 1 within 1e-12, so the input is normalized before converting. The mass
        // case below sums to 0.995 and is checked the same way.
        assertEquals(0, gas.setMoleSpecies(new String[] {"h2", "o2"}, new double[] {0.5, 0.505}, mcd, null, new ArrayList<>()));
        assertEquals(1.0, saved.get("mass_h2") + saved.get("mass_o2"), 1e-12);
        saved.clear();
        assertEquals(0, gas.setMassSpecies(new String[] {"h2", "o2"}, new double[] {0.1, 0.895}, mcd, null, new ArrayList<>()));
        assertEquals(1.0, saved.get("mole_h2") + saved.get("mole_o2"), 1e-12);
    }

    @Test
    void gasMassFlowComesFromVolumeFlowWhenOnlyThatIsGiven() {
        Gas gas = new Gas();
        MachGenericComponentCalculations mcc = new MachGenericComponentCalculations();
        mcc.initialize(mediator);
        // Volume flow is given but mass flow is not, so the saved MF must equal VF times the saved
        // Rho: a Rho of 1.2 would give an MF of 2.4.
        given.putAll(Map.of("T", 300.0, "Pabs", 101.325, "VF", 2.0));
        gas.calculateProperties(mcd, port("GasOut", gas, mcc), new ArrayList<>());
        assertFalse(unavailable);
        assertEquals(2.0 * saved.get("Rho"), saved.get("MF"), 1e-9);
    }

    @Test
    void numberOfAftercoolersIsTheCount() {
        MachGenericComponentCalculations mcc = new MachGenericComponentCalculations();
        mcc.initialize(mediator);
        // The application information answers 2 for number_aftercoolers and null for any other
        // name; the result is read back as the double 2.0.
        mediator.setApplicationInformation((name, notes) -> name.equals("number_aftercoolers") ? 2 : null);
        assertEquals(2.0, mcc.numberAfterCoolers(keyword("numberAfterCoolers"), new ArrayList<>()).getValue().getDoubleValue());
    }

    @Test
    void measuredStoichiometricAirFuelRatioIsSavedAsFuelAir() {
        // Coherent values are looked up by the keyword's last name. Preferred measured values take
        // the first choice present in given. The molecular weight step is skipped.
        MachLiquidFuelCompCalc fuel = new MachLiquidFuelCompCalc() {
            @Override public MachInternalKeyword getInternalKeyword(String name) { return keyword(name); }
            @Override public Double getCoherentPreferredMeasured(List<String> choices, MachCoordinateData mcd) {
                return choices.stream().map(given::get).filter(v -> v != null).findFirst().orElse(null);
            }
            @Override protected Double getChannelMeasuredValue(String name, MachCoordinateData mcd) { return given.get(name); }
            @Override public Double getCoherentValue(MachKeyword k, MachCoordinateData mcd, MachKeyword caller, List<String> notes) {
                return given.get(((MachInternalKeyword) k).getLastName());
            }
            @Override protected void calculateMolecularWeight(MachCoordinateData mcd, MachPort mp, List<String> notes) { }
        };
        fuel.initialize(mediator);
        // An anonymous port type that only records what the fuel saves.
        fuel.getPorts().add(port("LiquidFuelOut", new MachPortType() {
            @Override public MachInternalKeyword getInternalKeyword(String name) { return keyword(name); }
            @Override public void setPropertyValue(Double value, String name, MachCoordinateData mcd, MachPort port) { saved.put(name, value); }
        }, fuel));
        // With stoichiometricAirFuelDry at 14.5, finishInitialization must save its inverse under
        // stoichmetricRatio: 1/14.5 ≈ 0.068966.
        given.putAll(Map.of("LiquidFuelOut.lowerHeatingValue", 42.6, "channelFuelDensity", 850.0, "liquid_fuel_code", 4.0,
                "stoichiometricAirFuelDry", 14.5));
        fuel.finishInitialization(mcd, new ArrayList<>());
        assertEquals(1 / 14.5, saved.get("stoichmetricRatio"), 1e-12);
    }

    @Test
    void fuelWithoutOxygenGetsItsStoichiometricRatio() {
        Gas gas = new Gas();
        hcratio = true;
        MachGenericComponentCalculations mcc = new MachGenericComponentCalculations() {
            @Override public Double getCoherentValue(MachKeyword k, MachCoordinateData mcd, MachKeyword caller, List<String> notes) {
                return given.get(((MachInternalKeyword) k).getLastName());
            }
        };
        mcc.initialize(mediator);
        // methane, CH4: 2 moles of O2 a mole of fuel
        given.putAll(Map.of("fuel_average_composition_C", 1.0, "fuel_average_composition_H", 4.0));
        gas.hcratio(port("GasOut", gas, mcc), mcd, new ArrayList<>());
        // Traced: 0.2096/2 = 0.1048, and (12.01 + 4 × 1.008)/28.965 = 16.042/28.965 ≈ 0.55384, so
        // the expected ratio is about 0.05804, compared within 1e-12.
        assertEquals(0.2096 / 2 * (12.01 + 4 * 1.008) / 28.965, saved.get("stoichmetricRatio"), 1e-12);
    }
}
