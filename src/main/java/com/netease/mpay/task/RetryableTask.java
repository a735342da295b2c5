package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameTicketRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.RequestTask;
import com.netease.mpay.task.base.Response;
import com.netease.mpay.task.base.ResultCallback;
import com.netease.mpay.widget.Alerters;

/**
 * Fetches a realname ticket for a LoginStep and passes the message to step.process; failures
 * become retry or OK dialogs.
 */
public class RetryableTask extends RequestTask<MessageResponse> {
    private LoginStep task;

    public RetryableTask(Activity activity, String cpId, String gameKey, LoginStep task) {
        super(activity, cpId, gameKey, null);
        super.showProgress();
        this.task = task;
        // init must run before request, because request reads accountId and loginToken from the
        // step.
        task.init(activity, cpId, gameKey);
    }

    @Override
    protected MessageResponse request(RequestState state) throws ServerError {
        // Session and account are set on the step before the ticket request, so process and
        // notifyResult can use them.
        task.setSession(state.getSession().id, state.store.getAccountDao().getAccount(task.accountId));
        return new UrlBuilder<MessageResponse>(activity, cpId, gameKey).execute(new RealnameTicketRequest(state.getSession().id, task.accountId, task.loginToken, task.getStep()));
    }

    @Override
    protected void handleResult(Response.Result result, ResultCallback callback) {
        super.handleResult(result, new ResultCallback<MessageResponse>(){
            @Override
            public void onFailure(ErrorCode error, String errorMsg) {
                // The step may take over the failure; when it does, no dialog is shown and
                // onFailure is not called.
                if(task.shouldRetry(error, errorMsg)){
                    return;
                }
                if (ErrorCode.ERR_RETRY == error) {
                    Alerters alerters = new Alerters(activity);
                    alerters.createDialog(errorMsg, PluginHelper.getString(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry builds a new task for the same step, so init runs again and
                            // the progress indicator is shown again.
                            new RetryableTask(activity, cpId, gameKey, task).start();
                        }
                    }, PluginHelper.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel and OK both end in step.onFailure, so the step reports
                            // exactly once unless the user retries.
                            task.onFailure(error, errorMsg);
                        }
                    }, false);
                } else {
                    Alerters alerters = new Alerters(activity);
                    alerters.showAlert(errorMsg, PluginHelper.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.onFailure(error, errorMsg);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(MessageResponse message) {
                task.process(message.message);
            }
        });
    }
}
