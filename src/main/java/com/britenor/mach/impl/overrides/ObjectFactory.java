/*
 * Supplies JAXB with the element declarations for a no-namespace XML document whose root is an
 * Overrides list of Override records. Because the class carries @XmlRegistry, a JAXBContext built
 * over this package reads its @XmlElementDecl methods to map each global element name to a Java
 * type and adapter. The no-argument methods build empty content objects for a caller to fill. The
 * one-argument methods wrap a value in a JAXBElement tagged with one of the QName constants at the
 * bottom, which lets a value be marshalled under a named element.
 */
package com.britenor.mach.impl.overrides;

import java.util.Calendar;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.britenor.mach.impl.overrides package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.britenor.mach.impl.overrides
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Returns an empty Overrides; its list is created lazily by getOverride, so entries are added
     * through that live list rather than through a setter.
     */
    public Overrides createOverrides() {
        return new Overrides();
    }

    public Override createOverride() {
        return new Override();
    }

    /**
     * CollapsedStringAdapter trims the ends and collapses each internal whitespace run to one
     * space, so an input of "  yes   now " is read as "yes now"; every String element declared
     * here follows this token rule.
     */
    @XmlElementDecl(namespace = "", name = "Released")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createReleased(String value) {
        // A null scope marks the element as global, so it can stand as a document root and not
        // only inside Override.
        return new JAXBElement<>(_Released_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "OverrideExpression")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createOverrideExpression(String value) {
        return new JAXBElement<>(_OverrideExpression_QNAME, String.class, null, value);
    }

    /**
     * OID uses Adapter2 instead of the string adapter, matching the Override field that the schema
     * types as nonNegativeInteger and Java holds as an Integer.
     */
    @XmlElementDecl(namespace = "", name = "OID")
    @XmlJavaTypeAdapter(Adapter2 .class)
    public JAXBElement<Integer> createOID(Integer value) {
        return new JAXBElement<>(_OID_QNAME, Integer.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "TargetName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createTargetName(String value) {
        return new JAXBElement<>(_TargetName_QNAME, String.class, null, value);
    }

    /**
     * ReleaseDate is the only Calendar element; Adapter1 handles its text form, which the Override
     * field types as xs:dateTime.
     */
    @XmlElementDecl(namespace = "", name = "ReleaseDate")
    @XmlJavaTypeAdapter(Adapter1 .class)
    public JAXBElement<Calendar> createReleaseDate(Calendar value) {
        return new JAXBElement<>(_ReleaseDate_QNAME, Calendar.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Units")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createUnits(String value) {
        return new JAXBElement<>(_Units_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Reason")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createReason(String value) {
        return new JAXBElement<>(_Reason_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "FromCoordinate")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createFromCoordinate(String value) {
        return new JAXBElement<>(_FromCoordinate_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "ToCoordinate")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createToCoordinate(String value) {
        return new JAXBElement<>(_ToCoordinate_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "MUAExpression")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createMUAExpression(String value) {
        return new JAXBElement<>(_MUAExpression_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Requester")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createRequester(String value) {
        return new JAXBElement<>(_Requester_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "DatasetName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createDatasetName(String value) {
        return new JAXBElement<>(_DatasetName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "RemoveFlag")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createRemoveFlag(String value) {
        return new JAXBElement<>(_RemoveFlag_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "MUAMode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createMUAMode(String value) {
        return new JAXBElement<>(_MUAMode_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Overrides")
    public JAXBElement<Overrides> createOverrides(Overrides value) {
        return new JAXBElement<>(_Overrides_QNAME, Overrides.class, null, value);
    }

    /**
     * Gives a single Override the same wrapping, so one record can be written or read as its own
     * document.
     */
    @XmlElementDecl(namespace = "", name = "Override")
    public JAXBElement<Override> createOverride(Override value) {
        return new JAXBElement<>(_Override_QNAME, Override.class, null, value);
    }

    /**
     * Each name uses the empty namespace, matching the namespace = "" declarations above and the
     * unqualified {}Override type in the schema. As static finals they are set during class
     * initialization, before any factory method runs, so their place after the methods does not
     * matter.
     */
    private final static QName _Released_QNAME = new QName("", "Released");
    private final static QName _OverrideExpression_QNAME = new QName("", "OverrideExpression");
    private final static QName _OID_QNAME = new QName("", "OID");
    private final static QName _TargetName_QNAME = new QName("", "TargetName");
    private final static QName _ReleaseDate_QNAME = new QName("", "ReleaseDate");
    private final static QName _Units_QNAME = new QName("", "Units");
    private final static QName _Reason_QNAME = new QName("", "Reason");
    private final static QName _FromCoordinate_QNAME = new QName("", "FromCoordinate");
    private final static QName _ToCoordinate_QNAME = new QName("", "ToCoordinate");
    private final static QName _MUAExpression_QNAME = new QName("", "MUAExpression");
    private final static QName _Requester_QNAME = new QName("", "Requester");
    private final static QName _DatasetName_QNAME = new QName("", "DatasetName");
    private final static QName _RemoveFlag_QNAME = new QName("", "RemoveFlag");
    private final static QName _MUAMode_QNAME = new QName("", "MUAMode");
    private final static QName _Overrides_QNAME = new QName("", "Overrides");
    private final static QName _Override_QNAME = new QName("", "Override");

}
