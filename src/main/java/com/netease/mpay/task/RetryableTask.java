/*
 * Fetches a real-name ticket for a LoginStep and hands it to the step, with dialogs for failures.
 * The step is initialised in the constructor, then bound to the device and the stored account in
 * runInBackground. After that the ticket request is sent with the step's number. On success,
 * process gets the message. On error, the step may take over through shouldRetry; an ERR_RETRY
 * error offers retry or cancel, and any other error shows an alert whose button calls onFailure.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.result.TaskResult;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameTicketRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;

public class RetryableTask extends Request2<MessageResponse> {
    private LoginStep task;

    public RetryableTask(Activity context, String appId, String key, LoginStep task) {
        // The base callback is null because onLoginResult supplies its own wrapper.
        super(context, appId, key, null);
        super.showProgress();
        this.task = task;
        // The step gets the game's id and key (its appName and channel) before it runs; the
        // request reads the user id and token it was built with (its appId and appSecret).
        task.init(context, appId, key);
    }

    @Override
    protected MessageResponse runInBackground(TaskContext state) throws ServerError {
        // The stored account found by the step's appId is set on the step before the request, so
        // the step has it later in process.
        task.setSession(state.getDevice().deviceId, state.session.accounts().findAccount(task.appId));
        return new UrlBuilder<MessageResponse>(context, appId, key).execute(new RealnameTicketRequest(state.getDevice().deviceId, task.appId, task.appSecret, task.getStep()));
    }

    @Override
    protected void onLoginResult(TaskResult result, ResultCallback2 callback) {
        super.onLoginResult(result, new ResultCallback2<MessageResponse>(){
            @Override
            public void onError(ErrorCode error, String errorMsg) {
                // The step is asked first; true ends handling here with no dialog.
                if(task.shouldRetry(error, errorMsg)){
                    return;
                }
                if (ErrorCode.ERR_RETRY == error) {
                    Alerters alerters = new Alerters(context);
                    // Retry builds a fresh task around the same step, which is initialised again;
                    // cancel reports the failure to the step.
                    alerters.createDialog(errorMsg, PluginHelper.getString(context, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new RetryableTask(context, appId, key, task).start();
                        }
                    }, PluginHelper.getString(context, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.onFailure(error, errorMsg);
                        }
                    }, false);
                } else {
                    Alerters alerters = new Alerters(context);
                    alerters.showAlert(errorMsg, PluginHelper.getString(context, R.string.netease_mpay__ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.onFailure(error, errorMsg);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(MessageResponse message) {
                // The response's message is the data the step works on.
                task.process(message.message);
            }
        });
    }
}
