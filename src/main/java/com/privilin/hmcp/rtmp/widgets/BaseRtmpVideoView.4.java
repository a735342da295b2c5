package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.VolumeUtils;

import tv.privilin.ijk.media.player.IMediaPlayer;

public class BaseRtmpVideoView extends IjkVideoView
        implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    private boolean isChangeStreamType;
    private String mAction;
    private String mAppChannel;
    private int mAppId;
    public String mAppName;
    private String mArchiveFromBid;
    private String mArchiveFromUserId;
    private boolean mArchived;
    public String mAudioUrl;
    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    private String mComponentName;
    private int mComponentType;
    private String mConfigInfo;
    public int mDecodeTimePeriod;
    private IntentExtraData mExtraData;
    private String mExtraId;
    public int mFPSPeriod;
    private int mNoInputLimitTime;
    private OnContronListener mOnContronListener;
    private OnLivingListener mOnLivingListener;
    private String mPayStr;
    private int mPriority;
    private String mProtoData;
    public String mToken;
    private String mUid;
    private String mUserDeviceInfo;
    public UserInfo mUserInfo;
    public String mVInputUrl;
    public String mVideoUrl;
    private int mViewResolutionHeight;
    private int mViewResolutionWidth;
    private BroadcastReceiver networkReceiver;
    public ScreenOrientation screen;
    public String screenUrl;
    private BroadcastReceiver volumeChangeReceiver;
    public float mInternetSpeed;
    public int mSelfResolutionId;
    private int currentNetType;
    private boolean mIsAllowCompatibleIPV6;
    private float[] mCutOutsHeightPercent;
    private boolean isExchangeControl;
    private Handler mHmcpHandler;

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        sendStopIME();
        mHmIMEManager.hideInput();
        // When closeStream is false, pausing only snapshots the screen and hides the IME. Sound,
        // the wake lock and the stream are left running.
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(StatusCallbackUtil.getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        stopSensor();
        unregisterScreenMonitor();
        // The sensor and screen monitor stop on every onStop, but the connection is released and
        // timers cancelled only when closeStream is set.
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();
        CountDownUtil.cancel("cidCacheTimer",getContext());
    }

    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");

        curConnectState = 0;
        cleanTimer();
        stop();
        // A null token removes every pending callback and message, so none run after the view is
        // torn down.
        mHmcpHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Listeners are cleared only after super.onDestroy returns, so they stay set while it
        // runs.
        mOnLivingListener = null;
        mOnContronListener = null;
        IjkVideoView.cloudPlayInfo = null;

    }

    @Override
    public void stopAndDismiss(Activity activity, int timeLimit) {
        // This is a static field, so the limit applies to every later request, not just this view.
        HmcpRequestManager.mArchiveMinSeconds = timeLimit;
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    private void registerReceiver() {
        // Each receiver is registered at most once, so repeated play calls do not stack receivers.
        // They are registered on the application context, so they outlive the Activity until
        // unregisterReceiver runs.
        if (networkReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            CountlyUtil.recordEvent("12304","network broadcast register");
            networkReceiver = new HmNetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
        }
        if (volumeChangeReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            volumeChangeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getContext().getApplicationContext().registerReceiver(volumeChangeReceiver,filter);
        }
    }

    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                CountlyUtil.recordEvent("12304","network broadcast unregister");
                // The field is nulled only after unregistering succeeds. If it throws, the field
                // stays set and registerReceiver will not register a second instance.
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception ex) {
                LogUtils.e(TAG, "==unregisterReceiver==" + ex.toString());
            }
        }
        if (volumeChangeReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().getApplicationContext().unregisterReceiver(volumeChangeReceiver);
                volumeChangeReceiver = null;
            } catch (Exception ex) {
                LogUtils.e(TAG, "==unregisterReceiver==" + ex.toString());
            }
        }
    }


    @Override
    public void setUserInfo(UserInfo userInfo) {
        // userInfo must not be null, because toString is called on it first. The user id also goes
        // into the global CountlyUtil.mUID.
        LogUtils.i(TAG, "===setUserInfo====" + userInfo.toString());
        CountlyUtil.mUID = mUid = userInfo.userId;
        mUserInfo = userInfo;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));
        mExtraData = extraData;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.i(TAG, "===setConfigInfo====" + configInfo);
        mConfigInfo = configInfo;
    }

    @Override
    public void playForTesting(PlayTestData data) {
        LogUtils.i(TAG, "===playForTesting====");
        initManager();
        UiMessageSend(StatusCallbackUtil.getCallbackData(34, ""));
        mVideoUrl=data.videoUrl;
        mAudioUrl=data.audioUrl;
        mVInputUrl =data.inputUrl;
        screenUrl=data.screenUrl;
        setOrientationInit(data.orientation);
        Constants.PLAY_PREPARE = false;
        // start2Play runs only after both URLs have been converted asynchronously, so playback
        // never starts with unconverted paths.
        convertVideoAndAudioPathASync(mVideoUrl,mAudioUrl,()->onPathsConverted());
    }
    private void onPathsConverted() {
        start2Play();
    }

    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId) {
        play(orientation,playTime,prodId,appId,appName,cToken,extraId, -1.00f, "");
    }

    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId, float InternetSpeed) {
        play(orientation,playTime,prodId,appId,appName,cToken,extraId,InternetSpeed,"");
    }

    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId, String payStr) {
        play(orientation,playTime,prodId,appId,appName,cToken,extraId, -1.00f,payStr);
    }

    @Override
    public void play(Bundle bundle) {
        removeScene(1L);
        removeScene(2L);
        super.play(bundle);
        int cleanCacheCid = 0;
        if (bundle.containsKey("cleanCacheCid")) {
            cleanCacheCid = bundle.getInt("cleanCacheCid");
        }
        String bundleLog = "play_bundle;ime_type=" + mClientImeType.imeType + ";cleanCacheCid=" + cleanCacheCid;
        recordLifeCycleEvent(bundleLog);
        screen = (ScreenOrientation) bundle.getSerializable("orientation");
        LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        // A non-empty mAppName means a session already took these parameters (it is set a few
        // lines below). A repeated call still removes scenes, runs super.play and updates screen,
        // but changes nothing else.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        handleSpecialBundle(bundle);
        setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
        // playTime may arrive as an int or a long. Bundle.getInt returns the -1 default when the
        // key is missing or holds a long, so the long is then read with getLong. For example, a
        // long 3600 gives getInt -1 and getLong 3600. An int stored as exactly -1 also falls
        // through, and getLong then yields 0.
        int oldPlayTime = bundle.getInt("playTime", -1);
        if (oldPlayTime != -1) {
            mHPlayTime = oldPlayTime;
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
        isShowTime = bundle.getBoolean("isShowTime",true);

        CountlyUtil.mLastCloudID = bundle.getString("cid");
        long cidCacheInterval = bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        // If the interval differs from the stored one, the running cid cache timer is cancelled
        // and the expiry time is zeroed. The new interval is stored in every case.
        saveAndResetCidCacheData(cidCacheInterval);

        Constants.DEMO_TEST_INTERFACE_ID= bundle.getInt("demoTestInterfaceId");
        Constants.DEMO_TEST_INSTANCE_ID=bundle.getInt("demoTesInstanceId");
        HmcpRequestManager.clientISP= bundle.getString("clientISP", "");
        HmcpRequestManager.clientProvince= bundle.getString("clientProvince", "");
        HmcpRequestManager.clientCity= bundle.getString("clientCity", "");

        mComponentType = bundle.getInt("componentType");
        mAction = bundle.getString("action");
        mComponentName = bundle.getString("componentName");
        mUserDeviceInfo = bundle.getString("userDeviceInfo");
        mCutOutsHeightPercent = bundle.getFloatArray("cutOutHeightPercent");
        verticalBackground= bundle.getInt("verticalBackground", -1);
        LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
        setBackground();
        if (bundle.containsKey("payStr")) {
            mPayStr = bundle.getString("payStr");
        } else {
            mPayStr = "";
        }
        // Missing keys fall back to fixed defaults: speed -1 (unset), bit rate 0, resolution id -1
        // and archived true. playRequest forwards these unchanged, except that bitRate goes
        // through Math.max with the speed.
        if (bundle.containsKey("internetSpeed")) {
            mInternetSpeed = getValidSpeed(bundle);
        } else {
            mInternetSpeed = -1f;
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
        // The absolute size is reported only when both dimensions are non-zero. A single zero
        // means no size was set.
        if (mViewResolutionWidth != 0 && mViewResolutionHeight != 0) {
            CountlyUtil.recordEvent("13421", "App set absolute size: width=" + mViewResolutionWidth + ", height=" + mViewResolutionHeight);
        }
        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        // Without a decodeType entry, 1 is used.
        decodeType = bundle.getInt("decodeType", 1);

        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
            mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
        }
        registerReceiver();
        LogUtils.e(TAG, bundle.toString());
        UiMessageSend(StatusCallbackUtil.getCallbackData(1, ""));

        showVideoDialog();
        CountlyUtil.recordEvent("13425", "play(bundle):"+VolumeUtils.getCurrentMediaVolume(getContext()));
    }

    private void saveAndResetCidCacheData(long cidCacheInterval) {
        long oldCidCacheInterval=DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval",Constants.DEFAULT_CID_CACHE_INTERVAL);
        // Zeroing the expiry together with cancelling the timer makes any cached cid count as
        // expired under the new interval.
        if (cidCacheInterval!=oldCidCacheInterval){
            CountDownUtil.cancel("cidCacheTimer",getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time",0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval",cidCacheInterval);
    }

    private void setBackground(){
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        // A positive value is treated as a resource id applied to the parent view. If the parent
        // is missing or is not a View, the exception is caught and the view falls back to the
        // loading colour.
        if(verticalBackground>0){
            try {
                ((View) getParent()).setBackgroundResource(verticalBackground);
                LogUtils.d(TAG, "setVerticalBackground setBackgroundResource:" + verticalBackground);
            } catch (Exception ex) {
                LogUtils.d(TAG, "setVerticalBackground exception:" + ex.toString());
                setBackgroundColor(Constants.LOADING_BG);
                ex.printStackTrace();
            }
        }else {
            LogUtils.d(TAG, "setVerticalBackground setBackgroundResource default:" + Constants.LOADING_BG);
            setBackgroundColor(Constants.LOADING_BG);
        }
    }

    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId, float InternetSpeed, String payStr) {
        // This uses the same guard as play(Bundle): once an app name is set, later calls are
        // ignored.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(orientation);
        mHPlayTime = playTime;
        mPriority = prodId;
        mAppId = appId;
        mAppName = appName;
        mToken = cToken;
        mExtraId = extraId;
        mPayStr = payStr;
        mInternetSpeed = InternetSpeed;
        mArchived = true;
        playInternal();
    }

    private void playInternal() {
        // If SDK init failed, only the error callback fires and nothing else runs, including
        // setErrorListener.
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", ResourceManager.getString(R.string.Error_000003));
            }
            return;
        }

        mHmcpManager = HmcpManager.getInstance();
        if (mHmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }
        // The sequence counter increases once per play attempt that passes the init check.
        CountlyUtil.mSEQ++;

        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.102-c37a6099");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE=false;
        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }
        HmcpManager.getInstance().stopAdvertDownload();
        // Without a request manager, the failure is only recorded as an event; the listener gets
        // no error callback.
        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233",
                JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null",0,"",0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        setErrorListener();
    }

    private void playRequest() {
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
        // Sends the larger of the explicit bit rate and the speed truncated to int. With bitRate 0
        // and speed 2.7 this sends 2; with speed -1 (unset) it sends 0.
        bundle.putInt("bitRate", Math.max(mBitRate,(int)mInternetSpeed));
        bundle.putInt("resolutionId", mSelfResolutionId);
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        bundle.putString("streamType", "RTMP");
        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);
        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putFloatArray("cutOutHeightPercent", mCutOutsHeightPercent);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        specialPlayRequest(bundle);
        if (isChangeStreamType) {
            bundle.putBoolean("is_change_stream_type", true);
        }
        // The resolution id is read from the global CountlyUtil value and stored before the
        // request is sent.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }



    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    public void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.i(TAG, "=====play======onError=====");
                resetState();
                boolean isNetConnected = NetworkUtil.isNetworkConnected(getContext());
                // REFRESH_STOKEN_DELAY is in seconds, so it is scaled to milliseconds. Whether the
                // network is connected is passed along to the refresh.
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isNetConnected);

                // Returning true marks the error as handled by this listener.
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
                // Errors that carry a message are not handled here.
                return false;
            }
        });
    }

    @Override
    public void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");
        removeScene(1L);

        // 池化方案重启时，必须收到5才可以进行replay
        if (isWaitStreamUrlPre()) {
            String msg = "rePlay cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, msg);
            CountlyUtil.recordEvent("12200", msg);
            return;
        }

        // A cloud service request is still pending, so replaying now would start a second one.
        if (mRequestManager!=null&&mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        // A negative network type means there is no usable network, so an error is reported to the
        // caller instead of replaying.
        if (getCurrentNetType()<0){
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error)),6);
            return;
        }
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");
            return;
        }
        // The reset and reconnect below run only while a websocket manager exists; otherwise
        // rePlay does nothing.
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "===rePlay mWebSocketManager====" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS) + ":" +
                mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" +
                mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);
            if (mRequestManager != null) {
                // While control is held, the cloud service is requested again and the access
                // socket is reconnected only if it is down. Without control, the v2 re-request
                // path is used.
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);
                    if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        mRequestManager.connect2Access(1, false);
                    }
                } else {
                    mRequestManager.getReCloudServiceRequestV2();
                }

            }
        }
    }


    /**
     * Defaults needClear to true; the wider overload then passes true as the connectivity flag.
     */
    public void refreshStoken(int delayMillis, String desc) {
        refreshStoken(delayMillis, desc, true);
    }

    @Override
    public void refreshStoken(int delayMillis, String desc, boolean needClear) {
        refreshStoken(delayMillis, desc, needClear, true);
    }


}
