package com.netease.mpay.config.model;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.widget.DeviceInfoCache;

import java.util.HashMap;

/**
 * The device as the mpay server registered it: its id, token and signing secret, when it was
 * fetched, and whether the token moved over from the old login store.
 */
public class Device extends ConfigBase {
    public String deviceId;
    public String token;
    public byte[] secret;
    public long timestamp;
    public boolean migrated;
    public byte[] tokenData;
    /** This device's own id (its Android id), sent where the server asks for the device. */
    public String uniqueId;
    public transient Context context;
    public String storeKey;

    public Device(Context context, String storeKey) {
        this.context = context;
        this.storeKey = storeKey;
        this.uniqueId = context != null ? DeviceInfoCache.getAndroidId(context) : null;
    }

    @Override
    public ConfigBase copy() {
        Device ret = (Device) cloneConfig();
        if (ret != null) {
            ret.secret = copyBytes(secret);
            ret.tokenData = copyBytes(tokenData);
        }
        return ret;
    }

    /**
     * A device without an id or token has to be registered again.
     */
    public boolean needsRefresh(Context context) {
        return TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token);
    }

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", deviceId);
        putString(map, "1", token);
        putBytes(map, "2", secret, ListKind.DEFAULT);
        putLong(map, "3", timestamp);
        putBoolean(map, "4", migrated);
        putBytes(map, "5", tokenData, ListKind.DEFAULT);
        putString(map, "6", uniqueId);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        deviceId = getString(map, "0");
        token = getString(map, "1");
        secret = getBytes(map, "2");
        timestamp = getLong(map, "3", 0L);
        migrated = getBoolean(map, "4");
        tokenData = getBytes(map, "5");
        if (getString(map, "6") != null) {
            uniqueId = getString(map, "6");
        }
    }
}
