package com.britenor.mach.impl;

import com.britenor.mach.api.MachParameterClassification;
import com.britenor.mach.api.MachParameterKeyword;

import java.util.List;
import java.util.Map;

/**
 * A factory that converts parameter names into parameter keyword instances.
 */
public interface MachParameterFactory extends MachFactory
{
    /**
     * Returns a map of the attributes that are available for which a keyword can be generated with that extension. The
     * key of this map is the extension string. The value is a MachAvailableAttribute structure describing the
     * attribute.
     * 
     * @see #getKeyword(String)
     * @return A map of the extensions for which keywords can be created.
     */
    public Map<String, MachAvailableAttribute> getAvailableAttributes();

    /**
     * Returns the list of parameter classifications available in this factory.
     * 
     * @return The list of parameter classifications available in this factory.
     */
    public List<MachParameterClassification> getParameterClassifications();

    /**
     * Searches the factory for keywords matching the given string.
     * 
     * @param  lookString The string to look for.
     * @return            A list of MachParameterKeyword objects that match the lookString.
     */
    public List<MachParameterKeyword> search(String lookString);

    /**
     * Retrieves the keyword for a parameter name.
     * 
     * @see    #getAvailableAttributes()
     * @see    #getAllKeywords()
     * @see    #search(String)
     * @param  parameterName The string that contains the parameter's name.
     * @return               A MachParameterKeyword instance if a keyword is found for the string, null otherwise.
     */
    @Override
    public MachParameterKeyword getKeyword(String parameterName);

    /**
     * Retrieves all valid keywords.
     * 
     * @return A MachParameterKeyword instance for each keyword in the factory.
     */
    @Override
    public List<MachParameterKeyword> getAllKeywords();

}
