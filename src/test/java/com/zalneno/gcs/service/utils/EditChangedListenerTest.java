/*
 * Checks that checkIdCard returns null for a valid 18-character ID number and a non-null result
 * otherwise.
 */
package com.zalneno.gcs.service.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EditChangedListenerTest {

    @Test
    public void idNumberNeedsEighteenCharactersAndTheGbCheckDigit() {
        // A last X stands for check value 10.
        assertNull(EditChangedListener.checkIdCard("11010519491231002X"));
        assertNull(EditChangedListener.checkIdCard("440304199001011233"));
        assertNotNull(EditChangedListener.checkIdCard("440304199001011234"));
        assertNotNull(EditChangedListener.checkIdCard("110105194912310021"));
        // This and the next two lines cover too short, too long, and a letter other than X in last
        // place.
        assertNotNull(EditChangedListener.checkIdCard("4403041990010112"));
        assertNotNull(EditChangedListener.checkIdCard("4403041990010112330"));
        assertNotNull(EditChangedListener.checkIdCard("44030419900101123A"));
    }
}
