/*
 * Runs a web-link window for Weibo login. onCreate reads the resources, sets the title and starts
 * a LoginRequestTask. The task type is GUEST_BIND_WEIBO or WEIBO_LOGIN, depending on the intent's
 * guest-bind flag, and the task carries the designated uid. startWeiboLogin and onLoginSuccess set
 * loginPending and loginSucceeded, and these flags decide what closeWindow does: ask to confirm
 * quitting, close normally, or finish with a cancel result. resources must be set before
 * setLoginTitle or showQuitConfirm runs, and loadingDialog exists only after startWeiboLogin.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.webview.WebLinksActivity;

public class WeiboLoginHandler extends WebLinksActivity {
    public WeiboLoginHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Set true when a login starts; no code here sets it false again.
     */
    private boolean loginPending;
    private boolean loginSucceeded;
    /**
     * Created in startWeiboLogin and reused by showQuitConfirm to build the quit dialog.
     */
    private Alerters loadingDialog;
    /**
     * Read from the activity in onCreate before any method that uses it.
     */
    private Resources resources;

    private void startWeiboLogin() {
        loadingDialog = new Alerters(activity);
        // Both flags are reset on every start; the login is marked pending while the request runs,
        // and onLoginSuccess marks it successful.
        loginPending = true;
        loginSucceeded = false;
        // No login URL is passed; the uid and guest-bind flag come from the intent.
        startTask(new LoginRequestTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(),
                ((AuthCallbackIntent) params).isGuestBind ? LoginRequestTask.LoginType.GUEST_BIND_WEIBO : LoginRequestTask.LoginType.WEIBO_LOGIN)
                .pickValue(null, ((AuthCallbackIntent) params).designatedUid, ((AuthCallbackIntent) params).isGuestBind));
    }

    private void setLoginTitle() {
        super.setActionTitle(resources.getString(R.string.netease_mpay__login_weibo_login_title));
    }

    /**
     * Quit finishes with a CancelResult and records "cancel". Continue does nothing, so the window
     * and its pending login stay open.
     */
    private void showQuitConfirm() {
        loadingDialog.createDialog(resources.getString(R.string.netease_mpay__login_oauth_quit_weibo_confirm),
                resources.getString(R.string.netease_mpay__quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CancelResult().finishWithResult(activity);
                        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "cancel");
                    }
                },
                resources.getString(R.string.netease_mpay__login_oauth_do_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true
        );
    }

    protected AuthCallbackIntent createParams(Intent args) {
        return new AuthCallbackIntent(args);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((AuthCallbackIntent) params).getSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = activity.getResources();
        // The title needs resources, which the line above sets.
        setLoginTitle();
        startWeiboLogin();
        StatsTracker.reportError(activity, StatsTracker.LookupKeys.keyFour);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        // This flag lets closeWindow close normally instead of asking for confirmation.
        loginSucceeded = true;
        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "success");
    }

    @Override
    public void closeWindow() {
        // A quit confirmation is shown only while a login is pending and not yet successful; a
        // successful login keeps its result, otherwise the window finishes with a cancel result.
        if (!loginSucceeded && loginPending) {
            showQuitConfirm();
        } else if (loginSucceeded) {
            // A successful login closes through the parent so the parent's handling of the result
            // is kept.
            super.closeWindow();
        } else {
            // Reached only when no login is pending and none has succeeded.
            new CancelResult().finishWithResult(activity);
        }

        // The success path records "success" again on close. The pending path records nothing
        // here, because its quit button records "cancel" itself.
        if (loginSucceeded) {
            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "success");
        } else if (!loginPending) {
            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "cancel");
        }
    }
}
