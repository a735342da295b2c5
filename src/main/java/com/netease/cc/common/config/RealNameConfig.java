/*
 * Keeps real-name authentication data in its own store: auth info, the last input, adult and auth
 * status codes, a face-detect flag and wallet data. Each getter returns a fixed default when the
 * entry is missing, so readers never receive null from an unset key.
 */
package com.netease.cc.common.config;

import meltefen.CcUtils;

import com.netease.cc.kv.KVBaseConfig;

public class RealNameConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.mobile.realname.configuration";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static String getAuthInfo() {
        return KVBaseConfig.getString(ID, "authInfo", "");
    }

    public static void setAuthInfo(String value) {
        KVBaseConfig.setString(ID, "authInfo", value);
    }

    public static String getAuthLastInputAuthInfo() {
        return KVBaseConfig.getString(ID, "lastInputAuthInfo", "");
    }

    public static void setAuthLastInputAuthInfo(String value) {
        KVBaseConfig.setString(ID, "lastInputAuthInfo", value);
    }

    /**
     * Missing entry reads -1, apart from any status that has been stored, while getAuthStatus
     * falls back to 0.
     */
    public static int getAdultStatus() {
        return KVBaseConfig.getInt(ID, "adultStatus", -1);
    }

    public static void setAdultStatus(int value) {
        KVBaseConfig.setInt(ID, "adultStatus", value);
    }

    public static int getAuthStatus() {
        return KVBaseConfig.getInt(ID, "authStatus", 0);
    }

    public static void setAuthStatus(int value) {
        KVBaseConfig.setInt(ID, "authStatus", value);
    }

    public static boolean getFaceDetectTooMuch() {
        return KVBaseConfig.getBoolean(ID, "faceDetectTooMuch", false);
    }

    /**
     * Written through CcUtils while getFaceDetectTooMuch reads through KVBaseConfig, so both must
     * keep the same ID and key.
     */
    public static void setFaceDetectTooMuch(boolean value) {
        CcUtils.putMmkvBoolean(ID, "faceDetectTooMuch", value);
    }

    public static void setAuthWalletData(String value) {
        KVBaseConfig.setString(ID, "authWalletData", value);
    }

    public static String getAuthWalletData() {
        return KVBaseConfig.getString(ID, "authWalletData", "");
    }

    /**
     * After removal getAuthWalletData returns "" again.
     */
    public static void removeAuthWalletData() {
        KVBaseConfig.remove(ID, "authWalletData");
    }
}
