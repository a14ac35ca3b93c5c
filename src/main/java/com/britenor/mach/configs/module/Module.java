package com.britenor.mach.configs.module;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binding for a module definition: description, revisionDescription, then repeated item and
 * port elements in that order, with identity and base-module references carried as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "module", propOrder = {
		"description",
		"revisionDescription",
		"item",
		"port"
})
public class Module {
	
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String description;
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String revisionDescription;
	// Left null when the XML has no item elements; getItem replaces null with an empty list, so
	// callers can loop without a null check.
	protected List<Item> item;
	protected List<Port> port;
	// Space, name and revision together identify a module when PopulateSandboxUut matches
	// components to modules.
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String space;
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String name;
	// Adapter1 turns the nonNegativeInteger text into an Integer, so revision equality uses
	// Integer.equals rather than identity.
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(Adapter1 .class)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected Integer revision;
	@XmlAttribute(name = "package_name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String packageName;
	@XmlAttribute(name = "implementing_class_name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String implementingClassName;
	@XmlAttribute(name = "release_status", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String releaseStatus;
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String baseline;
	// Optional base-module reference; when the name is absent the module has no parent. Lookup by
	// base name ignores this space.
	@XmlAttribute(name = "base_module_space")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String baseModuleSpace;
	@XmlAttribute(name = "base_module_name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String baseModuleName;
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String value) {
		this.description = value;
	}
	
	public String getRevisionDescription() {
		return revisionDescription;
	}
	
	public void setRevisionDescription(String value) {
		this.revisionDescription = value;
	}
	
	/**
	 * Gets the value of the item property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the item property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItem().add(newItem);
	 * </pre>
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Item }
	 */
	public List<Item> getItem() {
		// Lazily created so an absent element yields an empty, live list rather than null; items
		// added to it become part of the bean.
		if (item == null) {
			item = new ArrayList<Item>();
		}
		return this.item;
	}
	
	/**
	 * Gets the value of the port property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the port property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPort().add(newItem);
	 * </pre>
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Port }
	 */
	public List<Port> getPort() {
		// Lazily created like the item list, so loops over ports never see null.
		if (port == null) {
			port = new ArrayList<Port>();
		}
		return this.port;
	}
	
	public String getSpace() {
		return space;
	}
	
	public void setSpace(String value) {
		this.space = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public Integer getRevision() {
		return revision;
	}
	
	public void setRevision(Integer value) {
		this.revision = value;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String value) {
		this.packageName = value;
	}
	
	public String getImplementingClassName() {
		return implementingClassName;
	}
	
	public void setImplementingClassName(String value) {
		this.implementingClassName = value;
	}
	
	public String getReleaseStatus() {
		return releaseStatus;
	}
	
	public void setReleaseStatus(String value) {
		this.releaseStatus = value;
	}
	
	public String getBaseline() {
		return baseline;
	}
	
	public void setBaseline(String value) {
		this.baseline = value;
	}
	
	public String getBaseModuleSpace() {
		return baseModuleSpace;
	}
	
	public void setBaseModuleSpace(String value) {
		this.baseModuleSpace = value;
	}
	
	public String getBaseModuleName() {
		return baseModuleName;
	}
	
	public void setBaseModuleName(String value) {
		this.baseModuleName = value;
	}
}
