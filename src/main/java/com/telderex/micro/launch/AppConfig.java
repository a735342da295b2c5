/*
 * Holds launch settings read from JSON keys named in @SerializedName annotations, including nested
 * user groups, an upgrade package and an appointment toggle, and exposes them through getters and
 * setters. getRealValue works apart from the mapped fields: it unwraps a response envelope,
 * accepts the body only when ret.code is 0, and pulls one typed value out by key.
 */
package com.telderex.micro.launch;

import com.google.gson.annotations.SerializedName;
import com.telderex.entity.GameApk;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    @Deprecated
    private boolean mIsShowProgress;
    @Deprecated
    private boolean mIsShowInstall;
    @SerializedName("native_input")
    private boolean mNativeInputEnable;
    @SerializedName("gameName")
    private String mGameName;
    @SerializedName("orientation")
    private String mOrientation;
    /**
     * game_res maps to GameApk; a missing key leaves this and the other object fields null, so
     * callers must check before use.
     */
    @SerializedName("game_res")
    private GameApk mGameApk;
    @SerializedName("upgrade")
    private UpgradeVersion mUpgradeVersion;
    /**
     * The getter hands back this same list, so edits made through it change this config.
     */
    @SerializedName("userGroup")
    private List<UserGroup> mUserGroups;
    @SerializedName("appointment")
    private Appointment mAppointment;

    public boolean isShowProgress() {
        return mIsShowProgress;
    }

    public boolean isShowInstall() {
        return mIsShowInstall;
    }

    public boolean isNativeInputEnable() {
        return mNativeInputEnable;
    }

    public void setNativeInputEnable(boolean nativeInputEnable) {
        this.mNativeInputEnable = nativeInputEnable;
    }

    public GameApk getGameApk() {
        return mGameApk;
    }

    public void setGameApk(GameApk gameApk) {
        this.mGameApk = gameApk;
    }

    public UpgradeVersion getUpgradeVersion() {
        return mUpgradeVersion;
    }

    public void setUpgradeVersion(UpgradeVersion upgradeVersion) {
        this.mUpgradeVersion = upgradeVersion;
    }

    public List<UserGroup> getUserGroups() {
        return mUserGroups;
    }

    public void setUserGroups(List<UserGroup> userGroups) {
        this.mUserGroups = userGroups;
    }

    public String getGameName() {
        return mGameName;
    }

    public void setGameName(String gameName) {
        this.mGameName = gameName;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

    public void setAppointment(Appointment appointment) {
        this.mAppointment = appointment;
    }

    public Appointment getAppointment() {
        return mAppointment;
    }

    @Override
    public String toString() {
        return "AppConfig{" +
                "mIsShowProgress=" + mIsShowProgress +
                ", mIsShowInstall=" + mIsShowInstall +
                ", mGameName='" + mGameName + '\'' +
                ", mNativeInputEnable=" + mNativeInputEnable +
                ", mOrientation='" + mOrientation + '\'' +
                ", mGameApk=" + mGameApk +
                ", mUpgradeVersion=" + mUpgradeVersion +
                ", mUserGroups=" + mUserGroups +
                ", mAppointment=" + mAppointment +
                '}';
    }

    /**
     * One user group entry with an id, a uuid rule string and two config URLs; JSON key featureURL
     * fills featureConfigUrl and sdkConfigURL fills sdkConfigUrl.
     */
    public static class UserGroup {
        @SerializedName("groupID")
        private int groupID;
        @SerializedName("uuidRule")
        private String uuidRule;
        @SerializedName("featureURL")
        private String featureConfigUrl;
        @SerializedName("sdkConfigURL")
        private String sdkConfigUrl;


        public int getGroupID() {
            return groupID;
        }

        public void setGroupID(int groupID) {
            this.groupID = groupID;
        }

        public String getUuidRule() {
            return uuidRule;
        }

        public void setUuidRule(String uuidRule) {
            this.uuidRule = uuidRule;
        }

        public String getFeatureConfigUrl() {
            return featureConfigUrl;
        }

        public void setFeatureConfigUrl(String featureConfigUrl) {
            this.featureConfigUrl = featureConfigUrl;
        }

        public String getSdkConfigUrl() {
            return sdkConfigUrl;
        }

        public void setSdkConfigUrl(String sdkConfigUrl) {
            this.sdkConfigUrl = sdkConfigUrl;
        }

        @Override
        public String toString() {
            return "UserGroup{" +
                    "groupID=" + groupID +
                    ", uuidRule='" + uuidRule + '\'' +
                    ", featureConfigUrl='" + featureConfigUrl + '\'' +
                    ", sdkConfigUrl='" + sdkConfigUrl + '\'' +
                    '}';
        }
    }

    /**
     * JSON keys here differ from the field names: mPkgVersion fills mVersionCode, mPkgDownloadURL
     * fills mUrl and mPkgMd5 fills md5.
     */
    public static class UpgradeVersion {
        @SerializedName("mPkgVersion")
        private int mVersionCode;
        @SerializedName("mPkgDownloadURL")
        private String mUrl;
        @SerializedName("mPkgMd5")
        private String md5;
        @SerializedName("isForceUp")
        private boolean isForceUp;

        /**
         * Private, so code outside AppConfig cannot construct an UpgradeVersion directly and must
         * get one already built.
         */
        private UpgradeVersion(int versionCode, String url, String md5, boolean isForceUp) {
            this.mVersionCode = versionCode;
            this.mUrl = url;
            this.md5 = md5;
            this.isForceUp = isForceUp;
        }

        public int getVersionCode() {
            return mVersionCode;
        }

        public void setVersionCode(int versionCode) {
            this.mVersionCode = versionCode;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public boolean isForceUp() {
            return isForceUp;
        }

        public void setForceUp(boolean forceUp) {
            isForceUp = forceUp;
        }

        @Override
        public String toString() {
            return "UpgradeVersion{" +
                    "mVersionCode=" + mVersionCode +
                    ", mUrl='" + mUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", isForceUp=" + isForceUp +
                    '}';
        }
    }

    /**
     * Pairs an on/off toggle with a url string that is stored as given, with no check that it
     * parses.
     */
    public static class Appointment {

        @SerializedName("toggle")
        private boolean toggle;
        @SerializedName("url")
        private String url;

        public boolean isToggle() {
            return toggle;
        }

        public void setToggle(boolean toggle) {
            this.toggle = toggle;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Appointment{" +
                    "toggle=" + toggle +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Returns null on every failure path instead of throwing a checked exception, so null can mean
     * malformed JSON, an absent or nonzero ret.code, no body, or no value under key.
     */
    public static <T> T getRealValue(String data, String key, Class<T> clazz) {

        T result = null;
        try {
            // A malformed data string throws JSONException here; the catch below prints its stack
            // trace and the method returns null.
            JSONObject jsonObject = new JSONObject(data);
            JSONObject ret = jsonObject.optJSONObject("ret");
            // optInt falls back to -1 when code is absent or not convertible to a number, so a
            // missing code counts as failure. Example: {"ret":{"code":0},"body":{"gameName":"g"}}
            // with key gameName and String.class yields "g"; the same data with code 1 yields
            // null.
            if (ret != null && ret.optInt("code", -1) == 0) {
                JSONObject body = jsonObject.optJSONObject("body");
                if (body != null) {
                    // opt returns null for an absent key and cast passes null through; a value of
                    // another type makes cast throw ClassCastException, which the JSONException
                    // catch does not handle.
                    result = clazz.cast(body.opt(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
