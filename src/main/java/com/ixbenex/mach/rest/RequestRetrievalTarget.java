/*
 * Pairs a list of datasets with a list of coordinates; the no-argument constructor leaves both
 * null.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestRetrievalTarget {

    private List<RequestDataSet> datasets;
    private List<RequestCoordinates> coordinates;
}
