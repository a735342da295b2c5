/*
 * Logs in with an external account's uid, key and display name through the BaseLoginTask flow.
 * buildRequest requires all three values and adds the app id, the device id and the device secret
 * to the request. On success, the three values are stored with the login through an
 * ExternalAccountPayload.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.ExternalAccountPayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.ThirdPartyLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class ExternalAccountLoginTask extends BaseLoginTask {

    private String uid;
    private String key;
    private String displayUsername;

    public ExternalAccountLoginTask(Activity context, String appId, String channel, String uid, String key, String displayUsername, LoginCallback callback) {
        // channel goes to the base constructor in the key position, together with a default
        // LoginOption. The key argument is kept in this class's own field.
        super(context, appId, channel, new LoginOption(), false, callback);
        this.uid = uid;
        this.key = key;
        this.displayUsername = displayUsername;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext ctx) throws ServerError.UnknownServerException {
        // All three values are required. If any one is empty, the task fails before sending, with
        // the no-input message set on an UnknownServerException.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(key) || TextUtils.isEmpty(displayUsername)) {
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__login_err_no_input_external_account));
        }
        return new ThirdPartyLoginRequest(appId, ctx.userInfo.deviceId, ctx.userInfo.secret, uid, displayUsername, key);
    }

    @Override
    protected void onRequestSuccess(RequestContext ctx, LoginStateResponse response) {
        // uid, display name and key are put into the payload, so the stored account carries the
        // same values that were used to log in.
        applyResult(ctx, response, new ExternalAccountPayload.Params(response, uid, displayUsername, key), true);
    }

}
