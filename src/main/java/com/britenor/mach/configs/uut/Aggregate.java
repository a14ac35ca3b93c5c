/*
 * A JAXB binding for one UUT aggregate, mapped by field access. The description and expression are
 * child elements in that order. The name and ordering are attributes. The text values are
 * collapsed tokens, and ordering goes through this package's Adapter1 for its text-to-Integer
 * conversion.
 */
package com.britenor.mach.configs.uut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds an aggregate element of a uut: its description, expression, name and ordering.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aggregate", propOrder = {"description", "expression"})
public class Aggregate {

    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String description;
    // A required element, so it appears after the optional description, as propOrder lists.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String expression;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // Adapter1 trims the text and then calls Integer.valueOf, so " 3 " is read as 3. Text that is
    // not a number, or is beyond int range, makes Integer.valueOf throw NumberFormatException.
    @XmlAttribute
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer ordering;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String value) {
        this.expression = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // This returns null when the attribute is absent, so unboxing the result to int would throw
    // NullPointerException.
    public Integer getOrdering() {
        return ordering;
    }

    public void setOrdering(Integer value) {
        this.ordering = value;
    }
}
