/*
 * Runs an OAuth login inside a web-link window. On creation it looks up a channel entry for the
 * game, shows the channel's localized title and starts a login request task whose login type
 * depends on the launch intent's guest-bind flag. The success and close paths report a result
 * string under the same stats key, and the two flags record how the window ended.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.webview.WebLinksActivity;

public class NeteaseOauthLoginFlow extends WebLinksActivity {

    public NeteaseOauthLoginFlow(FragmentActivity activity) {
        super(activity);
    }

    private Resources resources;
    private LoginItemConfig serverConfig;
    private Alerters loadingDialog;
    /**
     * Reset to false by each startOauthLogin call; closeWindow reads it, and a true value makes
     * closeWindow report nothing.
     */
    private boolean cancelled;
    /**
     * Set only by onLoginSuccess and read by closeWindow to choose the "success" report.
     */
    private boolean success;

    private void startOauthLogin() {
        loadingDialog = new Alerters(activity);
        cancelled = false;
        success = false;
        // The guest-bind flag picks the task type: true gives GUEST_BIND_URS_OAUTH and false gives
        // URS_OAUTH_LOGIN. pickValue then receives null, the designated uid and the same flag.
        startTask(new LoginRequestTask(activity, ((AuthCallbackIntent) params).getGameId(), ((AuthCallbackIntent) params).getChannel(), ((AuthCallbackIntent) params).isGuestBind ? LoginRequestTask.LoginType.GUEST_BIND_URS_OAUTH : LoginRequestTask.LoginType.URS_OAUTH_LOGIN).pickValue(null, ((AuthCallbackIntent) params).designatedUid, ((AuthCallbackIntent) params).isGuestBind));
    }

    private void showChannelTitle() {
        String title = resources.getString(R.string.netease_mpay__login_channel_neteaseoauth);
        super.showTitle(title);
    }

    @Override
    protected AuthCallbackIntent createArgs(Intent launchData) {
        return new AuthCallbackIntent(launchData);
    }

    @Override
    protected WebLinksConfig getWindowConfig() {
        return new WebLinksConfig(((AuthCallbackIntent) params).getSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads channel detail 25 from the game's stored login channel list.
        serverConfig = LoginChannels.load(activity, ((AuthCallbackIntent) params).getGameId()).getChannelDetail(25);
        resources = activity.getResources();
        // The title is shown before the login task starts.
        showChannelTitle();
        startOauthLogin();
        StatsTracker.reportError(activity, StatsTracker.LookupKeys.keyTwelve);
    }

    @Override
    protected void onLoginSuccess() {
        success = true;
        super.onLoginSuccess();
        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyTwelve, "success");
    }

    @Override
    public void closeWindow() {
        // Finishes with a cancel result first, then reports by flag: success gives "success",
        // cancelled reports nothing, and any other state gives "cancel".
        new CancelResult().finishWithResult(activity);
        if (success) {
            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyTwelve, "success");
        } else if (cancelled) {
            return;
        } else {
            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyTwelve, "cancel");
        }
    }

}
