/*
 * Wraps a GET in a QueueItem with leftRetry left at 0, so there is a single attempt, on the
 * "UniSDK" queue. The WgetDoneCallback then runs on that queue's thread, after any earlier items
 * of the same queue.
 */
package com.netease.ntunisdk.base.utils;

/**
 * Fetches a URL with GET on the SDK's request queue.
 */
public final class NetUtil {
    private NetUtil() {
    }

    public static void wget(String url, final WgetDoneCallback callback) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = url;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                if (callback != null) {
                    callback.ProcessResult(result);
                }
                return false;
            }
        };
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }
}
