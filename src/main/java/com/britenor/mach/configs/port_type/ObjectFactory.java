package com.britenor.mach.configs.port_type;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * Registry JAXB uses to build the port_type package types and its root elements, all of which have
 * no namespace.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every element name has an empty namespace, so documents must use unqualified names.
     */
    private final static QName _PortType_QNAME = new QName("", "port_type");
    private final static QName _Property_QNAME = new QName("", "property");
    private final static QName _Description_QNAME = new QName("", "description");
    private final static QName _State_QNAME = new QName("", "state");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.britenor.mach.configs.port_type
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PortType }
     * 
     */
    public PortType createPortType() {
        return new PortType();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link State }
     * 
     */
    public State createState() {
        return new State();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PortType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "port_type")
    public JAXBElement<PortType> createPortType(PortType value) {
        // A null scope declares this as a global element, so a PortType can be marshalled as a
        // document root.
        return new JAXBElement<PortType>(_PortType_QNAME, PortType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Property }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "property")
    public JAXBElement<Property> createProperty(Property value) {
        return new JAXBElement<Property>(_Property_QNAME, Property.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "description")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createDescription(String value) {
        // Description is also a global element, so its value is collapsed as a token when read.
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link State }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "state")
    public JAXBElement<State> createState(State value) {
        return new JAXBElement<State>(_State_QNAME, State.class, null, value);
    }

}
