package com.netease.mpay.intent;

import android.content.Intent;

/**
 * Params of the pages that work for the game's current user: only the call's source (game id,
 * channel, config); the page finds the user in the store.
 */
public class ActivityParams extends BaseIntentParams {
    public ActivityParams(Intent intent) {
        super(intent);
    }

    public ActivityParams(AccountParams source) {
        super(source);
    }
}
