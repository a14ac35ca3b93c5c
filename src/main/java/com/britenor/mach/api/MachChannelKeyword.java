package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * A subclass of {@link com.britenor.mach.api.MachKeyword}, this
 * object represents a keyword associated with some instrument channel.
 * 
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachChannelKeyword extends MachKeyword {
    /**
     * The message shows all three required fields, so a null one is visible as "null" in the text.
     */
    @I18NMessage("MachChannelKeyword.Builder requires name, description, classification: {0}, {1}, {2}.")
    public final static String BUILD_ERROR = "MachChannelKeyword.buildError";

    private MachChannelClassification classification;
    
    /**
     * Both constructors mark every channel keyword as EXTERNAL. A subclass wanting another type
     * must overwrite keywordType after calling super.
     */
    protected MachChannelKeyword(){
        super();
        keywordType = KeywordType.EXTERNAL;
    }

    protected MachChannelKeyword(String name, MachChannelClassification classification, List<String> aliases, 
            String description, MachQuantityType quantityType, MachAttributes attributes) {
        // The aliases list is passed on as held by the builder. A fresh copy is made in
        // setAliases, not here.
        super(name, description, quantityType, aliases, attributes);
        this.classification = classification;
        keywordType = KeywordType.EXTERNAL;
    }
    
    /**
     * Builder for new <tt>MachChannelKeyword</tt> objects.
     */
    public static class Builder {   
        /**
         * Any field left unset stays null. Only name, classification and description are checked
         * in build.
         */
        private String name;
        private MachChannelClassification classification;
        private List<String> aliases;
        private String description;
        private MachQuantityType quantityType;
        private MachAttributes attributes;

        /**
         * Sets the <tt>name</tt> for the <tt>MachChannelKeyword</tt> that is built.
         * @param name the name of the <tt>MachChannelKeyword</tt>
         * @return <tt>this</tt>, for optional additional builder method calls.
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
        * Specifies any MachAttributes to be associated with the keyword.
        * @param attributes the attributes to be associated with the
        * keyword. The default, or null value, is no attributes.
        * @return <tt>this</tt>, for optional additional builder method calls.
        */
        public Builder setAttributes(MachAttributes attributes){
            // A null value means no attributes. The keyword then returns null from getAttributes.
            this.attributes = attributes;
            return this;
        }

        /**
         * Sets the <tt>MachQuantityType</tt> to be associated with the <tt>MachChannelKeyword</tt>
         * being built.
         * @param quantityType the <tt>MachQuantityType</tt> to be associated with this keyword.
         * @return <tt>this</tt>, for optional additional builder method calls.
         */
        public Builder setQuantityType(MachQuantityType quantityType) {
            this.quantityType = quantityType;
            return this;
        }
        
        /**
         * Sets the <tt>MachChannelClassification</tt> to be associated with the <tt>MachChannelKeyword</tt>
         * being built.
         * @param classification the <tt>MachChannelClassification</tt> to be associated with this keyword.
         * @return <tt>this</tt>, for optional additional builder method calls.
         */
        public Builder setClassification(MachChannelClassification classification) {
            this.classification = classification;
            return this;
        }

        /**
         * Sets the aliases associated with this channel.
         * @param aliases the list of aliases.
         * @return <tt>this</tt>, for optional additional builder method calls.
         */
        public Builder setAliases(List<String> aliases) {
            if (aliases == null) {
                this.aliases = null;
            }
            else {
                // The caller's list is copied, so later changes to it do not affect keywords built
                // afterwards. A null list stays null rather than becoming empty.
                this.aliases = new ArrayList<String>(aliases.size());
                for (String name : aliases) {
                    this.aliases.add(name);
                }
            }
            return this;
        }

        /**
         * Sets the description for the this keyword.
         * @param description the description of the keyword
         * @return <tt>this</tt> for additional builder method calls.
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Builds and returns the desired <tt>MachChannelKeyword</tt> object.
         * <p>
         * This method will never return <tt>null</tt>.
         * @throws IllegalArgumentException if the <tt>name</tt>, 
         * <tt>classification</tt>, or <tt>description</tt> have not been set
         * for the channel.
         * @return a new <tt>MachChannelKeyword</tt> object.
         */
        public MachChannelKeyword build(){
            // Aliases, quantity type and attributes may be null. Only these three fields are
            // required.
            if (name == null || classification == null || description == null) {
               throw new IllegalArgumentException(MachLib.getMsg(BUILD_ERROR, name, classification, description));
            }
            else {
                // Each call builds a new keyword from the current builder state, so one builder
                // can produce several keywords.
                return new MachChannelKeyword(name, classification, aliases, description, quantityType, attributes);
            }
        }
    }

    /**
     * Returns the classification of the keyword. See {@link MachChannelClassification}.
     * @return the classification of the keyword
     */
    public MachChannelClassification getClassification(){
        return classification;
    }
    
}
