/*
 * Sends one init-failure report to a stats service as a JSON POST. It gathers device details
 * through DeviceInfo, caching resolution and network type there, and builds the event with the
 * error code and the accumulated ReportInfo log. The app id picks the flow id, area type and host,
 * and the log is cleared afterwards. The network call blocks, and DexContext's notifyInitResult
 * runs it on a background executor.
 */
package com.draletro.impl.dex;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.draletro.impl.util.DeviceInfo;
import com.draletro.impl.util.HttpClientFactory;
import com.draletro.impl.util.Logger2;
import com.draletro.impl.util.ReportInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportTask implements Runnable {
    /**
     * Source of the Context used for device details; it may be null, in which case the cached
     * resolution is reused.
     */
    public final DexContext owner;
    public final int errorCode;

    public final void run() {
        Context context = owner.context;
        String deviceId = DeviceInfo.getAndroidId(context);
        DeviceInfo.androidIdFallback = deviceId;

        String resolution;
        if (context != null) {
            int height = context.getResources().getDisplayMetrics().heightPixels;
        }

        if (context == null) {
            resolution = DeviceInfo.resolution;
        } else {
            // Format is height*width in pixels, so a 1080x2400 portrait screen gives 2400*1080.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            resolution = displayMetrics.heightPixels + "*" + displayMetrics.widthPixels;
        }

        // Cached so a later report made without a context reuses the last known resolution.
        DeviceInfo.resolution = resolution;
        DeviceInfo.networkFallback = DeviceInfo.getNetworkType(context);
        int errCode = errorCode;
        int eventType = 1900998;

        // Shared log text collected during init; read into the description here and cleared at the
        // end.
        StringBuilder errorLog = ReportInfo.params;

        JSONObject info = new JSONObject();
        Response response = null;

        try {
            info.put("event", eventType);
            info.put("desc", "lite sdk init error:ErrorCode:" + errCode + ", " + errorLog.toString());
            info.put("event_param", "sdk init event");

            String flowId;
            String appid = ReportInfo.appId;
            // An app id containing this marker selects the alternative flow id, and the same test
            // below picks area type and host; a null app id takes the default branch.
            if (appid != null && appid.contains("migu")) {
                flowId = "1_litesdk0init";
            } else {
                flowId= "4031_litesdk0init";
            }
            info.put("flow_id", flowId);
            info.put("sdk_flow_id", "sdkflowid1");
            info.put("user_id", ReportInfo.userId);
            info.put("game_id", 60);
            info.put("uuid", ReportInfo.userId);
            info.put("ugid", 60);
            info.put("vmid", 3432);
            info.put("sdk_type", "Android");
            info.put("sdk_version", "6.48");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("appid", ReportInfo.appId);
            info.put("bizid", "lightplay_sdk_android");
            info.put("appcode", "0");
            info.put("timestamp", System.currentTimeMillis());
            Date date = new Date();
            String pattern = "yyyy-MM-dd HH:mm:ss.SSS ZZZZ";
            // Local date with milliseconds and zone offset, formatted with the device's default
            // locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String dateStr = simpleDateFormat.format(date);
            info.put("date", dateStr);

            String appId = ReportInfo.appId;
            int areaType = 4031;

            if (appId != null && appId.contains("migu")) {
                areaType = 1;
            }

            info.put("area_type", areaType);
            info.put("client_self_address", "");
            info.put("area_access_address", "192.168.1.1");
            info.put("area_access_port" ,0);
            info.put("join_method", 0);

            info.put("dev_id", DeviceInfo.getAndroidId(null));


            info.put("target_uuid", 0);
            info.put("net_support_ipv6", 2);
            info.put("prior_use_ipv6", 2);
            info.put("backend_use_ipv6", 1);
            info.put("engine_use_ipv6", 1);
            info.put("roomid", 0);
            info.put("user_ip", "127.0.0.1");
            info.put("mac", "02:00:00:00:00:00");
            info.put("model", Build.MODEL);

            info.put("resolution", DeviceInfo.resolution);

            info.put("ls_version", 0);
            info.put("brand", Build.BRAND);
            info.put("net_type", DeviceInfo.getNetworkType(null));
            info.put("streamType", 2);
            info.put("in_beta", 1);
            info.put("connectionType", 1);
            info.put("sdk_lite_version", "6.48");

        } catch (JSONException e) {
            // A JSON error leaves the object partly filled; the report is still sent with
            // whichever keys were added before it.
            e.printStackTrace();
        }

        String url;
        String appId = ReportInfo.appId;
        String part1 = "https://stats";
        String part2 = "-primary.example";
        String part3 = "-secondary.example";
        String part4 = ":18094/v1/client/report";
        // Same app id test as above, choosing which host receives the report.
        if (appId!= null && appId.contains("migu")) {
            url = part1 + part2 + part4;
        } else {
            url = part1 + part3 + part4;
        }

        String postContent = info.toString();
        Logger2.logDebug("Report", "url:" + url + ", body:" + postContent);

        OkHttpClient client = HttpClientFactory.getClient(url);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postContent);
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            // Synchronous call that blocks this thread until a response arrives; an I/O error
            // leaves response null.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            try {
                if (response.body() != null) {
                    // The body is read fully and discarded; only delivery matters.
                    response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (response != null) {
            // Closing releases the connection whether or not the call succeeded.
            response.close();
        }
        StringBuilder reportLog = ReportInfo.params;
        // The log is cleared even when sending failed, so each report carries only text appended
        // since the previous one.
        reportLog.delete(0, reportLog.length());
    }

    public ReportTask(DexContext context, int retCode) {
        this.errorCode = retCode;
        this.owner = context;
    }
}
