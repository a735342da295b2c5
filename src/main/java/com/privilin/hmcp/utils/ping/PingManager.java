package com.privilin.hmcp.utils.ping;

import android.content.Context;

/**
 * Measures the network while the stream plays; started at the first frame, stopped with the play.
 */
public class PingManager {

    private static final PingManager sInstance = new PingManager();
    private Context mContext;
    private volatile boolean isRunning;

    public static PingManager getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void start() {
        isRunning = true;
    }

    public void stop() {
        isRunning = false;
    }
}
