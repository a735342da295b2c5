package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmFrameDelayInfo;
import org.webrtc.privilin.HmInput;

/**
 * rtc内核播放器
 */
public class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();



    private ELivingCapabilityStatus mLivingCapabilityStatus;

    private WaitOperationFive mWaitOperationFive; // 接入成功收不到操作流

    private ReconnectAccess mReconnectAccess;

    private RefreshStokenTask mRefreshStokenTask;

    private TimeOutTask mTimeOutTask;

    private OnContronListener mOnContronListener;

    private OnLivingListener mOnLivingListener;

    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;

    private Handler mHmcpHandler;

    public String encryption;
    public String screenUrl;
    public String screenResolution; // 模拟器分辨率
    public String mAppName;

    public UserInfo mUserInfo; // for sdk个人信息接口
    public String mVInputUrl;


    @Override
    public String getQRCodeData() {
        JSONObject payData = new JSONObject();
        try {
            // The screenshot, resolution and input URLs are included only when the flag is set,
            // while encryption and orientation are always present.
            if (Constants.GET_QR_CODE_DATA) {
                payData.put("screenShotUrl", screenUrl);
                payData.put("screenResolution", screenResolution);
                payData.put("inputUrl", mVInputUrl);
            }
            payData.put("encryption", encryption);
            // Any orientation other than LANDSCAPE, including null, is sent as 1 (portrait).
            payData.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1); // Orientation 0:横屏 1:竖屏
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return payData.toString();
    }

    @Override
    public String getInputUrl() {
        // Returns null unless input access is enabled, even when a URL is known.
        return Constants.GET_INPUT ? mVInputUrl : null;
    }

    private int mClockDiffUse;

    @Override
    public void entryQueue() {
        if (mRequestManager != null) {
            RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            // The precheck decides whether queueing is allowed. When it refuses, the precheck
            // message is reported as an error instead of requesting the cloud service.
            if (requestPreCheck.requestAllow) {
                mRequestManager.getCloudService(1, 0);
                CountlyUtil.recordEvent("12019");
            } else {
                String errorCode = "100201005";
                String cid = this.getCid();
                if (!TextUtils.isEmpty(cid)) {
                    // The cloud id is appended when present, for example "100201005-abc123";
                    // without it the bare code is used.
                    errorCode = errorCode + "-" + cid;
                }
                String errorMsg = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                ErrorInfo errorInfo = new ErrorInfo()
                        .put("errorCode", errorCode)
                        .put("errorMessage", errorMsg);
                callbackHmcpError(errorInfo, 29);
                CountlyUtil.recordErrorEvent(errorMsg);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            // A stack trace is recorded so the caller that queued without a request manager can be
            // found.
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    /**
     * 获取播放参数回调
     */
    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    /**
     * Each type owns one timer slot: 0 refreshes the stoken, 1 reconnects, 2 is the timeout task,
     * 3 waits for the operation stream. The previous timer in a slot is always cancelled before it
     * is replaced, so at most one timer per slot runs. Unknown types do nothing.
     */
    public void startTimer(long millisInFuture, long countDownInterval, int type, String rootCause) {
        switch (type) {
            case 0:
                cancelTimer(mRefreshStokenTask);
                mRefreshStokenTask = new RefreshStokenTask(millisInFuture, countDownInterval);
                mRefreshStokenTask.start();
                break;
            case 1:
                cancelTimer(mReconnectAccess);
                mReconnectAccess = new ReconnectAccess(millisInFuture, countDownInterval);
                mReconnectAccess.start();
                break;
            case 2:
                cancelTimer(mTimeOutTask);
                mTimeOutTask = new TimeOutTask(millisInFuture, countDownInterval, rootCause);
                mTimeOutTask.start();
                break;
            case 3:
                cancelTimer(mWaitOperationFive);
                mWaitOperationFive = new WaitOperationFive(millisInFuture, countDownInterval);
                mWaitOperationFive.start();
                break;
            default:
                break;
        }
    }

    public class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * The reconnect is started only when the full countdown elapses; ticks are ignored.
         */
        @Override
        public void onFinish() {
            beginReconnect();
        }
    }


    /**
     * 拉取游戏流&拉取操作流倒计时
     */
    public class WaitOperationFive extends CountDownTimer {
        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * When the timer runs out, a finished game (state 5) is left alone. If control was never
         * obtained, preparation is reset and the cloud service is requested again.
         */
        @Override
        public void onFinish() {
            // Once the game is over, a late expiry must not trigger a new cloud-service request.
            if (mPlayerState == 5) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }
            if (!isGetContron) {
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                // 超时未收到，重新时机211再次获取流地址
                rePreparation();
                if (mRequestManager != null) {
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }
    }

    /**
     * Null-safe, so callers can cancel a timer that was never started. Cancelling the
     * operation-stream wait timer also resets both operation-stream URL flags, so a later wait
     * starts from "nothing received".
     */
    public void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer == null) return;
        if (countDownTimer instanceof WaitOperationFive) {
            isOperationStreamUrlReceived = false;
            isOperationStreamUrlPreReceived = false;
        }
        countDownTimer.cancel();
    }

    @Override
    public void sendKeyboardEvent(String keycode, int key) {
        int updown = key;
        // The event text is "keycode:key", for example "29:1".
        String eventContent = keycode + ":" + updown;
        // Keys go over the RTC data channel only when the stream is RTC and the channel is
        // enabled; otherwise they go over the websocket. If the data channel has no input device,
        // the event is dropped with a log line and there is no websocket fallback.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {//rtc 通道
            HmInput hmdcInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmdcInput != null) {
                hmdcInput.send(eventContent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else {//websocket 通道
            if (mWebSocketManager != null) {
                LogUtils.d(TAG, "sendKeyboardEvent---" + eventContent);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            }
        }
    }

    @Override
    public ArrayList getNetText() {
        if (mRequestManager != null) {
            return mRequestManager.getNetText();
        } else {
            return null;
        }
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (mRequestManager != null) {
            HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
            if (hmFrameDelayInfo == null) {
                return null;
            }
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            // Frame delay is combined with the clock difference in mClockDiffUse. Without frame
            // info from the RTC adapter, the method returns null even when the request manager
            // exists.
            RtcVideoDelayInfo videoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo,mClockDiffUse);
            videoDelayInfo.setBoardType(boardType);
            videoDelayInfo.setGameRealFps((int) videoDelayInfo.getVideoFps());
            videoDelayInfo.setRealFrameRateDecode(videoDelayInfo.getFrameRateDecode());
            videoDelayInfo.setRealFrameRateOutput(videoDelayInfo.getFrameRateOutput());
            return videoDelayInfo;
        } else {
            return null;
        }
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        if (videoViewDelayReportManager == null) {
            return null;
        }
        return videoViewDelayReportManager.getReportDelayInfo();
    }

    @Override
    public void startLiving(String controlText, String streamUrl, OnLivingListener onLivingListener) {
        //游戏切后台 直接return
        if (isBackground) return;

        mOnLivingListener = onLivingListener;
        requestPrepare();
        String cid = HmcpManager.getInstance().getCloudId();
        if (mRequestManager != null) {
            mRequestManager.requestStartLiving(cid, controlText, streamUrl, onLivingListener);
        }
    }

    @Override
    public void stopLiving(String controlText, OnLivingListener onLivingListener) {
        //游戏切后台 直接return
        if (isBackground) return;
        mOnLivingListener = onLivingListener;
        requestPrepare();
        String cid = HmcpManager.getInstance().getCloudId();
        if (mRequestManager != null) {
            mRequestManager.requestStopLiving(cid, controlText, onLivingListener);
        }
    }

    @Override
    public void getPinCode(OnContronListener onContronListener) {
        //游戏切后台 直接return
        if (isBackground) return;

        mOnContronListener = onContronListener;

        requestPrepare();
        if (mRequestManager != null) {
            mRequestManager.requestPinCode(HmcpManager.getInstance().getCloudId(), onContronListener);
        }
    }

    @Override
    public void controlInternal(Control control, final OnContronListener onContronListener) {
        //游戏切后台 直接return
        if (isBackground) return;
        HmcpManager.getInstance();
        boolean initSuccess = HmcpManager.INIT_SUCCESS;
        // If the SDK is not initialised, the failure is reported through the listener and no state
        // is changed.
        if (!initSuccess) {
            if (onContronListener != null) {
                onContronListener.contronResult(false, ResourceManager.getString(R.string.Error_000003));
            }
            return;
        }

        // A null control is reported to the listener and to analytics before returning, so no
        // partial request is made.
        if (control == null) {
            String str = "Control parameters is null";
            if (onContronListener != null) {
                onContronListener.contronResult(false, str);
            }
            CountlyUtil.recordErrorEvent(str);
            return;
        }

        // State is reset and isGetContron is set before the request starts, so the
        // operation-stream timeout sees that control was requested.
        resetState();

        isGetContron = true;
        mOnContronListener = onContronListener;

        requestPrepare();

        // The error listener is registered before requestContron, so errors from that request are
        // delivered.
        setErrorListener(); // 设置错误监听

        if (mRequestManager != null) {
            mRequestManager.setUserInfo(mUserInfo);
        } else {
            LogUtils.e(TAG, "mRequestManager is null!");
        }

        boolean isAllowCompatibleIPV6 = false;

        // These are static fields, so they apply to every request made through HmcpRequestManager,
        // not only to this view.
        HmcpRequestManager.clientISP = control.clientISP;
        HmcpRequestManager.clientProvince = control.clientProvince;
        HmcpRequestManager.clientCity = control.clientCity;

        if (!TextUtils.isEmpty("") && control.isIPV6) {
            isAllowCompatibleIPV6 = true;
        }
        mCameraConfig.permissionCheckEachTimeLocal = control.cameraOpenPermissionCheck;
        if (mRequestManager != null) {
            mRequestManager.requestContron(control.cid, control.pinCode, control.accessKeyID, isAllowCompatibleIPV6, onContronListener, new OnGetContronResultListener() {
                @Override
                public void getContronResult(ContronResult contronResult) {
                    if (contronResult != null) {
                        // The package name is kept only when a result is returned; a null result
                        // leaves the previous mAppName in place.
                        mAppName = contronResult.pkgName;
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "mRequestManager is null!");
        }
    }

    /**
     * 发送切后台请求
     */
    @Override
    public void getSwitchStreamTypeResult() {
        // Downloads are paused before the background check, so they pause even when the switch
        // request itself is skipped.
        pauseDownloadTask(); // 暂停下载
        //游戏切后台 直接return
        if (isBackground) return;
        if (mRequestManager != null) {
            mRequestManager.getSwitchStreamTypeRequest(new OnGetSwitchStreamTypeResultListener() {
                @Override
                public void getSwitchStremTypeResult(GetSwitchStreamTypeResult result) {
                    // Defaults to 3 (not pooled) when apkType is missing or not one of the three
                    // known strings.
                    int localApkType = 3;
                    if (result.apkType != null) {
                        if (result.apkType.equals("PooledWithRestart")) {//热池并重启
                            localApkType = 1;
                        } else if (result.apkType.equals("PooledWithoutRestart")) {//热池不重启
                            localApkType = 2;
                        } else if (result.apkType.equals("NotPooled")) {//非热池
                            localApkType = 3;
                        }
                    }
                    if (mOnStreamTypeChangeListener != null) {
                        SwitchStreamTypeData data = new SwitchStreamTypeData();
                        // This runs inside the async callback and dereferences mRequestManager
                        // without a null check. It relies on the request manager still being set
                        // when the result arrives.
                        data.mCloudId = mRequestManager.getCloudId();
                        data.type = "RTMP";
                        data.apkType = localApkType;
                        data.playData = result.addressInfo;
                        data.clientImeType = mClientImeType;
                        //查询下载进度并构建data
                        if (mDownloadTaskProxy != null) {
                            // With a download proxy, the listener is notified only after the
                            // transfer data arrives asynchronously, so onChange may fire later
                            // than the display-info callback below.
                            mDownloadTaskProxy.getTransferData(data1 -> {
                                data.downloadTransferData = data1;
                                mOnStreamTypeChangeListener.onChange(data);
                            });
                        } else {
                            mOnStreamTypeChangeListener.onChange(data);
                        }
                    }
                    if (result.addressInfo != null) {
                        callbackSdkDisplayInfo(result.addressInfo);
                    }
                }
            });
        }
    }

    /**
     * 获取云能力状态
     */
    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
        if (hmFrameDelayInfo == null) {
            return ELivingCapabilityStatus.UNKNOWN;
        }
        String codecName = hmFrameDelayInfo.getCodecName();
        if (TextUtils.isEmpty(codecName)) {
            return ELivingCapabilityStatus.UNKNOWN;
        }
        // An h265 stream is reported as unsupported unless H.264 is forced. Without frame info or
        // a codec name, the status is UNKNOWN instead of the stored value.
        if ("h265".equalsIgnoreCase(codecName) && !Constants.CONFIG_FORCE_H264) {
            return ELivingCapabilityStatus.UNSUPPORTED;
        }
        return mLivingCapabilityStatus;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        mOrientation = screenOrientation;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }
    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public void setLoadingShow(boolean b) {
        mLodingShow = b;
    }

    @Override
    public void setPlayerState(int state) {
        mPlayerState = state;
    }

    @Override
    public int getVideoLatency() {
        if (!isPlaying()) {
            return 0;
        }

        int delay = 0;
        if (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null) {
            delay = videoViewDelayReportManager.getReportDelayInfo().getNetDelay();
        }
        // Not playing gives 0, and a negative net delay is clamped to 0, so callers never see a
        // negative latency.
        return Math.max(0, delay);
    }

    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode", finishCode);
        jsonObject.put("cid", cid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("appChannel", appChannel);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("imei", imei);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("gameId", gameId);
        // statusCode is only attached for a non-zero finish code when play info exists; a normal
        // finish omits it.
        if (finishCode != 0 && cloudPlayInfo != null) {
            jsonObject.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        String value = jsonObject.toJSONString();
        CountlyUtil.recordEvent("15000", value);
    }

    @Override
    public String getCloudPlayStatusCode() {
        if (cloudPlayInfo != null) {
            return cloudPlayInfo.toStatusCode();
        }
        LogUtils.d(TAG, "cloudPlayInfo == null,return empty");
        // Returns an empty string, never null, when no play info is available.
        return "";
    }

    private void sendScreenBrightness() {
        // Only forwards a brightness strictly above 0 and at most 1.0. A zero, negative or
        // out-of-range value is dropped silently and no message reaches mHmcpHandler.
        if (Constants.SCREEN_BRIGHTNESS > 0.0f && Constants.SCREEN_BRIGHTNESS <= 1.0f) {
            Message message = Message.obtain();
            message.what = 8;
            message.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(message);
        }
    }

    public float getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + nowBrightnessValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scales the system brightness setting (0 to 255) into 0.0 to 1.0; for example 128 gives
        // about 0.502. If the setting can't be read, the value stays 0, so the result is 0.0
        // rather than an exception.
        return nowBrightnessValue * 1 / 255.0f;
    }
    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation screenOrientationForKeyboard) {
        // When the screen monitor is active it handles rotation, so keyboard-driven changes are
        // ignored.
        if (mHmScreenMonitor != null && mHmScreenMonitor.isEnable()){
            LogUtils.d(HmScreenMonitor.TAG,"screen orientation change is enable, don`t need to change screen orientation for keyboard");
            return;
        }
        if (screenOrientationForKeyboard == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + screenOrientationForKeyboard);
        } else {
            LogUtils.i(TAG, "====键盘方向====更改:" + screenOrientationForKeyboard);
            CountlyUtil.recordEvent("13424","orientation to change:" + screenOrientationForKeyboard);
            // The cached keyboard height is cleared because it was measured for the old
            // orientation.
            SoftKeyBoardListener.clearVisibleHeight();
            if (screenOrientationForKeyboard == ScreenOrientation.PORTRAIT) {
                mOrientation = ScreenOrientation.PORTRAIT;
                // Portrait rotates the rendered video by 90 degrees and landscape resets it to 0.
                // mOrientation is updated first so that later reads match the requested
                // orientation.
                mRenderView.setVideoRotation(90);
                //强制旋转
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                mOrientation = ScreenOrientation.LANDSCAPE;
                mRenderView.setVideoRotation(0);
                //强制旋转
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            LogUtils.i(TAG, "====键盘方向====更改:" + screenOrientationForKeyboard + ",横竖屏切换：代码执行完成;");
            //游戏方向改变延时上报 等方向切换结束
            postDelayed(() -> recordOrientationChange(), 50);
        }
    }

}
