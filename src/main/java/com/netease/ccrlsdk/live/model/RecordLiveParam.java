/*
 * Groups room, channel, game type, live type and title for starting a live, set through setters
 * that each return this for chaining.
 */
package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

/**
 * 开播参数
 */
public class RecordLiveParam implements Serializable {
    public int roomId;
    public int channelId;
    public int gametype;
    /**
     * This is an int here, while LiveUserInfo and FastLiveInfo keep liveType as a String, so
     * values need converting between them.
     */
    public int liveType;
    public String liveTitle;

    public RecordLiveParam roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public RecordLiveParam channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public RecordLiveParam gametype(int gametype) {
        this.gametype = gametype;
        return this;
    }

    public RecordLiveParam liveType(int liveType) {
        this.liveType = liveType;
        return this;
    }

    public RecordLiveParam liveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
        return this;
    }
}
