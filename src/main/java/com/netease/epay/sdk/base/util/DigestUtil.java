package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.model.CustomerDataBus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of what the SDK must not send in plain text: a password goes as the MD5 of the
 * session's factor and the password.
 */
public class DigestUtil {
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMd5WithSecret(String text, String secret) {
        return getMD5(secret + text);
    }

    /** A password as the server checks it for this session. */
    public static String encode(String pwd, CustomerDataBus bus) {
        return getMd5WithSecret(pwd, LogicUtil.getFactor(bus));
    }

    /** The session's AES key: the first 16 hex digits of the MD5 of its factor. */
    public static String getAesKey(CustomerDataBus bus) {
        return getMD5(LogicUtil.getFactor(bus)).substring(0, 16);
    }

    /** Base64 of the AES encryption of the text with the session's key. */
    public static String aesEncode(String text, CustomerDataBus bus) {
        return SdkBase64.encode(AES.encode(text, getAesKey(bus)));
    }
}
