/*
 * Holds an int id matching one of the four constants, plus a reason string that stays null unless
 * assigned.
 */
package com.netease.ccrlsdk.live.model;

public class LiveChainEvent {
    public static final int LIVE_CHAIN_SUCCESS = 1;
    public static final int LIVE_CHAIN_FAILED = 2;
    public static final int LIVE_CHAIN_CANCEL = 3;
    public static final int VOICE_LIVE_CHAIN_SUCCESS = 4;
    public String reason;

    public int id;

    public LiveChainEvent(int id) {
        this.id = id;
    }
}
