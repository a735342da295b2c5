/*
 * Routes every anti-addiction call from the SDK to one of two implementations. It uses the newer
 * library wrapper when SdkSupportUtils reports it available, and the bundled original otherwise. A
 * single lazily built instance holds the current implementation plus an original one that is
 * always created, and setAasRollback switches all later calls to the original. While the newer one
 * is active, initMpayAAS, disableAutoTimeoutAlert, countdown position and main host calls are also
 * mirrored to the original, so it is already configured if a rollback happens later.
 * onApplicationCreate is static and works without the instance.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

/**
 * 封装防沉迷不同版本实现的统一接口
 */
public class AASProxy {
    /**
     * Implementation that every plain forward goes to; volatile so a switch made by setAasRollback
     * on one thread is seen by calls on other threads.
     */
    private volatile AasApi currentImpl;
    /**
     * Built eagerly even when the newer implementation is chosen, so mirrored configuration calls
     * and a later rollback always have an instance to use.
     */
    private final AasApi originImpl = new AasOriginImpl();
    /**
     * True once calls go to the original, either because the newer library was unavailable at
     * construction or after setAasRollback; nothing here sets it back to false.
     */
    private volatile boolean aasRollback = false;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partially
     * constructed proxy to another thread.
     */
    private static volatile AASProxy instance = null;

    /**
     * The availability check runs only here, once per process; a library that becomes available
     * later does not change the choice.
     */
    private AASProxy() {
        if (SdkSupportUtils.isAntiAddictionAvailable()) {
            currentImpl = new AasNewImpl();
        } else {
            currentImpl = originImpl;
            aasRollback = true;
        }
    }

    /**
     * The outer check skips locking once the instance exists; the inner one, under the class lock,
     * stops two threads that both saw null from each building a proxy.
     */
    public static AASProxy getInstance() {
        if (instance == null) {
            synchronized (AASProxy.class) {
                if (instance == null) {
                    instance = new AASProxy();
                }
            }
        }
        return instance;
    }

    /**
     * When the newer library is available both libraries get the application, since either may
     * serve calls after a rollback; the original always gets it.
     */
    public static void onApplicationCreate(Application application) {
        if (SdkSupportUtils.isAntiAddictionAvailable()) {
            AasNewImpl.onApplicationCreate(application);
        }
        AasOriginImpl.onApplicationCreate(application);
    }

    public void checkRealnameStatus(String accountId, String loginId, String scrname) {
        Logger2.info("AASProxy: checkRealnameStatus");
        currentImpl.checkRealnameStatus(accountId, loginId, scrname);
    }

    public void checkRealnameWithSn(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2) {
        Logger2.info("AASProxy: checkRealnameWithSn");
        currentImpl.checkRealnameWithSn(appId, status, uid, loginId, onlineTime, sdklog1, sdklog2);
    }

    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.info("AASProxy: disableAutoTimeoutAlert");
        currentImpl.disableAutoTimeoutAlert(disable);
        // After a rollback currentImpl already is the original, so the mirror is skipped to avoid
        // sending the same setting to it twice.
        if (!aasRollback) {
            originImpl.disableAutoTimeoutAlert(disable);
        }
    }

    public void initMpayAAS(Activity activity, String appId, String channelId, MpayConfig config) {
        Logger2.info("AASProxy: initMpayAAS");
        currentImpl.initMpayAAS(activity, appId, channelId, config);
        // Initialising both lets the original register its extra-data listener and keep the
        // activity and appId that its roleEnter needs after a rollback.
        if (!aasRollback) {
            originImpl.initMpayAAS(activity, appId, channelId, config);
        }
    }

    public boolean isAasRollback() {
        return aasRollback;
    }

    public String queryAASLeftTime() {
        Logger2.info("AASProxy: queryAASLeftTime");
        return currentImpl.queryAASLeftTime();
    }

    public void roleEnter(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2) {
        Logger2.info("AASProxy: roleEnter");
        currentImpl.roleEnter(appId, status, uid, loginId, onlineTime, sdklog1, sdklog2);
    }

    public void roleQuit(int exitType) {
        Logger2.info("AASProxy: roleQuit");
        currentImpl.roleQuit(exitType);
    }

    public void setAASStatus(int realnameStatus, int entryType, boolean isRoleBindLogin, String appId, String uid, boolean forced) {
        Logger2.info("AASProxy: setAASStatus");
        currentImpl.setAASStatus(realnameStatus, entryType, isRoleBindLogin, appId, uid, forced);
    }

    /**
     * One-way switch: the flag is written before the implementation, so a caller that already sees
     * it true stops mirroring; settings mirrored earlier have already reached the original.
     */
    public void setAasRollback() {
        Logger2.info("AASProxy: setAasRollback");
        aasRollback = true;
        currentImpl = originImpl;
    }

    public void setLoginChannel(String channel) {
        Logger2.info("AASProxy: setLoginChannel");
        currentImpl.setLoginChannel(channel);
    }

    public void setNtSdkStringWithReplaceH22(Activity activity, TextView tv, String text) {
        Logger2.info("AASProxy: setNtSdkStringWithReplaceH22");
        currentImpl.setNtSdkStringWithReplaceH22(activity, tv, text);
    }

    public void setUnRealnameText(String text, String color) {
        Logger2.info("AASProxy: setUnRealnameText");
        currentImpl.setUnRealnameText(text, color);
    }

    public boolean showAASDialog(String title, String message, NtSdkTagParser.OnSpanClickListener listener,
                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                 String negativeText, DialogInterface.OnClickListener negativeListener) {
        Logger2.info("AASProxy: showAASDialog");
        return currentImpl.showAASDialog(title, message, listener, positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * Synchronized on the proxy, so concurrent timeout alert requests go through one at a time.
     */
    public synchronized void showAasTimeoutAlert() {
        Logger2.info("AASProxy: showAasTimeoutAlert");
        currentImpl.showAasTimeoutAlert();
    }

    public void syncGameRoleStatusOnBind(String loginId, boolean isGameRoleBind, int realnameStatus, String scrname, String sessionId, boolean hasForcedQuit, int onlineTime) {
        Logger2.info("AASProxy: syncGameRoleStatusOnBind");
        currentImpl.syncGameRoleStatusOnBind(loginId, isGameRoleBind, realnameStatus, scrname, sessionId, hasForcedQuit, onlineTime);
    }

    public void updateAasClientLoginSn(String appId) {
        Logger2.info("AASProxy: updateAasClientLoginSn");
        currentImpl.updateAasClientLoginSn(appId);
    }

    public void updateAasCountdownPosition(int x, int y, int width, int height) {
        Logger2.info("AASProxy: updateAasCountdownPosition");
        currentImpl.updateAasCountdownPosition(x, y, width, height);
        // Mirrored so the original's countdown sits at the same position if calls move to it
        // later.
        if (!aasRollback) {
            originImpl.updateAasCountdownPosition(x, y, width, height);
        }
    }

    public void updateAasMainHost(String appId) {
        Logger2.info("AASProxy: updateAasMainHost");
        currentImpl.updateAasMainHost(appId);
        // Mirrored so the original already talks to the same main host after a rollback.
        if (!aasRollback) {
            originImpl.updateAasMainHost(appId);
        }
    }

    public void updateRealnameStatus(String loginId, String sn, String gameSignNoHash, boolean triggered, boolean age, boolean realname, boolean noLimit, int onlineTime, int password) {
        Logger2.info("AASProxy: updateRealnameStatus");
        currentImpl.updateRealnameStatus(loginId, sn, gameSignNoHash, triggered, age, realname, noLimit, onlineTime, password);
    }
}
