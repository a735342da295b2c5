package com.netease.mpay.pay.ui;

import android.app.Activity;
import android.os.Handler;

/**
 * Runs the checkout's posted work on the main thread of its activity.
 */
public class UiHandler extends Handler {
    public UiHandler(Activity activity) {
        super(activity.getMainLooper());
    }
}
