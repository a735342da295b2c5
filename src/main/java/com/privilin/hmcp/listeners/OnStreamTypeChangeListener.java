package com.privilin.hmcp.listeners;

/**
 * Hears a switch of stream type (WebRTC/RTMP), with what the other view needs.
 */
public interface OnStreamTypeChangeListener {
    void onChange(com.privilin.hmcp.beans.SwitchStreamTypeData data);
}
