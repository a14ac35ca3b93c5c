/*
 * JAXB registry that creates empty Units and Unit objects and wraps Units, Unit or a description
 * string as XML elements named units, unit and description in no namespace, for use when
 * marshalling or unmarshalling.
 */
package com.britenor.mach.configs.units;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{

  /**
   * Empty namespace URI, so these element names are unqualified and match the namespace given in
   * each XmlElementDecl.
   */
  private final static QName _Units_QNAME = new QName("", "units");
  private final static QName _Unit_QNAME = new QName("", "unit");
  private final static QName _Description_QNAME = new QName("", "description");

  public ObjectFactory()
  {
  }

  public Units createUnits()
  {
    return new Units();
  }

  public Unit createUnit()
  {
    return new Unit();
  }

  @XmlElementDecl(namespace = "", name = "units")
  public JAXBElement<Units> createUnits(Units value)
  {
    // A null scope makes the declaration global rather than tied to an enclosing class.
    return new JAXBElement(_Units_QNAME, Units.class, null, value);
  }

  @XmlElementDecl(namespace = "", name = "unit")
  public JAXBElement<Unit> createUnit(Unit value)
  {
    return new JAXBElement(_Unit_QNAME, Unit.class, null, value);
  }

  @XmlElementDecl(namespace = "", name = "description")
  @XmlJavaTypeAdapter(value = CollapsedStringAdapter.class)
  public JAXBElement<String> createDescription(String value)
  {
    return new JAXBElement(_Description_QNAME, java.lang.String.class, null, value);
  }
}
