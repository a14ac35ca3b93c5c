/*
 * Pairs a list of messages with a list of uuts strings, using Lombok accessors.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseUUTs {
    private List<String> messages;
    private List<String> uuts;
}
