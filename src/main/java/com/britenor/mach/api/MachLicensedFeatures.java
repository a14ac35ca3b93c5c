package com.britenor.mach.api;

/**
 * Interface to the Licensed features.
 */
public interface MachLicensedFeatures {
    
    /**
     * Populates the features and properties.
     */
    public void populateFeatures();
    
    /**
     * Determines whether the named feature is enabled.
     * @param feature Feature name.
     * @return If true, then the feature is enabled.
     */
    public boolean isEnabled( String feature );
    
    /**
     * Gets the licensed property for the propertyName 
     * @param propertyName The property name.
     * @return The value or null if the property was not found.
     */
    public String getLicensedProperty( String propertyName );
    
    /**
     * Gets the licensed integer properties such as a limit.  Null is returned 
     * if the property name is not a number.
     * @param propertyName The property name.
     * @return The Integer property or null if the propertyName is not a number.
     */
    public Integer getLicensedIntegerProperty( String propertyName );
    

}
