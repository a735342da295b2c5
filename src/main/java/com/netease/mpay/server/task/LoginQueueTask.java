/*
 * Runs a login queue: it sends a queue request on a background executor and handles each reply
 * until a token, an error or a user cancel ends the task. Replies arrive through the HttpCallback
 * built in onExecute. A "success" state finishes with the token, "enter" stores the reply whose
 * key and domain later requests use, "queuing" updates the wait board, and any other state
 * finishes with the server's description. finish stores the result through BaseTask.setResult,
 * which the waiting execute call returns, and marks the task finished so onError drops later
 * replies.
 */
package com.netease.mpay.server.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.queue.QueueRequest;
import com.netease.mpay.server.response.token.SecureTokenResponse;
import com.netease.mpay.view.widget.QueueBoardDialog;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.HttpStackFactory;
import com.netease.mpay.widget.net.NetException;

import org.json.JSONException;

public class LoginQueueTask extends BaseTask<String, TaskResult> {

    /**
     * Set by finish, and read and written under a lock on the LoginQueueTask class, which all
     * instances share.
     */
    private Boolean finished;
    /**
     * The last "enter" reply; its key and domain redirect later queue requests, and onStart treats
     * its absence as an error.
     */
    private SecureTokenResponse enterResponse = null;
    private QueueBoardDialog queueDialog = null;
    private HttpStackFactory.HttpCallback queueListener = null;
    /**
     * Field initialisers run after the BaseTask constructor, so activity is already set when this
     * string is looked up.
     */
    private final String serverErrorMessage = PluginHelper.getString(this.activity, R.string.netease_mpay__network_err_server_status);

    /**
     * Sets finished before storing the result, so once execute can return, onError already sees
     * the task as done; then it may post a dismissal of the queue board and clear the field.
     */
    private void finish(TaskResult result) {
        synchronized (LoginQueueTask.class) {
            this.finished = true;
        }
        setResult(result);
        if (!UiUtils.isActivityAlive(this.activity) && this.queueDialog != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecks the same condition on the UI thread, since the state may have
                    // changed between posting and running.
                    if (!UiUtils.isActivityAlive(LoginQueueTask.this.activity) && LoginQueueTask.this.queueDialog != null) {
                        LoginQueueTask.this.queueDialog.dismiss();
                        LoginQueueTask.this.queueDialog = null;
                    }
                }
            });
        }
    }

    public LoginQueueTask(Activity activity, String accountName, String accountToken) {
        super(activity, accountName, accountToken);
        this.finished = false;
    }

    @Override
    protected void onExecute(final String params) {
        this.queueListener = new HttpStackFactory.HttpCallback() {
            @Override
            public void onStart() {
                // Without a stored "enter" reply, or without the listener, the task ends with the
                // server error; otherwise the queue is requested again against the enter reply's
                // key and host.
                if (LoginQueueTask.this.enterResponse == null || LoginQueueTask.this.queueListener == null) {
                    LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().error(LoginQueueTask.this.serverErrorMessage));
                } else {
                    LoginQueueTask.this.requestQueue(params, LoginQueueTask.this.enterResponse, LoginQueueTask.this.queueListener);
                }
            }

            @Override
            public synchronized void onError(int responseCode, String response) {
                synchronized (LoginQueueTask.class) {
                    if (LoginQueueTask.this.finished) {
                        return;
                    }
                }
                try {
                    // Codes that LoginMethodCodes rejects end the task with the generic server
                    // error; valid ones are parsed as a SecureTokenResponse, and a parse failure
                    // ends the task the same way.
                    if (!LoginMethodCodes.isValidCode(responseCode)) {
                        LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().error(LoginQueueTask.this.serverErrorMessage));
                    } else {
                        SecureTokenResponse queueResponse = new SecureTokenResponse(response);
                        if (TextUtils.equals(queueResponse.state, "success")) {
                            LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().success(queueResponse.token));
                        } else if (TextUtils.equals(queueResponse.state, "enter")) {
                            // Kept so that onStart and later requests use its key and domain.
                            LoginQueueTask.this.enterResponse = queueResponse;
                            showQueueBoard(LoginQueueTask.this.activity, queueResponse.rank, queueResponse.time);
                        } else if (TextUtils.equals(queueResponse.state, "queuing")) {
                            showQueueBoard(LoginQueueTask.this.activity, queueResponse.rank, queueResponse.time);
                        } else {
                            LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().error(queueResponse.desc));
                        }
                    }
                } catch (JSONException e) {
                    LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().error(LoginQueueTask.this.serverErrorMessage));
                }
            }

            @Override
            public boolean isCancelled() {
                // Reports cancelled once any result is stored, so the HTTP stack sees every
                // finished task as cancelled.
                return LoginQueueTask.this.getResult() != null;
            }

            @Override
            public void onFinish() {
                // A finish callback always ends the task with the generic server error.
                LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().error(LoginQueueTask.this.serverErrorMessage));
            }

            private void showQueueBoard(final Activity activity, final long rank, final long time) {
                if (!UiUtils.isActivityAlive(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first call creates and shows the board, whose cancel action ends
                            // the task as cancelled; later calls only update the rank and wait
                            // time.
                            if (LoginQueueTask.this.queueDialog == null) {
                                LoginQueueTask.this.queueDialog = new QueueBoardDialog(LoginQueueTask.this.activity, rank, time, new QueueBoardDialog.OnQueueCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        LoginQueueTask.this.finish(new TaskResult.TaskResultBuilder().cancelled());
                                    }
                                });
                                LoginQueueTask.this.queueDialog.show();
                            } else {
                                LoginQueueTask.this.queueDialog.updateWaitInfo(rank, time);
                            }
                        }
                    });
                }
            }
        };
        // The first request goes out on a shared executor without an enter reply, so setKeyAndHost
        // is not applied.
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoginQueueTask.this.requestQueue(params, null, LoginQueueTask.this.queueListener);
            }
        });
    }

    private void requestQueue(String params, SecureTokenResponse enterResponse, HttpStackFactory.HttpCallback queueListener) {
        // Builds the request from params; an enter reply, when present, overrides its key and
        // host.
        QueueRequest queueRequest = new QueueRequest(params);
        if (enterResponse != null) {
            queueRequest.setKeyAndHost(enterResponse.key, enterResponse.domain);
        }
        try {
            // Uses a 10 s connect timeout and a 30 s read timeout, and replies go to
            // queueListener.
            HttpStackFactory.getStack().request(new HttpRequest(queueRequest.getMethod(), queueRequest.getUrl(this.activity, null), queueRequest.getHeaders(this.activity), queueRequest.buildParams(this.activity)).setConnectTimeout(10000).setReadTimeout(30000).setCallback(queueListener));
        } catch (NetException e) {
            // A request that cannot be sent ends the task with the generic server error.
            finish(new TaskResult.TaskResultBuilder().error(this.serverErrorMessage));
        }
    }
}
