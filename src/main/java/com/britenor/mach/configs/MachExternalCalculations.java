/*
 * Keeps, for each external keyword, the list of component calculations that produce it, and fills
 * that map lazily. The first getCalculations call for a keyword asks the generator for
 * calculations. Each result is then filed under its internal keywords and their mapped keywords
 * through addCalculation, and is added to the configurator's component calculations list.
 * addCalculation ignores duplicates and keeps at most one aggregator per keyword, at the front of
 * its list. The getters return the live map and key set, so callers share this state.
 */
package com.britenor.mach.configs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class maintains a map of external keywords and their calculations.
 */
public class MachExternalCalculations {
    /**
     * Generator is chosen once at construction, from the property com.britenor.mach.loggerCalculations
     * when set, otherwise the default generator.
     */
    private MachMediator mediator;
    private MachComponentCalculationsGenerator generator;
    /**
     * Each list holds at most one aggregator, and it sits at index 0; other calculations follow in
     * the order they were added.
     */
    private Map<MachKeyword, List<MachComponentCalculations>> externalCalculations = new HashMap<MachKeyword, List<MachComponentCalculations>>();

    public MachExternalCalculations(MachMediator theMediator) {
        this.mediator = theMediator;
        Properties prop = theMediator.getProperties();
        String val = prop.getProperty("com.britenor.mach.loggerCalculations");
        if (val != null) {
            // The property value is handed to MachLib.constructObject and cast, so an object that
            // is not a MachComponentCalculationsGenerator fails here with a ClassCastException.
            generator = (MachComponentCalculationsGenerator)MachLib.constructObject(val);
        } else {
            generator = new MachComponentCalculationsGenerator();
        }
    }

    /*
     * Returns true if this keyword is calculated by at least one component.
     */
    public boolean isCalculationAvailable(MachKeyword keyword) {
        // False both when the keyword was never added and when its list was emptied by
        // removeCalculation.
        return (externalCalculations.get(keyword) != null && !externalCalculations.get(keyword).isEmpty());
    }

    /**
     * Returns the list of components that calculate this keyword.
     */
    public List<MachComponentCalculations> getCalculations(MachKeyword keyword) {
        // A keyword already present, even with an empty list, is not regenerated. If generation
        // adds no entry for this keyword, the method returns null and a later call generates
        // again.
        if (!externalCalculations.containsKey(keyword)) {
            List<MachComponentCalculations> lmcc = generator.generateComponentCalculations(mediator, keyword, externalCalculations);
            for (MachComponentCalculations mcc : lmcc) {
                for (MachInternalKeyword mik : mcc.getInternalKeywords().values()) {
                    addCalculation(mik, mcc);
                    // The calculation is filed both under the internal keyword and under the
                    // keyword it maps to.
                    if (mcc.getInternalMappings().containsKey(mik)) {
                        addCalculation(mcc.getInternalMappings().get(mik), mcc);
                    }
                }
                mediator.getConfigurator().getComponentCalculations().add(mcc);
            }
        }
        return externalCalculations.get(keyword);
    }

    public void addCalculation(MachKeyword keyword, MachComponentCalculations mcc) {
        List<MachComponentCalculations> list = externalCalculations.get(keyword);
        if (list == null) {
            list = new ArrayList<MachComponentCalculations>();
            externalCalculations.put(keyword, list);
        } else {
            // For example, with list [A(aggregator), B], adding aggregator C leaves it unchanged,
            // while adding plain D gives [A, B, D].
            if (list.contains(mcc)) {
                return;
            } else if (mcc.isAggregator()) {
                // Search for an aggregator.  If one exists then don't add this calculation
                for (MachComponentCalculations m : list) {
                    if (m.isAggregator()) {
                        return;
                    }
                }
            }
        }
        if (mcc.isAggregator()) {
            // An aggregator goes to the front so reportMultiples and callers find it at index 0.
            list.add(0, mcc);
        } else {
            list.add(mcc);
        }
    }

    public void removeCalculation(MachKeyword keyword, MachComponentCalculations mcc) {
        List<MachComponentCalculations> list = externalCalculations.get(keyword);
        if (list != null) {
            // The emptied list stays in the map, so the keyword still appears in
            // getCalculatedKeywords.
            list.remove(mcc);
        }
    }
    
    public void reportMultiples() {
        System.out.println("Report multiples");
        for(MachKeyword mk : externalCalculations.keySet()) {
            List<MachComponentCalculations> list = externalCalculations.get(mk);
            // Skips lists of zero or one entry and the pair [aggregator, plain]. Lists such as
            // [plain, plain] or [aggregator, plain, plain] are printed.
            if ((list != null && list.size() == 2 && list.get(0).isAggregator() && !list.get(1).isAggregator()) || (list == null || list.size() <= 1)) {
                continue; // At most one calculation, or one aggregator with one calculation
            }
            for (MachComponentCalculations mcc : list) {
                if (mcc.isAggregator()) {
                    System.out.println(mk.getName() + " aggregate " + mcc.getComponentName());
                } else {
                    System.out.println(mk.getName() + " " + mcc.getComponentName());
                }
            }
        }
    }
    
    /**
     * Returns the calculations of each keyword.
     */
    public Map<MachKeyword, List<MachComponentCalculations>> getExternalCalculations() {
        return externalCalculations;
    }

    /**
     * Returns all calculated keywords.
     */
    public Set<MachKeyword> getCalculatedKeywords() {
        return externalCalculations.keySet();
    }
}
