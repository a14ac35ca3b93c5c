/*
 * A JAXB binding for one port-type property, read and written by field access, so the annotations
 * on the three fields rather than the accessors decide the XML mapping. Each value is a token
 * whose whitespace CollapsedStringAdapter collapses on reading.
 */
package com.britenor.mach.configs.port_type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds a property element of a port_type: its description, name and quantity type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property", propOrder = {"description"})
public class Property {

    // An optional child element, left null when it is absent; on reading, "  low   voltage "
    // becomes "low voltage".
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String description;
    // A required attribute whose XML name is the field name, "name".
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // The attribute is spelled quantity_type in the XML, so the name is given explicitly.
    @XmlAttribute(name = "quantity_type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String quantityType;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getQuantityType() {
        return quantityType;
    }

    public void setQuantityType(String value) {
        this.quantityType = value;
    }
}
