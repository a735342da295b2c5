/*
 * Coordinates a main-resource download followed by patch downloads, tracking combined progress,
 * speed and elapsed time for both. fetchPatchList loads each patch operation's file list into
 * mBigTaskMap and sums the sizes into mTotalSize. onPatchTask then runs on the calling thread,
 * recorded as mPatchThread, and starts up to mMaxThreadNum downloaders per operation, parking that
 * thread when all slots are busy or the state is PAUSE. TaskListener callbacks add byte deltas to
 * mUseSize, decrement mDownloadTaskCount, remove finished tasks from mTaskRecord and unpark the
 * patch thread. Pause, resume and stop change mCurrentTaskState and act on the patch downloaders
 * when mTaskRecord exists, otherwise on the single main task.
 */
package com.telderex.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.FastClickUtils;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.SerializableUtil;
import com.ralmevex.common.utils.StringUtils;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.db.DownloadDatabase;
import com.telderex.db.DownloadRecord;
import com.telderex.db.SqliteDownloadDao;
import com.telderex.download.data.IDownloadData;
import com.telderex.download.strategy.IDownloadStrategy;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.GameApk;
import com.telderex.entity.PatchBean;
import com.telderex.entity.WyTxPatchBean;
import com.telderex.mario.MicroListenerManager;
import com.telderex.patch.ConfigPatchSource;
import com.telderex.patch.PatchSource;
import com.telderex.patch.PatchSourceRegistry;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;
import com.telderex.speed.BaseDownloader;
import com.telderex.speed.SpeedListener;
import com.telderex.statistics.EventBuilder;
import com.telderex.utils.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

/**
 * 后台下载和补丁下载 默认主资源和补丁资源串行下载
 */

public abstract class SupportDownloader extends BaseDownloader {
    public static final String TAG = "YIKE.SupportDownloader";

    /**
     * Operation codes key mBigTaskMap, the OPERATION_TYPE bundle entry, the PatchSourceRegistry
     * lookup and, as strings, the SharedPrefs completion flags; only OPERATION_MAIN_RES and
     * OPERATION_WY_TX_PATCH are compared directly in this class.
     */
    public static final int OPERATION_MAIN_RES = 1000;  //主Apk
    public static final int OPERATION_WY_HARRY_PATCH = 1001;
    public static final int OPERATION_WY_TX_PATCH = 1002;
    public static final int OPERATION_WY_CFXF_PATCH = 1003;
    public static final int OPERATION_WY_LGLR_PATCH = 1004;
    public static final String OPERATION_TYPE = "operation_type";
    /**
     * File name under MICRO_DIR where fetchPatchList serializes mGameApk with writeObj.
     */
    public static final String GAME_RES_LIST = "game_res_list";
    public static final String MICRO_DIR = "micro";

    /**
     * Values of mCurrentTaskState; isDownloadRange counts both DOWNLOADING and PAUSE as inside a
     * download.
     */
    public final int PREPARE = 0;
    public final int DOWNLOADING = 1; //下载中
    public final int PAUSE = 3; //按钮 暂停
    public final int CANCEL = 4;

    /**
     * Written by pause, resume and stop and read by the patch thread between parks, so volatile
     * makes each change visible to that loop.
     */
    public volatile int mCurrentTaskState = PREPARE;
    /**
     * Main resource size plus every patch source's total, rebuilt by fetchPatchList; zero disables
     * progress computation.
     */
    public final AtomicLong mTotalSize = new AtomicLong();
    /**
     * Bytes finished across all tasks, fed by per-callback deltas and by patch files that are
     * already complete on disk.
     */
    public final AtomicLong mUseSize = new AtomicLong();
    /**
     * Thread that ran onPatchTask; every unpark in this class targets it.
     */
    public Thread mPatchThread;
    /**
     * Concurrent patch download cap, 10 or 1 per patch resource; it also divides patch task time
     * and multiplies reported patch speed.
     */
    public int mMaxThreadNum = 1;
    /**
     * Files of the current operation still to finish; the patch thread waits until it reaches
     * zero.
     */
    public AtomicInteger mDownloadTaskCount;
    /**
     * Ensures only the first failure stops the work and is reported, until reset clears it.
     */
    public final AtomicBoolean mAtomFailNotice = new AtomicBoolean();
    public final AtomicBoolean mMainResComplete = new AtomicBoolean();
    public long mMainResSize;
    /**
     * Milliseconds counted toward the average speed: finished rows read from the database plus
     * each successful task, patch times divided by mMaxThreadNum.
     */
    public int mTakeTimeMs;
    /**
     * One-shot guards for the start and stop notifications, cleared by reset.
     */
    public AtomicBoolean mAtomStart = new AtomicBoolean();
    public AtomicBoolean mAtomStop = new AtomicBoolean();
    /**
     * Pending patch files per operation; singleOrMultiThreadTask removes each file as it consumes
     * it.
     */
    public HashMap<Integer, List<PatchBean>> mBigTaskMap;
    /**
     * URL to running patch downloader; null until onPatchTask, and whether it is null switches
     * pause, resume, speed and time between patch mode and main-task mode.
     */
    public ConcurrentHashMap<String, Downloader> mTaskRecord;
    /**
     * Maps an operation code to the PatchSource that loads and checks its patches.
     */
    public final PatchSourceRegistry mPatchFactory;

    public SupportDownloader(Context context) {
        super(context);
        mPatchFactory = new PatchSourceRegistry();
    }

    @Override
    public void initDownloadInfo(IDownloadData dataInfo, IDownloadStrategy manualStrategy) {
        super.initDownloadInfo(dataInfo, manualStrategy);

        // The map exists only when patch resources exist, which is also the only case in which
        // fetchPatchList's loop puts into it.
        if (mGameApk != null && mGameApk.getPatchResList() != null && !mGameApk.getPatchResList().isEmpty()) {
            mBigTaskMap = new HashMap<>();
        }
    }

    @Override
    public void onActivityOnResume() {
        super.onActivityOnResume();
        LogUtil.d(TAG, "onActivityOnResume");

        // The flag is cleared before the call so later resumes do not rerun completion; isNew
        // false and isForce true distinguish this path from the download-success path.
        if (YiKeUtil.isGoClear && mMainTask != null) {
            YiKeUtil.isGoClear = false;
            onMainResComplete(mMainTask.getPath(), mMainTask.getMd5(), false, true);
        }
    }

    /**
     * Clears the three one-shot flags so the next start, stop and failure notify again; called by
     * realResume and release.
     */
    public void reset() {

        mAtomFailNotice.set(false);
        mAtomStart.set(false);
        mAtomStop.set(false);
    }

    @Override
    public void start() {
        super.start();
        // false marks an automatic start, subject to the auto-download gating in realStart.
        realStart(false);
    }

    @Override
    public void resume() {
        super.resume();
        LogUtil.d(TAG, "resume");

        // While isTinkerRunning or after isTinkerSuccess, resume only notifies listeners and
        // returns without touching any download.
        if (YiKeUtil.isTinkerRunning) {
            MicroListenerManager.getInstance().onDownloadAction(7, null);
            LogUtil.d(TAG, "resume() Patch Loading");
            return;
        }

        if (YiKeUtil.isTinkerSuccess) {
            MicroListenerManager.getInstance().onPatchSuccess(YiKeConfig.getMicroType());
            LogUtil.d(TAG, "resume() Patch Loading Success");
            return;
        }

        LogUtil.d("DownloadEstimator", "ManualStart");
        // Paired with the ManualStart log; pause sets 2 for the same estimator.
        mDownloadEstimator.manualState = 1;
        realResume();
    }

    @Override
    public void pause() {

        LogUtil.d(TAG, "pause");

        LogUtil.d("DownloadEstimator", "manualPause");
        mDownloadEstimator.manualState = 2;
        realPause();
    }

    public void realPause() {

        // Set before pausing tasks so the patch loop parks on its next pass instead of starting
        // new downloaders.
        mCurrentTaskState = PAUSE;
        if (mTaskRecord != null) {

            for (Downloader downloader : mTaskRecord.values()) {
                if (downloader != null) {
                    downloader.pause();
                }
            }
        } else if (mMainTask != null) {
            mMainTask.pause();
        }

        if (mSpeedAdjuster != null) {
            mSpeedAdjuster.enabled = false;
        }
        // Minutes are truncated by integer division, e.g. 150000 ms / 1000 / 60 gives 2.
        EventTrack.event("download_pause", EventBuilder.createDownloadPause(1, getCurProgress(), (int) (getTakeTimeMs() / 1000 / 60), getAverageSpeedKBps()));
    }

    public void realResume() {

        reset();

        // Before the first preparation a resume acts as a manual start, which cancels the timer
        // and posts the prepare runnable with no delay.
        if (!isPreparedA) {
            realStart(true);
        } else if (!isPreparedB) {
            LogUtil.d(TAG, "isPreparedB : false Nothing");
        } else {

            if (mTaskRecord != null) {

                mCurrentTaskState = DOWNLOADING;
                // No live patch tasks means the patch thread is parked waiting, so waking it lets
                // the loop see DOWNLOADING and continue; unpark on a null thread has no effect.
                if (mTaskRecord.size() == 0) {

                    LockSupport.unpark(mPatchThread);
                } else {

                    for (Downloader downloader : mTaskRecord.values()) {

                        // Only idle downloaders are started, so running ones are not started
                        // twice.
                        if (downloader != null && !downloader.isRunning()) {
                            downloader.start();
                        }
                    }
                }
            } else if (mMainTask != null && !mMainTask.isRunning()) {

                mCurrentTaskState = DOWNLOADING;
                mMainTask.start();
            }
        }

        if (mSpeedAdjuster != null) {
            mSpeedAdjuster.enabled = true;
        }

        EventTrack.event("download_resume");
    }

    public void realStart(boolean isByHand) {

        int delayTime = 0;

        if (isByHand) {
            LogUtil.d(TAG, "Download Now");
            stopTimeTask();
        } else {
            DownloadInfo.AutoDownload autoDownload = getAutoDownload();

            // Applies only to automatic starts that are not manual downloads: both the
            // elapsed-realtime and wall-clock stamps, when non-zero, must be at least naturalMin
            // minutes old, e.g. naturalMin 5 needs 300000 ms; at 120000 ms a new timer is started
            // and nothing runs.
            if (autoDownload != null && autoDownload.getNaturalMin() != 0 && !isManualDownload) {

                int naturalMin = autoDownload.getNaturalMin();
                LogUtil.d(TAG, "naturalMin: " + naturalMin + " minute" );
                long realTime = SystemClock.elapsedRealtime();
                long currentTime = System.currentTimeMillis();

                //在未达到自动开启下载的最少时间不执行开启下载逻辑
                if (mStartElapsedRealtime != 0 && (realTime - mStartElapsedRealtime) < naturalMin * 60 * 1000L) {
                    //不满足开启下载条件，新开计时器
                    LogUtil.d(TAG, "Non conformance ElapsedRealtime ");
                    startTimeTask();
                    return;
                }

                if (mStartCurrentTimeMillis != 0 && (currentTime - mStartCurrentTimeMillis) < naturalMin * 60 * 1000L) {
                    //不满足开启下载条件，新开计时器
                    LogUtil.d(TAG, "Non conformance CurrentTimeMillis ");
                    startTimeTask();
                    return;
                }

                //符合大前提下，则取消该计时器
                stopTimeTask();
            }

            // Reached after the timing gate passes; no config or type 0 turns automatic download
            // off entirely.
            if (autoDownload == null || autoDownload.getType() == 0) {
                LogUtil.d(TAG, "NetConfig Disable Automatic Download");
                return;
            }

            // Seconds to milliseconds with negatives clamped, e.g. waitSec 3 gives a 3000 ms delay
            // and -2 gives 0.
            delayTime = Math.max(0, autoDownload.getWaitSec() * 1000);
            LogUtil.d(TAG, "Download daley : " + delayTime);
        }

        // Any pending post of the prepare runnable is cancelled first so repeated calls leave one
        // scheduled run with the latest delay.
        AppExecutors.mainThread().cancel(getPrepareRunnable());
        AppExecutors.mainThread().execute(getPrepareRunnable(), delayTime);
    }

    @Override
    public void stop() {

        LogUtil.d(TAG, "stop");
        // CANCEL makes the patch loop and its final wait return; tasks are paused rather than
        // cancelled, and the cleared record plus unpark lets the parked thread see that state.
        mCurrentTaskState = CANCEL;
        if (mTaskRecord != null) {

            for (Downloader downloader : mTaskRecord.values()) {
                if (downloader != null) {
                    downloader.pause();
                }
            }

            mTaskRecord.clear();
            LockSupport.unpark(mPatchThread);
        } else if (mMainTask != null) {
            mMainTask.pause();
        }
    }

    public abstract void onPopupDownload();

    @Override
    public void popupDownload() {
        onPopupDownload();
    }

    /**
     * Blocks the calling thread until every patch resource is processed, so it must run off the
     * main thread and after fetchPatchList has filled mBigTaskMap.
     */
    public void onPatchTask() {
        LogUtil.d(TAG, "onPatchTask");
        if (mGameApk == null) return;

        if (mGameApk.getPatchResList() != null && !mGameApk.getPatchResList().isEmpty()) {
            mTaskRecord = new ConcurrentHashMap<>();
            mPatchThread = Thread.currentThread();

            //遍历拿出整包信息
            for (GameApk.PatchRes patchRes : mGameApk.getPatchResList()) {
                // The cap is set for each resource just before its own files are scheduled.
                mMaxThreadNum = patchRes.isEnableMultiThread() ? 10 : 1;
                singleOrMultiThreadTask(patchRes);
            }
        }
    }

    private void singleOrMultiThreadTask(GameApk.PatchRes patchRes) {
        LogUtil.d(TAG, "singleOrMultiThreadTask operation: " + patchRes.getOperation());

        List<PatchBean> patchBeans = mBigTaskMap.get(patchRes.getOperation());
        // An operation with no loaded list, for example because its source was missing, is
        // skipped.
        if (patchBeans == null) return;

        PatchBean patchBean;
        // Starts at the number of files; already-complete files and each onSuccess decrement it.
        mDownloadTaskCount = new AtomicInteger(patchBeans.size());
        LogUtil.d(TAG, "mDownloadTaskCount Total: " + mDownloadTaskCount.get());

        for (Iterator<PatchBean> iterator = patchBeans.iterator(); iterator.hasNext(); ) {
            // A paused loop parks without consuming a file and re-checks state after waking, so
            // nothing is skipped across a pause.
            if (mCurrentTaskState == PAUSE) {
                LogUtil.d(TAG, "Patch Task Pause");
                LockSupport.park();
                continue;
            } else if (mCurrentTaskState == CANCEL) {
                LogUtil.d(TAG, "Patch Task Cancel1");
                return;
            }

            // A free slot exists; the file is removed from the shared list so it is never
            // scheduled twice.
            if (mTaskRecord.size() < mMaxThreadNum) {
                //遍历
                patchBean = iterator.next();
                iterator.remove();

                File file = new File(patchBean.getSavePath());
                // A file whose length already equals the expected size counts as downloaded: its
                // bytes go into mUseSize and no downloader is created.
                if (patchBean.getFileSize() == file.length()) {
                    //大补丁已下载完成时的解压缩处理
                    if (patchRes.getOperation() == OPERATION_WY_TX_PATCH) {
                        WyTxPatchBean wyTxPatchBean = (WyTxPatchBean) patchBean;
                        if (wyTxPatchBean.isBig()) {
                            ConfigPatchSource source = (ConfigPatchSource) mPatchFactory.getSource(OPERATION_WY_TX_PATCH);
                            // A big patch whose small patches fail verification ends this
                            // operation early, so its completion flag is never written.
                            if (!source.verifySmallPatches(wyTxPatchBean.getSavePath(), wyTxPatchBean.getSmallPatchNameList())) {
                                LogUtil.d(TAG, "Contoso big patch解压失败");
                                return;
                            }
                        }
                    }
                    LogUtil.d(TAG, "Current Task Total: " + mDownloadTaskCount.get());
                    mUseSize.addAndGet(patchBean.getFileSize());
                    mDownloadTaskCount.decrementAndGet();
                    continue;
                }

                String resUrl = patchBean.getUrl();
                // The download directory is the save path's parent and the file name its last
                // segment; the same MD5 is passed for both hash arguments.
                String taskFileName = new File(patchBean.getSavePath()).getParent();
                String realFileName = StringUtils.getName(patchBean.getSavePath());

                Downloader task = mDownloaderManager.createDownloader(resUrl, taskFileName, realFileName, patchBean.getFileMd5(), patchBean.getFileMd5(), patchBean.getFileSize());

                //大补丁需要注册回调
                if (patchBean instanceof WyTxPatchBean) {
                    WyTxPatchBean patchInfo = (WyTxPatchBean) patchBean;
                    if (patchInfo.isBig()) {
                        task.setDownloaderAdditionalAction(new BigPatchAction(patchInfo));
                    } else {
                        task.openCheckMd5(true);
                    }
                } else {
                    task.openCheckMd5(true);
                }

                // Tags the downloader with its operation code.
                Bundle bundle = new Bundle();
                bundle.putInt(OPERATION_TYPE, patchRes.getOperation());
                task.setExtend(bundle);

                // Drops existing listeners so only this TaskListener reports for the task.
                task.clearAllListener();
                task.addListener(new TaskListener(resUrl, file.getAbsolutePath(), patchBean.getFileMd5(), patchRes.getOperation()));
                // Recorded before start so onSuccess can remove it and free a slot.
                mTaskRecord.put(resUrl, task);

                task.start();
                LogUtil.d(TAG, "singleOrMultiThreadTask mMaxThreadNum: " + mMaxThreadNum + " resUrl: " + resUrl);
            } else {

                // All slots busy: wait until a success, resume or stop unparks the thread; the
                // loop re-checks the slot count, so an early return from park is harmless.
                LockSupport.park();
                LogUtil.d(TAG, "park Patch Thread");
            }
        }

        if (mDownloadTaskCount != null) {
            LogUtil.d(TAG, "Task End: " + mDownloadTaskCount.get());

            // Waits for in-flight downloads; each success decrements the count and unparks, and
            // CANCEL exits without writing the flag.
            while (mDownloadTaskCount.get() > 0) {

                if (mCurrentTaskState == CANCEL) {
                    LogUtil.d(TAG, "Patch Task Cancel2");
                    return;
                }

                LockSupport.park();
                LogUtil.d(TAG, "Waiting for task : " + mDownloadTaskCount.get());
            }

            // release interrupts the patch thread, so an interrupted run never marks the operation
            // complete.
            if (mPatchThread.isInterrupted()) {

                LogUtil.d(TAG, "PatchThread isInterrupted: true");
            } else {
                PatchSource source = mPatchFactory.getSource(patchRes.getOperation());
                // The flag stored under the operation code is what checkPatchRes later reads; an
                // unsupported result is reported with error code 10014.
                if (source.isSupported(mContext)) {
                    SharedPrefs.putBoolean(String.valueOf(patchRes.getOperation()), true);
                } else {
                    EventTrack.event("convert_fail", EventBuilder.createDownloadFail(10014, "Customer side patch download or verification failed"));
                }
            }
        }
    }

    /**
     * Attached to big TX patch downloads through setDownloaderAdditionalAction.
     */
    public class BigPatchAction implements SpeedListener {

        public final WyTxPatchBean patchBean;

        public BigPatchAction(WyTxPatchBean patchInfo) {
            patchBean = patchInfo;
        }

        /**
         * Runs once the big patch is downloaded: splits it into its small patches.
         */
        public boolean performDownloadAction() {
            // The cast requires the registry to return a ConfigPatchSource for this operation; the
            // verification result is returned as is.
            ConfigPatchSource source = (ConfigPatchSource) mPatchFactory.getSource(OPERATION_WY_TX_PATCH);
            return source.verifySmallPatches(patchBean.getSavePath(), patchBean.getSmallPatchNameList());
        }
    }

    /**
     * One listener per downloader; the main task and each patch file report into the same shared
     * totals.
     */
    public class TaskListener implements Downloader.Listener {
        public final String url;
        public final String savePath;
        public final String md5;
        public final int operation;
        public long lastBytes;
        /**
         * lastBytes holds the totalSize argument from the previous counted callback so only the
         * difference is added to mUseSize.
         */
        public float lastPercent; //上次回调的进度

        public TaskListener(String url, String savePath, String md5, int operation) {
            this.url = url;
            this.savePath = savePath;
            this.md5 = md5;
            this.operation = operation;
        }

        @Override
        public void onStart() {
            // Only the first task to start across all downloads fires the start notification,
            // until reset.
            if (mAtomStart.compareAndSet(false, true)) {
                LogUtil.d(TAG, "onStart");
                MicroListenerManager.getInstance().onDownloadStart();
                EventTrack.event("download_start_success");
            }
        }

        @Override
        public void onProgress(int percent, long totalSize, long currentSize, int speedKBPerSec) {

            // Throttled by antiShake and skipped while mTotalSize is 0 to avoid dividing by zero;
            // skipped callbacks leave lastBytes unchanged, so the next counted delta covers them.
            if (FastClickUtils.antiShake() && mTotalSize.get() != 0) {
                long diff = totalSize - lastBytes;
                lastBytes = totalSize;

                float doneTotal = mUseSize.addAndGet(diff);
                // E.g. mUseSize 50,000,000 of mTotalSize 200,000,000 gives 25.0, rounded to two
                // decimals and capped at 100.
                float progress = doneTotal * 100 / mTotalSize.get();

                float pct = Math.round(progress * 100) / 100f;
                float realProgress = pct > 100 ? 100 : pct;

                LogUtil.d(TAG + ".Progress", "mOperation: " + operation + " mTotalSize=" + mTotalSize + " mUseSize=" + mUseSize + " progress=" + progress);

                // Listeners hear only when the rounded percentage changes, and receive the integer
                // getCurProgress value.
                if (lastPercent != realProgress) {

                    reportProgress(getCurProgress());

                    if (operation == OPERATION_MAIN_RES) {
                        MicroListenerManager.getInstance().onDownloadRunning(getCurProgress(), getCurrentSize(), getTotalSize(), speedKBPerSec);
                    } else {
                        // Patch speed from one task is scaled by the cap as an estimate for all
                        // parallel tasks, e.g. 200 KB/s with 10 threads reports 2000.
                        MicroListenerManager.getInstance().onDownloadRunning(getCurProgress(), getCurrentSize(), getTotalSize(), speedKBPerSec * mMaxThreadNum);
                    }

                    lastPercent = realProgress;
                }
            } else if (percent == 100) {
                long totalSizeTask = totalSize - lastBytes;
                lastBytes = totalSize;
                mUseSize.addAndGet(totalSizeTask);
            }
        }

        @Override
        public void onSuccess(long totalTime) {
            long singleTaskTime;
            // Main resource completion hands off to onMainResComplete with isNew true and isForce
            // false.
            if (operation == OPERATION_MAIN_RES) {
                onMainResComplete(savePath, md5, true, false);
                singleTaskTime = totalTime;
            } else { //补丁多线程下载, 耗时按线程数均摊

                if (mDownloadTaskCount != null) {
                    mDownloadTaskCount.decrementAndGet();
                }

                if (mTaskRecord != null) {

                    mTaskRecord.remove(url);
                    // When paused or cancelled the patch thread stays parked; resume or stop wakes
                    // it instead.
                    if (mCurrentTaskState == DOWNLOADING) {

                        LockSupport.unpark(mPatchThread);
                        LogUtil.d(TAG, "unpark Patch Thread: " + mDownloadTaskCount.get());
                    }
                }

                // Parallel patch time is shared by the cap, e.g. 60000 ms with 10 threads adds
                // 6000.
                singleTaskTime = totalTime / mMaxThreadNum;
            }

            mTakeTimeMs += singleTaskTime;
            LogUtil.d(TAG + ".onSuccess", "operation: " + operation + " path: " + savePath + " md5: " + md5 + " takeTimeMs: " + totalTime + " singleTaskTimeMs: " + singleTaskTime + " takeTimeMs: " + mTakeTimeMs);
        }

        @Override
        public void onPaused() {

            // Reports the stop only once for all tasks, until reset.
            if (mAtomStop.compareAndSet(false, true)) {
                LogUtil.d(TAG, "onPaused");
                MicroListenerManager.getInstance().onDownloadStop();
            }
        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onFailed(int errorCode, String failReason) {

            // Only the first failure acts: stop pauses every remaining patch task, clears the
            // record and wakes the patch thread so it exits, then the failure is reported.
            if (!mAtomFailNotice.compareAndSet(false, true)) {
                return;
            }

            stop();

            MicroListenerManager.getInstance().onDownloadFailed(YiKeConfig.getMicroType(), errorCode, failReason);
            EventTrack.event("convert_fail", EventBuilder.createDownloadFail(errorCode, url + " fail cause : " + failReason));
        }
    }

    /**
     * Persists mGameApk, rebuilds mTotalSize and mBigTaskMap from each patch source, then adds
     * recorded download times to mTakeTimeMs; it must run before onPatchTask.
     */
    public void fetchPatchList() {

        if (mGameApk != null) {

            writeObj(mContext, mGameApk, GAME_RES_LIST);

            // mUseSize restarts at zero and mTotalSize restarts from the main size, so a repeated
            // call does not double count.
            mUseSize.set(0);
            mTotalSize.set(0);
            mTotalSize.addAndGet(mMainResSize);

            if (mGameApk.getPatchResList() != null) {
                for (GameApk.PatchRes patchRes : mGameApk.getPatchResList()) {
                    PatchSource source = mPatchFactory.getSource(patchRes.getOperation());
                    // An operation without a registered source gets no list and is skipped later
                    // by singleOrMultiThreadTask.
                    if (source == null) {
                        LogUtil.d(TAG + ".PreRun", "fetch iPatch error");
                        continue;
                    }

                    List<PatchBean> patchLists = source.loadPatches(mContext, patchRes.getUrl(), patchRes.isPre());
                    String preLog;
                    if (patchLists != null) {
                        mBigTaskMap.put(patchRes.getOperation(), patchLists);

                        long patchTotalSize = source.getTotalSize();
                        mTotalSize.addAndGet(patchTotalSize);
                        preLog = "Operation: " + patchRes.getOperation() + " patchLists: " + patchLists.size() + " patchTotalSize: " + patchTotalSize;
                    } else {
                        preLog = "patch error";
                    }
                    LogUtil.d(TAG + ".PreRun", preLog);

                    // Overwritten on each resource, so the last one's setting is used for the time
                    // estimate below.
                    if (patchRes.isEnableMultiThread()) {
                        mMaxThreadNum = 10;
                    } else {
                        mMaxThreadNum = 1;
                    }
                }
            }

            //计算dif+patch耗时时间
            SQLiteDatabase readDb = DownloadDatabase.getInstance(mContext).helper.getReadableDatabase();

            // Rows come in ascending id order, which the estimate relies on to treat the first row
            // as the main resource.
            Cursor cursor = readDb.query("DownloadBean", SqliteDownloadDao.COLUMNS, null, null, null, null, "id ASC");
            List<DownloadRecord> entityList = new ArrayList<>();

            // The count check ends the loop immediately on an empty table.
            while (cursor.getCount() > 0 && cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                record.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                record.eTag = cursor.getString(cursor.getColumnIndexOrThrow("e_tag"));
                record.totalLength = cursor.getLong(cursor.getColumnIndexOrThrow("total_length"));
                record.takeTimeMs = cursor.getInt(cursor.getColumnIndexOrThrow("take_time"));
                record.finished = cursor.getInt(cursor.getColumnIndexOrThrow("finished"));
                record.data1 = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
                record.data2 = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
                record.data3 = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
                record.data4 = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
                record.data5 = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
                entityList.add(record);
            }

            cursor.close();
            //耗时预估逻辑
            for (int i = 0; i < entityList.size(); i++) {
                DownloadRecord downloadBean = entityList.get(i);
                if (downloadBean.finished == 1) {
                    //为0是主线， 其余为补丁
                    mTakeTimeMs += i == 0 ? downloadBean.takeTimeMs : downloadBean.takeTimeMs / mMaxThreadNum;
                }
            }

            LogUtil.d(TAG + ".PreRun", "Elapsed Time: " + mTakeTimeMs);
        }
    }

    /**
     * Returns true when there is no game info, no patch list or an empty list, and false at the
     * first operation whose completion flag is not set.
     */
    public static boolean checkPatchRes(Context context, GameApk gameApk) {

        if (gameApk != null && gameApk.getPatchResList() != null) {
            boolean isAllComplete = true;
            for (GameApk.PatchRes patchRes : gameApk.getPatchResList()) {
                isAllComplete = SharedPrefs.getBoolean(String.valueOf(patchRes.getOperation()));

                LogUtil.d(TAG, "checkPatchRes Operation: " + patchRes.getOperation() + " " + isAllComplete);
                if (!isAllComplete) {
                    return false;
                }
            }
        }

        return true;
    }

    public int getCurProgress() {

        if (mTotalSize.get() == 0) {
            return 0;
        }

        // Integer percentage truncated down, e.g. 123 of 1000 bytes gives 12.
        int progress = (int) (mUseSize.get() * 100 / mTotalSize.get());

        return progress;
    }

    public boolean isDownloadRange() {

        return mCurrentTaskState == DOWNLOADING || mCurrentTaskState == PAUSE;
    }

    @Override
    public void release() {
        super.release();
        LogUtil.d(TAG, "release");

        // stop sets CANCEL and wakes the patch thread; the interrupt then also keeps it from
        // writing completion flags and makes later parks return at once.
        stop();
        reset();

        if (mPatchThread != null) {

            mPatchThread.interrupt();
        }

        if (mSpeedAdjuster != null) {
            mSpeedAdjuster.release();
        }

        if (mBigTaskMap != null) {
            mBigTaskMap.clear();
        }

        if (mNetworkObserver != null) {
            mNetworkObserver.removeStateChangeListener(mNetStateChangeListener);
        }
    }

    @Override
    public boolean isDownloading() {

        return mCurrentTaskState == DOWNLOADING;
    }

    /**
     * Writes under filesDir/micro, creating the directory when needed; a null context does
     * nothing.
     */
    public static void writeObj(Context context, Object o, String name) {
        if (context == null) {
            return;
        }

        File microDir = new File(context.getFilesDir(), MICRO_DIR);
        if (!microDir.exists()) {
            microDir.mkdirs();
        }

        File file = new File(microDir, name);
        SerializableUtil.out(o, file);
    }

    /**
     * Does not create the directory and returns whatever SerializableUtil.in yields for the file;
     * a null context gives null.
     */
    public static Object readObj(Context context, String name) {
        if (context == null) {
            return null;
        }

        File microDir = new File(context.getFilesDir(), MICRO_DIR);
        File file = new File(microDir, name);

        return SerializableUtil.in(file);
    }

    @Override
    public int getRealSpeedKBps() {
        int realSpeedKBps = 0;

        // In patch mode the live speeds of running downloaders are summed; otherwise the running
        // main task's speed is used.
        if (mTaskRecord != null) {

            for (Downloader downloader : mTaskRecord.values()) {
                if (downloader != null && downloader.isRunning()) {
                    realSpeedKBps += downloader.getRealSpeedKBps();
                }
            }
            LogUtil.d(TAG + ".RealSpeedKBps", "patch real speed: " + realSpeedKBps + "KBps");
        } else if (mMainTask != null && mMainTask.isRunning()) {

            realSpeedKBps = mMainTask.getRealSpeedKBps();
            LogUtil.d(TAG + ".RealSpeedKBps", "main real speed: " + realSpeedKBps + "KBps");
        }

        return realSpeedKBps;
    }

    @Override
    public int getAverageSpeedKBps() {
        int averageSpeedKBps = 0;

        if (mTaskRecord != null && mTakeTimeMs != 0) {
            //B/ms -> KB/s
            averageSpeedKBps = (int) (mUseSize.get() / mTakeTimeMs * 1000 / 1024);
            LogUtil.d(TAG + ".AvgSpeedKBps", "patch average speed: " + averageSpeedKBps + "KBps");
        } else if (mMainTask != null) {

            averageSpeedKBps = mMainTask.getAverageSpeedKBps();
            LogUtil.d(TAG + ".AvgSpeedKBps", "main average speed: " + averageSpeedKBps + "KBps");
        }

        return averageSpeedKBps;
    }

    @Override
    public long getTotalSize() {
        return mTotalSize.get();
    }

    @Override
    public long getCurrentSize() {
        return mUseSize.get();
    }

    @Override
    public long getTakeTimeMs() {

        // Patch mode uses the accumulated time; otherwise the main task's own time.
        if (mTaskRecord != null) {
            return mTakeTimeMs;
        } else if (mMainTask != null) {
            return mMainTask.getTakeTimeMs();
        }

        return 0;
    }

    public void reportSuccess() {

        if (mMainTask != null) {

            // A stored launch count of 0 is reported as 1, and duration is in truncated minutes.
            int count = YiKeProperties.getInt("micro_launch_count");

            EventTrack.event("download_completed",
                    EventBuilder.createDownloadSuccess((int) (mMainTask.getTakeTimeMs() / 1000 / 60),
                            getAverageSpeedKBps(),
                            count == 0 ? 1 : count));
        }
    }

    /**
     * realStart cancels and then posts the value returned here, so returning the same instance
     * each call lets the cancel remove a pending post.
     */
    public abstract Runnable getPrepareRunnable();

    /**
     * Called with isNew true after the main download succeeds and with isNew false and isForce
     * true from onActivityOnResume.
     */
    public abstract void onMainResComplete(String path, String md5, boolean isNew, boolean isForce);
}
