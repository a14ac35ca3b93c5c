/*
 * Holds one module item as bound from XML by JAXB: three child elements and a set of attributes,
 * all stored as fields with plain getters and setters. PopulateSandboxUut copies each of them into
 * a MachModuleItem.
 */
package com.britenor.mach.configs.module;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binds the fields directly, and propOrder fixes the order of the three child elements as
 * description, expression, script_interface. Every other field is an XML attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "item", propOrder = {
		"description",
		"expression",
		"scriptInterface"
})
public class Item {
	
	// CollapsedStringAdapter trims the value and collapses runs of whitespace to single spaces
	// when it is read, matching the token schema type; every string field here is handled the same
	// way.
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String description;
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String expression;
	// The XML element name is script_interface, while the Java field uses camel case.
	@XmlElement(name = "script_interface")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String scriptInterface;
	// Required attribute; it is the item's name inside its module and is copied into the sandbox
	// model's internal name.
	@XmlAttribute(name = "internal_name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String internalName;
	// Optional attribute: it is null when the XML omits it, and so is unit.
	@XmlAttribute(name = "quantity_type")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String quantityType;
	@XmlAttribute
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String unit;
	// Required attributes are the calculation flag, the type and the access permission, all kept
	// as raw strings.
	@XmlAttribute(name = "calculation_flag", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String calculationFlag;
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String type;
	@XmlAttribute(name = "access_permission", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String accessPermission;
	// The only numeric field, converted through Adapter1. It is an Integer rather than an int, so
	// that a missing attribute stays null.
	@XmlAttribute(name = "script_oid")
	@XmlJavaTypeAdapter(Adapter1 .class)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected Integer scriptOid;
	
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
	
	public String getScriptInterface() {
		return scriptInterface;
	}
	
	public void setScriptInterface(String value) {
		this.scriptInterface = value;
	}
	
	public String getInternalName() {
		return internalName;
	}
	
	public void setInternalName(String value) {
		this.internalName = value;
	}
	
	public String getQuantityType() {
		return quantityType;
	}
	
	public void setQuantityType(String value) {
		this.quantityType = value;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String value) {
		this.unit = value;
	}
	
	public String getCalculationFlag() {
		return calculationFlag;
	}
	
	public void setCalculationFlag(String value) {
		this.calculationFlag = value;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String value) {
		this.type = value;
	}
	
	public String getAccessPermission() {
		return accessPermission;
	}
	
	public void setAccessPermission(String value) {
		this.accessPermission = value;
	}
	
	public Integer getScriptOid() {
		return scriptOid;
	}
	
	public void setScriptOid(Integer value) {
		this.scriptOid = value;
	}
}
