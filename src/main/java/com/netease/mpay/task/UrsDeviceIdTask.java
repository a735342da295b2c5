/*
 * Returns an account and password pair for this device. The pair is read from the login store when
 * both parts are there; otherwise it is fetched from the server and saved for the next run.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.config.model.BytesPayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.UrsDeviceIdRequest;
import com.netease.mpay.server.response.AccountPairResponse;
import com.netease.mpay.storage.LoginStore;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * The URS device id and key of this device: the stored pair, or a new one from the server, which
 * is then stored.
 */
public class UrsDeviceIdTask extends Request2<AccountPairResponse> {

    public UrsDeviceIdTask(Activity activity, String appId, String key, ResultCallback2<AccountPairResponse> callback) {
        super(activity, appId, key, callback);
        // Login-optional, so TaskContext looks up no account; the request needs only the device
        // id.
        setLoginOptional();
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        LoginStore store = ctx.session.getLoginStore();
        BytesPayload stored = store.getUserInfo();
        // A stored pair counts only with non-empty text and bytes. The bytes turn back into the
        // password with the platform's default charset, the same one getBytes used when saving.
        if (stored != null && !TextUtils.isEmpty(stored.text) && stored.data != null && stored.data.length > 0) {
            return new AccountPairResponse(stored.text, new String(stored.data));
        }
        AccountPairResponse pair = new UrlBuilder<AccountPairResponse>(context, appId, key)
                .send(new UrsDeviceIdRequest(ctx.getDevice().deviceId));
        // A reply missing either part is returned but not saved, so the next run asks the server
        // again.
        if (!TextUtils.isEmpty(pair.account) && !TextUtils.isEmpty(pair.password)) {
            BytesPayload payload = new BytesPayload();
            payload.text = pair.account;
            payload.data = pair.password.getBytes();
            store.saveUserInfo(payload);
        }
        return pair;
    }
}
