/*
 * Adds an int origin value, from, to the auth callback data and writes it back under FROM.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class FromParams extends AuthCallbackIntent {
    public int from;

    public FromParams(Intent intent) {
        super(intent);

        from = getInt(intent, IntentExtraKey.FROM);
        // A -1 read from the intent becomes 1, so this path never leaves the field at -1.
        if (from == -1) {
            from = 1;
        }
    }

    public FromParams(AuthCallbackIntent authCallbackIntent, int from) {
        super(authCallbackIntent);
        this.from = from;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.FROM, from);
    }
}
