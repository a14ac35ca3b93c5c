package com.britenor.mach.impl;

import com.britenor.mach.api.MachKeyword;

import java.util.List;
import java.util.Properties;

/**
 * The MachFactory is a specialized object that is used by MACH specification and channel implementations to map symbolic
 * names in bins such as parameters and channels. These include mapping the symbolic name to channel id for channels and
 * mapping parameter name to id for data set parameters. MachKeyword and similar objects are used to avoid the cost of
 * these mappings.
 * <p>
 * MachFactory objects are most commonly obtained from MachDataStore objects by calling their get*Factory
 * methods.
 *
 */
public interface MachFactory
    {

    /**
     * @return a string message from the last getKeyword() call that failed. null if the last call succeeded.
     */
    public String getErrorMessage();

    /**
     * Initializes this factory with the data it will need. The MachMediator passed in can be used by this method to call
     * anything.
     * <p>
     * The Properties object can be null if no specific properties are required to be passed in. In that case a default
     * implementation can be used instead, if available or possible.
     * <p>
     * This method must be called prior to calling getKeyword() and the keywords returned must be valid for the lifetime
     * of this object. This method shall only be called once.
     *
     * @param props
     *        The properties to initialize this factory with.
     * @param mediator
     *        A MachMediator to access various data.
     */
    public void initialize(Properties props, MachMediator mediator);

    /**
     * Gets the MachKeyword with the matching symbolic name from this factory. Not allowed to block/sleep in this method.
     *
     * @param name
     *        The symbolic name String that represents what to retrieve.
     *
     * @return A MachKeyword with the passed in object wrapped. Must not return a null.
     */
    public MachKeyword getKeyword(String name);


    /**
     * Gets a List of all keywords known to this factory. 
     * 
     * @return a List of MachKeywords in no particular order
     */
    public List<? extends MachKeyword> getAllKeywords();
    }
