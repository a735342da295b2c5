package com.netease.cc.newlive.userdata;

/**
 * A user data frame waiting to go into the stream once the encoder has produced video.
 */
public class UserFrame {

    public final byte[] data;

    public final int length;

    public UserFrame(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
