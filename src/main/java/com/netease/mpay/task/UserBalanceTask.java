/*
 * Sends a balance request for the account current under the key and returns its
 * UserProfileResponse through the BalanceCallback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.UserBalanceRequest;
import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Reads the logged-in user's e-card balance for the top-up page: in the foreground (with a
 * spinner, the page's first load) or in the background (a refresh).
 */
public class UserBalanceTask extends Request2<UserProfileResponse> {

    public enum BalanceType {
        USER_BALANCE_IN_FOREGROUND,
        USER_BALANCE_IN_BACKGROUND
    }

    /**
     * Adds nothing to ResultCallback2; it only gives balance callers a type of their own.
     */
    public interface BalanceCallback extends ResultCallback2<UserProfileResponse> {
    }

    public UserBalanceTask(Activity context, String appId, String key, BalanceType type, BalanceCallback callback) {
        super(context, appId, key, callback);
        // The background type shows no spinner, and the choice must be made here, before start
        // reads it.
        if (type == BalanceType.USER_BALANCE_IN_FOREGROUND) {
            showProgress();
        }
    }

    @Override
    protected UserProfileResponse runInBackground(TaskContext ctx) throws ServerError {
        // With no account for the key, the request still goes out with null uid and token.
        Account account = ctx.getAccount();
        return new UrlBuilder<UserProfileResponse>(context, appId, key)
                .request(new UserBalanceRequest(appId, account == null ? null : account.uid, account == null ? null : account.token));
    }
}
