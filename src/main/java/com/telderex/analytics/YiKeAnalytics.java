package com.telderex.analytics;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.telderex.analytics.report.EventContext;
import com.telderex.analytics.report.EventTracker;
import com.telderex.analytics.utils.AnalyticsLogger;

public class YiKeAnalytics {
  public static final String KEY_CHANNEL_ID = "channel_id";
  public static final String KEY_CHANNEL = "channel";

  /**
   * Null until init; every other method does nothing before then.
   */
  private static EventTracker sInstance;

  public static void init(Application application) {
    // Calling init again replaces the tracker and its event context.
    sInstance = new EventTracker(application);
  }

  public static void logEvent(String eventName, Bundle bundle) {
    if (sInstance != null) {
      sInstance.trackEvent(eventName, bundle, null);
    }
  }

  public static void logEvent(String eventName, Bundle bundle, String platform) {
    if (sInstance != null) {
      sInstance.trackEvent(eventName, bundle, platform);
    }
  }

  public static void setClientAreaInfo(String isp, String city, String country, String province,
      String address) {
    if (sInstance != null) {
      // Writes straight onto the shared context; null arguments overwrite earlier values.
      EventContext eventContext = sInstance.context;
      eventContext.isp = isp;
      eventContext.city = city;
      eventContext.country = country;
      eventContext.province = province;
    }
  }

  /**
   * Enables or disables analytics logging.
   *
   * @param enable true to enable logging
   */
  public static void setDebugMode(boolean enable) {
    AnalyticsLogger.enable(enable);
  }

  /**
   * Unlike setUserVariable, empty keys and null values go straight to the map.
   */
  public static void setUserProperties(String key, Object value) {
    if (sInstance != null) {
      sInstance.context.commonParams.put(key, value);
    }
  }

  /**
   * Sets a user variable; ignored when the key is empty or the value is null.
   *
   * @param key key
   * @param value value
   */
  public static void setUserVariable(String key, Object value) {
    if (sInstance != null && !TextUtils.isEmpty(key) && value != null) {
      sInstance.context.extraParams.put(key, value);
    }
  }

  public static void enableDataCollect() {
    if (sInstance != null) {
      // data collection cannot be toggled; this is a no-op
    }
  }

  public static void disableDataCollect() {
    if (sInstance != null) {
      // data collection cannot be toggled; this is a no-op
    }
  }

  /**
   * Starts a new launch: the counter returns to zero and user variables are dropped, while user
   * properties stay.
   */
  public static void markLaunchApp() {
    if (sInstance != null) {
      EventContext eventContext = sInstance.context;
      eventContext.eventCount = 0;
      eventContext.extraParams.clear();
    }
  }
}
