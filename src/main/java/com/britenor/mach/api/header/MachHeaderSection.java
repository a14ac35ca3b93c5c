package com.britenor.mach.api.header;

import java.util.List;

/**
 * Describes a single section within a completed header
 */
public interface MachHeaderSection {

    /**
     * Retrieves the string data corresponding to the section
     * @return list of string data
     */
    public List<String> getSectionStrings();

}
