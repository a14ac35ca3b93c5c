package com.britenor.mach.api;

import lombok.Getter;

/**
 * The {@link MachUncertaintyModel} class is the container for the individual uncertainty models.  
 * The MachUncertaintyModel object maintains a name, keyword, unit and constantUncertainty fields.
 */
public abstract class MachUncertaintyModel {
    /**
     * No constructor or setter sets these fields, so they stay null unless a subclass sets them
     * itself.
     */
    @Getter private String name;                // MachUncertaintyModel name
    @Getter private MachKeyword keyword;        // MachKeyword
    @Getter private MachUnit unit;              // MachUnit for the MachUncertaintyModel
    @Getter private Double constantUncertainty; // Constant uncertainty of the model.
    
}
