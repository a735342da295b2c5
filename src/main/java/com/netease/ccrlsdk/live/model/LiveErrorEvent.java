/*
 * Holds an int id, NORMAL_LIVE or VOICE_LIVE, plus a reason string that is null until assigned.
 */
package com.netease.ccrlsdk.live.model;

public class LiveErrorEvent {
    public static final int NORMAL_LIVE = 1;
    public static final int VOICE_LIVE = 2;

    public String reason;

    public int id;

    public LiveErrorEvent(int id) {
        this.id = id;
    }
}
