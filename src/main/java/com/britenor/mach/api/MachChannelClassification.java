package com.britenor.mach.api;

import lombok.Getter;

/**
 * A classification (group) of channel keywords: a name and its description.
 */
public class MachChannelClassification extends MachName {

    @Getter private final String description;

    public MachChannelClassification(String name, String description) {
        super(name);
        this.description = description;
    }
}
