/*
 * Averages per-cylinder exhaust port temperatures for inline and vee subclasses. One of three
 * parallel 18-entry keyword tables is chosen: base, left or right. The first numberOfCylinders
 * entries are then averaged, skipping any keyword without a value.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

public class MachDefaultCompCalc extends MachGenericComponentCalculations {

    /**
     * The three tables are index-aligned: entry i is cylinder i + 1 in the base, left and right
     * sets. Their length caps how many cylinders can be averaged.
     */
    private String[] internalKeywordsBase = {
        "temperaturePort1",
        "temperaturePort2",
        "temperaturePort3",
        "temperaturePort4",
        "temperaturePort5",
        "temperaturePort6",
        "temperaturePort7",
        "temperaturePort8",
        "temperaturePort9",
        "temperaturePort10",
        "temperaturePort11",
        "temperaturePort12",
        "temperaturePort13",
        "temperaturePort14",
        "temperaturePort15",
        "temperaturePort16",
        "temperaturePort17",
        "temperaturePort18"};

    private String[] internalKeywordsLeft = {
        "temperaturePort1Left",
        "temperaturePort2Left",
        "temperaturePort3Left",
        "temperaturePort4Left",
        "temperaturePort5Left",
        "temperaturePort6Left",
        "temperaturePort7Left",
        "temperaturePort8Left",
        "temperaturePort9Left",
        "temperaturePort10Left",
        "temperaturePort11Left",
        "temperaturePort12Left",
        "temperaturePort13Left",
        "temperaturePort14Left",
        "temperaturePort15Left",
        "temperaturePort16Left",
        "temperaturePort17Left",
        "temperaturePort18Left"};

    private String[] internalKeywordsRight = {
        "temperaturePort1Right",
        "temperaturePort2Right",
        "temperaturePort3Right",
        "temperaturePort4Right",
        "temperaturePort5Right",
        "temperaturePort6Right",
        "temperaturePort7Right",
        "temperaturePort8Right",
        "temperaturePort9Right",
        "temperaturePort10Right",
        "temperaturePort11Right",
        "temperaturePort12Right",
        "temperaturePort13Right",
        "temperaturePort14Right",
        "temperaturePort15Right",
        "temperaturePort16Right",
        "temperaturePort17Right",
        "temperaturePort18Right"};

    protected MachKeywordValue averageTemperatures(String whichKeywords, MachCoordinateData mcd, MachKeyword keyword) {
        String[] internalKeywords = null;
        // An empty string selects the base table, "L" the left and "R" the right. Any other value
        // throws MachRuntimeException.
        if (whichKeywords.isEmpty()) {
            internalKeywords = internalKeywordsBase;
        } else if (whichKeywords.equals("L")) {
            internalKeywords = internalKeywordsLeft;
        } else if (whichKeywords.equals("R")) {
            internalKeywords = internalKeywordsRight;
        } else {
            throw new MachRuntimeException("Default comp calc whichKeywords is: " + whichKeywords);
        }
        Double numberOfCylindersDouble = this.getCoherentValue("numberOfCylinders", mcd, keyword);
        if(numberOfCylindersDouble == null){
            // With no numberOfCylinders value, all 18 table entries are tried.
            numberOfCylindersDouble = 18.;
        }
        int numberOfCylinders = numberOfCylindersDouble.intValue();
        // A larger count is logged to standard error and cut to the table length, so the loop
        // never indexes past the array.
        if(numberOfCylinders > internalKeywords.length){
            System.err.println("number of cylinders exceeds number of internal keywords: " + numberOfCylinders + " " + internalKeywords.length);
            numberOfCylinders = internalKeywords.length;
        }
        double sum = 0.;
        int count = 0;
        // Example: numberOfCylinders 4 with temperatures 500, missing, 520 and 540 gives a sum of
        // 1560 over a count of 3, so the average is 520.
        for(int i = 0; i < numberOfCylinders; i++){
            Double temperature = this.getCoherentValue(internalKeywords[i], mcd, keyword);
            if(temperature != null){
                sum += temperature;
                count++;
            }
        }
        // If no cylinder had a value, null is returned instead of a zero average. The result is in
        // the keyword's coherent unit, marked CALCULATED.
        return count > 0 
            ? MachLib.createKeywordValue(keyword, new MachValue.Builder().setDoubleValue(sum/count).setValueSource(MachValueSources.CALCULATED).setUnit(keyword.getQuantityType().getCoherentUnit()).build())
            : null;
    }

}
