package com.britenor.mach.configs.tag;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.britenor.mach.configs.tag package. 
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
     * All element names here use the empty namespace, so instance documents must carry unqualified
     * element names or they will not bind.
     */
    private final static QName _Package_QNAME = new QName("", "package");
    private final static QName _Uut_QNAME = new QName("", "uut");
    private final static QName _Description_QNAME = new QName("", "description");
    private final static QName _Tag_QNAME = new QName("", "tag");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package com.britenor.mach.configs.tag
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Tag }
     * 
     */
    public Tag createTag() {
        return new Tag();
    }

    /**
     * Create an instance of {@link Package }
     * 
     */
    public Package createPackage() {
        return new Package();
    }

    /**
     * Create an instance of {@link Uut }
     * 
     */
    public Uut createUut() {
        return new Uut();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Package }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "package")
    public JAXBElement<Package> createPackage(Package value) {
        // The scope argument is null, so this declaration applies globally rather than only inside
        // one enclosing type.
        return new JAXBElement<Package>(_Package_QNAME, Package.class, null, value);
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "description")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createDescription(String value) {
        // The description element is bound as a whitespace-collapsed token, so runs of spaces and
        // line breaks reach Java as single spaces with the ends trimmed.
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Tag }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "tag")
    public JAXBElement<Tag> createTag(Tag value) {
        // Tag is the root-capable element of this package; unmarshalling a tag document yields a
        // JAXBElement wrapping it.
        return new JAXBElement<Tag>(_Tag_QNAME, Tag.class, null, value);
    }

}
