package com.netease.ccrlsdk.live.model;

/**
 * Where a live stands while it recovers: the CDN link dropped or came back, the engine is being
 * restarted or is back, and the start request is sent again.
 */
public enum RestartLiveStatus {
    INIT, CDN_DISCONNECTED, CDN_CONNECTED, ENGINE_RESTARTING, ENGINE_RESTARTED, START_LIVE_REQUESTING
}
