package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One request option (data section) with its description.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseRequestOptions {
    private String name;
    private String description;
}
