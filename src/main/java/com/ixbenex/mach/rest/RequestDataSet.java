package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One data set of a retrieval target: its type (e.g. "pam") and its name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestDataSet {
    private String dataType;
    private String value;
}
