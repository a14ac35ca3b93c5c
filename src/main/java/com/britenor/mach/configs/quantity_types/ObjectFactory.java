package com.britenor.mach.configs.quantity_types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * Registry for the quantity_types package and its unqualified root elements.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _QuantityTypes_QNAME = new QName("", "quantity_types");
    private final static QName _QuantityType_QNAME = new QName("", "quantity_type");
    private final static QName _Description_QNAME = new QName("", "description");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.britenor.mach.configs.quantity_types
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link QuantityType }
     * 
     */
    public QuantityType createQuantityType() {
        return new QuantityType();
    }

    /**
     * Create an instance of {@link QuantityTypes }
     * 
     */
    public QuantityTypes createQuantityTypes() {
        return new QuantityTypes();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link QuantityTypes }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "quantity_types")
    public JAXBElement<QuantityTypes> createQuantityTypes(QuantityTypes value) {
        // The plural wrapper can be a root element, and so can a single quantity_type.
        return new JAXBElement<QuantityTypes>(_QuantityTypes_QNAME, QuantityTypes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link QuantityType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "quantity_type")
    public JAXBElement<QuantityType> createQuantityType(QuantityType value) {
        // A null scope means this element is global, not tied to a parent type.
        return new JAXBElement<QuantityType>(_QuantityType_QNAME, QuantityType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "description")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

}
