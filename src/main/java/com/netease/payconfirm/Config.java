/*
 * Process-wide singleton holding the pay-confirm session: game and device identity, the push token
 * and the account list. init fills it once from an Activity and loads the persisted token and
 * accounts. The token and account setters write back through AccountStore only when the value
 * really changed, and each returns whether it did.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.payconfirm.appstate.AppInfo;
import com.netease.payconfirm.store.AccountStore;
import com.netease.payconfirm.widget.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class Config {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Config instance;

    /**
     * Static, so the flag belongs to the class rather than to any instance; setDebugMode also
     * switches Logger2.
     */
    private static boolean debugMode = false;

    private String gameId;
    private String deviceId;
    private String mpaySdkVersion;
    private String ngToken;

    private AppInfo appInfo;
    private boolean initialized;
    private boolean ngPushEnabled = true;

    private List<String> accountList = new ArrayList<>();

    private boolean notifyGameMode = false;

    /**
     * 更改服务器url（针对多域名）
     */
    public static void changeServerUrl(String hostUrl) {
        Logger2.debug(String.format("Enter changeServerUrl, hostUrl = %s", hostUrl));
        // Writes the static host field directly; the value is neither stored in Config nor
        // checked.
        ApiHost.hostUrl = hostUrl;
    }

    public static Config getInstance() {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    private Config() {
    }

    public List<String> getAccountList() {
        return accountList;
    }

    public Context getAppContext() {
        // Returns null before init, so setters that persist through AccountStore pass a null
        // context until then.
        if (!initialized) {
            return null;
        }
        return appInfo.context;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getMpaySdkVersion() {
        return mpaySdkVersion;
    }

    public String getNgToken() {
        return ngToken;
    }

    public void init(Activity activity, String gameId, String deviceId, String mpaySdkVersion) {
        // Only the first call takes effect. Later calls, including those from ConfirmApi.init
        // after a reset, keep the first gameId, deviceId and version.
        if (initialized) {
            return;
        }
        // Set before appInfo so that getAppContext, which checks this flag, works for the two
        // loads below.
        initialized = true;
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.mpaySdkVersion = mpaySdkVersion;
        this.appInfo = new AppInfo(activity);
        ngToken = AccountStore.getInstance().getNgToken(getAppContext());
        accountList = AccountStore.getInstance().getAccountList(getAppContext());
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isNgPushEnabled() {
        return ngPushEnabled;
    }

    public boolean isNotifyGameMode() {
        return notifyGameMode;
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(gameId) &&
                !TextUtils.isEmpty(deviceId) &&
                !TextUtils.isEmpty(mpaySdkVersion);
    }

    public boolean setAccountList(List<String> accountList) {
        if (accountList == null) {
            return false;
        }
        int oldSize = this.accountList == null ? 0 : this.accountList.size();
        // The list counts as unchanged when the sizes match and the new list holds every old
        // entry. So [a, b] replaced by [b, a] returns false and nothing is saved.
        if (oldSize == accountList.size() && accountList.containsAll(this.accountList)) {
            return false;
        }

        this.accountList = accountList;
        AccountStore.getInstance().saveAccountList(getAppContext(), accountList);
        return true;
    }

    public void setDebugMode(boolean debugMode) {
        Config.debugMode = debugMode;
        Logger2.setDebug(debugMode);
    }

    public void setNgPushEnabled(boolean ngPushEnabled) {
        this.ngPushEnabled = ngPushEnabled;
    }

    /**
     * Returns true only for a non-empty token that differs from the current one, and persists it.
     */
    public boolean setNgToken(String ngToken) {
        if (TextUtils.isEmpty(ngToken)) {
            return false;
        }
        if (TextUtils.equals(ngToken, this.ngToken)) {
            return false;
        }
        this.ngToken = ngToken;
        AccountStore.getInstance().saveNgToken(getAppContext(), ngToken);
        return true;
    }

    public void setNotifyGameMode(boolean notifyGameMode) {
        Logger2.debug("Enter setNotifyGameMode = " + notifyGameMode);
        this.notifyGameMode = notifyGameMode;
    }

    /**
     * Unlike the token, the device id is kept only in memory.
     */
    public boolean updateDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (TextUtils.equals(this.deviceId, deviceId)) {
            return false;
        }
        this.deviceId = deviceId;
        return true;
    }
}
