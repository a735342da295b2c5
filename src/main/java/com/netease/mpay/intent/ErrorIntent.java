package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The screen failed (result code 1004): the message to show and whether the caller must log in
 * again.
 */
public class ErrorIntent extends ActivityResultHandler {
    public String message;
    public boolean reload;

    public ErrorIntent(String message, boolean reload) {
        super(1004);
        this.message = message;
        this.reload = reload;
    }

    public ErrorIntent(Intent intent) {
        super(1004);
        this.message = BaseIntentParams.getString(intent, IntentExtraKey.RESULT_MESSAGE);
        this.reload = BaseIntentParams.getBoolean(intent, IntentExtraKey.RESULT_RE_LOGIN);
    }

    @Override
    void putResultExtras(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_MESSAGE, message);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_RE_LOGIN, reload);
    }
}
