package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VolumeUtils;
import java.util.concurrent.TimeUnit;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;

public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    private boolean isChangeStreamType;
    private String mAction;
    private String mAppChannel;
    private int mAppId;
    public String mAppName;
    private String mArchiveFromBid;
    private String mArchiveFromUserId;
    private boolean mArchived;
    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public String mCoTurnUrl;
    private String mComponentName;
    private int mComponentType;
    private String mConfigInfo;
    public int mDecodeTimePeriod;
    private IntentExtraData mExtraData;
    private String mExtraId;
    public int mFPSPeriod;
    public String mInstanceIP;
    /**
     * 没有操作时间
     */
    private int mNoInputLimitTime;
    private OnContronListener mOnContronListener;
    private OnLivingListener mOnLivingListener;
    private String mPayStr;
    private int mPriority;
    private String mProtoData;
    public String mRoomId;
    public String mSignalUrl;
    public String mToken;
    private String mUid;
    private String mUserDeviceInfo;
    public UserInfo mUserInfo;
    public String mVInputUrl;
    private int mViewResolutionHeight;
    private int mViewResolutionWidth;
    private BroadcastReceiver networkReceiver;
    public ScreenOrientation screen;
    public String screenUrl;
    private BroadcastReceiver volumeChangeReceiver;
    public int curCloudServiceState;
    public float mInternetSpeed;
    public int mSelfResolutionId;
    private int currentNetType;
    /**
     * 是否允许连接兼容ipv6的服务器地址
     */
    private boolean mIsAllowCompatibleIPV6;
    private boolean sendStopIMEOneShot;
    private float[] mCutOutsHeightPercent;
    private Handler mHmcpHandler;

    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(35, "");
        // 关闭声音
        turnOffSound();
        // isHeld is checked first because releasing a reference-counted WakeLock that is not held
        // throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        curConnectState = 5;
        release(true);
    }

    @Override
    public void restartGame(int time) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(time);
        }
        // Replays only while mPlayerState is 3 or lower, or while scene 1 is set. In any other
        // state, only the play time is updated.
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
        // 开启声音
        turnOnSound();
        // 获锁
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public String currentStatusInfo() {
        String str = "mCloudId = " + mCloudId + "; isBackground = " + isBackground + "; isNetworkOk = " + isNetworkOk
            + "; currentNetType = " + currentNetType + "; closeStream = " + closeStream + "; mPlayerState = " + mPlayerState
            + "; curConnectState = " + curConnectState + "; curCloudServiceState = " + curCloudServiceState
            + "; mRefreshStokenCount = " + mRefreshStokenCount + "; mAppName = " + mAppName + "; mWebSocketManager = "
            + mWebSocketManager + "; mRequestManager = " + mRequestManager + "; mMessageManager = " + mMessageManager
            + "; mWsMessageManager = " + mWsMessageManager + "; ";
        return str;
    }

    @Override
    public void recordLifeCycleEvent(String event) {
        CountlyUtil.recordEvent("12301", event + " ; " + currentStatusInfo());
    }

    @Override
    public void onRestart(int force) {
        recordLifeCycleEvent("onRestart");
        // The stream lifecycle work here, as in onResume, onPause and onStop, runs only when
        // closeStream is true. Otherwise only the event is recorded.
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(force);
        }
        showScreenShot();
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");

        if (isBackground) {
            CountlyUtil.recordEvent("13425", "app back to the foreground:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        }
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onResume====");
        // 开启声音
        turnOnSound();
        // 获锁
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        RecordHelper.getsInstance().resume(getContext());
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        // The screenshot, IME stop and input hiding run on every pause. Only the sound and wake
        // lock steps depend on closeStream.
        internalScreenShot();
        sendStopIME();
        mHmIMEManager.hideInput();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(35, "");
        // 关闭声音
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        if (null != screenShotCompletionLatch) {
            try {
                // Waits at most 500 ms for a pending screenshot before the EGL surface is unbound,
                // since the capture still needs that surface. A timeout does not throw, so the
                // "completed" line is logged either way.
                screenShotCompletionLatch.await(500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LogUtils.e(TAG, "Screen shot timeout");
            } finally {
                LogUtils.e(TAG, "Screen shot completed!");
            }
        }
        unbindEGLSurface();
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        stopSensor();
        unregisterScreenMonitor();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        cleanTimer();
        stop();
        // Pending handler messages are dropped before the listeners are cleared and RTC is
        // disconnected, so no queued callback reaches a torn-down view. mHmcpHandler must be
        // non-null here.
        mHmcpHandler.removeCallbacksAndMessages(null);
        mOnLivingListener = null;
        mOnContronListener = null;
        disconnectRtc(true);

        // cloudPlayInfo is static, so it is cleared here to keep it from outliving this view.
        IjkVideoView.cloudPlayInfo = null;
        super.onDestroy();
    }

    @Override
    public void stopAndDismiss(Activity activity, int minSeconds) {
        // The minimum archive seconds is a static shared by all request managers, and it is set
        // before release() runs.
        HmcpRequestManager.mArchiveMinSeconds = minSeconds;
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Each receiver is registered at most once, on the application context. A second call does
     * nothing while the field is non-null.
     */
    private void registerReceiver() {
        if (networkReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            CountlyUtil.recordEvent("12304", "network broadcast register");
            networkReceiver = new HmNetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
        }
        if (volumeChangeReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            volumeChangeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getContext().getApplicationContext().registerReceiver(volumeChangeReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                CountlyUtil.recordEvent("12304", "network broadcast unregister");
                // The field is cleared only after a successful unregister, so a failed attempt
                // leaves it set for a later retry.
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
        if (volumeChangeReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().getApplicationContext().unregisterReceiver(volumeChangeReceiver);
                volumeChangeReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    /**
     * 用户信息，必须设置否则throw 异常
     */
    @Override
    public void setUserInfo(UserInfo info) {
        // userInfo is mandatory, and a null value fails immediately instead of later in the
        // request.
        if (info == null) {
            throw new RuntimeException(getContext().toString() + " must set userInfo");
        }
        LogUtils.i(TAG, "===setUserInfo====" + info.toString());
        mUid = info.userId;
        // The user id is also copied into the static analytics field, so all later events carry
        // it.
        CountlyUtil.mUID = mUid;
        mUserInfo = info;
    }

    @Override
    public void setExtraData(IntentExtraData data) {
        LogUtils.i(TAG, "setExtraData = " + data + " mRequestManager is " + (mRequestManager == null));
        mExtraData = data;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.i(TAG, "===setConfigInfo====" + configInfo);
        mConfigInfo = configInfo;
    }

    @Override
    public void playForTesting(PlayTestData data) {
        initManager();
        UiMessageSend(34, "");
        mSignalUrl = data.signal;
        mCoTurnUrl = data.coturn;
        mInstanceIP = "";
        mRoomId = data.roomId;
        // With data channel input, the input and screen URLs are not used. The cloud id is
        // generated from the current time in milliseconds instead.
        if (!data.dataChannelInput) {
            mVInputUrl = data.inputUrl;
            screenUrl = data.screenUrl;
        } else {
            // Because the id comes from the clock, two test plays in the same millisecond would
            // share a cloud id.
            HmDataChannelDeviceSwitch.getInstance().setCloudId(String.valueOf(System.currentTimeMillis()));
            HmDataChannelDeviceSwitch.getInstance().setEnablePara("100");
        }
        setOrientationInit(data.orientation);
        Constants.PLAY_PREPARE = false;
        start2Play();
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName, String token, String extraId) {
        // Without a speed or pay string, the defaults are -1 for the speed and "" for payStr.
        play(orientation, limitHour, planId, platformId, cloudName, token, extraId, -1.0F, "");
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName, String token, String extraId, float internetSpeed) {
        play(orientation, limitHour, planId, platformId, cloudName, token, extraId, internetSpeed, "");
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName, String token, String extraId, String payStr) {
        // Here only the speed defaults to -1.
        play(orientation, limitHour, planId, platformId, cloudName, token, extraId, -1, payStr);
    }

    @Override
    public void play(Bundle bundle) {
        // The one-shot IME stop flag is re-armed on every play.
        sendStopIMEOneShot = true;
        removeScene(1L);
        removeScene(2L);
        super.play(bundle);
        int clearType = 0;
        // cleanCacheCid defaults to 0 when absent and is only recorded in the lifecycle event.
        if (bundle.containsKey("cleanCacheCid")) {
            clearType = bundle.getInt("cleanCacheCid");
        }
        recordLifeCycleEvent("play_bundle;ime_type=" + mClientImeType.imeType + ";cleanCacheCid=" + clearType);
        screen = (ScreenOrientation) bundle.getSerializable("orientation");
        LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        // A second play while mAppName is set keeps the earlier session's fields. Scene removal,
        // super.play, the IME flag and "screen" have already been applied by this point, so they
        // change anyway.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        handleSpecialBundle(bundle);
        setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
        // "playTime" may be stored as an int or a long. Bundle.getInt returns the -1 default when
        // the key is missing or holds a long, so that case falls through to getLong, which gives 0
        // when the key is missing.
        int playTimeTo = bundle.getInt("playTime", -1);
        if (playTimeTo != -1) {
            mHPlayTime = (long) playTimeTo;
            LogUtils.d(TAG, "play time date type int");
        } else {
            LogUtils.d(TAG, "play time date type long");
            mHPlayTime = bundle.getLong("playTime");
        }
        mPriority = bundle.getInt("priority");
        mAppId = bundle.getInt("appId");
        mAppName = bundle.getString("appName");
        mAppChannel = bundle.getString("appChannel");
        mArchiveFromBid = bundle.getString("archiveFromBid");
        mArchiveFromUserId = bundle.getString("archiveFromUserId");
        CountlyUtil.setAppInfo(mAppName, mAppChannel);
        mToken = bundle.getString("cToken");
        mExtraId = bundle.getString("extraId");
        mProtoData = bundle.getString("protoData");
        isShowTime = bundle.getBoolean("isShowTime", true);
        CountlyUtil.mLastCloudID = bundle.getString("cid");
        // The cid cache interval falls back to the default when the bundle omits it.
        long cidCacheInterval = bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        saveAndResetCidCacheData(cidCacheInterval);
        Constants.DEMO_TEST_INTERFACE_ID = bundle.getInt("demoTestInterfaceId");
        Constants.DEMO_TEST_INSTANCE_ID = bundle.getInt("demoTesInstanceId");

        //设置地域信息
        HmcpRequestManager.clientISP = bundle.getString("clientISP", "");
        HmcpRequestManager.clientProvince = bundle.getString("clientProvince", "");
        HmcpRequestManager.clientCity = bundle.getString("clientCity", "");
        mComponentType = bundle.getInt("componentType");
        mAction = bundle.getString("action");
        mComponentName = bundle.getString("componentName");
        mUserDeviceInfo = bundle.getString("userDeviceInfo");
        mCutOutsHeightPercent = bundle.getFloatArray("cutOutHeightPercent");
        // A missing verticalBackground gives -1, which selects the default loading colour in
        // setBackground.
        verticalBackground = bundle.getInt("verticalBackground", -1);

        LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
        setBackground();

        // For missing keys, payStr defaults to "", speed to -1, bitRate to 0 and resolutionId to
        // -1, while archived defaults to true.
        if (bundle.containsKey("payStr")) {
            mPayStr = bundle.getString("payStr");
        } else {
            mPayStr = "";
        }
        if (bundle.containsKey("internetSpeed")) {
            mInternetSpeed = getValidSpeed(bundle);
        } else {
            mInternetSpeed = -1;
        }
        if (bundle.containsKey("bitRate")) {
            mBitRate = bundle.getInt("bitRate");
        } else {
            mBitRate = 0;
        }
        if (bundle.containsKey("resolutionId")) {
            mSelfResolutionId = bundle.getInt("resolutionId");
        } else {
            mSelfResolutionId = -1;
        }
        if (bundle.containsKey("archived")) {
            mArchived = bundle.getBoolean("archived");
        } else {
            mArchived = true;
        }
        mFPSPeriod = bundle.getInt("fpsPeriod");
        mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
        mBandWidthPeak = bundle.getInt("bandWidthPeak");
        mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
        mViewResolutionWidth = bundle.getInt("viewResolutionWidth", 0);
        mViewResolutionHeight = bundle.getInt("viewResolutionHeight", 0);
        // The absolute-size event is recorded only when both width and height are non-zero.
        if (mViewResolutionWidth != 0 && mViewResolutionHeight != 0) {
            CountlyUtil.recordEvent("13421", "App set absolute size: width=" + mViewResolutionWidth + ", height=" + mViewResolutionHeight);
        }
        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        // The empty-string check keeps this branch disabled
        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
            mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
        }
        //本地相机权限检测
        mCameraConfig.permissionCheckEachTimeLocal = bundle.getBoolean("openCameraPermissionCheck", false);

        // Receivers are registered only on the path that stores a new session's fields.
        registerReceiver();
        LogUtils.e(TAG, String.valueOf(bundle.keySet()));

        UiMessageSend(1, "");
        showVideoDialog();
        CountlyUtil.recordEvent("13425", "play(bundle):" + VolumeUtils.getCurrentMediaVolume(getContext()));

    }

    /**
     * 保存本次缓存数据，清理cid
     */
    private void saveAndResetCidCacheData(long curCidCacheInterval) {
        // The stored interval is compared with the one passed in. On a change, the cid cache timer
        // is cancelled and the expiry is set to 0, so a cid cached under the old interval is not
        // reused. The new interval is then always saved.
        long cidCacheInterval = DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        if (curCidCacheInterval != cidCacheInterval) {
            CountDownUtil.cancel("cidCacheTimer", getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time", 0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval", curCidCacheInterval);
    }

    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        // A positive value is treated as a resource id for the parent's background. If the parent
        // is not a View or the resource fails, this view gets the loading colour instead.
        if (verticalBackground > 0) {
            try {
                ((View) getParent()).setBackgroundResource(verticalBackground);
                LogUtils.d(TAG, "setVerticalBackground setBackgroundResource:" + verticalBackground);
            } catch (Exception e){
                LogUtils.d(TAG, "setVerticalBackground exception:" + e.toString());
                this.setBackgroundColor(Constants.LOADING_BG);
                e.printStackTrace();
            }

        } else {
            LogUtils.d(TAG, "setVerticalBackground setBackgroundResource default:" + Constants.LOADING_BG);
            this.setBackgroundColor(Constants.LOADING_BG);
        }
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName,
                      String token, String extraId, float internetSpeed, String payStr) {
        // Same guard as play(Bundle): a non-empty mAppName means a session already owns these
        // fields, so the call is ignored.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(orientation);
        mHPlayTime = limitHour;
        mPriority = planId;
        mAppId = platformId;
        mAppName = cloudName;
        mToken = token;
        mExtraId = extraId;
        mPayStr = payStr;
        mInternetSpeed = internetSpeed;
        mArchived = true;

        playInternal();
    }

    private void playInternal() {

        HmcpManager.getInstance();
        // Playing needs a successful manager initialisation. Otherwise the listener gets error
        // 100000003 and nothing else starts.
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", ResourceManager.getString(R.string.Error_000003));
            }
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "HmcpManager.INIT_SUCCESS is false", 0, "", 0)));
            return;
        }
        mHmcpManager = HmcpManager.getInstance();

        // Any running speed test is stopped before play starts.
        if (HmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        // The sequence number is raised once for each play attempt.
        CountlyUtil.mSEQ++;
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.102-c37a6099");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE = false;
        LogUtils.e(TAG,"currentNetType = getCurrentNetType()");
        // The network type is captured at the start of play. An unavailable network is only logged
        // and does not stop the request.
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }

        //here to stop downloading.
        HmcpManager.getInstance().stopAdvertDownload();

        // The request needs mRequestManager from initManager. If it is missing, the failure is
        // reported, while the error listener is still set below.
        if (null != mRequestManager) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        setErrorListener();
    }

    /**
     * 启动游戏请求数据
     */
    @Override
    public void playRequest() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", mOrientation);
        bundle.putLong("playTime", mHPlayTime);
        bundle.putInt("priority", mPriority);
        bundle.putInt("appId", mAppId);
        bundle.putString("appName", mAppName);
        bundle.putString("appChannel", mAppChannel);
        bundle.putString("cToken", mToken);
        bundle.putString("extraId", mExtraId);
        bundle.putString("payStr", mPayStr);
        // The requested bit rate is the larger of the bundle "bitRate" and the truncated internet
        // speed. For example, bitRate 0 with speed 3.7 sends 3. When "internetSpeed" is absent,
        // the speed is -1, so bitRate wins, and 0 is sent if both are missing.
        bundle.putInt("bitRate", Math.max(mBitRate, (int) mInternetSpeed));
        bundle.putInt("resolutionId", mSelfResolutionId);
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        bundle.putString("streamType", "WEBRTC");
        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);
        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        bundle.putFloatArray("cutOutHeightPercent", mCutOutsHeightPercent);
        specialPlayRequest(bundle);
        // The stream-type change flag is added only when true, so its absence means false.
        if (isChangeStreamType) {
            bundle.putBoolean("is_change_stream_type", true);
        }

        // The resolution id is read from the analytics state just before the request is sent.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        // All setters above must run before requestData so the request carries the current user,
        // extra and config data.
        mRequestManager.requestData(bundle);
    }
}
