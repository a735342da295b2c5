/*
 * Turns a TaskResult into a retry decision. Success gives true at once, and an error with a
 * message shows a dialog whose Retry and Cancel buttons give true and false. Every other case
 * gives false. The answer goes through setResult, which supplies the value the waiting BaseTask
 * execute call returns.
 */
package com.netease.mpay.server.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.Alerters;

public class RetryTask extends BaseTask<TaskResult, Boolean> {
    public RetryTask(Activity activity, String accountName, String accountToken) {
        super(activity, accountName, accountToken);
    }

    @Override
    protected void onExecute(TaskResult result) {
        Boolean data = false;
        if (result.isSuccess()) {
            data = true;
        }
        // Example: error("timeout") shows the dialog, while error("") or error(null) skips it and
        // yields false, as does a cancelled result.
        if (result.isError()) {
            final String message = result.getErrorMessage();
            if (!TextUtils.isEmpty(message)) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RetryTask.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Alerters alerter = new Alerters(RetryTask.this.activity);
                                alerter.createDialog(message, PluginHelper.getString(RetryTask.this.activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RetryTask.this.setResult(true);
                                    }
                                }, PluginHelper.getString(RetryTask.this.activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        RetryTask.this.setResult(false);
                                    }
                                }, false);
                            }
                        });
                    }
                });
                // Returning here leaves the result unset until a dialog button is pressed.
                return;
            }
            data = false;
        }
        setResult(data);
    }
}
