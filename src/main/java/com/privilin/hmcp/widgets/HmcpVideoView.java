package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.business.display.HmScreenMonitorConfig;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.cloud.video.DownloadLifeCycleCallback;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpSaasRequestListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.utils.LogUtils;

import org.webrtc.privilin.HmPlayerCallback;
import org.webrtc.privilin.HmRtcAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.socket.client.IO;

/**
 * The cloud game's view: asks the service for an instance of the game, follows the service's
 * reports over the access socket (queue, stream), shows the stream and carries the app's
 * messages, files and settings to the instance. Status codes go to the HmcpPlayerListener.
 */
public class HmcpVideoView extends FrameLayout implements HmcpSaasRequestListener, HmPlayerCallback {

    private static final String TAG = "HmcpVideoView";

    /** Operations of the access socket's type-2 messages. */
    private static final int OPERATION_GAME_OVER = 4;
    private static final int OPERATION_STREAM_URL = 5;
    private static final int OPERATION_QUEUE = 6;
    private static final int OPERATION_SAME_GAME_ELSEWHERE = 21;
    private static final int OPERATION_FORCED_OFFLINE = 22;

    private static final int STATUS_PLAY_REQUESTED = 1;
    private static final int STATUS_QUEUE = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HmRtcAdapter mHmRtcAdapter = new HmRtcAdapter();
    private HmcpPlayerListener mListener;
    private HmcpRequest mRequestManager;
    private WebSocketManager mWebSocketManager;
    private DownloadTaskProxy mDownloadTaskProxy;
    private Bundle mPlayBundle;
    private String mAppName;
    private ScreenOrientation mOrientation;
    private JSONObject mStream;
    private List<ResolutionInfo> mResolutionList = new ArrayList<>();
    private ResolutionInfo mCurResolution;
    /** Set while a new stream is asked for (resolution switch, stoken refresh): it starts at once. */
    private boolean isRestartingStream;
    private int mRefreshStokenCount;
    private boolean isAudioMute;
    private boolean isFirstFrameArrived;
    private boolean isStreamStarted;
    /** No first frame in time: the stream is dropped and a new one asked for. */
    private final Runnable mFirstFrameTimer = () -> {
        LogUtils.i(TAG, "first frame time out");
        mHmRtcAdapter.disconnect();
        refreshStoken();
    };
    private HmSensorManager mHmSensorManager;
    private HmScreenMonitor mHmScreenMonitor;

    /** The instance's input socket: its messages go to the app. */
    private final WebSocketManager.SimpleInstanceConnectionHandler mInstanceConnectionHandler =
            new WebSocketManager.SimpleInstanceConnectionHandler() {
                @Override
                public void onConnect(boolean isReconnect) {
                }

                @Override
                public void onDisconnect(int code, String reason, boolean showPrompt) {
                }

                @Override
                public void onTextMessage(String payload) {
                    mHandler.post(() -> {
                        if (mListener != null) {
                            mListener.onInputMessage(payload);
                        }
                    });
                }

                @Override
                public void onMessage(byte[] payload, boolean isBinary) {
                }

                @Override
                public void onHeartBeatSuccess() {
                }

                @Override
                public void onFirstDiffClockSuccess(long diff) {
                }

                @Override
                public void onClockDiffChange(long diff, int clockDiffUse) {
                }
            };

    /**
     * The instance's ws server: once open, the instance is asked which sensors it wants and is
     * told the screen orientation; its answers go to the sensor manager and the screen monitor.
     */
    private final WebSocketManager.SimpleInstanceConnectionHandler mWsServerConnectionHandler =
            new WebSocketManager.SimpleInstanceConnectionHandler() {
                @Override
                public void onConnect(boolean isReconnect) {
                    mHandler.post(() -> {
                        initSensor();
                        registerScreenMonitor();
                    });
                }

                @Override
                public void onDisconnect(int code, String reason, boolean showPrompt) {
                    mHandler.post(() -> stopSensor());
                }

                @Override
                public void onTextMessage(String payload) {
                    mHandler.post(() -> wsServerMessageDispatcher(payload));
                }

                @Override
                public void onMessage(byte[] payload, boolean isBinary) {
                }

                @Override
                public void onHeartBeatSuccess() {
                }

                @Override
                public void onFirstDiffClockSuccess(long diff) {
                }

                @Override
                public void onClockDiffChange(long diff, int clockDiffUse) {
                }
            };

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        }
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Asks the service for the game the bundle names (appName, cToken, orientation, playTime,
     * userDeviceInfo, resolutionId...). The SDK must have been signed in first.
     */
    public void play(Bundle bundle) {
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", ResourceManager.getString(R.string.Error_000003));
            }
            return;
        }
        mPlayBundle = new Bundle(bundle);
        mPlayBundle.putString("streamType", "WEBRTC");
        mAppName = bundle.getString("appName");
        mOrientation = (ScreenOrientation) bundle.getSerializable("orientation");
        isFirstFrameArrived = false;
        initManager();
        mRequestManager.requestData(mPlayBundle);
        status(STATUS_PLAY_REQUESTED, "");
    }

    private void initManager() {
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
        }
        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
        }
        mRequestManager.setHmcpSaasRequestListener(this);
        mRequestManager.setWebSocketManager(mWebSocketManager);
        if (mDownloadTaskProxy == null) {
            mDownloadTaskProxy = new DownloadTaskProxy(getContext());
        }
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionId, int opType) {
        LogUtils.i(TAG, "cloud service " + cloudId + " resolution " + resolutionId);
        mDownloadTaskProxy.setCid(cloudId);
    }

    @Override
    public void showRetryPrompt(String tag, String errorCode, String errorMsg) {
        LogUtils.e(TAG, "request " + tag + " failed: " + errorCode + " " + errorMsg);
        if (mListener != null) {
            mListener.onPlayerError(errorCode, errorMsg);
        }
    }

    /**
     * A message of the access socket: type 2 carries the service's operations, the others are the
     * game's messages for the app.
     */
    @Override
    public void handleMessage(String messageJson) {
        Message message;
        JSONObject payload;
        try {
            message = JSON.parseObject(messageJson, Message.class);
            if (message.type != 2) {
                if (mListener != null) {
                    mListener.onMessage(message);
                }
                return;
            }
            payload = JSON.parseObject(message.payload);
        } catch (Exception e) {
            LogUtils.e(TAG, "not a service message: " + messageJson);
            return;
        }
        if (payload == null || !payload.containsKey("operation")) {
            return;
        }
        int operation = payload.getIntValue("operation");
        switch (operation) {
            case OPERATION_QUEUE:
                status(STATUS_QUEUE, payload.getString("data"));
                break;
            case OPERATION_STREAM_URL:
                onStreamUrl(payload.getJSONObject("data"));
                break;
            case OPERATION_GAME_OVER:
            case OPERATION_SAME_GAME_ELSEWHERE:
            case OPERATION_FORCED_OFFLINE:
                release();
                if (mListener != null) {
                    mListener.onPlayerError(payload.getString("errorCode"), payload.getString("errorMsg"));
                }
                break;
            default:
                LogUtils.d(TAG, "operation " + operation);
                break;
        }
    }

    /**
     * The instance is ready: its sockets open, its resolutions are known, and the app may start
     * the stream (after a resolution switch the stream starts again at once).
     */
    private void onStreamUrl(JSONObject data) {
        if (data == null) {
            return;
        }
        mStream = data;
        List<ResolutionInfo> list = data.getJSONArray("resolutionList") == null ? null
                : data.getJSONArray("resolutionList").toJavaList(ResolutionInfo.class);
        mResolutionList = list == null || list.isEmpty() ? HmcpManager.getInstance().getResolutionDatas() : list;
        mCurResolution = data.getObject("resolutionInfo", ResolutionInfo.class);
        mWebSocketManager.connect2Instance(data.getString("inputUrl"), mInstanceConnectionHandler);
        mWebSocketManager.connect2InstanceWsServer(data.getString("screenUrl"), mWsServerConnectionHandler);
        mDownloadTaskProxy.setUrl(data.getString("screenRecordUrl"));
        if (isRestartingStream) {
            isRestartingStream = false;
            startPlay();
        } else {
            status(Constants.STATUS_START_PLAY, "");
        }
    }

    private void initSensor() {
        stopSensor();
        mHmSensorManager = HmSensorManager.newInstance(getContext(), mWebSocketManager);
        mHmSensorManager.sendToGetSensorList();
    }

    private void stopSensor() {
        if (mHmSensorManager != null) {
            mHmSensorManager.stopAllSensors();
            mHmSensorManager = null;
        }
    }

    private void registerScreenMonitor() {
        unregisterScreenMonitor();
        mHmScreenMonitor = new HmScreenMonitor(getContext(), mWebSocketManager);
        HmScreenMonitorConfig config = new HmScreenMonitorConfig();
        config.setEnable(HmScreenMonitorConfig.ENABLE);
        mHmScreenMonitor.setConfig(config);
        mHmScreenMonitor.register();
        mHmScreenMonitor.sendScreenOrientation();
    }

    private void unregisterScreenMonitor() {
        if (mHmScreenMonitor != null) {
            mHmScreenMonitor.unregister();
            mHmScreenMonitor.release();
            mHmScreenMonitor = null;
        }
    }

    private void wsServerMessageDispatcher(String text) {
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

    /**
     * Starts the stream of the instance the service gave.
     */
    public void startPlay() {
        if (mStream == null || mStream.getJSONObject("webRtcInfo") == null) {
            LogUtils.e(TAG, "startPlay without a stream");
            return;
        }
        JSONObject rtc = mStream.getJSONObject("webRtcInfo");
        IO.Options options = new IO.Options();
        options.timeout = Constants.webrtcSignalTimeout;
        options.reconnectionDelayMax = Constants.webrtcSignalReconnectionDelayMax;
        options.reconnectionAttempts = Constants.webrtcSignalReconnectionAttempts;
        mHmRtcAdapter.initAdapter(getContext(), null, rtc.getString("coTurnUrl"), rtc.getString("signalUrl"),
                rtc.getString("roomId"), rtc.getString("signalV2Url"), HmcpManager.getInstance().getSDKVersion(),
                mStream.getString("instanceIP"), options, mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0);
        mHmRtcAdapter.setHmPlayerCallback(this);
        mHmRtcAdapter.setSpeakerMute(isAudioMute);
        isStreamStarted = true;
        mHandler.removeCallbacks(mFirstFrameTimer);
        mHandler.postDelayed(mFirstFrameTimer, Constants.FIRST_FRAME_TIMEOUT);
        mHmRtcAdapter.createConnect();
    }

    /**
     * Asks the service again for the instance's stream after REFRESH_STOKEN_DELAY seconds; after
     * REFRESH_STOKEN_MAX_TIMES tries in a row the play ends with an error.
     */
    private void refreshStoken() {
        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorCode = "100099010-" + mRequestManager.getCloudId();
            release();
            if (mListener != null) {
                mListener.onPlayerError(errorCode, ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max));
            }
            return;
        }
        mRefreshStokenCount++;
        isRestartingStream = true;
        mHandler.postDelayed(() -> mRequestManager.requestData(mPlayBundle), Constants.REFRESH_STOKEN_DELAY * 1000L);
    }

    @Override
    public void onFirstFrameArrival() {
        mHandler.post(() -> {
            mHandler.removeCallbacks(mFirstFrameTimer);
            mRefreshStokenCount = 0;
            isFirstFrameArrived = true;
            status(Constants.STATUS_FIRST_FRAME_ARRIVAL, "");
        });
    }

    @Override
    public void onDisconnect(String s) {
        LogUtils.i(TAG, "stream disconnected: " + s);
    }

    @Override
    public void onRtcError(final String error) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onPlayerError("100666010", error);
            }
        });
    }

    private void status(int status, String data) {
        if (mListener != null) {
            mListener.onPlayStatus(status, 0, data);
        }
    }

    /**
     * Sends the app's message (e.g. a pay result) to the game through the service's access socket.
     */
    public boolean sendMessage(String content, MessageType type, OnSendMessageListener listener) {
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            return false;
        }
        JSONObject payload = new JSONObject();
        payload.put("cid", mRequestManager.getCloudId());
        payload.put("messageType", type.name());
        payload.put("content", content);
        JSONObject message = new JSONObject();
        message.put("type", 1);
        message.put("payload", payload.toJSONString());
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, message.toJSONString());
        if (listener != null) {
            listener.result(true, "");
        }
        return true;
    }

    /**
     * Sends the app's message (clipboard, GPS) straight to the instance's ws server.
     */
    public boolean sendWsMessage(String content, WsMessageType type, OnSendWsMessageListener listener) {
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            if (listener != null) {
                listener.sendWsMessageFail("wsServer is not connect, please retry");
            }
            return false;
        }
        JSONObject message = new JSONObject();
        message.put("type", type.name());
        message.put("cid", mRequestManager.getCloudId());
        message.put("accessKeyId", mRequestManager.getAccessKeyId());
        message.put("data", content);
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, message.toJSONString());
        if (listener != null) {
            listener.sendWsMessageSuccess();
        }
        return true;
    }

    /**
     * Sends a command to the instance's input socket.
     */
    public boolean sendMessageToInstance(String eventContent) {
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            return false;
        }
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
        return true;
    }

    /** Brings the game back to the front on the instance. */
    public void backToGame() {
        sendMessageToInstance("udcmd:\"call=startapp&pkgname=" + mAppName + "\"");
    }

    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    /**
     * Asks the service for the stream in the chosen resolution; the stream restarts in it.
     */
    public boolean onSwitchResolution(int type, ResolutionInfo resolution, int status) {
        if (resolution == null || mStream == null || !isFirstFrameArrived) {
            return false;
        }
        try {
            mPlayBundle.putInt("resolutionId", Integer.parseInt(resolution.id));
        } catch (NumberFormatException e) {
            return false;
        }
        isRestartingStream = true;
        mHmRtcAdapter.disconnect();
        mRequestManager.requestData(mPlayBundle);
        return true;
    }

    public void setAudioMute(boolean mute) {
        isAudioMute = mute;
        mHmRtcAdapter.setSpeakerMute(mute);
    }

    /** Bit rate of the resolution being streamed; null before the first frame. */
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (!isFirstFrameArrived || mCurResolution == null) {
            return null;
        }
        VideoDelayInfo info = new VideoDelayInfo();
        try {
            info.setBitRate(Long.parseLong(mCurResolution.peakBitRate));
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "no bit rate in " + mCurResolution);
        }
        return info;
    }

    /** Downloads the instance's file (e.g. a screen capture) to the phone. */
    public void download(CloudFile file) {
        initManager();
        mDownloadTaskProxy.execute(Collections.singletonList(file), DownloadMode.NORMAL, new DownloadLifeCycleCallback() {
            @Override
            public void onPermissionNotGranted(String permission) {
                LogUtils.e(TAG, "download needs " + permission);
            }

            @Override
            public void onStart(DownloadMode mode) {
            }

            @Override
            public void onDownloading() {
            }

            @Override
            public void onDownload(CloudFile cloudFile) {
            }

            @Override
            public void onProgress(CloudFile cloudFile, long fileSize, long downloadedSize) {
            }

            @Override
            public void onDownloaded(CloudFile cloudFile) {
                LogUtils.i(TAG, "downloaded " + cloudFile);
            }

            @Override
            public void onDownloadFail(CloudFile cloudFile, int errorCode, String message) {
                LogUtils.e(TAG, "download of " + cloudFile + " failed: " + errorCode + " " + message);
            }

            @Override
            public void onFail(DownloadMode mode, int errorCode, String message) {
                LogUtils.e(TAG, "download failed: " + errorCode + " " + message);
            }

            @Override
            public void onFinish(DownloadMode mode) {
            }
        });
    }

    /** Hands the phone's file to the instance. */
    public void upload(CloudFile file) {
        initManager();
        mDownloadTaskProxy.updateFiles(CloudOperation.UPLOAD, Collections.singletonList(file), new UpdateCallback() {
            @Override
            public void onUpdated(List<CloudFile> list) {
                LogUtils.i(TAG, "uploaded " + list);
            }

            @Override
            public void onUpdateFail(int errorCode, String message) {
                LogUtils.e(TAG, "upload failed: " + errorCode + " " + message);
            }
        });
    }

    public void startRecord() {
        LogUtils.i(TAG, "startRecord: the instance asked for no recording");
    }

    public void handlePermissionResult(String permission, boolean isOpen) {
        LogUtils.i(TAG, "permission " + permission + " " + isOpen + ": no request of the instance waits for it");
    }

    public void onStart() {
    }

    public void onResume() {
        mHmRtcAdapter.setSpeakerMute(isAudioMute);
    }

    public void onPause() {
        mHmRtcAdapter.setSpeakerMute(true);
    }

    /** In the background the stream stops; the instance keeps running. */
    public void onStop() {
        mHandler.removeCallbacks(mFirstFrameTimer);
        mHmRtcAdapter.disconnect();
    }

    /** Back in front: the stream of the running instance starts again. */
    public void onRestart(int force) {
        if (mStream != null && isStreamStarted && !mHmRtcAdapter.isConnected()) {
            startPlay();
        }
    }

    public void onDestroy() {
        release();
    }

    /** Ends the play: stream and sockets close, the cloud id is forgotten. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        isRestartingStream = false;
        mHmRtcAdapter.disconnect();
        stopSensor();
        unregisterScreenMonitor();
        if (mWebSocketManager != null) {
            for (WebSocketManager.WebSocketType type : WebSocketManager.WebSocketType.values()) {
                mWebSocketManager.disconnect(type);
            }
        }
        mStream = null;
        isStreamStarted = false;
        isFirstFrameArrived = false;
        HmcpManager.getInstance().setCloudId("");
        CountlyUtil.mCloudID = "";
    }
}
