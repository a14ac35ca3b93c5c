package com.britenor.mach.impl;

import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;

import java.util.List;
import java.util.Properties;

/**
 * Interface describing units factory to use as prime source for locating
 * units.
 *
 */
public interface MachUnitsFactory {
    /**
     * Get a text message describing error condition that occurred in
     * initialization phase.
     * @return error message
     */
    public String getErrorMessage();
    
    /**
     * Get the collection of valid quantity types available to the application.
     * @return List of valid quantity types available to the application.
     */
    public List<MachQuantityType> getQuantityTypes();

    
    /**
     * Initialization prior to any calls being made.
     * @param props properties resource
     * @param med MACH Mediator
     */
    public void initialize(Properties props, MachMediator med);
    
    

    /**
     * Returns the MachQuantityType for the given name or null if not found
     * that quantitytype for any reason.
     * @param name The quantitytype name to look for.
     * @return The MachQuantityType for that quantitytype or null if not found.
     */
    public MachQuantityType getQuantityType(String name);

    /**
     * Returns a list of <code>MachUnit</code> objects corresponding to the specified (dimensional)
     * <code>MachQuantityType</code> type.  Note, all units from all quantity 
     * types should be able to be passed and as a result some units should be 
     * returned.  In addition, <code>MachQuantityType</code> types that are not 
     * understood by this <code>MachUnitFactory</code> should be handled by 
     * requesting new <code>MachUnit</code> types from elsewhere and returned
     * to the caller.  Finally these <code>MachQuantityType</code> types should be 
     * queried from elsewhere and added to the list of known types for future 
     * use via the <code>getQuantityType</code> call.
     * @param quantityType An (allegedly) dimensional <code>MachQuantityType</code> to return 
     * units for.
     * @return <code>MachUnit</code> objects for the specified type or an empty 
     * list if it could not be found.
     */
    public List<MachUnit> getUnits(MachQuantityType quantityType);

    /**
     * Get a list of all <code>MachUnit's</code> that this factory understands.
     * @return All the <code>MachUnit's</code> that this factory understands.
     */
    public List<MachUnit> getAllUnits();

    /**
     * Retrieve a <code>MachUnit</code> for the given name.
     * @param name The MachUnit name to retrieve.
     * @return The corresponding MACH unit or null if it could
     * not be found.
     */
    public MachUnit getUnit(String name);
    
    /**
     * Populate the internal unit to MACH unit HashMap
     * @param med the mediator to talk to.
     */
    public void populateInternalUnits(MachMediator med);
    
    /**
     * Populate the internal quantity type to MACH quantity type HashMap
     * @param med the mediator to talk to.
     */
    public void populateInternalQuantityTypes(MachMediator med);
    
     /**
     * Get a MACH quantity type for the given internal quantity type
     * @param internal internal quantity type
     * @return the matching MACH quantity type
     */
    public MachQuantityType getQuantityTypeForInternal(String internal);

    /**
     * Get a MACH unit for the given internal unit name
     * @param internal internal unit name
     * @return the matching MACH unit
     */
    public MachUnit getUnitForInternal(String internal);
    
    /**
     * Get an internal unit name for the given MACH unit
     * @param unit internal unit
     * @return the matching internal unit name
     */
    public String getInternalForUnit(MachUnit unit);
    
}
