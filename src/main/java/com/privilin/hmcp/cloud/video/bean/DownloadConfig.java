/*
 * Holds download and keep-alive tuning values and builds them from a string map of options. Each
 * field starts from a built-in default and is replaced only when its key holds a usable value.
 * Single numbers are parsed with range checks. Comma-separated options become Long arrays in which
 * each bad or too small entry is swapped for a fallback rather than dropped. The content type list
 * becomes the single entry "all" when asked, and falls back to the stream and JPEG types when
 * nothing usable is given; fields are public and read directly after construction.
 */
package com.privilin.hmcp.cloud.video.bean;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DownloadConfig {

    private final static String TAG = DownloadConfig.class.getSimpleName();

    public final static String CONTENT_TYPE_STREAM = "application/octet-stream";
    public final static String CONTENT_TYPE_JPEG = "image/jpeg";
    public final static String[] CONTENT_LIST_DEFAULT = { CONTENT_TYPE_STREAM, CONTENT_TYPE_JPEG };
    public final static int PROGRESS_FREEZE_COUNT = 10;//进度卡死默认次数
    /**
     * Only MAX is used as given; parseConfig multiplies MIN by 10, so the lower bound it accepts
     * is 600.
     */
    public final static int KEEP_ALIVE_TIME_MIN = 60;
    public final static int KEEP_ALIVE_TIME_MAX = 3600;

    public int keepAliveDefaultTime = 1800;
    /**
     * parseConfig accepts only values above 999, so this field never drops below 1000.
     */
    public long progressCheckInterval = 1000;
    public int progressFreezeCounts = PROGRESS_FREEZE_COUNT;
    /**
     * These defaults follow the pattern (2n-1)*1000 for the n-th entry, which parseConfig also
     * uses when an entry is rejected.
     */
    public Long[] keepAliveRetryStrategy = new Long[]{1000L, 3000L, 5000L};
    public Long[] keepAliveWaitStrategy = new Long[]{15000L, 15000L, 15000L};
    public List<String> contentTypeList;
    public Long[] downloadRetryStrategy;

    /**
     * The content list is copied into a new ArrayList because Arrays.asList alone is fixed-size
     * and backed by the shared constant array, and parseConfig calls clear() on it.
     */
    public DownloadConfig() {
        contentTypeList = new ArrayList<>(Arrays.asList(CONTENT_LIST_DEFAULT));
        downloadRetryStrategy = new Long[]{2000L, 2000L, 2000L};
    }

    /**
     * The same defaults are set before parsing because parseConfig needs contentTypeList to be
     * non-null and mutable.
     */
    public DownloadConfig(HashMap<String, String> config) {
        contentTypeList = new ArrayList<>(Arrays.asList(CONTENT_LIST_DEFAULT));
        downloadRetryStrategy = new Long[]{2000L, 2000L, 2000L};
        parseConfig(config);
    }

    /**
     * Each block resets its field to the default first, so a missing key, an empty value or a
     * failed parse leaves the default in place. config must not be null, since containsKey is
     * called on it directly.
     */
    private void parseConfig(HashMap<String, String> config) {
        keepAliveDefaultTime = 1800;
        if (config.containsKey("keep_alive_default_time")) {
            String value = config.get("keep_alive_default_time");
            LogUtils.d(TAG, "download-file: " + " config -> keep_alive_default_time = " + value);
            if (!TextUtils.isEmpty(value)) {
                try {
                    int temp = Integer.parseInt(value);
                    // Accepted range is 600 to 3600 inclusive: 300 or 4000 fall back to 1800. A
                    // non-numeric value reaches the empty catch and keeps the 1800 set above.
                    if (temp >= (KEEP_ALIVE_TIME_MIN * 10) && temp <= KEEP_ALIVE_TIME_MAX){
                        keepAliveDefaultTime = temp;
                    } else {
                        keepAliveDefaultTime = 1800;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        progressCheckInterval = 1000;
        if (config.containsKey("progress_check_interval")) {
            String value = config.get("progress_check_interval");
            LogUtils.d(TAG, "download-file: " + " config -> progress_check_interval = " + value);
            if (!TextUtils.isEmpty(value)) {
                try {
                    long temp = Long.parseLong(value);
                    // Values below 1000 fall back to 1000: 500 gives 1000, and 1500 is kept.
                    if (temp > 999){
                        progressCheckInterval = temp;
                    } else {
                        progressCheckInterval = 1000;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        progressFreezeCounts = PROGRESS_FREEZE_COUNT;
        if (config.containsKey("progress_freeze_counts")) {
            String value = config.get("progress_freeze_counts");
            LogUtils.d(TAG, "download-file: " + " config -> progress_freeze_counts = " + value);
            if (!TextUtils.isEmpty(value)) {
                try {
                    int temp = Integer.parseInt(value);
                    // Zero or negative counts restore the default of 10.
                    if (temp > 0){
                        progressFreezeCounts = temp;
                    } else {
                        progressFreezeCounts = PROGRESS_FREEZE_COUNT;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        keepAliveRetryStrategy = new Long[]{1000L, 3000L, 5000L};
        if (config.containsKey("keep_alive_retry_strategy")) {
            String value = config.get("keep_alive_retry_strategy");
            LogUtils.d(TAG, "download-file: " + " config -> keep_alive_retry_strategy = " + value);
            if (!TextUtils.isEmpty(value)) {
                // String.split drops trailing empty tokens, and empty tokens in the middle are
                // skipped below, so "2000,,4000," yields two entries.
                String[] split = value.split(",");
                if (split.length > 0) {
                    List<Long> keepAliveRetryStrategy = new ArrayList<>();
                    int index = 0;
                    for (String temp : split) {
                        if (!TextUtils.isEmpty(temp)) {
                            // index counts only non-empty tokens and is raised before parsing, so
                            // the fallback for the n-th entry is (2n-1)*1000. For example,
                            // "500,abc,4000" becomes [1000, 3000, 4000], matching the default
                            // sequence position by position.
                            index++;
                            try {
                                long strategy = Long.parseLong(temp);
                                if (strategy >= 1000) {
                                    keepAliveRetryStrategy.add(strategy);
                                } else {
                                    keepAliveRetryStrategy.add((index * 2L - 1) * 1000);
                                }
                            } catch (NumberFormatException e) {
                                String message = "config -> keep_alive_retry_strategy parse error: " + Log.getStackTraceString(e);
                                LogUtils.d(TAG, "download-file:  " + message);
                                keepAliveRetryStrategy.add((index * 2L - 1) * 1000);
                            }
                        }
                    }
                    // If no token was non-empty, the default array set above stays.
                    if (!keepAliveRetryStrategy.isEmpty()) {
                        this.keepAliveRetryStrategy = keepAliveRetryStrategy.toArray(new Long[keepAliveRetryStrategy.size()]);
                    }
                }
            }
        }

        keepAliveWaitStrategy = new Long[]{15000L, 15000L, 15000L};
        if (config.containsKey("keep_alive_wait_strategy")) {
            String value = config.get("keep_alive_wait_strategy");
            LogUtils.d(TAG, "download-file: " + " config -> keep_alive_wait_strategy = " + value);
            if (!TextUtils.isEmpty(value)) {
                String[] split = value.split(",");
                if (split.length > 0) {
                    List<Long> keepAliveWaitStrategy = new ArrayList<>();
                    for (String temp : split) {
                        if (!TextUtils.isEmpty(temp)) {
                            try {
                                long strategy = Long.parseLong(temp);
                                // Entries under 1000 or unparsable ones become 15000, the default
                                // wait: "800,20000" gives [15000, 20000].
                                if (strategy >= 1000) {
                                    keepAliveWaitStrategy.add(strategy);
                                } else {
                                    keepAliveWaitStrategy.add(15000L);
                                }
                            } catch (NumberFormatException e) {
                                String message = "config -> keep_alive_wait_strategy parse error: " + Log.getStackTraceString(e);
                                LogUtils.d(TAG, "download-file:  " + message);
                                keepAliveWaitStrategy.add(15000L);
                            }
                        }
                    }
                    if (!keepAliveWaitStrategy.isEmpty()) {
                        this.keepAliveWaitStrategy = keepAliveWaitStrategy.toArray(new Long[keepAliveWaitStrategy.size()]);
                    }
                }
            }
        }

        // Cleared even when the key is absent; the empty check below then puts back the two
        // default types.
        contentTypeList.clear();
        if (config.containsKey("content_type_list")) {
            String value = config.get("content_type_list");
            LogUtils.d(TAG, "download-file: " + " config -> content_type_list = " + value);
            if (!TextUtils.isEmpty(value)) {
                // The test is whether "all" contains the lowercased value, so "ALL" or "All" gives
                // the single entry "all" and the value is not split.
                if ("all".contains(value.toLowerCase())) {
                    contentTypeList.add("all");
                } else {
                    String[] split = value.split(",");
                    if (split.length > 0) {
                        for (String temp : split) {
                            if (!TextUtils.isEmpty(temp)) {
                                // Tokens are stored as given, without trimming or lowercasing.
                                contentTypeList.add(temp);
                            }
                        }
                    }
                }
            }
        }
        // The list is still empty here when the key is missing, the value is empty, or every token
        // is empty.
        if (contentTypeList.isEmpty()) {
            contentTypeList = new ArrayList<>(Arrays.asList(CONTENT_LIST_DEFAULT));
        }

        downloadRetryStrategy = new Long[]{2000L,2000L,2000L};
        if (config.containsKey("download_retry_strategy")) {
            String value = config.get("download_retry_strategy");
            LogUtils.d(TAG, "download-file: " + " config -> download_retry_strategy = " + value);
            if (!TextUtils.isEmpty(value)) {
                String[] split = value.split(",");
                if (split.length > 0) {
                    List<Long> downloadRetryStrategy = new ArrayList<>();
                    for (String temp : split) {
                        if (!TextUtils.isEmpty(temp)) {
                            try {
                                long strategy = Long.parseLong(temp);
                                // Entries under 1000 or unparsable ones become 2000: "500,3000"
                                // gives [2000, 3000].
                                if (strategy >= 1000) {
                                    downloadRetryStrategy.add(strategy);
                                } else {
                                    downloadRetryStrategy.add(2000L);
                                }
                            } catch (NumberFormatException e) {
                                String message = "config -> download_retry_strategy parse error: " + Log.getStackTraceString(e);
                                LogUtils.d(TAG, "download-file:  " + message);
                                downloadRetryStrategy.add(2000L);
                            }
                        }
                    }
                    if (!downloadRetryStrategy.isEmpty()) {
                        this.downloadRetryStrategy = downloadRetryStrategy.toArray(new Long[downloadRetryStrategy.size()]);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DownloadConfig{" +
                "keepAliveDefaultTime=" + keepAliveDefaultTime +
                ", progressCheckInterval=" + progressCheckInterval +
                ", progressFreezeCounts=" + progressFreezeCounts +
                ", keepAliveRetryStrategy=" + Arrays.toString(keepAliveRetryStrategy) +
                ", keepAliveWaitStrategy=" + Arrays.toString(keepAliveWaitStrategy) +
                ", contentTypeList=" + contentTypeList +
                '}';
    }
}
