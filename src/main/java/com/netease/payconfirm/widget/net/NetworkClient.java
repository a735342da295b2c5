package com.netease.payconfirm.widget.net;

import java.util.HashMap;

/**
 * What a request sent through NetworkRequest gives back, or why it failed.
 */
public final class NetworkClient {
    private NetworkClient() {
    }

    public static final class HttpResult {
        public int responseCode;
        public byte[] body = new byte[0];
        public HashMap<String, String> headers;
    }

    /** code: 1 encoding, 2 state, 3 I/O, 4 bad URL or protocol, 5 bad method, 6/8 SSL, 9 other. */
    public static final class HttpException extends Exception {
        public final int code;

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
