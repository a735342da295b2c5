package com.netease.ccrlsdk.live.roomcontrollers.roomchat.face;

/**
 * One chat face: its tag in a message ("#12" style or the [emts] name), the text it stands for,
 * its drawable, its type (5 keeps its own size) and whether it is hidden from the face list.
 */
public class Emoji {
    public String tag;
    public String value;
    public int resId;
    public int type;
    public boolean hide;

    public Emoji(String tag, String value, int resId, int type, boolean hide) {
        this.tag = tag;
        this.value = value;
        this.resId = resId;
        this.type = type;
        this.hide = hide;
    }
}
