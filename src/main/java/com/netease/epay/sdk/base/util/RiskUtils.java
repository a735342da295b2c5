/*
 * Static helpers gather device and interaction data: an estimated boot timestamp, labelled
 * touch-down positions, and battery readings. Touch data is appended to the shared static array
 * BaseData.riskTouchArray, so entries build up across calls. Both battery methods read the last
 * sticky battery broadcast and fall back to 0 or "0.00" when the context is null or the read
 * throws.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskUtils {


    /**
     * Takes wall-clock time minus the time elapsed since boot, in milliseconds; for example, now
     * 1,000,000 ms and 400,000,000,000 ns elapsed gives 1,000,000 - 400,000 = 600,000. Below API
     * 17, elapsedRealtimeNanos is unavailable and 0 is returned.
     */
    public static long bootTime() {
        long bootTime = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bootTime = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtimeNanos()/(1000 * 1000);
        }
        return bootTime;
    }

    public static void collectFingerTouch(View view, MotionEvent event) {
        String label = null;
        Object labelObj = view.getTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL);
        if (labelObj instanceof String) {
            label = (String) labelObj;
        }
        // Only ACTION_DOWN events on views tagged with a non-empty string label are recorded, so
        // move and up events add nothing.
        boolean needCollect = event.getAction() == MotionEvent.ACTION_DOWN && !TextUtils.isEmpty(label);
        if (needCollect) {
            JSONObject touchObj = new JSONObject();
            try {
                touchObj .put("l", label);
                touchObj .put("x", (int) event.getRawX());
                touchObj .put("y", (int) event.getRawY());
                // The array is created lazily on the first recorded touch and is then shared by
                // all later calls.
                if (BaseData.riskTouchArray == null) {
                    BaseData.riskTouchArray = new JSONArray();
                }
                BaseData.riskTouchArray.put(touchObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getBatteryLevel(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver only returns the current sticky battery intent; nothing
            // stays registered.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        } catch (Exception e) {
            ExceptionUtil.printException(e, null);
        }
        return 0;
    }

    public static String getBatteryInfo(Context context) {
        if (context == null) {
            return "0.00";
        }
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Scale defaults to 100 when the extra is missing, and a zero scale returns early so
            // the division cannot yield Infinity or NaN.
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (scale == 0) {
                return "0.00";
            }
            double rate = ((double) level)/((double) scale);
            try {
                // A level of 45 with scale 100 gives "0.45"; Locale.US keeps the decimal separator
                // a dot.
                return String.format(java.util.Locale.US, "%.2f", rate);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP01C9");
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01C9");
        }

        return "0.00";
    }
}
