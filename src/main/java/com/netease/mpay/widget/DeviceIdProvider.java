/*
 * Derives a device identifier. It reads the Android ID from DeviceInfoCache and falls back to the
 * cached serial when that ID is empty or equals one rejected constant. It then appends Build.MODEL
 * and returns the SHA-1 of the result as hex, or an empty string when no source yields a value or
 * the digest fails.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DeviceIdProvider {
    public DeviceIdProvider() {}

    private String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @param data 需要摘要的内容
     * @return 十六进制摘要字符串
     */
    private String sha1Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] secBytes = digest.digest(data.getBytes("UTF-8"));
            // Signum 1 makes the digest read as a positive number, and toString(16) drops leading
            // zero digits, so the hex can be shorter than 40 characters.
            BigInteger bigInt = new BigInteger(1, secBytes);
            return bigInt.toString(16);
        } catch (Exception e) {
            return null;
        }
    }

    private String getFallbackDeviceId(Context context) {
        String deviceId = DeviceInfoCache.getSerial(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return "";
    }

    public String getDeviceId(Context context) {
        String deviceId = DeviceInfoCache.getAndroidId(context);
        if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equalsIgnoreCase(deviceId)) {
            deviceId = getFallbackDeviceId(context); //取不到或取到无效值时，使用备选方案
        }
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        String result = this.sha1Hex(deviceId + this.getDeviceModel());
        if (result == null) {
            return "";
        }
        return result;
    }
}
