/*
 * Checks that DecimalUtils.format2Decimal gives two decimals with a dot and no grouping, even
 * under a German default locale.
 */
package com.zalneno.gcs.service.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class DecimalUtilsTest {

    @Test
    public void twoDecimalsWithDotAndNoGroupingInAnyLocale() {
        Locale saved = Locale.getDefault();
        // Default-locale formatting in German would write a comma decimal and dot grouping.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1234567.50", DecimalUtils.format2Decimal(1234567.5));
            assertEquals("0.10", DecimalUtils.format2Decimal(0.1));
            assertEquals("3.00", DecimalUtils.format2Decimal(3));
        } finally {
            // Restored so that later tests in this JVM keep their locale.
            Locale.setDefault(saved);
        }
    }
}
