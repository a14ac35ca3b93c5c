package com.britenor.mach.api;

import com.britenor.mach.impl.MachAvailableAttribute;

import java.util.Map;

/**
 * Publicly accessible information of a data set. 
 *
 */
public class MachDataSetInfo {
    private MachAttributes attributes;

    /**
     * Construction goes only through buildMachDataSetInfo. The caller's map is shared, not copied.
     */
    private MachDataSetInfo(Map<String, MachAvailableAttribute> availableAttributes){
        attributes = new MachAttributes(availableAttributes);
    }

    /**
     * Builds a new <tt>MachDataSetInfo</tt> object with no attribute values set.
     * @param availableAttributes the attributes that may be set on the object.
     * @return the new <tt>MachDataSetInfo</tt> object.
     */
    public static MachDataSetInfo buildMachDataSetInfo(Map<String, MachAvailableAttribute> availableAttributes) {
        return new MachDataSetInfo(availableAttributes);
    }

    /**
     * Gets the set of all attributes that describe this object.
     * @return the set of attributes that describe this object.
     */
    public MachAttributes getAttributes(){
        return attributes;
    }
}
