package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelClassification;
import com.britenor.mach.api.MachChannelKeyword;

import java.util.List;
import java.util.Map;

/**
 * A factory pattern for retrieving and managing
 * {@link com.britenor.mach.api.MachChannelKeyword MachChannelKeywords}. It is
 * ususally provided by an implementation of
 * {@link com.britenor.mach.api.MachDataStore MachDataStore}.
 * 
 * This factory should keep an instance of a MachChannelKeyword for each function
 * input and output so that code may securely reference a function's keywords
 * and only these reference keyword instances by comparison.
 */
public interface MachChannelFactory extends MachFactory
{
    /** Return attributes that may be used in conjunction with any channel keywords.
     * Presumably each attribute is associated with a class object that can perform
     * useful validation against the stored attribute. This may be an empty collection.
     * This attributes are meant for constant strings which do not vary during
     * operation and may be shared among various channels. If certain MachChannelKeywords
     * require attributes which are used variably, these attributes belong in the 
     * parameters. Note that access to these attributes is not handled in any way except to
     * attach them to a channel.
     * 
     * @return The set of attributes which may be associated with a channel keyword.
     */
    public Map<String, MachAvailableAttribute> getAvailableAttributes();

    /** Return a list of classifications for channels. These may be used to keep
     * related channels organized. Note that no null classification is required.
     * A null classification has no special access. It simply applies to channels
     * which have no classification, but the method's argument must be provided
     * alongside a non-null MachChannelClassification.
     * 
     * @return List of objects signifying kinds of channel
     */
    public List<MachChannelClassification> getChannelClassifications();

    /**
     * Returns a list of valid MachChannelKeywords matching the given pattern
     * 
     * @param pattern
     * @return A list of keywords satisfying the pattern. Null if the input
     *         string is invalid
     */
    public List<MachChannelKeyword> search(String pattern);

    /**
     * Returns the MachChannelKeyword corresponding to name.
     * 
     * @param name
     * @return The MachChannelKeyword corresponding to name
     */
    @Override
    public MachChannelKeyword getKeyword(String name);

    /**
     * Returns the MachChannelClassification corresponding to name
     * 
     * @param name
     * @return The corresponding MachChannelClassifications, or null if the name is not found
     */
    public MachChannelClassification getClassification(String name);

    /**
     * Returns a list of all valid keywords and parameters
     * 
     * @return List of valid keywords and parameters
     */
    @Override
    public List<MachChannelKeyword> getAllKeywords();
}
