/*
 * Top-level results payload that pairs messages and result columns with the ResponseOptions used
 * and the diagnoseFile strings, using Lombok accessors and constructors.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseResultsJson {
    private List<String> messages;
    private List<ResponseResults> columns;
    private ResponseOptions requestOptions;
    private List<String> diagnoseFile;
}
