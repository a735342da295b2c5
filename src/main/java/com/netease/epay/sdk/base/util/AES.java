/*
 * Encrypts the UTF-8 bytes of the text with the UTF-8 bytes of the key, treating null text as
 * empty. Any failure, such as a null key or one whose byte length AES rejects, is reported under
 * its tag and yields an empty array.
 */
package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the SDK's sensitive fields, with a 16-character key.
 */
public class AES {
    public static byte[] encode(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0111");
            return new byte[0];
        }
    }
}
