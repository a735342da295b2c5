/*
 * Adapts AasApi to the bundled copy in com.netease.mpay.aas.origin, so AASProxy can fall back to
 * it. initMpayAAS stores the activity and appId and registers the same phone-bind and
 * external-link handler as the newer implementation. When the Netease unisdk is present, it also
 * initialises the copy with values read from the unisdk and a status callback that only logs.
 * roleEnter depends on that stored state: it looks up the saved login account, forwards only when
 * its uid matches, and adds the stored forced and online-time flags. Most other methods forward to
 * AntiAddiction.getInstance(), reordering or dropping arguments to fit the copy's signatures.
 */
package com.netease.mpay.aas;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.aas.origin.AasStatusCallback;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.EventPayload;
import com.netease.mpay.aas.origin.OnAASHandleExtraDataListener;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagParsers;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.PhoneBindTask;
import com.netease.mpay.widget.StatsTracker;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.Map;

/**
 * 封装防沉迷原版实现，以便在最新版本实现回退
 */
public class AasOriginImpl implements AasApi{

    /**
     * Set by initMpayAAS; roleEnter needs both, so initMpayAAS must run first.
     */
    private Activity activity;
    private String appId;

    /**
     * Static so the proxy can call it without an instance; it always runs, whichever
     * implementation is active.
     */
    public static void onApplicationCreate(Application application) {
        AntiAddiction.onApplicationCreate(application);
    }

    @Override
    public void checkRealnameStatus(String accountId, String loginId, String scrname) {
        Logger2.debug("AasOriginImpl: checkRealnameStatus");
        // scrname is not passed on; the copy's method takes only the account and login ids.
        AntiAddiction.getInstance().checkRealnameStatus(accountId, loginId);
    }

    @Override
    public void checkRealnameWithSn(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2) {
        Logger2.debug("AasOriginImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(appId, status, uid, loginId, onlineTime, sdklog1, sdklog2);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.debug("AasOriginImpl: disableAutoTimeoutAlert");
        // The copy takes an enable flag, so disable=true sends false.
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disable);
    }

    @Override
    public void initMpayAAS(Activity activity, String appId, String channelId, MpayConfig config) {
        Logger2.debug("AasOriginImpl: initMpayAAS");
        // save context
        this.activity = activity;
        this.appId = appId;

        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int action, Map<String, String> extraData, NtSdkTagParser.OnHandleExtraDataCallback callback) {
                // Same handling as the newer implementation: 1 starts phone binding, 2 opens a
                // link, and the default case ignores any other action.
                switch (action) {
                    // 手机绑定
                    case 1:
                        // With no callback the bind result has nowhere to go, so the task is not
                        // started.
                        if (callback == null) {
                            return;
                        }
                        String scene = extraData.get("scene");
                        new PhoneBindTask(activity, appId, channelId, scene, new ResultCallback2<MessageResponse>() {
                            @Override
                            public void onError(ResultCallback2.ErrorCode code, String msg) {
                                // ERR_LOGOUT maps to 1, ERR_RETRY to 2, and every other ErrorCode
                                // keeps 3.
                                int slimCode = 3;
                                switch (code) {
                                    case ERR_LOGOUT: {
                                        slimCode = 1;
                                        break;
                                    }
                                    case ERR_RETRY: {
                                        slimCode = 2;
                                        break;
                                    }
                                }

                                callback.onFailure(slimCode, msg);
                            }

                            @Override
                            public void onSuccess(MessageResponse data) {
                                callback.onSuccess(data.message);
                            }
                        }).start();
                        break;
                    // 外链
                    case 2:
                        String link = extraData.get("url");
                        // A missing or empty url opens nothing.
                        if (TextUtils.isEmpty(link)) {
                            return;
                        }

                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(new BaseIntentParams.AccountParams(appId, channelId, config), LoginRequestTask.LoginType.OUT_LINK).setUrl(link), null, null);
                        break;
                    default:
                        break;
                }
            }
        });

        // The copy talks to the AAS server the game set up in the unisdk (game id, log key,
        // login channel, udid, server host), as the newer library does.
        GamerInterface sdk = SdkSupportUtils.isNeteaseSdkAvailable() ? SdkMgr.getInst() : null;
        if (sdk != null) {
            // Arguments in order: the JF_GAMEID and JF_LOG_KEY props, the channel, the udid, the
            // UNISDK_JF_GAS3_URL prop, null, and the logging callback.
            AntiAddiction.getInstance().init(activity, sdk.getPropStr("JF_GAMEID"), sdk.getPropStr("JF_LOG_KEY"), sdk.getChannel(),
                    sdk.getUdid(), sdk.getPropStr("UNISDK_JF_GAS3_URL"), null, STATUS_LOG);
        }
    }

    /**
     * The copy's status reports; nothing in the SDK hands them on to the game, so they are logged.
     */
    private static final AasStatusCallback STATUS_LOG = new AasStatusCallback() {
        @Override
        public void onLogout() {
            Logger2.debug("AasOriginImpl: logout");
        }

        @Override
        public void onError(int kind, String error) {
            Logger2.debug("AasOriginImpl: error", kind, error);
        }

        @Override
        public void onTimeUpdate(boolean enabled, long leftTime) {
            Logger2.debug("AasOriginImpl: time left", enabled, leftTime);
        }

        @Override
        public void onRealnameUpdate(boolean done, boolean notify) {
            Logger2.debug("AasOriginImpl: realname", done, notify);
        }

        @Override
        public void onStop() {
            Logger2.debug("AasOriginImpl: stop");
        }

        @Override
        public void onStatusUpdate(boolean changed, boolean forceRealname) {
            Logger2.debug("AasOriginImpl: status", changed, forceRealname);
        }

        @Override
        public void onReset() {
            Logger2.debug("AasOriginImpl: reset");
        }
    };

    @Override
    public String queryAASLeftTime() {
        Logger2.debug("AasOriginImpl: queryAASLeftTime");
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public void roleEnter(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2) {
        // The account store is opened with the activity and appId saved by initMpayAAS, while the
        // payload below uses the appId parameter.
        Logger2.debug("AasOriginImpl: roleEnter");

        // forced等信息从loginInfo中获取，loginInfo不存在或uid不匹配时跳过不处理
        Account accountInfo = new AccountStore(activity, this.appId).accounts().findByName("login");

        // With no saved login account, an error is reported and the event goes nowhere.
        if (accountInfo == null) {
            StatsTracker.reportError(activity, "roleEnter ignore, loginInfo is null");
            return;
        }

        // TextUtils.equals treats two nulls as equal. For example, a stored uid "a" with parameter
        // "b" is reported along with the parameter appId and uid, and nothing reaches the copy.
        if (!TextUtils.equals(accountInfo.uid, uid)) {
            StatsTracker.reportError(activity, "roleEnter ignore, uid mismatch: " + appId + " " + uid);
            return;
        }

        // The payload carries the caller's onlineTime, and setFlags adds the stored account's
        // forced flag and onlineTime.
        EventPayload payload = EventPayload.create(appId, status, uid, loginId, onlineTime, sdklog1, sdklog2).setFlags(accountInfo.forced, accountInfo.onlineTime);
        AntiAddiction.getInstance().roleEnter(payload);
    }

    @Override
    public void roleQuit(int exitType) {
        Logger2.debug("AasOriginImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(exitType);
    }

    @Override
    public void setAASStatus(int realnameStatus, int entryType, boolean isRoleBindLogin, String appId, String uid, boolean forced) {
        Logger2.debug("AasOriginImpl: setAASStatus");
        // Every argument reaches the copy's setAASMode, unlike the newer implementation, which
        // keeps only realnameStatus.
        AntiAddiction.getInstance().setAASMode(realnameStatus, entryType, isRoleBindLogin, appId, uid, forced);
    }

    @Override
    public void setLoginChannel(String channel) {
        Logger2.debug("AasOriginImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(channel);
    }

    @Override
    public void setNtSdkStringWithReplaceH22(Activity activity, TextView tv, String text) {
        // Parses the tag markup and renders it into tv with the parser that
        // TagParsers.createIgnoringParser builds for the activity.
        NtSdkTagParser.render(NtSdkTagParser.parse(text), TagParsers.createIgnoringParser(activity), tv);
    }

    @Override
    public void setUnRealnameText(String text, String color) {
        // Text and colour go to the copy unchanged.
        AntiAddiction.getInstance().setUnRealNameText(text, color);
    }

    @Override
    public boolean showAASDialog(String title, String message, NtSdkTagParser.OnSpanClickListener listener,
                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        Logger2.debug("AasOriginImpl: showAASDialog");
        // The listener already has the copy's type, so it is passed straight through without
        // wrapping.
        return AntiAddiction.getInstance().showAASDialog(title, message, listener, positiveText, positiveListener, negativeText, negativeListener);
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.debug("AasOriginImpl: showAasTimeoutAlert");
        // Synchronized on this instance, so concurrent no-time-left dialog requests run one after
        // another.
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void syncGameRoleStatusOnBind(String loginId, boolean isGameRoleBind, int realnameStatus, String scrname,
                                          String sessionId, boolean hasForcedQuit, int onlineTime) {
        Logger2.debug("AasOriginImpl: syncGameRoleStatusOnBind");
        // The copy takes hasForcedQuit and onlineTime but not realnameStatus or sessionId, so
        // arguments are reordered to fit its signature.
        AntiAddiction.getInstance().syncRoleStatusOnBind(loginId, hasForcedQuit, onlineTime, isGameRoleBind, scrname);
    }

    @Override
    public void updateAasClientLoginSn(String appId) {
        Logger2.debug("AasOriginImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(appId);
    }

    @Override
    public void updateAasCountdownPosition(int x, int y, int width, int height) {
        Logger2.debug("AasOriginImpl: updateAasCountdownPosition");
        AntiAddiction.getInstance().updateAasCountdownPosition(x, y, width, height);
    }

    @Override
    public void updateAasMainHost(String appId) {
        Logger2.debug("AasOriginImpl: updateAasMainHost");
        AntiAddiction.getInstance().updateMainHost(appId);
    }

    @Override
    public void updateRealnameStatus(String loginId, String sn, String gameSignNoHash, boolean triggered, boolean age, boolean realname, boolean noLimit, int onlineTime, int password) {
        Logger2.debug("AasOriginImpl: updateRealnameStatus");
        // onlineTime is not passed; the copy's method receives the other eight values.
        AntiAddiction.getInstance().updateRealnameStatus(loginId, sn, gameSignNoHash, triggered, age, noLimit, realname, password);
    }
}
