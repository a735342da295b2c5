/*
 * Shared base for IDownloader implementations: it feeds a DownloadAdjuster with RTC round-trip and
 * loss samples, runs a speed monitor, checks storage and fires one-shot analytics events. The
 * constructor registers a network listener and restores the saved start times and manual-download
 * flag. initDownloadInfo must run before getStrategy, getAutoDownload and setSpeed have anything
 * to act on. loadDownloadStrategy starts speed adjustment; after that reportRtcRtt posts each new
 * RTT to the adjuster's handler thread. fullDownload tears the adjuster down and lifts the speed
 * cap.
 */
package com.telderex.speed;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkObserver;
import com.telderex.config.YiKeConfig;
import com.telderex.download.Downloader;
import com.telderex.download.DownloaderManager;
import com.telderex.download.data.IDownloadData;
import com.telderex.download.strategy.IDownloadStrategy;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.GameApk;
import com.telderex.interfaces.IDownloader;
import com.telderex.mario.MicroListenerManager;
import com.telderex.sdk.EventTrack;
import com.telderex.statistics.DownloadSpeedMonitor;
import com.telderex.statistics.EventBuilder;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.SystemUtils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDownloader implements IDownloader {
    public static final String TAG = "YIKE.BaseDownloader";
    public Context mContext;
    /**
     * Read by isDownloadFinished and getPath, which return false and null while it is unset.
     */
    public Downloader mMainTask;
    public boolean isPreparedA;
    public boolean isPreparedB;
    public GameApk mGameApk;
    public IDownloadStrategy mDownloadStrategy;
    public DownloaderManager mDownloaderManager;
    public DownloadEstimator mDownloadEstimator;
    public NetworkObserver mNetworkObserver;
    public NetworkObserver.StateChangeListener mNetStateChangeListener;
    public AtomicBoolean mDownloadStartReport;
    public long mStartElapsedRealtime;
    public long mStartCurrentTimeMillis;
    public boolean isManualDownload;
    public boolean isInitManualDownloadFlag;
    public DownloadSpeedMonitor mDownloadSpeedMonitor;
    /**
     * Created once in the constructor and never reassigned. fullDownload only releases it, and a
     * later startAdjustSpeed can build a new handler on it.
     */
    public final DownloadAdjuster mSpeedAdjuster;
    public Timer mTimer;
    private int mEventProgressFlag = 0;  //下载进度点上报标记，每种进度只允许上报一次


    public BaseDownloader(Context context) {
        mContext = context;
        // 初始化限速器
        mSpeedAdjuster = new DownloadAdjuster(this, createAdjustEvent());
        mNetworkObserver = NetworkObserver.getInstance(mContext);
        // The listener comes from the subclass through createStateChangeListener, which runs here
        // before any subclass field initializers have run.
        mNetStateChangeListener = createStateChangeListener();
        mNetworkObserver.addStateChangeListener(mNetStateChangeListener);
        mDownloadEstimator = new DownloadEstimator();
        // The estimator's mobile-network flag is set only when the observer currently reports
        // network type 2.
        mDownloadEstimator.setIsMobileNetNow(mNetworkObserver.getNetWorkType() == 2);
        mDownloadStartReport = new AtomicBoolean(false);
        // Start timestamps and the manual-download flag are restored from SharedPrefs, so they
        // carry over between instances; the timestamps default to 0 when never saved.
        mStartElapsedRealtime = SharedPrefs.getLong("start_elapsed_real_time", 0);
        mStartCurrentTimeMillis = SharedPrefs.getLong("start_current_time", 0);
        isManualDownload = SharedPrefs.getBoolean("manual_download");
        mDownloadSpeedMonitor = new DownloadSpeedMonitor(this);
    }

    public abstract NetworkObserver.StateChangeListener createStateChangeListener();

    public DownloadAdjuster.AdjustListener createAdjustEvent() {
        return new DownloadAdjuster.AdjustListener() {

        };
    }

    @Override
    public void initDownloadInfo(IDownloadData downloadInfo, IDownloadStrategy downloadStrategy) {
        mGameApk = downloadInfo.getData();
        mDownloadStrategy = downloadStrategy;

        // 设置是否只允许在wifi下更新下载
        DownloadInfo.AutoDownload autoDownload = getAutoDownload();
        // Without an auto-download config, the estimator keeps its earlier wifi-only and popup
        // flags. Otherwise a value of 1 sets each flag and any other value clears it.
        if (autoDownload != null) {
            boolean isAllowedOnlyWifi = autoDownload.getNetType() == 1;
            LogUtil.d("DownloadEstimator", "setIsAllowedOnlyWifi: " + isAllowedOnlyWifi);
            mDownloadEstimator.mIsAllowedOnlyWifi = isAllowedOnlyWifi;
            boolean downloadPopup = autoDownload.getDownloadPopup() == 1;
            LogUtil.d("DownloadEstimator", "setDownloadPopup: " + downloadPopup);
            mDownloadEstimator.mDownloadPopup = downloadPopup;
        }

        mDownloaderManager = DownloaderManager.get();
    }

    /**
     * Returns true when the second entry of SystemUtils.getStorageInfo, reported as available
     * space, is below decompressSize, and notifies listeners first. A null storage result returns
     * false and reports nothing. The convert flag picks the failure: 10007 with a readable size
     * plus a convert_fail event, or 10008 with a JSON object of available and needed sizes.
     */
    public boolean checkStorageSpace(boolean convert, long decompressSize) {
        LogUtil.d(TAG, "Decompress needSize: " + decompressSize);
        boolean shouldBeAbort = false;
        long[] storageInfo = SystemUtils.getStorageInfo();
        LogUtil.d(TAG, "storageInfo: " + Arrays.toString(storageInfo));
        if (storageInfo != null && storageInfo[1] < decompressSize) {
            shouldBeAbort = true;
            if (convert) {
                String needSize = FileUtil.getFormatStr(decompressSize);
                // If the size cannot be formatted, the listener still receives the fallback text
                // 2GB.
                if (TextUtils.isEmpty(needSize)) {
                    needSize = "2GB";
                }
                // 转盘失败
                MicroListenerManager.getInstance().onDownloadFailed(YiKeConfig.getMicroType(),
                        10007, needSize);
                EventTrack.event("convert_fail", EventBuilder.createDownloadFail(
                        10007,
                        "Insufficient storage space, Space required : "
                                + decompressSize + " Available Space : " + storageInfo[1]));
            } else {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("availableSize", FileUtil.getFormatStr(storageInfo[1]));
                    jo.put("needSize", FileUtil.getFormatStr(decompressSize));
                    MicroListenerManager.getInstance().onDownloadFailed(YiKeConfig.getMicroType(),
                            10008, jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return shouldBeAbort;
    }

    public DownloadStrategy.Strategy getStrategy() {
        return mDownloadStrategy != null ? mDownloadStrategy.getStrategy() : null;
    }

    public DownloadInfo.AutoDownload getAutoDownload() {
        return mDownloadStrategy != null ? mDownloadStrategy.getAutoDownload() : null;
    }

    public void reportStart() {
        // compareAndSet makes download_start fire at most once per instance, even when several
        // threads call this together.
        if (mDownloadStartReport.compareAndSet(false, true)) {
            EventTrack.event("download_start");
        }
    }

    @Override
    public void reportLossRate(int lossRate) {
        // Loss samples go into the adjuster's three-entry recent window, whose maximum it compares
        // against its loss thresholds.
        if (mSpeedAdjuster != null)
            mSpeedAdjuster.recentRttWindow.add(lossRate);
    }

    @Override
    public void reportRtcRtt(int nowRTT, int totalRTT) {
        if (mSpeedAdjuster != null) {
            LogUtil.d("DownloadAdjuster", "reportRtcRtt: nowRTT = " + nowRTT + ", totalRTT = " + totalRTT);
            // 总值有变化时才处理本次RTT
            if (totalRTT != mSpeedAdjuster.totalRtt) {
                // 基础RTT尚未确定时记录RTT样本
                if (mSpeedAdjuster.baseRtt == -1.0F) {
                    // startAdjustSpeed averages these samples through getAvg20 to fix baseRtt.
                    // Once baseRtt is no longer -1, later RTTs only drive the handler.
                    mSpeedAdjuster.rttWindow.add(nowRTT);
                }
                // Storing the total makes a repeated report a no-op; two calls with totalRTT 500
                // post only one message.
                mSpeedAdjuster.totalRtt = totalRTT;
                // Messages are posted only after startAdjustSpeed created the handler; before
                // that, or after the adjuster's release, RTT updates only update totalRtt.
                if (mSpeedAdjuster.adjustHandler != null) {
                    // arg1 carries the RTT that the adjuster compares with multiples of baseRtt,
                    // and 500 is the only message code its handler acts on.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.arg1 = nowRTT;
                    msg.arg2 = totalRTT;
                    mSpeedAdjuster.adjustHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void release() {
        // Only the prepared flags and the speed monitor are reset here; the adjuster, the timer
        // and the network listener are left as they are.
        isPreparedA = false;
        isPreparedB = false;
        if (mDownloadSpeedMonitor != null) {
            mDownloadSpeedMonitor.release();
        }
    }

    @Override
    public boolean isDownloadFinished() {
        return mMainTask != null && mMainTask.isDownloadFinished();
    }

    @Override
    public String getPath() {
        return mMainTask != null ? mMainTask.getPath() : null;
    }

    @Override
    public void start() {
        if (mDownloadSpeedMonitor != null) {
            mDownloadSpeedMonitor.start();
        }
    }

    @Override
    public void resume() {
        // This flag is per instance and is not read back from SharedPrefs. Each new downloader
        // therefore writes manual_download=true on its first resume, while isManualDownload,
        // loaded in the constructor, reflects earlier runs.
        if (!isInitManualDownloadFlag) {
            // 手动下载标记
            isInitManualDownloadFlag = true;
            SharedPrefs.putBoolean("manual_download", true);
        }
        // 开始下载速度监控
        if (mDownloadSpeedMonitor != null) {
            mDownloadSpeedMonitor.start();
        }
    }

    /**
     * Releasing the adjuster quits its handler thread and disables it, so later RTT reports cannot
     * lower the unlimited speed again.
     */
    @Override
    public void fullDownload() {
        // 释放限速器
        mSpeedAdjuster.release();
        // 设置为全速
        DownloaderManager.get().setMaxSpeed(-1);
        // resume also marks the download as manual and starts the speed monitor. The cap above
        // goes through DownloaderManager.get() rather than mDownloaderManager, so it applies even
        // before initDownloadInfo.
        resume();
    }

    @Override
    public void loadDownloadStrategy() {
        // 加载策略开始限速
        if (mSpeedAdjuster != null)
            mSpeedAdjuster.startAdjustSpeed(getStrategy());
    }

    @Override
    public void setSpeed(int speedKbps) {
        // Calls made before initDownloadInfo are dropped, because mDownloaderManager is still
        // null.
        if (mDownloaderManager != null) {
            mDownloaderManager.setMaxSpeed(speedKbps);
        }
    }

    @Override
    public void onActivityOnPause() {
    }

    @Override
    public void onActivityOnResume() {
    }

    /**
     * Runs start() every 300000 ms (five minutes), first after one full period, on the Timer's own
     * thread. A second call while a timer exists does nothing.
     */
    public void startTimeTask() {
        if (mTimer == null) {
            LogUtil.d(TAG, "startTimeTask");
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    start();
                }
            }, 300000, 300000);
        }
    }

    /**
     * Clearing the field after cancel lets startTimeTask schedule a fresh Timer.
     */
    public void stopTimeTask() {
        if (mTimer != null) {
            LogUtil.d(TAG, "stopTimeTask");
            mTimer.cancel();
            mTimer = null;
        }
    }

    //每个进度区间只上报一次
    public void reportProgress(int progress) {
        String eventId;

        // Each band has its own bit (0x0001, 0x0010, 0x0100, 0x1000), and the flags are never
        // cleared, so each band fires at most once per instance. Progress below 20 or at 100
        // reports nothing, and a skipped band is lost: a jump from 15 to 45 reports only
        // download_forty.
        if ((mEventProgressFlag & 0x0001) == 0 && progress >= 20 && progress < 40) {

            mEventProgressFlag |= 0x0001;
            eventId = "download_twenty";
        } else if ((mEventProgressFlag & 0x0010) == 0 && progress >= 40 && progress < 60) {

            mEventProgressFlag |= 0x0010;
            eventId = "download_forty";
        } else if ((mEventProgressFlag & 0x0100) == 0 && progress >= 60 && progress < 80) {

            mEventProgressFlag |= 0x0100;
            eventId = "download_sixty";
        } else if ((mEventProgressFlag & 0x1000) == 0 && progress >= 80 && progress < 100) {

            mEventProgressFlag |= 0x1000;
            eventId = "download_eighty";
        } else {
            return;
        }

        realReportProgress(eventId);
    }

    private void realReportProgress(String eventId) {
        // Take time becomes whole minutes by integer division; 150000 ms gives 2.
        EventTrack.event(eventId, EventBuilder.createDownloadProgress(getAverageSpeedKBps(), (int) (getTakeTimeMs() / 1000 / 60)));
    }
}
