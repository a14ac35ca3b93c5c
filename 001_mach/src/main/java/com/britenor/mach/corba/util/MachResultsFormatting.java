/*
 * Turns a two-dimensional array of retrieval results into CSV lines, either collected in a list or
 * written to a PrintWriter. Each getResults variant first stores the results, items and output
 * sink in fields, then calls the inherited generateResults. The overridden accessors read those
 * same fields, so they only answer for the most recent getResults call. The fields are per
 * instance, so one instance should not run two getResults calls at once.
 */
package com.britenor.mach.corba.util;

import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.corba.VALUE;
import com.britenor.mach.util.MachGenericFormatting;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** This class converts the results of RETRIEVAL_RESULT[][] objects into CSV lines, either collected in a list or
 * written to a PrintWriter.
 * 
 */
public class MachResultsFormatting extends MachGenericFormatting
{
    /**
     * Indexed as [coordinate][item]; a coordinate row may be empty, shorter than items, or null.
     */
    private RETRIEVAL_RESULT[][] results;
    private RETRIEVAL_ITEM[] items;
    
    public MachResultsFormatting( boolean preferStandaloneKeyword)
    {
        super( preferStandaloneKeyword);
    }

    public List<String> getResults( RETRIEVAL_RESULT[][] results, boolean uncertainty, RETRIEVAL_ITEM[] items)
    {
        this.results = results;
        this.items = items;
        // Results must be non-null here (MachCORBAUtils returns early otherwise); the list starts
        // with room for one line per coordinate plus three, e.g. 10 coordinates gives capacity 13,
        // and grows if more lines are added.
        outputs = new ArrayList<>( results.length+3);
        // Clearing pw ensures output goes only to the list, not to a writer left over from an
        // earlier call.
        pw = null;
        generateResults( uncertainty);
        return outputs;
    }

    public void getResults( RETRIEVAL_RESULT[][] results, boolean uncertainty, RETRIEVAL_ITEM[] items, PrintWriter pw)
    {
        this.results = results;
        this.items = items;
        this.pw = pw;
        // Clearing outputs sends everything to the writer; this variant returns nothing.
        outputs = null;
        generateResults( uncertainty);
    }

    @Override
    public int getNumberCoordinates()
    {
        return results.length;
    }
    
    @Override
    public int getNumberItems()
    {
        return items.length;
    }
    
    @Override
    public RetrievalDisplayItem getRetrievalDisplayItem( int index)
    {
        // A missing item, or one flagged nullValue, has no display item, so callers must handle
        // null.
        RETRIEVAL_ITEM item = items[index];
        if( item == null || item.nullValue)
            return null;

        RetrievalDisplayItem rdi = new RetrievalDisplayItem();
        // Empty strings are turned into null so that absent names, expressions and units are all
        // represented the same way.
        rdi.setKeywordName( item.keyword.name.isEmpty() ? null : item.keyword.name);
        rdi.setExpression( item.expression.isEmpty() ? null : item.expression);
        rdi.setUnit( item.unit.isEmpty() ? null : item.unit);
        rdi.setDefaultUnits( item.defaultUnits);
        rdi.setUserEntry( item.userEntry);
        return rdi;
    }
    
    @Override
    public RetrievalDisplayResult getRetrievalDisplayResult( int i, int j)
    {
        // Index j must address a non-null entry of items; this check runs before the bounds checks
        // on results.
        if( items[j].nullValue)
            return null;
        // Short or null rows give null rather than an exception, e.g. a row of length 2 with j =
        // 3.
        if( results.length <= i || results[i] == null || results[i].length <= j)
            return null;

        RETRIEVAL_RESULT retrievalValue = results[i][j];
        if( retrievalValue == null)
            return null;
        RetrievalDisplayResult rdr = new RetrievalDisplayResult();
        // Availability, expression and uncertainty are set before the early return, so a null
        // keyword value still carries them.
        rdr.setValueAvailable( !retrievalValue.keywordValue.nullValue);
        rdr.setExpressionValue( retrievalValue.expressionValue == null || retrievalValue.expressionValue.nullValue ||
            retrievalValue.expressionValue.numericValue == null ? null : retrievalValue.expressionValue.numericValue.value);
        rdr.setUncertainty( retrievalValue.uncertaintyValue == null || retrievalValue.uncertaintyValue.nullValue ||
            retrievalValue.uncertaintyValue.numericValue == null ? null : retrievalValue.uncertaintyValue.numericValue.value);

        VALUE value = retrievalValue.keywordValue;
        if( value.nullValue)
            return rdr;

        rdr.setValueUnit( value.unit);
        rdr.setStringValue( value.stringValue == null || value.stringValue.isEmpty() ? null : value.stringValue);
        rdr.setValueSource( value.valueSource);
        rdr.setNumericValue( value.numericValue == null ? null : value.numericValue.value);
        return rdr;    
    }
    
    @Override
    public boolean isMissingCoordinate( int icoordinate)
    {
        // A coordinate with an empty row counts as missing.
        return results[icoordinate].length == 0;
    }
}
