/*
 * Drives a native upload speed test and relays its results to a LiveEventListener. Messages arrive
 * through a Handler on the constructing thread's looper and are handled in handleMessage: 5001 for
 * progress, 5002 for the final JSON result, and 5003 for stop. Expected use is start, then stop or
 * a result, then destroy. The SpeedTestCallback gets the instance id through onDone when a result
 * arrives or when stop is called without a prior start.
 */
package com.netease.cc.newlive.speedTest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTester implements Handler.Callback {
    /**
     * Supplies increasing ids starting at 0, one per instance, used in logs and in onDone.
     */
    private static int instanceCount = 0;

    public interface SpeedTestCallback {
        void onDone(int id);
    }

    private boolean started = false;

    private SpeedTestCallback listener;
    private Handler handler;
    private LiveEventListener eventListener;
    private int id;

    /**
     * The constructing thread needs a Looper, since Looper.myLooper() returns null otherwise.
     */
    public SpeedTester(SpeedTestCallback callback) {
        id = instanceCount++;
        listener = callback;
        handler = new Handler(Looper.myLooper(), this);
        LogUtil.LOGI("[STM]", "new testor " + id);
    }

    public void start(LiveItem item, LiveEventListener el) {
        LogUtil.LOGI("[STM]", "start " + id);
        eventListener = el;
        // started is set only after nativeStart returns, so a stop() during that call still takes
        // the not-started path.
        nativeStart(buildParams(item).toString());
        started = true;
    }

    /**
     * If a put fails, the object keeps the fields added before the failure.
     */
    private JSONObject buildParams(LiveItem item) {
        JSONObject params = new JSONObject();
        try {
            params.put("ccid", item.stats.ccid);
            params.put("uid", item.stats.uid);
            params.put("channelid", item.stats.channelId);
            params.put("transformerid", item.stats.transformerId);
            params.put("networkType", item.stats.networkType);
            params.put("livetype", item.stats.liveType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * When not started, there is nothing native to stop, so completion is reported at once.
     * Otherwise onDone waits for the 5002 result.
     */
    public void stop() {
        LogUtil.LOGI("[STM]", "stop " + id + " " + started);
        if (started) {
            nativeStop();
        } else {
            listener.onDone(id);
        }
    }

    /**
     * Clearing the handler drops queued messages so handleMessage won't run for them. After this,
     * handler is null.
     */
    public void destroy() {
        LogUtil.LOGI("[STM]", "destroy " + id);
        nativeDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public native void nativeStart(String params);
    public native void nativeStop();
    public native void nativeDestroy();

    /**
     * Returning false lets the Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.LOGI("[STM]", "handle msg " + id + " what " + msg.what);
        switch (msg.what) {
            case 5001:
                eventListener.onUploadSpeedTestProgressNew(msg.arg1, msg.arg2);
                break;
            case 5002:
                String resultJson = (String) msg.obj;
                try {
                    // Missing result fields read as 0 through optInt. On a parse failure no result
                    // is reported, but the test is still stopped and onDone still fires.
                    JSONObject result = new JSONObject(resultJson);
                    eventListener.onUploadSpeedTestedNew(result.optInt("code"),
                            result.optInt("duration"),
                            result.optInt("speed"),
                            result.optInt("network"),
                            result.optInt("vbr_level"),
                            result.optInt("vbr"), false,
                            result.optInt("mode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stop();
                listener.onDone(id);
                break;
            case 5003:
                stop();
                break;
            default:
                break;
        }
        return false;
    }
}
