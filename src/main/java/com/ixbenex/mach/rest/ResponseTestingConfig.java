package com.ixbenex.mach.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Response of testingConfigurations: the parameters and channels found for the mode.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseTestingConfig {
    private List<String> messages;
    private String mode;
    private List<String> parameters;
    private List<String> channels;
}
