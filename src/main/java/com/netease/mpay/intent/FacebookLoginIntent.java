package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The Facebook login page's params, layered on the auth callback data, with the name the
 * channel shows.
 */
public class FacebookLoginIntent extends AuthCallbackIntent {
    public final String channelName;

    public FacebookLoginIntent(Intent intent) {
        super(intent);
        channelName = getString(intent, IntentExtraKey.LOGIN_CHANNEL_NAME);
    }

    public FacebookLoginIntent(AuthCallbackIntent base, String channelName) {
        super(base);
        this.channelName = channelName;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.LOGIN_CHANNEL_NAME, channelName);
    }
}
