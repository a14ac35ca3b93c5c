/*
 * Holds a list of messages and a list of MachStandardizedCheckSets, with Lombok-generated
 * accessors, equals, hashCode, toString and a no-args constructor.
 */
package com.ixbenex.mach.rest;

import com.britenor.mach.api.MachStandardizedCheckSets;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Response for the CheckSet API
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseCheckSets {
    /**
     * The all-args constructor takes messages first, then checkSets, in declaration order.
     */
    private List<String> messages;
    private List<MachStandardizedCheckSets> checkSets;
}
