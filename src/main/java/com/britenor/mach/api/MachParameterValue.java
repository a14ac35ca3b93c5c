package com.britenor.mach.api;

/**
 * The MachParameterValue class specifies a MachParameterKeyword and its 
 * value.
 */
public class MachParameterValue extends MachKeywordValue {
    
    /**
     * Constructor for a parameter keyword and its value.
     * 
     * @param keyword The MachParameterKeyword or MachNonValidatedKeyword.
     * @param value The value of the keyword.
     */
    public MachParameterValue( MachKeyword keyword, MachValue value ) {
        // Any MachKeyword is accepted, so both parameter and non-validated keywords can be passed.
        super( keyword, value );
    }
}
