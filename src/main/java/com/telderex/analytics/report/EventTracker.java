/*
 * Builds one JSON record per tracked event on the calling thread and hands it, by Handler message,
 * to a ReportHandler that enriches and uploads it on its own thread. The constructor starts
 * app-start tracking, then creates one EventContext shared with that handler. An event named
 * "net_recovery" also queues a second message that retries previously cached records.
 */
package com.telderex.analytics.report;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.telderex.analytics.lifecycle.AppStartTracker;
import com.telderex.analytics.utils.JSONUtil;

import org.json.JSONObject;

public class EventTracker {

    public EventContext context;

    public ReportHandler reportHandler;

    /**
     * The same EventContext object is handed to ReportHandler, so values later set on context are
     * read by the handler thread when it processes messages.
     */
    public EventTracker(Application application) {
        AppStartTracker appStart = new AppStartTracker();
        appStart.init(application);

        context = new EventContext();
        reportHandler = new ReportHandler(context);
    }

    public void trackEvent(String eventName, Bundle bundle, String desc) {
        ReportHandler reportHandler = this.reportHandler;
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "event", eventName);
        JSONUtil.put(json, "timestamp", System.currentTimeMillis());
        // Parameters are stored as a JSON string under "event_params", not as a nested object; a
        // null or empty bundle leaves the key out.
        if(bundle != null && bundle.size() > 0) {
            JSONObject paramsJson = new JSONObject();
            for (String key : bundle.keySet()) {
                JSONUtil.put(paramsJson, key, bundle.get(key));
            }
            JSONUtil.put(json, "event_params", paramsJson.toString());
        }
        JSONUtil.put(json, "desc", desc);

        Message message = reportHandler.handler.obtainMessage();
        // what 1 asks ReportHandler to enrich and post this record; what 2 asks it to retry cached
        // records.
        message.what = 1;
        message.obj = json;
        reportHandler.handler.sendMessage(message);

        // Both messages go to the same looper queue, so the flush runs only after this event's own
        // upload attempt.
        if (!TextUtils.isEmpty(eventName) && eventName.equals("net_recovery")) {
            Message flushMessage = reportHandler.handler.obtainMessage();
            flushMessage.what = 2;
            reportHandler.handler.sendMessage(flushMessage);
        }
    }

}
