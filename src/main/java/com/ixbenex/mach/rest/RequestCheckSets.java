/*
 * Holds one retrieval target and a list of uut strings, with Lombok-generated accessors and
 * constructors.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestCheckSets {

    private RequestRetrievalTarget retrievalTarget;
    private List<String> uuts;


}
