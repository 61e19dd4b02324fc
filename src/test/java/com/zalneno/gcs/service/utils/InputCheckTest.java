/*
 * Checks, under Robolectric, that InputCheck returns true without a toast for a valid phone number
 * or email, and false with a Chinese error toast otherwise; ShadowToast reads the toast back.
 */
package com.zalneno.gcs.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputCheckTest {

    /**
     * Robolectric's application supplies the Context the checks use to show toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(InputCheck.checkPhone(context, "13800138000"));
        // Null means no toast has been shown, so a valid number raises none.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(InputCheck.checkPhone(context, "1380013800"));
        assertFalse(InputCheck.checkPhone(context, "23800138000"));
        assertFalse(InputCheck.checkPhone(context, "1380013800a"));
        // Only the latest toast is read, so this checks the message of the last failed call.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailIsAPlainAddress() {
        assertTrue(InputCheck.checkEmail(context, "li.ming+work@example.com.cn"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(InputCheck.checkEmail(context, "li.ming@example"));
        assertFalse(InputCheck.checkEmail(context, "li ming@example.com"));
        assertFalse(InputCheck.checkEmail(context, "@example.com"));
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
    }
}
