// Stand-in for the maker's mcount analytics SDK: keeps the events in memory instead of uploading them.
package com.netease.mcount;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * getInstance hands out one shared agent per appId and channel pair, created on first request
 * under the class lock. logEvent, which logError and logPageSwitch go through, stores a copy of
 * the basic info overlaid by the event's own values, so a key in both keeps the event's value;
 * getEvents returns a snapshot copy. The setters only store values, and the lifecycle, upload and
 * click-tracking calls do nothing here.
 */
public class MCountAgent {
    private static final Map<String, MCountAgent> agents = new HashMap<>();

    /** One logged event: its name and the values sent with it. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final Map<String, Object> basicInfo = new HashMap<>();
    private String transactionId;
    private String appUniqueId;
    private String subAppKey;
    private long timeOffsetSec;
    private ViewClickListener viewClickListener;

    public static synchronized MCountAgent getInstance(String appId, String channel) {
        String key = appId + "/" + channel;
        MCountAgent agent = agents.get(key);
        if (agent == null) {
            agent = new MCountAgent();
            agents.put(key, agent);
        }
        return agent;
    }

    public void init(Context context, int mode, String configFile) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMapFileEncryptInDebug(boolean encrypt) {
    }

    public void setAppUniqueId(String id) {
        appUniqueId = id;
    }

    public void setSubAppKey(String key) {
        subAppKey = key;
    }

    public void setTimeOffsetSec(long offset) {
        timeOffsetSec = offset;
    }

    public void setBasicEventInfoMap(Map<String, Object> info) {
        basicInfo.clear();
        if (info != null) {
            basicInfo.putAll(info);
        }
    }

    public void setViewClickListener(ViewClickListener listener) {
        viewClickListener = listener;
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }

    public synchronized void startTransaction(Context context) {
        transactionId = UUID.randomUUID().toString();
    }

    public synchronized void clearCurrentTransactionId() {
        transactionId = null;
    }

    public synchronized String getCurrentTransactionId() {
        return transactionId;
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values) {
        Map<String, Object> all = new HashMap<>(basicInfo);
        if (values != null) {
            all.putAll(values);
        }
        events.add(new Event(name, all));
    }

    public void logError(Context context, String body) {
        Map<String, Object> values = new HashMap<>();
        values.put("body", body);
        logEvent(context, "error", values);
    }

    public void logPageSwitch(Context context, String page) {
        Map<String, Object> values = new HashMap<>();
        values.put("page", page);
        logEvent(context, "page_switch", values);
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public void uploadLog(Context context) {
    }

    public void trackViewClicked(View view, String customTrackName) {
    }

    public void trackAdapterViewClicked(AdapterView adapterView, List<String> customTriggerEvents) {
    }

    public void trackRecyclerViewClicked(RecyclerView recyclerView, List<String> customTriggerEvents) {
    }

    public void hookPopupWindowViewsClicked(PopupWindow popupWindow) {
    }
}
