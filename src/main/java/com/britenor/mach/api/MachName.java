package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;

import lombok.Getter;
import lombok.ToString;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * The MachName abstract superclass that acts as the base class for other items such as
 * MachChannelClassifications, MachChannelNames, MachParameterClassifications and 
 * MachParameterNames.
 */
@ToString
@I18NResourceBundle( baseName="MachBundle" )
public abstract class MachName {

    @I18NMessage( "MachName: Null Mach name" )
    public final static String NULL_NAME= "MachName.nullName";
    @I18NMessage( "MachName: Empty Mach name" )
    public final static String EMPTY_NAME= "MachName.emptyName";
    
    private int hashcode;
    
    @Getter private String name;
    
    /**
     * Constructor.
     * 
     * @param name The name of the MachName.
     */
    public MachName( String name ) {
        if( name == null )
            throw new IllegalArgumentException( MachLib.getMsg( NULL_NAME ) );
        // Blank names are rejected too; "  " trims to empty and fails, but " a " is kept
        // untrimmed.
        if( name.trim().isEmpty() )
            throw new IllegalArgumentException( MachLib.getMsg( EMPTY_NAME ) );
        
        this.name= name;
        // The hash is computed once; name has no setter here, so it stays consistent with equals.
        hashcode= name.hashCode();
    }
    
    /**
     * Equality based upon strings being equal.
     *
     * @param obj The Object to compare.
     * @return True if the MachNames are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Any subclass counts as equal if the names match; a non-MachName argument returns
        // false.
        return (obj instanceof MachName) && this.name.equals(((MachName)obj).getName());
    }
    

    /**
     * Returns the hash code for the MachName.
     *
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        return hashcode;
    }
    
}
