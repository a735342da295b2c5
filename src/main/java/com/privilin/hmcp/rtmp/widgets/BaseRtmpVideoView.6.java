package com.privilin.hmcp.rtmp.widgets;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * RTMP flavour of the player view: starts audio/video playback, opens the input, ws server and
 * transfer sockets, and forwards frame delay samples to the delay report manager.
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public String mVideoUrl;
    public String mAudioUrl;
    public String mVInputUrl; //输入服务地址
    public int mFPSPeriod;
    public int mBandWidthPeriod;
    public int mBandWidthPeak;
    public int mDecodeTimePeriod;

    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;

    private String promptMsg;

    private TransferHelper mTransferHelper;

    private long startPlayTime; // 开始请求云服务时间

    private boolean SASS_SERVER_MAINTENANCE;

    public String mResfreshStokenReasons;

    public String screenUrl;
    private FileDownloadUtil mFileDownloadUtil;

    public boolean isGetCloudServiceSuccess;  //cloud service is success

    /**
     * Builds the managers lazily; the null checks keep an existing WebSocketManager, and the
     * observers and listeners registered on it, across repeated calls. The player listener is set
     * again on every call.
     */
    private void requestPrepare() {
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
            mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);
        }

        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        mRequestManager.initConfigInfo(); //初始化请求参数
        mRequestManager.setHmcpPlayerListener(mListener);

        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        ((MessageManager)mMessageManager).setHmcpPlayerListener(mListener);

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }
        // cloudPlayInfo can be null here, in which case it does not get the socket manager and
        // only a log line is written.
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }
    }

    private void bringForeground(String mPackageName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String backCmd = "udcmd:\"call=startapp&pkgname=" + mPackageName + "\"";
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, backCmd);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    private Handler mHmcpHandler;
    
    /**
     * Runs once the first frame arrives: stops the cloud play info and timers, marks state 3,
     * starts fps and bandwidth statistics and sends ping and brightness before handing over to the
     * parent.
     */
    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "=OperationStream==HmcpRtcVideoView onFirstFrameArrival");
        onInnerFirstFrameArrival();

        mHmcpHandler.sendEmptyMessage(10);

        if (cloudPlayInfo != null) {
            cloudPlayInfo.disable();
            cloudPlayInfo.reset();
        }

        cleanTimer();

        mPlayerState = 3;

        if (currentApkType == 1) {
            isFirstFrameArrived = true;
        }

        // Clears the stoken refresh reasons so a later refresh starts with an empty reason list.
        mResfreshStokenReasons = "";
        startStastics(mFPSPeriod, mBandWidthPeriod, mBandWidthPeak, mDecodeTimePeriod); //开始统计帧率、流量

        ((WebSocketManager)mWebSocketManager).sendPing2();

        sendScreenBrightness();

        mHmcpHandler.sendEmptyMessage(7);
        super.onFirstFrameArrival();
    }

    @Override
    public void notifyRtmpFrameDelayInfo(FrameDelayInfo frameDelayInfo) {
        // Frame delay is reported only once a clock difference has been measured; while
        // getClockDiffTime() is still 0 every sample is dropped.
        if (mRequestManager != null && frameDelayInfo != null && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0) {
            VideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);

            // compute per second fps of PeriodFps fps
            if (mFPSPeriod > 0) {
                // mPlayerFPS is a total over a window of mFPSPeriod seconds, so the result is per
                // second, e.g. 300 frames over a period of 5 gives 60. A period of 0 or less
                // leaves the fps unset instead of dividing by zero.
                info.setVideoFps(mPlayerFPS / mFPSPeriod);
            }

            // compute per second bandwidth of every bandWidthPeriod
            if (mBandWidthPeriod > 0) {
                // Same for bandwidth: 2000 over a period of 4 gives 500 per second; a non-positive
                // period skips the division.
                info.setBitRate(mPlayerBitRate / mBandWidthPeriod);
            }

            ((RtmpVideoDelayInfo)info).setDecodeType(decodeType);

            // A failure while sending the delay report is printed and swallowed so it cannot
            // escape the frame delay callback.
            try {
                if (videoViewDelayReportManager != null) {
                    videoViewDelayReportManager.sendDelayInfo(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start to play
     */
    private void start2Play() {
        LogUtils.i(TAG, "==== start2Play =====");
        // Without a socket manager nothing is played or connected and only an error event is
        // recorded, so onSuccess is not reported either.
        if(mWebSocketManager != null){
            startPlay(mVideoUrl, mAudioUrl);   //for rtmp play

            // startPlayTime is taken only on the first cloud service, so the play duration sent in
            // showRetryPrompt counts from that first start.
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();  // reset only first get cloudservice
            }

            // notify start game success;
            mListener.onSuccess();
            isGameStart = true;

            // 连接input服务
            connect2Instance(mVInputUrl);

            // WS Server
            connectWsServer(screenUrl); // 连接ws server

            connectTransferServer();

        }else{
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }


    /**
     * 连接input服务
     * @param inputUrl
     */
    private void connect2Instance(String inputUrl) {
        // An existing input connection is reused; the reconnect path calls this method again and
        // stops here if the socket is already up.
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            LogUtils.i(TAG, "====start2Play====start connect instance==");

            ReportInput reportInput = new ReportInput(URLEncoder.encode(inputUrl));
            CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(reportInput));

            // Connect start time, shared by the success and failure net data and by the connect
            // duration event in onConnect.
            final long time = System.currentTimeMillis();

            if (mRequestManager != null) {
                mRequestManager.setStartNetData("input", inputUrl, time);
            }

            LogUtils.e(TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount + ", inputUrl=" + inputUrl);

            mWebSocketManager.connect2Instance(inputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {

                @Override
                public void onFirstDiffClockSuccess(long clockDiff) {
                    startReportClockDiffLatency();
                }

                @Override
                public void onClockDiffChange(long clockDiff, int type) {
                }

                @Override
                public void onConnect(boolean reconnected) {
                    LogUtils.i(TAG, "====start2Play====onConnect==Success");
                    mHmIMEManager.hideInput();

                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input", "success", "", time);
                    }

                    BaseRtmpVideoView.this.onInstanceConnected();

                    CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));

                    SASS_SERVER_MAINTENANCE = false;
                }

                @Override
                public void onDisconnect(int statusCode, String reason, boolean showPrompt) {
                    LogUtils.i(TAG, "====start2Play===onDisconnect===");

                    // While the view is in the background a disconnect is ignored: nothing is
                    // reported and no reconnect is made.
                    if (isBackground) {
                        return;
                    }

                    String disconnectReason = StringUtils.replaceSpecialStr(reason);
                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input", "fail", statusCode + ":" + disconnectReason, time);
                    }
                    final boolean needRefreshStoken = isNeedRefreshStoken(0);

                    String reconnectInfo = "";
                    if (mInstanceReconnectCount > 0) {
                        reconnectInfo = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
                    }

                    ReportBaseError mReportBaseError = new ReportBaseError(statusCode + "", disconnectReason + "," + reconnectInfo);
                    CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(mReportBaseError));

                    CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(mReportBaseError));

                    // With no network, neither a stoken refresh nor a reconnect is started.
                    if (!isNetworkOk) {
                        LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",onDisconnect(), not refresh stoken");
                    } else {
                        // No recovery while the server is in maintenance or the player is in state
                        // 5.
                        if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5) {
                            if (needRefreshStoken) {

                                LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                                // State is reset and the sockets closed before refreshStoken so
                                // the refresh starts from a clean connection.
                                resetState();

                                CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");

                                disconnectSocketIo(true, false, false);
                                refreshStoken(0, "InstanceSocket connect lost", false);

                            } else {
                                disconnectSocketIo(true, false, false);

                                // The counter goes up before the retry, so the next failure
                                // reports which reconnect attempt failed.
                                mInstanceReconnectCount++;
                                // reconnect current server after a short delay
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reconnects with the current mVInputUrl rather than the
                                        // inputUrl captured by this handler, so a changed address
                                        // is used.
                                        connect2Instance(mVInputUrl);
                                    }
                                }, 30L);
                            }
                        }
                    }

                }

                @Override
                public void onHeartBeatSuccess() {
                }

                @Override
                public void onTextMessage(String text) {
                    if (mListener != null) {
                        mListener.onInputMessage(text);
                    }
                    // The listener gets the message first, then the view's own handling.
                    BaseRtmpVideoView.this.onInputMessage(text);
                }

                @Override
                public void onMessage(byte[] data, boolean isBinary) {}

            });
        }
    }

    /**
     * 连接ws server
     * @param screenUrl
     */
    private void connectWsServer(String screenUrl) {
        LogUtils.i(TAG, "==== start2Play > connectWsServer==== " + screenUrl);

        // This path can run without requestPrepare, so the manager is created here from the
        // application context.
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(mAppContext);
        }

        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "==== start2Play ==== already connect start play== !");
        } else {
            // An empty screen url only records an event and makes no connection.
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                ReportScreenUrl mReportScreenInfo = new ReportScreenUrl(URLEncoder.encode(screenUrl));
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(mReportScreenInfo));

                LogUtils.e(TAG, "start connect2InstanceWsServer, retryTimes=" + mInstanceWsReconnectCount
                        + ", screenUrl=" + screenUrl);

                mWebSocketManager.connect2InstanceWsServer(screenUrl, simpleInstanceWsServerConnectionHandler);
            }
        }
    }

    /**
     * 连接Transfer Server
     */
    private void connectTransferServer() {
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        // The transfer socket reuses screenUrl; with no url or no socket manager this step is
        // skipped.
        if (mWebSocketManager != null && !TextUtils.isEmpty(screenUrl)) {
            // getTransferDelegate() is called only when mTransferHelper is null, before it is
            // passed to connect2Transfer.
            if (mTransferHelper == null) {
                getTransferDelegate();
            }
            mWebSocketManager.connect2Transfer(screenUrl, mTransferHelper);
        }
    }

    /**
     *  show retry prompt before cloud service request end
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void showRetryPrompt(String saasErrorCode, String errorCode,  String errorMessage) {
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation);

        // State 4 marks the retry prompt; the speed test, stoken refresh task, timers, playback
        // and sockets are all stopped before the error is reported.
        mPlayerState = 4;

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }

        CountlyUtil.recordEvent("12053", "2" + " ; " + currentStatusInfo());

        cancelRefreshStokenTask();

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

        // An empty error message falls back to the prompt_hmcp_error meta text.
        if (TextUtils.isEmpty(errorMessage)) {
            promptMsg = getMetaInfoByKey("prompt_hmcp_error");
        } else {
            promptMsg = errorMessage;
        }

        callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 29);
        recordStopGameError(errorCode, 0);
        // Duration in whole seconds since startPlayTime, e.g. 95000 ms gives 95.
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_request_err));
    }

}
