/*
 * Static helpers that report an activity lifecycle event through the MicroMessenger singleton.
 * Each on* method builds a one-field JSON object whose operationType is the matching constant. It
 * skips sending if that JSON could not be built, and otherwise sends it with a callback that only
 * logs the outcome. Sending goes through MicroMessenger.sendMessage, so events are dropped without
 * notice before init or after release.
 */
package com.telderex.micro.message.send;

import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.sdk.SendListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLifeCycleMsgEmitter {

    private static final String TAG = "YIKE.MsgEmitter";
    /**
     * These strings become the operationType value; for example onCreate sends
     * {"operationType":"activity_on_create"}.
     */
    public static final String ACTIVITY_ON_CREATE = "activity_on_create";
    public static final String ACTIVITY_ON_RESTART = "activity_on_restart";
    public static final String ACTIVITY_ON_START = "activity_on_start";
    public static final String ACTIVITY_ON_RESUME = "activity_on_resume";
    public static final String ACTIVITY_ON_PAUSE = "activity_on_pause";
    public static final String ACTIVITY_ON_STOP = "activity_on_stop";
    public static final String ACTIVITY_ON_DESTROY = "activity_on_destroy";

    public static void onCreate() {
        String onCreate = generateJson(ACTIVITY_ON_CREATE);
        // generateJson returns null on JSONException; TextUtils.isEmpty treats null as empty, so
        // the event is logged and not sent.
        if (TextUtils.isEmpty(onCreate)) {
            LogUtil.d(TAG, "onCreate is null");
            return;
        }
        // The result callback only logs the success flag and message id, and nothing is retried on
        // failure.
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onCreate, sendListener);
    }

    /**
     * Same flow as onCreate, using ACTIVITY_ON_RESTART.
     */
    public static void onRestart() {
        String onRestart = generateJson(ACTIVITY_ON_RESTART);
        if (TextUtils.isEmpty(onRestart)) {
            LogUtil.d(TAG, "onRestart is null");
            return;
        }
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onRestart, sendListener);
    }

    public static void onStart() {
        String onStart = generateJson(ACTIVITY_ON_START);
        if (TextUtils.isEmpty(onStart)) {
            LogUtil.d(TAG, "onStart is null");
            return;
        }
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onStart, sendListener);
    }

    public static void onResume() {
        String onResume = generateJson(ACTIVITY_ON_RESUME);
        if (TextUtils.isEmpty(onResume)) {
            LogUtil.d(TAG, "onResume is null");
            return;
        }
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onResume, sendListener);
    }

    /**
     * Same flow as onCreate, using ACTIVITY_ON_PAUSE.
     */
    public static void onPause() {
        String onPause = generateJson(ACTIVITY_ON_PAUSE);
        if (TextUtils.isEmpty(onPause)) {
            LogUtil.d(TAG, "onPause is null");
            return;
        }
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onPause, sendListener);
    }

    public static void onStop() {
        String onStop = generateJson(ACTIVITY_ON_STOP);
        if (TextUtils.isEmpty(onStop)) {
            LogUtil.d(TAG, "onStop is null");
            return;
        }
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onStop, sendListener);
    }

    public static void onDestroy() {
        String onDestroy = generateJson(ACTIVITY_ON_DESTROY);
        if (TextUtils.isEmpty(onDestroy)) {
            LogUtil.d(TAG, "onDestroy is null");
            return;
        }
        SendListener sendListener = (bSuccess, mid) -> LogUtil.d(TAG, "bSuccess: " + bSuccess + " mid: " + mid);
        MicroMessenger.getInstance().sendMessage(onDestroy, sendListener);
    }


    /**
     * Builds a single-key JSON object and returns its string form; it returns null only if put
     * throws, which callers treat as "do not send".
     */
    private static String generateJson(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType", type);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
