package com.britenor.mach.impl;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.util.MachExpression;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * A MachExpression that refers to analysis values
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachAnalysisExpression
{
    // Parameters for the expression processing
    private MachExpression expression;
    private MachUnit units;
    private MachValueSources.MachValueSource valueSource;
    private KeywordUnit[] keywordUnits;
    private String keyword;
    private boolean inScript;
    /**
     * the map of all aliases
     */
    private static Map<String, MachAnalysisExpression> aliases = new HashMap<String, MachAnalysisExpression>();

    private MachUnit[] unitsArray;      // Result of show units work -- array of units for variables
    private String alias = null;        // if defined, this is an alias

    private static MachUnit noneUnit = null; 
    private static MachQuantityType miscellaneousQuantityType = null;
    private static final int ITERATION_LIMIT = 10;

    @I18NMessage("A value needed in evaluating an expression is missing: Keyword: {0})")
    public static final String MISSING_VALUE = "Expression.missing_value";

    @I18NMessage("A value needed in evaluating an expression is unavailable: Keyword: {0}")
    public static final String UNAVAILABLE_VALUE = "Expression.unavailable_value";

    @I18NMessage("Expression: {0}")
    public static final String EXPRESSION = "Expression.display";

    @I18NMessage("Expression evaluation failed")
    public static final String FAILURE = "Expression.failure";

    @I18NMessage("Expression evaluation succeeded")
    public static final String SUCCEED = "Expression.succeed";

    @I18NMessage("Expression input: {0}  {1}")
    public static final String INPUT = "Expression.input";

    @I18NMessage("Expression result: {0}")
    public static final String RESULT = "Expression.result";

    @I18NMessage("Expression units conversion error convering from {0} to {1} in expression {2}")
    public static final String INVALID_CONVERSION = "Expression.conversion";

    @I18NMessage("Bad keyword in expression: {0} {1}")
    public static final String BAD_KEYWORD = "Expression.bad_keyword";

    @I18NMessage("Unrecoginzed keyword: {0}")
    public static final String UNRECOGNIZED_KEYWORD = "Expression.unrecognized_keyword";

    @I18NMessage("Internal name in expression did not match any valid name for this component: {0}")
    public static final String BAD_INTERNAL_NAME = "setUUT.bad_internal_name";

    @I18NMessage("In creating a units expression the iteration limit was reached: {0}")
    public static final String UNIT_EXPRESSION_LIMIT = "Expression.reduction_limit_exceeded";

    @I18NMessage("An internal error was encountered in parsing a unitsexpression: {0}")
    public static final String UNIT_PARSING_ERROR = "Expression.unit_parse_error";
    
    @I18NMessage("Unrecognized function name in expression: {0}")
    public static final String UNRECOGNIZED_FUNCTION = "Expression.unrecognized_function";
    
    /**
     * Create a new MachAnalysisExpression with the specified values
     * 
     * @param expressionString - the expression to be evaluated
     * @param units - The units for the expression, or null if we compute them
     * @param keyword - The analysis keyword for which this is an expression
     * @param mediator - reference to the MachMediator for the test
     * @param alias - alias for this expression, null if no alias.
     */
    public void setExpression(String expressionString, MachUnit units, String keyword, MachMediator mediator,
            String alias) throws MachRuntimeException {

        // The parsed expression is replaced, but keywordUnits is left as it was; the overload that
        // takes component calculations rebuilds it afterwards, and other callers must set it
        // through setKeywordUnits before evaluating.
        expression = new MachExpression(expressionString);
        this.units = units;
        this.keyword = keyword;
        inScript = false;

        // if there is alias, store it in the alias map
        if (alias != null)
        {
            this.alias = alias;
            // The alias map is static, so it is shared by every expression in the JVM. A second
            // expression registered under the same alias replaces the first.
            aliases.put(alias, this);
        }
    }

    /**
     * Set up an expression for a setUUT
     * 
     * @param expressionString - the expression
     * @param units - Units for the expression
     * @param keyword - the keyword
     * @param mediator - Mach mediator
     * @param mcc - calculations for the component
     * @throws com.britenor.mach.util.MachRuntimeException if unsupproted expression input 
     */
    public void setExpression(String expressionString, MachUnit units, String keyword, MachMediator mediator,
            MachComponentCalculations mcc) throws MachRuntimeException {
        // Passing null as the alias means this expression never registers itself in the shared
        // alias map.
        setExpression(expressionString, units, keyword, mediator, (String) null);

        /* We also have to set our internal keywords */
        String[] names = getNames();
        // This local array shadows the field of the same name. It only takes effect when
        // setKeywordUnits is called at the end of the method.
        KeywordUnit[] keywordUnits = new KeywordUnit[names.length];
        for (int i = 0; i < names.length; i++) {
            /* Get the keyword/units pair from the name  */
            String[] tokens = parseNameUnits(names[i]);

            /* Build the internal name, either global or prefixed with the component name */
            boolean globalName = tokens[0].startsWith("global.");
            // Dots in the written name become the mediator's internal separator. For example,
            // "global.temp" becomes "global" + separator + "temp" before the prefix is added.
            tokens[0] = tokens[0].replaceAll("\\.", mediator.getInternalNameSeparator());
            // Global names are only prefixed. Every other name also gets the component name and a
            // separator inserted between the prefix and the name.
            String expressionName = globalName ? mediator.getInternalNamePrefix() + tokens[0] : mediator
                    .getInternalNamePrefix() + mcc.getComponentName() + mediator.getInternalNameSeparator() + tokens[0];

            // Find the keyword name
            MachInternalKeyword expressionKeyword = null;
            if (globalName) {
                expressionKeyword = mediator.getGlobals().getKeyword(expressionName);
            } else {
                // This is a linear scan by name over the component's internal keywords. The first
                // match wins.
                for (MachInternalKeyword mik : mcc.getInternalKeywords().values()) {
                    if (mik.getName().equals(expressionName)) {
                        expressionKeyword = mik;
                        break;
                    }
                }
            }
            if (expressionKeyword == null) {
                mediator.logMsg(Level.SEVERE, BAD_INTERNAL_NAME, expressionName);
                // Resolution stops at the first unknown name. That slot and all later ones stay
                // null, and retrieveValues then reports them as bad keywords and fails the
                // evaluation.
                break;
            }

            // Get the units if specified
            MachUnit unit = tokens[1] == null ? null : mediator.getUnitsFactory().getUnit(tokens[1]);
            // Every entry built here uses the keyword constructor, so none of these entries
            // carries an alias.
            keywordUnits[i] = new KeywordUnit(expressionKeyword, unit);
        }

        // Set the keyword/unit array
        setKeywordUnits(keywordUnits);
    }

    /**
     * Splits "name(units)" into the name and the units text. For example, "speed(m/s)" gives
     * {"speed", "m/s"}. The text after the first "(" is assumed to end with a single closing
     * bracket, which is dropped. If there is no bracket, the units token is null.
     */
    private String[] parseNameUnits(String nameUnit) {

        // Find the open bracket
        String[] tokens = new String[2];
        int position = nameUnit.indexOf("(");
        if (position >= 0) {
            // It has units
            tokens[0] = nameUnit.substring(0, position);
            tokens[1] = nameUnit.substring(position + 1, nameUnit.length() - 1);
        } else {
            // It has no units
            tokens[0] = nameUnit;
            tokens[1] = null;
        }

        return tokens;
    }

    /**
     * Get the names for this expression
     * 
     * @return Array of names for the expression
     */
    public String[] getNames() {
        return expression.getNames();
    }

    /**
     * Evaluate a set of MachCoordinateData.
     * 
     * @param lmcd - List of MachCoordinateData for the mach invocation
     * @param mediator - reference to the mach mediator
     * @return List of Double - one entry for each element of the mcd
     */
    public List<Double> evaluate(List<MachCoordinateData> lmcd, MachMediator mediator) {
        // This has one row per coordinate data item. A row is null when any of that item's inputs
        // could not be retrieved.
        Double[][] inputValues = new Double[lmcd.size()][];
        int i = 0;
        valueSource = MachValueSources.CALCULATED;

        // first populate the script values, if applicable
        Double[][] scriptValues = populateScriptValues(lmcd, mediator);

        for (MachCoordinateData mcd : lmcd) {
            // The script row is non-null here, so retrieveValues fills that same array in place
            // rather than allocating a new one.
            inputValues[i] = retrieveValues(mcd, mediator, scriptValues[i]);
            i++;
        }
        // The expression is expected to return one result per input row, in the same order as
        // lmcd.
        return Arrays.asList(expression.evaluate(inputValues, mediator));
    }

    /**
     * Check to determine if the expression requires a script to evaluate, either because it has embedded script or because 
     * it has an alias that requires a script.
     * @return - true if this expression needs a script to evaluate
     */
    public boolean requiresScript() {
        // if we have embedded script, return true
        if (getExpressionString().contains("::")) {
            // The "::" sequence marks embedded script in the expression text.
            return true;
        }

        // if any alias requires a script, return true
        for (int i = 0; i < keywordUnits.length; i++) {
            // An entry only counts as scripted if its alias is also currently registered in the
            // shared alias map.
            if (keywordUnits[i] != null && keywordUnits[i].getAlias() != null
                    && aliases.containsKey(keywordUnits[i].getAlias())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Populate all the script values for the mcds. Only entries for known aliases are filled in.
     * We evaluate each alias once for all the mcds and then distribute the results per mcd.
     * @param lmcd the list of MachCoordinateData for the mach invocation
     * @param mediator - reference to the mach mediator
     * @return a Double[][] of script values, one row per mcd
     */
    private Double[][] populateScriptValues(List<MachCoordinateData> lmcd, MachMediator mediator) {
        // Slots that are not aliases are left null here; retrieveValues fills them in later.
        Double values[][] = new Double[lmcd.size()][keywordUnits.length];

        // retrieve the values for all the scripts for all the mcds. afterwards combine these into the values for each mcd
        List<Double>[] results = new List[keywordUnits.length];
        for (int i = 0; i < keywordUnits.length; i++) {
            if (keywordUnits[i] != null && keywordUnits[i].getAlias() != null
                    && aliases.containsKey(keywordUnits[i].getAlias())) {
                // Each alias is evaluated recursively over the full list. Its result list must
                // hold at least lmcd.size() entries, because the loop below indexes it by item
                // position.
                results[i] = aliases.get(keywordUnits[i].getAlias()).evaluate(lmcd, mediator);
            }
        }

        // combine scripted values into the final single array
        for (int j = 0; j < lmcd.size(); j++) {
            for (int i = 0; i < keywordUnits.length; i++) {
                // if this is an alias and it exists, replace it with the new value
                if (keywordUnits[i] != null && keywordUnits[i].getAlias() != null
                        && aliases.containsKey(keywordUnits[i].getAlias())) {
                    // This uses the same condition as the loop above, so results[i] is always set
                    // whenever it is read here.
                    values[j][i] = results[i].get(j);
                }
            }
        }
        return values;
    }

    /**
     * Extract measured values from MachCoordinateData
     * 
     * @param mcd - MachCoordinateData containing a set of values
     * @param mediator - The Mach mediator
     * @param inputValues - the pre-loaded input values if script expressions exist
     * @return Array of values (one for each parameter)
     */
    private Double[] retrieveValues(MachCoordinateData mcd, MachMediator mediator, Double[] inputValues) {

        MachDiagnose machDiagnose = mediator.getMachDiagnose();

        // Guards against evaluating before keywordUnits has been assigned, whether by the
        // component overload or by setKeywordUnits.
        if (keywordUnits == null) {
            throw new MachRuntimeException("Keyword Units array was not set for keyword " + keyword);
        }

        // Get values for the keywords
        Double[] values = inputValues != null ? inputValues : new Double[keywordUnits.length];
        // unitsArray is an instance field that each call overwrites. After a list evaluation it
        // holds the units of the last item only.
        unitsArray = new MachUnit[keywordUnits.length];
        boolean failure = false;
        // Each slot ends up as a value or null. A missing keyword or a bad name fails the whole
        // row, while an unavailable or unconvertible value only leaves that slot null.
        for (int i = 0; i < keywordUnits.length; i++) {
            // process aliases. if this is an alias, the value was pre-loaded; just combine the value source
            if (keywordUnits[i] != null && keywordUnits[i].getAlias() != null
                    && aliases.containsKey(keywordUnits[i].getAlias())) {
                // The alias value was already loaded into this slot. Only its value source is
                // merged, using the alias expression's source from its most recent evaluation.
                valueSource = MachValueSources.updateValueSource(valueSource, aliases.get(keywordUnits[i].getAlias())
                        .getValueSource());
            } else if (keywordUnits[i] != null && keywordUnits[i].getKeyword() != null) {
                MachKeywordValue mkv = mcd.getValue(keywordUnits[i].getKeyword());
                if (mkv == null) {
                    // A keyword with no entry at all in this data fails the whole row. Compare
                    // this with an empty value below, which only nulls the slot.
                    mediator.logMsg(Level.INFO, MISSING_VALUE, keywordUnits[i].getKeyword().getName());
                    failure = true;
                } else {
                    // Add to diagnostic info
                    machDiagnose.addKeyword(mkv);

                    // Get the value
                    MachValue mv = mkv.getValue();
                    // A NaN reading is treated the same way as having no reading.
                    if (mv == null || mv.getDoubleValue() == null || mv.getDoubleValue().isNaN()) {
                        // There was no last value on the keyword
                        mediator.logMsg(Level.INFO, UNAVAILABLE_VALUE, keywordUnits[i].getKeyword().getName());
                        values[i] = null;
                        unitsArray[i] = null;
                    } else {
                        // Combine the value source of this input
                        valueSource = MachValueSources.updateValueSource(valueSource, mv.getValueSource());

                        // When no units are given in the name, the value is taken in the coherent
                        // unit of its quantity type.
                        if (keywordUnits[i].getUnit() == null) {
                            // Convert to the coherent units of the keyword's quantity type
                            values[i] = mv.getValueInCoherentUnits();

                            // The units are the units of the quantity type
                            unitsArray[i] = mv.getUnit().getQuantityType() == getMiscellaneousQuantityType(mediator)
                                    ? getNoneUnit(mediator) : mv.getUnit().getQuantityType().getCoherentUnit();
                            // A conversion is only recorded in the diagnostics when the reading
                            // was not already in the coherent unit.
                            if (mv.getUnit() != null && mv.getUnit().getQuantityType() != null
                                    && mv.getUnit().getQuantityType().getCoherentUnit() != mv.getUnit()) {
                                machDiagnose.addConversion(mkv.getKeyword().getName(), mv.getUnit(), mv.getUnit()
                                        .getQuantityType().getCoherentUnit(), mv.getDoubleValue(), values[i]);
                            }
                        } else {
                            // Conversion is only attempted between units of the same quantity
                            // type. The comparison is by reference.
                            if (keywordUnits[i].getUnit().getQuantityType() == mv.getUnit().getQuantityType()) {
                                // Convert to the compatible units on the mapped keyword
                                values[i] = MachLib.convert(keywordUnits[i].getUnit(), mv.getUnit(),
                                        mv.getDoubleValue());
                                unitsArray[i] = keywordUnits[i].getUnit();

                                // Save the conversion
                                if (keywordUnits[i].getUnit() != mv.getUnit()) {
                                    // Diagnostics record the conversion from the reading's unit to
                                    // the unit given in the name, with the value before and after
                                    // conversion.
                                    machDiagnose.addConversion(mkv.getKeyword().getName(), mv.getUnit(),
                                            keywordUnits[i].getUnit(), mv.getDoubleValue(), values[i]);
                                }
                            } else {
                                // Problem: cannot convert to target units
                                mediator.logMsg(Level.SEVERE, INVALID_CONVERSION, keywordUnits[i].getUnit().getName(),
                                        mv.getUnit().getName(), expression.getExpressionString());

                                // A unit mismatch is logged as severe, but only this slot becomes
                                // null; the row as a whole is not failed.
                                values[i] = null;
                                unitsArray[i] = null;
                            }
                        }
                    }
                }
            } else {
                // Check for other syntax errors
                mediator.logMsg(Level.INFO, BAD_KEYWORD, expression.getExpressionString(), expression.getNames()[i]);
                // Flags this expression's names as invalid with the mediator before the row is
                // failed.
                mediator.setExpressionNames(this, false);
                failure = true;
            }
        }

        // Did we get the values
        if (failure) {
            // Could not perform the evaluation
            return null;
        } else {
            // Return the values
            return values;
        }
    }

    /**
     * Evaluate a MachCoordinate data
     * 
     * @param mcd - MachCoordinate data with values in it
     * @param mediator - Reference to the MachMediator for the test
     * @return The result of evaluating the expression
     */
    public Double evaluate(MachCoordinateData mcd, MachMediator mediator) {

        MachDiagnose machDiagnose = mediator.getMachDiagnose();

        // Make sure the keyword units have been set
        if (keywordUnits == null) {
            // Same guard as in retrieveValues; it is repeated so the check happens before the
            // value source is reset.
            throw new MachRuntimeException("Keyword Units array was not set for keyword " + keyword);
        }

        // Load up the values
        valueSource = MachValueSources.CALCULATED;
        Double[] values = retrieveValues(mcd, mediator, null);
        if (!mediator.isNotLogged(Level.FINE)) {
            mediator.logMsg(Level.FINE, EXPRESSION, expression.getExpressionString());
            // Inputs are logged only when retrieval succeeded. A null row skips the loop.
            for (int i = 0; values != null && i < keywordUnits.length; i++) {
                mediator.logMsg(Level.FINE, INPUT, keywordUnits[i].getAlias() != null ? keywordUnits[i].getAlias()
                        : keywordUnits[i].getKeyword().getName(),
                        String.valueOf(values[i]));
            }
        }

        // Build an array of values
        Double[][] inputs = new Double[1][];
        inputs[0] = values;

        boolean failure = values == null;
        // The expression is not called at all when retrieval failed. Individual null slots are
        // still passed through to it.
        Double[] answer = failure ? null : expression.evaluate(inputs, mediator);


        // Script expressions skip this step because the surrounding script records the equation
        // itself.
        if (!inScript) { // record this equation only if not a script expression. it'll be recorded with the script
            // Log the expression
            String[] expressionKeywords = new String[keywordUnits.length];
            for (int i = 0; i < keywordUnits.length; i++) {
                if (keywordUnits[i] != null
                        && (keywordUnits[i].getAlias() != null || keywordUnits[i].getKeyword() != null)) {
                    // An alias name is shown in preference to the keyword name. Slots with neither
                    // are shown with an "unrecognized keyword" message instead.
                    expressionKeywords[i] = keywordUnits[i].getAlias() != null ? keywordUnits[i].getAlias()
                            : keywordUnits[i].getKeyword().getName();
                } else {
                    expressionKeywords[i] = mediator.findMsg(UNRECOGNIZED_KEYWORD, expression.getNames()[i]);
                }
            }
            if (answer != null && answer.length >= 1) {
                machDiagnose.addKeywordEquation(this, expressionKeywords, answer[0]);
            }
        }

        // Do we have an answer ?
        String result = (failure ? FAILURE : (answer == null || answer.length == 0 || answer[0] == null ? FAILURE
                : SUCCEED));

        // Log the result
        if (result.equals(SUCCEED)) {
            // Units are derived only after the first successful evaluation and are then kept, so
            // later calls never recompute them.
            mediator.logMsg(Level.FINE, RESULT, answer[0].toString());

            // Now get the computed units from the units of the inputs
            if (units == null) {
                // The derived unit uses the units expression text as its name. It gets the
                // miscellaneous quantity type with a factor of 1 and a bias of 0, so it acts as a
                // label rather than performing any conversion.
                String displayUnits = getUnitsExpression(unitsArray, mediator);
                units = new MachUnit.Builder()
                    .setName(displayUnits)
                    .setDescription("Expression units")
                    .setQuantityType(mediator.getUnitsFactory().getQuantityTypeForInternal("miscellaneous"))
                    .setBias(0.0)
                    .setFactor(1.0)
                    .build();
            }
        }

        return answer != null && answer.length >= 1 ? answer[0] : null;
    }

    //
    // Methods about the properties of the expression
    //

    public boolean isSimpleVariable() {
        // Aliases never count as simple variables. The check reads only the first keyword unit,
        // which assumes a simple variable has exactly one name.
        return alias == null && expression.isSimpleVariable() && keywordUnits[0] != null
                && keywordUnits[0].getKeyword() != null;
    }

    public String getExpressionString() {
        return expression.getExpressionString();
    }

    public boolean containsCrossTimeScript() {
        return expression.containsCrossTimeScript();
    }

    public boolean containsOverride() {
        return expression.containsOverride();
    }

    public boolean isRecalc() {
        return expression.isRecalc();
    }

    /**
     * Indicate whether this expression contains at least one alias
     * @return true if any keyword unit is an alias
     */
    public boolean containsAlias() {
        // Any alias entry counts here, even one that is not registered in the shared map. This
        // differs from requiresScript.
        for (KeywordUnit ku : keywordUnits) {
            if (ku != null && ku.getAlias() != null) {
                return true;
            }
        }
        return false;
    }

    //
    // Internal method for reducing a list of units to a common unit
    //

    // Generate the displayable form of the units
    private String getUnitsExpression(MachUnit[] units, MachMediator mediator) {
        // Get the names of the parameters and replace tem with the parameter units
        String[] names = getNames();
        String unitsExpression = getExpressionString();
        // Whitespace is removed so that the tokenizer never meets blanks.
        unitsExpression = unitsExpression.replaceAll("\\s+", "");

        // For each unit, use the units name; numeric constants keep their value, other names get none
        String[] unitNames = new String[units.length];
        for (int i = 0; i < units.length; i++) {
            // A slot with no unit keeps its text if that text parses as a number; otherwise it is
            // labelled with the none unit.
            if (units[i] == null) {
                try {
                    Double.valueOf(Double.parseDouble(names[i]));
                    unitNames[i] = names[i];
                } catch (NumberFormatException e) {
                    // This is not a numeric constant, so it doesn't get units
                    unitNames[i] = getNoneUnit(mediator).getName();
                }
            } else {
                unitNames[i] = units[i].getName();
            }
            unitNames[i] = unitNames[i].trim();
        }

        // Do substitution of names for units
        names = Arrays.copyOf(names, names.length);

        // First sort the list so we do the longest ones first
        for (int i = 0; i < names.length - 1; i++) {
            for (int j = i + 1; j < names.length; j++) {
                if (names[i].length() < names[j].length()) {
                    String temp = names[j];
                    names[j] = names[i];
                    names[i] = temp;
                    temp = unitNames[j];
                    unitNames[j] = unitNames[i];
                    unitNames[i] = temp;
                }
            }
        }

        // Bracket all of the substitutions and do a substitution of names for units
        for (int i = 0; i < names.length; i++) {
            // Each unit is wrapped in "#" so that a unit name such as "m/s" is treated as one
            // token and its "/" is not read as an operator.
            unitNames[i] = "#" + unitNames[i] + "#";
        }
        String unitsResult = MachLib.replace(unitsExpression, names, unitNames, false);

        // Now loop, looking for sequences that can be collapsed. Do this in a loop until we no longer make any progress
        int i = 0;
        String newResults = "";
        while (true) {
            // Do one simplification pass
            newResults = reduce(unitsResult, mediator);

            // Did the results get better ?
            if (newResults.equals(unitsResult)) {
                break;
            } else {
                // It got better and so we will try another pass
                i++;
                if (i > ITERATION_LIMIT) {
                    // We may have a problem, we shouldn't take this many iterations
                    mediator.logMsg(Level.SEVERE, UNIT_EXPRESSION_LIMIT, getExpressionString());
                    break;
                }
            }
            unitsResult = newResults;
        }

        // Now cleanup and remove all the #signs and add in the brackets to make the answer absolutely clear. 
        // Substituted units that contain an operator are bracketed.
        StringBuilder sb = new StringBuilder(unitsResult.length());
        for (i = 0; i < unitsResult.length(); i++) {
            // If it is a "#" then bracket it
            String c = unitsResult.substring(i, i + 1);
            if (c.equals("#")) {
                // Find the end quote
                int j = i + 1;
                // If there is no closing "#", everything up to the end of the string is taken as
                // the name.
                while (j < unitsResult.length() && unitsResult.charAt(j) != '#')
                    j++;
                String name = unitsResult.substring(i + 1, j);

                // If the units name includes an arithmetic operator, bracket it so it is not
                // read as an arithmetic operation
                if (name.contains("+") || name.contains("-") || name.contains("*") || name.contains("/")) {
                    // For example, "#m/s#*#s#" is written out as "(m/s)*s", while a plain "#m#"
                    // becomes "m".
                    sb.append("(").append(name).append(")");
                } else {
                    sb.append(name);
                }

                // Move to the rest of the string
                i = j;
            } else {
                // Just copy the char
                sb.append(c);
            }
        }

        return sb.toString();
    }

    // Tokenize a string for scanning
    private void tokenize(String units, MachMediator mediator, List<String> tokens, List<String> types) {
        // We now identify the names and put them and the operators into the token list, with a parallel list of types.
        for (int ipos = 0; ipos < units.length();) {
            // Tokenize the string
            String character = units.substring(ipos, ipos + 1);
            if (character.equals("#")) {
                // We use the # sign as quotes, since that is what we replaced in the names
                int i;
                // A unit token keeps its "#" delimiters. If the "#" is never closed, nothing is
                // added and scanning ends.
                for (i = ipos + 1; i < units.length(); i++) {
                    if (units.substring(i, i + 1).equals("#")) {
                        tokens.add(units.substring(ipos, i + 1));
                        types.add("UNIT");
                        break;
                    }
                }
                ipos = i + 1;
            } else if ("-+*/()".contains(character)) {
                tokens.add(character);
                types.add("OPERATOR");
                ipos++;
            } else if (".0123456789".contains(character)) {
                // We have a numeric constant. We copy everything that is part of it.
                int i;
                // A numeric constant is the longest run of digits and dots, so "1.5e3" splits
                // after "1.5".
                for (i = ipos + 1; i < units.length(); i++) {
                    String test = units.substring(i, i + 1);
                    if (!".0123456789".contains(test)) {
                        break;
                    }
                }
                try {
                    tokens.add(units.substring(ipos, i));
                    types.add("NUMBER");
                } catch (StringIndexOutOfBoundsException e) {
                    mediator.logMsg(Level.SEVERE, UNIT_PARSING_ERROR, getExpressionString());
                }
                ipos = i;
            } else if (character.equals("=")) {
                // This could be an equal sign in a recalculator expression
                tokens.add(character);
                types.add("RECALC_EQUAL");
                ipos++;
            } else if (character.equals(",")) {
                // A comma separating function arguments
                tokens.add(character);
                types.add("COMMA");
                ipos++;
            } else {
                // It must be a function name, compared in upper case
                int istart = ipos;
                // A function name runs until the next "#", operator or bracket. Commas and "=" do
                // not end it.
                for (ipos++; ipos < units.length(); ipos++) {
                    character = units.substring(ipos, ipos + 1);
                    if ("#+-/*()".contains(character)) {
                        break;
                    }
                }
                // Function names are upper-cased both for the known-name check and in the rebuilt
                // text.
                String name = units.substring(istart, ipos).toUpperCase();
                
                // Ensure it is a valid function - if not, log it
                boolean found = false;
                for(String f : MachExpression.getFunctions()) {
                    if(f.equals(name)) {
                        found = true;
                        break;
                    }
                }
                // An unknown function is only logged; its token is still kept as a function.
                if(!found) {
                    mediator.logMsg(Level.SEVERE,  UNRECOGNIZED_FUNCTION, getExpressionString());
                }
                
                tokens.add(name);
                types.add("FUNCTION");
            }
        }
    }

    // Run various rules to simplify the units lists of tokens.
    private void applyRules(MachMediator mediator, List<String> tokens, List<String> types) {
        // Merge two adjacent "*" into a single "**" token so we don't try to combine them. Loop backwards so we don't screw up indices
        for (int i = tokens.size() - 1; i > 0; i--) {
            if (tokens.get(i).equals("*") && tokens.get(i - 1).equals("*")) {
                tokens.remove(i);
                tokens.set(i - 1, "**");
                types.remove(i);
            }
        }

        // Apply rule -- step 1: Now fix up the parentheses. We just get rid of expressions inside parentheses
        // if there is only 1 element in the parentheses. Skip if previous token was a function.
        int i = tokens.size() - 1;
        while (i >= 2) {
            // For example, "(#m#)" becomes "#m#", but "SQRT(#m#)" keeps its brackets because a
            // function call needs them.
            if (tokens.get(i).equals(")") && tokens.get(i - 2).equals("(")
                    && (types.get(i - 1).equals("UNIT") || types.get(i - 1).equals("NUMBER"))) {
                if (i >= 3 && types.get(i - 3).equals("FUNCTION")) {
                    // Keep this one
                    i = i - 3;
                    continue;
                }
                // Get rid of the parens
                tokens.remove(i);
                types.remove(i);
                tokens.remove(i - 2);
                types.remove(i - 2);
                i = i - 3;
            } else {
                i = i - 1;
            }
        }

        // Apply rule -- step 2. We look for units on both sides of a "+" or "-" sign when the units match.
        i = tokens.size() - 2;
        while (i > 0) {
            // Only units that are identical on both sides of "+" or "-" are combined. For example,
            // "#m#+#m#" becomes "#m#", while "#m#+#s#" is left unchanged.
            if ((tokens.get(i).equals("+") || tokens.get(i).equals("-")) && types.get(i - 1).equals("UNIT")
                    && types.get(i + 1).equals("UNIT") && tokens.get(i - 1).equals(tokens.get(i + 1))) {

                // Get rid of one of the units and the operator
                tokens.remove(i + 1);
                types.remove(i + 1);
                tokens.remove(i);
                types.remove(i);

                // Move the pointer down to advance the outer loop
                i = i - 2;
            } else {
                // Go to the next token
                i--;
            }
        }

        // Apply rule for recalc: keep only the last argument of the call
        for (i = tokens.size() - 1; i >= 0; i--) {
            // A recalc call reduces to the units of its last argument. For example,
            // "RECALC(#a#,#b#)" becomes "#b#": the closing bracket is removed, then everything
            // from the last comma back to the function name.
            if (tokens.get(i).toUpperCase().equals("RECALC")) {
                // Find the end of the parenthesized expression
                int j = i;
                int parenCount = 0;
                for (; j < tokens.size();) {
                    if (parenCount == 1 && tokens.get(j).equals(")")) {
                        break;
                    }
                    if (tokens.get(j).equals("(")) {
                        parenCount++;
                    } else if (tokens.get(j).equals(")")) {
                        parenCount--;
                    }
                    j++;
                }

                // Remove the end
                tokens.remove(j);
                types.remove(j);

                // Find the last comma before the end
                int k = j - 2;
                // With no comma present, k drops below i and nothing is removed. Only the closing
                // bracket goes in that case.
                for (; k >= i;) {
                    if (tokens.get(k).equals(",")) {
                        break;
                    }
                    k--;
                }

                // Remove everything in between
                for (; k >= i; k--) {
                    tokens.remove(k);
                    types.remove(k);
                }
            }
        }
    }

    // Simplify the expression by matching equal units. We do this first by combining tokens and then we let the
    // pattern matching figure out what tokens can be removed.
    private String reduce(String units, MachMediator mediator) {
        // Tokenize the string
        List<String> tokens = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        // tokens and types are parallel lists; each rule has to remove or insert entries in both
        // at the same position.
        tokenize(units, mediator, tokens, types);

        // Apply the rules
        applyRules(mediator, tokens, types);

        // Now re-assemble the results 
        StringBuilder sb = new StringBuilder(units.length() + 5);
        for (String t : tokens) {
            sb.append(t);
        }

        // All done return the modified units
        return sb.toString();
    }

    static private MachUnit getNoneUnit(MachMediator mediator) {
        // The none unit is cached in a static field the first time it is looked up, and every
        // mediator after that shares it.
        if (noneUnit == null) {
            noneUnit = mediator.getUnitsFactory().getUnitForInternal("none");
        }
        return noneUnit;
    }

    static private MachQuantityType getMiscellaneousQuantityType(MachMediator mediator) {
        // The miscellaneous quantity type is cached statically in the same way. Later comparisons
        // rely on getting the same instance back each time.
        if (miscellaneousQuantityType == null) {
            miscellaneousQuantityType = mediator.getUnitsFactory().getQuantityTypeForInternal(
                    "miscellaneous");
        }
        return miscellaneousQuantityType;
    }

    @Override
    public String toString() {
        return "MachAnalysisExpression(expression=" + this.getExpression() + ", units=" + this.getUnits()
                + ", valueSource=" + this.getValueSource() + ", " + "keywordUnits=" + Arrays.deepToString(this.getKeywordUnits())
                + ", keyword="
                + this.getKeyword() + ", inScript=" + this.inScript + ", unitsArray=" + Arrays.deepToString(this.unitsArray)
                + ", alias=" + this.alias + ")";
    }

    /**
     * Inner class used to hold analysis keywords and units as they are encountered in the expression modifications
     * 
     */
    public static class KeywordUnit {
        private MachKeyword keyword;
        private MachUnit unit;
        private String alias;

        public KeywordUnit(MachKeyword keyword, MachUnit unit) {
            this.keyword = keyword;
            this.unit = unit;
            this.alias = null;
        }

        /**
         * An alias entry has no keyword or unit; its value comes from the aliased expression in
         * the shared map.
         */
        public KeywordUnit(String alias) {
            this.alias = alias;
            this.keyword = null;
            this.unit = null;
        }

        @Override
        public String toString() {
            // Units are shown in square brackets after the keyword name, for example "temp[degC]".
            return alias != null ? alias : keyword.getName() + (unit == null ? "" : "[" + unit.getName() + "]");
        }

        public MachKeyword getKeyword() {
            return keyword;
        }

        public MachUnit getUnit() {
            return unit;
        }

        public String getAlias() {
            return alias;
        }
    }

    // Simple getters and setters
    public MachExpression getExpression() {
        return this.expression;
    }

    public MachUnit getUnits() {
        return this.units;
    }

    public MachValueSources.MachValueSource getValueSource() {
        return this.valueSource;
    }

    public KeywordUnit[] getKeywordUnits() {
        return this.keywordUnits;
    }

    public void setKeywordUnits(KeywordUnit[] keywordUnits) {
        this.keywordUnits = keywordUnits;
    }

    public String getKeyword() {
        return this.keyword;
    }

    /**
     * Turn on or off the inScript flag.
     * @param inScript true if we are in a script, false if we are not.
     */
    public void setInScript(boolean inScript) {
        this.inScript = inScript;
    }

    /**
     * Return all the aliases
     */
    public static Map<String, MachAnalysisExpression> getAliases() {
        return aliases;
    }
}
