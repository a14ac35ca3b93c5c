/*
 * Emits the measured values section: the section name, followed by the rows that the inherited
 * `convertMachValueKeywords` builds from the data store's measured values and coordinates.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

public class MachMeasuredValuesSection extends MachResultsHeaderSection {
    
    public MachMeasuredValuesSection(MachMediator mediator) {
        super(mediator);
    }

    @Override
    public List<String> getSectionStrings() {
        // Both lists are fetched from the data store on every call, so the output reflects the
        // store's contents at that moment rather than when the section was built.
        List<List<MachKeywordValue>> measuredValues = mediator.getDataStore().getMeasuredValues();
        List<MachDataSetCoordinate> coordinates = mediator.getDataStore().getMeasuredCoordinates();
        List<String> results = new ArrayList<String>();
        results.add(MachDataSection.MEASURED_VALUES.getName());
        results.addAll(convertMachValueKeywords(measuredValues, coordinates));
        return results;

    }

}
