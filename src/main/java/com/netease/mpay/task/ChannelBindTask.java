/*
 * Sends a UrsCookieLoginRequest built from the stored ticket, user id, mobile, code and token,
 * together with the device id and secret taken from the request context. The base login task asks
 * buildRequest for the request and calls onRequestSuccess with the parsed response, which is
 * wrapped in BaseParams and passed to applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.MobileBasePayload.BaseParams;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.UrsCookieLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

/**
 * Logs in via a ticket and mobile verification code, then applies the result as a key-bound
 * account.
 */
public class ChannelBindTask extends BaseLoginTask {
    private String ticket;
    private String userId;
    private String mobile;
    private String code;
    private String token;

    public ChannelBindTask(Activity context, String appId, String key, LoginOption option,
                           String ticket, String userId, String mobile, String code, String token,
                           boolean allowBackup, LoginCallback callback) {
        super(context, appId, key, option, allowBackup, callback);
        this.userId = userId;
        this.mobile = mobile;
        this.code = code;
        this.ticket = ticket;
        this.token = token;
    }


    @Override
    protected AccountRequest buildRequest(RequestContext context) {
        return new UrsCookieLoginRequest(appId, context.userInfo.deviceId, context.userInfo.secret,
                ticket, userId, mobile, code, token);
    }

    @Override
    protected void onRequestSuccess(RequestContext context, LoginStateResponse loginResponse) {
        // The handling matches MobileBindTask: the response is both the source of BaseParams and
        // the result applied, and the last flag is set to true.
        BaseParams baseParams = new BaseParams(loginResponse);
        applyResult(context, loginResponse, baseParams, true);
    }

}
