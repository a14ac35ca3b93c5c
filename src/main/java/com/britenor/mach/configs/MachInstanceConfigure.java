package com.britenor.mach.configs;

import com.britenor.mach.impl.MachMediator;

/**
 * Converts and validates the instance names, keyword names and external names used by modules and components.
 */
public interface MachInstanceConfigure {
    
    /**
     * Initialize this class with the mediator.
     */
    public void initialize(MachMediator mediator);
    
    /**
     * Converts an external name to a valid keyword name.
     */
    public String convertExternalNameToKeyword(String componentName, String keywordName);
    
    /**
     * Determine if this name is valid for this component.
     */
    public boolean isComponentNamesCompatible(String componentName, String controlInstanceName);
    
    /**
     * Validates a keyword name.
     */
    public String validateKeywordName(String keywordName);
    
    /**
     * Validates a component name.
     */
    public String validateComponentName(String componentName);
    
    /**
     * Returns true if the name is a global name.
     */
    public boolean isGlobalName(String controlInstanceName);
    
    /**
     * Converts a name into a non-global name.
     */
    public String createNonGlobalName(String controlInstanceName);
}
