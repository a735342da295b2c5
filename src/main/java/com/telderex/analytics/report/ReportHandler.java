/*
 * Processes messages one at a time on a dedicated HandlerThread. what 1 adds date, common and
 * extra params, device, location, app version, user type and beta flag to an event JSON, then
 * posts it; what 2 re-posts cached records. uuid, deviceInfo, appVersion and userType are fetched
 * lazily and kept on the shared EventContext, so later events reuse them. A failed
 * "app_heartbeats" post is saved in ReportCache.events, which every access here locks on.
 */
package com.telderex.analytics.report;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telderex.analytics.cache.ReportCache;
import com.telderex.analytics.utils.AnalyticsLogger;
import com.telderex.analytics.utils.DateUtil;
import com.telderex.analytics.utils.DeviceUtils;
import com.telderex.analytics.utils.JSONUtil;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportHandler implements Handler.Callback {

    public Handler handler;

    public EventContext context;

    public ReportHandler(EventContext context) {
        this.context = context;

        // handler is a fresh field here, so each ReportHandler starts its own "analytics-report"
        // thread and receives messages on it.
        if(handler == null) {
            HandlerThread handlerThread = new HandlerThread("analytics-report");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1 and 2 do work; any other value falls through, and true is returned in every
        // case.
        if(msg.what == 1) {
            JSONObject json = (JSONObject) msg.obj;

            //时间戳
            long timestamp = json.optLong("timestamp");

            //客户端上报的本地时间
            String timeString = DateUtil.format(timestamp);
            // The date comes from the timestamp EventTracker set when the event was tracked, not
            // from when this handler runs.
            JSONUtil.put(json, "date", timeString);

            //通用参数部分
            Map<String, Object> commonParams = context.commonParams;
            // Once the "uuid" key exists, SPUtils is not read again for later events.
            if(!commonParams.containsKey("uuid")) {
                String uuid = SPUtils.getInstance().getString("uuid");
                commonParams.put("uuid", uuid);
            }
            for (Map.Entry<String, Object> entry : commonParams.entrySet()) {
                JSONUtil.put(json, entry.getKey(), entry.getValue());
            }
            //扩展埋点部分
            Map<String, Object> extraParams = context.extraParams;
            // Extra params are written after common params on the same object.
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                JSONUtil.put(json, entry.getKey(), entry.getValue());
            }

            //device_id系统版本等设备属性
            DeviceInfo deviceInfo = context.deviceInfo;
            // A null result is not cached, so the lookup is retried on the next event; until then
            // no device fields are added.
            if(deviceInfo == null) {
                deviceInfo = DeviceUtils.getDeviceInfo();
                context.deviceInfo = deviceInfo;
            }
            if(deviceInfo != null) {
                JSONUtil.put(json, "device_id", deviceInfo.deviceId);
                JSONUtil.put(json, "device_brand", Build.BRAND);
                JSONUtil.put(json, "device_model", Build.MODEL);
                JSONUtil.put(json, "system", "Android");
                JSONUtil.put(json, "system_version", Build.VERSION.RELEASE);
            }

            //个人用户的网络运营商isp、国家、省份、城市等信息
            JSONUtil.put(json, "isp", context.isp);
            JSONUtil.put(json, "country", context.country);
            JSONUtil.put(json, "province", context.province);
            JSONUtil.put(json, "city", context.city);

            //application信息
            String appVersion = context.appVersion;
            // If package info is unavailable, appVersion stays null and the lookup is repeated for
            // the next event.
            if(appVersion == null) {
                PackageInfo packageInfo = PackageUtil.getAppPackageInfo();
                if(packageInfo != null) {
                    context.appVersion = packageInfo.versionName;
                    // Open API Build.VERSION_CODES.P to replace Deprecated interface packageInfo.versionCode
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        long versionCode = packageInfo.getLongVersionCode();
                    }
                }
                appVersion = context.appVersion;
            }
            JSONUtil.put(json, "app_version", appVersion);
            JSONUtil.put(json, "app_type", "Android");


            int userType = context.userType;
            // 0 means not yet computed; the result is kept on context, so this runs once per
            // context. No uuid gives 1; a stored start time that DateUtil.isSameDate says differs
            // from now gives 2; otherwise more than 86,400,000 ms (24 h) of elapsed realtime since
            // the stored start gives 2, e.g. start 1,000 and now 86,401,001 is 86,400,001 ms, so
            // 2. A stored value of 0 skips its check.
            if(userType == 0) {
                String uuid = null;
                if(context.commonParams.containsKey("uuid")) {
                    uuid = context.commonParams.get("uuid").toString();
                }
                long appStartCurrentTime = SPUtils.getInstance().getLong("start_elapsed_real_time", 0);
                long currentTime = SystemClock.elapsedRealtime();

                long startCurrentTime = SPUtils.getInstance().getLong("start_current_time", 0);
                long currentSystemTime = System.currentTimeMillis();

                userType = 1;

                if(TextUtils.isEmpty(uuid)) {
                    userType = 1;
                } else if(startCurrentTime != 0 && !DateUtil.isSameDate(startCurrentTime, currentSystemTime)) {
                    userType = 2;
                } else if(appStartCurrentTime != 0 && currentTime - appStartCurrentTime > 86400000) {
                    userType = 2;
                }
                context.userType = userType;
            }

            JSONUtil.put(json, "user_type", userType); // 1 新设备 2 老设备

            int inBeta = 0;
            // in_beta is 1 only while AnalyticsLogger is enabled.
            if (AnalyticsLogger.isEnable()) {
                inBeta = 1;
            }
            JSONUtil.put(json, "in_beta", inBeta);

            String jsonString = json.toString();
            AnalyticsLogger.d("NetworkReport", "Analytics Report, JSON=" + jsonString);
            String responseBody = ReportHttpClient.post("https://report.analytics.example:18114/v1/stats/app", jsonString);
            // Request failure Cache record
            AnalyticsLogger.d("NetworkReport", "HttpRequest: responseBody=" + responseBody);
            // post returns null for a network error, a non-success status or an unreadable body,
            // so each of these counts as failure here.
            if (responseBody == null) {
                String eventName = json.optString("event");
                // Only heartbeat events are kept for retry; other failed events are dropped.
                if (!TextUtils.isEmpty(eventName) && eventName.equals("app_heartbeats")) {
                    ReportCache cache = ReportCache.getInstance();
                    synchronized (cache.events) {
                        cache.events.add(jsonString);
                    }
                }
            }
        } else if (msg.what == 2) {
            ReportCache cache = ReportCache.getInstance();
            // Entries are copied under the lock so the network posts below run without holding it.
            List<String> list = new ArrayList<>();
            synchronized (cache.events) {
                List<String> events = cache.events;
                if (events != null && events.size() > 0) {
                    for (String event : cache.events) {
                        list.add(event);
                    }
                }
            }
            if (list.size() > 0) {
                // Records that post successfully are removed from the copy, leaving only those
                // that failed again.
                Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    String cached = iterator.next();
                    String result = ReportHttpClient.post("https://report.analytics.example:18114/v1/stats/app", cached);
                    if (result != null) {
                        iterator.remove();
                    }
                }
                ReportCache retryCache = ReportCache.getInstance();
                synchronized (retryCache.events) {
                    // The cache is replaced by the records that still failed, so each is retried
                    // on every flush until one of its posts succeeds.
                    retryCache.events.clear();
                }
                synchronized (retryCache.events) {
                    if (list.size() > 0) {
                        for (String event : list) {
                            retryCache.events.add(event);
                        }
                    }
                }
            }
        }

        return true;
    }
}
