/*
 * Drives the download of a single APK through one main Downloader task obtained from
 * mDownloaderManager, relaying its callbacks to MicroListenerManager for the UI and to EventTrack
 * for statistics. initDownloadInfo builds the task and starts an install detector. start goes
 * through realStart, which either holds off with a timer or posts startTask on the main thread
 * after a configured delay. startTask rebinds the task to the configured URL, checks in the
 * background whether the file is already complete, and then reports success, asks for a popup, or
 * starts the download as the estimator allows. isPreparedA and isPreparedB gate later resumes, and
 * pause, stop, network changes and release act on the same task.
 */
package com.telderex.download;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkLoader;
import com.ralmevex.common.utils.NetworkObserver;
import com.telderex.config.YiKeConfig;
import com.telderex.download.data.IDownloadData;
import com.telderex.download.strategy.IDownloadStrategy;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.GameApk;
import com.telderex.install.ApkInstallDetector;
import com.telderex.mario.MicroListenerManager;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;
import com.telderex.speed.BaseDownloader;
import com.telderex.statistics.EventBuilder;
import com.telderex.utils.SharedPrefs;

public class ApkDownloader extends BaseDownloader {

    /**
     * Set true only when startTask's completion check returns, and cleared by stop; the network
     * listener acts only while it is true, and isDownloading reports it.
     */
    public boolean downloading;

    public ApkDownloader(Context context) {
        super(context);
    }

    @Override
    public void initDownloadInfo(IDownloadData gameData, IDownloadStrategy config) {
        super.initDownloadInfo(gameData, config);

        // Without a non-empty APK URL no task, UI notice or install detector is created, and
        // mMainTask keeps whatever value it had.
        if (mGameApk != null && mGameApk.getApkRes() != null
                && !TextUtils.isEmpty(mGameApk.getApkRes().getUrl())) {

            // 在这里创建主任务
            mMainTask = mDownloaderManager.getOrCreateDownloader(
                    mGameApk.getApkRes().getUrl(),
                    YiKeConfig.getDownloadApkDir(mContext),
                    getApkFileKey(),
                    "yike_apk_id",
                    mGameApk.getApkRes().getMd5());

            // 阻止主任务重复增加Listener
            mMainTask.clearAllListener();
            mMainTask.addListener(downloadListener);

            // 通知UI
            MicroListenerManager.getInstance().onDownloadAction(
                    UIDownloadState.STATE_NO_START, null);

            // 启动安装监测
            ApkInstallDetector d = new ApkInstallDetector(mContext,
                    () -> MicroListenerManager.getInstance().onInstalledApk());
            // Kept in the field so release can stop it; the detector watches the package named in
            // the APK resource and calls onInstalledApk.
            installDetector = d;
            d.start(mGameApk.getApkRes().getPackageName());
        }
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public int getRealSpeedKBps() {
        // Each getter below returns 0 until a main task exists, so callers can poll before
        // initDownloadInfo or startTask has set one.
        return mMainTask == null ? 0 : mMainTask.getRealSpeedKBps();
    }

    @Override
    public long getCurrentSize() {
        return mMainTask != null ? mMainTask.getCurrentSize() : 0;
    }

    @Override
    public long getTotalSize() {
        return  mMainTask != null ? mMainTask.getTotalSize() : 0;
    }

    @Override
    public long getTakeTimeMs() {
        return  mMainTask == null ? 0 : mMainTask.getTakeTimeMs();
    }

    @Override
    public int getAverageSpeedKBps() {
        return mMainTask == null ? 0 : mMainTask.getAverageSpeedKBps();
    }

    @Override
    public NetworkObserver.StateChangeListener createStateChangeListener() {
        return new NetworkObserver.StateChangeListener() {
            @Override
            public void onConnectChange(int netType) {
                LogUtil.d(TAG, "NetworkObserver: netType=" + netType);
                // netType 0 is ignored, as is every change while downloading is false, so a
                // stopped or not yet checked download is never restarted here; netType 2 is passed
                // to the estimator as a mobile network before it decides.
                if (netType != 0 && downloading) {
                    mDownloadEstimator.setIsMobileNetNow(netType == 2);
                    // When the estimator disallows the new network the task pauses and speed
                    // adjustment is switched off; otherwise adjustment restarts with the current
                    // strategy and the task is started and reported again.
                    if (!mDownloadEstimator.isAllowedToDownload()) {
                        LogUtil.d(TAG, "NetworkObserver: PAUSE");
                        if (mMainTask != null) mMainTask.pause();
                        if (mSpeedAdjuster != null) mSpeedAdjuster.enabled = false;
                    } else {
                        LogUtil.d(TAG, "NetworkObserver: START");
                        if (mSpeedAdjuster != null) {
                            mSpeedAdjuster.startAdjustSpeed(getStrategy());
                        }
                        if (mMainTask != null) {
                            mMainTask.start();
                            reportStart();
                        }
                    }
                }
            }
        };
    }

    /**
     * A single shared instance: initDownloadInfo clears all listeners before adding it, and
     * startTask removes it from a task whose URL no longer matches, so callbacks come from the
     * current main task.
     */
    public final Downloader.Listener downloadListener = new Downloader.Listener() {

        @Override
        public void onStart() {
            // 通知UI
            MicroListenerManager.getInstance().onDownloadStart();
            EventTrack.event("download_start_success");
        }

        @Override
        public void onFailed(int errorCode, String message) {
            MicroListenerManager.getInstance().onDownloadFailed(YiKeConfig.getMicroType(), errorCode, message);
            EventTrack.event("convert_fail", EventBuilder.createDownloadFail(errorCode, message));
        }

        @Override
        public void onPaused() {
            MicroListenerManager.getInstance().onDownloadStop();
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onSuccess(long downloadedBytes) {

            // 下载完成
            notifyDownloadSuccess(ApkDownloader.this);

            // A stored launch count of 0 is reported as 1. Time is reported in whole minutes by
            // truncation: 150000 ms gives 150000 / 1000 / 60 = 2.
            int launchCount = YiKeProperties.getInt("micro_launch_count");
            // 统计下载完成
            EventTrack.event("download_completed",
                    EventBuilder.createDownloadSuccess((int) (mMainTask.getTakeTimeMs() / 1000 / 60), mMainTask.getAverageSpeedKBps(), launchCount == 0 ? 1 : launchCount));
        }

        @Override
        public void onProgress(int progress, long downloaded, long total, int speed) {
            // The UI gets the task's own total size and real speed instead of the callback's total
            // and speed arguments; total becomes 0 if no task exists.
            MicroListenerManager.getInstance().onDownloadRunning(progress, downloaded, mMainTask != null ? mMainTask.getTotalSize() : 0, getRealSpeedKBps());
            // 统计百分比下载进度
            ApkDownloader.this.reportProgress(progress);
        }
    };

    public static void notifyDownloadSuccess(ApkDownloader downloader) {
        // The path is the APK directory plus the file key, the same pair the main task is created
        // with, so it names the downloaded file.
        MicroListenerManager.getInstance().onDownloadSuccess(YiKeConfig.getMicroType(),
                YiKeConfig.getDownloadApkDir(downloader.mContext) + "/" + downloader.getApkFileKey());
    }

    public final Runnable startTask = new Runnable() {
        @Override
        public void run() {

            // 先创建任务
            String url = YiKeProperties.getString("apkUrl");
            String md5 = YiKeProperties.getString("apkMd5");
            if (!TextUtils.isEmpty(url)) {
                // When the configured URL differs from the current task's URL, ignoring case, the
                // listener is removed from the old task so it stops feeding the UI; the file key
                // still comes from mGameApk's URL, not from apkUrl.
                if (mMainTask != null && !url.equalsIgnoreCase(mMainTask.getFileUrl())) {
                    mMainTask.removeListener(downloadListener);
                }
                mMainTask = mDownloaderManager.getOrCreateDownloader(url,
                        YiKeConfig.getDownloadApkDir(mContext),
                        getApkFileKey(),
                        "yike_apk_id",
                        md5);

                mMainTask.addListener(downloadListener);
            }

            // Only the first run that has a task goes on to the completion check; later runs only
            // rebind the task and return.
            if (isPreparedA || mMainTask == null) {
                return;
            }
            isPreparedA = true;

            // 检查是否已下载完成
            new NetworkLoader() {
                @Override
                public Object doInBackground() {
                    // Runs in doInBackground and the Boolean result is handled in onResult;
                    // downloading becomes true whether or not the file is complete.
                    return mMainTask.isDownloadFinished();
                }

                @Override
                public void onResult(Object o) {
                    Boolean downloadFinished = (Boolean) o;
                    downloading = true;
                    if (downloadFinished) {
                        notifyDownloadSuccess(ApkDownloader.this);
                    } else {
                        if (mSpeedAdjuster != null) {
                            mSpeedAdjuster.startAdjustSpeed(getStrategy());
                        }
                        mDownloadEstimator.setIsDownloadStarted(true);
                        // A pending popup comes before starting: the UI is asked to show it, and
                        // popupDownload later calls realResume. With neither popup nor permission
                        // nothing starts until resume or an allowed network change.
                        if (mDownloadEstimator.mDownloadPopup) {
                            LogUtil.d(TAG, "onPopup");
                            MicroListenerManager.getInstance().onDownloadAction(UIDownloadState.STATE_POPUP, null);
                        } else if (mDownloadEstimator.isAllowedToDownload()) {
                            LogUtil.d(TAG, "AUTO START ALLOWED");
                            mMainTask.start();
                            reportStart();
                        } else {
                            LogUtil.d(TAG, "AUTO START NOT ALLOWED");
                        }
                    }
                    // Set last, so realResume starts the task directly only after this decision
                    // has been made.
                    isPreparedB = true;
                }
            }.start();
        }
    };

    @Override
    public void start() {
        super.start();
        // false applies the auto-download rules and delay instead of starting at once.
        realStart(false);
    }

    private static final String TAG = "YIKE.ApkDownloader";

    @Override
    public void pause() {
        LogUtil.d(TAG, "pause.");
        // manualState is 2 after pause and 1 after resume.
        mDownloadEstimator.manualState = 2;

        if (mMainTask != null) {
            mMainTask.pause();
        }
        if (mSpeedAdjuster != null) {
            mSpeedAdjuster.enabled = false;
        }
        Downloader task = mMainTask;
        if (task != null) {
            // The first argument is always 1 here; time is again truncated to whole minutes.
            EventTrack.event("download_pause",
                    EventBuilder.createDownloadPause(
                            1,
                            task.getProgress(),
                            (int) (mMainTask.getTakeTimeMs() / 1000 / 60),
                            mMainTask.getAverageSpeedKBps()));
        }
    }

    public final void realStart(boolean now) {
        int delayMs = 0;
        // now=true skips every auto-download rule and posts startTask with no delay.
        if (now) {
            LogUtil.d(TAG, "Download Now");
            stopTimeTask();
            // 现在就下载，没有延时
        } else {
            DownloadInfo.AutoDownload autoDownload = getAutoDownload();
            if (autoDownload != null && autoDownload.getNaturalMin() != 0 && !isManualDownload) {
                int naturalMin = autoDownload.getNaturalMin();
                LogUtil.d(TAG, "naturalMin: " + naturalMin + " minute");
                long currentElapsedRealtime = SystemClock.elapsedRealtime();
                long currentCurrentTimeMillis = System.currentTimeMillis();
                // Auto download waits until naturalMin minutes have passed since the recorded
                // start, checked on both the monotonic clock and the wall clock; a start time of 0
                // skips that check. With naturalMin 5 the limit is 300000 ms, so 120000 ms elapsed
                // starts the timer and returns.
                if (mStartElapsedRealtime != 0 && currentElapsedRealtime - mStartElapsedRealtime < naturalMin * 60 * 1000L) {
                    LogUtil.d(TAG, "Non conformance ElapsedRealtime ");
                    startTimeTask();
                    return;
                }
                if (mStartCurrentTimeMillis != 0 && currentCurrentTimeMillis - mStartCurrentTimeMillis < naturalMin * 60 * 1000L) {
                    LogUtil.d(TAG, "Non conformance CurrentTimeMillis ");
                    startTimeTask();
                    return;
                }
                stopTimeTask();
            }
            // A null config or type 0 disables auto download: startTask is not posted, and only
            // resume or popupDownload starts the download.
            if (autoDownload == null || autoDownload.getType() == 0) {
                LogUtil.d(TAG, "NetConfig Disable Automatic Download");
                return;
            }
            // 自动下载延时时间
            delayMs = Math.max(0, autoDownload.getWaitSec() * 1000);
            // A stored download_state of "1" replaces the configured wait with 3000 ms; otherwise
            // waitSec 10 gives 10000 ms, and a negative wait becomes 0.
            String sState = SharedPrefs.readValue("download_state");
            if (sState.equals("1")) {
                delayMs = 3 * 1000;
            }
            LogUtil.d(TAG, "Download daley : " + delayMs);
        }
        // Cancelling first keeps at most one pending startTask, so a later call replaces an
        // earlier delay instead of adding a second run.
        AppExecutors.mainThread().cancel(startTask);
        AppExecutors.mainThread().execute(startTask, delayMs);
    }

    // 手动启动
    @Override
    public void resume() {
        super.resume();
        mDownloadEstimator.manualState = 1;

        realResume();
    }

    public final void realResume() {
        // Before startTask has passed its gate, resume posts it at once; after the completion
        // check it starts the task directly; while the check is still pending nothing starts here
        // and onResult decides.
        if (!isPreparedA) {
            realStart(true);
        } else if (isPreparedB) {
            if (mMainTask != null) {
                mMainTask.start();
                reportStart();
            }
        }
        if (mSpeedAdjuster != null) {
            // Turns speed adjustment back on after pause or a network pause switched it off.
            mSpeedAdjuster.enabled = true;
        }
        EventTrack.event("download_resume");
    }

    @Override
    public void popupDownload() {
        //此处是弹窗的下载逻辑入口，此时直接下载
        realResume();
    }

    @Override
    public void stop() {
        // Clearing downloading also makes the network listener ignore later changes, so it cannot
        // restart the task.
        downloading = false;
        if (mMainTask != null) {
            mMainTask.pause();
        }
    }

    @Override
    public void release() {
        super.release();
        LogUtil.d(TAG, "release..");
        if (mSpeedAdjuster != null) {
            mSpeedAdjuster.release();
        }
        if (mNetworkObserver != null) {
            mNetworkObserver.removeStateChangeListener(mNetStateChangeListener);
        }
        if (installDetector != null) {
            installDetector.stop();
            installDetector = null;
        }
    }

    public final String getApkFileKey() {
        if (mGameApk != null && mGameApk.getApkRes() != null) {
            // The key is a hash of mGameApk's URL, so one URL always maps to one file name;
            // without APK data it is an empty string.
            return FileUtil.getTextMD5_16(mGameApk.getApkRes().getUrl());
        }
        return "";
    }

    public ApkInstallDetector installDetector;
}
