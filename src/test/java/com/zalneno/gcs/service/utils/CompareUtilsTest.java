/*
 * Checks that CompareUtils.compareStr compares dotted versions part by part as numbers, giving -1,
 * 0 or 1.
 */
package com.zalneno.gcs.service.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompareUtilsTest {

    @Test
    public void comparesDottedVersionsPartByPartAsNumbers() {
        assertEquals(-1, CompareUtils.compareStr("1.0.0", "1.0.1"));
        assertEquals(1, CompareUtils.compareStr("2.0", "1.9.9"));
        assertEquals(0, CompareUtils.compareStr("1.2.3", "1.2.3"));
        // The parts compare as numbers, so 2 is less than 10, though "1.2" sorts after "1.10" as
        // text.
        assertEquals(-1, CompareUtils.compareStr("1.2", "1.10"));
        assertEquals(0, CompareUtils.compareStr("1.0", "1"));
        assertEquals(-1, CompareUtils.compareStr("1", "1.0.1"));
    }
}
