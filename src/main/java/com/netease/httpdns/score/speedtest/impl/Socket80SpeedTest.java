package com.netease.httpdns.score.speedtest.impl;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures how long a TCP connect to port 80 of a host takes.
 */
public class Socket80SpeedTest {
    private static final int PORT = 80;
    private static final int TIMEOUT = 2000;
    private static final int ERROR = -1;

    /**
     * @return the connect time in ms, or -1 when the connect failed
     */
    public int speedTest(String host) {
        if (TextUtils.isEmpty(host)) {
            return ERROR;
        }
        Socket socket = new Socket();
        long start = System.currentTimeMillis();
        try {
            socket.connect(new InetSocketAddress(host, PORT), TIMEOUT);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return ERROR;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public int getTimeout() {
        return TIMEOUT;
    }
}
