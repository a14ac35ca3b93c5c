package com.britenor.mach.api;

/**
 * A name for a MachDataSetCoordinates object.
 * <p>
 * MachDataSetCoordinatesName uses the simple, default implementation of the
 * MachName base class.
 * 
 *
 */
public class MachDataSetCoordinatesName extends MachName {
    
    /**
     * Constructs a MachDataSetCoordinatesName object
     * @param name name to use for this object.
     */
    public MachDataSetCoordinatesName(String name) {
        // All naming behaviour comes from MachName.
        super(name);
    }

}
