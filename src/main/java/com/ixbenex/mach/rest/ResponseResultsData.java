/*
 * Holds lists of integer value sources, untyped values and double uncertainties; the no-args
 * constructor leaves all three null.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseResultsData {
    private List<Integer> valueSource;
    private List<Object> values;
    private List<Double>  uncertainty;
}
