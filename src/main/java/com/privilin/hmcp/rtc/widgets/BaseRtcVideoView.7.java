package com.privilin.hmcp.rtc.widgets;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.net.URLEncoder;
import java.util.Locale;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmInput;

public class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    private boolean sendStopIMEOneShot;

    private FileDownloadUtil mFileDownloadUtil;

    public String mSignalUrl;
    public String mCoTurnUrl;
    public String mSignalV2Url;
    public String mVInputUrl;
    public String screenUrl;
    private String promptMsg;
    private long startPlayTime;
    public String mResfreshStokenReasons;
    public String mInstanceIP;
    public String mRoomId;
    private Handler mHmcpHandler;
    public boolean isGetCloudServiceSuccess;
    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;
    private int mClockDiffUse;
    private boolean SASS_SERVER_MAINTENANCE;

    private TransferHelper mTransferHelper;

    private void requestPrepare() {
        // Each manager is created only once and reused; the listener setters below run on every
        // call, so a new mListener is picked up.
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
            mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);

        }
        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        // Config is reloaded on every prepare, even when the request manager already exists.
        mRequestManager.initConfigInfo();
        mRequestManager.setHmcpPlayerListener(mListener);
        //初始化 通用的消息管理器
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        ((MessageManager) mMessageManager).setHmcpPlayerListener(mListener);

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }
        // 设置 CloudPlayInfo 的 websocket 管理器
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }
    }

    /**
     * 置前
     */
    private void bringForeground(final String pkgName) {
        LogUtils.i(TAG, "====bringForeground=====");
        String data = "udcmd:\"call=startapp&pkgname=" + pkgName + "\"";
        // Takes the DataChannel path only for RTC streams with DataChannel enabled; otherwise the
        // command goes over the instance websocket.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmDCInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmDCInput != null) {
                hmDCInput.send(data, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
                // Error reporting is wrapped so a failure in recording can never break
                // bringForeground.
                try {
                    CountlyUtil.recordErrorEvent("bringForeground() hmDCInput == null : " + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }

        } else {
            if (mWebSocketManager != null) {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);
            } else {
                try {
                    CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }
        }

    }



    /**
     * 首帧画面到达
     */
    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "=OperationStream==HmcpRtcVideoView onFirstFrameArrival");
        onInnerFirstFrameArrival();
        // mPlayerState becomes 3 only after the handler messages and ping start; super is called
        // near the end, after the view's own first-frame work.
        mHmcpHandler.sendEmptyMessage(10);
        cleanTimerNoAccess();
        PingManager.getInstance().start();
        mPlayerState = 3;
        if (currentApkType == 1) {
            // 设置真正的可以交互手纸
            isFirstFrameArrived = true;
        }
        // Audio and video are switched on again after a reconnect, or for apk type 2 on every
        // first frame.
        if (isReconnectStream || currentApkType == 2) {
            LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
            mHmcpHandler.sendEmptyMessage(11);
        }
        // The stoken refresh reason is cleared once frames flow again.
        mResfreshStokenReasons = "";
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();
        mHmcpHandler.sendEmptyMessage(7);
        super.onFirstFrameArrival();
        startReportClockDiffLatency();
    }

    /**
     * 开始拉流起播
     */
    private void start2Play() {
        LogUtils.i(TAG, "====start2Play=====");
        if (mWebSocketManager != null) {
            startPlay(mSignalUrl, mCoTurnUrl, mSignalV2Url, mRoomId, mInstanceIP);
            // Play start time is taken only on the first cloud-service fetch; showRetryPrompt
            // subtracts it to get the play duration in seconds.
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            if (mListener != null) {
                mListener.onSuccess();
            }
            isGameStart = true;

            // 是否使用 DataChannel 来进行输入交互
            if (!HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                connect2Instance(mVInputUrl);
            }
            if (DevDebugManager.getInstance().getDevDebugConfig().isNotConnectWsService()) {
                // 忽略链接ws
            } else {
                // 是否延时链接ws，参考点：测试接口链接间隔
                if (DevDebugManager.getInstance().getDevDebugConfig().isDelayConnectWsService()) {
                    // The delay comes from the dev debug config, in milliseconds as postDelayed
                    // takes them; screenUrl is read when the task runs, not when it is posted.
                    mHmcpHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectWsServer(screenUrl);
                        }
                    }, DevDebugManager.getInstance().getDevDebugConfig().getDelayConnectWsServiceTime());
                } else {
                    connectWsServer(screenUrl);
                }
            }
                //Transfer socket connection
                connectTransferServer();

        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * @param inputUrl
     */
    private void connect2Instance(String inputUrl) {
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            LogUtils.d(TAG, "connect2Instance use DataChannel");
        } else {
            if (mWebSocketManager != null) {
                if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                    LogUtils.i(TAG, "====start2Play====already connect start play==");
                } else {
                    LogUtils.i(TAG, "====start2Play====start connect instance==");
                    ReportInput ReportInput = new ReportInput(URLEncoder.encode(inputUrl));
                    CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(ReportInput));
                    // Start time shared by the success and failure results, so event 10021 carries
                    // the connect time in ms (e.g. 1500 - 1200 = 300).
                    final long time = System.currentTimeMillis();
                    if (mRequestManager != null) {
                        mRequestManager.setStartNetData("input", inputUrl, time);
                    }
                    LogUtils.e(WebSocketConnection.TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount + ", inputUrl=" + inputUrl);
                    // The connection uses mVInputUrl, while inputUrl only feeds the report and
                    // timing data above; the two can differ if a caller passes another value.
                    mWebSocketManager.connect2Instance(mVInputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
                        @Override
                        public void onMessage(byte[] data, boolean binary) {
                        }

                        @Override
                        public void onTextMessage(String data) {
                            if (mListener != null) {
                                mListener.onInputMessage(data);
                            }
                            onInputMessage(data);
                        }

                        @Override
                        public void onFirstDiffClockSuccess(long clockDiff) {
                            LogUtils.i(TAG, "==start2Play first diff clock success");
// 第一次同步时间成功
                        }

                        @Override
                        public void onClockDiffChange(long clockDiff, int clockDiffUse) {
// 时间差值变化：clockDiff：更新的值；clockDiffUse：使用的值
                            mClockDiffUse = clockDiffUse;
                        }

                        @Override
                        public void onConnect(boolean isReconnect) {
                            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2Instance, inputUrl=" + inputUrl);
                            LogUtils.i(TAG, "====start2Play====onConnect==Success");
                            // 请关闭键盘
                            if (BaseRtcVideoView.this.sendStopIMEOneShot) {
                                BaseRtcVideoView.this.sendStopIMEOneShot = false;
                                BaseRtcVideoView.this.sendStopIME();
                            }
                            mHmIMEManager.hideInput();

                            if (mRequestManager != null) {
                                mRequestManager.setResultNetData("input", "success", "", time);
                            }
                            onInstanceConnected();
                            CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
                            SASS_SERVER_MAINTENANCE = false;
                        }

                        @Override
                        public void onDisconnect(int code, String reason, boolean showPrompt) {
                            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2Instance, inputUrl=" + inputUrl);
                            LogUtils.i(TAG, "====start2Play===onDisconnect===");
                            // While the view is in the background a lost input socket is ignored
                            // entirely: no failure record, no event, no reconnect.
                            if(isBackground) {
                                return;
                            }
                            // 输入链接失败
                            String reasonStr = StringUtils.replaceSpecialStr(reason);

                            if (mRequestManager != null) {
                                mRequestManager.setResultNetData("input", "fail", code + ":" + reasonStr, time);
                            }

                            // Decided before any early return, so the stoken check sees the state
                            // at disconnect time rather than after the resets below.
                            boolean isNeedRefreshStoken = isNeedRefreshStoken(0);
                            String errorMsg =  "";
                            if (mInstanceReconnectCount > 0) {
                                errorMsg += String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
                            }
                            ReportBaseError reportBaseError = new ReportBaseError("" + code, reasonStr + "," + errorMsg);
                            CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportBaseError));
                            CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(reportBaseError));
                            // With the network down, neither a stoken refresh nor a reconnect is
                            // attempted; the failure is only recorded above.
                            if (!isNetworkOk) {
                                LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",onDisconnect(), not refresh stoken");
                                return;
                            }
                            // Set to false on every successful input connect, so this only blocks
                            // reconnects while the flag is still raised.
                            if (SASS_SERVER_MAINTENANCE) {
                                return;
                            }
                            // State 5 on either the player or the connection ends handling here,
                            // so no reconnect or refresh is scheduled.
                            if (mPlayerState == 5 || curConnectState == 5) {
                                return;
                            } else {
                                if (isNeedRefreshStoken) {
                                    LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                                    // State is reset and the socket closed before refreshStoken,
                                    // so the refresh starts from a disconnected view.
                                    resetState();
                                    String message ="input disconnected and refresh stoken ,retry max time:"+Constants.WS_RETRY_MAX_TIMES;
                                    CountlyUtil.recordErrorEvent(message);
                                    disconnectSocketIo(true, false, false);
                                    refreshStoken(0, "InstanceSocket connect lost", false);

                                } else {

                                    // The count goes up before the retry, so the next failure
                                    // reports "attempt N failed" with the new value; it is also
                                    // what isNeedRefreshStoken may weigh.
                                    mInstanceReconnectCount++;
                                    disconnectSocketIo(true, false, false);
                                    // The retry is posted 30 ms later on mHandler rather than
                                    // called inline, so the old socket is torn down before a new
                                    // connect starts.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reconnects with mVInputUrl as it is at retry time,
                                            // not the inputUrl captured when this handler was
                                            // created.
                                            connect2Instance(mVInputUrl);
                                        }
                                    }, 30);

                                }
                            }

                        }

                        @Override
                        public void onHeartBeatSuccess() {

                        }
                    });

                }
            } else {
                CountlyUtil.recordErrorEvent("connect2Instance mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
            }
        }
    }

    public void connectWsServer(String screenUrl) {
        LogUtils.i(TAG, "====connectWsServer====");
        // 判断ws是否已经建立连接
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            // An empty screen URL only records event 12400; no connection is attempted.
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                ReportScreenUrl ReportScreenUrl = new ReportScreenUrl(URLEncoder.encode(screenUrl));
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(ReportScreenUrl));
                LogUtils.e(WebSocketConnection.TAG, "start connect2InstanceWsServer, screenUrl=" + screenUrl);
                mWebSocketManager.connect2InstanceWsServer(screenUrl, simpleInstanceWsServerConnectionHandler);

            }
        }

    }

    /**
     * Connect Transfer Server
     */
    private void connectTransferServer() {
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null) {
            // Transfer reuses screenUrl; with no screen URL the transfer server is not connected.
            if(!TextUtils.isEmpty(screenUrl)){
                // getTransferDelegate is expected to fill mTransferHelper before it is handed to
                // connect2Transfer.
                if(mTransferHelper == null){
                    getTransferDelegate();
                }
                mWebSocketManager.connect2Transfer(screenUrl, mTransferHelper);
            }
        }
    }

    /**
     * 显示重试提示
     */
    @Override
    public void showRetryPrompt(String tag, final String errorCode, String errorMsg) {
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);
        // State 4 is set before teardown so callbacks fired during cleanup see the error state.
        mPlayerState = 4;

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }
        CountlyUtil.recordEvent("12053", "2 ; " + currentStatusInfo());
        // Order matters: timers, state and playback stop before the sockets close and cloud play
        // info is reset.
        cleanTimer();
        resetState();
        stopPlay();
        disconnectWebSocket();
        isNeedShowSwitchSuccess = false;
        isGetCloudServiceSuccess = false;
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();

        // An empty errorMsg falls back to the "prompt_hmcp_error" meta text, so the error callback
        // always carries a message.
        if (TextUtils.isEmpty(errorMsg)) {
            promptMsg = getMetaInfoByKey("prompt_hmcp_error");
        } else {
            promptMsg = errorMsg;
        }
        callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 29);
        recordStopGameError(errorCode, 0);

        // Seconds since play start, e.g. 125000 ms / 1000 = 125; if start2Play never ran,
        // startPlayTime is still 0 and the value is the whole epoch time.
        long playDuration = (System.currentTimeMillis() - startPlayTime) / 1000L;
        sendSceneStopMessage(playDuration, ResourceManager.getString(R.string.privilin_hmcp_scene_request_err));
    }
}
