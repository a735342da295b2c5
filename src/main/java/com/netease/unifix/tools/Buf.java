/*
 * One shared 1 MiB array serves as the transfer buffer for the stream-copy helpers.
 */
package com.netease.unifix.tools;

public class Buf {
    private static final int BUF_SIZE = 1024 * 1024;
    public static final byte[] buf = new byte[BUF_SIZE];
}
