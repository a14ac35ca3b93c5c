package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The lines of one header section, under the request option that asked for it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseOptionValues {
    private String name;
    private List<String> values;
}
