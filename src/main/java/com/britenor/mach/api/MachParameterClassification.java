package com.britenor.mach.api;

import lombok.Getter;

/**
 * A classification (group) of parameter keywords: a name and its description.
 */
public class MachParameterClassification extends MachName {

    @Getter private final String description;

    public MachParameterClassification(String name, String description) {
        super(name);
        this.description = description;
    }
}
