/*
 * Holds a mode, a uut string, and lists of retrieval strings and keywords, with Lombok accessors
 * and constructors.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestTestingConfigs {

    private String mode;
    private String uut;
    private List<String> retrievalStrings;
    private List<String> keywords;
}
