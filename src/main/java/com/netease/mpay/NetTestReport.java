package com.netease.mpay;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the network test found, filled in by its checks as each ends (from background threads); the
 * flags tell the page which have. getText is the whole report as JSON: the text the page shows,
 * copies, saves as a picture and hands to the stats.
 */
public class NetTestReport {
    public volatile boolean localTimeReady;
    public volatile boolean dnsReady;
    public volatile boolean httpReady;
    public volatile boolean checksDone;
    public volatile boolean summaryReady;
    private final JSONObject report = new JSONObject();
    private final JSONArray route = new JSONArray();

    public NetTestReport(Context context) {
        put("package", context.getPackageName());
    }

    private void put(String key, Object value) {
        synchronized (report) {
            try {
                report.put(key, value);
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
    }

    public void setLocalTimeInfo(JSONObject localTime, String httpStack) {
        put("local_time", localTime);
        put("http_stack", httpStack);
        localTimeReady = true;
    }

    public void setDnsInfo(JSONObject dns) {
        put("dns", dns);
        dnsReady = true;
    }

    public void setHttpInfo(JSONObject http) {
        put("http", http);
        httpReady = true;
    }

    /** The route and ping output, one entry a line. */
    public void appendReport(String text) {
        synchronized (report) {
            for (String line : text.split("\n")) {
                route.put(line);
            }
        }
        put("route", route);
        checksDone = true;
    }

    public void setSummary(JSONObject summary) {
        put("summary", summary);
        summaryReady = true;
    }

    public String getText() {
        synchronized (report) {
            try {
                return report.toString(2);
            } catch (JSONException e) {
                return report.toString();
            }
        }
    }
}
