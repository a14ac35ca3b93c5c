package com.britenor.mach.configs.package_set;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the schema's nonNegativeInteger text to and from the Integer of the bound fields.
 */
public class Adapter1 extends XmlAdapter<String, Integer> {

    public Integer unmarshal(String value) {
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public String marshal(Integer value) {
        return value == null ? null : value.toString();
    }
}
