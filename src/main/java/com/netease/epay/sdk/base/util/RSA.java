/*
 * Encrypts a string for the server with RSA. The Base64 X.509 public key is decoded into a
 * PublicKey, the text's UTF-8 bytes are encrypted with PKCS#1 v1.5 padding, and the result is
 * returned as unwrapped Base64.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts for the server with its RSA public key (Base64 X.509), giving Base64.
 */
public class RSA {
    public static String encode(String publicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is reported here and the caller gets null instead of an exception, for
            // example bad key text, a null text, or text too long for one RSA block.
            ExceptionUtil.handleException(e, "EP0110");
            return null;
        }
    }
}
