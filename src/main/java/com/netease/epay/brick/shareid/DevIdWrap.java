package com.netease.epay.brick.shareid;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import java.util.UUID;

/**
 * The device's id shared by the wallet's modules: made once and kept in the app's preferences, and
 * replaced when the server matches the device to an id it already knows.
 */
public class DevIdWrap {
    private static final String KEY = "epay_shared_dev_uuid";

    public static synchronized String getUUID(Context context) {
        String id = BaseData.deviceId;
        if (id == null && context != null) {
            id = SharedPreferencesUtil.readString(context, KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                SharedPreferencesUtil.writeString(context, KEY, id);
            }
        }
        BaseData.deviceId = id;
        return id;
    }

    public static synchronized void refreshUUID(Context context, String id) {
        BaseData.deviceId = id;
        if (context != null) {
            SharedPreferencesUtil.writeString(context, KEY, id);
        }
    }

    public static String getUuidMd5V2(Context context) {
        String id = getUUID(context);
        return id == null ? null : DigestUtil.getMD5(id);
    }
}
