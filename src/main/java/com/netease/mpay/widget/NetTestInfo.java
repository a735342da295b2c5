package com.netease.mpay.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerUrls;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network test's checks, one a call, each found out afresh and given as a JSON object for the
 * report: the local clock, how the hosts of the SDK's servers resolve, whether each server answers
 * over HTTP, and the device and network the test ran on. The servers are the ones the SDK is set to
 * talk to now (ServerUrls: the API server and the login queue).
 */
public class NetTestInfo {
    private static final int TIMEOUT_MS = 5000;

    /** The base URLs of the SDK's servers, under the current server mode. */
    static List<String> getServerUrls() {
        List<String> urls = new ArrayList<>();
        urls.add(ServerUrls.getServerUrl());
        urls.add(ServerUrls.getQueueUrl());
        return urls;
    }

    /** The host names of the SDK's servers, each once. */
    static List<String> getHosts() {
        List<String> hosts = new ArrayList<>();
        for (String url : getServerUrls()) {
            String host = Uri.parse(url).getHost();
            if (host != null && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger2.log(e);
        }
    }

    private static long millisSince(long startNanos) {
        return (System.nanoTime() - startNanos) / 1000000L;
    }

    /** The device's clock: its time and time zone (certificate checks fail on a clock far off). */
    public static JSONObject getLocalTimeInfo() {
        JSONObject info = new JSONObject();
        long now = System.currentTimeMillis();
        put(info, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date(now)));
        put(info, "millis", now);
        put(info, "timezone", TimeZone.getDefault().getID());
        return info;
    }

    /** Each server host: the addresses the device's resolver gives and how long it took, or why none. */
    public static JSONObject getDnsInfo() {
        JSONObject info = new JSONObject();
        for (String host : getHosts()) {
            JSONObject entry = new JSONObject();
            long start = System.nanoTime();
            try {
                JSONArray addresses = new JSONArray();
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    addresses.put(address.getHostAddress());
                }
                put(entry, "addresses", addresses);
            } catch (IOException e) {
                put(entry, "error", String.valueOf(e));
            }
            put(entry, "ms", millisSince(start));
            put(info, host, entry);
        }
        return info;
    }

    /**
     * Each server: the status of a GET of its base path, the time it took and the server's clock
     * (its Date header), or why no answer came.
     */
    public static JSONObject getHttpInfo() {
        JSONObject info = new JSONObject();
        for (String url : getServerUrls()) {
            JSONObject entry = new JSONObject();
            long start = System.nanoTime();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url + "/").openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                put(entry, "status", connection.getResponseCode());
                put(entry, "server_time", connection.getHeaderField("Date"));
            } catch (IOException e) {
                put(entry, "error", String.valueOf(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            put(entry, "ms", millisSince(start));
            put(info, url, entry);
        }
        return info;
    }

    /** The device, system and network the test ran on. */
    public static JSONObject getSummaryInfo(Context context) {
        JSONObject info = new JSONObject();
        put(info, "model", Build.MANUFACTURER + " " + Build.MODEL);
        put(info, "os", "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        String network = "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            if (active != null && active.isConnected()) {
                network = TextUtils.isEmpty(active.getTypeName()) ? String.valueOf(active.getType()) : active.getTypeName();
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
        put(info, "network", network);
        put(info, "package", context.getPackageName());
        return info;
    }
}
