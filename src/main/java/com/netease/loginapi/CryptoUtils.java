/*
 * Wraps javax.crypto for the SDK's symmetric encryption. generateAesKey makes a random 128-bit key
 * and returns it as lowercase hex. encrypt and decrypt take that hex key, turn it back into raw
 * bytes with hexToBytes, and run a Cipher whose transformation and key algorithm come from
 * NELoginJni.getConsts. Ciphertext travels as hex through bytesToHex, so decrypt expects encrypt's
 * output made with the same key. aesEncryptCbc stands apart: it uses the key string's UTF-8 bytes
 * directly and returns raw bytes. Every method is static and keeps no state.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.Trace;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 *      提供加密/解密的方法
 * </p>
 */
@SuppressWarnings("unused")
public class CryptoUtils {

    /**
     * <p>
     *      新建一个128位密钥，以十六进制字符串返回
     * </p>
     * @param ifException 出错时的返回值
     * @return hex encoded secret key
     */
    public static String generateAesKey(String ifException) {

        try {

            // The algorithm name is the same constant that encrypt and decrypt pass to
            // SecretKeySpec, so a key made here fits both.
            final KeyGenerator kgen = KeyGenerator.getInstance(NELoginJni.getConsts (4));
            // 128 bits gives 16 key bytes, which bytesToHex turns into a 32-character string.
            kgen.init(128);
            //  Generate Key
            SecretKey skey = kgen.generateKey();
            byte[] bytes = skey.getEncoded();
            return bytesToHex(bytes);
        } catch (Exception e) {

            Trace.pStack(CryptoUtils.class, e);
        }
        // Reached only when key generation threw, so the caller chooses the fallback value.
        return ifException;
    }

    /**
     * <p>
     *      使用十六进制密钥对数据进行加密，返回十六进制字符串
     * </p>
     * @param content .
     * @param password .
     * @return .
     */
    public static String encrypt(String content, String password) throws SdkRuntimeException {

        // A null or empty key fails at once with code EK0, before any cipher work.
        if (TextUtils.isEmpty(password)) throw new SdkRuntimeException("EK0");
        try {

            Cipher cipher = Cipher.getInstance(NELoginJni.getConsts (5));
            SecretKeySpec keySpecification = new SecretKeySpec(hexToBytes(password), NELoginJni.getConsts (4));
            cipher.init(Cipher.ENCRYPT_MODE, keySpecification);
            byte[] cipherBytes = cipher.doFinal(content.getBytes());
            return bytesToHex(cipherBytes);
        } catch (Exception e) {

            Trace.p(CryptoUtils.class, Trace.simpleStackTrace(e));
            // Any key or cipher failure, including a malformed hex key, is logged and rethrown
            // wrapped in SdkRuntimeException.
            throw new SdkRuntimeException(e);
        }
    }

    /**
     * <p>
     *     16字节AES密钥加密算法
     * </p>
     * @param text .
     * @param aesKeyString .
     * @param ivStr 初始向量
     * @return 密文，密钥为空或长度不是16时返回null
     * @throws Exception 加密失败
     */
    public static byte[] aesEncryptCbc(String text, String aesKeyString, String ivStr) throws Exception {
        if (aesKeyString == null) {
            return null;
        }

        // Retrieve a 16-byte AES key
        if (aesKeyString.length() != 16) {
            // A wrong-length key gives null instead of an exception. 16 single-byte characters
            // give a 16-byte AES-128 key.
            return null;
        }
        byte[] raw = aesKeyString.getBytes (StandardCharsets.UTF_8);
        SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV string's bytes must be 16 long, the AES block size, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec (ivStr.getBytes()));

        return cipher.doFinal(text.getBytes());

    }

    /**
     * <p>
     *     hex string to byte array
     * </p>
     * @param s .
     * @return .
     */
    public static byte[] hexToBytes(String s) {

        // Each byte takes two hex digits, and an odd trailing digit is dropped. For example,
        // "0aff" gives len 2.
        int len = s.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {

            // "ff" parses to 255, and byteValue keeps the low 8 bits, giving -1. A non-hex pair
            // throws NumberFormatException.
            b[i] = Integer.valueOf(s.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return b;
    }

    /**
     * <p>
     *      使用十六进制密钥对十六进制密文进行解密
     * </p>
     * @param content .
     * @param password .
     * @return .
     */
    public static String decrypt(String content, String password) throws WrappedRuntimeException {

        // Same empty-key guard as encrypt, with code DK0.
        if (TextUtils.isEmpty(password)) throw new SdkRuntimeException("DK0");
        try {

            byte[] encryptedBytes = hexToBytes(content);
            Cipher cipher = Cipher.getInstance(NELoginJni.getConsts (5));
            SecretKeySpec keySpecification = new SecretKeySpec(hexToBytes(password), NELoginJni.getConsts (4));
            cipher.init(Cipher.DECRYPT_MODE, keySpecification);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {

            Trace.p(CryptoUtils.class, Trace.simpleStackTrace(e));
            // Failures such as a wrong key or bad padding are logged and rethrown as
            // WrappedRuntimeException.
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * <p>
     *      byte array to string
     * </p>
     * @param bytes .
     * @return .
     */
    public static String bytesToHex(byte[] bytes) {

        // A null array yields an empty string instead of throwing.
        if (bytes == null) return "";
        final String HEX_CHARS = "0123456789abcdef";
        final StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {

            // Masking before the shift avoids sign extension. Byte -1 (0xFF) gives index 15 for
            // both nibbles, so it prints as "ff".
            hex.append(HEX_CHARS.charAt((b & 0xF0) >> 4)).append(HEX_CHARS.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

}
