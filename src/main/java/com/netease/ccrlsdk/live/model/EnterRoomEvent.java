/*
 * Wraps a single int id; the two constants are its defined values.
 */
package com.netease.ccrlsdk.live.model;

public class EnterRoomEvent {
    public static final int ENTER_ROOM_SUCCESS = 1;
    public static final int ENTER_ROOM_FAILED = 2;

    public int id;

    public EnterRoomEvent(int id) {
        this.id = id;
    }
}
