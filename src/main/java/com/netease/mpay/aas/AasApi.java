/*
 * Lists the anti-addiction operations that AASProxy forwards and that AasNewImpl and AasOriginImpl
 * both implement, so the proxy can swap one for the other at runtime. Callers pass the same
 * arguments to either, and each implementation uses only the subset its library takes.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

/**
 * 封装不同版本防沉迷实现的统一接口
 */
interface AasApi {
    void checkRealnameStatus(String accountId, String loginId, String scrname);

    void checkRealnameWithSn(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2);

    /**
     * Both implementations pass the negated flag to the library's setAutoTimeoutAlert, so true
     * turns automatic alerts off.
     */
    void disableAutoTimeoutAlert(boolean disable);

    /**
     * Must be called before roleEnter, because the original implementation keeps the activity and
     * appId from this call.
     */
    void initMpayAAS(Activity activity, String appId, String channelId, MpayConfig config);

    String queryAASLeftTime();

    void roleEnter(String appId, int status, String uid, String loginId, int onlineTime, String sdklog1, String sdklog2);

    void roleQuit(int exitType);

    /**
     * AasOriginImpl forwards every argument; AasNewImpl passes realnameStatus alone.
     */
    void setAASStatus(int realnameStatus, int entryType, boolean isRoleBindLogin, String appId, String uid, boolean forced);

    void setLoginChannel(String channel);

    void setNtSdkStringWithReplaceH22(Activity activity, TextView tv, String text);

    void setUnRealnameText(String text, String color);

    /**
     * Returns the library's result; AasNewImpl returns false without showing anything when
     * listener is null.
     */
    boolean showAASDialog(String title, String message, NtSdkTagParser.OnSpanClickListener listener,
                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                  String negativeText, DialogInterface.OnClickListener negativeListener);

    void showAasTimeoutAlert();

    void syncGameRoleStatusOnBind(String loginId, boolean isGameRoleBind, int realnameStatus, String scrname,
                                          String sessionId, boolean hasForcedQuit, int onlineTime);

    void updateAasClientLoginSn(String appId);

    void updateAasCountdownPosition(int x, int y, int width, int height);

    void updateAasMainHost(String appId);

    /**
     * AasNewImpl only logs this call and forwards nothing.
     */
    void updateRealnameStatus(String loginId, String sn, String gameSignNoHash, boolean triggered, boolean age, boolean realname, boolean noLimit, int onlineTime, int password);
}
