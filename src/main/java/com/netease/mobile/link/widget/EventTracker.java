/*
 * Wraps an MCountAgent analytics agent in a process-wide singleton that holds the app id, the
 * channel and a map of shared event fields. Every call looks up the agent through getAgent with
 * the current appId and channel, so those fields must be set before any event is logged.
 * logPageClick logs only for contexts that implement ITrackerHelper, and records a "click" event
 * with page and button names. setUserId edits basicInfo and pushes the whole map to the agent.
 */
package com.netease.mobile.link.widget;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.listener.ITrackerHelper;

import java.util.HashMap;

public final class EventTracker {

    private static EventTracker instance;

    /**
     * Only getTransactionId reads this flag; the logging methods ignore it.
     */
    public boolean trackingEnabled;

    public String appId;

    public String channel;

    public final HashMap<String, Object> basicInfo;

    public EventTracker() {
        trackingEnabled = false;
        basicInfo = new HashMap<String, Object>();
    }

    /**
     * Drops the event without any notice when either name is null or empty.
     */
    private void logClick(Context context, String pageName, String buttonName) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(buttonName)) {
            return;
        }
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("page_name", pageName);
        data.put("button_name", buttonName);
        this.getAgent().logEvent(context, "click", data);
    }

    public static synchronized EventTracker getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new EventTracker();
            return instance;
        }
    }

    public MCountAgent getAgent() {
        return MCountAgent.getInstance(appId, channel);
    }


    public void logPageClick(Context context, String buttonName) {
        if(context instanceof ITrackerHelper) {
            this.logClick(context, ((ITrackerHelper) context).getTrackName(context), buttonName);
        }
    }

    /**
     * Synchronized so that concurrent updates to basicInfo do not interleave. A null id removes
     * the key instead of storing null, and the full map is re-sent on every call.
     */
    public synchronized void setUserId(String userId) {
        if(userId != null) {
            basicInfo.put("user_id", userId);
            this.getAgent().setBasicEventInfoMap(basicInfo);
        }
        else {
            basicInfo.remove("user_id");
            this.getAgent().setBasicEventInfoMap(basicInfo);
        }
    }

    /**
     * Returns null while tracking is disabled, without touching the agent.
     */
    public String getTransactionId() {
        if (!this.trackingEnabled) {
            return null;
        }
        MCountAgent agent = this.getAgent();
        return agent.getCurrentTransactionId();
    }
}
