package com.telderex.analytics.utils;

import android.os.Build;
import android.provider.Settings;

import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.analytics.report.DeviceInfo;

public class DeviceUtils {

    /**
     * The device's ANDROID_ID with its brand and system, or null before the SDK has a context.
     */
    public static DeviceInfo getDeviceInfo() {
        if (YiKeUtil.sContext == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(YiKeUtil.sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceInfo(androidId, Build.BRAND, Build.MODEL, "Android", Build.VERSION.RELEASE);
    }
}
