/*
 * Holds a list of message strings alongside a list of keyword responses, with Lombok accessors and
 * constructors.
 */
package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseCalculatedKeywords {

    private List<String> messages;
    private List<ResponseKeywords> keywords;


}
