/*
 * Holds the quick-start live response that Gson fills through the @SerializedName keys, including
 * a nested default channel. canOpenLive decides from that channel alone: it needs the nested
 * object present and both rid and cid non-zero. Both classes are Serializable, so the whole result
 * can be passed on as one object.
 */
package com.netease.ccrlsdk.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 快捷开播返回的信息
 */
public class FastLiveInfo implements Serializable {
    public static final int VALUE_SIGNED = 1;  // 值为1代表已签约

    /**
     * Null when the response lacks default_cinfo, which makes canOpenLive return false.
     */
    @SerializedName("default_cinfo")
    public DefaultChannelInfo defaultChannelInfo;

    @SerializedName("livetype")
    public String liveType;

    // 是否已经签约，1表示已经签约，0表示没有签约
    @SerializedName("ent_signed")
    public int entSigned;

    // 是否已经签约，1表示已经签约，0表示没有签约
    @SerializedName("game_signed")
    public int gameSigned;

    // 是否被禁播。true为禁播，false为可开播
    @SerializedName("is_ban_live")
    public boolean isBanLive;

    public int liveTemplate;

    /**
     * Does not consult isBanLive or the signed flags; for example, rid 5 with cid 0 gives false.
     */
    public boolean canOpenLive() {
        return defaultChannelInfo != null && defaultChannelInfo.isValid();
    }

    @Override
    public String toString() {
        return "FastLiveInfo{" +
                "defaultChannelInfo=" + defaultChannelInfo +
                ", liveType=" + liveType +
                ", entSigned=" + entSigned +
                ", gameSigned=" + gameSigned +
                ", isBanLive=" + isBanLive +
                '}';
    }

    public static class DefaultChannelInfo implements Serializable {
        public int rid;

        public int cid;

        @SerializedName("channel_name")
        public String channelName;

        public String msg;

        // 是否有特权
        @SerializedName("live_priv")
        public boolean livePriv;

        public boolean isValid() {
            // rid和cid其中有一个为0，都表示不存在，无法开播
            return rid != 0 && cid != 0;
        }

        @Override
        public String toString() {
            return "DefaultChannelInfo{" +
                    "rid=" + rid +
                    ", cid=" + cid +
                    ", channelName=" + channelName + "，" +
                    " msg=" + msg + "，" +
                    " livePriv=" + livePriv +
                    '}';
        }
    }
}
