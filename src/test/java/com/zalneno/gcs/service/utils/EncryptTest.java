/*
 * Checks that EncoderByMd5 returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits,
 * for both ASCII and Chinese text.
 */
package com.zalneno.gcs.service.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptTest {

    @Test
    public void passwordHashIsLowercaseHexMd5OfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Encrypt.EncoderByMd5("123456"));
        assertEquals("f47bf2fb76cf064228af8ae8b5568eae", Encrypt.EncoderByMd5("密码abc"));
    }
}
