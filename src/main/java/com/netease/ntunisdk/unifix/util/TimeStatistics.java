/*
 * Records timestamps for a download-and-patch update run in static fields and posts one JSON
 * report of the timings plus cached device and app properties. A run starts with downloadStart,
 * which clears all earlier state. downloadEnd then stamps the end time and may report at once,
 * while patchStartTime and patchEndTime are public fields written outside this class before a
 * later report call. report nests the data under android.full_update and sends it from a
 * background task when called on the main thread.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Looper;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.thread.BackgroundTask;
import com.netease.ntunisdk.unifix.thread.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeStatistics {
    private static long downloadStartTime;
    private static long downloadEndTime;
    /**
     * Public so other code can stamp the patch phase; a zero means the phase was not recorded, and
     * report then ignores it when working out the total time.
     */
    public static long patchStartTime;
    public static long patchEndTime;
    private static long targetVersionCode;
    private static String targetVersionName;

    private static void resetState() {
        downloadStartTime = 0L;
        downloadEndTime = 0L;
        patchStartTime = 0L;
        patchEndTime = 0L;
        targetVersionCode = 0L;
        targetVersionName = null;
    }

    public static void downloadStart(long targetVerCode, String targetVerName) {
        Logger2.info("TimeStatisticsUtil", "downloadStart -> targetVerCode: " + targetVerCode + "  , targetVerName: " + targetVerName);
        // Clearing first keeps patch times from a previous run out of this run's report.
        resetState();
        downloadStartTime = System.currentTimeMillis();
        targetVersionCode = targetVerCode;
        targetVersionName = targetVerName;
    }

    public static void downloadEnd(boolean isSuccess, boolean only_download) {
        downloadEndTime = System.currentTimeMillis();
        // Reports unless the run was download-only and succeeded: a failure always reports, as
        // does any run that is not download-only.
        if (!only_download || !isSuccess) {
            // The second argument is the negation of only_download, and report stores that value
            // under the only_download key.
            report(isSuccess, !only_download);
        }
    }

    /**
     * Holds the serialized base properties from the first buildBaseInfo call, so every later
     * report in the process reuses them even if the underlying values change.
     */
    private static String baseInfoCache;
    private static JSONObject buildBaseInfo() throws JSONException {
        String cached = baseInfoCache;
        if (cached == null) {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("project", ShareFunc.getPropStr("project"));
            jsonObject.put("brand", ShareFunc.getPropStr("brand"));
            jsonObject.put("model", ShareFunc.getPropStr("model"));
            jsonObject.put("device_id", ShareFunc.getPropStr("device_id"));
            jsonObject.put("unifix_device_id", ShareFunc.getPropStr("unifix_device_id"));
            jsonObject.put("channel_id", ShareFunc.getPropStr("channel_id"));
            jsonObject.put("language", ShareFunc.getPropStr("language"));
            jsonObject.put("net_type", ShareFunc.getPropInt("net_type", 1));
            jsonObject.put("bundle_identifier", ShareFunc.getPropStr("bundle_identifier"));
            jsonObject.put("system_level", ShareFunc.getPropStr("system_level"));
            jsonObject.put("unifix_level", ShareFunc.getPropStr("unifix_level"));
            jsonObject.put("is_unifix", ShareFunc.getPropInt("is_unifix", 0));
            jsonObject.put("is_unifix_overlay", ShareFunc.getPropInt("is_unifix_overlay", 0));
            jsonObject.put("version_code", ShareFunc.getPropInt("version_code", 0));
            jsonObject.put("version_name", ShareFunc.getPropStr("version_name"));
            jsonObject.put("base_version_code", ShareFunc.getPropInt("base_version_code", 0));
            jsonObject.put("base_version_name", ShareFunc.getPropStr("base_version_name"));
            jsonObject.put("server_name", ShareFunc.getPropStr("server_name"));
            jsonObject.put("", ShareFunc.getPropStr(""));
            jsonObject.put("", ShareFunc.getPropInt("", 0));
            baseInfoCache = jsonObject.toString();
            return jsonObject;
        } else {
            // Parses a new object from the cached string on each call, because report adds
            // run-specific keys to the returned object and those must not reach the cache.
            return new JSONObject(cached);
        }
    }

    public static void report(boolean isSuccess, boolean is_full_update) {
        try {
            final JSONObject root = new JSONObject();
            final JSONObject android = new JSONObject();
            root.put("android", android);
            final JSONObject fullUpdate = buildBaseInfo();
            android.put("full_update", fullUpdate);
            fullUpdate.put("target_version_code", targetVersionCode);
            fullUpdate.put("target_version_name", targetVersionName);
            fullUpdate.put("is_success", isSuccess);
            fullUpdate.put("only_download", is_full_update);
            fullUpdate.put("download_start", downloadStartTime);
            fullUpdate.put("download_end", downloadEndTime);
            fullUpdate.put("download_time_consumed", downloadEndTime - downloadStartTime);
            fullUpdate.put("patch_start", patchStartTime);
            fullUpdate.put("patch_end", patchEndTime);
            fullUpdate.put("patch_time_consumed", patchEndTime - patchStartTime);
            // Total time ends at the patch end when one was stamped, otherwise at the download
            // end: start 1000, download end 4000 and no patch gives 3000; with a patch end of 9000
            // it gives 8000.
            long end = patchEndTime == 0L ? downloadEndTime : patchEndTime;
            fullUpdate.put("all_time_consumed", end - downloadStartTime);
            final boolean inMain = Looper.myLooper() == Looper.getMainLooper();
            // Keep the network request off the main thread
            if (inMain) {
                // root is final so the anonymous task can capture it; it is serialized only when
                // the task runs.
                TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        HttpUtil2.post("https://stats.example", root.toString());
                        return null;
                    }
                });
            } else {
                // On a worker thread the post runs inline, blocking the caller until
                // HttpUtil2.post returns.
                HttpUtil2.post("https://stats.example", root.toString());
            }
        } catch (Exception e) {
            // Any failure from building the JSON or from an inline post is logged and swallowed,
            // so callers never see it; a post made inside the background task runs outside this
            // try.
            if (Logger2.debugEnabled) {
                e.printStackTrace();
            }
            Logger2.error("TimeStatisticsUtil", "report -> e: " + e.getMessage());
        }
    }

}
