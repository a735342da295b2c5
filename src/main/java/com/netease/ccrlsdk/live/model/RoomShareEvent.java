/*
 * Wraps an int type; ROOM_SHARE_CLICK is the only defined value.
 */
package com.netease.ccrlsdk.live.model;

/**
 * 开播界面中点击分享按钮进行分享
 */
public class RoomShareEvent {
    public static final int ROOM_SHARE_CLICK = 1;

    public int type;

    public RoomShareEvent(int type) {
        this.type = type;
    }
}
