/*
 * Logs in with a ticket and an SMS code through the BaseLoginTask flow. buildRequest checks both
 * values and builds the request with the device id and the stored ext info. On success,
 * onRequestSuccess sets the response's login type and stores the login through applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.TiktokAuthWithSmsRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class CredentialLoginTask extends BaseLoginTask {

    private String ticket;
    private String smsCode;

    public CredentialLoginTask(Activity context, String appId, String key, LoginOption loginOption, String ticket, String smsCode, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);
        this.ticket = ticket;
        this.smsCode = smsCode;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext ctx) throws ServerError.ReservedCodeException {
        // An empty ticket or code fails before any request is sent, raising the generic
        // login-failed message as a ReservedCodeException.
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(smsCode)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }

        String extInfo = ctx.session.getConfigStore().getExtInfo(context);
        return new TiktokAuthWithSmsRequest(ctx.userInfo.deviceId, ticket, smsCode, extInfo);
    }

    @Override
    protected void onRequestSuccess(RequestContext ctx, LoginStateResponse response) {
        // loginType is overwritten before the params are built, so the stored login carries this
        // type whatever the server sent.
        response.loginType = 26;
        MobileBasePayload.BaseParams loginParams = new MobileBasePayload.BaseParams(response);
        applyResult(ctx, response, loginParams, true);
    }
}
