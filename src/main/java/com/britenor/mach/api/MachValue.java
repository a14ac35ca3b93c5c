/*
 * Wraps one value together with where it came from, its unit and its attributes. A value holds at
 * most one payload: a Double, a String or an arbitrary Object. The nested Builder enforces that
 * limit. When both a Double and a unit are given, the private constructor also stores a second
 * number, the result of MachLib.convert called with the unit's coherent unit, the unit and the
 * Double. Equality uses the source and the payload, and hashing uses the payload alone; unit and
 * attributes are ignored by both.
 */
package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class is an asset to avoid working with primitives and storing additional data per value.
 */
@SuppressWarnings("WeakerAccess")
@I18NResourceBundle(baseName = "MachBundle")
public class MachValue {

    @I18NMessage("MachValue.build: Building a value object with no or multiple values.")
    public final static String WRONG_VALUES = "MachValue.wrongNumberOfValues";

    private MachValueSources.MachValueSource valueSource;
    private Double doubleValue;
    private Double valueInCoherentUnits;
    private Object objectValue;
    private String stringValue;
    private MachUnit unit;
    private MachAttributes attributes;

    private MachValue(final MachValueSources.MachValueSource valueSource, final Double doubleValue,
                      final Object objectValue, final String stringValue, final MachUnit unit,
                      final MachAttributes attributes) {
        this.valueSource = valueSource;

        this.doubleValue = doubleValue;
        this.objectValue = objectValue;
        this.stringValue = stringValue;
        this.unit = unit;
        this.attributes = attributes;

        // valueInCoherentUnits stays null for string, object or empty values and for a number
        // without a unit, so callers must check it for null.
        if ((doubleValue != null) && (unit != null)) {
            valueInCoherentUnits = MachLib.convert(unit.getQuantityType().getCoherentUnit(), unit, this.doubleValue);
        }
    }

    public static class Builder {
        private MachValueSources.MachValueSource valueSource;
        private Double doubleValue;
        private Object objectValue;
        private String stringValue;
        private MachUnit unit;
        private MachAttributes attributes;

        public Builder() {
        }

        public Builder setValueSource(final MachValueSources.MachValueSource valueSource) {
            this.valueSource = valueSource;
            return this;
        }

        public Builder setDoubleValue(final Double doubleValue) {
            this.doubleValue = doubleValue;
            return this;
        }

        public Builder setObjectValue(final Object objectValue) {
            this.objectValue = objectValue;
            return this;
        }

        public Builder setStringValue(final String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        public Builder setUnit(final MachUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder setAttributes(final MachAttributes attributes) {
            this.attributes = attributes;
            return this;
        }

        public MachValue build() {
            // This check runs only when the JVM has assertions enabled; otherwise a null source
            // passes through to the new value.
            assert (valueSource != null);
            int count = 0;

            if (doubleValue != null) {
                count++;
            }
            if (stringValue != null) {
                count++;
            }
            if (objectValue != null) {
                count++;
            }
            // Zero payloads are accepted and produce an empty value; only two or three set
            // payloads throw. For example, setDoubleValue(2.0) plus setStringValue("x") gives a
            // count of 2 and fails.
            if (count > 1) {
                throw new MachRuntimeException(MachLib.getMsg(WRONG_VALUES));
            }

            return new MachValue(valueSource, doubleValue, objectValue, stringValue, unit, attributes);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MachValue)) {
            return false;
        }

        final MachValue mv = ((MachValue) o);
        // Sources compare by identity, so a source made with new MachValueSource using the same
        // name as a constant still counts as a different source.
        if (valueSource != mv.valueSource) {
            return false;
        } else if ((doubleValue != null) && (mv.doubleValue != null)) {
            return doubleValue.equals(mv.doubleValue);
        } else if ((stringValue != null) && (mv.stringValue != null)) {
            return stringValue.equals(mv.stringValue);
        } else if ((objectValue != null) && (mv.objectValue != null)) {
            return objectValue.equals(mv.objectValue);
        } else {
            // This branch is reached only when no payload kind is set on both sides, and it
            // returns true only when both values are empty.
            return ((doubleValue == null) && (mv.doubleValue == null)) &&
                    ((stringValue == null) && (mv.stringValue == null)) &&
                    ((objectValue == null) && (mv.objectValue == null));
        }
    }

    @Override
    public int hashCode() {
        // Uses the same payload order as equals and leaves out the source, unit and attributes, so
        // equal values always hash alike. Every empty value hashes to 1000.
        if (doubleValue != null) {
            return doubleValue.hashCode();
        } else if (stringValue != null) {
            return stringValue.hashCode();
        } else if (objectValue != null) {
            return objectValue.hashCode();
        } else {
            return 1000;
        }
    }

    @Override
    public String toString() {
        return "MachValue(valueSource=" + getValueSource() + ", doubleValue=" + getDoubleValue() + ", valueInCoherentUnits=" + getValueInCoherentUnits() + ", objectValue=" + getObjectValue() + ", stringValue=" + getStringValue() + ", unit=" + getUnit() + ", attributes=" + getAttributes() + ")";
    }

    public MachValueSources.MachValueSource getValueSource() {
        return valueSource;
    }

    /**
     * Changing the source after construction changes what equals returns but not the hash code.
     */
    public void setValueSource(final MachValueSources.MachValueSource valueSource) {
        this.valueSource = valueSource;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public Double getValueInCoherentUnits() {
        return valueInCoherentUnits;
    }

    public Object getObjectValue() {
        return objectValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public MachUnit getUnit() {
        return unit;
    }

    public MachAttributes getAttributes() {
        return attributes;
    }
}
