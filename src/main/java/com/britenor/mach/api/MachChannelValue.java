package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Represents a keyword-value pair where the keyword represents an instrument channel.
 * This object is the atomic element for collecting 
 * a set of channel attribute values for a unique measurement.
 * 
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachChannelValue extends MachKeywordValue {
    /**
     * The first argument is the parent's text, which already lists the uncertainty. The two
     * uncertainty values therefore appear twice in the result.
     */
    @I18NMessage("MachChannelValue({0}, uncertainSet={1}, uncertainty={2})")
    public final static String TO_STRING = "MachChannelValue.toString";

    /**
     * Constructs a <tt>MachChannelValue</tt> object with the specified 
     * keyword and value elements.
     * @param keyword the keyword specified for the measurement.
     * @param value the value for the keyword
     */
    public MachChannelValue(MachKeyword keyword, MachValue value) {
        super(keyword, value);
    }

    /**
     * Returns a <tt>String</tt> representation of this <tt>MachChannelValue</tt> object.
     */
    @Override
    public String toString() {
        return MachLib.getMsg(TO_STRING, super.toString(), isUncertaintySet(), getUncertainty());
    }

}
