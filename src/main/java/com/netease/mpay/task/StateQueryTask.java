/*
 * Sends a SendVerifySmsRequest built from the device id, ticket and type, then reports the result
 * to a StateCallback. After the base handling, a success goes to onSuccess. Login-method error
 * codes go to onFailure with the message, and any other failure to onFailureWithDetail with the
 * server detail when there is one.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.SendVerifySmsRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.result.TaskResult;

public class StateQueryTask extends Request2<Void> {

    public interface StateCallback {
        void onSuccess();

        void onFailure(String message);

        void onFailureWithDetail(String message, ServerError.ServerResultInfo errorDetail);
    }
    private String ticket;
    private StateCallback callback;
    private int type;

    public StateQueryTask(Activity context, String appId, String key, String ticket, int type, StateCallback callback) {
        super(context, appId, key, null);

        this.ticket = ticket;
        this.type = type;
        this.callback = callback;

        super.showProgress();
    }

    @Override
    protected Object runInBackground(TaskContext handle) throws ServerError {
        return queryState(handle);
    }

    /**
     * The response body is not used; success or a thrown ServerError is the whole result.
     */
    protected Void queryState(final TaskContext handle) throws ServerError {
        new UrlBuilder<Void>(context, appId, key).send(new SendVerifySmsRequest(handle.getDevice().deviceId, ticket, type));
        return null;
    }

    @Override
    protected void onLoginResult(TaskResult result, ResultCallback2 resultCallback) {
        // The base handler runs first, and the StateCallback is called afterwards; callback must
        // be non-null.
        super.onLoginResult(result, resultCallback);
        if (result.success) {
            callback.onSuccess();
        } else {
            // The code-based split lets callers handle login errors apart from other server
            // failures.
            if (LoginMethodCodes.isLoginError(result.code)) {
                callback.onFailure(result.message);
            } else {
                ServerError.ServerResultInfo sri = null;
                // If result.error is not a ServerResultInfo, the caught cast failure leaves sri
                // null and the detail passed on is null.
                try {
                    sri = (ServerError.ServerResultInfo) result.error;
                } catch (ClassCastException e) {
                } catch (NullPointerException e) {
                }
                callback.onFailureWithDetail(result.message, sri);
            }
        }
    }
}
