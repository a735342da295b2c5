/*
 * Runs one streamed game session for an Activity and turns the SDK's numeric status codes into
 * view calls. start loads the app config through the model, then either shows a forced-upgrade
 * dialog, opens a web page and finishes the Activity, or creates the YiKe instance in startPlay
 * and starts the game. mOnStatusListener maps each status code to view updates and keeps download
 * and queue progress in SPUtils under keys such as "game_state", "download_state", "download_path"
 * and "install_finished". Other status handling and showStartTips read those keys back. init must
 * run before start, because the listeners use the context, messenger, loading util and network
 * observer that init creates. destroy sets mIsDestroyed, after which incoming statuses skip the
 * switch.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralmevex.common.utils.ActivityUtils;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.BundleUtil;
import com.ralmevex.common.utils.LoadingPercentUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.SPUtils;
import com.telderex.config.YiKeConfig;
import com.telderex.data.DataCenter;
import com.telderex.entity.GameApk;
import com.telderex.entity.TipsType;
import com.telderex.micro.R;
import com.telderex.micro.account.AppUserProfile;
import com.telderex.micro.activities.WebViewActivity;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.base.MicroKitApp;
import com.telderex.micro.base.YiKeProxyManager;
import com.telderex.micro.core.MicroEventDispatcher;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.multi.MultiStateManager;
import com.telderex.micro.tools.ApkUtils;
import com.telderex.micro.tools.NetworkObserver;
import com.telderex.micro.upgrade.VersionUpgradeManager;
import com.telderex.play.listener.YiKeMessageListener;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.api.YiKe;
import com.telderex.statistics.EventBuilder;
import com.telderex.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one game session. The forwarding methods null-check mYiKe, except
 * setSuspendTimeout, restartGame, captureFrame and setRenderTarget, which need startPlay to have
 * created the instance first.
 */
public class GamePresenter implements GameContract.Presenter {

    private static final String TAG = "GamePresenter";

    private GameContract.View mView;
    private GameDataSource mModel;
    private Context mContext;
    private YiKe mYiKe;
    /**
     * Read only by startPlay to decide whether to show the loading view. It is set true again when
     * onConfigurationChanged reloads the session after a large resize.
     */
    private boolean mIsFirstStart;
    private MicroMessenger mMicroMessenger;
    private YiKeMessageListener mMicroMessageListener;
    /**
     * Set by destroy and cleared by start. While true, onStatus returns right after dispatching,
     * and setSuspendTimeout does nothing.
     */
    private boolean mIsDestroyed;
    private LoadingPercentUtil mLoadingPercent;
    /**
     * Set by showStartTips when two-step install is supported and a download or install already
     * exists. It makes status 2582 pass mode 3 to showDownloadComplete instead of the tips'
     * playDownloaded value.
     */
    private boolean mIsStartDownloadTips;
    private AppUserProfile mAppUserProfile;
    private VersionUpgradeManager mVersionUpgradeManager;
    private ForceUpgradeDialog mForceUpgradeDialog;
    //是否启动游戏
    private boolean mIsGameStarted;
    /**
     * Window height and width from the last baseline, taken at status 2001 and at the end of each
     * onConfigurationChanged. onConfigurationChanged compares the new area against this to decide
     * whether to rebuild the session.
     */
    private int mDisplayHeight;
    private int mDisplayWidth;
    private NetworkObserver mNetworkObserver;

    /**
     * Every status is first forwarded to MicroEventDispatcher, even after destroy. Only then does
     * the mIsDestroyed check decide whether the local handling below runs.
     */
    private OnStatusListener mOnStatusListener = new OnStatusListener() {
        @Override
        public void onStatus(int statusCode, int reportCode, boolean bExit, Bundle extras) {
            MicroEventDispatcher.instance().dispatchGameStatus(statusCode, extras);
            if (mIsDestroyed) {
                Log.e(TAG, "Destroyed!!! onStatus: statusCode = " + statusCode
                        + ", reportCode = " + reportCode + ", bExit= " + bExit + ", extras = " + BundleUtil.toPrintBundle(extras));
                return;
            }
            LogUtil.d(TAG, "OnStatusListener: statusCode = " + statusCode + ", reportCode = " + reportCode + ", bExit= " + bExit + ", extras = " + BundleUtil.toPrintBundle(extras));
            switch (statusCode) {
                case 2001:
                    // Records the window size as the baseline that onConfigurationChanged compares
                    // against.
                    initWH();
                    break;
                case 2040:
                    // From here on, an exit in the default branch shows a quit alert instead of a
                    // start failure.
                    mIsGameStarted = true;
                    mLoadingPercent.enter();
                    if (mYiKe != null) {
                        //游戏截图
                        mYiKe.captureFrame(new TaskCallback<Bitmap>() {
                            @Override
                            public void onResult(int code, Bitmap bitmap) {
                                // Stores the captured frame in AppUserProfile as the current
                                // snapshot.
                                mAppUserProfile.updateCurrentSnapshot(bitmap);
                            }
                        });
                        mYiKe.stopQueueDownload();
                    }
                    MultiStateManager.getInstance().state_Finish(null, null);
                    TipsType tipsType = mModel.getTipsType();
                    if (tipsType != null && tipsType.isShowQueueDownload()) {
                        mView.hideQueueDownload();
                    }
                    // "game_state" is "1" after status 2002 and "2" after status 2016. If either
                    // was left pending and the SDK is not already downloading, the download is
                    // restarted. The key is then reset to "0", so the restart happens once per
                    // pending state.
                    String gameState = SPUtils.getInstance().getString("game_state");
                    boolean isDownloading = gameState.equals(String.valueOf(1));
                    boolean isQueueing = gameState.equals(String.valueOf(2));
                    if ((isDownloading || isQueueing)) {
                        if (mYiKe != null && !mYiKe.isDownloading()) {
                            downloadStart();
                        }
                    }
                    //重置
                    SPUtils.getInstance().put("game_state", String.valueOf(0));
                    break;
                case 2095:
                    mView.hideGameStatus();
                    break;
                case 2007:
                case 2009:
                case 2022:
                    // These three codes read their text from extras, so extras must be non-null.
                    // When the text is empty, a fixed message is chosen by status code before the
                    // restart dialog opens.
                    String message = extras.getString("message");
                    if (TextUtils.isEmpty(message)) {
                        if (statusCode == 2022) {
                            message = "串流超时";
                        } else if (statusCode == 2007) {
                            message = "后台结束串流";
                        } else if (statusCode == 2009) {
                            message = "被踢下线";
                        }
                    }
                    mView.showRestartAppDialog(message);
                    break;
                case 2016:
                    // Checks three cases in order: installed package, then a finished download
                    // (download_state 1), then maintenance. A missing TipsType falls back to
                    // playDownloaded 1, install 1 and changeMin 0.
                    boolean downloaded = SPUtils.getInstance().getInt("download_state") == 1;
                    if (ApkUtils.isApkInstalled(mContext, mModel.getGamePackageName())) {
                        mView.showInstalled(mModel.getGamePackageName());
                    } else if (downloaded) {
                        TipsType type = mModel.getTipsType();
                        int playDownloaded = type == null ? 1 : type.getPlayDownloaded();
                        int install = type == null ? 1 : type.getInstall();
                        int changeMin = type == null ? 0 : type.getChangeMin();
                        // In one-step or tinker install mode the resource-complete view replaces
                        // the APK download dialog.
                        if (YiKeConfig.isOneOrTinkerInstall()) {
                            mView.showResComplete();
                        } else {
                            mView.showDownloadComplete(SPUtils.getInstance().getString("download_path"), playDownloaded, install, changeMin);
                        }
                    } else {
                        //游戏维护中
                        mView.showGameMaintaining();
                    }
                    // Marks the queue as pending, so a later 2040 restarts the download if the SDK
                    // is idle.
                    SPUtils.getInstance().put("game_state", String.valueOf(2));
                    break;
                case 2008:
                    // Missing keys default to 0. For example, rank 3 and total 20 are formatted
                    // into the queue string resource, and that same text also goes to the
                    // queue-download view when the tips ask for it.
                    int length = extras.getInt("rank", 0);
                    int total = extras.getInt("total", 0);
                    //预计等待时间
                    int ewtime = extras.getInt("ewtime", 0);
                    String text = mContext.getResources().getString(R.string.yike_queue_status, length, total);
                    mView.updateLoadingStatus(text);
                    mView.showQueueing();
                    TipsType tipsType1 = mModel.getTipsType();
                    if (tipsType1 != null && tipsType1.isShowQueueDownload()) {
                        mView.showQueueDownload(text);
                    }
                    break;
                case 2010:
                    mView.showLeftTimeAlert();
                    break;
                case 2011:
                    // Releases the SDK proxy and destroys the presenter before the alert is shown,
                    // so any statuses that follow are ignored.
                    YiKeProxyManager.realYiKeRelease();
                    destroy();
                    mView.showQuitAlert(mContext.getString(R.string.yike_alert_no_left_time_quit));
                    break;
                case 2006:
                    mView.showIdleAlert();
                    break;
                case 2012:
                    // Same teardown as 2011, followed by the idle-timeout view.
                    YiKeProxyManager.realYiKeRelease();
                    destroy();
                    mView.showIdleTimeout();
                    break;
                case 2002:
                    if (mYiKe != null) {
                        // Begins queue download and records "game_state" as "1", so that 2040 can
                        // resume the download if it is still pending.
                        mYiKe.startQueueDownload();
                    }
                    SPUtils.getInstance().put("game_state", String.valueOf(1));
                    mLoadingPercent.start();
                    // A null feature config selects the cloud variant of the loading text. The
                    // same choice is made for the disconnect, resume and hardware alerts below.
                    mView.updateLoadingStatus((mModel.getFeatureConfig() != null && mModel.getFeatureConfig().isHideCloudContent()) ? mContext.getString(R.string.yike_loading_text_loadgame) : mContext.getString(R.string.yike_cloud_loading_text_loadgame));
                    break;
                case 2003:
                    mLoadingPercent.start();
                    mView.updateLoadingStatus((mModel.getFeatureConfig() != null && mModel.getFeatureConfig().isHideCloudContent()) ? mContext.getString(R.string.yike_loading_text_loadgame) : mContext.getString(R.string.yike_cloud_loading_text_loadgame));
                    break;
                case 2004:
                    mLoadingPercent.start();
                    break;
                case 2052:
                    mView.showGameStatus(mContext.getString((mModel.getFeatureConfig() != null && mModel.getFeatureConfig().isHideCloudContent()) ? R.string.yike_game_status_disconnect : R.string.yike_cloud_game_status_disconnect));
                    break;
                case 2053:
                    mView.showGameStatus(mContext.getString((mModel.getFeatureConfig() != null && mModel.getFeatureConfig().isHideCloudContent()) ? R.string.yike_game_status_resume : R.string.yike_cloud_game_status_resume));
                    break;
                case 2588:
                    if ((mModel.getFeatureConfig() != null && mModel.getFeatureConfig().isHideCloudContent())) {
                        mView.showQuitAlert(mContext.getString(R.string.yike_alert_init_hardware_weak));
                    } else {
                        mView.showQuitAlert(mContext.getString(R.string.yike_alert_init_hardware_weak_cloud));
                    }
                    break;
                //横竖屏切换
                case 2054:
                    int rotation = extras.getInt("rotation", 0);
                    mView.screenRotate(rotation);
                    break;
                case 2583:
                    // Each progress report resets download_state to 0. The float is truncated for
                    // gData, so 42.7 is stored as 42.
                    float progress = extras.getFloat("progress_float", 0.0f);
                    mView.showDownloadProgress(progress, mModel.isShowProgress());
                    SPUtils.getInstance().put("download_state", 0);
                    MicroKitApp.gData().updateDownloadProgress((int) progress);
                    break;
                case 2586:
                    // Same decision as 2016, but the last fallback is the network-unstable view,
                    // and "game_state" is left unchanged.
                    boolean isDownload = SPUtils.getInstance().getInt("download_state") == 1;
                    if (ApkUtils.isApkInstalled(mContext, mModel.getGamePackageName())) {
                        mView.showInstalled(mModel.getGamePackageName());
                    } else if (isDownload) {
                        TipsType type = mModel.getTipsType();
                        int playDownloaded = type == null ? 1 : type.getPlayDownloaded();
                        int install = type == null ? 1 : type.getInstall();
                        int changeMin = type == null ? 0 : type.getChangeMin();
                        if (YiKeConfig.isOneOrTinkerInstall()) {
                            mView.showResComplete();
                        } else {
                            mView.showDownloadComplete(SPUtils.getInstance().getString("download_path"), playDownloaded, install, changeMin);
                        }
                    } else {
                        mView.showNetworkUnstable();
                    }
                    break;
                case 2594:
                    String msg = extras.getString("msg");
                    mView.showDownInfo(msg);
                    break;
                case 2582:
                    String apkPath = extras.getString("apkPath", "");
                    TipsType type = mModel.getTipsType();
                    int playDownloaded = type == null ? 1 : type.getPlayDownloaded();
                    // Mode 3 is used once the start-download tips have been shown. download_state
                    // 1 and the path are persisted so that onBackPressed, showStartTips and
                    // statuses 2016 and 2586 can find the finished APK.
                    int showDownComplete = mIsStartDownloadTips ? 3 : playDownloaded;
                    mView.showDownloadComplete(apkPath, showDownComplete, type == null ? 1 : type.getInstall(), type != null ? type.getChangeMin() : 0);
                    SPUtils.getInstance().put("download_state", 1);
                    SPUtils.getInstance().put("download_path", apkPath);
                    break;
                case 2584:
                    String packageName = extras.getString("packageName", "");
                    // Persisted for showStartTips, which treats an installed game like a finished
                    // download.
                    SPUtils.getInstance().put("install_finished", true);
                    mView.showInstalled(packageName);
                    break;
                case 2585:
                    int failCode = extras.getInt("failCode", 0);
                    boolean isForceFinish = extras.getBoolean("forceFinish", false);
                    //显示容量不足错误
                    if (failCode == 10003) {
                        String displayMsg = null;
                        try {
                            JSONObject storageJson = new JSONObject(extras.getString("message"));
                            long totalStorage = storageJson.optLong("totalStorage");
                            long availableStorage = storageJson.optLong("availableStorage");
                            long contentLength = storageJson.optLong("contentLength");
                            long downloadedLength = storageJson.optLong("downloadedLength");
                            long needLength = storageJson.optLong("needLength");

                            String availableStr = ApkUtils.formatFileSize(availableStorage);
                            String needStr = ApkUtils.formatFileSize(needLength);
                            displayMsg = mContext.getString(R.string.yike_alert_storage_not_enough, availableStr, needStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(displayMsg)) {
                            mView.showStorageNotEnough(displayMsg, isForceFinish);
                        }
                    } else if (failCode == 10007) {
                        // Codes 10007 and 10008 hand the raw extras to the view.
                        mView.onDecompressError(extras);
                    } else if (failCode == 10008) {
                        mView.onPreDecompressWarning(extras);
                    } else {
                        // Any other fail code shows a long toast with the message, if there is
                        // one, and sets the download state to true.
                        String errorMessage = extras.getString("message");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        mView.showDownloadState(true);
                    }
                    break;
                case 2587:
                    //码率
                    int kbps = extras.getInt("kbps");
                    //丢包
                    int lossRate = extras.getInt("lossRate");
                    //ping值(ms)
                    int ping = extras.getInt("rtt");
                    //帧率
                    int fps = extras.getInt("fps");
                    // The bitrate is divided by 8 and then by 1000, so 16000 kbps is shown as 2.0,
                    // that is megabytes per second. gData keeps the raw kbps.
                    mView.showStreamInfo(ping, lossRate, kbps / 8f / 1000, fps);
                    MicroKitApp.gData().updateRTParams(kbps, ping, lossRate);
                    break;
                case 2590:
                    mView.showResComplete();
                    break;
                case 2599:
                    mView.showDownloadPopup();
                    break;
                case 2592:
                    // Both 2592 and 2593 only act while no finished download is recorded. 2592
                    // passes true and 2593 passes false.
                    String downloadState = SPUtils.getInstance().getInt("download_state") == 1 ? "1" : "0";
                    if (downloadState.equals("0")) {
                        mView.showDownloadState(true);
                    }
                    break;
                case 2593:
                    String state2 = SPUtils.getInstance().getInt("download_state") == 1 ? "1" : "0";
                    if (state2.equals("0")) {
                        mView.showDownloadState(false);
                    }
                    break;
                case 2595:
                    mView.showDownloadInfo(extras.getInt("speed_kbps"), extras.getLong("total_size"), extras.getLong("current_size"));
                    break;
                case 2597:
                    int panelState = extras.getInt("state");
                    mView.onFloatPanelRefreshUI(panelState, extras);
                    break;
                case 2598:
                    mView.onFullDownload();
                    break;
                // Handled as a no-op so this code never reaches the default exit handling.
                case 2581:
                    break;
                case 2058:
                    String uuid = extras.getString("uuid", "");
                    String flowId = extras.getString("flowId", "");
                    // Missing keys are stored as empty strings in both SharedPrefs and the user
                    // profile before the view is told about the uuid.
                    SharedPrefs.set("uuid", uuid);
                    SharedPrefs.set("flowId", flowId);
                    mAppUserProfile.setUuidFlowId(uuid, flowId);
                    mView.onUserInfo(uuid);
                    break;
                default:
                    // Unlisted codes only act when bExit is set. The session is torn down, and the
                    // text becomes "message, status-report"; for example, message "x" with 3001
                    // and 5 gives "x, 3001-5".
                    if (bExit) {
                        YiKeProxyManager.realYiKeRelease();
                        destroy();
                        if (!mIsGameStarted) {
                            mView.showStartFail(extras.getString("message") + ", " + statusCode + "-" + reportCode);
                        } else {
                            mView.showQuitAlert(extras.getString("message") + ", " + statusCode + "-" + reportCode);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Type 2 shows a toast suggesting Wi‑Fi and reports "mobile", type 1 reports "wifi", and any
     * other value reports "unavailable" to EventTrack.
     */
    private NetworkObserver.NetworkChangeListener mNetworkChangeListener = new NetworkObserver.NetworkChangeListener() {

        @Override
        public void onNetworkChanged(int availableType) {
            String networkType = "unavailable";
            if (availableType == 2) {
                Toast.makeText(mContext, R.string.yike_network_suggest_wifi, Toast.LENGTH_LONG).show();
                networkType = "mobile";
            } else if (availableType == 1) {
                networkType = "wifi";
            }

            EventTrack.setNetworkType(networkType);
        }
    };

    /**
     * 加载LoadingView进度监控
     */
    private LoadingPercentUtil.PercentListener mPercentListener = new LoadingPercentUtil.PercentListener() {
        @Override
        public void onPercentUpdate(int percent, boolean finished) {
            mView.showLoadingPercent(percent, finished);
        }

        // Stops the timer, swaps the loading view for the render view, then decides which start
        // tips to show.
        @Override
        public void onFinished() {
            // 停止计算时长
            mLoadingPercent.stop();
            // 移除loading
            mView.showRenderView();
            showStartTips();
        }
    };

    /**
     * Each callback acts only while the Activity is still available. In forced-upgrade mode,
     * progress and the finished file go to the dialog; otherwise only the finished file reaches
     * the view.
     */
    private VersionUpgradeManager.UpgradeCallback mVersionUpgradeCallback = new VersionUpgradeManager.UpgradeCallback() {
        @Override
        public void onVersionLatest() {
            // 最新版本
            LogUtil.d(TAG, "UpgradeCallback:onVersionLatest");
        }

        @Override
        public void onVersionReady(String filePath) {
            if (ActivityUtils.isActivityAvailable((Activity) mContext)) {
                LogUtil.d(TAG, "UpgradeCallback:onVersionReady");
                if (mVersionUpgradeManager.isNeedForceUpgrade()) {
                    if (mForceUpgradeDialog != null) {
                        mForceUpgradeDialog.setDownloadFinished(filePath);
                    }
                } else {
                    mView.showVersionUpgrade(filePath);
                }
            }
        }

        @Override
        public void onProgress(int percent) {
            LogUtil.d(TAG, "UpgradeCallback:onProgress=" + percent);
            if (ActivityUtils.isActivityAvailable((Activity) mContext)) {
                LogUtil.d(TAG, "UpgradeCallback:onVersionReady");
                if (mVersionUpgradeManager.isNeedForceUpgrade()) {
                    if (mForceUpgradeDialog != null) {
                        mForceUpgradeDialog.updateProgress(percent);
                    }
                }
            }
        }

        @Override
        public void onFailed(int errorCode) {
            LogUtil.d(TAG, "UpgradeCallback:onFailed=" + errorCode);
        }
    };

    /**
     * Registers itself with the view immediately. init(context) must still be called before start.
     */
    public GamePresenter(GameContract.View view, GameDataSource model, boolean firstStart) {
        mView = view;
        mView.setPresenter(this);
        mModel = model;
        mIsFirstStart = firstStart;
    }

    /**
     * The context is cast to Activity here and in later callbacks, so it must be an Activity.
     * Network observing starts here and stops in destroy.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        mMicroMessenger = MicroMessenger.getInstance();
        mMicroMessageListener = new YiKeMessageListener((Activity) mContext);
        mMicroMessenger.addMessageListener(mMicroMessageListener);

        mLoadingPercent = new LoadingPercentUtil();
        mLoadingPercent.setPercentListener(mPercentListener);
        mAppUserProfile = AppUserProfile.getInstance();
        mVersionUpgradeManager = new VersionUpgradeManager(mContext);
        mNetworkObserver = new NetworkObserver(mContext);
        mNetworkObserver.setNetworkChangeListener(mNetworkChangeListener);
        mNetworkObserver.observe();
    }

    @Override
    public void start() {
        // Clears the destroyed flag so statuses are handled again after a reload. Config loading
        // is asynchronous, and the rest continues in the callback.
        mIsDestroyed = false;
        /*
          加载配置信息
         */
        mModel.loadAppConfig(new GameContract.LoadCallback() {
            @Override
            public void onDataLoaded() {
                //View 已经被销毁
                if (!ActivityUtils.isActivityAvailable((Activity) mContext)) {
                    return;
                }
                AppConfig appConfig = mModel.getAppConfig();
                // With no app config, the alert text follows the persisted "hide_cloud_content"
                // value. An empty value or "true" selects the plain string; "false" selects the
                // cloud string. Error 202 is also reported.
                if (appConfig == null) {
                    String content = SPUtils.getInstance().getString("hide_cloud_content");
                    boolean isHideCloudContent = !TextUtils.isEmpty(content) && !content.equals(String.valueOf(true)) ? false : true;
                    mView.showQuitAlert(isHideCloudContent ? mContext.getString(R.string.yike_alert_init_network_unavailable) : mContext.getString(R.string.yike_alert_init_network_unavailable_cloud));
                    EventTrack.event("app_error", EventBuilder.createErrorReport(202, 0, null));
                } else {
                    // The feature config loads separately and persists its hide flag, so a later
                    // launch without app config can still choose the right alert text.
                    mModel.loadFeatureAndSdkConfig(new GameContract.LoadCallback() {
                        @Override
                        public void onDataLoaded() {
                            if (mModel.getFeatureConfig() != null) {
                                mView.setFeatureConfig(mModel.getFeatureConfig());
                                mView.updateLoadingStatus(mContext.getString(mModel.getFeatureConfig().isHideCloudContent() ? R.string.yike_loading_text_loadgame : R.string.yike_cloud_loading_text_loadgame));
                                SPUtils.getInstance().put("hide_cloud_content", String.valueOf(mModel.getFeatureConfig().isHideCloudContent()));
                            }
                        }
                    });
                    mVersionUpgradeManager.setAppConfig(appConfig);
                    // In the forced branch play never starts. The dialog downloads through
                    // forceStartUpgrade and installs through toUpgradeAPK.
                    if (mVersionUpgradeManager.isNeedForceUpgrade()) {
                        mForceUpgradeDialog = new ForceUpgradeDialog(mContext);
                        mForceUpgradeDialog.setUpgradeAction(new ForceUpgradeDialog.UpgradeAction() {
                            @Override
                            public void onRequestDownload() {
                                mVersionUpgradeManager.forceStartUpgrade((Activity) mContext, mVersionUpgradeCallback);
                            }

                            @Override
                            public void onRequestUpgrade(String apkPath) {
                                VersionUpgradeManager.toUpgradeAPK((Activity) mContext, apkPath);
                            }
                        });
                        mForceUpgradeDialog.show();
                    } else {
                        // When the appointment toggle is on, its URL opens in WebViewActivity and
                        // this Activity finishes instead of starting play.
                        if (appConfig.getAppointment() != null && appConfig.getAppointment().isToggle()) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.setData(Uri.parse(appConfig.getAppointment().getUrl()));
                            intent.putExtra("isTwoBack", true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            startPlay(appConfig);
                        }
                    }
                }
            }
        });
    }

    /**
     * This and the forwarding methods below do nothing until startPlay has created mYiKe.
     */
    @Override
    public void resume() {
        if (mYiKe != null) {
            mYiKe.resume();
        }
    }

    @Override
    public void downloadStart() {
        if (mYiKe != null) {
            mYiKe.startDownload();
        }
    }

    @Override
    public void downloadStop() {
        if (mYiKe != null) {
            mYiKe.pauseDownload();
        }
    }

    @Override
    public void downloadPopupStart() {
        if (mYiKe != null) {
            mYiKe.startPopupDownload();
        }
    }

    @Override
    public void downloadInBackground() {
        if (mYiKe != null) {
            mYiKe.downloadInBackground();
        }
    }

    @Override
    public void setDownloadForeground(boolean isForeground) {

    }

    @Override
    public void setVideoLevel(int level) {
        if (mYiKe != null) {
            mYiKe.setVideoLevel(level);
        }
    }

    @Override
    public void pause() {
        if (mYiKe != null) {
            mYiKe.pause();
        }
    }

    /**
     * Releases the SDK instance, detaches and releases the messenger, stops the loading timer, and
     * stops network observing. onConfigurationChanged re-registers the messenger and observer when
     * it reloads.
     */
    @Override
    public void destroy() {
        Log.d("zero", "GamePresenter destroy");
        mIsDestroyed = true;
        if (mYiKe != null) {
            mYiKe.release();
        }
        if (mMicroMessenger != null) {
            mMicroMessenger.removeMessageListener(mMicroMessageListener);
            mMicroMessenger.release();
        }
        if (mLoadingPercent != null) {
            mLoadingPercent.stop();
        }
        if (mNetworkObserver != null) {
            mNetworkObserver.unObserve();
        }
    }

    private void initWH() {
        // Uses the window's display metrics, which become the baseline for the resize ratio.
        DisplayMetrics dm = ApkUtils.getWindowDisplayMetrics(mContext);
        mDisplayHeight = dm.heightPixels;
        mDisplayWidth = dm.widthPixels;
        LogUtil.d(TAG, "initWH mDisplayHeight: " + mDisplayHeight + " mDisplayWidth: " + mDisplayWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The ratio is always the larger area over the smaller one. For example, 1080x1920 to
        // 1920x1080 gives 1.0, so a rotation keeps the session. 1080x1920 to 1080x960 gives 2.0,
        // above 1.5, so the session is rebuilt. A zero baseline gives Infinity, which is excluded;
        // both areas zero give NaN, which fails the comparison.
        DisplayMetrics dm = ApkUtils.getWindowDisplayMetrics(mContext);
        LogUtil.d(TAG, "onConfigurationChanged:dm=" + dm);
        float radio;
        if (dm.heightPixels * dm.widthPixels > mDisplayHeight * mDisplayWidth) {
            radio = dm.heightPixels * dm.widthPixels * 1f / (mDisplayHeight * mDisplayWidth);
        } else {
            radio = mDisplayHeight * mDisplayWidth * 1f / (dm.heightPixels * dm.widthPixels);
        }
        LogUtil.d(TAG, "rate: " + radio);
        //以设备实际分辨率为标准进行对比
        if (radio > 1.5f && !Float.isInfinite(radio)) {
            //销毁重置
            mView.removeGameView();
            // The game view is removed and the SDK released before destroy, so the restart begins
            // from an empty render target.
            YiKeProxyManager.realYiKeRelease();
            destroy();
            //重新启动初始化
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // After a 200 ms delay, and only if the Activity is still alive, the messenger
                    // listener and network observer are re-attached and start runs again with the
                    // loading view shown.
                    if (ActivityUtils.isActivityAvailable((Activity) mContext)) {
                        mIsFirstStart = true;
                        mMicroMessenger = MicroMessenger.getInstance();
                        mMicroMessenger.addMessageListener(mMicroMessageListener);
                        mNetworkObserver.observe();
                        start();
                    }
                }
            }, 200);
        }
        // The baseline is updated whether or not a reload happened.
        mDisplayHeight = dm.heightPixels;
        mDisplayWidth = dm.widthPixels;
    }

    @Override
    public void setSuspendTimeout(int defaultTimeout) {
        // The same timeout is passed for all three session timeouts. The call is skipped after
        // destroy but needs mYiKe to exist.
        if (mIsDestroyed) {
            return;
        }
        mYiKe.setSessionTimeout(defaultTimeout, defaultTimeout, defaultTimeout);
    }

    @Override
    public void restartGame() {
        mYiKe.restartGame();
    }

    @Override
    public void captureFrame(TaskCallback<Bitmap> callback) {
        mYiKe.captureFrame(callback);
    }

    @Override
    public void setRenderTarget(ViewGroup viewGroup) {
        mYiKe.setRenderTarget(viewGroup);
    }

    @Override
    public void onBackPressed() {
        // Gathers the persisted download flag and path, whether the package is installed, and the
        // package name for the back-guide view.
        boolean isDownload = SPUtils.getInstance().getInt("download_state") == 1;
        boolean isInstalled = ApkUtils.isApkInstalled(mContext, mModel.getGamePackageName());
        String downloadPath = SPUtils.getInstance().getString("download_path");
        String packageName = mModel.getGamePackageName();
        mView.showBackGuide(isDownload, isInstalled, downloadPath, packageName);
    }

    /**
     * Creates the SDK instance through the proxy manager and initialises it asynchronously with
     * the credential bundle. Everything else waits for a successful init result.
     */
    private void startPlay(AppConfig appConfig) {
        final Bundle microAppBundle = createMicroAppInitBundle();
        mYiKe = YiKeProxyManager.createYiKeInstance(mContext);
        mYiKe.init(mContext, microAppBundle, mModel, new InitCallback() {
            @Override
            public void onResult(int code, String desc) {
                if (!ActivityUtils.isActivityAvailable((Activity) mContext)) {
                    return;
                }
                EventTrack.event("wdinit");
                if (code == 0) {
                    //初始化配置
                    mMicroMessenger.init(mContext);
                    Bundle microGameBundle = createGameParams(appConfig);
                    if (mModel.getUserGroup() != null) {
                        microGameBundle.putString("sdkConfigUrl", mModel.getUserGroup().getSdkConfigUrl());
                    }
                    LogUtil.d(TAG, "AppConfig onDataLoaded" + BundleUtil.toPrintBundle(microGameBundle));
                    //开启升级模块
                    mVersionUpgradeManager.startUpgrade(mVersionUpgradeCallback);
                    //获取渲染View
                    mYiKe.setRenderTarget(mView.getGameView());
                    mYiKe.setOnStatusListener(mOnStatusListener);
                    mYiKe.start(GConfig.getGID(), microGameBundle);
                } else {
                    String error;
                    // Code 101 maps to the network-unavailable string. Any other failure shows the
                    // SDK's description. The loading timer is stopped in both cases.
                    if (code == 101) {
                        error = mContext.getString((mModel.getFeatureConfig() != null && mModel.getFeatureConfig().isHideCloudContent()) ? R.string.yike_alert_init_network_unavailable : R.string.yike_alert_init_network_unavailable_cloud);
                    } else {
                        error = desc;
                    }
                    mView.showQuitAlert(error);
                    mLoadingPercent.stop();
                }
            }
        });
        // Runs right after init is requested, before its result arrives, and only on a first start
        // or a reload.
        if (mIsFirstStart) {
            mView.showLoading();
        }
    }

    /**
     * Returns an empty bundle when the config or its GameApk is null. A missing ApkRes skips only
     * the three package keys. Main and patch resource lists are copied into lists of per-item
     * Bundles.
     */
    private Bundle createGameParams(AppConfig appConfig) {
        Bundle microGameBundle = new Bundle();
        //应用信息
        if (appConfig != null && appConfig.getGameApk() != null) {
            GameApk gameApk = appConfig.getGameApk();
            if (gameApk.getApkRes() != null) {
                microGameBundle.putString("gamePackageName", gameApk.getApkRes().getPackageName());
                microGameBundle.putString("gameApkUrl", gameApk.getApkRes().getUrl());
                microGameBundle.putString("gameApkMd5", gameApk.getApkRes().getMd5());
            }
            //游戏方向
            microGameBundle.putString("gameOrientation", appConfig.getOrientation());
            //原生键盘
            microGameBundle.putBoolean("nativeIme", appConfig.isNativeInputEnable());
            //配置文件地址
            microGameBundle.putString("configPath", GConfig.getConfigPath());
            //配置文件内容
            microGameBundle.putString("configContent", GConfig.getConfigContent());
            List<GameApk.MainRes> mainResArrayList = gameApk.getMainResList();
            if (mainResArrayList != null) {
                ArrayList<Bundle> mainResBundleList = new ArrayList<>();
                for (GameApk.MainRes mainRes : mainResArrayList) {
                    Bundle bundle = new Bundle();
                    bundle.putString("game_main_res_url", mainRes.getResUrl());
                    bundle.putString("game_main_res_md5", mainRes.getResMd5());
                    bundle.putLong("game_main_res_size", mainRes.getResSize());
                    bundle.putInt("game_main_res_code", mainRes.getResVersionCode());
                    mainResBundleList.add(bundle);
                }
                microGameBundle.putParcelableArrayList("game_main_res_list", mainResBundleList);
            }
            //patchRes属性
            List<GameApk.PatchRes> patchResArrayList = gameApk.getPatchResList();
            if (patchResArrayList != null) {
                ArrayList<Bundle> patchResBundleList = new ArrayList<>();
                for (GameApk.PatchRes patchRes : patchResArrayList) {
                    Bundle bundle = new Bundle();
                    bundle.putString("game_patch_res_describe", patchRes.getDescribe());
                    bundle.putInt("game_patch_res_operation", patchRes.getOperation());
                    bundle.putString("game_patch_res_url", patchRes.getUrl());
                    bundle.putBoolean("game_patch_res_enable_multi_thread", patchRes.isEnableMultiThread());
                    bundle.putBoolean("game_patch_res_is_pre", patchRes.isPre());
                    patchResBundleList.add(bundle);
                }
                microGameBundle.putParcelableArrayList("game_patch_res_list", patchResBundleList);
            }
        }
        return microGameBundle;
    }

    /**
     * 创建SDK上传bundle
     */
    private Bundle createMicroAppInitBundle() {
        // Fills the required identity and credential keys from GConfig, then optional user and
        // device identifiers.
        Bundle bundle = new Bundle();
        //必要字段
        bundle.putString("gid", GConfig.getGID());
        bundle.putString("appId", GConfig.getAppId());
        bundle.putString("accessKey", GConfig.getAccessKey());
        bundle.putString("accessKeySecret", GConfig.getAccessKeySecret());
        bundle.putString("bizId", GConfig.getBizId());
        //可选字段
        bundle.putString("appUserId", mAppUserProfile.getAppUserId());
        bundle.putString("sdkFlowId", DataCenter.getInstance().getSdkFlowId());
        bundle.putString("udid", GConfig.getUDID());
        bundle.putString("oaid", GConfig.getOAID());
        return bundle;
    }

    /**
     * 网易配置参数
     */
    private Bundle createNeteaseInitBundle() {
        // Builds a bundle of fixed string values for appId, accessKey, accessKeySecret, bizId,
        // uuid and token, with isPhone set true.
        Bundle bundle = new Bundle();
        //必要字段
        bundle.putString("appId", "YOUR_APP_ID");
        bundle.putString("accessKey", "YOUR_ACCESS_KEY");
        bundle.putString("accessKeySecret", "YOUR_ACCESS_KEY_SECRET");
        bundle.putString("bizId", "YOUR_BIZ_ID");
        bundle.putString("uuid", "YOUR_UUID");
        bundle.putString("token", "YOUR_TOKEN");
        bundle.putBoolean("isPhone", true);
        return bundle;
    }

    private void showStartTips() {
        // If neither a finished download nor an install is recorded, the join-download tip is
        // shown at most once. Its flag is persisted, so it never appears again across launches.
        boolean isDownload = SPUtils.getInstance().getInt("download_state") == 1;
        boolean isInstalled = SPUtils.getInstance().getBoolean("install_finished");
        if (!isDownload && !isInstalled) {
            boolean alreadyJoinDownTips = SPUtils.getInstance().getBoolean("already_join_down_tips");
            //仅弹出一次
            if (isJoinDownTips() && !alreadyJoinDownTips) {
                mView.showStartTips();
                //更新标志
                SPUtils.getInstance().put("already_join_down_tips", true);
            }
        } else {
            // When a download or install exists and two-step install is supported, the
            // start-download tips are shown, and status 2582 is switched to mode 3.
            if (YiKeConfig.isSupportTwoInstall()) {
                mIsStartDownloadTips = true;
                String downloadPath = SPUtils.getInstance().getString("download_path");
                String packageName = mModel.getGamePackageName();
                mView.showStartDownloadTips(isInstalled, downloadPath, packageName);
            }
        }
    }

    /**
     * Returns false when the feature config or its TipsType is missing.
     */
    private boolean isJoinDownTips() {
        if (mModel.getFeatureConfig() == null) {
            return false;
        }
        TipsType tipsType = mModel.getFeatureConfig().getTipsType();
        return tipsType != null && tipsType.isJoinDownTips();
    }
}
