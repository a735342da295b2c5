/*
 * Downloads the patch file for the installed app version and hands it to Tinker once it is
 * complete. initDownloadInfo must run first: it picks the main resource whose version code matches
 * the app and creates mMainTask, and prepareTask does nothing while mMainTask is null. prepareTask
 * checks Tinker's state, then loads the patch list in the background and either completes at once,
 * waits for a popup, auto-starts or waits for the network. Completion runs on the disk IO
 * executor. It applies the patch task, checks storage and the cached resource list, then installs.
 * The network listener resumes or pauses the download as conditions change.
 */
package com.telderex.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkLoader;
import com.ralmevex.common.utils.NetworkObserver;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.download.data.IDownloadData;
import com.telderex.download.strategy.IDownloadStrategy;
import com.telderex.entity.GameApk;
import com.telderex.mario.MicroListenerManager;

import java.io.File;
import java.util.Iterator;

/**
 * Downloads the Tinker patch matching the installed version code and installs it once complete.
 */
public class PatchDownloader extends SupportDownloader {

    /**
     * Returned by getPrepareRunnable. If Tinker is already loading or has succeeded, it only
     * reports that state and returns without starting any download.
     */
    public final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            if (YiKeUtil.isTinkerRunning) {
                MicroListenerManager.getInstance()
                        .onDownloadAction(7, null);
                LogUtil.d("YIKE.PatchDownloader", "start() Patch Loading");
                return;
            }
            if (YiKeUtil.isTinkerSuccess) {
                MicroListenerManager.getInstance().onPatchSuccess(YiKeConfig.getMicroType());
                LogUtil.d("YIKE.PatchDownloader", "start() Patch Loading Success");
                return;
            }
            // isPreparedA is set before the background work starts, so a second run while loading
            // does nothing. mMainTask is null when initDownloadInfo found no matching resource or
            // had no URL or MD5.
            if (!isPreparedA && null != mMainTask) {
                isPreparedA = true;
                new NetworkLoader() {
                    @Override
                    public Object doInBackground() {
                        // Runs off the main thread. The boolean result tells onResult whether the
                        // main file is already fully downloaded.
                        fetchPatchList();
                        return mMainTask.isDownloadFinished();
                    }
                    @Override
                    public void onResult(Object result) {
                        // State 1, the estimator's started flag and speed adjustment are set
                        // before branching, so every outcome below sees the download as started.
                        mCurrentTaskState = 1;
                        mDownloadEstimator.setIsDownloadStarted(true);
                        if (null != mSpeedAdjuster) {
                            mSpeedAdjuster.startAdjustSpeed(getStrategy());
                        }
                        // Branches in priority order. A finished file completes at once and counts
                        // its size as used. A pending popup waits for onPopupDownload. An allowed
                        // estimator starts and reports. Otherwise the network listener decides
                        // later.
                        if ((Boolean) result) {
                            mUseSize.addAndGet(mMainResSize);
                            onMainResComplete(mMainTask.getPath(), mMainTask.getMd5(),
                                    false, false);
                        } else if (mDownloadEstimator.mDownloadPopup) {
                            LogUtil.d("YIKE.PatchDownloader", "onPopup");
                            MicroListenerManager.getInstance()
                                    .onDownloadAction(8, null);
                        } else if (mDownloadEstimator.isAllowedToDownload()) {
                            LogUtil.d("YIKE.PatchDownloader", "AUTO START ALLOWED");
                            mMainTask.start();
                            reportStart();
                        } else {
                            LogUtil.d("YIKE.PatchDownloader", "AUTO START NOT ALLOWED");
                        }
                        // Set after whichever branch ran, marking preparation as finished.
                        isPreparedB = true;
                    }
                }.start();
            }
        }
    };

    public PatchDownloader(Context context) {
        super(context);
    }

    @Override
    public Runnable getPrepareRunnable() {
        return prepareTask;
    }

    @Override
    public void onMainResComplete(String resPath, String resMd5, boolean noNetwork, boolean noPatch) {
        // Moved to the disk IO executor because completion reads file sizes and cached objects and
        // installs the patch.
        AppExecutors.diskIO().execute(() -> completeMainRes(noPatch, resPath, noNetwork));
    }

    private void completeMainRes(boolean noPatch, String resPath, boolean noNetwork) {
        // Guards against running twice. The flag is reset only at the end of the full path; each
        // early return below leaves it true.
        if (mMainResComplete.get()) {
            LogUtil.d("YIKE.PatchDownloader", "onMainResComplete() The Running");
            return;
        }
        mMainResComplete.set(true);
        if (mContext == null) return;
        GameApk cached;
        // When noPatch is true, the patch task and success report are skipped. Otherwise
        // mAtomFailNotice, checked after onPatchTask, aborts before any install.
        if (!noPatch) {
            onPatchTask();
            if (mAtomFailNotice.get()) {
                LogUtil.d("YIKE.PatchDownloader", "An error occurred in the patch");
                return;
            }
            reportSuccess();
            MicroListenerManager.getInstance().onDownloadAction(7, null);
        }
        // Determine whether there is enough free storage space
        if (checkStorageSpace(noNetwork, (long) (new File(resPath).length() * 1.3))) {
            LogUtil.d("YIKE.PatchDownloader", "Insufficient storage space");
            return;
        }
        if (null != mPatchThread && mPatchThread.isInterrupted()) {
            LogUtil.d("YIKE.PatchDownloader", "Patch Thread isInterrupted");
            return;
        }
        boolean isLocalGameReady = false;
        // A missing cached list leaves isLocalGameReady false, which leads to the 10009 failure
        // notice rather than an install.
        cached = (GameApk) readObj(mContext, "game_res_list");
        if (null != cached) {
            isLocalGameReady = checkPatchRes(mContext, cached);
        } else {
            LogUtil.d("YIKE.PatchDownloader", "isLocalGameReady Read GameApk fail");
        }
        if (isLocalGameReady) {
            MicroListenerManager.getInstance().onDownloadSuccess(YiKeConfig.getMicroType(), resPath);
            // Success is reported before Tinker receives the file path.
            TinkerInstaller.onReceiveUpgradePatch(mContext, resPath);
        } else {
            MicroListenerManager.getInstance().onDownloadFailed(YiKeConfig.getMicroType(),
                    10009, "Resource Exception");
        }
        // release comes before the flag reset, so a later completion starts from a released state.
        release();
        mMainResComplete.set(false);
    }

    @Override
    public void onPopupDownload() {
        realResume();
    }

    @Override
    public void initDownloadInfo(IDownloadData downloadData, IDownloadStrategy strategy) {
        super.initDownloadInfo(downloadData, strategy);
        // Returning here leaves mMainTask and mCurrentTaskState unchanged.
        if (mContext == null || mGameApk == null || null == mGameApk.getMainResList()) {
            return;
        }
        int versionCode = PackageUtil.getVersionCode(mContext);
        LogUtil.d("YIKE.PatchDownloader", "initDownloadInfo() versionCode=" + versionCode);
        GameApk.MainRes cached = null;
        // Takes the first entry whose version code equals the installed one and ignores later
        // duplicates. For example, installed 105 with entries 104 and 105 selects 105; no match
        // returns with nothing set.
        for (GameApk.MainRes item : mGameApk.getMainResList()) {
            if (item.getResVersionCode() == versionCode) {
                cached = item;
                break;
            }
        }
        if (null == cached) {
            return;
        }
        // The size is recorded even if the URL or MD5 check below fails and no task is created.
        mMainResSize = cached.getResSize();
        String url = cached.getResUrl();
        String md5 = cached.getResMd5();
        // The download goes to dataDir/tinker_temp/temp.apk. The result of mkdirs is not checked.
        File tempFile = new File(mContext.getApplicationInfo().dataDir, "tinker_temp");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        String dstPath = tempFile.getAbsolutePath();
        String fileName = "temp.apk";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
            // Both the URL and the MD5 must be non-empty, otherwise no task is created and the
            // action 0 notice is not sent.
            mMainTask = mDownloaderManager.getOrCreateDownloader(url, dstPath, fileName, md5, md5);
            mMainTask.openCheckMd5(true);
            Bundle extra = new Bundle();
            extra.putInt("operation_type", 1000);
            mMainTask.setExtend(extra);
            // getOrCreateDownloader may return an existing downloader, so old listeners are
            // cleared to keep only this TaskListener.
            mMainTask.clearAllListener();
            TaskListener listener = new TaskListener(url, mMainTask.getPath(), md5, 1000);
            mMainTask.addListener(listener);
            // Stays 0 until prepareTask's onResult sets it to 1.
            mCurrentTaskState = 0;
            MicroListenerManager.getInstance().onDownloadAction(0, null);
            LogUtil.d("YIKE.PatchDownloader", "initDownloadInfo() Ready");
        }
    }

    @Override
    public NetworkObserver.StateChangeListener createStateChangeListener() {
        return netType -> {
            LogUtil.d("YIKE.PatchDownloader", "NetworkObserver: netType=" + netType);
            // Net type 2 is mobile network for the estimator.
            mDownloadEstimator.setIsMobileNetNow(netType == 2);
            // Type 0 is ignored entirely, so no pause happens. Other types act only inside
            // isDownloadRange, resuming when the estimator allows it and pausing otherwise.
            if (netType != 0 && isDownloadRange()) {
                if (mDownloadEstimator.isAllowedToDownload()) {
                    LogUtil.d("YIKE.PatchDownloader", "NetworkObserver: START");
                    if (null != mSpeedAdjuster) {
                        mSpeedAdjuster.startAdjustSpeed(getStrategy());
                    }
                    realResume();
                } else {
                    LogUtil.d("YIKE.PatchDownloader", "NetworkObserver: PAUSE");
                    realPause();
                }
            }
        };
    }

}
