/*
 * Holds a reply's list of channels, each with id, name, icon and enabled and recommended flags,
 * and looks one up by id.
 */
package com.netease.mpay.server.response;

import java.util.ArrayList;

public class ChannelListResponse extends BaseResponse {
    public static class ChannelItem {
        public int channelId;
        public String channelName;
        public String channelIcon;
        public boolean enabled;
        public boolean recommended;

        public ChannelItem(int id, String name, String icon, boolean enabled, boolean recommended) {
            this.channelId = id;
            this.channelName = name;
            this.channelIcon = icon;
            this.enabled = enabled;
            this.recommended = recommended;
        }
    }

    public ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();

    /**
     * Scans channels in order and returns the first item whose channelId matches, skipping null
     * entries; with duplicate ids the earlier one wins, and a null list or no match gives null.
     */
    public ChannelItem findById(int channelId) {
        if (channels != null) {
            for (ChannelItem c : channels) {
                if (c != null && c.channelId == channelId) {
                    return c;
                }
            }
        }
        return null;
    }
}
