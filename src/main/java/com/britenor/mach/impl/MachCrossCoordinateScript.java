/*
 * Runs an R function through the Renjin script engine over values gathered from many data
 * coordinates at once, and returns one result per coordinate. A script is named by a
 * script::method pair. The script name is looked up in a static, shared map of classpath resources
 * that loadAvailableScripts fills from properties, so that call must come first. The expression
 * constructor also checks the listed inputs as retrieval items. The list-based evaluate turns each
 * coordinate's retrieved values into a row of doubles, runs the array-based evaluate, and wraps
 * each result as a calculated retrieval value.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.MachValues;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.renjin.sexp.DoubleArrayVector;
import org.renjin.sexp.DoubleVector;
import org.renjin.sexp.Vector;

public class MachCrossCoordinateScript
{
    /**
     * Keys are upper-cased script names and values are classpath resource paths; one map is shared
     * by every instance.
     */
    private static final Map<String, String> availableScripts = new HashMap<String, String>();
    private final String scriptName;
    private final String methodName;
    private final List<MachRetrievalItem> requiredRetrievalItems;

    /**
     * function must have the form script::method with no argument list; requiredRetrievalItems
     * stays null for objects built this way.
     */
    public MachCrossCoordinateScript(String function)
    {
        String[] scriptCall = function.split("::");
        scriptName = scriptCall[0];
        methodName = scriptCall[1];
        requiredRetrievalItems = null;
    }

    public MachCrossCoordinateScript(String expression, MachValues values)
    {
        // All spaces are removed first. Example: stats::mean(A, B) becomes stats::mean(A,B), the
        // opening parenthesis sits at index 11, and the result is script stats, method mean and
        // items A and B.
        expression = expression.replace(" ", "");
        int i = expression.indexOf("(");

        if ((i < 0) || !expression.contains("::"))
        {
            throw new MachRuntimeException("Invalid expression provided " + expression);
        }

        String[] scriptCall = expression.substring(0, i).split("::");
        scriptName = scriptCall[0];
        methodName = scriptCall[1];
        // The last character is taken to be the closing parenthesis and is dropped without being
        // checked.
        List<String> items = Arrays.asList(expression.substring(i + 1, expression.length() - 1).split(","));
        requiredRetrievalItems = values.validateRetrievalItemsInternal(items, MachValidationLevel.STRICT);
        if (requiredRetrievalItems == null)
        {
            throw new MachRuntimeException("Invalid required retrieval items for cross coordinate script");
        }
    }

    /**
     * values is indexed [coordinate][input]; each input column becomes one R vector, with null
     * sent as NA. An empty outer array throws on values[0]. Any script failure, more results than
     * coordinates included, throws MachRuntimeException.
     */
    public Double[] evaluate(Double[][] values)
    {
        // A fresh engine is made on each call, so the script is read and evaluated again every
        // time and no R state carries over between calls.
        ScriptEngineManager factory = new ScriptEngineManager();
        ScriptEngine se = factory.getEngineByName("Renjin");
        // There is one R vector per input column. Example: values {{1.0, null}, {2.0, 3.0}} gives
        // the column vectors c(1, 2) and c(NA, 3), and results has room for two coordinates.
        Vector[] adv = new Vector[values[0].length];
        Double[] results = new Double[values.length];

        for (int i = 0; i < adv.length; i++)
        {
            DoubleArrayVector.Builder builder = new DoubleArrayVector.Builder();
            for (Double[] d : values)
            {
                if (d[i] == null)
                {
                    builder.addNA();
                }
                else
                {
                    builder.add(d[i]);
                }
            }
            adv[i] = builder.build();
        }
        try
        {
            // The lookup key is the script name upper-cased, matching how the map keys were
            // upper-cased on load.
            try (InputStreamReader reader = new InputStreamReader(this.getClass().getClassLoader().getResource(availableScripts.get(scriptName.toUpperCase())).openStream()))
            {
                se.eval(reader);
            }
            Invocable inv = (Invocable) se;
            int i = 0;
            // Each column is passed as a separate argument, in column order. A non-numeric return
            // value fails the cast and is wrapped below, and fewer results than coordinates leave
            // the trailing entries null.
            for (Double dd : (DoubleVector) inv.invokeFunction(methodName, (Object[]) adv))
            {
                // NaN, which also covers R's NA for doubles, is turned back into null so that
                // missing outputs match the way missing inputs were sent.
                if (dd.isNaN())
                {
                    dd = null;
                }
                results[i] = dd;
                i++;
            }
        }
        catch (Exception e)
        {
            throw new MachRuntimeException("Cross coordinate script " + scriptName + "::" + methodName + " failed", e);
        }
        return results;
    }

    /**
     * Helper method to evaluate that sorts out the inputs into arrays of doubles
     * and creates the appropriate retrieval value
     * 
     * @param llmrv
     * @param item
     * @param mediator
     * @return The calculated retrieval values
     */
    public List<MachRetrievalValue> evaluate(List<List<MachRetrievalValue>> llmrv, MachRetrievalItem item, MachMediator mediator)
    {
        List<MachRetrievalValue> results = new ArrayList<MachRetrievalValue>();
        // Every inner list is taken to have as many values as the first, one per input, and an
        // empty outer list fails on get(0).
        Double[][] inputs = new Double[llmrv.size()][llmrv.get(0).size()];

        // bring the list of results into the array of arrays
        int i = 0;
        for (List<MachRetrievalValue> lmrv : llmrv)
        {
            int j = 0;

            for (MachRetrievalValue mrv : lmrv)
            {
                // A keyword value is preferred; otherwise the expression value supplies the
                // double.
                if (mrv.getKeywordValue() != null)
                {
                    inputs[i][j] = mrv.getKeywordValue().getDoubleValue();
                }
                else
                {
                    inputs[i][j] = mrv.getExpressionValue().getDoubleValue();
                }
                j++;
            }
            i++;
        }

        // loops over all values (listed by coordinate: channels in expression)
        for (Double dd : evaluate(inputs))
        {
            // Each result carries the internal unit named none, and its value is null wherever the
            // script returned NaN.
            MachValue mv = new MachValue.Builder().setValueSource(MachValueSources.CALCULATED).setUnit(mediator.getDataStore().getUnitsFactory().getUnitForInternal("none")).setDoubleValue(dd).build();
            results.add(new MachRetrievalValue(item, mv));
        }
        return results;
    }

    public static void loadAvailableScripts(Properties properties)
    {
        // The property is a comma-separated list of entries of the form NAME path, split on single
        // spaces. Example: stats r/stats.R,Trend r/trend.R maps STATS and TREND to those paths. A
        // space after a comma adds an empty token and fails the two-part check.
        String[] split = MachLib.getRequiredProperty("com.britenor.mach.impl.MachCrossCoordinateScripts", properties).trim().split(",");
        for (String s : split)
        {
            String[] internalFile = s.split(" ");
            if (internalFile.length != 2)
            {
                throw new MachRuntimeException("Unrecognized script name listed in com.britenor.mach.impl.MachCrossCoordinateScripts");
            }
            // Upper-casing makes lookups ignore the case of the script name, and a repeated name
            // overwrites the earlier path.
            availableScripts.put(internalFile[0].toUpperCase(), internalFile[1]);
        }
    }

    public String getScriptName()
    {
        return scriptName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public List<MachRetrievalItem> getRequiredRetrievalItems()
    {
        return requiredRetrievalItems;
    }
}
