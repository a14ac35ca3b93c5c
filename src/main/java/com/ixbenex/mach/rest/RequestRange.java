/*
 * Holds start and end values as strings; the no-argument constructor leaves both null.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RequestRange {

    private String startingValue;
    private String endValue;
}
