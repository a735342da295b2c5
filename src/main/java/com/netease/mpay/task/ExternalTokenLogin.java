/*
 * Logs in by exchanging an external ticket. buildRequest checks the ticket and wraps it, together
 * with the device id and secret, in a QrCodeExchangeRequest for the base login task.
 * onRequestSuccess then stores the result with a base payload.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.QrCodeExchangeRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class ExternalTokenLogin extends BaseLoginTask {

    private String ticket;

    public ExternalTokenLogin(Activity context, String appId, String key, String ticket, LoginCallback callback) {
        // The option is built from null and false; since notifyCallback is not overridden,
        // outcomes go to the LoginCallback passed to the base class.
        super(context, appId, key, new LoginOption(null, false), true, callback);
        this.ticket = ticket;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext context) throws ServerError.ReservedCodeException {

        // A null or empty ticket fails with the generic login-failed message before any request is
        // built, so no network call is made.
        if (TextUtils.isEmpty(ticket)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(ExternalTokenLogin.this.context, R.string.netease_mpay__login_failed));
        }

        QrCodeExchangeRequest request = new QrCodeExchangeRequest(appId, context.userInfo.deviceId, context.userInfo.secret, ticket);

        return request;
    }

    @Override
    protected void onRequestSuccess(RequestContext requestContext, LoginStateResponse loginState) {
        MobileBasePayload.BaseParams paramBuilder = new MobileBasePayload.BaseParams(loginState);

        applyResult(requestContext, loginState, paramBuilder, true);
    }

}
