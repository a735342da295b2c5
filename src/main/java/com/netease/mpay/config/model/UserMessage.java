package com.netease.mpay.config.model;

/**
 * A message of the user centre's mailbox: its id, icon, title, summary, send time (ms) and read
 * status (1 read).
 */
public class UserMessage {
    public String id;
    public String iconUrl;
    public String title;
    public String summary;
    public long time;
    public int readStatus;
}
