/*
 * Asks the server for the real-name status of the account current under the key and forwards the
 * answer or error code to a two-method Callback. The Type decides whether a spinner shows and is
 * also sent, lowercased, as the request's mode.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameStatusRequest;
import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Fetches the current account's real-name state (hasPassword: the info is confirmed); the
 * background refresh shows no spinner.
 */
public class RealNameStatusTask extends Request2<UserProfileResponse> {

    public enum Type {
        CONFIRM_REALNAME_STATUS,
        REALNAME_STATUS_IN_BACKGROUND
    }

    public interface Callback {
        void onFailure(ResultCallback2.ErrorCode errorCode, String errorMessage);

        void onSuccess(UserProfileResponse response);
    }

    private final Type type;

    public RealNameStatusTask(Activity activity, String appId, String key, Type type, final Callback callback) {
        // The adapter only forwards, so the error code from Request2's mapping reaches the caller
        // unchanged, with onError becoming onFailure.
        super(activity, appId, key, new ResultCallback2<UserProfileResponse>() {
            @Override
            public void onError(ErrorCode code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onSuccess(UserProfileResponse result) {
                callback.onSuccess(result);
            }
        });
        this.type = type;
        // Only CONFIRM_REALNAME_STATUS shows the spinner, and the flag must be set here because
        // start reads it when it opens the task.
        if (type != Type.REALNAME_STATUS_IN_BACKGROUND) {
            showProgress();
        }
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        // With no stored account for the key, uid and token go as null. The mode goes as, for
        // example, "realname_status_in_background".
        Account account = ctx.getAccount();
        return new UrlBuilder<UserProfileResponse>(context, appId, key).send(new RealnameStatusRequest(ctx.getDevice().deviceId,
                account != null ? account.uid : null, account != null ? account.token : null, type.name().toLowerCase()));
    }
}
