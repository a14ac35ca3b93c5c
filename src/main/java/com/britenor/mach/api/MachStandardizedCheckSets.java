package com.britenor.mach.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The standardized check sets of one kind (global, of a UUT or of a module), mapped to the
 * keywords in use.
 */
public class MachStandardizedCheckSets {

    /**
     * Where a standardized check set is defined.
     */
    public enum StandardizedCheckType { GLOBAL, UUT, MODULE }

    private StandardizedCheckType type;
    private String name;
    private List<MachCheckSet> mappedCheckSets;

    /**
     * @param type where the check sets are defined.
     * @param name the name of the check sets (e.g. the UUT or module name).
     * @param mappedCheckSets the check sets with their expressions mapped to the keywords in use.
     */
    public MachStandardizedCheckSets(StandardizedCheckType type, String name, List<MachCheckSet> mappedCheckSets) {
        this.type = type;
        this.name = name;
        this.mappedCheckSets = new ArrayList<MachCheckSet>(mappedCheckSets);
    }

    public StandardizedCheckType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<MachCheckSet> getMappedCheckSets() {
        return mappedCheckSets;
    }

}
