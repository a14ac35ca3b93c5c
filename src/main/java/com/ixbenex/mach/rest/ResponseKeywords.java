package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * One calculated keyword of a UUT, as the calculatedKeywords endpoint returns it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseKeywords {
    private String name;
    private List<String> aliases;
    private String keywordType;
    private String quantityType;
    private String description;
    private String unit;
}
