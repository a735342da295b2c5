/*
 * Keeps one process-wide session object whose public fields hold app, channel, account and
 * configuration state that other code reads and writes directly. Callers get it through
 * getInstance; the accessors handle a missing account and create the settings and app-info objects
 * on first request.
 */
package com.netease.mobile.link.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;

import java.util.ArrayList;

/**
 * Holds global session data and user information
 */
public class LinkSession {
    private static LinkSession instance;

    public String appId;
    public String loginChannel;
    public String appChannel;
    public LinkAccount account;
    public AppInfo appInfo;
    public com.netease.mobile.link.net.model.ActionState settings;
    public String businessId;
    public Context context;
    public String sessionId;
    public boolean returnSuccess = true;
    public boolean sdkReady = false;
    private boolean logout = false;

    private LinkSession() {}

    /**
     * 获取LinkSession单例实例
     * @return 单例对象
     */
    public static LinkSession getInstance() {
        // Locking on the class makes concurrent first calls share one instance; later calls still
        // take the lock before returning.
        synchronized (LinkSession.class) {
            if (instance == null) {
                instance = new LinkSession();
            }
        }

        return instance;
    }

    /**
     * Both this setter and isLogout lock on the instance, so a value written here is seen by a
     * later isLogout on another thread.
     */
    public final synchronized void setLogout(boolean logout) {
        Logger2.info("Enter setLogout: " + String.valueOf(logout));
        this.logout = logout;
    }

    /**
     * 设置返回结果（成功或失败）
     * @param returnSuccess
     */
    public final void setReturnSuccess(boolean returnSuccess) {
        Logger2.info("Enter setReturnSuccess: " + String.valueOf(returnSuccess));
        this.returnSuccess = returnSuccess;
    }

    /**
     * @return logout status
     */
    public final synchronized boolean isLogout() {
        return this.logout;
    }

    /**
     * No account gives false; otherwise the account's own validity check decides.
     */
    public final boolean hasValidAccount() {
        return this.account != null && this.account.isValid();
    }

    /**
     * @return the linked mobile
     */
    public final String getLinkMobile() {
        if (account == null) {
            return null;
        }

        return account.linkMobile;
    }

    /**
     * @return the history mobile
     */
    public final String getHistoryMobile() {
        if (account == null) {
            return null;
        }

        return account.historyMobile;
    }

    public final boolean isLinkMobileEmpty() {
        // True only when an account exists but has no linked mobile; no account yields false.
        return account != null && TextUtils.isEmpty(account.linkMobile);
    }

    /**
     * Creates an empty settings object on first use, so this never returns null and returns that
     * same object until the field is reassigned.
     */
    public final com.netease.mobile.link.net.model.ActionState getConfig() {
        if (this.settings == null) {
            this.settings = new com.netease.mobile.link.net.model.ActionState();
        }

        return this.settings;
    }

    /**
     * @return AppInfo app信息，包括包名、版本号等
     */
    public final AppInfo getAppInfo() {
        // The AppInfo is built from whatever context holds at the first call and kept afterwards,
        // so context should be assigned before this is first used.
        if (appInfo == null) {
            appInfo = new AppInfo(this.context);
        }

        return appInfo;
    }

    public final boolean isConfigured() {
        // Requires both a non-empty business id and DeviceUtil availability.
        return !TextUtils.isEmpty(businessId) && DeviceUtil.isAvailable();
    }

    /**
     * Returns a new empty list on each call; nothing is shared between callers.
     */
    public static ArrayList<String> createList() {
        return new ArrayList<String>();
    }
}
