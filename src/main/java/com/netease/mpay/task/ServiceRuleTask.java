/*
 * Sends a real-name confirm request for a named account, with a spinner always shown, and returns
 * the server's MessageResponse to the callback. The account is looked up by name in the game's
 * account store.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameConfirmRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Confirms the account's pre-filled real-name info with the server; the answer may carry a
 * message for the user.
 */
public class ServiceRuleTask extends Request2<MessageResponse> {
    private final String accountName;

    public ServiceRuleTask(Activity activity, String appId, String key, String accountName, String mobile,
                           ResultCallback2<MessageResponse> callback) {
        super(activity, appId, key, callback);
        this.accountName = accountName;
        showProgress();
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        // The named account wins. When no stored account has that name, the account current under
        // the key is used, and with neither, uid and token go as null.
        Account account = ctx.session.accounts().find(accountName);
        if (account == null) {
            account = ctx.getAccount();
        }
        return new UrlBuilder<MessageResponse>(context, appId, key).send(new RealnameConfirmRequest(ctx.getDevice().deviceId,
                account != null ? account.uid : null, account != null ? account.token : null));
    }
}
