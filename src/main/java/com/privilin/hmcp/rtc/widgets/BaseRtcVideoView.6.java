package com.privilin.hmcp.rtc.widgets;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmFrameDelayInfo;

import tv.privilin.ijk.media.player.IMediaPlayer;

public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public boolean isGetCloudServiceSuccess;
    public int mWsReconnectCount;
    private boolean SASS_SERVER_MAINTENANCE;
    private String mUid;
    public String mAppName;
    private TransferHelper mTransferHelper;
    public String mResfreshStokenReasons;
    public String screenResolution;
    private int streamWidth;
    private int streamHeight;
    private int mClockDiffUse;
    public int curCloudServiceState;
    private boolean isExchangeControl;
    private RefreshStokenTask mRefreshStokenTask;
    private ReconnectAccess mReconnectAccess;
    private FileDownloadUtil mFileDownloadUtil;

    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    public void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer player, int framework_err, int impl_err) {
                // Error code -2 is taken as a stream type switch result rather than a playback
                // failure, so the stream is kept and no stoken refresh is scheduled.
                if (framework_err == -2) {
                    getSwitchStreamTypeResult();
                    return true;
                }
                LogUtils.i(TAG, "=====play======onError=====");
                // Any other player error resets state and schedules a stoken refresh after
                // REFRESH_STOKEN_DELAY seconds; the delay is converted to milliseconds here.
                resetState();
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError");
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer player, int msgId, int connectionNum, String msg) {
                return false;
            }
        });
    }

    @Override
    public void rePlay() {
        LogUtils.e(TAG, "==rePlay ====");
        removeScene(1L);
        // A pooled restart that has received op4.5 but not yet op5 is still waiting for its stream
        // URL, so a replay now would race it.
        if (this.isWaitStreamUrlPre()) {
            String warning = "rePlay cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, warning);
            CountlyUtil.recordEvent("12200", warning);
            return;
        }
        // Only one cloud service request may be in flight; a second replay while it has not
        // answered is dropped.
        if (this.mRequestManager != null && this.mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        int currentNetType = getCurrentNetType();
        // A negative net type means no network, so an error with category 6 is reported instead of
        // replaying.
        if (currentNetType < 0) {
            String errorCode = "100099011";
            callbackHmcpError(new ErrorInfo()
                    .put("errorCode", errorCode)
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error)), 6);
            String errMsg = errorCode + "," + "rePlay";
            CountlyUtil.recordEvent("13506", errMsg);
            return;
        }
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "==rePlay mAppName==null ==");
            return;
        } else if (this.mWebSocketManager == null) {
            return;
        } else {
            LogUtils.e(TAG, "==rePlay mWebSocketManager====" + this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS) + ":"
                    + this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" + this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
        }
        // Teardown order matters: local state is reset first, then every socket and the RTC link
        // are closed, so the new session starts with no old connections.
        resetState();
        mPlayerState = 0;
        isNeedShowSwitchSuccess = false;
        disconnectSocketIo(true, true, true);
        disconnectRtc(false);
        CountlyUtil.recordEvent("13232", "rePlay");
        if (mRequestManager != null) {
            // With control already held, the service is requested again directly and access is
            // reconnected only if it has dropped; without control the reconnect variant of the
            // request is used.
            if (isGetContron) {
                mRequestManager.getCloudService(0, 1);
                if (!this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                    this.mRequestManager.connect2Access(1, false);
                }
            } else {
                mRequestManager.getReCloudServiceRequestV2();
            }
        }
    }

    public void refreshStoken(int delay, String reason) {
        refreshStoken(delay, reason, true);
    }

    @Override
    public void refreshStoken(int delay, String reason, boolean disconnectStream) {
        LogUtils.e(WebSocketConnection.TAG, "refresh Stoken, rootCause=" + reason);
        LogUtils.i(TAG, "===start refresh stoken====");
        cleanTimerNoAccess();

        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();
        // In the background or after an explicit stop no refresh is made; the pending timers above
        // are still cancelled.
        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            return;
        }
        if (isGameStart && disconnectStream) {
            stopPlay();
        }
        // State 5 on the player or the connection means the game is over, so no refresh is
        // attempted.
        if (mPlayerState == 5 || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            return;
        }
        // Once the attempt limit is reached the view is released with error category 23, carrying
        // every earlier reason as the root cause, and the player state becomes 4.
        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorCode = "100099010";
            // The cloud id is appended only when it is known, for example "100099010-" followed by
            // the id.
            if (!(mRequestManager == null || TextUtils.isEmpty(mRequestManager.getCloudId()))) {
                errorCode = errorCode + "-" + mRequestManager.getCloudId();
            }

            release(callbackHmcpError(new ErrorInfo()
                    .put("errorCode", errorCode)
                    .put("rootCause", mResfreshStokenReasons)
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23).toString());
            mPlayerState = 4;
            return;
        }
        // Reasons build up across attempts, for example "(0:MediaPlayer onError)(1:Transfer Socket
        // connect lost)", and are only reported when the limit is hit.
        mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + reason + ")";
        mRefreshStokenCount++;
        setSupportLiving(-1);
        // Timer type 0 is the stoken refresh; type 1 is used for the access reconnect.
        startTimer(delay, delay, 0, reason);
    }

    @Override
    public void downloadOnlyReplay() {
        LogUtils.d(WebSocketConnection.TAG, "replay when download only complete");
        cleanTimerNoAccess();

        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();
        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            LogUtils.d(TAG, "don`t replay, cause in background or is stop play");
            return;
        }
        if (mPlayerState == 5 || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            return;
        }

        setSupportLiving(-1);

        if (mRequestManager == null) {
            String warning = "RequestManager is null, replay when download only complete";
            LogUtils.e(TAG, warning);
            CountlyUtil.recordErrorEvent(warning);
        } else {
            mRequestManager.getCloudService(0, 1);
        }
    }

    // Cancels the pending stoken refresh and access reconnect timers
    public void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(this.mRefreshStokenTask);
        cancelTimer(this.mReconnectAccess);
    }

    @Override
    public void onDelayInfoNeedSend(HmFrameDelayInfo hmFrameDelayInfo) {
        // A null delay sample is ignored; mClockDiffUse goes with each sample so that times taken
        // on both ends can be compared.
        if (mRequestManager != null && videoViewDelayReportManager != null) {
            if (hmFrameDelayInfo == null) {
                return;
            }
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            RtcVideoDelayInfo videoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo, mClockDiffUse);
            videoDelayInfo.setBoardType(boardType);

            try {
                if (videoViewDelayReportManager != null) {

                    videoViewDelayReportManager.sendDelayInfo(videoDelayInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects access unless the game is over; a game-over connection state of 5 is kept as it
     * is and any other state goes back to 0.
     */
    private void beginReconnect() {
        if (mPlayerState == 5) {
            LogUtils.e(TAG, "===game over no ReconnectAccess ====");
            return;
        }
        LogUtils.e(TAG, "===ReconnectAccess  run====");
        if (curConnectState != 5) {
            curConnectState = 0;
        }
        // API type 1 is used once the cloud service has been obtained, otherwise 0.
        int apiType = isGetCloudServiceSuccess ? 1 : 0;
        mWsReconnectCount++;
        if (mRequestManager != null) {
            mRequestManager.connect2Access(apiType, true);
        }
    }

    public void reconnectAccess(String reason) {
        // When IPv4 was tried first and IPv6 was not used, the reconnect runs at once a single
        // time, since the flag is cleared; every other case waits 2 seconds.
        if (DnsManager.mIsIpv4FirstUse && !DnsManager.mIsUsedIpv6) {
            LogUtils.e(TAG, "===reconnectAccess immediately====");
            DnsManager.mIsIpv4FirstUse = false;
            CountlyUtil.recordErrorEventRaw("access ipv6 fail,IVP4 first reconnect,no delay");
            beginReconnect();
            return;
        }
        LogUtils.e(TAG, "===reconnectAccess after2s====");
        startTimer(2000L, 2000L, 1, reason);
    }

    @Override
    public void onSwitchResolution(String resolutionId) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        // Switching needs a playing state both on the service or connection and on the player; if
        // not, a scene error is sent and nothing changes.
        if (curCloudServiceState != 3
                && curConnectState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
            return;
        }
        if (mPlayerState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
            return;
        }
        switchResolutionId(resolutionId, true);
    }

    public void switchResolutionId(String resolution, boolean isInPlaying) {
        setResolutionList(null, resolution, isInPlaying);
    }

    public void setResolutionList(List<ResolutionInfo> list, String choiceId, boolean isInPlaying) {
        // A null or empty list keeps the resolution list already held, so a switch by id alone
        // picks from the current list.
        if (list != null && list.size() > 0) {
            mResolutionList = list;
        }
        mSetResolution = getResolution(mResolutionList, null, choiceId);
        JSONObject resoJson = new JSONObject();
        try {
            resoJson.put("switchResolution", isInPlaying);
            resoJson.put("defaultChoiceId", choiceId);
            // Only whether a new list was supplied is sent, not the list itself.
            resoJson.put("resolutionList", list != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(20, resoJson.toString());
    }

    public void disconnectSocketIo(boolean withInstance, boolean withWs, boolean withTransfer) {
        // Disconnect ws/tcp box
        if (mWebSocketManager != null) {
            if (withInstance) {
                mWebSocketManager.disconnect2Instance();
            }
            if (withWs) {
                mWebSocketManager.disconnect2InstanceWsServer();
                // The sensor is stopped together with the ws server link.
                stopSensor();
            }
            if (withTransfer) {
                mWebSocketManager.disconnect2Transfer();
            }
        }
    }

    @Override
    public void refreshTransferToken() {
        if (isBackground) {
            return;
        }
        if (!isNetworkOk) {
            LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",refreshTransferToken(), not refresh stoken");
            return;
        }
        if (SASS_SERVER_MAINTENANCE) {
            return;
        }
        // Only the transfer socket is dropped before the refresh; the instance connection has to
        // still be up and the game not over.
        if (mPlayerState != 5
                && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            resetState();
            disconnectSocketIo(false, false, true);
            refreshStoken(0, "Transfer Socket connect lost");
            LogUtils.d(TAG, "refresh token");
        }
    }

    @Override
    public TransferHelper getTransferDelegate() {
        // The helper is created lazily, only when transfer is open, and is then reused; it stays
        // null when transfer is off.
        if (mTransferHelper == null && mRequestManager != null && mRequestManager.getTransferOpen()) {
            mTransferHelper = new TransferHelper(mAppContext);
            mTransferHelper.setVideoView(this);
        }
        return mTransferHelper;
    }

    private void setTransferBack(boolean isBackground) {
        if (mTransferHelper != null) {
            mTransferHelper.setBackground(isBackground);
        }
    }

    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message message = new com.privilin.hmcp.beans.Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = this.mUid;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOrientation != ScreenOrientation.PORTRAIT) {
            return;
        }

        if (TextUtils.isEmpty(screenResolution)) {
            return;
        }

        LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);

        int height = getMeasuredHeight();
        int widtd = getMeasuredWidth();

        // With no known stream size the measured height is used for both sides, which gives a
        // square capped at the width. For example 1080x1920 measured gives min(1920, 1080) = 1080.
        // The height stays as measured in both branches.
        if (streamWidth == 0 || streamHeight == 0) {
            setMeasuredDimension(Math.min(height * height / widtd, widtd), height);
        } else {
            // For a 720x1280 stream in a 1080x1920 view the width is 1280*1920/720 = 3413, capped
            // to 1080. Integer arithmetic truncates the result.
            setMeasuredDimension(Math.min(streamHeight * height / streamWidth, widtd), height);
        }
    }

    private void stop() {
        LogUtils.i(TAG, "timeframe====stop======");

        // Clearing mAppName makes a later rePlay return early.
        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
        recordStopGameError("", 1);
        if (mRequestManager != null) {
            // Access connections are blocked before teardown so that no reconnect can start while
            // the managers are being shut down.
            mRequestManager.isAllowConnect2Access(false);
        }

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject json = new JSONObject();
            try {
                json.put("status", "stop");
                json.put("stopByApp", "0");
                json.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", json.toString());
        }

        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }

        unregisterReceiver();
        stopPlay();
        sendWsMessageRecord("STOP_RECORD");
        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }
        quitManager();

        // A pending IME switch is answered with failure code 1003 so that its caller is not left
        // waiting.
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "stop cloud game";
            result.reportMessage = "stop cloud game";
            switchIMECallback(result);
        }
        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("stop cloud game");
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }

        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }

    }

    /**
     * Reports the stop of the cloud game.
     *
     * @param errorCode error code of the stop, empty if none
     * @param stopByApp source of the stop
     */
    private void recordStopGameError(String errorCode, int stopByApp) {
        JSONObject j = new JSONObject();
        try {
            j.put("eventDataVer", "1.0");
            j.put("version", "1.0");
            if (cloudPlayInfo != null) {
                j.put("statusCode", cloudPlayInfo.reportStatusCode);
            }
            j.put("stopByApp", stopByApp);
            j.put("errorCode", errorCode);
            LogUtils.i(TAG, j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13053", j.toString());
    }

    /**
     * Each manager's retries are stopped before its reference is dropped, and the web socket is
     * closed last.
     */
    private void quitManager() {
        LogUtils.i(TAG, "====quitManager======");
        if (mRequestManager != null) {
            LogUtils.i(TAG, "====quitHmcpRequestManager==");
            mRequestManager.stopCloudService();
            mRequestManager.clearNetText();
            mRequestManager = null;
        }
        if (mMessageManager != null) {
            LogUtils.i(TAG, "====quitMessageManager==");
            mMessageManager.stopRetrySendMessage();
            mMessageManager = null;
        }
        if (mWsMessageManager != null) {
            LogUtils.i(TAG, "====quitWsMessageManager==");
            mWsMessageManager.stopRetrySendWsMessage();
            mWsMessageManager = null;
        }
        disconnectWebSocket();
    }

    @Override
    public boolean sendMessage(String content, MessageType type, OnSendMessageListener listener) {
        LogUtils.i(TAG, "====sendMessage=====");
        // Messages are sent only while the access socket is connected; otherwise the failure is
        // logged with a stack trace and false is returned.
        if (mMessageManager != null && mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            // An empty cloud id is sent when there is no request manager.
            String cid = mRequestManager != null ? mRequestManager.getCloudId() : "";
            mMessageManager.sendMessage(content, cid, mUid, type, listener);
            return true;
        } else {
            CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + this.currentStatusInfo() + Log.getStackTraceString(new Throwable()));
            return false;
        }
    }

    @Override
    public boolean sendWsMessage(String content, WsMessageType type, OnSendWsMessageListener listener) {
        // On failure the listener is told before false is returned, so callers can retry.
        if (mWebSocketManager == null
                || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)
                || (mRequestManager == null || mWsMessageManager == null)) {
            CountlyUtil.recordErrorEvent("sendWsMessage() mWsMessageManager == null or wsServer is not connect" + this.currentStatusInfo() + Log.getStackTraceString(new Throwable()));
            if (listener != null) {
                listener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
            }
            return false;
        }

        BaseWsMessage baseWsMessage = obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), content);
        mWsMessageManager.sendWsMessage(baseWsMessage, type, listener);
        return true;
    }

    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        }
        // Returns 0 when there is no socket manager to ask.
        return 0;
    }

    @Override
    public int resetInputTimer(boolean fromApp) {
        LogUtils.i(TAG, "====resetInputTimer====="+fromApp);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", fromApp);
            return 1;
        }
        return 0;
    }

    @Override
    public int resetInputTimer() {
        LogUtils.i(TAG, "====resetInputTimer=====");
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", true);
            return 1;
        }
        return 0;
    }

    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }
}
