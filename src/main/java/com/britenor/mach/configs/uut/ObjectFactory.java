package com.britenor.mach.configs.uut;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.britenor.mach.configs.uut package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every element declared here is unqualified; the names must match the ref targets in the uut
     * schema exactly, underscores included.
     */
    private final static QName _Component_QNAME = new QName("", "component");
    private final static QName _Expression_QNAME = new QName("", "expression");
    /**
     * The XML name uut_expression differs from the Java class name UutExpression, and this QName
     * is what ties the two together.
     */
    private final static QName _UutExpression_QNAME = new QName("", "uut_expression");
    private final static QName _Uut_QNAME = new QName("", "uut");
    private final static QName _Topology_QNAME = new QName("", "topology");
    private final static QName _Description_QNAME = new QName("", "description");
    /**
     * Unlike the other element names, revisionDescription is camel case in the XML itself.
     */
    private final static QName _RevisionDescription_QNAME = new QName("", "revisionDescription");
    private final static QName _Aggregate_QNAME = new QName("", "aggregate");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package com.britenor.mach.configs.uut
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Component }
     * 
     */
    public Component createComponent() {
        return new Component();
    }

    /**
     * Create an instance of {@link UutExpression }
     * 
     */
    public UutExpression createUutExpression() {
        return new UutExpression();
    }

    /**
     * Create an instance of {@link Uut }
     * 
     */
    public Uut createUut() {
        return new Uut();
    }

    /**
     * Create an instance of {@link Topology }
     * 
     */
    public Topology createTopology() {
        return new Topology();
    }

    /**
     * Create an instance of {@link Aggregate }
     * 
     */
    public Aggregate createAggregate() {
        // Aggregate is created here like the other types, and the uut list holds it.
        return new Aggregate();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Component }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "component")
    public JAXBElement<Component> createComponent(Component value) {
        return new JAXBElement<Component>(_Component_QNAME, Component.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "expression")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createExpression(String value) {
        // The expression element is bound as a collapsed token, so embedded line breaks and
        // repeated spaces in an expression collapse to single spaces.
        return new JAXBElement<String>(_Expression_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UutExpression }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "uut_expression")
    public JAXBElement<UutExpression> createUutExpression(UutExpression value) {
        return new JAXBElement<UutExpression>(_UutExpression_QNAME, UutExpression.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Uut }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "uut")
    public JAXBElement<Uut> createUut(Uut value) {
        return new JAXBElement<Uut>(_Uut_QNAME, Uut.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Topology }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "topology")
    public JAXBElement<Topology> createTopology(Topology value) {
        return new JAXBElement<Topology>(_Topology_QNAME, Topology.class, null, value);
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

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "revisionDescription")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createRevisionDescription(String value) {
        // The revisionDescription element is collapsed in the same way as description.
        return new JAXBElement<String>(_RevisionDescription_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Aggregate }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "aggregate")
    public JAXBElement<Aggregate> createAggregate(Aggregate value) {
        return new JAXBElement<Aggregate>(_Aggregate_QNAME, Aggregate.class, null, value);
    }

}
