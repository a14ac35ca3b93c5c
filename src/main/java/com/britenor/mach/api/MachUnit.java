/*
 * Models a unit of measure: a name, a description, a quantity type, optional aliases, and a bias
 * and a factor. The class has no setters, and the nested Builder is the only way to create one.
 * Builder.build checks that every field except aliases was set, then calls the private
 * constructor. Units sort by name alone, and isSameQuantityType checks whether two units share a
 * quantity type.
 */
package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public final class MachUnit implements Comparable<MachUnit> {

    /**
     * The key is passed to MachLib.getMsg when build fails, and the annotation supplies the
     * default text for MachBundle.
     */
    @I18NMessage("MachUnit.Builder requires name, description, quantity type, bias and factor.")
    public final static String BUILDER_ERROR = "MachUnit.builderError";

    /**
     * Aliases is the only field that build does not require, so it may be null.
     */
    private List<String> aliases;
    private String name;
    private MachQuantityType quantityType;
    private double bias;
    private double factor;
    private String description;

    private MachUnit(final String name, final MachQuantityType quantityType,
                     final double bias, final double factor, final List<String> aliases,
                     final String description) {
        this.name = name;
        this.quantityType = quantityType;
        this.bias = bias;
        this.factor = factor;
        this.aliases = aliases;
        this.description = description;
    }

    public static class Builder {

        private String name;
        private MachQuantityType quantityType;
        /**
         * Bias and factor are boxed so that null marks a value that was never set; build rejects
         * null, and the constructor then unboxes each to its primitive field.
         */
        private Double bias;
        private Double factor;
        private List<String> aliases;
        private String description;

        public Builder() {
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setQuantityType(final MachQuantityType quantityType) {
            this.quantityType = quantityType;
            return this;
        }

        public Builder setBias(final Double bias) {
            this.bias = bias;
            return this;
        }

        public Builder setFactor(final Double factor) {
            this.factor = factor;
            return this;
        }

        public Builder setAliases(final List<String> aliases) {
            this.aliases = aliases;
            return this;
        }

        public Builder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public MachUnit build() {
            // Every field except aliases must be non-null. Otherwise the five required values are
            // printed to standard error, one per line with "null" for missing ones, before the
            // exception is thrown.
            if (name != null && quantityType != null && bias != null
                    && factor != null && description != null) {
                return new MachUnit(name, quantityType, bias, factor, aliases, description);
            } else {
                System.err.println(name);
                System.err.println(quantityType);
                System.err.println(bias);
                System.err.println(factor);
                System.err.println(description);
                throw new IllegalArgumentException(MachLib.getMsg(BUILDER_ERROR));
            }
        }
    }

    public boolean isSameQuantityType(final MachUnit unit) {
        // Quantity types are compared by reference identity. A null argument throws
        // NullPointerException.
        return quantityType == unit.quantityType;
    }

    /**
     * Compares unit names
     *
     * @param o another Unit to be compared
     * @return zero if names are equal, positive integer -- if this unit name is greater than name of the unit passed as the arg
     */
    @Override
    public int compareTo(final MachUnit o) {
        // The comparison uses String.compareTo on names, so it is case-sensitive. Two units with
        // the same name but different factors compare as 0, and build guarantees the name is
        // non-null.
        return name.compareTo(o.getName());
    }

    @Override
    public String toString() {
        return "MachUnit(aliases=" + getAliases() + ", name=" + getName() + ", quantityType=" + getQuantityType() + ", bias=" + getBias() + ", factor=" + getFactor() + ", description=" + getDescription() + ")";
    }

    /**
     * Returns the same list reference that was given to the builder, or null if none was given.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public String getName() {
        return name;
    }

    public MachQuantityType getQuantityType() {
        return quantityType;
    }

    public double getBias() {
        return bias;
    }

    public double getFactor() {
        return factor;
    }

    public String getDescription() {
        return description;
    }
}
