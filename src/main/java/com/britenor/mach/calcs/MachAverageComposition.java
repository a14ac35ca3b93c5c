package com.britenor.mach.calcs;

import lombok.Data;

/**
 * Represents the States of fuel_average_composition.
 */
@Data
public class MachAverageComposition {
    /**
     * Attribute names are in C, H, N, O order, matching the field order.
     */
    public static final String[] attributeNames = new String[]
        {"fuel_average_composition_C",
            "fuel_average_composition_H",
            "fuel_average_composition_N",
            "fuel_average_composition_O",
        };

    /** 
     * the amount of carbon in the composition
     */
    private double c = Double.NaN;

    /** 
     * the amount of hydrogen in the composition
     */
    private double h = Double.NaN;

    /** 
     * the amount of nitrogen in the composition
     */
    private double n = Double.NaN;

    /** 
     * the amount of oxygen in the composition
     */
    private double o = Double.NaN;
    /**
     * NaN marks a ratio that has not been set, like the element amounts; it is not derived from h
     * and c here.
     */
    private double hcRatio = Double.NaN;

    /**
     * Gets the hydrogen-carbon ratio.
     *
     * @return the hydrogen-carbon ratio
     */
    public double getHcRatio() {
        // This explicit getter takes the place of the one Lombok would generate for the field.
        return hcRatio;
    }

    /**
     * Sets the hydrogen-carbon ratio.
     *
     * @param hcRatio the hydrogen-carbon ratio
     */
    public void setHcRatio(double hcRatio) {
        this.hcRatio = hcRatio;
    }
}
