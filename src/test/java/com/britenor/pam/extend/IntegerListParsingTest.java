package com.britenor.pam.extend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** A coordinate list such as mach_data's -coordinates_list, parsed as the programs parse it. */
class IntegerListParsingTest {

    @Test
    void invalidItemIsReported() {
        IntegerList list = new IntegerList();
        assertEquals("Invalid integer value: x\n", list.populate("x"));
        assertFalse(list.populate("1:2:3:4").isEmpty());
    }
}
