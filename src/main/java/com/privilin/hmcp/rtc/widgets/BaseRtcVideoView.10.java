package com.privilin.hmcp.rtc.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import b.h.j.j;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmInput;

public class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    private boolean isExchangeControl;
    public String screenUrl;

    public int curCloudServiceState;
    private long startPlayTime;

    public String mToken;

    private String mExtraId;
    public String mAppName;

    private int mPriority;

    private int mAppId;

    private boolean mIsAhead;

    /**
     * Keyed by pointer id; an entry is added on down and every move, and removed on up, so it
     * holds only fingers still on screen.
     */
    private HashMap<Integer, FPoint> mHistoryPoints = new HashMap<>();//保存每个手指最近一次的触摸点


    public static class FPoint {
        public float x;
        public float y;
        public FPoint() {

        }

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Exact float comparison: points are equal only when both coordinates match bit for bit.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint target = (FPoint)obj;
                return (this.x == target.x &&  this.y == target.y);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y +")";
        }
    }

    /**
     * 释放
     */
    @Override
    public void release(String errorInfoStr) {
        removeScene(1L);
        //获取调用堆栈
        String detail = StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable()));
        CountlyUtil.recordErrorEvent("release(error) " + (TextUtils.isEmpty(errorInfoStr) ?"error": errorInfoStr) +"; "+ detail);
        if (IjkVideoView.cloudPlayInfo != null) {
            IjkVideoView.cloudPlayInfo.reset();
        } else {
            LogUtils.d(TAG , "cloudPlayInfo == null,can't reset ");
        }
        recordLifeCycleEvent("release: "+errorInfoStr);
        LogUtils.i(TAG, "==release===");

        CountlyUtil.recordEvent("12053", "1 ; " +
                currentStatusInfo());
        String errorCode = "";
        // If errorInfoStr is not JSON or has no errorCode, the exception is swallowed and
        // errorCode stays empty, so the stop is still reported.
        try {
            JSONObject jsonObject = new JSONObject(errorInfoStr);
             errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the literal string "null" marks the stop as coming from the app; an actual null or
        // any other text gives 0.
        int stopByApp = 0;
        if ("null".equals(errorInfoStr)) {
            stopByApp = 1;
        }
        recordStopGameError(errorCode, stopByApp);
        cancelRefreshStokenTask();
        unregisterReceiver();
        if (mDownloadTaskProxy != null){
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null,null);
        }
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        // A pending IME switch is completed with result 0 and code 1003, so its caller gets a
        // callback instead of waiting on a timer that has been cancelled.
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "release";
            result.reportMessage = "release";
            this.switchIMECallback(result);
        }

        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("release");
        }
        if (mRequestAliveTimer != null) {
            removeCallbacks(mRequestAliveTimer);
            mRequestAliveTimer = null;
        }
        if (mStopAliveTimer != null) {
            removeCallbacks(mStopAliveTimer);
            mStopAliveTimer = null;
        }
        if (null != mCloudFileManager) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        // Timers and network work are torn down before stopPlay and resetState, so nothing
        // scheduled can run against a stopped player.
        cleanTimer();
        stopPlay();
        resetState();
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
        unregisterScreenMonitor();
    }

    /**
     * Cloud service state is always reset to 0 and broadcast. Connect state is cleared to 0 unless
     * it is 5, which survives the reset.
     */
    public void resetState() {
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(curCloudServiceState);
        if (curConnectState != 5) {
            curConnectState = 0;
        }
    }

    /**
     * 接收云端下发的信息进行处理
     */
    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message messageObj) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + messageObj.ack);
        // messageObj.ack : 0-表示云端给客户端下发的消息，其他-表示手机端发给云端，但是没有收到ack的消息
        if (messageObj.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(messageObj);
            }
            //消息状态为200时发送输入设备切换
            if(!TextUtils.isEmpty(messageObj.payload)){
                try {
                    // A payload with status 200 triggers sendInputDevice(4, 3). A missing status
                    // defaults to 0 and does nothing. Payloads that are not JSON are ignored.
                    JSONObject jsonObject = new JSONObject(messageObj.payload);
                    int status = jsonObject.optInt("status", 0);
                    if(status == 200 ) {
                        sendInputDevice(4, 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (null != mMessageManager) {
                mMessageManager.removeSendMessage(true, messageObj);
            }
        }
    }

    /**
     * Returns false while not playing, so the touch is not consumed and no event reaches the
     * cloud.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        // 发送给云端的事件类型：1-按下，2-抬起，3-移动
        int eventType = 0;
        FPoint movePoint = null;
        // Event types sent to the cloud are 1 for down, 2 for up and 3 for move; the action chosen
        // here decides which one.
        int action = j.b(event);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                eventType = 1;
                movePoint = calculatePoint(event);
                final int actionPointerDownId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(actionPointerDownId, movePoint);
                break;
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "ACTION_DOWN");
                eventType = 1;
                movePoint = calculatePoint(event);
                final int actionDownId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(actionDownId, movePoint);
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                eventType = 3;
                try {
                    // Every pointer in a move event is sent on its own, in pointer order, and its
                    // history point is refreshed so a later up can fall back to it.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        final int actionMovePointerId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        sendMotionEvent(eventType, movePoint);
                        mHistoryPoints.put(actionMovePointerId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "ACTION_CANCEL " + j.a(event));
                eventType = 2;
                // Cancel sends one up event per pointer still in the event and sends them inside
                // the loop.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculateUpPointer(event);
                    sendMotionEvent(eventType, movePoint);
                }
                break;
        }
        // Move and cancel have already sent their events inside their loops; sending again here
        // would send them twice.
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(eventType, movePoint);
        }
        return true;
    }
    /**
     * mTouchUpPolicy 1 selects the normal up handling; any other value selects the history-based
     * one.
     */
    private FPoint calculateUpPointer(MotionEvent event) {
        if (mTouchUpPolicy == 1) {
            return calculateUpPointerNormal(event);
        } else {
            return calculateUpPointerSpecial(event);
        }
    }

    /**
     * Sends a move to the lift position first so the cloud sees where the finger ended before the
     * up event. The pointer's history entry is dropped afterwards.
     */
    private FPoint calculateUpPointerNormal(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        sendMotionEvent(3, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        final Integer actionPointerUpId = event.getPointerId(event.getActionIndex());
        mHistoryPoints.remove(actionPointerUpId);
        return movePoint;
    }

    /**
     * If the lift position differs from the last recorded point for that pointer, the recorded
     * point is used instead. A pointer with no history entry keeps the computed point. The entry
     * is removed either way.
     */
    private FPoint calculateUpPointerSpecial(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        final Integer actionPointerUpId = event.getPointerId(event.getActionIndex());
        //抬起点与该手指最后记录的点不同时，以记录的点作为抬起点
        if (mHistoryPoints.containsKey(actionPointerUpId)) {
            FPoint lastUpPoint = mHistoryPoints.get(actionPointerUpId);
            if (lastUpPoint != null && !movePoint.equals(lastUpPoint)) {
                movePoint.x = lastUpPoint.x;
                movePoint.y = lastUpPoint.y;
                LogUtils.d(TAG, "lastUpPoint != movePoint, and fix up point : " + movePoint);
            }
            mHistoryPoints.remove(actionPointerUpId);
        }
        return movePoint;
    }
    /**
     * Clamps to the range 0 to 0.9999, so a coordinate never reaches 1. Example: -0.2 becomes 0,
     * 1.0 and 1.3 become 0.9999, and 0.5 is unchanged.
     */
    private float formatValue(float val) {
        if (val < 0) {
            val = 0;
        } else if (val >= 1) {
            val = 0.9999f;
        }
        return val;
    }
    /**
     * Maps the raw pointer position into normalized render coordinates. The mapping depends on the
     * current orientation and is then clamped by formatValue.
     */
    private FPoint calculatePoint(MotionEvent ev, int pointerIndex) {
        float rawX = j.c(ev, pointerIndex);
        float rawY = j.d(ev, pointerIndex);
        float x, y;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            x = mRenderView.getPortaitX(rawX, rawY);
            y = mRenderView.getPortaitY(rawX, rawY);
        } else {
            x = mRenderView.getLandscapeX(rawX, rawY);
            y = mRenderView.getLandscapeY(rawX, rawY);
        }
        FPoint movePoint = new FPoint();
        movePoint.x = formatValue(x);
        movePoint.y = formatValue(y);
        return movePoint;
    }
    /**
     * Uses the index given by j.a for the event, and passes it on to the indexed overload.
     */
    private FPoint calculatePoint(MotionEvent ev) {
        int index = j.a(ev);
        return calculatePoint(ev, index);

    }

    private void notifyNetworkChanged() {
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            String errorCode = "100099011";
            if (null != mRequestManager && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode = errorCode + "-" + mRequestManager.getCloudId();
            }
            // The text shown to the user wraps the code in brackets, for example "<net timeout
            // text>[100099011-<cloudId>]". The errorCode field in ErrorInfo keeps the bare code
            // 100099011.
            errorCode = ResourceManager.getString(R.string.privilin_hmcp_net_timeout) + "[" + errorCode + "]";
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage",ResourceManager.getString(R.string.privilin_hmcp_net_timeout)).put("errorMsg", errorCode), 6);

            String errorInfo = errorCode + "," + "notifyNetworkChanged";
            CountlyUtil.recordEvent("13506", errorInfo);
            if (mListener != null) {
                mListener.onPlayerError(errorCode, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
            }
            if (null != mCloudFileManager) {
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            stopPlay(false, true);
            resetState();
            cancelRefreshStokenTask();

            String errorMsg = ResourceManager.getString(R.string.privilin_hmcp_scene_network_off);
            // Play time is reported in whole seconds counted from startPlayTime.
            long playTime = (System.currentTimeMillis() - startPlayTime) / 1000;
            sendSceneStopMessage(playTime, errorMsg);
            mPlayerState = 4;
        }
    }


    /**
     * 发送手势事件
     *
     * @param action
     *            事件类型
     * @param point
     *            触摸点坐标
     */
    public void sendMotionEvent(int action, FPoint point) {
        // 事件有效性验证
        if (point.x > 1) {
            point.x = 1;
        }
        if (point.x < 0) {
            point.x = 0;
        }

        if (point.y > 1) {
            point.y = 1;
        }
        if (point.y < 0) {
            point.y = 0;
        }
        // 云指令部分
        String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", action, point.x, point.y);

        // The data channel is used only for RTC streams with the data channel enabled; otherwise
        // the event goes over the instance WebSocket. If the chosen path is unavailable, the event
        // is dropped and only an error event is recorded.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmDCInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmDCInput != null) {
                hmDCInput.send(eventContent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
                try {
                    CountlyUtil.recordErrorEvent("sendMotionEvent() hmDCInput == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }
        } else {
            if (mWebSocketManager != null) {
                LogUtils.d(TAG, "==sendEventContent = " + eventContent);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            } else {
                try {
                    CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }
        }
    }



    private void showVideoDialog() {
        LogUtils.i(TAG, "timeframe==showVideoDialog = ");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    /**
     * In continue-download mode and in intercept mode, only the WebSocket is connected and message
     * 45 is sent; the stream is not started.
     */
    public void syncSpeedVsPlay() {
        if (continueDownloadTask(null) && null != mDownloadTaskProxy && null != mDownloadTaskProxy.getMode() && mDownloadTaskProxy.getMode() == DownloadMode.DOWNLOAD_ONLY) {
            String msg = "intercept play stream when continue task";
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            connectWsServer(screenUrl);
            isGameStart = true;
            UiMessageSend(45, "");
            return;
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
        // The stream starts only when connect state is 1 and the player state is not 5; otherwise
        // the state stays at 3 and the method returns. After a start, connect state moves to 3 so
        // a second call does not start again.
        if(curConnectState != 1){
            return;
        }

        if (mPlayerState == 5) {
            return;
        }
        start2Play();
        curConnectState = 3;
    }

    @Override
    public String chooseMsg(String errorMsg, String prompt) {
        if (TextUtils.isEmpty(errorMsg)) {
            return prompt;
        }
        return errorMsg;
    }

    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ====" + curConnectState);
        setSupportLiving(-1);
        rePlay();

    }


    /**
     * 切换分辨率
     */
    @Override
    public boolean onSwitchResolution(int type, ResolutionInfo resolutionInfo, int switchType) {
        recordLifeCycleEvent("onSwitchResolution_level");
        if (isInterceptStreaming()) {
            String msg = "not allow switch resolution in download only mode";
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_code", 1);
                jsonObject.put("message", "download only mode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(21, "");
            return false;
        }
        // The switch is refused while a pooled restart is waiting for its stream URL.
        if (isWaitStreamUrlPre()) {
            String msg = "onSwitchResolution cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, msg);
            CountlyUtil.recordEvent("12200",msg);
            return false ;
        }
        if (isExchangeControl) {
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }

        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }

        // 201 is the request type checked before switching; a refusal fails the switch without
        // changing any state.
        RequestPreCheck taskAllow = mRequestManager.preCheck(201);
        if (!taskAllow.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + taskAllow);
            return false;
        }

        // State is reset and the socket is disconnected before switchResolution is requested, so
        // the new stream starts from a clean connection. A null resolutionInfo returns false and
        // changes nothing.
        if (null != resolutionInfo) {
            setSupportLiving(-1);
            resetState();
            mSetResolution = resolutionInfo;
            checkAccessState();
            disconnectSocketIo(true , true , true);
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(resolutionInfo.id, switchType);
            String mSourceBitRate= "";
            if(mCurResolution != null) {
                String bitRate = mCurResolution.bitRate;
                String id = mCurResolution.id;
                mSourceBitRate = mCurResolution.peakBitRate; //峰值码率
            }

            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
            data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_source), mSourceBitRate);
            data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_des), resolutionInfo.peakBitRate); //峰值码率
            data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);
            sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crst), data.toJSONString());
            // 自动清晰度则不更新码率
            if (!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isSwitchAuto(){
        return mSwitchAuto;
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
    public  void setScreenWidth(int width){
        this.screenWidth = width ;
    }

    @Override
    public void setScreenHeight(int height){
        this.screenHeight = height;
    }

    /**
     * 开始播放
     */
    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }
    /**
     * 开始播放SDK内部判断
     */
    @Override
    public void startPlay() {
        recordLifeCycleEvent("startPlay");
        UiMessageSend(8, "");
        // A negative network type means there is no network, and the start fails with 100099011
        // before any manager is initialized.
        if (getCurrentNetType() < 0) {
            String errorCode = "100099011";
            callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage",ResourceManager.getString(R.string.privilin_hmcp_net_error)), 6);
            String errorInfo = errorCode + "," + "startPlay";
            CountlyUtil.recordEvent("13506", errorInfo);
            return;
        }
        if (mRequestManager == null) {
            initManager();
        }

        mHmcpManager = HmcpManager.getInstance();
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {

                // mAppName is cleared before play, and only the local copy is passed on, so a
                // second init callback plays with an empty name.
                String appName = mAppName;
                mAppName = "";
                setChangeStreamStatus(false);
                play( mOrientation,  mHPlayTime,  mPriority,  mAppId,  appName,  mToken, mExtraId,-1.0F);

            }

            @Override
            public void fail(String err) {
                LogUtils.i(TAG, "HmcpManager.init fail " + err);
            }
        });


    }

    /**
     * @param mIsAhead 预拉起
     */
    @Override
    public void startPlay(boolean mIsAhead) {
        // The flag is stored even when no request manager exists yet; in that case a full
        // startPlay runs instead of a replay.
        this.mIsAhead = mIsAhead;
        if(mRequestManager != null){
            mRequestManager.setIsAhead(mIsAhead);
            rePlay();
        }else{
            startPlay();
        }
    }

    /**
     *  更新gameUid
     */
    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if (mRequestManager != null) {
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener() {
                @Override public void success(boolean bool) {
                    if (listener!= null) listener.success(bool);
                    // The stored token is replaced only when the bundle has a non-empty cToken,
                    // and only after the update succeeds.
                    if(!TextUtils.isEmpty(bundle.getString("cToken"))){
                        mToken = bundle.getString("cToken");
                    }
                }

                @Override public void fail(String error) {
                    if (listener != null) listener.fail(error);
                }
            });
        } else {
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

}
