package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView  extends IjkVideoView  implements CcallJava.RtmpOnFrameDelayListener {


    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    private CcallJava ccallJava;
    private TimeOutTask mTimeOutTask;
    private WaitOperationFive mWaitOperationFive;
    private RefreshStokenTask mRefreshStokenTask;
    private ReconnectAccess mReconnectAccess;

    public int mCurrentInputMode;
    public int mCurrentInputDevice;
    private Handler mHmcpHandler;
    public String mVInputUrl;
    public String screenUrl;
    public String screenResolution;
    public String encryption;
    public String mVideoUrl;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    private boolean isChangeStreamType;
    public String mAppName;
    public boolean gamepadEventDetected;
    public int mFPSPeriod;
    public int mBandWidthPeriod;
    public int curCloudServiceState;

    @Override
    public String getQRCodeData() {
        JSONObject infoData = new JSONObject();
        try {
            if (Constants.GET_QR_CODE_DATA) {
                infoData.put("screenShotUrl", screenUrl);
                infoData.put("screenResolution", screenResolution);
                infoData.put("inputUrl", mVInputUrl);
            }

            infoData.put("encryption", encryption);
            infoData.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }

        return infoData.toString();
    }

    @Override
    public String getInputUrl() {
        if (Constants.GET_INPUT) {
            return mVInputUrl;
        }
        return null;
    }

    @Override
    public void entryQueue() {
        if (this.mRequestManager != null) {
            RequestPreCheck entryQueuePrecheck = mRequestManager.preCheck(201);
            // 预请求校验不通过不需要请求
            if (entryQueuePrecheck.requestAllow) {
                mRequestManager.getCloudService(1, 0);
                CountlyUtil.recordEvent("12019");
            } else {
                String cid = getCid();
                String errorCode = "100201005";
                if (!TextUtils.isEmpty(cid)) {
                    errorCode = errorCode + "-" + cid;
                }
                String preCheckTips = errorCode + "[enryQueue failed, cause: " + entryQueuePrecheck.msg + "]";
                this.callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", preCheckTips), 29);
                CountlyUtil.recordErrorEvent(preCheckTips);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    public class WaitOperationFive extends CountDownTimer {

        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Once the player state is 5 (set by releaseNotStop) the wait ends quietly; otherwise, if
         * control was still not obtained, the cloud service is requested again.
         */
        @Override
        public void onFinish() {
            if (mPlayerState == 5) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }
            if (!isGetContron) {
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                mRequestManager.getReCloudServiceRequestV2();
            }
        }
    }


    public class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            beginReconnect();
        }
    }


    /**
     * Each type owns one timer slot: 0 refreshes the stoken, 1 reconnects, 2 is the timeout task
     * carrying rootCause, 3 waits for the operation stream. The old timer in a slot is cancelled
     * before the new one starts, so a slot never runs two timers at once. Unknown types do
     * nothing.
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

    /**
     * Cancelling the operation-stream wait also clears both operation-stream-URL received flags,
     * so the next wait starts from "not received". Null is ignored.
     */
    public void cancelTimer(CountDownTimer timer) {
        if (timer == null) {
            return;
        }
        if (timer instanceof WaitOperationFive) {
            isOperationStreamUrlReceived = false;
            isOperationStreamUrlPreReceived = false;
        }
        timer.cancel();
    }

    @Override
    public ArrayList getNetText() {
        if (this.mRequestManager != null) {
            return this.mRequestManager.getNetText();
        } else {
            return null;
        }
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        // No delay info is built until a clock difference is known; a value of 0 is taken as "not
        // measured yet".
        if (mRequestManager == null || FrameNetDelayInfo.getInstance().getClockDiffTime() == 0) {
            return null;
        }
        FrameDelayInfo frameDelayInfo = ccallJava.getFrameDelayInfoNow();
        LogUtils.d(TAG, "frameDelayInfo :" + frameDelayInfo);
        VideoDelayInfo videoDelayInfo = new RtmpVideoDelayInfo(frameDelayInfo);
        // FPS and bit rate are accumulated totals divided by the number of periods; for example
        // 300 frames over 5 periods gives 60. A period count of 0 leaves them unset and avoids a
        // division by zero.
        if (mFPSPeriod > 0) {
            videoDelayInfo.setVideoFps(mPlayerFPS / mFPSPeriod);
        }

        if (mBandWidthPeriod > 0) {
            videoDelayInfo.setBitRate(mPlayerBitRate / mBandWidthPeriod);
        }
        ((RtmpVideoDelayInfo) videoDelayInfo).setDecodeType(decodeType);
        return videoDelayInfo;
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        if (videoViewDelayReportManager == null) {
            return null;
        }
        return videoViewDelayReportManager.getReportDelayInfo();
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
    public void setLoadingShow(boolean mLodingShow) {
        this.mLodingShow = mLodingShow;
    }

    @Override
    public void setPlayerState(int state) {
        mPlayerState = state;
    }

    @Override
    public int getVideoLatency() {
        // Latency is 0 unless playing with a known clock difference; a negative net delay is
        // clamped to 0.
        if (!isPlaying() || FrameNetDelayInfo.getInstance().getClockDiffTime() == 0) {
            return 0;
        }
        int netDelay = 0;
        if (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null) {
            netDelay = videoViewDelayReportManager.getReportDelayInfo().getNetDelay();
        }
        return Math.max(0, netDelay);
    }

    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName,
                                 String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode", finishCode);
        jsonObject.put("cid", cid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("appChannel", appChannel);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("imei", imei);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("gameId", gameId);
        // A status code is added only for a non-zero finish code and only when play info exists.
        if (finishCode != 0
                && null != cloudPlayInfo) {
            jsonObject.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        String onLineTimeData = jsonObject.toJSONString();
        CountlyUtil.recordEvent("15000", onLineTimeData);
    }

    @Override
    public String getCloudPlayStatusCode() {
        if (null != cloudPlayInfo) {
            return cloudPlayInfo.toStatusCode();
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,return empty");
            return "";
        }
    }


    private void sendScreenBrightness() {
        // Brightness is forwarded only when it lies in (0, 1]; 0 or anything out of range leaves
        // the screen as it is.
        if (Constants.SCREEN_BRIGHTNESS > 0 && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    /**
     * 获取屏幕亮度
     */
    public float getScreenBrightness(Activity activity) {
        int screenBrightness = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            screenBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + screenBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system brightness 0–255 is scaled to 0–1; for example 128 gives about 0.502. If the
        // setting cannot be read, the result is 0.
        float brightness = screenBrightness * 1 / 255.0F;
        return brightness;
    }


    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation finalOrientation) {
        // While the screen monitor drives orientation, keyboard-driven changes are skipped so the
        // two do not fight.
        if (mHmScreenMonitor != null && mHmScreenMonitor.isEnable()) {
            LogUtils.d(HmScreenMonitor.TAG, "screen orientation change is enable, don`t need to change screen orientation for keyboard");
            return;
        }

        if (finalOrientation == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + finalOrientation);
            return;
        } else {

            LogUtils.i(TAG, "====键盘方向====更改:" + finalOrientation);
            CountlyUtil.recordEvent("13424", "orientation to change:" + finalOrientation);
            // The stored keyboard height is cleared because it was measured for the old
            // orientation.
            SoftKeyBoardListener.clearVisibleHeight();
            if (finalOrientation == ScreenOrientation.PORTRAIT) {
                mOrientation = ScreenOrientation.PORTRAIT;
                // Portrait rotates the video by 90 degrees and landscape by 0, and the activity is
                // locked to the sensor variant of that orientation. The attached context is used
                // when it is an Activity; otherwise the view's own context is cast.
                mRenderView.setVideoRotation(90);
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                mOrientation = ScreenOrientation.LANDSCAPE;
                mRenderView.setVideoRotation(0);
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            LogUtils.i(TAG, "====键盘方向====更改:" + finalOrientation + ",横竖屏切换：代码执行完成;");
            // The check runs 50 ms later so the system has time to apply the requested orientation
            // before it is read back.
            postDelayed(() -> reportOrientationChanged(), 50);
        }
    }

    private void reportOrientationChanged() {
        // The attached context is preferred, with the application context as fallback. A rotation
        // that cannot be converted is reported as an error.
        int rotation = Utils.getSysOrientationRotation(mAttachContext == null ? mAppContext : mAttachContext);
        ScreenOrientation convertOrientation = getConvertOrientation(rotation);
        if (convertOrientation != null) {
            boolean portrait = convertOrientation == ScreenOrientation.PORTRAIT;
            String info = "after orientation changed, the activity orientation is: " +
                    (portrait ? "LANDSCAPE" : "PORTRAIT");
            CountlyUtil.recordEvent("13424", info);
            LogUtils.d(TAG, info);
        } else {
            CountlyUtil.recordErrorEvent("get OS orientation error, OS rotation = " + rotation);
        }
    }

    public void sendInputDevice(int inputDevice, int operationType) {
        LogUtils.d(TAG, "sendInputDevice: " + inputDevice + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        // The listener hears only changes of device. The current device is updated only when a
        // listener exists, so without one the same device is announced again later.
        if (mCurrentInputDevice != inputDevice) {
            if (mListener != null) {
                mListener.onInputDevice(inputDevice, operationType);
                mCurrentInputDevice = inputDevice;
            }
        }
    }

    @Override
    public void startRecord() {
        // Recording starts only from a stored record result that carries parameters.
        if(mRecordResult == null){
            return;
        }
        if ( mRecordResult.getParm() == null) {
            return;
        }
        startRecord(mRecordResult);
    }

    @Override
    public void disconnectWSTest() {
        if(mWebSocketManager != null){
            // 断开真正的连接
            mWebSocketManager.disconnect2Instance();

            // 修改一个无效的地址
            mVInputUrl += "abc";

            // 连接无效的地址
            connect2Instance(mVInputUrl);
        }


    }

    @Override
    public String getStreamingDomain(){
        // Returns only the host of the video URL; null when the URL is empty or cannot be parsed.
        if (!TextUtils.isEmpty(mVideoUrl)){
            try {
                Uri uri = Uri.parse(mVideoUrl);
                return uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener){
        this.mOnStreamTypeChangeListener = listener;
    }

    @Override
    public void changeStreamType(int apkType, PlayStreamPayloadData playData){
        // The listener receives a copy of the shared play info, so the switch data does not follow
        // later changes to it.
        if( null != mRequestManager){
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.type = "WEBRTC";
            switchStreamTypeData.apkType =  apkType;
            switchStreamTypeData.playData = playData;

            CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
            cloudPlayInfo.syncStatus(IjkVideoView.cloudPlayInfo);
            switchStreamTypeData.cloudPlayInfo = cloudPlayInfo;
            switchStreamTypeData.clientImeType = mClientImeType;
            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
        }
    }

    @Override
    public void setChangeStreamStatus(boolean isChangeStreamType) {
        this.isChangeStreamType = isChangeStreamType;
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        // State 2 marks that the service came from a stream-type switch; the carried play status
        // is merged only when both sides exist.
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        if(null != switchStreamTypeData
                && null != switchStreamTypeData.cloudPlayInfo
                && null != cloudPlayInfo){
            cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
        }
    }

    @Override
    public void releaseNotStop() {
        // State 5 is set first so pending timers, such as the operation-stream wait, see the end
        // of play. Recording is stopped before the socket closes so the stop message can still be
        // sent.
        mPlayerState = 5;
        if(cloudPlayInfo != null){
            cloudPlayInfo.reset();
        }
        cancelRefreshStokenTask();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
    }

    public void onInstanceConnected() {
        // If a joystick is already attached when the instance connects, gamepad mode is announced
        // at once and later key presses do not announce it again.
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
    }

    public boolean joyStickInsert() {
        InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] inputDeviceIds = inputManager.getInputDeviceIds();
        for (int i = 0; i < inputDeviceIds.length; i++) {
            InputDevice inputDevice = inputManager.getInputDevice(inputDeviceIds[i]);
            if (isJoystick(inputDevice)) {
                return true;
            }
        }
        return false;
    }

    public boolean isJoystick(InputDevice inputDev) {
        if (inputDev == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + inputDev.getName() + ", source: " + inputDev.getSources());
        // A device counts as a joystick only when all bits of SOURCE_JOYSTICK are present in its
        // sources; a null device never counts.
        return (inputDev.getSources() & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK;
    }

    public boolean hidDeviceInsert() {
        UsbManager mUsbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (isGamePad(device)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() + "\n event: " +
                event.getKeyCharacterMap() + "\n characters: " + event.getCharacters() + "\n unicode: " +
                event.getUnicodeChar() + "\n source: " + event.getSource() + "\n string: " + event.toString() +
                "\n scan: " + event.getScanCode() + "\n number: " + event.getNumber());
        // Input mode 4 routes only gamepad buttons to the instance; any other key returns false
        // here so the rest of the view hierarchy still sees it, and nothing is sent.
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            // The "startGamePad:" message is sent at most once per detection: the flag keeps the
            // result of the send, so a failed send is retried on the next gamepad key.
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }
            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 1);
        } else {
            // Key code 67 is KEYCODE_DEL; the delete listener flag is cleared before interception
            // so it is reset even when the key is then intercepted.
            if (keyCode == 67) {
                isDelListen = false;
            }
            if (interceptKey(keyCode)) {
                return false;
            }

            // Keys with a mapped code go as "keyDown" with that number; a result of 0 means no
            // mapping, and the key is sent by its KeyEvent name under type "1" instead.
            int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if(keyCodeToSend != 0){
                sendKeyboardEvent("keyDown",keyCodeToSend);
            }else {
                sendKeyboardEvent("1",KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }
        // Always false, so the host still gets every key after it has been forwarded to the
        // instance.
        return false;
    }
}
