package com.britenor.mach.impl.overrides;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for Override complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Override">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="OID" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="DatasetName" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="TargetName" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="FromCoordinate" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="ToCoordinate" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="RemoveFlag" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="OverrideExpression" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Units" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="MUAMode" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="MUAExpression" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Reason" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="Requester" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="Released" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="ReleaseDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Override", propOrder = { "oid", "datasetName", "targetName", "fromCoordinate", "toCoordinate",
        "removeFlag", "overrideExpression", "units", "muaMode", "muaExpression", "reason", "requester", "released",
        "releaseDate" })
public class Override {

    // The type is String.class because the adapter's XML-side value type is text, and the adapter
    // turns it into an Integer. The schema type is nonNegativeInteger, so negative values break
    // the schema contract even though Integer accepts them. The element is optional, so null means
    // it is absent.
    @XmlElement(name = "OID", type = String.class)
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer oid;
    // The required flag shapes only the generated schema. Unmarshalling without schema validation
    // leaves the field null when the element is missing, and marshalling drops a null field.
    // CollapsedStringAdapter trims the ends and reduces internal whitespace runs to one space when
    // reading, so "  ds \n  one " becomes "ds one".
    @XmlElement(name = "DatasetName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String datasetName;
    // The token type means whitespace is normalised on read. A comparison against the raw source
    // text may therefore fail where the text held line breaks or repeated spaces.
    @XmlElement(name = "TargetName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String targetName;
    // The coordinate is kept as collapsed text and is not parsed here. Any format rules are left
    // to the code that reads it.
    @XmlElement(name = "FromCoordinate", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fromCoordinate;
    @XmlElement(name = "ToCoordinate", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String toCoordinate;
    // The flag is a free token, not a boolean, so its accepted values are not checked during
    // binding.
    @XmlElement(name = "RemoveFlag", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String removeFlag;
    // This element is optional, so null means it was absent. A present but blank element becomes
    // an empty string after collapsing, which is distinct from null.
    @XmlElement(name = "OverrideExpression")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String overrideExpression;
    @XmlElement(name = "Units")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String units;
    // This element is required in the schema. The same binding caveats apply as for DatasetName.
    @XmlElement(name = "MUAMode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String muaMode;
    // This element is optional, like OverrideExpression. Null and an empty string mean different
    // things.
    @XmlElement(name = "MUAExpression")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String muaExpression;
    @XmlElement(name = "Reason", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String reason;
    @XmlElement(name = "Requester", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String requester;
    // This is kept as a token string, separate from ReleaseDate. Nothing here ties the two
    // together or checks that they agree.
    @XmlElement(name = "Released")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String released;
    // The type is String.class because the adapter reads and writes the dateTime text and yields a
    // Calendar. The element is optional, so null means it was absent.
    @XmlElement(name = "ReleaseDate", type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar releaseDate;

    /**
     * Gets the value of the oid property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getOID() {
        // This returns the field itself, so a caller holding the value sees the same object that
        // is marshalled.
        return oid;
    }

    /**
     * Sets the value of the oid property.
     *
     * @param value
     *            allowed object is {@link Integer }
     *
     */
    public void setOID(Integer value) {
        oid = value;
    }

    /**
     * Gets the value of the datasetName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * Sets the value of the datasetName property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDatasetName(String value) {
        datasetName = value;
    }

    /**
     * Gets the value of the targetName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Sets the value of the targetName property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setTargetName(String value) {
        targetName = value;
    }

    /**
     * Gets the value of the fromCoordinate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFromCoordinate() {
        return fromCoordinate;
    }

    /**
     * Sets the value of the fromCoordinate property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setFromCoordinate(String value) {
        fromCoordinate = value;
    }

    /**
     * Gets the value of the toCoordinate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getToCoordinate() {
        return toCoordinate;
    }

    /**
     * Sets the value of the toCoordinate property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setToCoordinate(String value) {
        toCoordinate = value;
    }

    /**
     * Gets the value of the removeFlag property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRemoveFlag() {
        return removeFlag;
    }

    /**
     * Sets the value of the removeFlag property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setRemoveFlag(String value) {
        removeFlag = value;
    }

    /**
     * Gets the value of the overrideExpression property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOverrideExpression() {
        return overrideExpression;
    }

    /**
     * Sets the value of the overrideExpression property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setOverrideExpression(String value) {
        overrideExpression = value;
    }

    /**
     * Gets the value of the units property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getUnits() {
        return units;
    }

    /**
     * Sets the value of the units property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setUnits(String value) {
        units = value;
    }

    /**
     * Gets the value of the muaMode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMUAMode() {
        return muaMode;
    }

    /**
     * Sets the value of the muaMode property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setMUAMode(String value) {
        muaMode = value;
    }

    /**
     * Gets the value of the muaExpression property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMUAExpression() {
        return muaExpression;
    }

    /**
     * Sets the value of the muaExpression property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setMUAExpression(String value) {
        muaExpression = value;
    }

    /**
     * Gets the value of the reason property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getReason() {
        return reason;
    }

    /**
     * Sets the value of the reason property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setReason(String value) {
        reason = value;
    }

    /**
     * Gets the value of the requester property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRequester() {
        return requester;
    }

    /**
     * Sets the value of the requester property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setRequester(String value) {
        requester = value;
    }

    /**
     * Gets the value of the released property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getReleased() {
        return released;
    }

    /**
     * Sets the value of the released property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setReleased(String value) {
        released = value;
    }

    /**
     * Gets the value of the releaseDate property.
     *
     * @return possible object is {@link Calendar }
     *
     */
    public Calendar getReleaseDate() {
        return releaseDate;
    }

    /**
     * Sets the value of the releaseDate property.
     *
     * @param value
     *            allowed object is {@link Calendar }
     *
     */
    public void setReleaseDate(Calendar value) {
        // The Calendar is stored as given, not copied. Mutating it afterwards changes what is
        // marshalled.
        releaseDate = value;
    }

}
