package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.MobilePayload;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.UrsSmsLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

/**
 * Logs an e-mail (URS) account in by the SMS code sent to its linked mobile; after an SMS the user
 * sent up himself, the ticket the server named goes instead of the code.
 */
public class SmsLoginTask extends BaseLoginTask {
    private final String mobile;
    private final String smsCode;
    private final String ticket;
    private final String email;

    public SmsLoginTask(Activity context, String appId, String key, LoginOption options, String mobile, String smsCode,
                        String ticket, String email, boolean showProgress, LoginCallback callback) {
        super(context, appId, key, options, showProgress, callback);
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.ticket = ticket;
        this.email = email;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) {
        return new UrsSmsLoginRequest(rc.userInfo.deviceId, email, mobile, smsCode, ticket, rc.session.getUdid(context));
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse) {
        applyResult(rc, loginResponse, new MobilePayload.SmsSourcePayload(loginResponse, true), !loginResponse.authorized);
    }
}
