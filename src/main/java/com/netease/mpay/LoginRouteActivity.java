/*
 * Routes a background login request after the base login activity has parsed the intent. onCreate
 * closes at once unless the intent has both a background callback and a load action. Action "2"
 * launches the registration activity, and any other action closes. onResult finishes with whatever
 * result comes back and, on a LoginSuccessResult, hands a UserExt to the background callback.
 * loginIntent is assigned only in parseLoginIntent, so createArgs must have run before onCreate
 * reads it.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BackgroundAuthIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.LoginSuccessResult;

public class LoginRouteActivity extends BaseLoginActivity {
    private BackgroundAuthIntent loginIntent;

    public LoginRouteActivity(FragmentActivity activity) {
        super(activity);
    }

    private void routeAfterLogin(String loadAction) {
        CloseResult result;
        // onCreate already filters out a null action, so this branch only matters to other
        // callers.
        if (loadAction == null) {
            result = new CloseResult();
        } else {
            // action "2" opens registration instead of closing
            if (loadAction.equals("2")) {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.RegistrationActivity, params, null, Integer.valueOf(8));
                return;
            } else {
                result = new CloseResult();
            }
        }
        result.finishWithResult(activity);
    }

    protected BackgroundAuthIntent parseLoginIntent(Intent intent) {
        loginIntent = new BackgroundAuthIntent(intent);
        return loginIntent;
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseLoginIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a callback or action there is nothing to route, so the screen closes with an
        // empty CloseResult.
        if (loginIntent.backgroundCallback == null || loginIntent.loadAction == null) {
            CloseResult result = new CloseResult();
            result.finishWithResult(activity);
            return;
        }
        routeAfterLogin(loginIntent.loadAction);
    }

    @Override
    protected void onResult(ActivityResultHandler resultHandler) {
        // The result is finished first; the callback runs only for a LoginSuccessResult and a
        // non-null callback.
        resultHandler.finishWithResult(activity);
        if (resultHandler instanceof LoginSuccessResult) {
            if (loginIntent.backgroundCallback != null) {
                loginIntent.backgroundCallback.onLoginSuccess(new UserExt((LoginSuccessResult) resultHandler));
            }
        }
    }
}
