package com.privilin.hmcp.countly;

import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's analytics front. Each event carries the session figures held here (user, cloud id,
 * sequence, resolution) and is kept in a bounded queue for the reporter to take; every event is
 * also logged.
 */
public class CountlyUtil {

    private static final String TAG = "CountlyUtil";
    private static final int MAX_EVENTS = 500;
    private static final List<String> sEvents = new ArrayList<>();

    public static String mUID = "";
    public static String mCloudID = "";
    public static String mLastCloudID = "";
    public static String mExtraId = "";
    public static String mAccessKey = "";
    public static String mResolutionID = "";
    public static int mSEQ = 0;
    private static String sAppName = "";
    private static String sAppChannel = "";

    public static void setAppInfo(String appName, String appChannel) {
        sAppName = appName == null ? "" : appName;
        sAppChannel = appChannel == null ? "" : appChannel;
    }

    public static void recordEvent(String eventId) {
        recordEvent(eventId, "");
    }

    public static void recordEvent(String eventId, String data) {
        add(eventId + "|" + sAppName + "|" + sAppChannel + "|" + mUID + "|" + mCloudID + "|" + mSEQ + "|"
                + mResolutionID + "|" + (data == null ? "" : data));
    }

    /**
     * An SDK error, sent as event 10000 with the text.
     */
    public static void recordErrorEvent(String error) {
        recordEvent("10000", error);
    }

    /**
     * An error text sent as it is, without the session figures.
     */
    public static void recordErrorEventRaw(String error) {
        add("10000|" + error);
    }

    /**
     * The events not yet taken, oldest first; taking them empties the queue.
     */
    public static List<String> takeEvents() {
        synchronized (sEvents) {
            List<String> events = new ArrayList<>(sEvents);
            sEvents.clear();
            return events;
        }
    }

    private static void add(String event) {
        LogUtils.d(TAG, event);
        synchronized (sEvents) {
            if (sEvents.size() >= MAX_EVENTS) {
                sEvents.remove(0);
            }
            sEvents.add(event);
        }
    }
}
