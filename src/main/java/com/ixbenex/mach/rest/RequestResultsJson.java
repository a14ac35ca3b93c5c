/*
 * Gathers retrieval targets, retrieval strings, options, user and standardized check sets,
 * uncertainty settings and a mode string into one Lombok data object.
 */
package com.ixbenex.mach.rest;

import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachStandardizedCheckSets;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestResultsJson {

    private List<RequestRetrievalTarget> retrievalTarget;
    private List<String> retrievalStrings;
    private List<String> requestOptions;
    /**
     * Lombok names this primitive boolean's getter isIncludeUnitsInKeywordRow rather than
     * getIncludeUnitsInKeywordRow.
     */
    private boolean includeUnitsInKeywordRow;
    private List<MachCheckSet> userChecks;
    private List<MachStandardizedCheckSets> standardizedChecks;
    private RequestUncertainty uncertainty;
    private String mode;

}
