/*
 * Keeps a registry of named value sources and a rule for combining two of them. Each new instance
 * adds sixteen shared constants to its list in declaration order; UNAVAILABLE is the one constant
 * left out. getValueSource looks names up in that list and falls back to UNAVAILABLE.
 * updateValueSource picks a source for a result from the source it had and a new contributing
 * source, using a fixed precedence and identity comparison, so only the constants themselves match
 * there.
 */
package com.britenor.mach.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicates where a particular value comes from, allows support of override functionality and aggregation rules.
 */
@SuppressWarnings("WeakerAccess")
public class MachValueSources {

    /**
     * A source holds only its name string and does not override equals, so two instances with the
     * same name are distinct objects.
     */
    public static class MachValueSource
    {
         private String name;

         public MachValueSource(final String name) {
            this.name = name;
         }

         @Override
         public String toString() {
            return name;
         }

         public String getName() {
            return name;
         }
    }

    /**
     * The list is protected and returned directly by getValueSources, so subclasses or callers can
     * add sources that getValueSource will then find. The capacity of 24 leaves room beyond the
     * sixteen built-in sources.
     */
    protected List<MachValueSource> valueSources = new ArrayList<MachValueSource>(24);

    /**
     * The static constants are initialised when the class loads, before any constructor runs, so
     * the list never receives nulls.
     */
    public MachValueSources() {
        valueSources.add(CALCULATED);
        valueSources.add(STORED_VALUE);
        valueSources.add(TYPE_B_UNCERTAINTY);
        valueSources.add(SPC_RESULTS);
        valueSources.add(CONSTANT);
        valueSources.add(UNCERTAINTY);
        valueSources.add(AGGREGATED);
        valueSources.add(PARTIALLY_AGGREGATED);
        valueSources.add(UNITS_CONFLICT);
        valueSources.add(TEMP_OVERRIDE);
        valueSources.add(PERM_OVERRIDE);
        valueSources.add(DERIVED_FROM_TEMP_OVERRIDE);
        valueSources.add(DERIVED_FROM_PERM_OVERRIDE);
        valueSources.add(USER_OVERRIDE);
        valueSources.add(DERIVED_FROM_USER_OVERRIDE);
        valueSources.add(RECALC_DRIVEN);
    }

    /**
     * Scans the list and compares names with equals, so the first match wins if duplicates were
     * added. Any unknown name, including "UNAVAILABLE" itself, returns UNAVAILABLE, and a null
     * name throws NullPointerException.
     */
    public MachValueSource getValueSource(final String name) {
        for (MachValueSource mvs : valueSources) {
            if (name.equals(mvs.getName())) {
                return mvs;
            }
        }
        return UNAVAILABLE;
    }

    public List<MachValueSource> getValueSources() {
        return valueSources;
    }

    public final static MachValueSource UNAVAILABLE = new MachValueSource("UNAVAILABLE");
    public final static MachValueSource CALCULATED = new MachValueSource("CALCULATED");
    public final static MachValueSource STORED_VALUE = new MachValueSource("STORED_VALUE");
    public final static MachValueSource TYPE_B_UNCERTAINTY = new MachValueSource("TYPE_B_UNCERTAINTY");
    public final static MachValueSource SPC_RESULTS = new MachValueSource("SPC_RESULTS");
    public final static MachValueSource CONSTANT = new MachValueSource("CONSTANT");
    public final static MachValueSource UNCERTAINTY = new MachValueSource("UNCERTAINTY");
    public final static MachValueSource AGGREGATED = new MachValueSource("AGGREGATED");
    public final static MachValueSource PARTIALLY_AGGREGATED = new MachValueSource("PARTIALLY_AGGREGATED");
    public final static MachValueSource UNITS_CONFLICT = new MachValueSource("UNITS_CONFLICT");
    public final static MachValueSource TEMP_OVERRIDE = new MachValueSource("TEMP_OVERRIDE");
    public final static MachValueSource PERM_OVERRIDE = new MachValueSource("PERM_OVERRIDE");
    public final static MachValueSource DERIVED_FROM_TEMP_OVERRIDE = new MachValueSource("DERIVED_FROM_TEMP_OVERRIDE");
    public final static MachValueSource DERIVED_FROM_PERM_OVERRIDE = new MachValueSource("DERIVED_FROM_PERM_OVERRIDE");
    public final static MachValueSource USER_OVERRIDE = new MachValueSource("USER_OVERRIDE");
    public final static MachValueSource DERIVED_FROM_USER_OVERRIDE = new MachValueSource("DERIVED_FROM_USER_OVERRIDE");
    public final static MachValueSource RECALC_DRIVEN = new MachValueSource("RECALC_DRIVEN");

    public static MachValueSource updateValueSource(final MachValueSource original, final MachValueSource newSource) {
        // Precedence from highest to lowest is recalc-driven, user, temp, perm, then CALCULATED.
        // For example, original DERIVED_FROM_PERM_OVERRIDE with new TEMP_OVERRIDE gives
        // DERIVED_FROM_TEMP_OVERRIDE, because the temp test comes first. The original source
        // counts only in its derived forms, so original USER_OVERRIDE with new STORED_VALUE gives
        // CALCULATED.
        if ((newSource == RECALC_DRIVEN) || (original == RECALC_DRIVEN)) {
            return RECALC_DRIVEN;
        } else if ((newSource == DERIVED_FROM_USER_OVERRIDE) || (newSource == USER_OVERRIDE) || (original == DERIVED_FROM_USER_OVERRIDE)) {
            return DERIVED_FROM_USER_OVERRIDE;
        } else if ((newSource == DERIVED_FROM_TEMP_OVERRIDE) || (newSource == TEMP_OVERRIDE) || (original == DERIVED_FROM_TEMP_OVERRIDE)) {
            return DERIVED_FROM_TEMP_OVERRIDE;
        } else if ((newSource == DERIVED_FROM_PERM_OVERRIDE) || (newSource == PERM_OVERRIDE) || (original == DERIVED_FROM_PERM_OVERRIDE)) {
            return DERIVED_FROM_PERM_OVERRIDE;
        } else {
            return CALCULATED;
        }
    }
}
