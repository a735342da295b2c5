/*
 * getInstance keeps one HTTPQueue per name for the life of the process, each with its own
 * single-thread executor, so different names run side by side while items of one name keep their
 * order. addItem hands an item to that executor; the task calls send until it gets a body or runs
 * out of tries, then calls the item's callback on the executor thread. send turns every failure
 * into null, whether an exception or a status outside 200–299, and null is what drives the retry
 * loop.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named request queues: the items of one queue are sent one after the other on the queue's own
 * thread; a failed item is tried again while leftRetry lasts, then its callback gets "".
 */
public final class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * Only reached inside the synchronized getInstance, which is what guards the plain HashMap.
     */
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<String, HTTPQueue>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        /**
         * Set only through the setters; send reads them directly.
         */
        private String body;
        private Map<String, String> headers;

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // leftRetry 2 gives 3 attempts, and a negative value gives 1 attempt.
                int tries = 1 + Math.max(0, item.leftRetry);
                // Stops at the first non-null result; an empty body "" counts as success and is
                // not retried.
                while (result == null && tries-- > 0) {
                    result = send(item);
                }
                if (item.callback != null) {
                    item.callback.processResult(result == null ? "" : result, item.transParam);
                }
            }
        });
    }

    private static String send(QueueItem item) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            // Each attempt has its own 10-second connect limit and 10-second read limit.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(item.method);
            if (item.headers != null) {
                for (Map.Entry<String, String> header : item.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body goes out only with POST, so a GET item's body is never sent. This
            // Content-Type is set after the caller's headers, so it replaces any Content-Type
            // given there.
            if (item.body != null && "POST".equalsIgnoreCase(item.method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(item.body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Redirect, client-error and server-error codes all come back as null, so they are
            // retried the same as a network error.
            if (code < 200 || code >= 300) {
                UniSdkUtils.d(TAG, item.url + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            UniSdkUtils.d(TAG, item.url + " failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on success, error and exception alike, so every attempt releases its
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
