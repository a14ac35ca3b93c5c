/*
 * Adapts CORBA retrieval arrays to the inherited formatting. Each getResults call stores a results
 * grid (one row per coordinate, one column per item) and the item array in fields, picks either a
 * list or a PrintWriter as the output, then runs generateResults. The overrides read counts, items
 * and per-cell values from those stored arrays, so getResults must run before any of them; they
 * turn empty strings and null flags into nulls.
 */
package com.britenor.mach.corba.util;

import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.corba.VALUE;
import com.britenor.mach.util.MachGenericFormatting;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Format the results from the CORBA service into a human readable format.
 *
 */
public class MachResultsFormatting extends MachGenericFormatting
{
    private RETRIEVAL_RESULT[][] results;
    private RETRIEVAL_ITEM[] items;

    public MachResultsFormatting(boolean preferStandaloneKeyword)
    {
        super(preferStandaloneKeyword);
    }

    public List<String> getResults(RETRIEVAL_RESULT[][] results, boolean uncertainty, RETRIEVAL_ITEM[] items)
    {
        this.results = results;
        this.items = items;

        this.outputs = new ArrayList<>(results.length + 3);

        // Only one output target is set per call; clearing the other stops a previous call's list
        // or writer from being reused.
        this.pw = null;

        generateResults(uncertainty);

        return this.outputs;
    }

    public void getResults(RETRIEVAL_RESULT[][] results, boolean uncertainty, RETRIEVAL_ITEM[] items, PrintWriter pw)
    {
        this.results = results;
        this.items = items;

        this.pw = pw;

        this.outputs = null;

        generateResults(uncertainty);
    }

    @Override
    public int getNumberCoordinates()
    {
        return results.length;
    }

    @Override
    public int getNumberItems()
    {
        return this.items.length;
    }

    @Override
    public RetrievalDisplayItem getRetrievalDisplayItem(int index)
    {
        RETRIEVAL_ITEM item = this.items[index];
        // A missing or null-flagged item gives null instead of a display item.
        if (item == null || item.nullValue)
        {
            return null;
        }

        RetrievalDisplayItem rdi = new RetrievalDisplayItem();

        // the corba service gives an empty string when there is no keyword name. Convert it to null.
        rdi.setKeywordName(item.keyword.name.isEmpty() ? null : item.keyword.name);

        // the service returns an empty string when there is no expression.
        // Convert it to null so that we know there is no expression.
        rdi.setExpression(item.expression.isEmpty() ? null : item.expression);

        // same for the unit.
        rdi.setUnit(item.unit.isEmpty() ? null : item.unit);

        // the flags are assigned directly.
        rdi.setDefaultUnits(item.defaultUnits);
        rdi.setUserEntry(item.userEntry);

        return rdi;
    }

    @Override
    public RetrievalDisplayResult getRetrievalDisplayResult(int i,
            int j)
    {
    	
        if (this.items[j].nullValue)
            return null;

        // Rows may be null or shorter than the item array; for example, a row of length 2 with j =
        // 3 gives null instead of an index error.
        if (this.results.length <= i || this.results[i] == null || this.results[i].length <= j)
            return null;

        RETRIEVAL_RESULT retrievalValue = this.results[i][j];

        if (retrievalValue == null)
        {
            return null;
        }

        RetrievalDisplayResult rdr = new RetrievalDisplayResult();


        // Availability follows the keyword value alone, while expression and uncertainty below are
        // still filled when the keyword value is null.
        rdr.setValueAvailable(!retrievalValue.keywordValue.nullValue);

        // Each optional number becomes null if its holder is absent, flagged null, or has no
        // numericValue.
        rdr.setExpressionValue(retrievalValue.expressionValue == null || retrievalValue.expressionValue.nullValue || retrievalValue.expressionValue.numericValue == null ? null : retrievalValue.expressionValue.numericValue.value);

        rdr.setUncertainty(retrievalValue.uncertaintyValue == null || retrievalValue.uncertaintyValue.nullValue || retrievalValue.uncertaintyValue.numericValue == null ? null : retrievalValue.uncertaintyValue.numericValue.value);

        VALUE value = retrievalValue.keywordValue;
        if (value.nullValue)
        {
            // When the keyword value is null, only availability, expression and uncertainty are
            // set.
            return rdr;
        }

        rdr.setValueUnit(value.unit);
        rdr.setStringValue(value.stringValue == null || value.stringValue.isEmpty() ? null : value.stringValue);
        rdr.setValueSource(value.valueSource);
        rdr.setNumericValue(value.numericValue == null ? null : value.numericValue.value);

        return rdr;
    }

    @Override
    public boolean isMissingCoordinate(int icoordinate)
    {
        // A coordinate whose row has no results counts as missing.
        return (this.results[icoordinate].length == 0);
    }

    @Override
    public int getSignificantDigits(String keyword)
    {
        // The constant-first equals also covers a null keyword, which gets 7 digits like any
        // keyword but DATE_TIME_EXCEL, which gets 12.
        return "DATE_TIME_EXCEL".equals(keyword) ? 12 : 7;
    }
}
