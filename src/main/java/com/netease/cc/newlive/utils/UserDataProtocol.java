package com.netease.cc.newlive.utils;

/**
 * The 4-byte marker that starts every user data packet in the stream, before the type byte.
 */
public class UserDataProtocol {

    public static final byte[] HEADER = {'C', 'C', 'U', 'D'};
}
