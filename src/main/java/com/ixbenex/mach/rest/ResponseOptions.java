/*
 * Groups eight ResponseOptionValues lists, one per option category, as a Lombok value object with
 * accessors and both constructors.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseOptions {
    /**
     * Declaration order sets the all-args constructor's parameter order, so reordering these
     * same-typed lists would swap arguments without a compile error.
     */
    private List<ResponseOptionValues> headers;
    private List<ResponseOptionValues> uuts;
    private List<ResponseOptionValues> parameters;
    private List<ResponseOptionValues> overrides;
    private List<ResponseOptionValues> uncertainties;
    private List<ResponseOptionValues> aliases;
    private List<ResponseOptionValues> measuredValues;
    private List<ResponseOptionValues> availableCoordinates;
}
