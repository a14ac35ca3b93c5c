/*
 * Works out which measured keywords a caller still lacks. Keywords named in the retrieval list
 * that are neither among the input keywords nor calculable from them are collected as missing.
 * MachFindMeasured then expands those into the measured keywords they need, minus any the caller
 * already gave. Row 2 of the returned result is always empty.
 */
package com.britenor.mach.impl.doc_map;

import com.britenor.mach.api.Mach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the measured keywords still needed for retrieval list keywords
 * that are neither given nor calculable from the given keywords.
 */
public class MachMatchCalcMeas {
    private Mach mach;

    public MachMatchCalcMeas(Mach mach) {
        this.mach = mach;
    }

    public String[][] process(String uutName,
                              List<String> inputRetrievalList,
                              List<String> inputKeywords) {
        MachFindMeasured mfm = new MachFindMeasured(mach);
        String[][] results1 = mfm.process(uutName, inputRetrievalList);
        MachFindCalculated mfc = new MachFindCalculated(mach);
        String[][] results2 = mfc.process(uutName, inputKeywords);
        List<String> returnedCalculatedKeywords = makeList(results2);
        List<String> retrievalListKeywords =
                MachDocMapLib.getKeywords(mach, inputRetrievalList);
        List<String> missing = new ArrayList<>();
        for(String keyword: retrievalListKeywords) {
            if (!inputKeywords.contains(keyword) &&
                    !returnedCalculatedKeywords.contains(keyword)) {
                missing.add(keyword);
            }
        }
        // When nothing is missing, the result is three empty rows.
        if (missing.size() == 0) {
            return MachDocMapLib.listToArrays(mach,
                    Collections.emptyList(), Collections.emptyList());
        }
        // Runs again on only the missing keywords; the first run's result is not used
        // after this point.
        results1 = mfm.process(uutName, missing);
        List<String> returnedMeasuredKeywords = makeList(results1);
        returnedMeasuredKeywords.removeAll(inputKeywords);
        return MachDocMapLib.listToArrays(mach,
                returnedMeasuredKeywords, Collections.emptyList());
    }

    /**
     * Joins rows 0 and 1 of a three-row result, dropping the messages in row 2.
     */
    public static List<String> makeList(String[][] results) {
        List<String> list = new ArrayList<String>(results[0].length + results[1].length);
        for(String s: results[0]) {
            list.add(s);
        }
        for(String s: results[1]) {
            list.add(s);
        }
        return list;
    }
}
