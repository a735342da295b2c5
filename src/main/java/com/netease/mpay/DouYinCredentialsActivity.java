package com.netease.mpay;

import androidx.fragment.app.FragmentActivity;

/**
 * Gets a DouYin auth code for the game (LoginManager.getCredentials, channel 21): the same request
 * as the DouYin login, the code DouYinHandlerActivity broadcasts goes to the game as it is.
 */
public class DouYinCredentialsActivity extends BaseCredentialsActivity {
    public DouYinCredentialsActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean sendAuthRequest() {
        return DouYinLogin.sendAuthRequest(activity);
    }

    @Override
    public String getAuthAction() {
        return DouYinLogin.AUTH_ACTION;
    }
}
