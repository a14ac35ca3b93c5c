package com.britenor.mach.api.header;

import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValues;
import com.britenor.mach.util.MachResultsFormatting;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a header section correlating to checks
 */
public class MachCheckSection implements MachHeaderSection {

    private MachRetrievalResults mrr;
    private MachCheckSet check;
	
    /**
     * Base constructor
     * @param check check to generate the header section for
     * @param mdsc coordinates to retrieve data from
     * @param values the MachValues object that will be used to retrieve data
     */
    public MachCheckSection(MachCheckSet check, MachDataSetCoordinates mdsc, MachValues values) {
        // The retrieval runs in the constructor, so creating the section costs a full data fetch,
        // and forgiving validation lets bad check expressions through rather than failing.
        List<MachRetrievalItem> retrievalItems = values.validateRetrievalItems(check.getExpressions(), MachValidationLevel.FORGIVING);
        List<List<MachRetrievalValue>> retrievals = values.getResults(mdsc, retrievalItems);
        // No keywords are passed, only the retrievals and their items.
        mrr = new MachRetrievalResults(new ArrayList<>(), retrievals, retrievalItems);
		
        this.check = check;
    }
	
    @Override
    public List<String> getSectionStrings() {
        MachResultsFormatting formatting = new MachResultsFormatting(true);
        List<String> results = new ArrayList<String>(formatting.getExtendedResults(mrr, false));
        // The first line produced by the formatter is replaced with "$" plus the check name and
        // any suffix, so the formatter must return at least one line or this throws.
        results.set(0, "$" + check.getCheckName() + getSectionHeaderString());
		
        return results;
    }
    
    /**
     * Allows a section to append additional text to the section name
     * on the first results line.
     * @return the section header to append to the section header name
     */
    public String getSectionHeaderString() {
        return "";
    }
}
