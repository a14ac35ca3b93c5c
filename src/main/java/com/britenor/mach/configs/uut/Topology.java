package com.britenor.mach.configs.uut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for topology complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="topology">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="from_component" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;whiteSpace value="collapse"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="from_port_name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;whiteSpace value="collapse"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="from_state_name">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;whiteSpace value="collapse"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="to_component" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;whiteSpace value="collapse"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="to_port_name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;whiteSpace value="collapse"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="to_state_name">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;whiteSpace value="collapse"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "topology", propOrder = {
    "description"
})
public class Topology {

    // Description is the only child element, and every other field is an attribute.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String description;
    // The from and to component and port names are required; the two state names are optional and
    // stay null when absent.
    @XmlAttribute(name = "from_component", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fromComponent;
    @XmlAttribute(name = "from_port_name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fromPortName;
    // The attribute is optional, so null here means the attribute is absent, not an empty state.
    @XmlAttribute(name = "from_state_name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fromStateName;
    @XmlAttribute(name = "to_component", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String toComponent;
    @XmlAttribute(name = "to_port_name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String toPortName;
    // The attribute is optional, like from_state_name, and null means absent.
    @XmlAttribute(name = "to_state_name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String toStateName;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the fromComponent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFromComponent() {
        // The value is the collapsed attribute text and is not checked against any declared
        // component name.
        return fromComponent;
    }

    /**
     * Sets the value of the fromComponent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFromComponent(String value) {
        this.fromComponent = value;
    }

    /**
     * Gets the value of the fromPortName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFromPortName() {
        return fromPortName;
    }

    /**
     * Sets the value of the fromPortName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFromPortName(String value) {
        this.fromPortName = value;
    }

    /**
     * Gets the value of the fromStateName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFromStateName() {
        // This may return null, since from_state_name is optional.
        return fromStateName;
    }

    /**
     * Sets the value of the fromStateName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFromStateName(String value) {
        this.fromStateName = value;
    }

    /**
     * Gets the value of the toComponent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToComponent() {
        return toComponent;
    }

    /**
     * Sets the value of the toComponent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToComponent(String value) {
        this.toComponent = value;
    }

    /**
     * Gets the value of the toPortName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToPortName() {
        return toPortName;
    }

    /**
     * Sets the value of the toPortName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToPortName(String value) {
        this.toPortName = value;
    }

    /**
     * Gets the value of the toStateName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToStateName() {
        // This may return null, since to_state_name is optional.
        return toStateName;
    }

    /**
     * Sets the value of the toStateName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToStateName(String value) {
        this.toStateName = value;
    }

}
