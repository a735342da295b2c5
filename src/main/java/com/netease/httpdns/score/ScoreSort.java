package com.netease.httpdns.score;

import android.content.Context;

/**
 * The built-in IP ordering (connect-time race); domains are raced only once it is started.
 */
public class ScoreSort {
    private static final ScoreSort INSTANCE = new ScoreSort();
    private volatile boolean started;

    public static ScoreSort getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
