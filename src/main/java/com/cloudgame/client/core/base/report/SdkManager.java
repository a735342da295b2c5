package com.cloudgame.client.core.base.report;

import android.content.Context;

import java.util.UUID;

/**
 * Sets up event reporting for the process: the reports of one process start share a session id.
 */
public final class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();
    private String sessionId = "";

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sessionId = UUID.randomUUID().toString();
    }

    public String getSessionId() {
        return sessionId;
    }
}
