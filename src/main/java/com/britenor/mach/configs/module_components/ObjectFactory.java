package com.britenor.mach.configs.module_components;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.britenor.mach.configs.module_components package. 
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
     * QNames use the empty namespace, matching the unqualified {} references in the schema; giving
     * them a namespace would stop these elements from matching the documents.
     */
    private final static QName _QuantityTypes_QNAME = new QName("", "quantity_types");
    private final static QName _Channels_QNAME = new QName("", "channels");
    private final static QName _Description_QNAME = new QName("", "description");
    private final static QName _Units_QNAME = new QName("", "units");
    private final static QName _ModuleComponents_QNAME = new QName("", "module_components");
    private final static QName _Parameters_QNAME = new QName("", "parameters");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.britenor.mach.configs.module_components
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ModuleComponents }
     * 
     */
    public ModuleComponents createModuleComponents() {
        return new ModuleComponents();
    }

    /**
     * Create an instance of {@link NameSet }
     * 
     */
    public NameSet createNameSet() {
        return new NameSet();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NameSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "quantity_types")
    public JAXBElement<NameSet> createQuantityTypes(NameSet value) {
        // The null scope makes this a global element, so the same NameSet type can appear under
        // four different element names, each with its own factory method.
        return new JAXBElement<NameSet>(_QuantityTypes_QNAME, NameSet.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NameSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "channels")
    public JAXBElement<NameSet> createChannels(NameSet value) {
        return new JAXBElement<NameSet>(_Channels_QNAME, NameSet.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "description")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createDescription(String value) {
        // The adapter on this factory method applies the same whitespace collapsing as the
        // description fields.
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NameSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "units")
    public JAXBElement<NameSet> createUnits(NameSet value) {
        return new JAXBElement<NameSet>(_Units_QNAME, NameSet.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModuleComponents }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "module_components")
    public JAXBElement<ModuleComponents> createModuleComponents(ModuleComponents value) {
        // Wrap a ModuleComponents in this element to marshal it as a root, since the class itself
        // carries no XmlRootElement.
        return new JAXBElement<ModuleComponents>(_ModuleComponents_QNAME, ModuleComponents.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NameSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "parameters")
    public JAXBElement<NameSet> createParameters(NameSet value) {
        return new JAXBElement<NameSet>(_Parameters_QNAME, NameSet.class, null, value);
    }

}
