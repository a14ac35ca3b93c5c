package com.britenor.mach.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Messages come from the bundle that the build writes from the @I18NMessage texts. */
class MachLibMessagesTest {

    @Test
    void messageReadByKeyWithItsArgument() {
        assertEquals("Required property com.britenor.mach.tag not specified.",
                MachLib.getMsg(MachLib.MISSING_PROPERTY, "com.britenor.mach.tag"));
    }

    @Test
    void escapedLineBreakInTheTextIsALineBreak() {
        assertEquals("Warning\n", MachLib.getMsg(MachLib.WARNING));
    }
}
