package com.britenor.mach.impl;

import com.britenor.mach.util.MachLib;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Objects of this call contain a small amount of information about an attribute
 * that may be associated with a channel. An attribute is represented by a name
 * and the valid class for the attribute. Note that the class does not guarantee
 * that only objects of a certain class may be associated with the name, but
 * only essential objects should be provided as validation for that attribute.
 * Note that these objects must be properly shared among different modules, so
 * that an attribute with the same name refers to the exact same object as the
 * one provided by the particular object in the available attribute list.
 */
@I18NResourceBundle(baseName="MachBundle")
public final class MachAvailableAttribute
{
    private int hashcode;
    private String name;
    private Class<?> validClass;
    private String description;

    @I18NMessage("MachAvailableAttribute: Neither name nor validClass may not be null.")
    public static final String MISSING_NAME_OR_CLASS = "MachAvailableAttribute.missingNameOrClass";

    /**
     * Private so instances come only from build, which rejects a null name or class before the
     * hash is taken from the name.
     */
    private MachAvailableAttribute(String name, Class<?> validClass)
    {
        this.name = name;
        this.validClass = validClass;
        hashcode = name.hashCode();
    }

    /** Build an object of this class with the provided name and validated class
     * 
     * @param name The name of the attribute
     * @param validClass The class associated with the attribute
     * @return The new attribute
     */
    public static MachAvailableAttribute build(String name, Class<?> validClass)
    {
        if (name == null || validClass == null)
        {
            throw new IllegalArgumentException(MachLib.getMsg(MISSING_NAME_OR_CLASS));
        }
        return new MachAvailableAttribute(name, validClass);
    }

    /**
     * Equality and hashCode both rest on the name alone, so two attributes with the same name but
     * different classes are equal. Any non-null object that is not a MachAvailableAttribute makes
     * the cast throw ClassCastException instead of returning false.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        return name.equals(((MachAvailableAttribute) o).getName());
    }

    @Override
    public int hashCode()
    {
        return hashcode;
    }

    @Override
    public String toString()
    {
        return "MachAvailableAttribute(hashcode=" + hashcode + ", name=" + getName() + ", validClass=" + getValidClass() + ", description=" + getDescription() + ")";
    }

    public String getName()
    {
        return name;
    }

    public Class<?> getValidClass()
    {
        return validClass;
    }

    /**
     * Nothing in this class assigns the description, so this returns null for every instance built
     * here.
     */
    public String getDescription()
    {
        return description;
    }
}
