package com.netease.mpay.config;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Byte helpers of the local stores: object (de)serialisation of record maps, AES with a store's
 * key, and reading an encrypted value from a preference file.
 */
public class Cipher2 {

    public static void copyBytes(byte[] src, int from, int to, byte[] dest, int destOffset) {
        System.arraycopy(src, from, dest, destOffset, to - from);
    }

    public static byte[] encode(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    public static Object decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * Checks every entry against the given types; a wrong entry throws ClassCastException.
     */
    public static <K, V> HashMap<K, V> castMap(HashMap map, Class<K> keyType, Class<V> valueType) {
        if (map == null) {
            return null;
        }
        HashMap<K, V> result = new HashMap<K, V>();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            result.put(keyType.cast(entry.getKey()), valueType.cast(entry.getValue()));
        }
        return result;
    }

    private static byte[] storeKey(String storeKey) {
        return WidgetUtils.md5(String.valueOf(storeKey).getBytes());
    }

    public static byte[] encrypt(byte[] data, Context context, String storeKey) {
        return AesUtils.encrypt(data, storeKey(storeKey));
    }

    public static byte[] decrypt(byte[] data, Context context, String storeKey) {
        return AesUtils.decrypt(data, storeKey(storeKey));
    }

    /**
     * Decrypts a value a store wrote with encrypt(data, context, storeKey); null when it does not
     * decrypt.
     */
    public static byte[] readPreference(byte[] data, Context context, String storeKey) {
        return data == null ? null : decrypt(data, context, storeKey);
    }
}
