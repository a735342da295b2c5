/*
 * Keeps the app's settings as static getters and setters: login details, crash markers, live
 * quality, skin data, agreement and permission flags, a device id and a debug TCP endpoint. Most
 * values are read and written through the inherited KVBaseConfig calls under the store name ID,
 * and each getter supplies the default returned when a key is absent. Boolean setters write
 * through CcUtils.putMmkvBoolean instead, using the same ID and key strings their getters read.
 * The device id sits in a separate store and is created on first use. The debug TCP endpoint lives
 * in SharedPreferences, so those methods need a Context.
 */
package com.netease.cc.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import meltefen.CcUtils;
import meltefen.StringUtil;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.util.UUID;

public class AppConfig extends KVBaseConfig {

    /**
     * Store name passed with every key in this class except the device UUID, which uses its own
     * store name, and the debug TCP values, which use SharedPreferences.
     */
    public static final String ID = "com.netease.ccrecordlivesdk.app.setting";

    public static String TAG = "AppConfig";

    public static String ONLINE_DATA_PREFIX = "online_data_";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static String getUrsUserName() {
        return getString(ID, "urs_username", "");
    }

    public static void setUrsUserName(String value) {
        KVBaseConfig.setString(ID, "urs_username", value);
    }

    public static String getUrsToken() {
        return getString(ID, "ursToken", "");
    }

    public static void setUrsToken(String value) {
        KVBaseConfig.setString(ID, "ursToken", value);
    }

    public static String getUrsLoginPhoneNumber() {
        return getString(ID, "urs_login_phone_number", "");
    }

    public static void setUrsLoginPhoneNumber(String value) {
        KVBaseConfig.setString(ID, "urs_login_phone_number", value);
    }

    /**
     * The caller chooses the fallback value here, unlike the other string getters, which fall back
     * to "".
     */
    public static String getThirdLoginInfo(String def) {
        return getString(ID, "third_login_info", def);
    }

    public static void setThirdLoginInfo(String value) {
        KVBaseConfig.setString(ID, "third_login_info", value);
    }

    public static String getClientIp() {
        return getString(ID, "client_ip", "");
    }

    public static void setClientIp(String value) {
        KVBaseConfig.setString(ID, "client_ip", value);
    }

    public static boolean getCrashLogFlag() {
        return getBoolean(ID, "has_crash_log_flag", false);
    }

    /**
     * Writes the same key that setHasCrashLogFlag writes and both crash-flag getters read, so
     * either pair sees the other's writes.
     */
    public static void setCrashLogFlag(boolean value) {
        CcUtils.putMmkvBoolean(ID, "has_crash_log_flag", value);
    }

    public static String getCrashTime() {
        return getString(ID, "last_crash_time", "");
    }

    public static void setCrashTime(String value) {
        KVBaseConfig.setString(ID, "last_crash_time", value);
    }

    /**
     * Defaults to true, so reporting is on until something stores false.
     */
    public static boolean getOnlineLogReportState() {
        return getBoolean(ID, "online_log_report_switch", true);
    }

    public static void setOnlineLogReportState(boolean state) {
        CcUtils.putMmkvBoolean(ID, "online_log_report_switch", state);
    }

    public static String getSystemGpuRenderer() {
        return getString(ID, "gpu_renderer", "");
    }

    public static void setSystemGpuRenderer(String value) {
        KVBaseConfig.setString(ID, "gpu_renderer", value);
    }

    /**
     * When no quality has been stored, the code that LiveInfoManager currently reports is used, so
     * an unset key yields the manager's current quality rather than a fixed one.
     */
    public static LiveInfoManager.LiveQuality getDefaultLiveQuality() {
        int qualitycode = getInt(ID, "key_default_live_quality", LiveInfoManager.getInstance().getQualityCode());
        return LiveInfoManager.getInstance().qualityFromCode(qualitycode);
    }

    /**
     * Stores the numeric code from qualityToCode, not the enum, so the getter must convert it back
     * with qualityFromCode.
     */
    public static void setDefaultLiveQuality(LiveInfoManager.LiveQuality quality) {
        KVBaseConfig.setInt(ID, "key_default_live_quality", LiveInfoManager.getInstance().qualityToCode(quality));
    }

    /**
     * Each type gets its own key: type 2 reads "skin_info_2", and an unstored type returns "".
     */
    public static String getSkinInfo(int type) {
        return KVBaseConfig.getString(ID, "skin_info_" + type, "");
    }

    public static void setSkinInfo(int type, String value) {
        KVBaseConfig.setString(ID, "skin_info_" + type, value);
    }

    /**
     * 保存用户名、token和登录手机号.
     */
    public static void saveUrsLoginInfo(String userName, String token, int loginType, String loginPhoneNumber) {
        setUrsUserName(userName);
        setUrsToken(token);
        setUrsLoginPhoneNumber(loginPhoneNumber);
        Log.i("LoginInfo_SAVE", "UserConfig saveLoginInfo loginType: " + loginType + " userName: "
                + userName, false);
    }

    /**
     * Removing the key makes the matching getter fall back to its default, which is false for the
     * no-argument overload.
     */
    public static void removeCanLiveForSignAgreement() {
        KVBaseConfig.remove(ID, "key_can_live_for_sign_agreement");
    }

    public static void removeSignedForSignAgreement() {
        KVBaseConfig.remove(ID, "key_signed_for_sign_agreement");
    }

    public static void removeUpgradeForSignAgreement() {
        KVBaseConfig.remove(ID, "key_upgrade_for_sign_agreement");
    }

    public static void setHasCrashLogFlag(boolean value) {
        CcUtils.putMmkvBoolean(ID, "has_crash_log_flag", value);
    }

    public static boolean getHasCrashLogFlag() {
        return KVBaseConfig.getBoolean(ID, "has_crash_log_flag", false);
    }

    public static Boolean getIsUserAgreeAgreement(Boolean def) {
        return KVBaseConfig.getBoolean(ID, "key_is_agree_user_agreement", def);
    }

    public static void setIsUserAgreeAgreement(Boolean value) {
        CcUtils.putMmkvBoolean(ID, "key_is_agree_user_agreement", value);
    }

    public static Boolean getFlymeHasShowMicPermissionTip(Boolean def) {
        return KVBaseConfig.getBoolean(ID, "key_flyme_has_show_mic_permission_tip", def);
    }

    public static void setFlymeHasShowMicPermissionTip(Boolean value) {
        CcUtils.putMmkvBoolean(ID, "key_flyme_has_show_mic_permission_tip", value);
    }

    public static boolean getCanLiveForSignAgreement(boolean def) {
        return KVBaseConfig.getBoolean(ID, "key_can_live_for_sign_agreement", def);
    }

    public static boolean getCanLiveForSignAgreement() {
        return KVBaseConfig.getBoolean(ID, "key_can_live_for_sign_agreement", false);
    }

    public static void setCanLiveForSignAgreement(boolean value) {
        CcUtils.putMmkvBoolean(ID, "key_can_live_for_sign_agreement", value);
    }

    public static boolean getSignedForSignAgreement(boolean def) {
        return KVBaseConfig.getBoolean(ID, "key_signed_for_sign_agreement", def);
    }

    public static boolean getSignedForSignAgreement() {
        return KVBaseConfig.getBoolean(ID, "key_signed_for_sign_agreement", false);
    }

    public static void setSignedForSignAgreement(boolean value) {
        CcUtils.putMmkvBoolean(ID, "key_signed_for_sign_agreement", value);
    }

    public static boolean getUpgradeForSignAgreement(boolean def) {
        return KVBaseConfig.getBoolean(ID, "key_upgrade_for_sign_agreement", def);
    }

    public static boolean getUpgradeForSignAgreement() {
        return KVBaseConfig.getBoolean(ID, "key_upgrade_for_sign_agreement", false);
    }

    public static void setUpgradeForSignAgreement(boolean value) {
        CcUtils.putMmkvBoolean(ID, "key_upgrade_for_sign_agreement", value);
    }

    /**
     * A UUID string has 36 characters with four hyphens; stripping them leaves 32 hex digits, of
     * which the first 15 are kept, e.g. "123e4567-e89b-12d3-..." becomes "123e4567e89b12d".
     */
    public static String getRandomUUID() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "").substring(0, 15);
        return uuid;
    }

    /**
     * Synchronized on the class so two threads cannot both find the key empty, each generate a
     * different id and overwrite one another; the stored value is re-read inside the lock.
     */
    public static synchronized String generateDeviceRandomUUID() {
        String uuid = getString("com.netease.ccgroomsdk.push", "device_UUID", "");
        if (StringUtil.isNotEmptyOrNull(uuid)) {
            return uuid;
        } else {
            uuid = getRandomUUID();
            // Saved under the separate push store, not ID, so clear() leaves the device id in
            // place.
            KVBaseConfig.setString("com.netease.ccgroomsdk.push", "device_UUID", uuid);
            return uuid;
        }
    }

    /**
     * Reads without the lock first and only enters the synchronized generator when nothing is
     * stored yet, so later calls return the saved id without locking.
     */
    public static String getDeviceRandomUUID() {
        String uuid = getString("com.netease.ccgroomsdk.push", "device_UUID", "");
        if (StringUtil.isNullOrEmpty(uuid)) {
            return generateDeviceRandomUUID();
        } else {
            return uuid;
        }
    }

    /**
     * The "3" prefix and the MAC's "1" prefix are added to the same stored id, so both are 16
     * characters and differ only in their first character.
     */
    public static String getDeviceSN() {
        return "3" + getDeviceRandomUUID();
    }

    public static String getDeviceMAC() {
        return "1" + getDeviceRandomUUID();
    }

    /**
     * True only when the stored IP is non-empty, passes StringUtil.isIpAddress and the port is
     * positive; the defaults "" and 0 therefore leave the debug connection off.
     */
    public static boolean isOpenDebugTcpConnect(Context mContext) {
        String connectip = getDebugTcpConnectIp(mContext);
        int connectport = getDebugTcpConnectPort(mContext);
        return StringUtil.isNotEmptyOrNull(connectip) && StringUtil.isIpAddress(connectip) && connectport > 0;
    }

    public static String getDebugTcpConnectIp(Context mContext) {
        // These values are kept in a SharedPreferences file, not in the KV store under ID, so
        // clear() does not reset them.
        SharedPreferences sharedPref = getMultiProcessSharedPref(mContext, "com.netease.cc.app.setting");
        return sharedPref.getString("debugTcpConnectIp", "");
    }

    public static void setDebugTcpConnectIp(Context mContext, String value) {
        SharedPreferences sharedPref = getMultiProcessSharedPref(mContext, "com.netease.cc.app.setting");
        // apply() saves the change asynchronously; a read from another process straight afterwards
        // may not see it yet.
        sharedPref.edit().putString("debugTcpConnectIp", value).apply();
    }

    public static int getDebugTcpConnectPort(Context mContext) {
        SharedPreferences sharedPref = getMultiProcessSharedPref(mContext, "com.netease.cc.app.setting");
        return sharedPref.getInt("debugTcpConnectPort", 0);
    }

    public static void setDebugTcpConnectPort(Context mContext, int value) {
        SharedPreferences sharedPref = getMultiProcessSharedPref(mContext, "com.netease.cc.app.setting");
        sharedPref.edit().putInt("debugTcpConnectPort", value).apply();
    }

    public static String getCcToken() {
        return getString(ID, "key_cc_token", "");
    }

    public static void setCcToken(String token) {
        KVBaseConfig.setString(ID, "key_cc_token", token);
    }

    public static void setCameraPermissionsApplySuccess(boolean succyess) {
        CcUtils.putMmkvBoolean(ID, "camera_permissions_apply_success", succyess);
    }

    public static void setLocationPermissionsApplySuccess(boolean succuess) {
        CcUtils.putMmkvBoolean(ID, "location_permissions_apply_success", succuess);
    }

    public static void setMicPermissionsApplySuccess(boolean succuess) {
        CcUtils.putMmkvBoolean(ID, "mic_permissions_apply_success", succuess);

    }

    public static void setStoragePermissionsApplySuccess(boolean succuess) {
        CcUtils.putMmkvBoolean(ID, "storage_permissions_apply_success", succuess);
    }

    public static void setPhoneStatePermissionsApplySuccess(boolean succuess) {
        CcUtils.putMmkvBoolean(ID, "phone_state_permissions_apply_success", succuess);
    }

    public static void setCalendarPermissionsApplySuccess(boolean succuess) {
        CcUtils.putMmkvBoolean(ID, "calendar_permissions_apply_success", succuess);
    }

    public static boolean getHasCheckFloatWindowPermission() {
        return KVBaseConfig.getBoolean(ID, "has_check_floatwindow_permission", false);
    }

    public static void setHasCheckFloatWindowPermission(boolean check) {
        CcUtils.putMmkvBoolean(ID, "has_check_floatwindow_permission", check);
    }

    /**
     * Records that the read-phone permission was denied with "don't ask again"; defaults to false
     * until set.
     */
    public static boolean getHasRejectReadPhonePermissionNoAgain() {
        return KVBaseConfig.getBoolean(ID, "key_permission_read_phone_denied_no_ask", false);
    }

    public static void setHasRejectReadPhonePermissionNoAgain(boolean remind) {
        CcUtils.putMmkvBoolean(ID, "key_permission_read_phone_denied_no_ask", remind);
    }

    public static boolean getHasRejectStoragePermissionNoAgain() {
        return KVBaseConfig.getBoolean(ID, "key_permission_storage_denied_no_ask", false);
    }

    public static void setHasRejectStoragePermissionNoAgain(boolean remind) {
        CcUtils.putMmkvBoolean(ID, "key_permission_storage_denied_no_ask", remind);
    }

    /**
     * Uses the application context so that an Activity passed in is not the context the
     * preferences are opened on, and adds MODE_MULTI_PROCESS so the file is checked again for
     * changes made by other processes.
     */
    public static SharedPreferences getMultiProcessSharedPref(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
}
