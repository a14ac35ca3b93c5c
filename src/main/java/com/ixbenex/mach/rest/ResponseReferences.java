/*
 * Bundles messages, file types, uutNames, request options, a revision number and machValueSource
 * strings as a Lombok value object.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseReferences {
    private List<String>  messages;
    private List<String>  fileTypes;
    private List<String>  uutNames;
    private List<ResponseRequestOptions> requestOptions;
    /**
     * The only non-list field, kept as a String rather than a number.
     */
    private String revisionNumber;
    private List<String> machValueSource;
}
