package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.DaShenIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.UrsTokenLoginTask;
import com.netease.mpay.widget.StatsTracker;

/**
 * Companion-app login (screen type DaShenLoginActivity, channel 24): the companion app is handed
 * the pre-auth token by its app link, its user confirms the login on it there, and the app's
 * finishlogin link (MpayRouteActivity, DaShenAuthHelper) brings the answer back; the confirmed
 * token is then logged in by UrsTokenLoginTask.
 */
public class DaShenLogin extends AbstractApiAuthLogin {

    public DaShenLogin(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthCallbackIntent createLoginIntent(Intent intent) {
        return new DaShenIntent(intent);
    }

    @Override
    public boolean canSendAuthRequest() {
        if (!AppInstallUtil.isNeteaseGlAuthAvailable(activity)) {
            return false;
        }
        Uri link = new Uri.Builder().scheme("neteaseglauthlogin").authority("applinks")
                .appendQueryParameter("access_token", ((DaShenIntent) params).message)
                .appendQueryParameter("package_name", activity.getPackageName()).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, link));
        return true;
    }

    /** The app's answer carries no code: the token it confirmed is the one this page handed it. */
    @Override
    public void handleAuthCode(String authCode, BaseLoginTask.LoginCallback callback) {
        DaShenIntent intent = (DaShenIntent) params;
        new UrsTokenLoginTask(activity, intent.getAppId(), intent.getChannel(), intent.toAuthParams(), intent.message, callback).execute();
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.DaShenAuthBroadCast";
    }

    @Override
    public String getEventName() {
        return StatsTracker.LookupKeys.keyThree;
    }
}
