package com.britenor.mach.configs.module;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.britenor.mach.configs.module package.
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
	 * Element names use the empty namespace, so the documents these classes read must not put
	 * these elements in a namespace.
	 */
	private final static QName _Item_QNAME = new QName("", "item");
	private final static QName _Expression_QNAME = new QName("", "expression");
	private final static QName _ScriptInterface_QNAME = new QName("", "script_interface");
	private final static QName _Port_QNAME = new QName("", "port");
	private final static QName _Module_QNAME = new QName("", "module");
	private final static QName _Description_QNAME = new QName("", "description");
	/**
	 * Elements are named by their Java property name "revisionDescription", unlike the snake_case
	 * used for script_interface and the attributes.
	 */
	private final static QName _RevisionDescription_QNAME = new QName("", "revisionDescription");
	
	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.britenor.mach.configs.module
	 * 
	 */
	public ObjectFactory() {
		
	}
	
	/**
	 * Create an instance of {@link Module }
	 * 
	 */
	public Module createModule() {
		return new Module();
	}
	
	/**
	 * Create an instance of {@link Item }
	 * 
	 */
	public Item createItem() {
		return new Item();
	}
	
	/**
	 * Create an instance of {@link Port }
	 * 
	 */
	public Port createPort() {
		return new Port();
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Item }{@code >}
	 * }
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "item")
	public JAXBElement<Item> createItem(Item value) {
		// Wraps an Item as a root "item" element; the null scope makes it a global element
		// declaration rather than one local to a type.
		return new JAXBElement<Item>(_Item_QNAME, Item.class, null, value);
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "expression")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	public JAXBElement<String> createExpression(String value) {
		// The adapter annotation makes string elements created here collapse whitespace like the
		// token fields of the beans.
		return new JAXBElement<String>(_Expression_QNAME, String.class, null, value);
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "script_interface")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	public JAXBElement<String> createScriptInterface(String value) {
		return new JAXBElement<String>(_ScriptInterface_QNAME, String.class, null, value);
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Port }{@code >}
	 * }
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "port")
	public JAXBElement<Port> createPort(Port value) {
		return new JAXBElement<Port>(_Port_QNAME, Port.class, null, value);
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Module }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "module")
	public JAXBElement<Module> createModule(Module value) {
		return new JAXBElement<Module>(_Module_QNAME, Module.class, null, value);
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "description")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	public JAXBElement<String> createDescription(String value) {
		return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "revisionDescription")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	public JAXBElement<String> createRevisionDescription(String value) {
		return new JAXBElement<String>(_RevisionDescription_QNAME, String.class, null, value);
	}
	
}
