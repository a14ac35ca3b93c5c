package com.britenor.mach.api;

import com.britenor.mach.impl.MachQuantityTypes;
import com.britenor.mach.util.MachLib;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class represents a quantity type such as length, temperature, velocity, pressure, ...
 */
@I18NResourceBundle( baseName="MachBundle" )
public class MachQuantityType {
    
    /** Name used to acquire the toString bundle string. */
    @I18NMessage( "MachQuantityType(name={0}, description={1}, coherentUnit={2})" )
    public final static String TO_STRING= "MachQuantityType.toString";
    
    private String name;
    private String description;
    private MachUnit coherentUnit;
    
    private MachQuantityTypes.QuantityTypeInformation quantityTypeInformation;
    
    /**
     * Private and always throws, so the only way to create a quantity type is the three-argument
     * constructor.
     */
    private MachQuantityType() {
        throw new AssertionError( "Trying to construct MachQuantityType" );
    }
    
    /**
     * Constructor.
     * 
     * @param name The name of the unit
     * @param description The description for the unit
     * @param coherentUnit The coherent unit to be used for internal conversions.
     */
    public MachQuantityType( String name, String description, MachUnit coherentUnit ) {
        this.name= name;
        this.description= description;
        // None of the arguments is checked; a null coherent unit is allowed and shown as "" by
        // toString.
        this.coherentUnit= coherentUnit;
    }
    
    /** Override the default toString method.
     * 
     * @return The String form of the data
     */
    @Override
    public String toString() {
        // A null coherent unit prints as an empty string instead of throwing.
        return MachLib.getMsg( TO_STRING,  this.name, this.description, ((this.coherentUnit == null) ? "" : this.coherentUnit.getName() ) ); //NOI18N
    }
    
    /**
     * Sets the quantity type information.  If it is already set, the first internal
     * name of the given information is added to the existing one instead.
     *
     * @param quantityTypeInformation The quantity type information.
     */
    public void setQuantityTypeInformation( MachQuantityTypes.QuantityTypeInformation quantityTypeInformation)
    {
        // The first call stores the given object itself; later calls only add the first internal
        // name of the new object, so its other internal names are lost.
        if( this.quantityTypeInformation == null )
            this.quantityTypeInformation = quantityTypeInformation;
        else
            this.quantityTypeInformation.addInternalName( quantityTypeInformation.getInternalNames().get( 0 ) );
        
    }

    /**
     * Returns the quantity type name 
     * @return The quantity type name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the quantity type description 
     * @return The quantity type description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the coherent units associated with the quanity type 
     * @return The coherent unit.
     */
    public MachUnit getCoherentUnit() {
        return coherentUnit;
    }
    
    /**
     * Sets the coherent units associated with the quantity type. 
     * 
     * @param coherentUnit The coherent unit.
     */
    public void setCoherentUnit( MachUnit coherentUnit )
    {
        this.coherentUnit = coherentUnit;
    }

    /**
     * Returns the quantity type information.
     * @return The quantity type information.
     */
    public MachQuantityTypes.QuantityTypeInformation getQuantityTypeInformation() {
        return quantityTypeInformation;
    }
}
