/*
 * Builds and serves the fixed physical constants of the "global" component, such as the gas
 * constant, dry-air composition, and per-molecule weights and atom counts. initialize must run
 * first, because it creates the three parallel tables: keyword to value, internal name to number,
 * and internal name to keyword. It fills them through setValues or the molecule loop. An internal
 * name is the mediator's prefix, then "global", the separator and the keyword name, plus the
 * separator and a sub-name when one exists. Lookups return null for names or keywords outside the
 * global component and throw MachRuntimeException for an unknown global one.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachInternalFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * class for holding global constants
 *
 *
 */
public class MachGlobals {

    /**
     * Property suffixes generated for every molecule, giving five keywords per molecule.
     */
    private static String[] moleculeProperties = new String[]{"mw", "o", "c", "n", "h"};
    private MachInternalFactory factory;
    private MachMediator mediator;
    private Map<MachInternalKeyword, MachValue> keywordToValues;
    private Map<String, Double> nameToValues;
    private Map<String, MachInternalKeyword> nameToKeywords;

    public void initialize(MachMediator mediator) {
        this.mediator = mediator;
        this.factory = mediator.getInternalKeywordFactory();

        nameToValues = new HashMap<>();
        keywordToValues = new HashMap<>();
        nameToKeywords = new HashMap<>();

        setValues(8.31432, "j/(mol*K)", "R", null, "Universal gas constant");
        setValues(3.141592653589793, "none", "PI", null, "Pi = 3.141592...");
        setValues(0.0289644, "kg/mol", "mw_aird", null, "Molecular weight of dry air");
        setValues(0.20946, "mol/mol", "o2_fraction_aird", null, "Mole fraction of O2 in dry air");
        setValues(0.78087, "mol/mol", "n2_fraction_aird", null, "Mole fraction of N2 in dry air");
        setValues(0.00934, "mol/mol", "ar_fraction_aird", null, "Mole fraction of AR in dry air");
        for (MachLib.Molecule m : MachLib.molecules) {
            for (String s : moleculeProperties) {
                // Per-molecule names use the molecule name as the keyword and the property as the
                // sub-name: prefix, "global", separator, molecule name, separator, then for
                // example "mw".
                String name = mediator.getInternalNamePrefix() + "global" + mediator.getInternalNameSeparator()
                        + m.getName()
                        + mediator.getInternalNameSeparator() + s;
                MachValue value = null;
                // Molecular weight is stored in kg/mol, while the o, c, h and n counts are
                // unitless.
                if (s.equals("mw")) {
                    value = buildValue(m.getMw(), "kg/mol");
                } else if (s.equals("o")) {
                    value = buildValue(m.getO(), "none");
                } else if (s.equals("c")) {
                    value = buildValue(m.getC(), "none");
                } else if (s.equals("h")) {
                    value = buildValue(m.getH(), "none");
                } else if (s.equals("n")) {
                    value = buildValue(m.getN(), "none");
                }

                // The keyword's quantity type is taken from the unit just built, so it always
                // matches the stored value.
                MachInternalKeyword mik = factory.getKeyword("global", m.getName(), s, "Molecular weight of " + m.getName(),
                        value.getUnit().getQuantityType(),
                        MachInternalKeyword.InternalKeywordAccess.PRIVATE);
                nameToValues.put(name, value.getDoubleValue());
                keywordToValues.put(mik, value);
                nameToKeywords.put(name, mik);

            }
        }
        setValues(0.046006, "kg/mol", "mw_no2", null, "Molecular weight of nitrous dioxide");
        setValues(0.0440128, "kg/mol", "mw_n2o", null, "Molecular weight of nitrous oxide");
        setValues(0.013875389, "kg/mol", "mw_nmnehc", null, "Molecular weight of NMNEHC");

    }

    public MachValue getValue(MachInternalKeyword keyword) {
        // Keywords of other components give null, while a global keyword missing from the table
        // throws.
        if (!keyword.getComponentName().equals("global")) {
            return null;
        }
        MachValue mv = keywordToValues.get(keyword);
        if (mv == null) {
            throw new MachRuntimeException("Unrecognized global keyword: " + keyword.getName());
        }
        return mv;
    }

    public Double getValue(String name) {
        String internalName = mediator.convertInternalToInstance(name);
        // The converted name carries the internal prefix, like the keys of nameToValues. Non-global
        // names return null.
        if (!internalName.startsWith(mediator.getInternalNamePrefix() + "global" + mediator.getInternalNameSeparator())) {
            return null;
        }
        Double value = nameToValues.get(internalName);
        if (value == null) {
            throw new MachRuntimeException("Unrecognized global name: " + name);
        }
        return value;
    }

    public MachInternalKeyword getKeyword(String name) {
        // Unlike getValue(String), the name is not converted first, so it must already be in
        // internal form to match a key.
        if (!name.startsWith(mediator.getInternalNamePrefix() + "global" + mediator.getInternalNameSeparator())) {
            return null;
        }
        MachInternalKeyword mik = nameToKeywords.get(name);
        if (mik == null) {
            throw new MachRuntimeException("Unrecognized global name: " + name);
        }
        return mik;
    }

    private MachValue buildValue(double value, String internalUnits) {
        // Every global is tagged CONSTANT, with its unit resolved from the internal unit string by
        // the mediator's units factory.
        return new MachValue.Builder().setValueSource(MachValueSources.CONSTANT)
                .setDoubleValue(value)
                .setUnit(mediator.getUnitsFactory()
                        .getUnitForInternal(internalUnits))
                .build();
    }

    private void setValues(double doubleValue, String internalUnits, String keywordName, String subName, String description) {
        MachValue value = buildValue(doubleValue, internalUnits);
        MachInternalKeyword mik = factory.getKeyword("global", keywordName, subName, description,
                value.getUnit().getQuantityType(),
                MachInternalKeyword.InternalKeywordAccess.PRIVATE);
        keywordToValues.put(mik, value);
        // Builds the same key format the molecule loop uses; a null subName adds no trailing
        // separator.
        String internalName = mediator.getInternalNamePrefix()
                + "global" + mediator.getInternalNameSeparator() + keywordName + (subName == null ? "" : mediator.getInternalNameSeparator() + subName);
        nameToValues.put(internalName, value.getDoubleValue());
        nameToKeywords.put(internalName, mik);
    }

}
