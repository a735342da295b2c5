package com.privilin.hmcp.rtmp.widgets;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    private HashMap<Integer/*pointId*/, FPoint/*pointLocation*/> mHistoryPoints;
    public int curCloudServiceState;
    public String mAudioUrl;
    public String mVideoUrl;
    public String screenUrl;


    @Override
    public void release(String from) {
        removeScene(1L);
        if(cloudPlayInfo != null){
            cloudPlayInfo.reset();
        }
        recordLifeCycleEvent("release: " + from);
        LogUtils.i(TAG, "==release===");

        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());
        String errorCode = "";
        // "from" is expected to be JSON carrying errorCode; any other text leaves errorCode empty.
        try {
            JSONObject jsonObject = new JSONObject(from);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The literal string "null", not a null reference, marks a stop requested by the app.
        int stopByApp = "null".equals(from) ? 1 : 0;
        recordStopGameError(errorCode, stopByApp);

        unregisterReceiver();

        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }

        cancelRefreshStokenTask();
        cleanTimer();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        // A pending IME switch is answered with result 0 and code 1003, so the caller is not left
        // waiting after release.
        if(isSwitchIMETiming()){
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult mResult = new IMESwitchCallbackResult();
            mResult.result = 0;
            mResult.code = "1003";
            mResult.message = "release";
            mResult.reportMessage = "release";
            switchIMECallback(mResult);
        }
        if(mRequestAliveTimer != null){
            removeCallbacks(mRequestAliveTimer);
            mRequestAliveTimer = null;
        }
        if(mStopAliveTimer != null){
            removeCallbacks(mStopAliveTimer);
            mStopAliveTimer = null;
        }
        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("release");
        }
        //取消下载任务
        if(mCloudFileManager != null){
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if(mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        // stopPlay runs after the socket and timers are torn down, and resetState runs after that,
        // so no timer can set the state again after the reset.
        stopPlay();
        resetState();
        unregisterScreenMonitor();
    }
    private boolean isExchangeControl=false;
    public static class FPoint {
        public float x;
        public float y;

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public FPoint() {
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint other = (FPoint) obj;
                if (this.x == other.x && this.y == other.y) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    public void resetState() {
        LogUtils.i(TAG,"==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(0);
        // Connect state 5 is kept through the reset; every other state goes back to 0.
        if(curConnectState != 5){
            curConnectState = 0;
        }
    }

    private int mAppId;
    public String mAppName;
    public String mToken;
    private String mExtraId;
    private int mPriority;
    private long startPlayTime;
    private boolean mIsAhead;

    private void forwardMessageToApplication(final Message mMessage) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + mMessage.ack);
        //ack是发给应用层的自定义消息，ack为0
        //如果服务器接收到应用层的消息，服务器会在这条消息上打上ack标记，并且返回给我们
        if (mMessage.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(mMessage);
            }
            if(!TextUtils.isEmpty(mMessage.payload)){
                try {
                    JSONObject jsonObject = new JSONObject(mMessage.payload);
                    int status = jsonObject.optInt("status",0);
                    // A payload whose status is 200 triggers sendInputDevice(4,3); a payload that
                    // is not JSON is logged and ignored.
                    if(status ==200 ){
                        sendInputDevice(4,3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.i(TAG,"this message is send by server, remove message from resend list");
            if(mMessageManager != null) {
                mMessageManager.removeSendMessage(true, mMessage);
            }
        }
    }


    /**
     * 将触点坐标限制在 [0, 0.9999] 区间内
     */
    private float formatValue(float x) {
        if (x < 0) {
            x = 0f;
        } else if (x >= 1) {
            x = 0.9999f;
        }

        return x;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while not playing, so the view gets no further events of the
        // gesture.
        if(!isPlaying()){
            return false;
        }
        //确定event type 用于send motion event
        int eventType = 0;
        FPoint movePoint = null;
        // getActionMasked strips the pointer index, so a second finger arrives as
        // ACTION_POINTER_DOWN rather than being read as a different action code.
        int eventAction = MotionEventCompat.getActionMasked(event);
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                eventType = 1;
                LogUtils.d(TAG, "ACTION_DOWN");
                movePoint = calculatePoint(event);
                int idAdown = event.getPointerId(event.getActionIndex());
                // Every finger that goes down is recorded by pointer id, so the special up policy
                // can compare the up point with the last known position.
                mHistoryPoints.put(idAdown, movePoint);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                eventType = 1;
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                movePoint = calculatePoint(event);
                int pointDownId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointDownId, movePoint);
                break;
            case MotionEvent.ACTION_MOVE:
                eventType = 3;
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        sendMotionEvent(eventType, movePoint);
                        mHistoryPoints.put(pointId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                eventType = 2;
                // calculateUpPointer reads the action index, not i, so every pass sends the same
                // point; after the first pass that pointer has also been removed from the history.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculateUpPointer(event);
                    sendMotionEvent(eventType, movePoint);
                }
                break;
        }

        // MOVE and CANCEL have already sent their events inside the loop; every other action sends
        // exactly one event here.
        if (eventAction != MotionEvent.ACTION_MOVE && eventAction != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(eventType, movePoint);
        }
        return true;
    }


    /**
     * 按 mTouchUpPolicy 选择抬起点的计算方式
     */
    private FPoint calculateUpPointer(MotionEvent event) {
        if (mTouchUpPolicy == 1) {
            return calculateUpPointerNormal(event);
        } else {
            return calculateUpPointerSpecial(event);
        }
    }

    /**
     * 先以抬起点发送一次移动事件，再移除该触点的历史记录
     * @param event
     * @return
     */
    private FPoint calculateUpPointerNormal(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        sendMotionEvent(3, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        Integer pointId = event.getPointerId(event.getActionIndex());
        mHistoryPoints.remove(pointId);
        return movePoint;
    }

    /**
     * 抬起点与该触点最后记录的位置不一致时，改用最后记录的位置
     */
    private FPoint calculateUpPointerSpecial(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        Integer pointId = event.getPointerId(event.getActionIndex());
        if (mHistoryPoints.containsKey(pointId)) {
            FPoint lastUpPoint = mHistoryPoints.get(pointId);
            if (lastUpPoint != null && !movePoint.equals(lastUpPoint)) {
                //appUp和最后moveUp不一致, 将appUp修改为最后moveUp
                movePoint.x = lastUpPoint.x;
                movePoint.y = lastUpPoint.y;
                LogUtils.d(TAG, "lastUpPoint != movePoint, and fix up point : " + movePoint);
            }
            mHistoryPoints.remove(pointId);
        }
        return movePoint;
    }


    private FPoint calculatePoint(MotionEvent event, int pointerIndex) {
        float appX = MotionEventCompat.getX(event, pointerIndex);
        float appY = MotionEventCompat.getY(event, pointerIndex);
        float remoteX;
        float remoteY;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            remoteX = mRenderView.getPortaitX(appX, appY);
            remoteY = mRenderView.getPortaitY(appX, appY);
        } else {
            remoteX = mRenderView.getLandscapeX(appX, appY);
            remoteY = mRenderView.getLandscapeY(appX, appY);
        }
        LogUtils.d(TAG,appX+", " + appY + ", " + remoteX + ", " + remoteY);
        FPoint appPoint = new FPoint();
        appPoint.x = formatValue(remoteX);
        appPoint.y = formatValue(remoteY);

        return appPoint;
    }

    private FPoint calculatePoint(MotionEvent event) {
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        return calculatePoint(event, pointerIndex);
    }

    /**
     * 当网络不可用时，回调错误并停止播放
     */
    private void notifyNetworkChanged() {
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));

            String errorCode = "100099011";
            if(mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())){
                String cloudId = mRequestManager.getCloudId();
                // The cloud id is appended only to the code shown in the message; the errorCode
                // field stays at the bare value.
                errorCode = errorCode + "-" + cloudId;
            }
            int errorMessage = R.string.privilin_hmcp_net_timeout;
            String errorString = ResourceManager.getString(errorMessage) + "[" + errorCode + "]";
            ErrorInfo errorInfo = new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", ResourceManager.getString(errorMessage))
                    .put("errorMsg", errorString);
            callbackHmcpError(errorInfo, 6);
            if(mListener != null){
                mListener.onPlayerError(errorString,ResourceManager.getString(errorMessage));
            }
            //网络断开时取消下载
            if(mCloudFileManager!=null){
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            //stopPlay,释放资源
            stopPlay(false, true);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_network_off));
            // The player state is set last, after playback has stopped and the scene stop message
            // has gone out.
            mPlayerState = 4;
        }
    }


    /**
     * 发送触屏事件到服务器
     */
    public void sendMotionEvent(int eventType, FPoint movePoint) {
        //ensure x,y between 0 & 1
        if (mWebSocketManager != null) {
            if (movePoint.x > 1f)
                movePoint.x = 1f;

            if (movePoint.x < 0f)
                movePoint.x = 0f;

            if (movePoint.y > 1f)
                movePoint.y = 1f;

            if (movePoint.y < 0f)
                movePoint.y = 0f;

            String oldPoint = String.format(Locale.US, "mouse:%d:%.4f,%.4f", eventType, movePoint.x, movePoint.y);
            LogUtils.d(TAG, "==sendEventContent = " + oldPoint);

            //socket发送触屏消息
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,oldPoint);
        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; "
                    + currentStatusInfo()
                    + Log.getStackTraceString(new Throwable())
            );
        }
    }

    private void showVideoDialog() {
        LogUtils.i(TAG, "timeframe==showVideoDialog = ");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    public void syncSpeedVsPlay() {
        // The transfer data is taken and cleared at once, so it can be used by one sync call only.
        DownloadTransferData data = null;
        if (switchStreamTypeData != null) {
            data = switchStreamTypeData.downloadTransferData;
            switchStreamTypeData.downloadTransferData = null;
        }
        if (continueDownloadTask(data)) {
            DownloadMode downloadMode = null;
            if (data != null) {
                downloadMode = data.downloadMode;
            } else {
                if (mDownloadTaskProxy != null) {
                    downloadMode = mDownloadTaskProxy.getMode();
                }
            }
            // In download only mode only the websocket is connected and no stream plays; UI
            // message 45 reports this.
            if (downloadMode != null && downloadMode == DownloadMode.DOWNLOAD_ONLY) {
                String errorMessage = "intercept play stream when continue task";
                LogUtils.d(TAG, "download-file: " + errorMessage);
                CountlyUtil.recordEvent("12630", errorMessage);
                connectWsServer(screenUrl);
                isGameStart = true;
                UiMessageSend(45, "");
                return;
            }
        }

        if (isInterceptStreaming()) {
            connectWsServer(screenUrl);
            UiMessageSend(45, "");
            LogUtils.d(TAG, "download-file: intercept play stream");
            return;
        }

        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);

        // Path conversion and playback start only when connect state is 1 and the player state is
        // not 5.
        if (curConnectState != 1) {
            return;
        }
        if (mPlayerState == 5) {
            return;
        }
        if (DnsManager.getInstance().mOpenAsyncParser) {
            LogUtils.d(TAG, "convertVideoAndAudioPathASync start");
            // In the async case start2Play runs from the callback; in both cases connect state is
            // set to 3 straight away.
            convertVideoAndAudioPathASync(mVideoUrl, mAudioUrl, this::onPathConverted);
        } else {
            LogUtils.d(TAG, "convertVideoAndAudioPathSync start");
            convertVideoAndAudioPathSync(mVideoUrl, mAudioUrl);
            start2Play();
        }
        curConnectState = 3;
    }

    private void onPathConverted() {
        start2Play();
    }

    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ===="+curConnectState);
        setSupportLiving(-1);
        rePlay();
    }

    @Override
    public boolean onSwitchResolution(final int type, final ResolutionInfo mResolution,final int time) {
        recordLifeCycleEvent("onSwitchResolution_level");
        // The JSON built here is never sent; only UI message 21 reports the refusal.
        if (isInterceptStreaming()) {
            String message = "not allow switch resolution in download only mode";
            LogUtils.d(TAG, "download-file: " + message);
            CountlyUtil.recordEvent("12630", message);
            JSONObject json = new JSONObject();
            try {
                json.put("error_code", 1);
                json.put("message", "download only mode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(21, "");
            return false;
        }

        if (isWaitStreamUrlPre()) {
            String errorMessage = "onSwitchResolution cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, errorMessage);
            CountlyUtil.recordEvent("12200", errorMessage);
            return false;
        }
        if(isExchangeControl){
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }

        if(mRequestManager == null){
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : "
                    +Log.getStackTraceString(new Throwable())
            );
            return false;
        }
        // The preCheck is made before any state is torn down, so a refused switch leaves the
        // current stream running.
        RequestPreCheck result = mRequestManager.preCheck(201);
        if (!result.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check "
            + result);
            return false;
        }
        if (mResolution != null) {
            setSupportLiving(-1);
            resetState();
            mSetResolution = mResolution;
            checkAccessState();
            disconnectSocketIo(true,true,true);
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(mResolution.id, time);

            // The variables are reassigned in turn; in the end mOBitRate holds the peak bit rate
            // of the current resolution, which is reported as the source.
            String mSbitRate = "",mOBitRate = "";
            mSbitRate = mCurResolution!= null? mCurResolution.bitRate : "";
            mOBitRate = mSbitRate;
            mSbitRate = mCurResolution!= null? mCurResolution.id : "";
            mOBitRate = mCurResolution !=null? mCurResolution.peakBitRate : "";
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_source),mOBitRate);
            jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_des), mResolution.peakBitRate);
            jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_method), mSwitchAuto? 1:0);
            sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crst),jsonObject.toJSONString());
            if(!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            // mSwitchAuto lasts for one switch only and is cleared after every switch that goes
            // ahead.
            mSwitchAuto = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isSwitchAuto(){
        return  mSwitchAuto;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    @Override
    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }

    @Override
    public void startPlay() {
        recordLifeCycleEvent("startPlay");
        UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
        //开启播放时检查网络
        if (getCurrentNetType() < 0) {
            ErrorInfo errorInfo = new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error));
            callbackHmcpError(errorInfo, 6);
            return;
        }

        if (mRequestManager == null) {
            initManager();
        }

        mHmcpManager = HmcpManager.getInstance();
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {
                String appName = mAppName;
                // mAppName is cleared before the call to play, and the saved name is passed on
                // instead.
                mAppName = "";
                setChangeStreamStatus(false);
                play(mOrientation, mHPlayTime, mPriority, mAppId, appName, mToken, mExtraId, -1.0F);
            }

            @Override
            public void fail(String errorMessage) {
                LogUtils.i(TAG, "HmcpManager.init fail "+errorMessage);
            }
        });
    }


    @Override
    public void startPlay(boolean fastPlay) {
        //是否提前拉起游戏
        mIsAhead = fastPlay;
        // An existing request manager means a session was already set up, so a replay is used
        // instead of a full init.
        if (mRequestManager != null){
            mRequestManager.setIsAhead(fastPlay);
            //重新启动游戏
            rePlay();
        }else{
            //首次初始化
            startPlay();
        }
    }

    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if(mRequestManager != null){
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener(){

                @Override
                public void success(boolean isSuccess) {
                    if(listener!=null) {
                        listener.success(isSuccess);
                    }
                    // The token is updated only after the server reports success, and only when
                    // the bundle carries a non-empty cToken.
                    if(!TextUtils.isEmpty(bundle.getString("cToken"))) {
                        mToken = bundle.getString("cToken");
                    }
                }

                @Override
                public void fail(String msg) {
                    if(listener != null) {
                        listener.fail(msg);
                    }

                }
            });
        }else{
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : "
                    +Log.getStackTraceString(new Throwable()));
        }
    }
}
