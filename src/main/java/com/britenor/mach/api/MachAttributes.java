package com.britenor.mach.api;

import com.britenor.mach.impl.MachAvailableAttribute;
import com.britenor.mach.util.MachLib;

import java.util.HashMap;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Encapsulates a collection of attribute name/attribute value pairs.
 *  For a given object, the available attribute names and types are given
 *  by the map of available attributes. This object collects a set of name/value pairs for an
 *  instance of an object.
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public final class MachAttributes {
    /**
     * The message keys below are looked up through MachLib.getMsg, so each constant's value must
     * stay in step with the bundle entry generated from its annotation.
     */
    @I18NMessage("Invalid attribute value type: {0}\\nReceived {1}   Expected {2}")
    public final static String BAD_TYPE = "MachAttributes.badType";
    @I18NMessage("Invalid attribute name: {0}")
    public final static String BAD_NAME = "MachAttributes.badName";
    @I18NMessage("Attributes with {0} available attributes and {1} attribute values.")
    public final static String TO_STRING = "MachAttributes.toString";
    @I18NMessage("Attribute to be copied was null")
    public final static String NULL_COPY = "MachAttributes.nullCopy";

    /**
     * This map is shared with the caller rather than copied, so later changes to it change which
     * names addAttribute accepts.
     */
    private Map<String, MachAvailableAttribute> availableAttributes; 
    /**
     * Values are keyed by the attribute object, not by its name. A lookup therefore goes name to
     * attribute to value, and only names present in availableAttributes can reach a value.
     */
    Map<MachAvailableAttribute, Object> attributeValues;

    /**
     * Constructs a new <tt>MachAttributes</tt> object with a list of available attributes.
     * Only attributes that have been defined in the set of available attributes are
     * allowed to be set by the {@link #addAttribute(String, Object)} method.
     * @param availableAttributes the list of available attributes that can be set.
     */
    public MachAttributes(Map<String, MachAvailableAttribute> availableAttributes){
        // The map is kept as passed. A null map is accepted here, but addAttribute and
        // getAttribute would then throw NullPointerException.
        this.availableAttributes = availableAttributes;
        attributeValues = new HashMap<MachAvailableAttribute, Object>();
    }
    
    /**
     * add an attribute to the group of <em>attribute value pairs</em>. The attribute value must
     * match the type specified in the originally specified list of available attributes.
     * The attribute <tt>name</tt> must be one of the set of available attributes specified
     * in the constructor. Setting <tt>value</tt> to <tt>null</tt> will remove the attribute
     * from the attribute value group.
     * @param name the <tt>String</tt> name of the attribute to set.
     * @param value the value of the attribute. The logic of this operation is very different
     * if <tt>value</tt> is non-null that it is if <tt>value</tt> is null.
     * SEMANTIC: 
     * <ul>
     * <li> If value is non-<tt>null</tt> and matches the type expected for the attribute
     * value then the attribute value is set.
     * <li>If value is <tt>null</tt> then the attribute <tt>name</tt> will be
     * removed from the list of attribute values, if that attribute value is in
     * the set of available attribute and if there is an attribute value for that
     * attribute in the list of values.
     * <li>If value is non-null but does not match the type specified for 
     * <tt>name</tt>, an <tt>IllegalArgumentException</tt> will be thrown.
     * </ul>
     *
     * @throws java.lang.IllegalArgumentException to indicate that the <tt>name</tt> is
     * not a legal attribute name specified in the list of available attributes,
     * or that <tt>value</tt> is non-<tt>null</tt>  but is not the expected type.
     */
    public void addAttribute(String name, Object value) {
        MachAvailableAttribute attribute = availableAttributes.get(name);
        // An unknown name is rejected before the null check, so removing an unknown name also
        // throws.
        if (attribute == null) {
            throw new IllegalArgumentException(MachLib.getMsg(BAD_NAME, name));
        }
        else if (value == null) {
            // A null value removes the entry. Removing an attribute that has no value is a no-op.
            attributeValues.remove(attribute);
        }
        else if (!attribute.getValidClass().isAssignableFrom(value.getClass())){
            throw new IllegalArgumentException(MachLib.getMsg(BAD_TYPE, name, value.getClass().getName(), attribute.getValidClass().getName()));
        }
        else {
            // Putting a value again replaces the previous value for the same attribute.
            attributeValues.put(attribute, value);
        }
    }
    /**
     * Gets the value of a particular attribute.
     * @param name the name of the attribute.
     * @return the value of the attribute, if the attribute has a set attribute value
     * in the list of attribute values, if that attribute is valid for these 
     * attribute values, otherwise <tt>null</tt> is returned.
     */
    public Object getAttribute(String name){
        MachAvailableAttribute attribute = availableAttributes.get(name);
        // An unknown name and a known name with no value both give null, so a caller cannot tell
        // them apart.
        return (attribute == null) ? null : attributeValues.get(attribute);
    }
   /**
     * Creates a <tt>String</tt> representation of these attribute values,
     * for use in diagnostic messages and debugging.
     * @return the <tt>String</tt> representation of these values.
     */
    @Override
    public String toString(){
        // Only the two counts are reported, never names or values. For example, 5 available and 2
        // set gives a message built from 5 and 2.
        return MachLib.getMsg(TO_STRING, availableAttributes.size(), attributeValues.size());
    }

    /**
     * Creates a copy of the given attributes.
     * @param ma the attributes to copy.
     * @throws java.lang.IllegalArgumentException if <tt>ma</tt> is <tt>null</tt>.
     */
    public MachAttributes(MachAttributes ma) {
        if (ma == null) {
            throw new IllegalArgumentException(MachLib.getMsg(NULL_COPY));
        }
        // Both maps are copied shallowly. The attribute definitions and the values themselves are
        // shared with the source.
        availableAttributes = new HashMap<String, MachAvailableAttribute>();
        for (String attributeName : ma.availableAttributes.keySet()) {
            availableAttributes.put(attributeName, ma.availableAttributes.get(attributeName));
        }

        attributeValues = new HashMap<MachAvailableAttribute, Object>();
        for (MachAvailableAttribute att : ma.attributeValues.keySet()) {
            attributeValues.put(att, ma.attributeValues.get(att));
        }
    }
    /**
     * This returns the live internal map, so changes through it bypass the name and type checks in
     * addAttribute.
     */
    public Map<MachAvailableAttribute, Object> getAttributeValues() {
        return this.attributeValues;
    }
}
