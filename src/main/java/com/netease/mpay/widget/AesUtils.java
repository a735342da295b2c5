package com.netease.mpay.widget;

import com.netease.mpay.Logger2;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for request params and local stores. A key of 16, 24 or 32 bytes is
 * used as it is; any other key is first reduced to its MD5. Failures give null.
 */
public class AesUtils {

    private static byte[] normalizeKey(byte[] key) {
        if (key.length == 16 || key.length == 24 || key.length == 32) {
            return key;
        }
        return WidgetUtils.md5(key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(normalizeKey(key), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] encrypt(byte[] data, String key) {
        return encrypt(data, key == null ? null : key.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return decrypt(data, key == null ? null : key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The data an image file carries after the image (see BitmapImageWriter.encode), or null when
     * it carries none.
     */
    public static byte[] decode(byte[] file) {
        if (file == null || file.length < 4) {
            return null;
        }
        int end = file.length - 4;
        int n = ((file[end] & 0xff) << 24) | ((file[end + 1] & 0xff) << 16) | ((file[end + 2] & 0xff) << 8) | (file[end + 3] & 0xff);
        if (n <= 0 || n > end) {
            return null;
        }
        byte[] data = new byte[n];
        System.arraycopy(file, end - n, data, 0, n);
        return data;
    }
}
