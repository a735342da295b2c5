/*
 * Sends the SMS needed to bind an account, keyed by a ticket, and reports the outcome through a
 * listener with three callbacks. runInBackground calls sendBindSms, which builds the request from
 * the session's device id, the ticket and the stored ext info, and sends it through UrlBuilder.
 * The base class later hands the task result to onLoginResult, which routes it to onSuccess,
 * onServerFailure or onFailure.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.result.TaskResult;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.TiktokSendSmsRequest;
import com.netease.mpay.server.response.MessageResponse;

public class BindAccountTask extends Request2<MessageResponse> {
    private String ticket;

    public BindAccountTask(Activity context, String appId, String key, String ticket, BindAccountListener listener) {
        // The base callback is null, so the outcome reaches the caller only through listener, and
        // onLoginResult calls it without a null check; a listener must be supplied.
        super(context, appId, key, null);
        this.ticket = ticket;
        this.listener = listener;
    }

    protected MessageResponse sendBindSms(TaskContext params) throws ServerError {
        // Ext info is read from the session's config store at send time, not when the task is
        // built.
        String extInfo = params.session.getConfigStore().getExtInfo(context);
        return new UrlBuilder<MessageResponse>(context, appId, key).send(new TiktokSendSmsRequest(params.getDevice().deviceId, ticket, extInfo));
    }

    public interface BindAccountListener {
        void onSuccess();
        void onFailure(String msg);
        void onServerFailure(String msg, ServerError.ServerResultInfo result);
    }

    private BindAccountListener listener;

    @Override
    protected void onLoginResult(TaskResult result, ResultCallback2 callback) {
        super.onLoginResult(result, callback);

        // The base handling runs first, and then the listener is told, so the base finishes its
        // own work before the listener sees the result.
        if(result.success) {
            listener.onSuccess();
        } else {
            // A failure goes to onServerFailure only when its code is not a client error and its
            // error object is a ServerResultInfo, which gives the caller the structured payload;
            // every other failure falls through to onFailure with only the message.
            if (!LoginMethodCodes.isClientError(result.code)) {
                if (result.error instanceof ServerError.ServerResultInfo) {
                    listener.onServerFailure(result.message, (ServerError.ServerResultInfo) result.error);
                    return;
                }
            }
            listener.onFailure(result.message);
        }
    }

    @Override
    protected MessageResponse runInBackground(TaskContext params) throws ServerError {
        return sendBindSms(params);
    }
}
