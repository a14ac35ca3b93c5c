package com.britenor.mach.impl.overrides;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the schema's dateTime text to and from the Calendar of the bound fields.
 */
public class Adapter1 extends XmlAdapter<String, Calendar> {

    public Calendar unmarshal(String value) {
        return value == null ? null : DatatypeConverter.parseDateTime(value.trim());
    }

    public String marshal(Calendar value) {
        return value == null ? null : DatatypeConverter.printDateTime(value);
    }
}
