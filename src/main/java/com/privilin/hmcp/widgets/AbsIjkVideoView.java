package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.RecordResult;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.CloudFileManager;
import com.privilin.hmcp.business.GetCloudImeTransaction;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ScreenShotConfig;
import com.privilin.hmcp.business.ScreenShotManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.business.display.HmScreenMonitorConfig;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpSaasRequestListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnRequestAliveListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.HmcpInputConnection;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * What both cloud-play views (WebRTC and RTMP) share: the play session's managers and state, the
 * instance's ws server (sensors, screen orientation, cloud IME, recording), scenes, meta infos,
 * status and error callbacks, and the API the app calls on either view.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements HmcpSaasRequestListener {

    private static final String TAG = "AbsIjkVideoView";
    /** The instance asks for the phone's keyboard on its input socket. */
    public static final String INPUT_START_IME = "startIME";
    /** What the phone's keyboard typed goes to the instance behind this. */
    public static final String INPUT_TEXT = "text:";

    /** Scene bits: 1 the wait for an interval/queue, 2 the pause. */
    private long mScenes;

    public Context mAppContext;
    public Context mAttachContext;
    public HmcpPlayerListener mListener;
    public HmcpUIListener uiListener;
    public HmStreamerIPCallback mHmStreamerIPCallback;
    public HmcpManager mHmcpManager;
    public HmcpRequestManager mRequestManager;
    public WebSocketManager mWebSocketManager;
    public MessageManager mMessageManager;
    public WsMessageManager mWsMessageManager;
    public DownloadTaskProxy mDownloadTaskProxy;
    public CloudFileManager mCloudFileManager;
    public FrameDataProxy mFrameDataProxy;
    public GetCloudImeTransaction mGetCloudImeTransaction;
    public GlobalConfig mGlobalConfig = new GlobalConfig();
    public CameraConfig mCameraConfig = new CameraConfig();
    public ClientImeType mClientImeType = new ClientImeType();
    public IMEConfig mIMEConfig = new IMEConfig();
    public HmIMEManager mHmIMEManager = HmIMEManager.getInstance();
    public HmScreenMonitor mHmScreenMonitor;
    public HmSensorManager mHmSensorManager;
    public ScreenShotConfig mScreenShotConfig = new ScreenShotConfig();
    public ScreenShotManager mScreenShotManager = new ScreenShotManager();
    public VideoViewDelayReportManager videoViewDelayReportManager;
    public HashMap<String, String> mMetaInfos = new HashMap<>();
    public HashMap<String, HmPermissionCallback> mPermissionCBs = new HashMap<>();
    public HashMap<String, String> downEventMap = new HashMap<>();
    public SwitchStreamTypeData switchStreamTypeData;
    public RecordResult mRecordResult;
    public ColorMode mColorMode;
    public OnRequestAliveListener mRequestKeepAliveListener;
    public Runnable mRequestAliveTimer;
    public Runnable mStopAliveTimer;
    public CountDownLatch screenShotCompletionLatch;
    public ImageView screenCover;
    public View mHideView;

    public ScreenOrientation mOrientation = ScreenOrientation.LANDSCAPE;
    public ScreenOrientation mOrientationOrigin = ScreenOrientation.LANDSCAPE;
    public long mHPlayTime;
    /** 0 idle, 3 playing, 4 stopped, 5 paused by the service. */
    public int mPlayerState;
    /** 0 none, 1 the stream's address known, 3 streaming, 5 connection lost. */
    public int curConnectState;
    /** 1 the WebRTC stream, 2 the RTMP stream. */
    public int currentApkType;
    /** The sound level now: 0 off, 1 on (RTMP may play it lowered). */
    public float currentSound;
    public int mRefreshStokenCount;
    public int mInstanceReconnectCount;
    public int mInstanceWsReconnectCount;
    public int mTouchUpPolicy;
    public int screenWidth;
    public int screenHeight;
    public int mShowWidth;
    public int mShowHeight;
    public boolean isAudioMute;
    public boolean isBackground;
    public boolean isDelListen;
    public boolean isFirstFrameArrived;
    public boolean isGetContron;
    public boolean isNetworkOk = true;
    public boolean isOperationStreamUrlPreReceived;
    public boolean isOperationStreamUrlReceived;
    public boolean isReconnectStream;
    public boolean isStartPlayCallBack;
    public boolean isStartIM;
    /** When the instance's ws server url arrived, for the play's timings. */
    public long mWebSocketUrlTimeStamp;
    private boolean isReportingClockDiffLatency;
    private Bitmap mScreenShot;
    /** While set, the stream of the instance given waits for the app's start (startStream). */
    private boolean isStreamHeld;
    private Runnable mHeldStream;

    public AbsIjkVideoView(Context context) {
        super(context);
        initAbs(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAbs(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAbs(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAbs(context);
    }

    private void initAbs(Context context) {
        mAppContext = context.getApplicationContext();
        if (context instanceof Activity) {
            mAttachContext = context;
            mHmIMEManager.setAttachContext((Activity) context);
        }
        mHmcpManager = HmcpManager.getInstance();
        // the request manager is taken (and told this view hears the service) when the play starts
        mWebSocketManager = new WebSocketManager(context);
        mDownloadTaskProxy = new DownloadTaskProxy(context);
        mDownloadTaskProxy.setHmcpRequest(HmcpRequestManager.getInstance(context.getApplicationContext()));
        mDownloadTaskProxy.setWebSocketManager(mWebSocketManager);
        mCloudFileManager = new CloudFileManager(mWebSocketManager);
        videoViewDelayReportManager = new VideoViewDelayReportManager();
    }

    // ---- status and errors ----

    /** Tells the app the play's status (Constants.STATUS_*), with its data. */
    public void UiMessageSend(int status, String data) {
        UiMessageSend(StatusCallbackUtil.getCallbackData(status, data));
    }

    /** The status as StatusCallbackUtil gives it: {"status": .., "data": ..}. */
    public void UiMessageSend(String callbackData) {
        LogUtils.d(TAG, "status " + callbackData);
        JSONObject json = JSON.parseObject(callbackData);
        if (mListener != null) {
            mListener.onPlayStatus(json.getIntValue("status"), 0, json.getString("data"));
        }
        if (uiListener != null) {
            uiListener.HmcpPlayerStatus(callbackData);
        }
    }

    /**
     * Tells the app the play failed: the error's code and message go to onPlayerError and its
     * status to onPlayStatus. Returns the error's JSON, with the status added.
     */
    public org.json.JSONObject callbackHmcpError(ErrorInfo errorInfo, int status) {
        org.json.JSONObject json = errorInfo.toJson();
        try {
            json.put("status", status);
        } catch (org.json.JSONException e) {
            LogUtils.e(TAG, "status " + status);
        }
        if (mListener != null) {
            mListener.onPlayerError(json.optString("errorCode"), json.optString("errorMessage"));
        }
        UiMessageSend(status, json.toString());
        return json;
    }

    public String getString(int resId) {
        return com.privilin.hmcp.business.ResourceManager.getString(resId);
    }

    public BaseWsMessage obtainWsMessage(WsMessageType type, String cid, String accessKeyId, String content) {
        return new BaseWsMessage(type.name(), cid, accessKeyId, content);
    }

    public String getMessage(String message) {
        return message;
    }

    // ---- meta infos and scenes ----

    public String getMetaInfoByKey(String key) {
        return getMetaInfoByKey(key, "");
    }

    public String getMetaInfoByKey(String key, String defaultValue) {
        String value = mMetaInfos == null ? null : mMetaInfos.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public void addScene(long scene) {
        mScenes |= scene;
    }

    public void removeScene(long scene) {
        mScenes &= ~scene;
    }

    public boolean queryScene(long scene) {
        return (mScenes & scene) != 0;
    }

    /** The queue's text: the service's prompt with the rank and the wait filled in. */
    public String getQueuePrompt(CommonPayload payload) {
        String prompt = getMetaInfoByKey("prompt_queue", "");
        if (payload == null || payload.data == null || payload.data.queues == null || payload.data.queues.isEmpty()) {
            return prompt;
        }
        com.privilin.hmcp.beans.CommonPayloadDataQueues queue = payload.data.queues.get(0);
        return prompt.replace("%s", String.valueOf(queue.rank)).replace("%t", String.valueOf(queue.waitingTime));
    }

    /** The interval-time wait's text: the service's prompt, or the error's. */
    public String getIntervalTimePrompt(CommonPayload payload, String errorMsg) {
        String prompt = getMetaInfoByKey("prompt_interval_time", errorMsg);
        if (payload != null && payload.data != null && payload.data.intervalTime > 0) {
            prompt = prompt.replace("%t", String.valueOf(payload.data.intervalTime));
        }
        return prompt;
    }

    // ---- play bundle ----

    /** The internet speed the app measured, or -1 ("unset") when it is not a valid number. */
    public float getValidSpeed(Bundle bundle) {
        float speed;
        try {
            speed = Float.parseFloat(String.valueOf(bundle.get("internetSpeed")));
        } catch (Exception e) {
            return -1;
        }
        return speed > 0 ? speed : -1;
    }

    /** Keys of a test play carried to the request. */
    public void handleSpecialBundle(Bundle bundle) {
        if (bundle.containsKey("testInstanceId")) {
            Constants.DEMO_TEST_INSTANCE_ID = bundle.getInt("testInstanceId");
        }
        if (bundle.containsKey("testInterfaceId")) {
            Constants.DEMO_TEST_INTERFACE_ID = bundle.getInt("testInterfaceId");
        }
    }

    /** A test play's instance and interface ids go with the play request. */
    public void specialPlayRequest(Bundle bundle) {
        if (Constants.DEMO_TEST_INSTANCE_ID > 0) {
            bundle.putInt("testInstanceId", Constants.DEMO_TEST_INSTANCE_ID);
        }
        if (Constants.DEMO_TEST_INTERFACE_ID > 0) {
            bundle.putInt("testInterfaceId", Constants.DEMO_TEST_INTERFACE_ID);
        }
    }

    public void setOrientationInit(ScreenOrientation orientation) {
        if (orientation != null) {
            mOrientationOrigin = mOrientation = orientation;
        }
    }

    public ScreenOrientation getConvertOrientation(int rotation) {
        switch (rotation) {
            case 0:
            case 180:
                return ScreenOrientation.PORTRAIT;
            case 90:
            case 270:
                return ScreenOrientation.LANDSCAPE;
            default:
                return null;
        }
    }

    /** -1 without a network, 1 on Wi-Fi, 0 on another network. */
    public int getCurrentNetType() {
        if (!NetworkUtil.isNetworkConnected(mAppContext)) {
            return -1;
        }
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /** Keys the app asked not to send to the instance. */
    public boolean interceptKey(int keyCode) {
        String keys = getMetaInfoByKey("intercept_keys", "");
        for (String key : keys.split(",")) {
            if (key.trim().equals(String.valueOf(keyCode))) {
                return true;
            }
        }
        return false;
    }

    public String getCid() {
        return mRequestManager == null ? "" : mRequestManager.getCloudId();
    }

    /** Whether a lost stream is asked for again: only while the play is on and under the limit. */
    public boolean isNeedRefreshStoken(int from) {
        return mPlayerState != 4 && !isBackground && mRefreshStokenCount < Constants.REFRESH_STOKEN_MAX_TIMES;
    }

    /** A pooled restart got op 4.5 but not yet op 5: its stream url is on the way. */
    public boolean isWaitStreamUrlPre() {
        return isOperationStreamUrlPreReceived && !isOperationStreamUrlReceived;
    }

    /** The stream is held back while a download-only task runs. */
    public boolean isInterceptStreaming() {
        return mDownloadTaskProxy != null && mDownloadTaskProxy.isRunning()
                && mDownloadTaskProxy.getMode() == com.privilin.hmcp.enums.DownloadMode.DOWNLOAD_ONLY;
    }

    /** Whether the stream of the instance the play asks for waits for the app's start. */
    public void holdStream(boolean hold) {
        isStreamHeld = hold;
        mHeldStream = null;
    }

    /** Where the stream would start: true while it waits; start then runs at startStream. */
    public boolean waitForStart(Runnable start) {
        if (isStreamHeld) {
            mHeldStream = start;
        }
        return isStreamHeld;
    }

    /** The app starts the stream: one that waited starts now, a later one at once. */
    public void startStream() {
        Runnable start = mHeldStream;
        holdStream(false);
        if (start != null) {
            start.run();
        }
    }

    public void markWebSocketUrlTimeStamp() {
        mWebSocketUrlTimeStamp = System.currentTimeMillis();
    }

    public void onInnerFirstFrameArrival() {
        isFirstFrameArrived = true;
        mRefreshStokenCount = 0;
    }

    /** The access socket must be open for the service's operations; it opens again if lost. */
    public void checkAccessState() {
        if (mWebSocketManager != null && !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)
                && mRequestManager != null) {
            mRequestManager.reconnectAccess();
        }
    }

    /** The service says the forced keep-alive ended: the hung-up downloads stop. */
    public void keepAliveTimeUp(Message message) {
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.keepAliveTimeUp();
        }
    }

    /** A download hung up by the last play goes on with this instance. */
    public void checkHangUpTask() {
        if (mDownloadTaskProxy != null && mDownloadTaskProxy.checkHangUpData()) {
            continueDownloadTask(null);
        }
    }

    /** Goes on with the download the other stream's view handed over, or the paused one. */
    public boolean continueDownloadTask(com.privilin.hmcp.cloud.video.bean.DownloadTransferData data) {
        return mDownloadTaskProxy != null && mDownloadTaskProxy.continueTask();
    }

    public void pauseDownloadTask() {
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.pauseTask();
        }
    }

    /** The instance was taken over by another device: the cached cloud id is dropped. */
    public void cleanCidForControlLost() {
        if (mHmcpManager != null) {
            mHmcpManager.setCloudId("");
        }
    }

    public void startReportClockDiffLatency() {
        isReportingClockDiffLatency = true;
    }

    public void stopReportClockDiffLatency() {
        isReportingClockDiffLatency = false;
    }

    // ---- the instance's ws server ----

    public void disconnectWebSocket() {
        if (mWebSocketManager != null) {
            for (WebSocketManager.WebSocketType type : WebSocketManager.WebSocketType.values()) {
                mWebSocketManager.disconnect(type);
            }
        }
    }

    /** Asks the instance to start or stop recording its screen. */
    public void sendWsMessageRecord(String type) {
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("cid", getCid());
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, message.toJSONString());
    }

    public void startRecord(RecordResult result) {
        RecordHelper.getsInstance().start(result);
        sendWsMessageRecord("START_RECORD");
    }

    /** Asks the instance which input methods it has, for the cloud IME. */
    public void requestIMEList() {
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("type", "getIMEList");
        message.put("cid", getCid());
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, message.toJSONString());
    }

    /** Stops typing on the instance (the cloud IME's input ends). */
    public void sendStopIME() {
        if (!isStartIM || mWebSocketManager == null) {
            return;
        }
        isStartIM = false;
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "stopIME");
    }

    private Runnable mSwitchIMEAckTimer;

    public boolean isSwitchIMETiming() {
        return mSwitchIMEAckTimer != null;
    }

    public void cancelSwitchIMEAckTimer() {
        if (mSwitchIMEAckTimer != null) {
            removeCallbacks(mSwitchIMEAckTimer);
            mSwitchIMEAckTimer = null;
        }
    }

    public void switchIMECallback(IMESwitchCallbackResult result) {
        LogUtils.i(TAG, "switch IME: " + result);
    }

    public void initSensor() {
        stopSensor();
        mHmSensorManager = HmSensorManager.newInstance(getContext(), mWebSocketManager);
        mHmSensorManager.sendToGetSensorList();
    }

    public void stopSensor() {
        if (mHmSensorManager != null) {
            mHmSensorManager.stopAllSensors();
            mHmSensorManager = null;
        }
    }

    private void ensureScreenMonitor() {
        if (mHmScreenMonitor == null) {
            mHmScreenMonitor = new HmScreenMonitor(getContext(), mWebSocketManager);
            HmScreenMonitorConfig config = new HmScreenMonitorConfig();
            config.setEnable(HmScreenMonitorConfig.ENABLE);
            mHmScreenMonitor.setConfig(config);
        }
    }

    /** Follows the phone's screen orientation and reports its changes to the instance. */
    public void registerScreenMonitor() {
        ensureScreenMonitor();
        mHmScreenMonitor.register();
    }

    /** Tells the instance the phone's screen orientation now. */
    public void sendScreenOrientation() {
        ensureScreenMonitor();
        mHmScreenMonitor.sendScreenOrientation();
    }

    public void unregisterScreenMonitor() {
        if (mHmScreenMonitor != null) {
            mHmScreenMonitor.unregister();
            mHmScreenMonitor.release();
            mHmScreenMonitor = null;
        }
    }

    /** The instance's ws server messages: sensors, screen orientation. */
    public void wsServerMessageDispatcher(String text) {
        String type;
        try {
            type = JSON.parseObject(text).getString("type");
        } catch (Exception e) {
            LogUtils.e(TAG, "not a ws server message: " + text);
            return;
        }
        if ("getSensorList".equals(type) && mHmSensorManager != null) {
            mHmSensorManager.processSensorList(text);
        } else if ("sensor".equals(type) && mHmSensorManager != null) {
            mHmSensorManager.processSensorSingle(text);
        } else if ("type_screen_orientation".equals(type) && mHmScreenMonitor != null) {
            mHmScreenMonitor.parseMessage(text);
        }
    }

    /** A capture of the instance's screen came as bytes: the app gets it as a status. */
    public void notifyCapScreen(byte[] buffer) {
        UiMessageSend(Constants.STATUS_CAP_SCREEN, buffer == null ? "" : String.valueOf(buffer.length));
    }

    /**
     * Text of the instance's input socket (or data channel): the app hears it; the instance's
     * keyboard request ("startIME") opens the phone's keyboard on this view, whose typed text then
     * goes to the instance.
     */
    public void onInputMessage(String message) {
        if (mListener != null) {
            mListener.onInputMessage(message);
        }
        if (INPUT_START_IME.equals(message)) {
            post(() -> {
                isStartIM = true;
                requestFocus();
                mHmIMEManager.showInputNoFocus();
            });
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return isStartIM;
    }

    /**
     * The phone's keyboard types into this view: committed text goes to the instance as
     * "text:<text>", a backspace as the delete key; the keyboard closing ends the typing there.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        BaseInputConnection toInstance = new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                return sendMessageToInstance(INPUT_TEXT + text);
            }
        };
        return new HmcpInputConnection(toInstance, false, mKeyBoardListener,
                mAttachContext instanceof Activity ? (Activity) mAttachContext : null);
    }

    private final HmIMEManager.HmKeyBoardListener mKeyBoardListener = new HmIMEManager.HmKeyBoardListener() {
        @Override
        public void onKeyBoardFlowMode() {
        }

        @Override
        public boolean onKeyBoardShowHeight(int height) {
            return true;
        }

        @Override
        public boolean onKeyBoardHide() {
            sendStopIME();
            return true;
        }

        @Override
        public void onError() {
        }
    };

    // ---- screen ----

    public void setScreenBrightness(float brightness) {
        if (mAttachContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mAttachContext).getWindow().getAttributes();
            lp.screenBrightness = brightness;
            ((Activity) mAttachContext).getWindow().setAttributes(lp);
        }
    }

    /** Keeps the last frame to show while the stream is away. */
    public void internalScreenShot() {
        mScreenShot = mScreenShotManager.capture(this);
    }

    public void showScreenShot() {
        if (mScreenShot != null && screenCover != null) {
            screenCover.setImageBitmap(mScreenShot);
            screenCover.setVisibility(VISIBLE);
        }
    }

    public void hideScreenShot() {
        if (screenCover != null) {
            screenCover.setVisibility(GONE);
        }
        mScreenShot = null;
    }

    public void correctRenderRotation() {
    }

    /** The service's error text, or the prompt when there is none. */
    public String chooseMsg(String errorMsg, String prompt) {
        return TextUtils.isEmpty(errorMsg) ? prompt : errorMsg;
    }

    public boolean isOnSound() {
        return currentSound > 0;
    }

    /** A key event to the instance's input socket as "keycode:key". */
    public void sendKeyboardEvent(String keycode, int key) {
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, keycode + ":" + key);
        }
    }

    /** A key the instance takes by its Android name: "1" down, "0" up. */
    public void sendKeyboardEvent(String upDown, String keyName) {
        sendKeyboardEvent(keyName, Integer.parseInt(upDown));
    }

    public void turnOffSound() {
        currentSound = 0;
    }

    public void turnOnSound() {
        currentSound = 1;
    }

    /** The app mutes or unmutes the play; the choice holds until it changes it. */
    public void setAudioMute(boolean mute) {
        isAudioMute = mute;
        if (mute) {
            turnOffSound();
        } else {
            turnOnSound();
        }
    }

    /** The app's callback for the stream's frames. */
    public void setHmFrameCallback(HmFrameCallback frameCallback) {
        if (mFrameDataProxy != null) {
            mFrameDataProxy.setHmFrameCallback(frameCallback);
        }
    }

    public void setHmStreamerIPCallback(HmStreamerIPCallback hmStreamerIPCallback) {
        mHmStreamerIPCallback = hmStreamerIPCallback;
    }

    /** The play's settings every view takes from the bundle: orientation, play time, listener. */
    public void play(Bundle bundle) {
        mPlayerState = 0;
        isFirstFrameArrived = false;
        isOperationStreamUrlPreReceived = false;
        isOperationStreamUrlReceived = false;
        mRefreshStokenCount = 0;
    }

    /** The service's meta infos (prompts, configs) of the play. */
    public void onReceiveMetaInfos(int messageType, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos,
                                   Map<String, List<ResolutionInfo>> streamersResolutionList, List<IntroImageInfo> introImageInfos) {
        if (metaInfos != null) {
            mMetaInfos = metaInfos;
            mGlobalConfig.configs = metaInfos;
        }
    }

    /** The view goes: sensors, screen monitor, sockets and downloads stop. */
    public void onDestroy() {
        stopSensor();
        unregisterScreenMonitor();
        disconnectWebSocket();
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.release();
        }
    }

    public void checkSeiData() {
    }

    // ---- the API both views give ----

    public abstract void setScreenWidth(int width);
    public abstract ArrayList getNetText();
    public abstract CloudPlayInfo getCloudPlayInfo();
    public abstract ELivingCapabilityStatus getLivingCapabilityStatus();
    public abstract HashMap<String, String> getMetaInfos();
    public abstract HmcpPlayerListener getHmcpPlayerListener();
    public abstract IWebSocket getWebSocket();
    public abstract IntroImageInfo getIntroImageInfo();
    public abstract List<ResolutionInfo> getResolutionList();
    public abstract List<TipsInfo> getTipsInfo();
    public abstract ResolutionInfo getCurResolution();
    public abstract ResolutionInfo getResolutionInfo();
    public abstract ResolutionInfo getSetResolution();
    public abstract ScreenOrientation getScreenOrientation();
    public abstract String getAppName();
    public abstract String getCloudPlayStatusCode();
    public abstract String getDownloadUrl();
    public abstract String getInputUrl();
    public abstract String getQRCodeData();
    public abstract String getStreamingDomain();
    public abstract String getUploadUrl();
    public abstract TransferHelper getTransferDelegate();
    public abstract VideoDelayInfo getClockDiffVideoLatencyInfo();
    public abstract VideoDelayInfo getReportDelayInfo();
    public abstract boolean isLoadingShow();
    public abstract boolean isNetworkOk();
    public abstract boolean isSwitchAuto();
    public abstract boolean isTurnOffVideo();
    public abstract boolean sendMessage(String content, MessageType type, OnSendMessageListener listener);
    public abstract boolean sendWsMessage(String content, WsMessageType type, OnSendWsMessageListener listener);
    public abstract boolean sendMessageToInstance(String eventContent);
    public abstract boolean setButtonMappingMode(int mode);
    public abstract int getBitRate();
    public abstract int getScreenHeight();
    public abstract int getScreenWidth();
    public abstract int getVideoLatency();
    public abstract int resetInputTimer();
    public abstract int resetInputTimer(boolean fromApp);
    public abstract long getLastUserOperationTimestamp();
    public abstract void backToGame();
    public abstract void changeStreamType(int apkType, PlayStreamPayloadData playData);
    public abstract void controlInternal(Control control, OnContronListener onContronListener);
    public abstract void disconnectWSTest();
    public abstract void downloadOnlyReplay();
    public abstract void entryQueue();
    public abstract void exitQueue();
    public abstract void getPinCode(OnContronListener onContronListener);
    public abstract void getSwitchStreamTypeResult();
    public abstract void handlePermissionResult(String permission , boolean isOpen);
    public abstract void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData);
    public abstract void onPause();
    public abstract void onResponse(int opType, String resultCode);
    public abstract void onRestart(int force);
    public abstract void onResume();
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onSwitchResolution(String resolutionId);
    public abstract void pauseGame();
    public abstract void play();
    public abstract void playForTesting(PlayTestData data);
    public abstract void playPreparation(int apkType, PlayStreamPayloadData playStreamPayloadData);
    public abstract void reconnection();
    public abstract void recordLifeCycleEvent(String event);
    public abstract void refreshStoken(int delay, String reason, boolean disconnectStream);
    public abstract void refreshTransferToken();
    public abstract void release();
    public abstract void release(String errorInfoStr);
    public abstract void releaseNotStop();
    public abstract void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId);
    public abstract void restartGame(int time);
    public abstract void sendSceneStopMessage(long secToEnd, String reason);
    public abstract void setButtonMapping(ButtonMappings buttonMappings);
    public abstract void setChangeStreamStatus(boolean changeType);
    public abstract void setConfigInfo(String configInfo);
    public abstract void setExtraData(IntentExtraData data);
    public abstract void setHmcpPlayerListener(HmcpPlayerListener HmcpPlayerListener);
    public abstract void setLoadingShow(boolean show);
    public abstract void setPlayerState(int state);
    public abstract void setScreenHeight(int height);
    public abstract void setScreenOrientation(ScreenOrientation screenOrientation);
    public abstract void setScreenOrientationForKeyboard(ScreenOrientation screenOrientationForKeyboard);
    public abstract void setStreamTypeChangeListener(OnStreamTypeChangeListener listener);
    public abstract void setUserInfo(UserInfo info);
    public abstract void startLiving(String controlText, String streamUrl, OnLivingListener onLivingListener);
    public abstract void startPlay();
    public abstract void startPlay(boolean mIsAhead);
    public abstract void startRecord();
    public abstract void stopAndDismiss(Activity activity, int minSeconds);
    public abstract void stopLiving(String controlText, OnLivingListener onLivingListener);
    public abstract void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener);
    public abstract void waitStreamUrl(String errorMsg);
    public abstract Bitmap getShortcut();
    public abstract IMediaPlayer getIMediaPlayer(boolean isAudioPlayer);
    public abstract ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String bitRate, String id);
    public abstract String getStreamUrl();
    public abstract boolean isPlaying();
    public abstract boolean onSwitchResolution(int type, ResolutionInfo resolution, int status);
    public abstract void changeRenderRotation(int rotation);
    public abstract void setColorMode(ColorMode colorMode, ColorModeListener listener);
    public abstract void reportFrameDelayInfo(String frameDelayInfo);
    public abstract void onFirstFrameArrival();
    public abstract void notifyStasticInfo(int type, long value, String info);
    public abstract void onExitGame();
    public abstract void setImageSize();
    public abstract void setUIListener(HmcpUIListener listener);
}
