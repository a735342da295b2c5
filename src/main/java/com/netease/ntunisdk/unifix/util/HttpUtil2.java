/*
 * Blocking HttpURLConnection helpers; Android throws for network calls on the main thread, so
 * callers must run them elsewhere. Each call opens its own connection and disconnects in finally.
 * post sends the JSON as a UTF-8 body and returns the response text on HTTP 200, so callers
 * compare against the "-1" sentinel instead of catching. getFileSize asks with HEAD, and
 * sendDelayedMessage only posts when a handler is given.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP of the updater: JSON POSTs answer the body, or "-1" when the request fails.
 */
public class HttpUtil2 {
    private static final String TAG = "HttpUtil2";
    /**
     * Used for connect and, in post, read; getFileSize sets no read timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String request(String url, String json) {
        return post(url, json);
    }

    public static String post(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // String.valueOf turns a null json into the four-character body "null".
                out.write(String.valueOf(json).getBytes(StandardCharsets.UTF_8));
            }
            // Only exactly 200 counts; 201 or 204 also answer "-1".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.warn(TAG, "post " + url + " -> " + conn.getResponseCode());
                return "-1";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream and never 0 for this buffer, so the loop stops
                // only at the end.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "post " + url + ": " + e);
            return "-1";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The Content-Length a HEAD request reports, 0 when unknown. */
    public static int getFileSize(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("HEAD");
            // getContentLength is -1 when the length is unknown or above Integer.MAX_VALUE; max
            // clamps both to 0.
            return Math.max(0, conn.getContentLength());
        } catch (Exception e) {
            Logger2.warn(TAG, "getFileSize " + url + ": " + e);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void sendDelayedMessage(Handler handler, int what, long delayMillis) {
        // A null handler makes this a no-op.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }
}
