/*
 * Answers keyword requests from override data that the three setters install. A keyword with a
 * stored string is answered with that string and its stored unit. Otherwise its expression is
 * evaluated and returned with the expression's own units. In both cases the value source comes
 * from the keyword's override type.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachOverrides;
import com.britenor.mach.util.MachLib;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MachOverridesCompCalc extends MachGenericComponentCalculations {

    /**
     * Names of the keywords whose expressions are being evaluated right now, including any reached
     * through nested calls from another expression.
     */
    private final Set<String> namesBeingSet = new HashSet<>();

    private Map<MachInternalKeyword, MachOverrides.OverrideType> permanentFlags;
    private Map<MachInternalKeyword, String> stringValues;
    private Map<MachInternalKeyword, MachUnit> units;

    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // setUnits, setStringValues and setPermanentFlags must all be called before the first
        // calculate, because calculate dereferences their maps. Every keyword that is answered
        // must also have an entry in the permanent flags.
        MachUnit unit = units.get(keyword);
        String value = stringValues.get(keyword);
        if (value != null) {
            MachValue mv = new MachValue.Builder().setValueSource(permanentFlags.get(keyword).getValueSource())
                    .setStringValue(value).setUnit(unit).build();
            return MachLib.createKeywordValue(keyword, mv);
        }

        // Keywords with neither a string value nor an expression get null.
        MachAnalysisExpression mae = expressions.get(keyword);
        if (mae == null)
            return null;

        // A keyword whose name is already being evaluated returns null, which stops an expression
        // from recursing into itself. Every keyword in the current chain of evaluations is tracked.
        if (!namesBeingSet.add(keyword.getName()))
            return null;

        // The tracking is cleared even if evaluate throws.
        try {
            Double doubleResult = mae.evaluate(mcd, mediator);

            MachValue valueResult = new MachValue.Builder().setValueSource(permanentFlags.get(keyword).getValueSource())
                    .setDoubleValue(doubleResult).setUnit(mae.getUnits()).build();

            return MachLib.createKeywordValue(keyword, valueResult);
        } finally {
            namesBeingSet.remove(keyword.getName());
        }
    }

    /**
     * The map is stored as given, so later changes made through the caller's reference are seen
     * here.
     */
    public void setPermanentFlags(Map<MachInternalKeyword, MachOverrides.OverrideType> permanentFlags) {
        this.permanentFlags = permanentFlags;
    }

    public void setStringValues(Map<MachInternalKeyword, String> stringValues) {
        this.stringValues = stringValues;
    }

    public void setUnits(Map<MachInternalKeyword, MachUnit> units) {
        this.units = units;
    }
}
