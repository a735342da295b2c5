/*
 * Built on BaseLoginTask: login calls start, buildRequest picks the uuid, and onRequestSuccess
 * saves it and applies the result. The uuid field carries the value from the request step to the
 * success step, so a newly made uuid is stored only after the server accepts it.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.GuestLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

import java.util.UUID;

/**
 * Logs the device's guest in: under the guest uuid the device keeps (a new one the first time),
 * which is kept again after the login.
 */
public class GuestLoginTask extends BaseLoginTask {
    /**
     * Set in buildRequest and read in onRequestSuccess; it holds the uuid that was actually sent.
     */
    private String uuid;

    public GuestLoginTask(Activity activity, String appId, String key, MpayConfig config, LoginCallback callback) {
        super(activity, appId, key, null, true, callback);
    }

    public void login() {
        start();
    }

    @Override
    protected AccountRequest buildRequest(RequestContext ctx) throws ServerError {
        uuid = ctx.session.getGuestManager().getUuid();
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID is made only when none is stored. If the login then fails it is not
            // saved, so the next attempt makes a different one.
            uuid = UUID.randomUUID().toString();
        }
        return new GuestLoginRequest(appId, ctx.userInfo.deviceId, ctx.userInfo.secret, uuid);
    }

    @Override
    protected void onRequestSuccess(RequestContext ctx, LoginStateResponse response) {
        // Because it is saved only on success, the uuid the server accepted becomes the stored
        // guest uuid for later logins.
        ctx.session.getGuestManager().saveUuid(uuid, null, false);
        applyResult(ctx, response, new MobileBasePayload.BaseParams(response), true);
    }
}
