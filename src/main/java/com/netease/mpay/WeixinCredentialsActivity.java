package com.netease.mpay;

import androidx.fragment.app.FragmentActivity;

/**
 * Gets a WeChat auth code for the game (LoginManager.getCredentials, channel 9): the same request
 * as the WeChat login, the code WeixinHandlerActivity broadcasts goes to the game as it is.
 */
public class WeixinCredentialsActivity extends BaseCredentialsActivity {
    public WeixinCredentialsActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean sendAuthRequest() {
        return WeixinLogin.sendAuthRequest(activity);
    }

    @Override
    public String getAuthAction() {
        return WeixinLogin.AUTH_ACTION;
    }
}
