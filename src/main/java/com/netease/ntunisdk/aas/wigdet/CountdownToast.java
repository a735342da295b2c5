/*
 * Mutable holder for the context, remaining seconds and realname callback; CountdownToastItem
 * reads it each time it builds its view.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;

public final class CountdownToast {

    public interface RealnameListener {
        void onRealnameClicked();
    }

    public final Context context;

    public long leftSeconds;

    public RealnameListener callback;

    public CountdownToast(Context context) {
        this.context = context;
    }
}
