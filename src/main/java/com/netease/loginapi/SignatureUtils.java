/*
 * Turns the app signature digest returned by the native NELoginJni call into an uppercase hex
 * string. It throws a runtime URSException when the call returns an error code or nothing usable.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.NELoginJni;

public class SignatureUtils {

    public static byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    public static String getSignatureMd5(Context context) {
        Object result = NELoginJni.getSignatureMd5Bytes(
                context.getApplicationContext(), NEConfig.isAllowMultipleSignatures());
        if (result != null) {
            Class<?> retClass = result.getClass();
            if (retClass.isArray()) {
                byte[] bytes = (byte[]) result;
                byte[] hex = new byte[bytes.length * 2];
                int k = 0;
                // each byte gives its high nibble, then its low nibble
                for (int i = 0; i < bytes.length; i++) {
                    // Byte 0x3C gives '3' then 'C'; byte -1 shifts to -1, and masking with 0xF
                    // turns that into index 15, 'F'.
                    hex[k++] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
                    hex[k++] = HEX_DIGITS[(bytes[i]) & 0xF];
                }

                return new String(hex);
            } else if (result instanceof Integer) {
                throw URSException.ofRuntime(
                        (Integer) result, "Get signature failed:" + result);
            }
        }

        throw URSException.ofRuntime(-16, "Signature result is null");
    }
}
