/*
 * Sends an AccountExistsRequest and, only when its success flag is false, an EcardPaymentRequest
 * whose StatusResponse goes to the caller. Both requests use the logged-in account's uid, not the
 * device id. The wrapper built in the constructor maps the null result of a positive first check
 * to onEmpty. The caller therefore sees onSuccess, onEmpty or onError. The task does not start
 * itself.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AccountExistsRequest;
import com.netease.mpay.server.request.EcardPaymentRequest;
import com.netease.mpay.server.response.BooleanResponse;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class CheckAccountTask extends Request2 {

    public interface Callback2 {
        void onSuccess(StatusResponse status);
        void onEmpty();

        void onError(ResultCallback2.ErrorCode errorType, String errorMessage);
    }

    private String accountId;
    private String orderId;

    /**
     * callback may be null; the wrapper then ignores every result.
     */
    public CheckAccountTask(Activity context, String appId, String key, String accountId, String orderId, final Callback2 callback) {
        super(context, appId, key,
                new ResultCallback2<StatusResponse>() {
                    @Override
                    public void onSuccess(StatusResponse status) {
                        if (callback == null) {
                            return;
                        }
                        // checkAccount returns null when the first check's success flag is true,
                        // so that case arrives here as a null status.
                        if (status == null) {
                            callback.onEmpty();
                        } else {
                            callback.onSuccess(status);
                        }
                    }

                    @Override
                    public void onError(ErrorCode ecode, String emessage) {
                        if (callback != null) {
                            callback.onError(ecode, emessage);
                        }
                    }
                });

        this.accountId = accountId;
        this.orderId = orderId;

    }

    protected StatusResponse checkAccount(TaskContext iContext) throws ServerError {
        String userId = iContext.getAccount().uid;
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        BooleanResponse exists = (BooleanResponse) builder.request(new AccountExistsRequest(appId, userId, accountId, orderId));

        // A positive first check ends the task without a status
        if (exists.success) {
            return null;
        }

        builder = new UrlBuilder(context, appId, key);
        // Reached only when exists.success is false; the same uid, account id and order id are
        // sent again.
        return (StatusResponse) builder.request(new EcardPaymentRequest(appId, userId, accountId, orderId));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return checkAccount(iContext);
    }
}
