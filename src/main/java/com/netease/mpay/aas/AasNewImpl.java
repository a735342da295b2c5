/*
 * Adapts the AasApi calls to the com.netease.ntunisdk.aas AntiAddiction singleton, mostly by
 * forwarding to AntiAddiction.getInstance() only the arguments that library's methods take.
 * initMpayAAS holds the real logic. It registers a handler that the library calls for extra-data
 * actions, and that handler runs phone binding or opens an external link using the activity,
 * appId, channelId and config captured from that call. showAASDialog wraps a listener of the
 * original package's type in the newer library's listener type before handing it on.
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
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.PhoneBindTask;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.OnAASHandleExtraDataListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkColorReplaceFactory;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

/**
 * aas接入最新版本
 */

public class AasNewImpl implements AasApi{
    /**
     * Static so the proxy can call it before any instance exists; the application goes straight to
     * the library.
     */
    public static void onApplicationCreate(Application application) {
        AntiAddiction.onApplicationCreate(application);
    }

    @Override
    public void checkRealnameStatus(String accountId, String loginId, String scrname) {
        Logger2.debug("AasNewImpl: checkRealnameStatus");
        AntiAddiction.getInstance().checkRealnameStatus(accountId, loginId, scrname);
    }

    @Override
    public void checkRealnameWithSn(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2) {
        Logger2.debug("AasNewImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(appId, status, uid, loginId, onlineTime, sdklog1, sdklog2);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.debug("AasNewImpl: disableAutoTimeoutAlert");
        // The library takes an enable flag, so the value is inverted: disable=true sends false.
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disable);
    }

    @Override
    public void initMpayAAS(Activity activity, String appId, String channelId, MpayConfig config) {
        Logger2.debug("AasNewImpl: initMpayAAS");
        // The anonymous listener captures this call's activity, appId, channelId and config, and
        // uses them whenever the library later invokes it.
        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int action, Map<String, String> extraData, NtSdkTagParser.OnHandleExtraDataCallback callback) {
                // Actions other than 1 and 2 match no case and are ignored.
                switch (action) {
                    // 手机绑定
                    case 1:
                        // Without a callback there is nowhere to report the bind result, so no
                        // task is started.
                        if (callback == null) {
                            return;
                        }
                        // Map.get yields null when the library sent no scene; the value reaches
                        // PhoneBindTask unchanged.
                        String scene = extraData.get("scene");
                        new PhoneBindTask(activity, appId, channelId, scene, new ResultCallback2<MessageResponse>() {
                            @Override
                            public void onError(ResultCallback2.ErrorCode code, String msg) {
                                // Error codes are reduced to the library's numbers: ERR_LOGOUT
                                // becomes 1, ERR_RETRY becomes 2, and any other ErrorCode keeps
                                // the starting value 3.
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
                            public void onSuccess(MessageResponse resultData) {
                                // Only the response's message text is handed back to the library.
                                callback.onSuccess(resultData.message);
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
                        // Opens the link in the SDK's web-links activity as an out-link login
                        // type, with account params built from the captured appId, channelId and
                        // config.
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(new BaseIntentParams.AccountParams(appId, channelId, config), LoginRequestTask.LoginType.OUT_LINK).setUrl(link), null, null);
                        break;
                }
            }
        });
    }

    @Override
    public String queryAASLeftTime() {
        Logger2.debug("AasNewImpl: queryAASLeftTime");
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public void roleEnter(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2) {
        Logger2.debug("AasNewImpl: roleEnter");
        AntiAddiction.getInstance().roleEnter(appId, status, uid, loginId, onlineTime, sdklog1, sdklog2);
    }

    @Override
    public void roleQuit(int exitType) {
        Logger2.debug("AasNewImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(exitType);
    }

    @Override
    public void setAASStatus(int realnameStatus, int entryType, boolean isRoleBindLogin, String appId, String uid, boolean forced) {
        Logger2.debug("AasNewImpl: setAASStatus");
        // The newer library takes only the realname status; entryType, isRoleBindLogin, appId, uid
        // and forced are dropped.
        AntiAddiction.getInstance().setAASStatus(realnameStatus);
    }

    @Override
    public void setLoginChannel(String channel) {
        Logger2.debug("AasNewImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(channel);
    }

    @Override
    public void setNtSdkStringWithReplaceH22(Activity activity, TextView tv, String text) {
        // Parses the tag markup in text, applies the H22 colour replacement built for the
        // activity, and sets the result on tv.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(text), NtSdkColorReplaceFactory.replace2H22(activity), tv);
    }

    @Override
    public void setUnRealnameText(String text, String color) {

    }

    /**
     * The listener parameter has the original package's type while the library expects its own, so
     * it is wrapped below.
     */
    @Override
    public boolean showAASDialog(String title, String message, final com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.OnSpanClickListener listener, String positiveText, DialogInterface.OnClickListener positiveListener,
                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        Logger2.debug("AasNewImpl: showAASDialog");
        // With a null listener the library is never called and no dialog appears.
        if (listener == null) {
            return false;
        }

        // Each callback logs and then forwards its argument unchanged to the caller's listener.
        NtSdkTagParser.OnSpanClickListener wrapper = new NtSdkTagParser.OnSpanClickListener() {
            @Override
            protected void onFFRulesClicked(String url) {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onFFRulesClicked");
                listener.onFFRulesClicked(url);
            }

            @Override
            protected void onRealnameClicked() {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onRealnameClicked");
                listener.onRealnameClicked();
            }

            @Override
            protected void onUrsRealnameClicked(String url) {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onUrsRealnameClicked");
                listener.onUrsRealnameClicked(url);
            }
        };

        return AntiAddiction.getInstance().showAASDialog(title, message, wrapper, positiveText, positiveListener, negativeText, negativeListener);
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.debug("AasNewImpl: showAasTimeoutAlert");
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void syncGameRoleStatusOnBind(String loginId, boolean isGameRoleBind, int realnameStatus, String scrname, String sessionId, boolean hasForcedQuit, int onlineTime) {
        Logger2.debug("AasNewImpl: syncGameRoleStatusOnBind");
        // hasForcedQuit and onlineTime are not passed, because the library's method takes only the
        // other five values.
        AntiAddiction.getInstance().syncGameRoleStatusOnBind(loginId, isGameRoleBind, realnameStatus, scrname, sessionId);
    }

    @Override
    public void updateAasClientLoginSn(String appId) {
        Logger2.debug("AasNewImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(appId);
    }

    @Override
    public void updateAasCountdownPosition(int x, int y, int width, int height) {
        Logger2.debug("AasNewImpl: updateAasCountdownPosition");
        AntiAddiction.getInstance().updateAasCountdownPosition(x, y, width, height);
    }

    @Override
    public void updateAasMainHost(String appId) {
        Logger2.debug("AasNewImpl: updateAasMainHost");
        AntiAddiction.getInstance().updateMainHost(appId);
    }

    @Override
    public void updateRealnameStatus(String loginId, String sn, String gameSignNoHash, boolean triggered, boolean age, boolean realname, boolean noLimit, int onlineTime, int password) {
        // ignore for it's from inner mpay
        Logger2.debug("AasNewImpl: updateRealnameStatus, ignore for it's from inner mpay");
    }
}
