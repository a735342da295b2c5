/*
 * Opens the web-links screen for a URL, using the current account's name, token and config, and
 * completes the task with what that screen reports. onExecute launches the screen on the UI
 * thread. It passes in a LinkCallback that turns each outcome into the task's String result.
 */
package com.netease.mpay.server.task;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.LoginManager;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.task.LoginRequestTask;

public class WebLinkTask extends BaseTask<String, String> {
    public WebLinkTask(Activity activity, String accountName, String accountToken) {
        super(activity, accountName, accountToken);
    }

    @Override
    protected void onExecute(final String url) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The account's config is looked up by name from the LoginManager singleton at
                // launch time, not when the task is constructed.
                BaseIntentParams.AccountParams accountParams = new BaseIntentParams.AccountParams(WebLinkTask.this.accountName, WebLinkTask.this.accountToken, LoginManager.getInstance().getConfig(WebLinkTask.this.accountName));
                ActivityLauncher.launch(WebLinkTask.this.activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(accountParams, LoginRequestTask.LoginType.LINK_URL).setUrl(url).setVerifyCallback(new LinkCallback() {
                    @Override
                    public void onCancel() {
                        // A cancel ends the task with a null result.
                        WebLinkTask.this.setResult(null);
                    }

                    @Override
                    public void onSuccess(String url) {
                        WebLinkTask.this.setResult(url);
                    }

                    @Override
                    public void onError(String error) {
                        // Success and error both deliver a plain string, the returned URL or the
                        // error message, so the result's type alone does not show which outcome
                        // occurred.
                        WebLinkTask.this.setResult(error);
                    }
                }), null, null);
            }
        });
    }

    /**
     * Callers get one of three outcomes from the web-links screen: cancel, error with a message,
     * or success with a result string.
     */
    public interface LinkCallback {
        void onCancel();

        void onError(String errorMessage);

        void onSuccess(String result);
    }
}
