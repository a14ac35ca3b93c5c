/*
 * Holds a keyword plus its list of ranges, with Lombok-generated accessors and an all-fields
 * constructor.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
@AllArgsConstructor
public class RequestCoordinates {

    private String keyword;
    private List<RequestRange> ranges;

    /**
     * Starts with an empty keyword and an empty list rather than nulls.
     */
    public RequestCoordinates() {
        this.keyword = "";
        this.ranges = new ArrayList<>();
    }
}
