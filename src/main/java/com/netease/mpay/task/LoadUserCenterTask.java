package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.ToggleConfig;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.UserCenterRequest;
import com.netease.mpay.server.response.CombinedResponse;
import com.netease.mpay.storage.ConfigStore;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Loads the user centre of the account current under the key from the server and keeps it for
 * the account; the toggles the server gives are merged into the kept ones, so an entry's "new"
 * mark the user has seen stays off until the server gives a newer version.
 */
public class LoadUserCenterTask extends Request2<CombinedResponse> {

    public LoadUserCenterTask(Activity context, String appId, String key, ResultCallback2<CombinedResponse> callback) {
        super(context, appId, key, callback);
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        if (account == null) {
            throw new ServerError(-1, PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }
        Device device = ctx.getDevice();
        CombinedResponse response = new UrlBuilder<CombinedResponse>(context, appId, key)
                .send(new UserCenterRequest(device == null ? null : device.deviceId, account.uid, account.token));
        ConfigStore store = ctx.session.getConfigStore();
        store.saveUserCenterInfo(account.uid, response.loginInfo);
        ToggleConfig toggles = store.loadToggles(account.uid);
        toggles.mergeFrom(response.bindInfo);
        store.saveToggles(account.uid, toggles);
        response.bindInfo = toggles;
        return response;
    }
}
