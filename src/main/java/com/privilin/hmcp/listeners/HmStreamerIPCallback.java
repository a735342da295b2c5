package com.privilin.hmcp.listeners;

/**
 * Gets the stream's addresses when they change.
 */
public interface HmStreamerIPCallback {
    void onConnectionIPChanged(org.json.JSONObject ipList);
}
