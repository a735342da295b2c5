/*
 * Runs one streaming game session for a view, alongside a download of the game package. init loads
 * the streaming SDK behind ILightPlay, and start configures it from the model's GameParams and the
 * caller's Bundle and asks it to prepare. The prepared callback then starts play into the view's
 * render target. LightPlayCallback forwards stream status and errors into CallbackHelper, which
 * also receives download events from the hot-update listener that init registers. Once rendering
 * starts, a timer feeds stream statistics to the downloader and to a bad-game check, and that
 * check may drop the stream and switch to a full download. init must run first, because it creates
 * mCallbackHelper and mLightPlay, which the other methods use; mLightPlay and mDownloader are read
 * from the main thread, from SDK callbacks and from the timer thread.
 */
package com.telderex.sdk.play.mvp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.draletro.play.sdk.APIFactory;
import com.draletro.play.sdk.GameType;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.LightPlayView;
import com.draletro.play.sdk.OnPlayErrorListener;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayReleasedListener;
import com.draletro.play.sdk.OnPlayStatusExListener;
import com.draletro.play.sdk.OnPlayStatusListener;
import com.draletro.play.sdk.OnRestartGameCallBack;
import com.draletro.play.sdk.PlayBitRate;
import com.draletro.play.sdk.PlayFrameRate;
import com.draletro.play.sdk.PlayOrientation;
import com.draletro.play.sdk.PlayQualityLevel;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.BundleUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkUtil;
import com.ralmevex.common.utils.NumberUtils;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.download.DownloaderManager;
import com.telderex.download.ResDownloader;
import com.telderex.download.ThirdDownloader;
import com.telderex.download.data.DefaultDownloadData;
import com.telderex.download.strategy.DefaultDownloadStrategy;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.GameApk;
import com.telderex.entity.eventbus.DownEvent;
import com.telderex.install.ApkInstallDetector;
import com.telderex.interfaces.IDownloader;
import com.telderex.interfaces.MicroHotUpdateListener;
import com.telderex.mario.MicroListenerManager;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.launch.GameDataSource;
import com.telderex.micro.tools.ApkUtils;
import com.telderex.micro.tools.LpTool;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.statistics.EventBuilder;
import com.telderex.statistics.StatisticsConfiguration;
import com.telderex.tool.BadGameTool;
import com.telderex.utils.EventReportUtils;
import com.telderex.utils.NetworkHandle;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter half of the contract; the constructor binds itself to the view, and every session
 * resource is created in init or start and freed in release.
 */
public class YiKeMVP_Presenter implements YiKeMVP_Contract.Presenter {

    private static final String TAG = "YIKE.MVP";

    private Context mContext;
    /**
     * Held weakly so the presenter does not keep a finished Activity alive; setRenderTarget can
     * replace it when the render view belongs to a different Activity.
     */
    private WeakReference<Activity> mActivityRef;
    private GameDataSource mModel;
    private YiKeMVP_Contract.View mView;

    private CallbackHelper mCallbackHelper;
    private InitCallback mInitCallback;

    private ILightPlay mLightPlay;
    /**
     * Orientation taken from the start Bundle; when set, it is applied after the model's
     * orientation and so overrides it.
     */
    private PlayOrientation mGameOrientation;
    private boolean isNativeImeEnable;
    private IDownloader mDownloader;

    private NetworkHandle mNetworkHandle;
    private ThirdDownloader mThirdDownloader;

    private BadGameTool mBadGameTool;
    private Timer mShowInfoTimer;
    /**
     * Latest and running RTT values received with status 2111; mRtcNowRTT is passed on with every
     * one-second stream-info report.
     */
    private int mRtcNowRTT;
    private int mRtcTotalRTT;
    /**
     * Running sum of lsDelay samples taken only while the stream type is COMMON_C; it is never
     * reset within a presenter, so it covers the whole session.
     */
    private int mCommonDelayTotal;
    /**
     * When true, release keeps the downloader alive so the download can continue after the session
     * ends.
     */
    private boolean isDownloadInBackground;

    /**
     * Set on the first status 2040; it gates exit-reason capture and the exit event, so a session
     * that never rendered reports no exit.
     */
    private boolean isGameLoginSuccess;
    private long mGameStartMs;
    private long mStartQueueMs;
    private long mStartRenderMs;
    /**
     * Exit reason sent with the game_exit event, taken from the extraStatus of the last exit
     * status seen after login.
     */
    private int mExitReasonCode;
    /**
     * Guards reportGameExit so the exit event goes out at most once, even though both release and
     * statuses 2022/2007 call it.
     */
    private boolean mIsExitReported;

    /**
     * Wraps a caller's status listener so exit statuses arriving after a successful login also
     * record their extraStatus as the exit reason before being passed on unchanged.
     */
    public class StatusListenerWrapper implements OnStatusListener {

        private OnStatusListener mListenerImpl;

        public StatusListenerWrapper(OnStatusListener listenerImpl) {
            mListenerImpl = listenerImpl;
        }

        @Override
        public void onStatus(int status, int extraStatus, boolean isExit, Bundle bundle) {
            // Exits before login are not recorded, so mExitReasonCode keeps its default of 0 in
            // that case.
            if (isExit && isGameLoginSuccess) {
                mExitReasonCode = extraStatus;
            }
            mListenerImpl.onStatus(status, extraStatus, isExit, bundle);
        }
    }

    public YiKeMVP_Presenter(YiKeMVP_Contract.View view, GameDataSource model) {
        mView = view;
        mModel = model;
        mView.setPresenter(this);
    }

    /**
     * Requires an Activity as the context; the application context is kept for long-lived work and
     * the Activity only weakly. On a missing network the callback gets code 101 and init returns
     * before mCallbackHelper, mLightPlay or the downloaders are created.
     */
    @Override
    public void init(Context context, Bundle initParams, InitCallback callback) {
        // Registers for DownEvent before any early return, so the subscription exists even when
        // init stops at the network check; release unregisters it.
        EventBus.getDefault().register(this);

        // Check params
        LogUtil.d(TAG, "init, initParams: " + BundleUtil.toPrintBundle(initParams));
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("The InitParams is need to be a instance of Activity");
        }
        mContext = context.getApplicationContext();
        mActivityRef = new WeakReference<>((Activity) context);
        mInitCallback = callback;

        // Check Network
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            if (mInitCallback != null) {
                mInitCallback.onResult(101, "云游戏启动失败，请检查您的网络");
            }
            EventReportUtils.errorNetworkUnavailable();
            return;
        }

        // Created only after the network check passes; setOnStatusListener, start and the SDK
        // callbacks all dereference it.
        mCallbackHelper = new CallbackHelper();

        //Loader SDK
        mLightPlay = APIFactory.createILightPlay();
        if (YiKeConfig.lpDebugMode()) {
            mLightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2010", true, null, null, null);
        }

        // Flow id and version strings are pushed into statistics before any event is tracked, so
        // sdk_init and later events carry them.
        StatisticsConfiguration.setSdkFlowId((String) mLightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1051"));
        YiKeProperties.putString("lpsdk_version", mLightPlay.getVersion());

        String sdkVersion = YiKeManager.getVersion();
        LogUtil.d(TAG, "YiKeSdkVersion: " + sdkVersion);
        StatisticsConfiguration.setSDKVersion(sdkVersion + "-" + mLightPlay.getVersion());

        //SDK level download
        mDownloader = YiKeManager.getMicroDownloader();
        mThirdDownloader = new ThirdDownloader(context);
        // Stops every download the manager already runs before this session sets up its own
        // downloader.
        DownloaderManager.get().stopAll();

        // NetworkChangeHandle
        mNetworkHandle = new NetworkHandle(mContext);
        mNetworkHandle.start();
        EventTrack.event("sdk_init");

        // Run before initSDK, using the same init Bundle.
        LpTool.forceQuitServer(mLightPlay, initParams);

        // The hot-update listener is registered before the SDK starts, so download events from any
        // point in the session reach CallbackHelper.
        MicroManager.setMicroHotUpdateListener(mMicroHotUpdateListener);

        // The SDK result is relayed with code 0 and its own message on success; any other code
        // keeps its value, but the message becomes the fixed text "Loader SDK Error".
        mLightPlay.initSDK(mContext, initParams, new ILightPlay.InitCallback() {
            @Override
            public void onResult(int errorCode, String message) {
                if (mInitCallback != null) {
                    if (errorCode == 0) {
                        mInitCallback.onResult(errorCode, message);
                    } else {
                        mInitCallback.onResult(errorCode, "Loader SDK Error");
                    }
                }
            }
        });
    }

    @Override
    public void setRenderTarget(LightPlayView renderTarget) {
        if (mLightPlay == null) {
            return;
        }

        if (renderTarget != null) {
            Context targetContext = renderTarget.getContext();
            Activity activity = null;
            if (targetContext instanceof Activity) {
                activity = (Activity) targetContext;
                // Switches the stored Activity when the render view belongs to another one, so
                // onPrepared later starts play with the same Activity.
                if (activity != mActivityRef.get()) {
                    mActivityRef = new WeakReference<>(activity);
                }
            } else {
                Activity currentAct = mActivityRef.get();
                if (SystemUtils.isActivityAvailable(currentAct)) {
                    activity = currentAct;
                }
            }
            mLightPlay.setRenderTarget(renderTarget, activity);
        } else {
            mLightPlay.setRenderTarget(null, null);
        }
    }

    @Override
    public void setOnStatusListener(OnStatusListener listener) {
        LogUtil.d(TAG, "setOnStatusListener");
        mCallbackHelper.addOnStatusListener(new StatusListenerWrapper(listener));
    }

    @Override
    public void start(String token, Bundle startParams) {
        LogUtil.d(TAG, "start: gid = " + token + ", params = " + BundleUtil.toPrintBundle(startParams));

        // Check Hardware
        if (!SystemUtils.isHardwareAvailAble(mModel.getRunningLimit())) {
            mCallbackHelper.onHardwareLow();
            return;
        }

        // Start SDK
        startLightPlay(token, startParams);
    }

    @Override
    public void resume() {
        LogUtil.d(TAG, "resume");

        if (mLightPlay != null) {
            mLightPlay.onResume();
        }

        if (mDownloader != null) {
            mDownloader.onActivityOnResume();
        }
        initRealTimeParams();
    }

    @Override
    public void pause() {
        LogUtil.d(TAG, "pause");

        if (mLightPlay != null) {
            mLightPlay.onStop();
        }

        if (mDownloader != null) {
            mDownloader.onActivityOnPause();
        }
        stopRealTimeParams();
    }

    @Override
    public void startDownload() {
        if (mDownloader != null) {
            mDownloader.resume();
        }
    }

    @Override
    public void pauseDownload() {
        if (mDownloader != null) {
            mDownloader.pause();
        }
    }

    @Override
    public void startPopupDownload() {
        if (mDownloader != null) {
            mDownloader.popupDownload();
        }
    }

    @Override
    public void setVideoLevel(int level) {
        LogUtil.d(TAG, "setVideoLevel");
        if (mLightPlay != null) {
            mLightPlay.setBitRateEnum(PlayBitRate.values()[level]);
        }
    }

    @Override
    public void setSessionTimeout(int heartbeatTimeout, int inactiveAlertTimeout, int inactiveQuitTimeout) {
        LogUtil.d(TAG, "setSessionTimeout: heartbeatTimeout="+heartbeatTimeout+", inactiveAlertTimeout="+inactiveAlertTimeout+", inactiveQuitTimeout="+inactiveQuitTimeout);
        if (mLightPlay != null) {
            mLightPlay.setSessionTimeout(heartbeatTimeout, inactiveAlertTimeout, inactiveQuitTimeout, null);
        }
    }

    @Override
    public void restartGame() {
        if (mLightPlay != null) {
            mLightPlay.restartGame(new OnRestartGameCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(String s) {

                }
            });
        }
    }

    @Override
    public void captureFrame(TaskCallback<Bitmap> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        if (mLightPlay != null) {
            // Report a timeout if no frame arrives within 200 ms
            AppExecutors.mainThread().execute(() -> {
                wrapper.onResult(2, null);
            }, 200);
            mLightPlay.captureFrame((bmp) -> {
                // The SDK's frame callback is moved to the main thread so that both possible
                // results reach the caller on the same thread.
                AppExecutors.mainThread().execute(() -> wrapper.onResult(0, bmp));
            });
        } else {
            wrapper.onResult(1, null);
        }
    }

    @Override
    public void setAudioMute(boolean isMuted) {
        if (mLightPlay != null) {
            mLightPlay.setAudioMute(isMuted);
        }
    }

    @Override
    public void setActiveState() {
        if (mLightPlay != null) {
            mLightPlay.setActiveState();
        }
    }

    @Override
    public Bundle getRTInfo() {
        Bundle bundle = new Bundle();
        if (mLightPlay != null) {
            HashMap<String, String> infoMap = (HashMap<String, String>) mLightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025");
            RTParams params = RTParams.parseFromMap(infoMap);
            bundle.putInt("frameWidth", params.frameWidth);
            bundle.putInt("frameHeight", params.frameHeight);
        }
        return bundle;
    }

    @Override
    public void release() {
        LogUtil.d(TAG, "release");
        EventBus.getDefault().unregister(this);
        reportGameExit();

        if (mLightPlay != null) {
            mLightPlay.release();
            mLightPlay = null;
        }

        // A download moved to the background survives release and keeps its downloader reference.
        if (mDownloader != null && !isDownloadInBackground) {
            mDownloader.release();
            mDownloader = null;
        }

        if (YiKeConfig.isAdjustSpeedEnable() && mThirdDownloader != null) {
            mThirdDownloader.stop();
            mThirdDownloader = null;
        }

        if (mNetworkHandle != null) {
            mNetworkHandle.release();
        }
        stopRealTimeParams();
        // Clears the full-download flag that checkFullDownload may have set, so the next session
        // starts without it.
        YiKeUtil.isFullDownload = false;
    }

    @Override
    public void downloadInBackground() {
        isDownloadInBackground = true;
        startDownload();
    }

    @Override
    public boolean isDownloading() {
        if (mDownloader != null) {
            return mDownloader.isDownloading();
        }
        return false;
    }

    @Override
    public void startQueueDownload() {
        YiKeUtil.isQueueDownload = true;
        if (mDownloader != null) {
            mDownloader.fullDownload();
        }
    }

    @Override
    public void stopQueueDownload() {
        YiKeUtil.isQueueDownload = false;
        if (mDownloader != null) {
            mDownloader.loadDownloadStrategy();
        }
    }

    @Override
    public void onRequestDownNowComplete() {

    }

    /**
     * Runs in this order: record the start time, parse the caller's Bundle (which sets the
     * orientation and IME fields used below), build the bad-game checker, configure the SDK,
     * request preparation, and then set up the downloaders.
     */
    private void startLightPlay(String token, Bundle startParams) {
        EventTrack.event("game_start");
        mGameStartMs = System.currentTimeMillis();
        parseInputGameParams(startParams);

        // The bad-game check exists only when the model's full-speed toggle equals 1; thresholds
        // default to 60 and 60 unless the model supplies bad-game parameters.
        if (mModel.getFullSpeed() != null && mModel.getFullSpeed().getToggle() == 1) {
            int framerateThreshold = 60;
            int expThreshold = 60;
            if (mModel.getBadGameParams() != null) {
                framerateThreshold = mModel.getBadGameParams().getLowFrameRate();
                expThreshold = mModel.getBadGameParams().getExpThreshold();
            }
            mBadGameTool = new BadGameTool(framerateThreshold, expThreshold);
        }

        if (mLightPlay != null) {
            LightPlayCallback callback = new LightPlayCallback();

            GameParams gameParams = mModel.getGameStartParams();

            // Each model setting is applied only when present; a codec value of 2 forces H.265,
            // and a stream protocol of 0 leaves the SDK default.
            if (gameParams.mQuality != null) {
                mLightPlay.setQuality(gameParams.mQuality);
            }
            if (gameParams.mFrameRate != null) {
                mLightPlay.setFrameRate(gameParams.mFrameRate);
            }
            if (gameParams.mBitrate != null) {
                mLightPlay.setBitRateEnum(gameParams.mBitrate);
            }
            if (gameParams.codec == 2) {
                mLightPlay.forceH265(true);
            }
            if (gameParams.streamProtocol != 0) {
                mLightPlay.setStreamProtocol(gameParams.streamProtocol);
            }
            if (gameParams.orientation != null) {
                mLightPlay.setOrientation(gameParams.orientation);
            }
            mLightPlay.setFullScreenMode(true);
            mLightPlay.setGameType(2);
            mLightPlay.enableNativeIME(isNativeImeEnable);
            mLightPlay.useSDKInputUi(isNativeImeEnable);
            mLightPlay.enableAutoRequestPermission(true);

            // Applied after the model orientation, so a landscape or portrait value in the start
            // Bundle wins over gameParams.orientation.
            if (mGameOrientation != null) {
                mLightPlay.setOrientation(mGameOrientation);
            }

            // The cutout size is sent only when the model asks for it, the Activity is still
            // alive, and the stored cutoutHeight differs from both values returned for the
            // Activity's screen location; for example, a height of 80 with a location of [0, 80]
            // sends nothing.
            if (gameParams.cutout > 0 && mActivityRef.get() != null) {
                int[] size = ApkUtils.getLocationOnScreen(mActivityRef.get());
                int cutoutHeight = YiKeProperties.getInt("cutoutHeight");

                LogUtil.d(TAG, Arrays.toString(size) + " cutoutHeight=" + cutoutHeight);

                if (cutoutHeight != size[0] && cutoutHeight != size[1]) {
                    mLightPlay.setCutoutSize(0, cutoutHeight);
                }
            }

            // Listeners are attached before prepareForParams, so onPrepared and the first statuses
            // reach LightPlayCallback.
            mLightPlay.setOnErrorListener(callback);
            mLightPlay.setOnStatusListener(callback);
            mLightPlay.setOnStatusExListener(callback);
            mLightPlay.setOnPreparedListener(callback);

            String configPath = startParams.getString("configPath");
            String configContent = startParams.getString("configContent");

            // The path is capped at 200 characters and the content at 2500; a 3000-character
            // content string sends only its first 2500 characters, and null or empty values are
            // sent as "".
            if (configPath != null && configPath.length() > 200) {
                configPath = configPath.substring(0, 200);
            }

            if (configContent != null && configContent.length() > 2500) {
                configContent = configContent.substring(0, 2500);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("config_path", TextUtils.isEmpty(configPath) ? "" : configPath);
                jsonObject.put("config_content", TextUtils.isEmpty(configContent) ? "" : configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mLightPlay.setGameParams(GameType.PASS_THROUGH, jsonObject.toString());

            String domain = SharedPrefs.get("debug_area");
            String vmid = SharedPrefs.get("debug_vmid");
            boolean debugLp = SharedPrefs.getBoolean("debug_mode");
            // Debug overrides come from shared preferences; domain and vmid must hold decimal
            // integers, since Integer.parseInt throws on any other text.
            if(!TextUtils.isEmpty(domain)) {
                mLightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2002", Integer.parseInt(domain),null,null,null);
            }
            if(!TextUtils.isEmpty(vmid)) {
                mLightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2001", Integer.parseInt(vmid),null,null,null);
            }

            mLightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF3002", debugLp,null,null,null);

            // Preparation is asynchronous: play begins only when onPrepared fires. An exception
            // here is printed and swallowed, and the downloader setup below still runs.
            try {
                mLightPlay.prepareForParams(token, startParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The downloader receives the model's game package and SDK config here but is started
        // later, when status 2040 arrives.
        if (mDownloader != null) {
            mDownloader.initDownloadInfo(new DefaultDownloadData(mModel.getGameApk()), new DefaultDownloadStrategy(mModel.getSdkConfig()));
        }

        if (YiKeConfig.isAdjustSpeedEnable() && mThirdDownloader != null) {
            mThirdDownloader.init(mModel.getSdkConfig());
        }
    }

    /**
     * Reads the caller's start Bundle, returning early on null. Orientation matches "landscape" or
     * "portrait" case-insensitively; any other value leaves mGameOrientation as it was. The native
     * IME flag defaults to false.
     */
    private void parseInputGameParams(Bundle params) {
        if (params == null) {
            return;
        }

        params.getString("gameName", "");
        String gameOrientation = params.getString("gameOrientation", "");
        String gamePackName = params.getString("gamePackageName", "");
        String gameApkUrl = params.getString("gameApkUrl", "");
        String gameApkMd5 = params.getString("gameApkMd5", "");

        ArrayList<Bundle> mainResParams = params.getParcelableArrayList("game_main_res_list");
        List<GameApk.MainRes> mainResList = new ArrayList<>();
        if (mainResParams != null) {
            // Missing size or code keys in a main-resource Bundle read as 0, and missing strings
            // read as "".
            for (Bundle result: mainResParams) {
                String resUrl = result.getString("game_main_res_url", "");
                String resMd5 = result.getString("game_main_res_md5", "");
                long resSize = result.getLong("game_main_res_size");
                int resIndex = result.getInt("game_main_res_code");
                GameApk.MainRes bean = new GameApk.MainRes(resMd5, resSize, resUrl, resIndex);
                mainResList.add(bean);
            }
        }

        ArrayList<Bundle> patchResParams = params.getParcelableArrayList("game_patch_res_list");
        List<GameApk.PatchRes> patchResList = new ArrayList<>();
        if (patchResParams != null) {
            for (Bundle result: patchResParams) {
                String describe = result.getString("game_patch_res_describe", "");
                int operation = result.getInt("game_patch_res_operation");
                String downUrl = result.getString("game_patch_res_url", "");
                boolean enableMultiThread = result.getBoolean("game_patch_res_enable_multi_thread", false);
                boolean isPatchApk = result.getBoolean("game_patch_res_is_pre", false);
                GameApk.PatchRes bean = new GameApk.PatchRes(describe, operation, downUrl, enableMultiThread, isPatchApk);
                patchResList.add(bean);
            }
        }

        GameApk.ApkRes apkRes = new GameApk.ApkRes();
        apkRes.setUrl(gameApkUrl);
        apkRes.setMd5(gameApkMd5);
        apkRes.setPackageName(gamePackName);

        GameApk gameApk = new GameApk();
        gameApk.setApkRes(apkRes);
        gameApk.setMainResList(mainResList);
        gameApk.setPatchResList(patchResList);

        if ("landscape".equalsIgnoreCase(gameOrientation)) {
            mGameOrientation = PlayOrientation.LANDSCAPE;
        }
        else if ("portrait".equalsIgnoreCase(gameOrientation)) {
            mGameOrientation = PlayOrientation.PORTRAIT;
        }

        isNativeImeEnable = params.getBoolean("nativeIme", false);
    }

    /**
     * One Timer thread runs two tasks: updateInfo every second, starting at once, and
     * checkFullDownload every 20 seconds after a first 20-second delay. The null check keeps
     * resume and status 2040 from stacking a second timer.
     */
    private void initRealTimeParams() {
        if (mShowInfoTimer == null) {
            mShowInfoTimer = new Timer();
            mShowInfoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateInfo();
                }
            }, 0, 1000);
            mShowInfoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //定时检测
                    checkFullDownload();
                }
            }, 20 * 1000, 20 * 1000);
        }
    }

    /**
     * Cancelling the Timer ends both tasks at once; nulling the field lets a later
     * initRealTimeParams create a fresh timer.
     */
    private void stopRealTimeParams() {
        if (mShowInfoTimer != null) {
            mShowInfoTimer.cancel();
            mShowInfoTimer = null;
        }
    }

    /**
     * Runs on the timer thread every second. It reads the SDK's statistics map, returns if it is
     * null, and then sends stream info to CallbackHelper, loss rate and delay to the downloader,
     * and frame rates to the bad-game checker.
     */
    private void updateInfo() {
        if (mLightPlay != null) {
            HashMap<String, String> infoMap = (HashMap<String, String>) mLightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025");
            if (infoMap == null) return;
            LogUtil.d(TAG, "updateRealTimeInfo: " + infoMap.toString());
            RTParams params = RTParams.parseFromMap(infoMap);
            if (mCallbackHelper != null) {
                mCallbackHelper.onRTStreamInfo(params, mRtcNowRTT);
            }

            // A missing or non-numeric lsDelay counts as 0, so it adds nothing to the running
            // total.
            int lsDelay = NumberUtils.parseInt(infoMap.get("lsDelay"), 0);

            if (mDownloader != null) {
                mDownloader.reportLossRate(params.lossRate);
            }

            String codeType = infoMap.get("steam_type");
            if ("COMMON_C".equals(codeType)) {
                // For example, samples of 30 and then 40 ms report (30, 30) and then (40, 70) to
                // the downloader.
                mCommonDelayTotal = mCommonDelayTotal + lsDelay;
                if (mDownloader != null) {
                    mDownloader.reportRtcRtt(lsDelay, mCommonDelayTotal);
                }
            }

            if (mBadGameTool != null) {
                // Missing rates count as 0 and are still passed to the checker.
                int renderFps = NumberUtils.parseInt(infoMap.get("renderFps"), 0);
                int targetFps = NumberUtils.parseInt(infoMap.get("targetFps"), 0);
                mBadGameTool.update(renderFps, targetFps);
            }
        }
    }

    /**
     * Runs every 20 seconds on the timer thread. When the checker judges the game bad, the stream
     * is released on the main thread, the full-download flag is set, and the first matching path
     * is taken: the local game is ready, a patch succeeded, an installable package finished
     * downloading, or, failing all of these, a full download starts.
     */
    private void checkFullDownload() {
        if (mBadGameTool != null) {
            if (mBadGameTool.isBadGame()) {
                YiKeUtil.isFullDownload = true;
                // The release is posted to the main thread rather than run on the timer thread;
                // mLightPlay is nulled there, so later SDK calls on the main thread are skipped.
                AppExecutors.mainThread().execute(() -> {
                    if (mLightPlay != null) {
                        mLightPlay.release();
                        mLightPlay = null;
                    }
                });

                // Cancelling the timer here also cancels this same task. This is the one-shot end
                // of the bad-game check, because the release posted above nulls mLightPlay and
                // updateInfo would no longer do anything.
                stopRealTimeParams();

                if (YiKeConfig.isSupportOneInstall() && ResDownloader.isLocalGameReady(mContext)) {
                    mCallbackHelper.resDownloadOnFinished(new Bundle());
                } else if (YiKeConfig.isSupportTinkerInstall() && YiKeUtil.isTinkerSuccess) {
                    MicroListenerManager.getInstance().onPatchSuccess(YiKeConfig.getMicroType());
                } else if (YiKeConfig.isSupportTwoInstall() && mDownloader != null && mDownloader.isDownloadFinished()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("apkPath", mDownloader.getPath());
                    mCallbackHelper.downloadOnFinished(bundle, mModel.getApkPackageName());
                } else {
                    if (mDownloader != null) {
                        mDownloader.fullDownload();
                    }
                    if (null != mCallbackHelper) {
                        mCallbackHelper.onFullDownload();
                    }
                }
            }
            // The checker is cleared after every check, whether the game was judged bad or not.
            mBadGameTool.clear();
        }
    }

    /**
     * Must be called only while mLightPlay is set; the value it passes follows lpDebugMode.
     */
    private void hideLoadingView() {
        mLightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2005", YiKeConfig.lpDebugMode(),null,null,null);
    }

    /**
     * Sends the exit event at most once and only after a successful login. The duration is whole
     * minutes since the latest render start, using integer division; for example, 150,000 ms gives
     * 2 minutes.
     */
    private void reportGameExit() {
        if (isGameLoginSuccess && !mIsExitReported) {
            mIsExitReported = true;
            EventTrack.event("game_exit", EventBuilder.createGameExit(
                    mExitReasonCode,
                    (int)((System.currentTimeMillis()  - mStartRenderMs) / 1000 / 60)));
        }
    }

    /**
     * Receives all SDK events. Each event is first forwarded to CallbackHelper, and then onStatus
     * does the local timing, download and statistics bookkeeping.
     */
    private class LightPlayCallback implements OnPlayStatusListener, OnPlayErrorListener,
            OnPlayStatusExListener, OnPlayPreparedListener, OnPlayReleasedListener {

        @Override
        public void onError(int errorCode, int lowerLevelCode, String errorMessage) {
            mCallbackHelper.lpOnError(errorCode, lowerLevelCode, errorMessage);
            EventTrack.event("game_error", EventBuilder.createGameError(errorCode));
        }

        @Override
        public void onPrepared() {
            if (mLightPlay != null && mView != null && mActivityRef != null) {
                mLightPlay.startPlay(mView.getRenderView(), mActivityRef.get());
            }
        }

        @Override
        public void onStatusEx(int statusCode, int param0, final String param1) {
            mCallbackHelper.lpOnStatusEx(statusCode, param0, param1);
        }

        @Override
        public void onStatus(int statusCode, int param0, int param1, int param2, String param3) {
            mCallbackHelper.lpOnStatus(statusCode, param0, param1, param2, param3);

            switch (statusCode) {
                // Queue start time is kept so that status 2056 can report how long the queue took.
                case 2002: {
                    EventTrack.event("game_queue_start");
                    mStartQueueMs = System.currentTimeMillis();
                    break;
                }

                // Hides the loading view and starts the package download, but in two-install mode
                // only when the app is not installed. The adjust-speed downloader starts 20
                // seconds later, and the login event is sent once with seconds since start. The
                // render start time, client area info and the statistics timer are then set up.
                case 2040: {
                    hideLoadingView();
                    if (mDownloader != null) {
                        if (YiKeConfig.isSupportTwoInstall()
                                && !ApkInstallDetector.isAppInstalled(mContext, mModel.getApkPackageName())) {
                            mDownloader.start();
                        } else if (YiKeConfig.isOneOrTinkerInstall()) {
                            mDownloader.start();
                        }
                    }

                    if (YiKeConfig.isAdjustSpeedEnable()) {
                        AppExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (mThirdDownloader != null) {
                                    mThirdDownloader.start();
                                }
                            }
                        }, 20 * 1000);
                    }
                    // Only the first 2040 counts as login; mStartRenderMs below is refreshed on
                    // every one, so the exit duration counts from the latest.
                    if (!isGameLoginSuccess) {
                        EventTrack.event("game_play", EventBuilder.createGameLoginSuccess(
                                (int)((System.currentTimeMillis() - mGameStartMs) / 1000)));
                        isGameLoginSuccess = true;
                    }
                    mStartRenderMs = System.currentTimeMillis();

                    // Requires mLightPlay to be non-null when this status arrives; the five area
                    // strings go to statistics as given, nulls included.
                    Bundle clientInfo = mLightPlay.getClientAreaInfo();
                    StatisticsConfiguration.setClientAreaInfo(
                            clientInfo.getString("client_isp"),
                            clientInfo.getString("client_city"),
                            clientInfo.getString("client_country"),
                            clientInfo.getString("client_province"),
                            clientInfo.getString("client_address")
                    );
                    initRealTimeParams();
                    break;
                }

                case 2056: {
                    // Reports 0 when no queue-start status was seen.
                    EventTrack.event("game_queue_finished", EventBuilder.createQueueTakeTime(mStartQueueMs > 0 ?
                            System.currentTimeMillis() - mStartQueueMs : 0));
                    break;
                }

                case 2022:
                case 2007: {
                    reportGameExit();
                    break;
                }

                // param0 is treated as the current RTT and param1 as the total; both are passed to
                // the downloaders before being stored for the one-second reports.
                case 2111: {
                    if (mDownloader != null) {
                        mDownloader.reportRtcRtt(param0, param1);
                    }

                    if (YiKeConfig.isAdjustSpeedEnable() && mThirdDownloader != null) {
                        mThirdDownloader.reportRtcRtt(param0, param1);
                    }
                    mRtcNowRTT = param0;
                    mRtcTotalRTT = param1;
                    break;
                }
            }
        }

        @Override
        public void onReleased(int errorCode, int stage, boolean isSysError, String errorMsg) {
            String releaseInfo = "errorCode=" + errorCode + ", " + "reportCode=" + stage + ", " + "isSystemError=" + isSysError + ", " +"message="+errorMsg;
            LogUtil.d(TAG, "onReleased: " + releaseInfo);
            EventReportUtils.errorLightPlay(errorCode, stage, errorMsg);
        }
    }

    /**
     * Created as a field initializer, so it exists before init registers it. Each callback uses
     * mCallbackHelper, which is set only after init passes its network check.
     */
    private final MicroHotUpdateListener mMicroHotUpdateListener = new MicroHotUpdateListener() {
        @Override
        public void onDownloadStart() {
            mCallbackHelper.downloadOnStarted();
            mCallbackHelper.downloadOnResumed();

            DownloadStrategy.Strategy strategy = mModel.getStrategy();
            if (strategy != null && strategy.getMinVideoQualitys() != null && mLightPlay != null) {
                DownloadStrategy.MinVideoQuality minVideoQuality = strategy.getMinVideoQualitys();
                if (minVideoQuality.getResolution() >= 0
                        && minVideoQuality.getResolution() < PlayQualityLevel.values().length) {
                    mLightPlay.setQuality(PlayQualityLevel.values()[minVideoQuality.getResolution()]);
                }
                if (minVideoQuality.getFPS() >= 0
                        && minVideoQuality.getFPS() < PlayFrameRate.values().length) {
                    mLightPlay.setFrameRate(PlayFrameRate.values()[minVideoQuality.getFPS()]);
                }
                if (minVideoQuality.getVideoLevel() >= 0
                        && minVideoQuality.getVideoLevel() < PlayBitRate.values().length) {
                    mLightPlay.setBitRateEnum(PlayBitRate.values()[minVideoQuality.getVideoLevel()]);
                }
            }
        }

        @Override
        public void onDownloadStop() {
            mCallbackHelper.downloadOnPaused();
        }

        @Override
        public void onDownloadAction(int action, Object data) {
            // Action 8 opens the download popup; every other action, with its data dropped,
            // refreshes the float panel.
            if (action == 8) {
                mCallbackHelper.downloadOnPopup();
            } else {
                mCallbackHelper.onFloatPanelRefreshUI(action, null);
            }
        }

        @Override
        public void onDownloadRunning(float progress, long currentSize, long totalSize, int kbps) {
            long sdkTotalSize = 0;
            long sdkCurrentSize = 0;
            int sdkKbps = 0;
            int currentKbps = 0;
            long duration = 0;
            if (mDownloader != null) {
                sdkKbps = mDownloader.getAverageSpeedKBps();
                sdkTotalSize = mDownloader.getTotalSize();
                sdkCurrentSize = Math.max(mDownloader.getCurrentSize(), currentSize);
                duration = mDownloader.getTakeTimeMs();
                currentKbps = kbps;
            }
            int minSpeed = 0;
            if (mModel.getStrategy() != null) {
                minSpeed = mModel.getStrategy().getMinSpeed();
            }

            mCallbackHelper.downloadOnInfo(minSpeed, currentKbps, sdkKbps, duration);
            mCallbackHelper.downloadOnDownInfo(currentKbps, sdkTotalSize, sdkCurrentSize);
            mCallbackHelper.downloadOnProgress(progress);
        }

        @Override
        public void onDownloadSuccess(int from, String path) {
            // Only a success with from equal to 2 is reported as a finished package with its path.
            // In every case the stream quality is then restored to the model's start settings,
            // undoing the lowering done in onDownloadStart.
            if (from == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("apkPath", path);
                mCallbackHelper.downloadOnFinished(bundle, mModel.getApkPackageName());
            }

            if (mLightPlay == null) {
                return;
            }

            GameParams gameParams = mModel.getGameStartParams();
            if (gameParams.mQuality != null) {
                mLightPlay.setQuality(gameParams.mQuality);
            }
            if (gameParams.mFrameRate != null) {
                mLightPlay.setFrameRate(gameParams.mFrameRate);
            }
            if (gameParams.mBitrate != null) {
                mLightPlay.setBitRateEnum(gameParams.mBitrate);
            }
        }

        @Override
        public void onDownloadFailed(int from, int code, String path) {
            mCallbackHelper.downloadOnFailed(code, path, false);
        }

        @Override
        public void onSpeedUpdate(Bundle data) {
            // Stores the real speed in shared properties; a missing RealKbps key stores 0.
            YiKeProperties.putInt("downloadRealKbps", data.getInt("RealKbps"));
        }

        @Override
        public void onApplyPatchStart(int from) {

        }

        @Override
        public void onPatchSuccess(int from) {
            // Only patch sources 1 and 4 are reported as finished resources, with a null Bundle.
            if (from == 1 || 4 == from) {
                mCallbackHelper.resDownloadOnFinished(null);
            }
        }

        @Override
        public void onPatchFailed(int code, String msg) {
            // Every patch failure is reported as download failure code 10015, carrying the failure
            // message in place of a path.
            mCallbackHelper.downloadOnFailed(10015, msg, false);
        }

        @Override
        public void onInstallApkStart() {

        }

        @Override
        public void onInstalledApk() {
            mCallbackHelper.installCompleted(mModel.getApkPackageName());
        }
    };

    /**
     * Ensures a capture callback fires at most once, whichever of the frame or the timeout comes
     * first; compareAndSet makes the race between them atomic. A null callback makes every result
     * a no-op.
     */
    private static class CallbackWrapper {

        private AtomicBoolean mHasCallback = new AtomicBoolean(false);
        private TaskCallback<Bitmap> mCallback;

        CallbackWrapper(TaskCallback<Bitmap> callback) {
            mCallback = callback;
        }

        void onResult(int code, Bitmap bitmap) {
            if (mCallback == null) {
                return;
            }
            if (mHasCallback.compareAndSet(false, true)) {
                mCallback.onResult(code, bitmap);
            }
        }
    }

    /**
     * Runs on the main thread and acts only when no downloader exists yet. It fetches the shared
     * one, gives it the model's package and strategy, and starts it: in two-install mode only if
     * the app is not installed, in one-install or patch mode always.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownEvent(DownEvent event) {
        if (mDownloader == null) {
            mDownloader = YiKeManager.getMicroDownloader();
            if (YiKeConfig.isSupportTwoInstall()) {
                if (mDownloader != null) {
                    mDownloader.initDownloadInfo(new DefaultDownloadData(mModel.getGameApk()), new DefaultDownloadStrategy(mModel.getSdkConfig()));
                    if (!ApkInstallDetector.isAppInstalled(mContext, mModel.getApkPackageName())) {
                        mDownloader.start();
                    }
                }
            } else if (YiKeConfig.isOneOrTinkerInstall()) {
                if (mDownloader != null) {
                    mDownloader.initDownloadInfo(new DefaultDownloadData(mModel.getGameApk()), new DefaultDownloadStrategy(mModel.getSdkConfig()));
                    mDownloader.start();
                }
            }
        }
    }
}
