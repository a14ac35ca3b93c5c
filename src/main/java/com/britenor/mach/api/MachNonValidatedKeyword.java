package com.britenor.mach.api;

/**
 * The MachNonValidatedKeyword object that is used to represent keywords that are not 
 * validated by Mach.  The keyword QuantityType is null (unknown).
 */
public class MachNonValidatedKeyword extends MachKeyword {
    
    /**
     * Constructor for MachNonValidatedKeyword.
     * 
     * @param name The name of the nonValidated keyword.
     */
    public MachNonValidatedKeyword( String name ) {
        // Quantity type, aliases and attributes all start null; only the quantity type can be set
        // later.
        super( name, "Non-validated keyword", (MachQuantityType)null, null, (MachAttributes)null );  //NOI18N
    }
    
    /**
     * Sets the quantity type.
     * 
     * @param quantityType The QuantityType to set.
     */
    public void setQuantityType( MachQuantityType quantityType ) {
        // Writes the inherited field directly, so the quantity type of this keyword can change
        // after construction.
        this.quantityType= quantityType;
    }
}
