/*
 * Stores each value of a product as a string under a fixed key, either in a preferences file or,
 * when built without a context, in an in-memory map that is lost with the object. Reads of unknown
 * keys give "" and writes turn null into "", so the string getters never return null. The privacy
 * level lives only in its field and is not stored. The class also reads device facts: SIM
 * operator, screen size, a local IPv4 address and a random id per install.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.privacy.PrivacyLevel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * One product's login state: the id and key the service gave this install, and the current
 * login (account type, user name, token). Kept in the app's preferences when there is a context.
 */
public class NEConfig {
    public static final String SDK_VERSION = "4.1.0";
    public static boolean SDK_DEBUG = false;
    private static boolean allowMultipleSignatures;
    private static boolean useIpv6;

    private final String product;
    private final SharedPreferences prefs;
    private final java.util.Map<String, String> values = new java.util.HashMap<>();
    /**
     * Starts as STRICT for each new instance and is never persisted.
     */
    private PrivacyLevel privacyLevel = PrivacyLevel.STRICT;

    NEConfig(String product, Context context) {
        this.product = product;
        this.prefs = context == null ? null : context.getSharedPreferences("urs_" + product, Context.MODE_PRIVATE);
    }

    public static boolean isAllowMultipleSignatures() {
        return allowMultipleSignatures;
    }

    public static boolean isUseIpv6() {
        return useIpv6;
    }

    /**
     * Synchronized like put, so the HashMap, which is not thread-safe, is not read while being
     * written.
     */
    private synchronized String get(String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        String v = values.get(key);
        return v == null ? "" : v;
    }

    private synchronized void put(String key, String value) {
        if (prefs != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString(key, value == null ? "" : value).apply();
        } else {
            values.put(key, value == null ? "" : value);
        }
    }

    public String getProduct() {
        return product;
    }

    /** This install's id at the service (empty until the SDK initialised it). */
    public String getId() {
        return get("id");
    }

    public String getAppId() {
        // Same stored value as getId.
        return getId();
    }

    public void setId(String id) {
        put("id", id);
    }

    /** The key the service gave this install, hex. */
    public String getKey() {
        return get("key");
    }

    public void setKey(String key) {
        put("key", key);
    }

    public String getToken() {
        return get("token");
    }

    public void setToken(String token) {
        put("token", token);
    }

    public String getUserName() {
        return get("username");
    }

    public void setUserName(String userName) {
        put("username", userName);
    }

    public void setSSN(String ssn) {
        put("ssn", ssn);
    }

    public void setAccountType(LoginOptions.AccountType type) {
        // Stored as the enum constant's name, or "" for null.
        put("account_type", type == null ? "" : type.name());
    }

    /**
     * Clears only the login; id, key and device id stay, so the install stays registered.
     */
    public void clearLoginData() {
        setToken("");
        setUserName("");
        setSSN("");
        setAccountType(null);
    }

    /** Whether the key is known to be valid (false after the service said it expired). */
    public void saveSecretValue(boolean valid) {
        // Kept as the text "true" or "false".
        put("secret_valid", String.valueOf(valid));
    }

    public PrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(PrivacyLevel level) {
        privacyLevel = level;
    }

    public String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when the device has no telephony service.
        return tm == null ? "" : tm.getSimOperatorName();
    }

    public String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels, for example "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** The device's IPv4 address on its network, or "". */
    public String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address in interface enumeration order is
                    // returned; any failure gives "".
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /** An id for this install, made once. */
    public String getDeviceId() {
        String id = get("device_id");
        // Made on first use and stored, so later calls return the same UUID; without preferences
        // it lasts only as long as this object.
        if (TextUtils.isEmpty(id)) {
            id = java.util.UUID.randomUUID().toString();
            put("device_id", id);
        }
        return id;
    }
}
