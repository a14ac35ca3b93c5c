package com.britenor.mach.configs.quantity_types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds a quantity type: a name plus one exponent for each of seven base dimensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "quantity_type", propOrder = {"description"})
public class QuantityType {

    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String description;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // The powers are kept as tokens rather than numbers, so the text is stored as it appears after
    // whitespace collapsing and is never parsed. For example, the value " 2 " is stored as "2".
    @XmlAttribute(name = "length_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String lengthPower;
    // All seven powers are required in the schema, but this class lets any of them stay null.
    @XmlAttribute(name = "mass_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String massPower;
    @XmlAttribute(name = "time_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String timePower;
    // No numeric checks are done on any power, so text that is not a number reaches whatever code
    // reads it.
    @XmlAttribute(name = "current_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String currentPower;
    @XmlAttribute(name = "temperature_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String temperaturePower;
    @XmlAttribute(name = "substance_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String substancePower;
    // Last of the seven required power attributes.
    @XmlAttribute(name = "luminous_power", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String luminousPower;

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
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the lengthPower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLengthPower() {
        return lengthPower;
    }

    /**
     * Sets the value of the lengthPower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLengthPower(String value) {
        this.lengthPower = value;
    }

    /**
     * Gets the value of the massPower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMassPower() {
        return massPower;
    }

    /**
     * Sets the value of the massPower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMassPower(String value) {
        this.massPower = value;
    }

    /**
     * Gets the value of the timePower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimePower() {
        return timePower;
    }

    /**
     * Sets the value of the timePower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimePower(String value) {
        this.timePower = value;
    }

    /**
     * Gets the value of the currentPower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCurrentPower() {
        return currentPower;
    }

    /**
     * Sets the value of the currentPower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCurrentPower(String value) {
        this.currentPower = value;
    }

    /**
     * Gets the value of the temperaturePower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTemperaturePower() {
        return temperaturePower;
    }

    /**
     * Sets the value of the temperaturePower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTemperaturePower(String value) {
        this.temperaturePower = value;
    }

    /**
     * Gets the value of the substancePower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubstancePower() {
        return substancePower;
    }

    /**
     * Sets the value of the substancePower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubstancePower(String value) {
        this.substancePower = value;
    }

    /**
     * Gets the value of the luminousPower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLuminousPower() {
        return luminousPower;
    }

    /**
     * Sets the value of the luminousPower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLuminousPower(String value) {
        this.luminousPower = value;
    }

}
