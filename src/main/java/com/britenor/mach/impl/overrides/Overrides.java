package com.britenor.mach.impl.overrides;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Overrides complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Overrides">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Override" type="{}Override" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Overrides", propOrder = { "override" })
public class Overrides {

    // This stays null until first accessed through getOverride. Each list entry marshals as one
    // repeated Override element, in list order.
    @XmlElement(name = "Override")
    protected List<Override> override;

    /**
     * Gets the value of the override property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
     * not a <CODE>set</CODE> method for the override property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getOverride().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Override }
     *
     *
     */
    public List<Override> getOverride() {
        // The list is created lazily, so the getter never returns null. Callers add to the
        // returned live list, which is why no setter exists. An empty list marshals as no Override
        // elements at all.
        if (override == null) {
            override = new ArrayList<>();
        }
        return this.override;
    }

}
