package com.britenor.pam.extend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A coordinate list such as mach_data's -coordinates_list, parsed as the programs parse it. */
class IntegerListParsingTest {

    @Test
    void rangeAndSteppedRange() {
        IntegerList list = new IntegerList();
        assertNull(list.populate("1-3, 15:21:3"));
        assertTrue(list.isNextARange());
        assertArrayEquals(new int[] {1, 3}, list.getNextRange());
        assertEquals(15, list.getNextItem());
        assertEquals(18, list.getNextItem());
        assertEquals(21, list.getNextItem());
        assertTrue(list.isFinished());
    }

    @Test
    void invalidItemIsReported() {
        IntegerList list = new IntegerList();
        assertEquals("Invalid integer value: x\n", list.populate("x"));
        assertFalse(list.populate("1:2:3:4").isEmpty());
    }
}
