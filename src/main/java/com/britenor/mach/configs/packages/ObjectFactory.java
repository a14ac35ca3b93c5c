package com.britenor.mach.configs.packages;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.britenor.mach.configs.packages package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The root element "package" is unqualified, matching how packages files are read through this
	 * package name.
	 */
	private final static QName _Package_QNAME = new QName("", "package");
	private final static QName _Description_QNAME = new QName("",
			"description");
	/**
	 * Here "module" binds to this package's Module class, which is a separate type from the root
	 * Module in the module package.
	 */
	private final static QName _Module_QNAME = new QName("", "module");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.britenor.mach.configs.packages
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Package }
	 * 
	 */
	public Package createPackage() {
		return new Package();
	}

	/**
	 * Create an instance of {@link Module }
	 * 
	 */
	public Module createModule() {
		return new Module();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Package }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "package")
	public JAXBElement<Package> createPackage(Package value) {
		return new JAXBElement<Package>(_Package_QNAME, Package.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code
	 * >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "description")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	public JAXBElement<String> createDescription(String value) {
		// The description is whitespace-collapsed on reading, the same as in the other
		// configuration packages.
		return new JAXBElement<String>(_Description_QNAME, String.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Module }{@code
	 * >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "module")
	public JAXBElement<Module> createModule(Module value) {
		return new JAXBElement<Module>(_Module_QNAME, Module.class, null, value);
	}

}
