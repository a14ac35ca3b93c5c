package com.britenor.mach.calcs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.britenor.mach.api.MachValueSources.MachValueSource;
import com.britenor.mach.impl.MachCoordinateData;
import org.junit.jupiter.api.Test;

/**
 * Port calculations on values given in place of a configured UUT: what they save is kept in a
 * map.
 */
class MachCalcsTest {

    private final MachCoordinateData mcd = (MachCoordinateData) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MachCoordinateData.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    private final Map<String, Double> saved = new HashMap<>();

    /** A gaseous port type whose properties go to saved. */
    private class Gas extends MachGaseousPortType {
        @Override public boolean fracExist(String prefix, MachCoordinateData mcd, MachPort port, List<String> notes) { return false; }
        @Override public void setPropertyValue(Double value, String name, MachCoordinateData mcd, MachPort port, MachValueSource source) { saved.put(name, value); }
    }

    @Test
    void fractionsSavedBothWaysSumToOneAfterNormalizing() {
        Gas gas = new Gas();
        assertEquals(0, gas.setMoleSpecies(new String[] {"h2", "o2"}, new double[] {0.5, 0.505}, mcd, null, new ArrayList<>()));
        assertEquals(1.0, saved.get("mass_h2") + saved.get("mass_o2"), 1e-12);
        saved.clear();
        assertEquals(0, gas.setMassSpecies(new String[] {"h2", "o2"}, new double[] {0.1, 0.895}, mcd, null, new ArrayList<>()));
        assertEquals(1.0, saved.get("mole_h2") + saved.get("mole_o2"), 1e-12);
    }
}
