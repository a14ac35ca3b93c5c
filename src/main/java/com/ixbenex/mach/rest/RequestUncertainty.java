/*
 * Holds an uncertainty type, a coverage value and a list of retrieval targets.
 */
package com.ixbenex.mach.rest;

import com.britenor.mach.api.MachUncertaintyType;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
@AllArgsConstructor
public class RequestUncertainty {

    private MachUncertaintyType uncertaintyType;
    private double coverage;
    /**
     * Being final, this field gets no Lombok setter, so its contents change through the list the
     * getter returns.
     */
    private final List<RequestRetrievalTarget> retrievalTargets;

    /**
     * Defaults to the MODEL type, coverage 2.0 and an empty target list.
     */
    public RequestUncertainty() {
        this.uncertaintyType = MachUncertaintyType.MODEL;
        this.coverage = 2;
        this.retrievalTargets = new ArrayList<>();
    }
}
