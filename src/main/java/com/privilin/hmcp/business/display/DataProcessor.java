/*
 * Sends the device's screen rotation to the instance WebSocket server as a JSON screen-orientation
 * message, and tracks whether a reply of the same type arrives. The public entry points sendData
 * and receivePayload only post work to a private HandlerThread, so message building, sending,
 * reply parsing and timeout scheduling all run in that thread's queue. After each send the config
 * supplies a delay and a timeout trigger is posted for it. A matching reply cancels the trigger,
 * while expiry resends the same JSON and re-arms it until the config reports the -1 limit. After
 * release the public calls log and return without doing anything.
 */
package com.privilin.hmcp.business.display;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.display.ws.HmScreenOrientation;
import com.privilin.hmcp.business.display.ws.HmScreenOrientationBaseMsg;
import com.privilin.hmcp.business.display.ws.HmScreenOrientationResult;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener of its own timeout trigger, so onTimeout receives the JSON string that was
 * stored in the trigger when it was armed.
 */
public class DataProcessor implements TimeoutListener<String> {

    private static final String TAG = HmScreenMonitor.TAG;

    /**
     * Sentinel value from config.getTimeout meaning no further timeout may be armed; both the
     * first send and each retry check for it.
     */
    private static final int TIME_OUT_COUNTS_LIMIT = -1;

    /**
     * Used as the type of outgoing messages and as the only reply type that internalParsePayload
     * accepts.
     */
    private static final String TYPE_SCREEN_ORIENTATION = "type_screen_orientation";

    private static final String KEY_TYPE = "type";

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_CODE = "code";

    /**
     * Volatile and set to null by release; each user copies it into a local first, so a concurrent
     * release cannot null it between the check and the post.
     */
    private volatile Handler handler;

    private HandlerThread handlerThread;

    private HmScreenMonitorConfig config;

    private IWebSocket webSocket;

    private volatile TimeoutTrigger<String> timeoutTrigger;

    /**
     * Reply codes counted as success; they equal the two orientation values a message can carry.
     */
    private static final int ROM_SIDE_LANDSCAPE = 0;

    private static final int ROM_SIDE_PORTRAIT = 3;

    public DataProcessor(IWebSocket manager) {
        // getLooper returns null for a thread that was never started, so start must come before
        // the handler is built.
        handlerThread = new HandlerThread("ScreenMonitorHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.webSocket = manager;
        timeoutTrigger = new TimeoutTrigger<>();
        timeoutTrigger.setTimeoutListener(this);

    }

    public void setConfig(HmScreenMonitorConfig config) {
        this.config = config;
    }

    /**
     * Only queues the work; a rotation outside Surface.ROTATION_0 to ROTATION_270 is dropped later
     * on the handler thread with an error event.
     */
    public void sendData(int rotation) {
        Handler h = handler;
        if (h == null) {
            LogUtils.e(TAG, "is already release, need to new class");
            return;
        }
        h.post(() -> processRotationOnHandler(rotation));
    }

    private void processRotationOnHandler(int rotation) {
        internalProcessData(rotation);
    }

    /**
     * Replies that arrive after release are dropped here without parsing.
     */
    public void receivePayload(String payload) {
        Handler h = handler;
        if (h == null) {
            LogUtils.d(TAG, "can`t parse payload, cause handler is null");
            return;
        }
        h.post(() -> parsePayloadOnHandler(payload));
    }

    private void parsePayloadOnHandler(String payload) {
        internalParsePayload(payload);
    }

    /**
     * Cancels only the pending timeout; the thread stays alive, so sendData still works
     * afterwards.
     */
    public void stop() {
        LogUtils.d(TAG, "data processor is stop");
        cancelTimeout();
    }

    /**
     * Removing callbacks before nulling the handler discards queued sends, parses and any pending
     * trigger, and quitting the looper then ends the thread. This cannot be undone, so a new
     * instance is needed to send again.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            Looper looper = handlerThread.getLooper();
            looper.quit();
            handlerThread = null;
        }

        if (timeoutTrigger != null) {
            timeoutTrigger.setData(null);
            timeoutTrigger.setTimeoutListener(null);
            timeoutTrigger = null;
        }
        webSocket = null;
    }

    @Override
    public void onTimeout(String data) {
        // The timeout is read from config again on each expiry, so the config decides when retries
        // stop by returning -1.
        int time = config.getTimeout();
        if (time == TIME_OUT_COUNTS_LIMIT) {
            LogUtils.d(TAG, "timeout counts is out of limit");
            CountlyUtil.recordEvent("12726");
            return;
        }
        Handler h = handler;
        TimeoutTrigger<String> trigger = timeoutTrigger;
        if (h == null || trigger == null) {
            LogUtils.d(TAG, "handler is null and can`t retry when timeout");
            return;
        }
        LogUtils.d(TAG, "send data timeout and retry");
        CountlyUtil.recordEvent("12725");
        // The same JSON, including its original mid, is resent and the trigger is re-posted with
        // that data. This gives repeated resend-and-wait cycles until a reply cancels them or the
        // config returns the limit.
        h.post(() -> retrySendData(data));
        trigger.setData(data);
        h.postDelayed(trigger, time);
    }

    private void retrySendData(String data) {
        internalSendMessage(webSocket, data);
    }

    /**
     * config.reset() runs before getTimeout is read, and it runs even when internalSendMessage
     * returned false because the socket was not connected. Such a send is still retried on
     * timeout.
     */
    private void internalProcessData(int rotation) {
        String sendMsg = getSendScreenOrientationData(rotation);
        if (sendMsg == null) {
            LogUtils.e(TAG, "not send screen orientation, cause sendMsg is null");
            return;
        }
        internalSendMessage(webSocket, sendMsg);

        if (config == null) {
            LogUtils.d(TAG, "config is null, do not start timeout");
            return;
        }
        config.reset();

        int time = config.getTimeout();
        if (time == TIME_OUT_COUNTS_LIMIT) {
            LogUtils.d(TAG, "timeout counts is out of limit");
            return;
        }

        startTimeout(time, sendMsg);
    }

    /**
     * Returns false without sending when data or manager is null or the instance server socket is
     * not connected; the callers in this class ignore the result.
     */
    private boolean internalSendMessage(IWebSocket manager, String data) {
        LogUtils.d(TAG, "ready to send data");
        if (data == null) {
            LogUtils.e(TAG, "not send screen orientation data to ws, cause msg is null");
            return false;
        }
        if (manager == null) {
            LogUtils.e(TAG, "not send screen orientation data to ws, cause IWebSocket is null");
            return false;
        }

        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (manager.isConnect(type)) {
            manager.sendTextMessage(type, data);
        } else {
            LogUtils.e(TAG, "not send screen orientation data to ws, cause ws server is not connect");
            return false;
        }
        return true;
    }

    /**
     * Example: rotation Surface.ROTATION_90 (value 1) maps to orientation 0, giving data with
     * orientation 0 and rotation 1, and a mid of "A" followed by the current epoch milliseconds.
     */
    private String getSendScreenOrientationData(int rotation) {
        int orientation = convertToRomOrientation(rotation);
        if (orientation == -1) {
            String msg = "get screen orientation data, unknown orientation = " + orientation;
            CountlyUtil.recordErrorEvent(msg);
            LogUtils.e(TAG, msg);
            return null;
        }
        LogUtils.d(TAG, "get screen orientation data, orientation = " + orientation);
        HmScreenOrientation data = new HmScreenOrientation(orientation, rotation);

        HmScreenOrientationBaseMsg<HmScreenOrientation> msg = getBaseMsg();
        msg.data = data;
        msg.mid = "A" + getSystemTimeMs();

        return convertToJsonData(msg);
    }

    /**
     * Any reply of the right type cancels the pending timeout, whatever its code, so a failure
     * reply also ends the retries.
     */
    private void internalParsePayload(String payload) {
        HmScreenOrientationResult result = convertToBean(payload);
        if (result == null) {
            LogUtils.e(TAG, "parse payload is error");
            return;
        }

        if (!TextUtils.equals(result.type, TYPE_SCREEN_ORIENTATION)) {
            LogUtils.e(TAG, "payload type is not match: " + result.type);
            return;
        }

        cancelTimeout();

        LogUtils.d(TAG, "payload code: " + result.code);

        // -999 is the default that convertToBean supplies when the code field is absent or not an
        // integer, so such replies are reported as invalid rather than as an orientation result.
        if (result.code == -999) {
            StringBuffer sb = new StringBuffer();
            sb.append(KEY_CODE).append(":").append(result.code).append("; ");
            sb.append(KEY_MESSAGE).append(":").append(result.message);
            CountlyUtil.recordEvent("12724", sb.toString());
            LogUtils.e(TAG, "payload code is not validate");
        } else if (result.code == ROM_SIDE_LANDSCAPE || result.code == ROM_SIDE_PORTRAIT) {
            LogUtils.d(TAG, "screen orientation change success");
            CountlyUtil.recordEvent("12723");
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(KEY_CODE).append(":").append(result.code).append("; ");
            sb.append(KEY_MESSAGE).append(":").append(result.message);
            LogUtils.d(TAG, "screen orientation change fail: " + sb);
            CountlyUtil.recordEvent("12724", sb.toString());
        }
    }

    /**
     * 将安卓系统屏幕基于 0 ~ 3 的值转成 ROM 基于 0 和 3 的屏幕朝向值, 0代表横向 3代表竖向
     *
     * @param orientation 系统屏幕朝向
     * @return 如果orientation值不在 0 ~ 3 内，那么返回为-1
     */
    private int convertToRomOrientation(int orientation) {
        // Rotations 90 and 270 map to landscape (0), and rotations 0 and 180 map to portrait (3).
        switch (orientation) {
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return 3;
            case Surface.ROTATION_270:
                return 0;
            default:
                return -1;
        }
    }

    private HmScreenOrientationBaseMsg<HmScreenOrientation> getBaseMsg() {
        // The message is built from static values held in CountlyUtil, and convertToJsonData
        // requires bid and cid to be non-empty. If the values that fill those fields are empty, no
        // message is sent.
        return new HmScreenOrientationBaseMsg<>(TYPE_SCREEN_ORIENTATION, CountlyUtil.mCloudID, CountlyUtil.mAccessKey);
    }

    /**
     * Checks every field before building. Orientation must be 0 or 3 and rotation must be 0 to 3,
     * which are the ranges produced upstream. The output shape is {bid, cid, mid, type,
     * data:{orientation, rotation}}.
     */
    private String convertToJsonData(HmScreenOrientationBaseMsg<HmScreenOrientation> bean) {
        if (bean == null || bean.data == null) {
            LogUtils.e(TAG, "can`t convert order data, cause data is null");
            return null;
        }

        if (TextUtils.isEmpty(bean.bid)) {
            LogUtils.e(TAG, "can`t convert order data, cause bid is empty");
            return null;
        }

        if (TextUtils.isEmpty(bean.cid)) {
            LogUtils.e(TAG, "can`t convert order data, cause cid is empty");
            return null;
        }

        if (TextUtils.isEmpty(bean.mid)) {
            LogUtils.e(TAG, "can`t convert order data, cause mid is empty");
            return null;
        }

        if (TextUtils.isEmpty(bean.type)) {
            LogUtils.e(TAG, "can`t convert order data, cause type is empty");
            return null;
        }

        if (bean.data.orientation != 0 && bean.data.orientation != 3) {
            LogUtils.e(TAG, "can`t convert order data, cause orientation is validate");
            return null;
        }

        if (bean.data.rotation < 0 || bean.data.rotation > 3) {
            LogUtils.e(TAG, "can`t convert order data, cause rotation is out of range");
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("bid", bean.bid);
            object.put("cid", bean.cid);
            object.put("mid", bean.mid);
            object.put("type", bean.type);
            JSONObject data = new JSONObject();
            data.put("orientation", bean.data.orientation);
            data.put("rotation", bean.data.rotation);
            object.put("data", data);
        } catch (JSONException e) {
            LogUtils.e(TAG, "convert to json data error");
        }
        return object.toString();
    }

    /**
     * Returns null for an empty or non-JSON payload. An absent type or message stays null and an
     * absent code becomes -999.
     */
    private HmScreenOrientationResult convertToBean(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        HmScreenOrientationResult result = new HmScreenOrientationResult();
        try {
            JSONObject object = new JSONObject(payload);
            result.type = object.optString(KEY_TYPE, null);
            result.code = object.optInt(KEY_CODE, -999);
            result.message = object.optString(KEY_MESSAGE, null);
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    private long getSystemTimeMs() {
        return System.currentTimeMillis();
    }

    /**
     * Cancels any trigger already queued before posting it again, so at most one trigger run is
     * pending and it carries the latest message.
     */
    private void startTimeout(long time, String data) {
        TimeoutTrigger<String> trigger = timeoutTrigger;
        if (trigger == null) {
            LogUtils.d(TAG, "can`t start timeout, cause trigger is null");
            return;
        }
        Handler h = handler;
        if (h == null) {
            LogUtils.d(TAG, "can`t start timeout, cause handler is null");
            return;
        }

        cancelTimeout();
        trigger.setData(data);
        h.postDelayed(trigger, time);
    }

    /**
     * removeCallbacks drops only queued runs of the trigger; a retry lambda already posted by
     * onTimeout stays in the queue and still sends.
     */
    private void cancelTimeout() {
        TimeoutTrigger<String> trigger = timeoutTrigger;
        if (trigger == null) {
            LogUtils.d(TAG, "can`t cancel timeout, cause trigger is null");
            return;
        }
        Handler h = handler;
        if (h == null) {
            LogUtils.d(TAG, "can`t cancel timeout, cause handler is null");
            return;
        }

        LogUtils.d(TAG, "cancel timeout");
        h.removeCallbacks(trigger);
    }
}
