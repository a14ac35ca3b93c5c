package com.britenor.mach.configs.package_set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.britenor.mach.configs.package_set package. 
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
     * Empty namespace, matching the unqualified schema elements.
     */
    private final static QName _Package_QNAME = new QName("", "package");
    private final static QName _Description_QNAME = new QName("", "description");
    private final static QName _PackageSet_QNAME = new QName("", "package_set");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.britenor.mach.configs.package_set
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PackageSet }
     * 
     */
    public PackageSet createPackageSet() {
        return new PackageSet();
    }

    /**
     * Create an instance of {@link Package }
     * 
     */
    public Package createPackage() {
        // The no-argument createPackage builds the bare type, while the overload below wraps an
        // instance as a package element.
        return new Package();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Package }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "package")
    public JAXBElement<Package> createPackage(Package value) {
        return new JAXBElement<Package>(_Package_QNAME, Package.class, null, value);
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
     * Create an instance of {@link JAXBElement }{@code <}{@link PackageSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "package_set")
    public JAXBElement<PackageSet> createPackageSet(PackageSet value) {
        // Wrap a PackageSet in this element to marshal it as a document root.
        return new JAXBElement<PackageSet>(_PackageSet_QNAME, PackageSet.class, null, value);
    }

}
