package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * The ParameterName object represents parameter name meta data such as the 
 * parameter name, parameter units, and parameter classification.
 */
@I18NResourceBundle( baseName="MachBundle" )
public class MachParameterKeyword extends MachKeyword {
    
    @I18NMessage( "MachParameterKeyword.Builder requires name, description, quantity type and classification." )
    public final static String BUILDER_ERROR= "MachParameterKeyword.builderError";
    
    private MachParameterClassification classification;  // parameter classification 
    
    /**
     * Protected no-argument constructor.
     */
    protected MachParameterKeyword() {
        // Subclass fields stay null; only the keyword type is set, as in the full constructor.
        keywordType= KeywordType.EXTERNAL;
    }
    
    /**
     * Protected Parameter Constructor.
     *
     * @param name The MachParameterKeyword name.
     * @param description The MachParameterKeyword description.
     * @param quantityType The MachQuantityType for the units to convert to.
     * @param aliases Optional aliases to find the keyword.
     * @param classification The MachParameterClassification.
     * @param attributes The MachAttributes of the keyword.
     */
    protected MachParameterKeyword(String name,
            String description,
            MachQuantityType quantityType,
            List<String> aliases,
            MachParameterClassification classification,
            MachAttributes attributes)
    {
        super( name, description, quantityType, aliases, attributes );
        this.classification= classification;
        // Set after the super call, which would otherwise leave the inherited default.
        keywordType= KeywordType.EXTERNAL;
    }
    
    /**
     * Get the parameter classification.
     * @return The classification.
     */
    public MachParameterClassification getClassification() {
        return classification;
    }
    
//============================================================
//        Builder
//============================================================
    /**
     * Builder for MachParameterKeyword.
     * 
     * Name, description, quantity type and classification must be set before calling build().
     */
    public static class Builder {
        
        protected String name;
        protected MachAttributes attributes;    // Optional
        protected MachParameterClassification classification;
        protected List<String> aliases;
        protected String description;
        protected MachQuantityType quantityType;
        
        /**
         * Initialization for MachParameterKeyword.Builder
         */
        public Builder() {}
        
        /**
         * Setter for the MachParameterKeyword name.  
         * Must call %link Builder#build() to create the MachParameterKeyword
         * 
         * @param name The MachParameterKeyword name to set.
         * @return The builder.
         */
        public Builder setName( String name) {
            this.name= name;

            return this;
        }
        
        /**
         * Setter for the MachParameterKeyword QuantityType.
         * Must call %link Builder#build() to create the MachParameterKeyword.
         * 
         * @param quantityType The QuantityType of the MachParameterKeyword to set.
         * @return The builder.
         */
        public Builder setQuantityType( MachQuantityType quantityType) {
            this.quantityType= quantityType;

            return this;
        }
        
        /**
         * Setter for the MachParameterKeyword classification.
         * Must call %link Builder#build() to create the MachParameterKeyword.
         * 
         * @param classification The MachParameterClassification to set.
         * @return The builder.
         */
        public Builder setClassification( MachParameterClassification classification ) {
            this.classification= classification;
            
            return this;
        }
        
        /**
         * Setter for the MachParameterKeyword aliases.
         * Must call %link Builder#build() to create the MachParameterKeyword.
         * 
         * @param aliases The aliases to set.
         * @return The builder.
         */
        public Builder setAliases( List< String > aliases ) {
            // Null clears any earlier aliases rather than being rejected.
            if( aliases == null ) {
                this.aliases = null;
            } else {
                // The list is copied, so later changes to the caller's list do not reach the built
                // keyword.
                this.aliases = new ArrayList< String >( aliases.size() );
                for( String name : aliases ) {
                    this.aliases.add( name );
                }
            }

            return this;
        }
        
        /**
         * Setter for the MachParameterKeyword description.
         * Must call %link Builder#build() to create the MachParameterKeyword.
         * 
         * @param description Description to set.
         * @return The builder.
         */
        public Builder setDescription( String description ) {
            this.description= description;
            
            return this;
        }
        
        /**
         * Setter for the MachAttributes.
         * Must call %link Builder#build() to create the MachParameterKeyword.
         * 
         * @param attributes The MachAttributes to be applied to this MachKeyword.
         * @return The builder.
         */
        public Builder setAttributes( MachAttributes attributes ) {
            this.attributes = attributes;
            return this;
        }
        
        /**
         * Builds the MachParameterKeyword from the Builder.
         * 
         * @return The constructed MachParameterKeyword.
         */
        public MachParameterKeyword build() {
            // Aliases and attributes may stay null; the other four are required, and an empty name
            // or description still passes this check.
            if( name !=null && description != null && quantityType != null && classification != null) {
                // The builder keeps its fields, so build() can be called again to make another
                // keyword from the same values.
                return new MachParameterKeyword( name, description, quantityType, aliases, classification, attributes );
            } else
                throw new IllegalArgumentException( MachLib.getMsg( BUILDER_ERROR ) );
        }
    }
}
