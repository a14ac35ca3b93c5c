package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One results column; the all-args constructor follows declaration order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseResults {
    private String item;
    private String alias;
    private String unit;
    private String dataType;
    private String uncertaintyUnit;
    private ResponseResultsData data;
}
