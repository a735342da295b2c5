/*
 * Runs a queue of cloud files through a sequential download pipeline and reports each stage to an
 * app callback on the main thread. After execute passes its checks, checkStatus builds the queue
 * and creates the map file, then waits for the access socket. Each dequeued file is validated and
 * checked for a resumable temp file and free space. A force keep-alive is then requested and the
 * file is recorded in the map file before a DownloadJob fetches it and a MoveFileJob moves it out
 * of the temp folder. Each step is posted through nextStepPost onto one handler thread, so queue,
 * job and observer fields change on that thread. Separate side flows handle querying the server's
 * file list, scanning temp files, pausing into hang-up data and resuming from it.
 */
package com.privilin.hmcp.cloud.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.INetworkEngine;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.VolleyEngine;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.cloud.video.bean.HangUpData;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.cloud.video.bean.KeepAliveResponseValidation;
import com.privilin.hmcp.cloud.video.job.CheckDownloadProgressJob;
import com.privilin.hmcp.cloud.video.job.DownloadJob;
import com.privilin.hmcp.cloud.video.job.DownloadRetryJob;
import com.privilin.hmcp.cloud.video.job.KeepAliveTimerJob;
import com.privilin.hmcp.cloud.video.job.MoveFileJob;
import com.privilin.hmcp.cloud.video.job.QueryTimerJob;
import com.privilin.hmcp.cloud.video.job.ScanFileJob;
import com.privilin.hmcp.cloud.video.job.WebSocketOpenTimerJob;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.cloud.video.observer.KeepAliveObserver;
import com.privilin.hmcp.cloud.video.observer.QueryObserver;
import com.privilin.hmcp.cloud.video.observer.WebSocketOpenObserver;
import com.privilin.hmcp.cloud.video.strategy.DownloadRetryStrategy;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveRetryStrategy;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveWaitStrategy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.volley.Request;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the public task and as the InnerDownloadCallback that its jobs and observers are
 * built with (each job and observer here receives `this`), so results from them come back into the
 * same instance.
 */
public class DownloadTask implements IDownloadTask, InnerDownloadCallback {
    public static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Prefix added to every log line of this class so the download flow's messages can be filtered
     * out of the shared log.
     */
    public static final String FILTER_TAG = "download-file: ";

    private final Context mContext;
    /**
     * Cloud id of the current session; it names the temp folder, goes into every keep-alive
     * request and must match the hang-up data for a paused task to resume.
     */
    private String mCid;
    /**
     * Request helper used for force keep-alive start/stop; execute refuses to start when it is
     * null or its isStopPlay flag is set, and toRequestKeepAlive re-checks the same two conditions
     * before each request.
     */
    private HmcpRequest mHmcpRequest;
    private IWebSocket mWebSocketManager;
    /**
     * Callback of the query in progress, kept in a field so the ws-server wait, the query timer
     * and the observer results can still reach it after internalQueryFiles returns.
     */
    private QueryCallback mQueryCallback;
    /**
     * Starts as a default DownloadConfig and is replaced by setConfig; strategies and jobs are
     * built from whichever config is current at the moment they are created.
     */
    private DownloadConfig mConfig;

    /**
     * Timer and observer for the ws-server socket used by queries; either being non-null makes
     * internalQueryFiles reject a new query with "wait for query result".
     */
    private WebSocketOpenTimerJob mWsServerOpenTimerJob;
    private QueryTimerJob mQueryTimerJob;
    private QueryObserver mQueryObserver;
    /**
     * Open-observer and timeout job pairs: whichever of the pair fires first cancels and releases
     * the other before the waiting runnable is posted.
     */
    private WebSocketOpenObserver mWsServerOpenObserver;
    private WebSocketOpenObserver mAccessOpenObserver;
    private WebSocketOpenTimerJob mAccessOpenTimerJob;

    /**
     * Handler on the main looper, used only by dispatchMainThread to deliver app callbacks.
     */
    private Handler mainHandler;
    /**
     * Handler on the dedicated task thread; every nextStepPost lands here, which serialises the
     * pipeline steps and the timers.
     */
    private DownloadHandler mDownloadHandler;
    private HandlerThread mHandlerThread;

    /**
     * Pending files only: scheduleTask removes the head, after which the file is tracked by
     * mCurrentInnerCloudFile and later by mDownloadJob. Loops that read or clear it lock on the
     * list itself.
     */
    private final ArrayList<InnerCloudFile> mFiles;
    /**
     * Job that performs the HTTP download of one file; its isDownloading result is what most
     * methods use to decide whether a file is actively downloading.
     */
    private DownloadJob mDownloadJob;
    private MoveFileJob mMoveFileJob;
    /**
     * Timeout job armed while waiting for the start-keep-alive result; it carries the file and
     * wait strategy that handleStartKeepAliveOperationMessage reads back.
     */
    private KeepAliveTimerJob mKeepAliveTimerJob;
    private CheckDownloadProgressJob mCheckDownloadProgressJob;
    private KeepAliveObserver mKeepAliveObserver;
    /**
     * Delayed job that restarts a failed download; while it is pending, the file it holds is in
     * neither mFiles nor mDownloadJob.
     */
    private DownloadRetryJob mDownloadRetryJob;
    /**
     * Non-null while a temp-folder scan runs; scanFile answers 1006 instead of starting a second
     * scan.
     */
    private ScanFileJob mScanFileJob;
    private DownloadLifeCycleCallback mCallbackToApp;
    /**
     * Network engine handed to each DownloadJob; initTask creates a new one every time a task
     * starts.
     */
    private INetworkEngine<Request> networkEngine;

    /**
     * Base download URL; startDownloadJob appends the file's cloudPath (with a trailing slash) and
     * the file name to it.
     */
    private String url;
    /**
     * File taken off the queue (or handed back by a retry) that has not yet been given to a
     * DownloadJob; startDownloadJob and the failure paths set it back to null.
     */
    private InnerCloudFile mCurrentInnerCloudFile;
    /**
     * Per-cid temp folder, DOWNLOAD_TEMP_FILE_PATH followed by the cid; temp files and the map
     * file live here.
     */
    private String mTempDownloadPath;
    private String mTempMapFileName;
    /**
     * Folder object for the temp path, listed by checkBreakPoint to find a previous temp file.
     */
    private File defaultDownloadFolder;

    /**
     * Paused state: set by internalHangUp, cleared when continuing or on a cid mismatch; while
     * non-null, retryDownload adds retries to its file list instead of downloading them.
     */
    private HangUpData mHangUpData;
    /**
     * Describes only the latest keep-alive request; it is replaced on each new request and set to
     * null when keep-alive is abandoned, so handleKeepAliveResponse drops answers to older
     * requests.
     */
    private KeepAliveResponseValidation keepAliveResponseValidation;

    /**
     * 文件写入的块大小
     */
    private static final int FILE_WRITE_BUFFER = 6 * 1024;

    /**
     * Token attached to delayed keep-alive retries so internalCancel can remove every pending
     * retry at once with removeMessage.
     */
    private static final String TOKEN_START_KEEP_ALIVE_RETRY = "token_start_keep_alive_retry";
    /**
     * Mode passed to execute; releaseDownload sets it to null, so code that reports after a
     * release copies it first (see onDownloadFinish).
     */
    private DownloadMode mDownloadMode;

    /**
     * WORKING is entered in checkStatus and left through releaseTask, releaseDownload or
     * internalPauseTask; a field that was never set counts as not running.
     */
    public enum DownloadState {
        IDLE,
        WORKING
    }

    private DownloadState mState;

    /**
     * The handler thread is started here, so nextStepPost works from construction on and the null
     * checks on mDownloadHandler elsewhere fail only if the field is cleared.
     */
    public DownloadTask(Context context) {
        mFiles = new ArrayList<>();
        mConfig = new DownloadConfig();
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
        mHandlerThread = new HandlerThread("download-task-thread");
        mHandlerThread.start();
        mDownloadHandler = new DownloadHandler(mHandlerThread.getLooper());
    }

    /**
     * Checks run in this order: request helper present, playback not stopped, cid set, url set.
     * Each failure is posted so onDownloadFail(int, String) runs on the handler thread, releases
     * the task and reports onFail. When all checks pass, checkStatus runs on the caller's thread.
     */
    @Override
    public void execute(List<CloudFile> files, DownloadMode mode, DownloadLifeCycleCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "download task execute...");
        mCallbackToApp = callback;
        mDownloadMode = mode;

        if (mHmcpRequest == null) {
            String msg = "The download task fail, cause mHmcpRequest is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failNotInService());
            return;
        }

        if (mHmcpRequest.isStopPlay) {
            String msg = "The download task fail, cause mHmcpRequest.isStopPlay is true";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failStopPlaying());
            return;
        }

        if (TextUtils.isEmpty(mCid)) {
            String msg = "The download task fail, cause cid is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failCidNull());
            return;
        }

        if (TextUtils.isEmpty(url)) {
            String msg = "The download task fail, download url is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failUrlNull());
            return;
        }

        checkStatus(files);
    }

    /**
     * Both this and failStopPlaying report code 1001 with the same message, so the app cannot tell
     * a missing request helper from stopped playback.
     */
    private void failNotInService() {
        onDownloadFail(1001, "Not in service");
    }

    private void failStopPlaying() {
        onDownloadFail(1001, "Not in service");
    }

    /**
     * Cid and url failures share code 1002 and differ only by message.
     */
    private void failCidNull() {
        onDownloadFail(1002, "cid is null");
    }

    private void failUrlNull() {
        onDownloadFail(1002, "download url is null");
    }

    /**
     * A null file means cancel everything through cancelTask; otherwise only the named file is
     * cancelled. Both run on the handler thread and report on the main thread.
     */
    @Override
    public void cancelDownload(CloudFile file, CancelCallback callback) {
        if (mDownloadHandler == null) {
            if (callback != null) {
                callback.onCancelFail(file, 1001, "The download task is not ready");
            }
            return;
        }
        //cancel all
        if (file == null) {
            nextStepPost(() -> cancelTaskNow(callback));
            return;
        }
        //cancel file
        nextStepPost(() -> cancelSpecificFile(file, callback));
    }

    private void cancelTaskNow(CancelCallback callback) {
        cancelTask(callback);
    }

    private void cancelSpecificFile(CloudFile file, CancelCallback callback) {
        internalCancel(file, callback);
    }

    /**
     * When the handler is missing, the callback is called directly on the caller's thread;
     * otherwise the list is built on the handler thread and delivered on the main thread.
     */
    @Override
    public void getWorkingFiles(CloudOperation operation, WorkingFileCallback callback) {
        if (mDownloadHandler == null) {
            String msg = "DownloadHandler is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            callback.onWorkingFail(1001, "The download task is not ready");
            return;
        }
        nextStepPost(() -> dispatchWorkingFiles(callback));
    }

    /**
     * Builds the snapshot on the handler thread, where the download fields are changed, and hands
     * only the finished list to the main thread.
     */
    private void dispatchWorkingFiles(WorkingFileCallback callback) {
        List<CloudFile> files = internalWorkingFiles();
        dispatchMainThread(() -> {
            if (callback == null) {
                return;
            }
            callback.onWorking(files);
        });
    }

    /**
     * A null callback returns silently. The running check is made here and again in
     * internalUpdateFiles, because the task may stop between this call and the posted step.
     */
    @Override
    public void updateFiles(CloudOperation operation, List<CloudFile> fileList,
                            UpdateCallback callback) {
        if (callback == null) {
            LogUtils.d(TAG, FILTER_TAG + " update files callback is null");
            return;
        }
        //download task is not running
        if (!isRunning()) {
            String msg = "download task is not running";
            LogUtils.d(TAG, FILTER_TAG + msg);
            callback.onUpdateFail(1001, "The download task is not ready");
            return;
        }
        nextStepPost(() -> updateFilesNow(fileList, callback));
    }

    private void updateFilesNow(List fileList, UpdateCallback callback) {
        internalUpdateFiles(fileList, callback);
    }

    private void queryFilesNow(QueryCallback callback) {
        internalQueryFiles(callback);
    }

    /**
     * There is no readiness check here; internalQueryFiles answers missing socket or busy states
     * itself.
     */
    @Override
    public void queryFiles(QueryCallback callback) {
        nextStepPost(() -> queryFilesNow(callback));
    }

    /**
     * The scan job is created on the caller's thread; only its execution is posted to the handler.
     */
    @Override
    public void scanFile(String cid, SearchCallback callback) {
        if (mDownloadHandler == null) {
            String msg = "Scan file fail cause: the task is not ready";
            LogUtils.d(TAG, FILTER_TAG + " " + msg);

            if (callback != null) {
                callback.onSearchFail(1001, msg);
            }
            return;
        }
        if (mScanFileJob != null) {
            String msg = "Scan file task is running";
            LogUtils.d(TAG, FILTER_TAG + " " + msg);
            if (callback != null) {
                callback.onSearchFail(1006, msg);
            }
            return;
        }
        startScanFileJob(cid, callback);
    }

    /**
     * Does nothing unless a DownloadJob is actively downloading. In that case it records the
     * timeout and fails that one file with 1006, which deletes its temp data and moves on to the
     * next file.
     */
    @Override
    public void keepAliveTimeUp() {
        if (mDownloadHandler == null) {
            String msg = "The task is not ready";
            LogUtils.d(TAG, FILTER_TAG + " " + msg);
            return;
        }
        if (mDownloadJob == null || !mDownloadJob.isDownloading()) {
            String msg = "No file is downloading";
            LogUtils.d(TAG, FILTER_TAG + " " + msg);
            return;
        }
        final InnerCloudFile innerCloudFile = mDownloadJob.getFile();
        String msg = "Cancel " + innerCloudFile.cloudFile.getName() + " download cause: Keep alive is time out";
        LogUtils.d(TAG, FILTER_TAG + " " + msg);
        CountlyUtil.recordEvent("12630", msg + "; " + innerCloudFile.cloudFile);
        nextStepPost(() -> failDownloadTimeUp(innerCloudFile));
    }

    private void failDownloadTimeUp(InnerCloudFile innerCloudFile) {
        onDownloadFail(innerCloudFile, 1006, "Download time is use up");
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setCid(String cid) {
        mCid = cid;
    }

    @Override
    public void setConfig(DownloadConfig config) {
        mConfig = config;
        LogUtils.d(TAG, FILTER_TAG + "config: " + config);
    }

    @Override
    public void setHmcpRequest(HmcpRequest hmcpRequest) {
        mHmcpRequest = hmcpRequest;
    }

    @Override
    public void setWebSocketManager(IWebSocket webSocketManager) {
        mWebSocketManager = webSocketManager;
    }

    /**
     * True only while mState is WORKING; before the first execute the field is null and this
     * returns false.
     */
    @Override
    public boolean isRunning() {
        return mState == DownloadState.WORKING;
    }

    /**
     * Ignored when not running; otherwise the pause runs on the handler thread and stores the
     * unfinished files in mHangUpData.
     */
    @Override
    public void pauseTask() {
        if (!isRunning()) {
            return;
        }
        String msg = "hang up task";
        LogUtils.d(TAG, FILTER_TAG + msg);
        nextStepPost(() -> internalHangUp());
    }

    /**
     * Returns true only when a resume step was posted; the same checks run again on the handler
     * thread in internalContinueTask.
     */
    @Override
    public boolean continueTask() {
        LogUtils.d(TAG, FILTER_TAG + "continue task");
        return checkContinueTask();
    }

    /**
     * Runs synchronously so continueTask can return a result. No hang-up data returns false. An
     * empty file list clears the data and returns false. A cid mismatch returns false and also
     * posts a task failure that clears the data.
     */
    private boolean checkContinueTask() {
        if (mHangUpData == null) {
            String msg = "no paused task";
            LogUtils.d(TAG, FILTER_TAG + msg);
            return false;
        }

        if (mHangUpData.mHangUpFiles.isEmpty()) {
            mHangUpData = null;
            String msg = "no file to continue task";
            LogUtils.d(TAG, FILTER_TAG + msg);
            return false;
        }

        if (!TextUtils.equals(mHangUpData.mHangUpCid, mCid)) {
            String msg = "not match cid to continue task";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failHangUpCidMismatch());
            return false;
        }

        nextStepPost(() -> internalContinueTask());
        return true;
    }

    private void failHangUpCidMismatch() {
        mHangUpData = null;
        onDownloadFail(1002, "cid not match for task");
    }

    /**
     * Runs on the handler thread so it reads mHangUpData after any pending pause step has
     * finished.
     */
    @Override
    public void getTransferData(TransferDataCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "transfer data");
        nextStepPost(() -> transferDataNow(callback));
    }

    private void transferDataNow(TransferDataCallback callback) {
        internalTransferData(callback);
    }

    @Override
    public DownloadMode getMode() {
        return mDownloadMode;
    }

    /**
     * True while a paused task is waiting to be continued or transferred.
     */
    @Override
    public boolean checkHangUpData() {
        return mHangUpData != null;
    }

    /**
     * Prepares the per-cid temp folder, replaces the queue with wrapped copies of the given files,
     * and creates a new network engine. It returns false only when the temp path is empty.
     */
    private boolean initTask(List<CloudFile> files) {
        mTempDownloadPath = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH + mCid;
        if (TextUtils.isEmpty(mTempDownloadPath)) {
            final String msg = "create cid folder error: " +
                    (TextUtils.isEmpty(mCid) ? "cid is null" : "folder is null");
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            return false;
        }
        defaultDownloadFolder = new File(mTempDownloadPath);
        if (!defaultDownloadFolder.exists()) {
            defaultDownloadFolder.mkdirs();
        }
        mFiles.clear();
        mFiles.addAll(initFiles(files));
        networkEngine = new VolleyEngine(mContext);
        return true;
    }

    /**
     * If the task is already WORKING, only onDownloading is reported and the given files are not
     * queued. Otherwise the state is set before init. On success, onStart goes to the main thread
     * and the map-file step is posted.
     */
    private void checkStatus(List<CloudFile> files) {
        if (mState == DownloadState.WORKING) {
            LogUtils.d(TAG, FILTER_TAG + "download task is running...");
            onRunning(files);
            return;
        }
        LogUtils.d(TAG, FILTER_TAG + "download task init");
        mState = DownloadState.WORKING;
        boolean initSuccess = initTask(files);
        if (!initSuccess) {
            LogUtils.d(TAG, FILTER_TAG + "task init fail");
            if (mCallbackToApp != null) {
                mCallbackToApp.onFail(mDownloadMode, 1003, "IO exception");
            }
            return;
        }
        // onStart is queued on the main thread before the map file exists, so the app can be told
        // the task started and then get a task failure if the map file cannot be created.
        dispatchMainThread(() -> notifyStart());
        nextStepPost(() -> createMapFile());
    }

    private void notifyStart() {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onStart(mDownloadMode);
    }

    /**
     * Wraps each non-null CloudFile with its own retry strategy and the temp path. The caller's
     * CloudFile objects are changed in place: an empty path becomes DOWNLOAD_DEFAULT_PATH and any
     * other path gets a trailing slash, e.g. "/sdcard/Movies" becomes "/sdcard/Movies/".
     */
    private List<InnerCloudFile> initFiles(List<CloudFile> files) {
        final ArrayList<InnerCloudFile> tmpList = new ArrayList<>();
        for (CloudFile cloudFile : files) {
            if (cloudFile == null) {
                continue;
            }
            final InnerCloudFile innerCloudFile = new InnerCloudFile();
            innerCloudFile.cloudFile = cloudFile;
            innerCloudFile.downloadRetryStrategy = new DownloadRetryStrategy(mConfig);
            if (TextUtils.isEmpty(innerCloudFile.cloudFile.getPath())) {
                innerCloudFile.cloudFile.setPath(InnerCloudFile.DOWNLOAD_DEFAULT_PATH);
            } else {
                String path = innerCloudFile.cloudFile.getPath();
                path = path.endsWith("/") ? path : path + "/";
                innerCloudFile.cloudFile.setPath(path);
            }
            innerCloudFile.tempPath = mTempDownloadPath;
            tmpList.add(innerCloudFile);
        }
        return tmpList;
    }

    /**
     * Used after an internal error: cancels the scan and query jobs, empties the queue and returns
     * to IDLE, but leaves download, keep-alive and retry jobs and the mode as they are.
     */
    private void releaseTask() {
        String msg = "release download task...";
        LogUtils.d(TAG, FILTER_TAG + " " + msg);
        releaseJob();
        mFiles.clear();
        LogUtils.d(TAG, FILTER_TAG + "clear download files");
        mState = DownloadState.IDLE;
    }

    /**
     * Normal end of a run: clears the mode, cancels download, progress, move, keep-alive timer and
     * retry jobs, empties the queue and returns to IDLE. Scan and query jobs are left running.
     */
    private void releaseDownload() {
        String msg = "release download task...";
        LogUtils.d(TAG, FILTER_TAG + " " + msg);
        mDownloadMode = null;
        cancelDownloadJob();
        cancelProgressChecker();
        cancelMoveFileJob();
        cancelKeepAliveTimerJob();
        cancelDownloadRetryJob();
        mFiles.clear();
        LogUtils.d(TAG, FILTER_TAG + "clear download files");
        mState = DownloadState.IDLE;
    }

    private void releaseJob() {
        cancelScanFileJob();
        cancelQueryTimerJob();
    }

    /**
     * Collects every unfinished file: a pending retry, the running download (only if it was
     * actually cancelled) or else the prepared file, and then the queue. Entries are keyed by
     * their toString form, so the retry file and the running or prepared file are not listed
     * twice. HashMap iteration means the returned order does not follow the queue order.
     */
    private ArrayList<CloudFile> internalPauseTask() {
        ArrayList<CloudFile> pauseList = new ArrayList<>();

        // Stopping keep-alive is only requested when a network is connected; the timer job and
        // access-open timer are cancelled either way.
        if (mContext != null && NetworkUtil.isNetworkConnected(mContext)) {
            stopKeepAlive();
        }

        cancelAccessOpenTimerJob();
        cancelKeepAliveTimerJob();

        HashMap<String, CloudFile> tmpFileMap = new HashMap<>();
        //添加retry的文件
        if (mDownloadRetryJob != null) {
            InnerCloudFile retryDownloadFile = mDownloadRetryJob.getFile();
            if (retryDownloadFile != null && retryDownloadFile.cloudFile != null) {
                String fileFingerPrint = retryDownloadFile.cloudFile.toString();
                if (!tmpFileMap.containsKey(fileFingerPrint)) {
                    tmpFileMap.put(fileFingerPrint, retryDownloadFile.cloudFile);
                }
            }
            cancelDownloadRetryJob();
        }

        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            CloudFile runningFile = mDownloadJob.getFile().cloudFile;
            boolean cancel = cancelDownloadingFile(runningFile);
            if (cancel) {
                String fileFingerPrint = runningFile.toString();
                if (!tmpFileMap.containsKey(fileFingerPrint)) {
                    tmpFileMap.put(fileFingerPrint, runningFile);
                }
            }
        } else if (mCurrentInnerCloudFile != null) {
            String fileFingerPrint = mCurrentInnerCloudFile.cloudFile.toString();
            if (!tmpFileMap.containsKey(fileFingerPrint)) {
                tmpFileMap.put(fileFingerPrint, mCurrentInnerCloudFile.cloudFile);
            }
        }

        // Copies and clears the queue under the list's lock, so no file is added between the copy
        // and the clear.
        synchronized (mFiles) {
            for (final InnerCloudFile innerCloudFile : mFiles) {
                String fileFingerPrint = innerCloudFile.toString();
                if (!tmpFileMap.containsKey(fileFingerPrint)) {
                    tmpFileMap.put(fileFingerPrint, innerCloudFile.cloudFile);
                }
            }
            mFiles.clear();
        }

        for (CloudFile tmpFile : tmpFileMap.values()) {
            pauseList.add(tmpFile);
        }
        mState = DownloadState.IDLE;
        return pauseList;
    }

    /**
     * Cancels everything. It stops keep-alive, drops the access-socket wait, then collects the
     * running download, or else a pending retry, plus the prepared file and the whole queue. The
     * collected list goes to the callback on the main thread.
     */
    private void cancelTask(CancelCallback callback) {
        final ArrayList<CloudFile> cancelList = new ArrayList<>();
        stopKeepAlive();
        cancelKeepAliveTimerJob();
        releaseAccessOpenObserver();
        cancelAccessOpenTimerJob();

        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            CloudFile runningFile = mDownloadJob.getFile().cloudFile;
            boolean cancel = cancelDownloadingFile(runningFile);
            if (cancel) {
                cancelList.add(runningFile);
            }
        } else if (mDownloadRetryJob != null) {
            InnerCloudFile retryFile = mDownloadRetryJob.getFile();
            cancelDownloadRetryJob();
            // The retry file is skipped when it equals mCurrentInnerCloudFile, because that file
            // is added just below and would otherwise appear twice in the cancelled list.
            if (retryFile != null && retryFile.cloudFile != null
                    && !isSameFile(retryFile, mCurrentInnerCloudFile)) {
                cancelList.add(retryFile.cloudFile);
            }
        }
        if (mCurrentInnerCloudFile != null) {
            cancelList.add(mCurrentInnerCloudFile.cloudFile);
            mCurrentInnerCloudFile = null;
            releaseKeepAliveObserver();
        }

        synchronized (mFiles) {
            for (final InnerCloudFile innerCloudFile : mFiles) {
                cancelList.add(innerCloudFile.cloudFile);
            }
            mFiles.clear();
        }
        dispatchMainThread(() -> {
            if (callback == null) {
                return;
            }
            callback.onCanceled(cancelList);
        });
        // With the queue now empty, the posted scheduleTask goes straight to onDownloadFinish,
        // which releases the task and reports onFinish; nothing is posted when nothing was
        // cancelled.
        if (!cancelList.isEmpty()) {
            nextStepPost(() -> scheduleTask());
        }
    }

    /**
     * When a DownloadJob is downloading, it is cancelled only if its file has the same name; path
     * is not compared. With no active download, any pending retry job is cancelled and counted as
     * success whatever file was asked for. Any success also stops keep-alive.
     */
    private boolean cancelDownloadingFile(CloudFile cancelFile) {
        boolean cancelDownloadingSuccess = false;
        //有正在下载的文件，要取消的任务就是当前正在下载的文件
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            LogUtils.d(TAG, FILTER_TAG + "prepare to cancel downloading file");
            CloudFile runningFile = mDownloadJob.getFile().cloudFile;
            LogUtils.d(TAG, FILTER_TAG + "downloading file=" + runningFile + "; cancel file=" + cancelFile);
            if (runningFile.getName().equals(cancelFile.getName())) {
                mDownloadJob.cancel();
                mDownloadJob = null;
                cancelDownloadingSuccess = true;
            }
        } else if (mDownloadRetryJob != null) {
            cancelDownloadingSuccess = true;
            LogUtils.d(TAG, FILTER_TAG + "cancel retry download file");
            cancelDownloadRetryJob();
        } else {
            LogUtils.d(TAG, FILTER_TAG + "no downloading file to cancel");
        }

        if (cancelDownloadingSuccess) {
            stopKeepAlive();
            cancelKeepAliveTimerJob();
        }

        return cancelDownloadingSuccess;
    }

    /**
     * Looks in the queue first, matching by name and, when the request has a path, by path as
     * well; an empty path matches any path. A queued match is just removed and reported. Otherwise
     * the active download or retry is cancelled, or the prepared file is matched. A miss reports
     * 1006 "The file is not exist".
     */
    private void internalCancel(CloudFile file, CancelCallback callback) {
        if (TextUtils.isEmpty(file.getName())) {
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onCancelFail(file, 1002, "The file name is null");
                }
            });
            return;
        }
        final ArrayList<CloudFile> cancelList = new ArrayList<>();
        cancelList.add(file);
        int findIndexFromList = -1;
        if (!mFiles.isEmpty()) {
            synchronized (mFiles) {
                int length = mFiles.size();
                for (int i = 0; i < length; i++) {
                    InnerCloudFile innerCloudFile = mFiles.get(i);
                    boolean matchFileName = innerCloudFile.cloudFile.getName().equals(file.getName());
                    boolean matchFilePath;
                    if (TextUtils.isEmpty(file.getPath())) {
                        matchFilePath = true;
                    } else {
                        matchFilePath = innerCloudFile.cloudFile.getPath().equals(file.getPath());
                    }
                    if (matchFileName && matchFilePath) {
                        findIndexFromList = i;
                        break;
                    }
                }
                if (findIndexFromList > -1) {
                    // The index was found under the same lock, so this bound check only guards the
                    // removal; an index past the end is treated as not found.
                    if (findIndexFromList < mFiles.size()) {
                        mFiles.remove(findIndexFromList);
                    } else {
                        findIndexFromList = -1;
                    }
                }
            }
        }

        if (findIndexFromList != -1) {
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onCanceled(cancelList);
                }
            });
            return;
        }

        boolean success = cancelDownloadingFile(file);
        if (!success) {
            if (mCurrentInnerCloudFile == null) {
                dispatchMainThread(() -> {
                    if (callback != null) {
                        callback.onCancelFail(file, 1006, "The file is not exist");
                    }
                });
                return;
            }
            boolean matchFileName = mCurrentInnerCloudFile.cloudFile.getName().equals(file.getName());
            boolean matchFilePath;
            if (TextUtils.isEmpty(file.getPath())) {
                matchFilePath = true;
            } else {
                matchFilePath = mCurrentInnerCloudFile.cloudFile.getPath().equals(file.getPath());
            }
            if (!(matchFileName && matchFilePath)) {
                dispatchMainThread(() -> {
                    if (callback != null) {
                        callback.onCancelFail(file, 1006, "The file is not exist");
                    }
                });
                return;
            }
        }
        dispatchMainThread(() -> {
            if (callback != null) {
                callback.onCanceled(cancelList);
            }
        });
        // While the access socket is still being waited for and files remain queued, the pending
        // startScheduling will pick the next file, so scheduling here would start a second chain.
        if (mAccessOpenObserver != null && mAccessOpenTimerJob != null) {
            if (!mFiles.isEmpty()) {
                return;
            }
            releaseAccessOpenObserver();
            cancelAccessOpenTimerJob();
        }
        // Drops delayed keep-alive retries for the cancelled file before scheduling the next one,
        // so an old retry cannot restart keep-alive.
        removeMessage(TOKEN_START_KEEP_ALIVE_RETRY);
        nextStepPost(() -> scheduleTask());
    }

    /**
     * Derives the map file name from the temp folder and creates the file if it does not exist. An
     * empty name reports 1003 and stops. A failed creation reports 1003 and also releases the
     * download state. Success goes on to wait for the access socket.
     */
    private void createMapFile() {
        mTempMapFileName = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(mTempMapFileName)) {
            String msg = "download map file name is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mCallbackToApp != null) {
                mCallbackToApp.onFail(mDownloadMode, 1003, "IO exception");
            }
            return;
        }

        File mapFile = null;
        try {
            mapFile = new File(mTempMapFileName);
            if (!mapFile.exists()) {
                mapFile.createNewFile();
            }
        } catch (IOException e) {
            mapFile = null;
        }

        if (mapFile == null) {
            String msg = "download map file create fail";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mCallbackToApp != null) {
                mCallbackToApp.onFail(mDownloadMode, 1003, "IO exception");
            }
            releaseDownload();
            return;
        }

        nextStepPost(() -> checkSocketBeforeSchedule());
    }

    /**
     * Scheduling only starts after the access socket is connected, or after the wait for it ends
     * with the socket connected.
     */
    private void checkSocketBeforeSchedule() {
        checkWebSocketState(() -> startScheduling());
    }

    private void startScheduling() {
        scheduleTask();
    }

    /**
     * An empty queue ends the run through onDownloadFinish. Otherwise the head is removed, becomes
     * mCurrentInnerCloudFile and is prepared in a later step.
     */
    private void scheduleTask() {
        if (mFiles.isEmpty()) {
            nextStepPost(() -> onDownloadFinish());
            return;
        }

        LogUtils.d(TAG, FILTER_TAG + "get download file from file list");
        final InnerCloudFile innerCloudFile = mFiles.remove(0);
        mCurrentInnerCloudFile = innerCloudFile;
        nextStepPost(() -> prepareFileNow(innerCloudFile));
    }

    private void prepareFileNow(InnerCloudFile innerCloudFile) {
        prepareDownloadFile(innerCloudFile);
    }

    /**
     * Rejects the file in this order: missing name, destination folder not writable (a missing
     * folder is created and counts as writable if mkdirs succeeds), missing cloudPath, size not
     * positive. Each rejection goes through onDownloadFail for that file, which reports it and
     * schedules the next file.
     */
    private void prepareDownloadFile(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "prepare to download file: " + innerCloudFile);
        if (innerCloudFile == null) {
            nextStepPost(() -> failFileNull());
            return;
        }

        final CloudFile oriCloudFile = innerCloudFile.cloudFile;

        if (TextUtils.isEmpty(oriCloudFile.getName())) {
            final String msg = "illegal argument error: name is null";
            nextStepPost(() -> failNameNull(innerCloudFile, msg));
            return;
        }

        //畸形数据：下载目录参数异常，打开文件异常
        boolean canWrite;
        File folder = new File(oriCloudFile.getPath());
        if (folder.exists()) {
            canWrite = folder.canWrite();
        } else {
            canWrite = folder.mkdirs();
        }
        if (!canWrite) {
            final String msg = "illegal argument error: path can`t write";
            LogUtils.d(TAG, FILTER_TAG + msg + ", " + oriCloudFile.getPath());
            nextStepPost(() -> failPathNotWritable(innerCloudFile, msg));
            return;
        }

        //请求文件返回数据内，cloudPath无数据
        if (TextUtils.isEmpty(oriCloudFile.getCloudPath())) {
            final String msg = "illegal argument error: cloudPath is null";
            nextStepPost(() -> failCloudPathNull(innerCloudFile, msg));
            return;
        }

        if (oriCloudFile.getSize() <= 0) {
            final String msg = "illegal argument error: size is null";
            nextStepPost(() -> failSizeNull(innerCloudFile, msg));
            return;
        }

        //如果文件大小为空，返回异常
        boolean fileSizeError = false;
        try {
            fileSizeError = oriCloudFile.getSize() <= 0;
        } catch (NumberFormatException e) {
        }
        if (fileSizeError) {
            final String msg = "illegal argument error: size=" + oriCloudFile.getSize();
            nextStepPost(() -> failSizeInvalid(innerCloudFile, msg));
            return;
        }

        //下载时长异常处理
        long keepAliveTime = innerCloudFile.cloudFile.getDownloadTime();
        // A non-zero download time is clamped to 60..3600: 30 becomes 60, 600 stays 600, 7200
        // becomes 3600, and a negative value becomes 60. Zero takes mConfig.keepAliveDefaultTime.
        // The result is the time sent with the keep-alive request.
        if (keepAliveTime != 0) {
            keepAliveTime = Math.min(Math.max(keepAliveTime, 60), 60 * 60);
            innerCloudFile.cloudFile.setDownloadTime(keepAliveTime);
            String msg = "reset keep alive time: " + innerCloudFile.cloudFile.getDownloadTime();
            LogUtils.d(TAG, FILTER_TAG + msg);
        } else {
            innerCloudFile.cloudFile.setDownloadTime(mConfig.keepAliveDefaultTime);
        }


        // A new temp name from the current time; checkBreakPoint replaces it with the name stored
        // in the map file when this file was started before.
        innerCloudFile.tempFileName = System.currentTimeMillis() + ".tmp";
        nextStepPost(() -> checkBreakPointNow(innerCloudFile));
    }

    private void failFileNull() {
        onDownloadFail(null, 1002, "The file is null");
    }

    private void failNameNull(InnerCloudFile innerCloudFile, String msg) {
        onDownloadFail(innerCloudFile, 1002, msg);
    }

    private void failPathNotWritable(InnerCloudFile innerCloudFile, String msg) {
        onDownloadFail(innerCloudFile, 1002, msg);
    }

    private void failCloudPathNull(InnerCloudFile innerCloudFile, String msg) {
        onDownloadFail(innerCloudFile, 1002, msg);
    }

    private void failSizeNull(InnerCloudFile innerCloudFile, String msg) {
        onDownloadFail(innerCloudFile, 1002, msg);
    }

    private void failSizeInvalid(InnerCloudFile innerCloudFile, String msg) {
        onDownloadFail(innerCloudFile, 1002, msg);
    }

    private void checkBreakPointNow(InnerCloudFile innerCloudFile) {
        checkBreakPoint(innerCloudFile);
    }

    /**
     * Starts from zero downloaded bytes. It looks the file up by name in the map file; if found,
     * it reuses the stored temp name, and if that temp file is on disk, it resumes from its length
     * rounded down to a whole write block. Any exception fails the file with 1003.
     */
    private void checkBreakPoint(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "check file break-point, file name: "
                + innerCloudFile.cloudFile.getName());
        innerCloudFile.downloadedSize = 0;
        try {
            CloudFile cloudFile = innerCloudFile.cloudFile;
            Map<String, InnerCloudFile> maps = getDownloadMaps(1);
            InnerCloudFile innerCloudFileInMap = maps.get(cloudFile.getName());
            if (innerCloudFileInMap != null) {
                LogUtils.d(TAG, FILTER_TAG + "check file break-point, the " + cloudFile.getName()
                        + " find in file-map, tmp name: " + innerCloudFileInMap.tempFileName);

                innerCloudFile.tempFileName = innerCloudFileInMap.tempFileName;
                if (!TextUtils.isEmpty(innerCloudFile.tempFileName)) {
                    final String tmpFileName = innerCloudFile.tempFileName;
                    File[] files = defaultDownloadFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.equals(tmpFileName);
                        }
                    });
                    if (files != null && files.length > 0) {
                        LogUtils.d(TAG, FILTER_TAG + "find tmp file from sdcard");
                        final File breakPointFile = files[0];
                        final long tmpFileSize = breakPointFile.length();

                        // Rounds down to a multiple of 6144 so a partly written block is fetched
                        // again. For example, 20000 bytes gives 20000 - 1568 = 18432, while 5000
                        // or exactly 6144 bytes gives 0 (not greater than one block).
                        innerCloudFile.downloadedSize = tmpFileSize > FILE_WRITE_BUFFER
                                ? tmpFileSize - (tmpFileSize % FILE_WRITE_BUFFER) : 0;
                        LogUtils.d(TAG, FILTER_TAG + "the tmp file break point: "
                                + innerCloudFile.downloadedSize);
                    } else {
                        LogUtils.d(TAG, FILTER_TAG + "not find tmp file from sdcard");
                    }
                }
            } else {
                LogUtils.d(TAG, FILTER_TAG + "check file break-point, the " + cloudFile.getName()
                        + " not find in file-map");
            }
        } catch (Exception e) {
            final String msg = Log.getStackTraceString(e);
            LogUtils.d(TAG, FILTER_TAG + "check file break-point exception： " + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(() -> failBreakPointIo(innerCloudFile));
            return;
        }
        nextStepPost(() -> checkDiskNow(innerCloudFile));
    }

    private void failBreakPointIo(InnerCloudFile innerCloudFile) {
        onDownloadFail(innerCloudFile, 1003, "IO error");
    }

    private void checkDiskNow(InnerCloudFile innerCloudFile) {
        checkDiskStorage(innerCloudFile);
    }

    /**
     * Required space is the remaining bytes plus one more full file size plus 20 MiB. For a 100
     * MiB file with 40 MiB already on disk that is 60 + 100 + 20 = 180 MiB; from scratch it is 2 *
     * 100 + 20 = 220 MiB. Unreadable storage (-1) fails the file with 1003.
     */
    private void checkDiskStorage(InnerCloudFile innerCloudFile) {
        long fileSize = innerCloudFile.cloudFile.getSize();
        long downloadedSize = innerCloudFile.downloadedSize;
        long checkSize;
        if (downloadedSize > 0) {
            checkSize = (fileSize - downloadedSize) + fileSize + (20 * 1024 * 1024); //已经下载的大小不用计算
        } else {
            checkSize = 2 * fileSize + (20 * 1024 * 1024);
        }
        long availableTotal = getDiskAvailableStorage();
        if (availableTotal == -1) {
            final String msg = "external storage state error, state: " +
                    Environment.getExternalStorageState();
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(() -> failStorageState(innerCloudFile, msg));
            return;
        }
        String msg = "check external storage: block available total=" + availableTotal + "; file" +
                " size=" + fileSize + "; download need storage=" + checkSize;
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);
        // Strictly less: free space exactly equal to the requirement is not enough. Running out of
        // space is reported as a whole-task failure (1005), not a per-file one.
        final boolean isDiskEnough = checkSize < availableTotal;
        if (!isDiskEnough) {
            msg = "is not enough storage to download file: " + innerCloudFile;
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failNotEnoughStorage());
            return;
        }

        nextStepPost(() -> startKeepAliveNow(innerCloudFile));
    }

    private void failStorageState(InnerCloudFile innerCloudFile, String msg) {
        onDownloadFail(innerCloudFile, 1003, msg);
    }

    private void failNotEnoughStorage() {
        onDownloadFail(1005, "Not enough external storage");
    }

    /**
     * Each newly prepared file starts with fresh retry and wait strategies built from the current
     * config.
     */
    private void startKeepAliveNow(InnerCloudFile innerCloudFile) {
        startKeepAlive(innerCloudFile, new KeepAliveRetryStrategy(mConfig),
                new KeepAliveWaitStrategy(mConfig));
    }

    private void startDownloadJob(final InnerCloudFile innerCloudFile) {
        String cloudPath = innerCloudFile.cloudFile.getCloudPath();
        final String fileName = innerCloudFile.cloudFile.getName();
        cloudPath = cloudPath.endsWith("/") ? cloudPath : cloudPath + "/";
        final String urlWithFile = url + cloudPath + fileName;

        String msg = "download url: " + urlWithFile;
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);

        if (mDownloadJob != null) {
            if (mDownloadJob.isDownloading()) {
                InnerCloudFile downloadingFile = mDownloadJob.getFile();
                msg = downloadingFile.cloudFile.getName() + " is downloading when the next file to download";
                LogUtils.e(TAG, FILTER_TAG + " " + msg);
                CountlyUtil.recordEvent("12630", msg);
            }
            mDownloadJob.cancel();
            mDownloadJob = null;
        }
        mCurrentInnerCloudFile = null;
        mDownloadJob = new DownloadJob(innerCloudFile, this);
        mDownloadJob.setEngine(networkEngine);
        mDownloadJob.setUrl(urlWithFile);
        mDownloadJob.setCid(mCid);
        mDownloadJob.setConfig(mConfig);
        nextStepPost(mDownloadJob);
    }

    /**
     * Besides cancelling, removes the job's runnable from the handler in case it has not started
     * running yet.
     */
    private void cancelDownloadJob() {
        if (mDownloadJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel download job");
            mDownloadJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mDownloadJob);
            }
            mDownloadJob = null;
        }
    }

    /**
     * 删除已下载临时文件
     */
    private void deleteTmpFile(InnerCloudFile innerCloudFile) {
        // Removes the file's map-file entry first and then deletes its temp file; a null file or
        // empty temp path does nothing, including no map change.
        if (innerCloudFile == null) {
            return;
        }
        final String fileWithPath = innerCloudFile.getTempFileNameWithPah();
        if (TextUtils.isEmpty(fileWithPath)) {
            return;
        }

        String msg = "delete tmp file: " + fileWithPath;
        LogUtils.d(TAG, FILTER_TAG + msg);
        deleteDownloadMap(innerCloudFile);

        final File file = new File(fileWithPath);
        if (file.exists()) {
            boolean delete = file.delete();
            msg = "delete tmp file: " + delete;
            LogUtils.d(TAG, FILTER_TAG + msg);
        } else {
            msg = "no tmp file to delete";
            LogUtils.d(TAG, FILTER_TAG + msg);
        }
    }

    /**
     * Lists the active download, or else the prepared file, followed by the queue in order; the
     * queue is read under its lock.
     */
    private List<CloudFile> internalWorkingFiles() {
        ArrayList<CloudFile> workingFiles = new ArrayList<>();
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            String msg = "get downloading file";
            LogUtils.d(TAG, FILTER_TAG + msg);
            InnerCloudFile downloadingFile = mDownloadJob.getFile();
            workingFiles.add(downloadingFile.cloudFile);
        } else if (mCurrentInnerCloudFile != null) {
            workingFiles.add(mCurrentInnerCloudFile.cloudFile);
        }

        synchronized (mFiles) {
            for (final InnerCloudFile innerCloudFile : mFiles) {
                workingFiles.add(innerCloudFile.cloudFile);
            }
        }
        return workingFiles;
    }

    /**
     * Rejects an empty list with 1002 and a stopped task with 1001. The active (or prepared) file
     * is matched against the new list by cloudPath+name. The new list, minus that match, replaces
     * the queue. The callback receives the new queue with the active file first.
     */
    private void internalUpdateFiles(List<CloudFile> updateSourFiles, UpdateCallback callback) {
        //empty judge
        if (updateSourFiles == null || updateSourFiles.isEmpty()) {
            LogUtils.d(TAG, FILTER_TAG + " update files callback is null");
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onUpdateFail(1002, "The file list is null or size is 0");
                }
            });
            return;
        }
        //download task is not running
        if (!isRunning()) {
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onUpdateFail(1001, "The download task is not running");
                }
            });
            return;
        }

        //1. 找到正在下载的文件
        InnerCloudFile downloadingFile = null;
        //有正在下载的文件
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            downloadingFile = mDownloadJob.getFile();
        } else {
            // With no active download, a pending retry is cancelled here, so that file only
            // continues if it is also mCurrentInnerCloudFile and stays active.
            cancelDownloadRetryJob();
            downloadingFile = mCurrentInnerCloudFile;
        }
        //有正在下载的文件,就获取的这个文件的cloudPath+name,没有就为""
        String downloadingFileName = "";
        if (downloadingFile != null) {
            downloadingFileName = downloadingFile.cloudFile.getCloudPath() + downloadingFile.cloudFile.getName();
        }
        //2. 找到要更新的文件是否在正在下载的文件中
        final ArrayList<CloudFile> updateDestFiles = new ArrayList<>();
        for (CloudFile file : updateSourFiles) {
            String updateSourceFileName = file.getCloudPath() + file.getName();
            //正在下载的文件与要更新的文件相同
            if (downloadingFileName.equals(updateSourceFileName)) {
                String sourceDownloadPath = downloadingFile.cloudFile.getPath();
                String updateDownloadPath = file.getPath();
                if (TextUtils.isEmpty(sourceDownloadPath)) {
                    sourceDownloadPath = InnerCloudFile.DOWNLOAD_DEFAULT_PATH;
                    downloadingFile.cloudFile.setPath(sourceDownloadPath);
                }
                if (TextUtils.isEmpty(updateDownloadPath)) {
                    updateDownloadPath = InnerCloudFile.DOWNLOAD_DEFAULT_PATH;
                    file.setPath(updateDownloadPath);
                }
                String msg = "downloading path=" + sourceDownloadPath + ", update path=" + updateDownloadPath;
                LogUtils.d(TAG, FILTER_TAG + msg);
                if (!sourceDownloadPath.equals(updateDownloadPath)) {
                    updateDownloadPath = updateDownloadPath.endsWith("/") ? updateDownloadPath : updateDownloadPath + File.separator;
                    downloadingFile.cloudFile.setPath(updateDownloadPath);
                    LogUtils.d(TAG, FILTER_TAG + "update downloading file path");
                } else if (!sourceDownloadPath.endsWith("/")) {
                    sourceDownloadPath = sourceDownloadPath + File.separator;
                    downloadingFile.cloudFile.setPath(sourceDownloadPath);
                    LogUtils.d(TAG, FILTER_TAG + "reset downloading file path");
                }
            } else {
                updateDestFiles.add(file);
            }
        }

        // The old queue is discarded completely; files missing from the update list are dropped
        // without any cancel callback.
        synchronized (mFiles) {
            mFiles.clear();
            mFiles.addAll(initFiles(updateDestFiles));
        }
        //正在下载的文件加入到更新队列中
        if (downloadingFile != null) {
            updateDestFiles.add(0, downloadingFile.cloudFile);
        }
        dispatchMainThread(() -> {
            if (callback != null) {
                callback.onUpdated(updateDestFiles);
            }
        });
    }

    /**
     * One query at a time. It needs the socket manager, and a pending observer or ws-server timer
     * means a query is in flight. When the ws-server socket is down, it waits for it and runs
     * again through retryQuery with the stored callback. Otherwise it arms a 5000 ms timer,
     * registers the observer and sends the JSON order.
     */
    private void internalQueryFiles(QueryCallback callback) {
        if (mWebSocketManager == null) {
            String msg = "query cloud file error: WebSocketManager is null";
            LogUtils.e(TAG, "cloud-file: " + msg);
            CountlyUtil.recordEvent("12647", "fail; " + msg);
            if (null != callback) {
                callback.onQueryFail(1001, "web-socket is not init");
            }
            return;
        }
        if (mQueryObserver != null || mWsServerOpenTimerJob != null) {
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onQueryFail(1001, "wait for query result");
                }
            });
            return;
        }
        mQueryCallback = callback;
        boolean isConnect = mWebSocketManager.isConnect(
                WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER);
        if (!isConnect) {
            nextStepPost(() -> checkWsServerThenQuery());
            return;
        }
        String order = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "download_file");
            jsonObj.put("event", "download_file_list");
            order = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Logs the order even when building it failed, in which case a null order is sent
            // below.
            String msg = order == null ? "null" : order;
            LogUtils.d(TAG, FILTER_TAG + "query cloud file order: " + msg);
        }

        startQueryTimerJob();
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                createQueryObserver());
        mWebSocketManager.sendTextMessage(
                WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, order);
    }

    private void retryQuery() {
        internalQueryFiles(mQueryCallback);
    }

    private void checkWsServerThenQuery() {
        checkWsServerSocketState(() -> retryQuery());
    }

    /**
     * Returns available blocks times block size when external storage is mounted; otherwise, or on
     * any exception, returns -1, which checkDiskStorage treats as a storage error.
     */
    private long getDiskAvailableStorage() {
        long availableTotal = -1;
        try {
            String sdcard = Environment.getExternalStorageState();
            final File file = Environment.getExternalStorageDirectory();
            final StatFs statFs = new StatFs(file.getPath());
            long blockSize;
            long blockAvailable;
            if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
                blockSize = statFs.getBlockSize();
                blockAvailable = statFs.getAvailableBlocks();
                availableTotal = blockAvailable * blockSize;
            } else {
                String msg = "external storage state is not MEDIA_MOUNTED";
                LogUtils.d(TAG, FILTER_TAG + msg);
                CountlyUtil.recordEvent("12630", msg);
            }
        } catch (Exception e) {
            String msg = "get external storage exception: " + e;
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
        }
        return availableTotal;
    }

    /**
     * map format (json):
     * tmp file name string
     * cloud file name string
     * CloudFile json data
     */
    private void insertDownloadMap(InnerCloudFile innerCloudFile) {
        // Appends one JSON line per started file, holding the temp name, the cloud name and the
        // file's metadata, so a later checkBreakPoint can find the temp file again. If the line
        // cannot be built, the next queued file is scheduled and this one is not downloaded.
        LogUtils.d(TAG, FILTER_TAG + "insert map data: " + innerCloudFile.tempFileName);

        String tmpMapFileName = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(tmpMapFileName)) {
            String msg = "insert download map data fail, cause: tmp map file name is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            onDownloadFail(innerCloudFile, 1003, "IO error");
            return;
        }

        String mapData = null;
        String exceptionMsg = "";
        try {
            final CloudFile cloudFile = innerCloudFile.cloudFile;
            JSONObject fileObject = new JSONObject();
            fileObject.put("name", cloudFile.getName());
            fileObject.put("path", cloudFile.getPath());
            fileObject.put("cloudPath", cloudFile.getCloudPath());
            fileObject.put("size", cloudFile.getSize());
            fileObject.put("duration", cloudFile.getVideoDuration());
            fileObject.put("type", cloudFile.getFileType());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tmp_file_name", innerCloudFile.tempFileName);
            jsonObject.put("tmp_file_map_name", innerCloudFile.cloudFile.getName());
            jsonObject.put("data", fileObject);
            mapData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            exceptionMsg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            exceptionMsg = e.getMessage();
        }

        if (TextUtils.isEmpty(mapData)) {
            String msg = "make map data error when insert download map data, cause " + exceptionMsg;
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(() -> scheduleTask());
            return;
        }
        // Opens in append mode so earlier lines stay. Write errors are only printed, and the
        // download job is started whether or not the line was written.
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(tmpMapFileName, true), "UTF-8"));
            bufferedWriter.write(mapData);
            bufferedWriter.newLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        nextStepPost(() -> startDownloadJobNow(innerCloudFile));
    }

    private void startDownloadJobNow(InnerCloudFile innerCloudFile) {
        startDownloadJob(innerCloudFile);
    }

    /**
     * Rewrites the map file without the first line that matches name, cloudPath, size and
     * duration. If no line matches, the file on disk is left as it was.
     */
    private void deleteDownloadMap(InnerCloudFile innerCloudFile) {
        // Reads every line, then looks for the first one whose data matches name, cloudPath, size
        // and duration. Size is compared as text: a stored 1048576 reads back as "1048576" and is
        // compared with String.valueOf(getSize()). Any line that is not valid JSON stops the
        // search and leaves the file unchanged.
        LogUtils.d(TAG, FILTER_TAG + "delete map data: " + innerCloudFile.tempFileName);

        String tmpMapFileName = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(tmpMapFileName)) {
            String msg = "delete download map data fail, cause: tmp map file name is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            onDownloadFail(innerCloudFile, 1003, "IO error");
            return;
        }

        BufferedReader bufferedReader = null;
        ArrayList<String> list = new ArrayList<>();
        boolean matched = false;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(tmpMapFileName), "UTF-8"));

            String curLine;
            while ((curLine = bufferedReader.readLine()) != null) {
                list.add(curLine);
            }
            bufferedReader.close();

            int length = list.size();
            int index = -1;
            final CloudFile cloudFile = innerCloudFile.cloudFile;
            //1. 循环解析所有的配置文件
            for (int i = 0; i < length; i++) {
                String mapData = list.get(i);
                JSONObject fileJson = new JSONObject(mapData);
                String dataStr = fileJson.optString("data");
                JSONObject dataJson = new JSONObject(dataStr);
                String name = dataJson.optString("name", "");
                String cloudPath = dataJson.optString("cloudPath", "");
                String size = dataJson.optString("size", "");
                double duration = dataJson.optDouble("duration", 0.0);
                String type = dataJson.optString("type", "");
                //2. 判断配置文件中的数据
                boolean sameName = name.equals(cloudFile.getName());
                boolean sameCloudPath = cloudPath.equals(cloudFile.getCloudPath());
                boolean sameSize = size.equals(String.valueOf(cloudFile.getSize()));
                boolean sameDuration = duration == cloudFile.getVideoDuration();
                //3. 配置文件相同
                if (sameName && sameCloudPath && sameSize && sameDuration) {
                    index = i;
                    LogUtils.d(TAG, FILTER_TAG + "match delete mapping file, index: " + index);
                    break;
                }
            }
            //4. 删除对应的配置文件
            if (index > -1 && index < list.size()) {
                LogUtils.d(TAG, FILTER_TAG + "match mapping file and delete, index: " + index);
                list.remove(index);
                matched = true;
            } else {
                LogUtils.d(TAG, FILTER_TAG + "no mapping file to delete");
                list.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a match, the map file is not rewritten, so an unmatched delete never truncates
        // it.
        if (!matched) {
            return;
        }
        //再次写入配置文件
        BufferedWriter bufferedWriter = null;
        // Opened without append, so the file is replaced by the remaining lines.
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(tmpMapFileName), "UTF-8"));
            for (String lineStr : list) {
                bufferedWriter.write(lineStr);
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads every map line into InnerCloudFile objects keyed by file name when keyType is 1 and by
     * temp name otherwise. A missing file gives an empty map. Blank lines, lines without data and
     * malformed lines are skipped. A later line with the same key overwrites an earlier one.
     */
    private Map<String, InnerCloudFile> getDownloadMaps(int keyType) {
        final Map<String, InnerCloudFile> maps = new HashMap<>();

        String tmpMapFileName = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(tmpMapFileName)) {
            String msg = "get download maps fail, cause: tmp map file name is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            return maps;
        }

        ArrayList<String> lines = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(tmpMapFileName), "UTF-8"));

            String curLine;
            while ((curLine = bufferedReader.readLine()) != null) {
                lines.add(curLine);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (lines.isEmpty()) {
            return maps;
        }

        for (String lineData : lines) {
            if (TextUtils.isEmpty(lineData)) {
                continue;
            }
            try {
                JSONObject lineJson = new JSONObject(lineData);
                final InnerCloudFile innerCloudFile = new InnerCloudFile();
                innerCloudFile.tempFileName = lineJson.optString("tmp_file_name", "");
                innerCloudFile.tempPath = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH + mCid;

                CloudFile cloudFile = new CloudFile();
                String data = lineJson.optString("data");
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                JSONObject dataJson = new JSONObject(data);
                cloudFile.setName(dataJson.optString("name", ""));
                cloudFile.setPath(dataJson.optString("path", ""));
                cloudFile.setCloudPath(dataJson.optString("cloudPath", ""));
                cloudFile.setSize(dataJson.optLong("size", 0L));
                try {
                    // An empty or non-numeric duration leaves the CloudFile's default duration in
                    // place.
                    cloudFile.setVideoDuration(Double.parseDouble(dataJson.optString("duration", "")));
                } catch (NumberFormatException e) {
                }
                cloudFile.setFileType(dataJson.optString("type", ""));

                innerCloudFile.cloudFile = cloudFile;
                if (keyType == 1) {
                    maps.put(cloudFile.getName(), innerCloudFile);
                } else {
                    maps.put(innerCloudFile.tempFileName, innerCloudFile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        lines.clear();
        return maps;
    }

    /**
     * Pauses on the handler thread and stores the unfinished files together with the cid they
     * belong to; continueTask only resumes them for the same cid.
     */
    private void internalHangUp() {
        final List<CloudFile> files = internalPauseTask();
        mHangUpData = new HangUpData();
        mHangUpData.mHangUpCid = mCid;
        mHangUpData.mHangUpFiles = new ArrayList<CloudFile>(files);

        StringBuffer sb = new StringBuffer();
        sb.append("hang up files: ");
        for (CloudFile cloudFile : files) {
            sb.append("[");
            sb.append(cloudFile);
            sb.append("], ");
        }
        LogUtils.d(TAG, FILTER_TAG + sb.toString());
        CountlyUtil.recordEvent("12630", sb.toString());
    }

    /**
     * Hands out the cid, a copy of the paused files and the current mode, or null when nothing is
     * paused. The hang-up data itself is kept.
     */
    private void internalTransferData(final TransferDataCallback callback) {
        if (mHangUpData == null) {
            String msg = "not data to transfer";
            LogUtils.d(TAG, FILTER_TAG + msg);
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onData(null);
                }
            });
            return;
        }

        if (mHangUpData.mHangUpFiles == null || mHangUpData.mHangUpFiles.isEmpty()) {
            String msg = "no file to transfer";
            LogUtils.d(TAG, FILTER_TAG + msg);
            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onData(null);
                }
            });
            return;
        }

        DownloadTransferData data = new DownloadTransferData();
        data.cid = mCid;
        data.files = new ArrayList<>(mHangUpData.mHangUpFiles);
        data.downloadMode = getMode();

        dispatchMainThread(() -> {
            if (callback != null) {
                callback.onData(data);
            }
        });
    }

    /**
     * Repeats the checks from checkContinueTask because the data may have changed before this step
     * ran. The data is cleared before restarting, so retry jobs that fire afterwards download
     * normally instead of being parked in the hang-up list.
     */
    private void internalContinueTask() {
        if (mHangUpData == null) {
            String msg = "no paused task";
            LogUtils.d(TAG, FILTER_TAG + msg);
            return;
        }

        if (mHangUpData.mHangUpFiles.isEmpty()) {
            mHangUpData = null;
            String msg = "no file to continue task";
            LogUtils.d(TAG, FILTER_TAG + msg);
            return;
        }

        if (!TextUtils.equals(mHangUpData.mHangUpCid, mCid)) {
            String msg = "not match cid to continue task";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failContinueCidMismatch());
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("check hang up files: ");
        for (CloudFile cloudFile : mHangUpData.mHangUpFiles) {
            sb.append("[");
            sb.append(cloudFile);
            sb.append("], ");
        }
        LogUtils.d(TAG, FILTER_TAG + sb.toString());
        CountlyUtil.recordEvent("12630", sb.toString());

        final ArrayList<CloudFile> tmpFiles = new ArrayList<>(mHangUpData.mHangUpFiles);

        mHangUpData = null;
        nextStepPost(() -> checkStatusFromHangUp(tmpFiles));
    }

    private void failContinueCidMismatch() {
        mHangUpData = null;
        onDownloadFail(1002, "cid not match for task");
    }

    private void checkStatusFromHangUp(ArrayList tmpFiles) {
        checkStatus(tmpFiles);
    }

    /**
     * With the access socket connected, the runnable is posted at once. Otherwise an open-observer
     * and a 5000 ms timeout are posted in that order, and whichever fires first releases the
     * other. A missing socket manager fails the whole task with 1001.
     */
    private void checkWebSocketState(Runnable runnable) {
        LogUtils.d(TAG, FILTER_TAG + "check web-socket state");
        if (mWebSocketManager == null) {
            String msg = "WebSocketManager is null or is not connect";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failSocketNotReady());
            return;
        }
        boolean isAccessConnect = mWebSocketManager.isConnect(
                WebSocketManager.WebSocketType.TYPE_ACCESS);
        if (!isAccessConnect) {
            String msg = "access is not connect and wait access`s open";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(() -> waitAccessOpen(runnable));
            nextStepPost(() -> startAccessOpenTimer(runnable));
            return;
        }
        nextStepPost(runnable);
    }

    private void failSocketNotReady() {
        onDownloadFail(1001, "web-socket is not ready");
    }

    /**
     * Releases any earlier observer first so only one access-open observer is registered at a
     * time.
     */
    private void waitAccessOpen(Runnable runnable) {
        releaseAccessOpenObserver();
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_ACCESS,
                createAccessOpenObserver(runnable));
    }

    private void startAccessOpenTimer(Runnable runnable) {
        cancelAccessOpenTimerJob();
        startAccessOpenTimerJob(runnable);
    }

    /**
     * Works like checkWebSocketState but for the ws-server socket. Its failures go to the stored
     * query callback with 1004 instead of failing the download task.
     */
    private void checkWsServerSocketState(Runnable runnable) {
        LogUtils.d(TAG, FILTER_TAG + "check ws-server socket state");
        if (mWebSocketManager == null) {
            String msg = "WebSocketManager is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            dispatchMainThread(() -> failWsServerNotInit());
            return;
        }
        boolean isWsServerConnect = mWebSocketManager.isConnect(
                WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER);
        if (!isWsServerConnect) {
            String msg = "ws-server is not connect and wait ws-server`s open";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(() -> waitWsServerOpen(runnable));
            nextStepPost(() -> startWsServerOpenTimer(runnable));
            return;
        }
        nextStepPost(runnable);
    }

    private void failWsServerNotInit() {
        if (mQueryCallback != null) {
            mQueryCallback.onQueryFail(1004, "web-socket is not init");
        }
    }

    private void waitWsServerOpen(Runnable runnable) {
        releaseWsServerOpenObserver();
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                createWsServerOpenObserver(runnable));
    }

    private void startWsServerOpenTimer(Runnable runnable) {
        cancelWsServerOpenTimerJob();
        startWsServerOpenTimerJob(runnable);
    }

    /**
     * Posts the wait step rather than calling it, so keep-alive always starts from a fresh handler
     * step after any cleanup already queued.
     */
    private void startKeepAlive(
            InnerCloudFile innerCloudFile,
            KeepAliveRetryStrategy retryStrategy,
            KeepAliveWaitStrategy waitStrategy) {
        nextStepPost(() -> waitKeepAliveNow(innerCloudFile, retryStrategy, waitStrategy));
    }

    private void waitKeepAliveNow(InnerCloudFile innerCloudFile,
                                  KeepAliveRetryStrategy retryStrategy, KeepAliveWaitStrategy waitStrategy) {
        waitKeepAliveResult(innerCloudFile, retryStrategy, waitStrategy);
    }

    /**
     * A file that is no longer mCurrentInnerCloudFile is ignored, which ends the chain for a
     * cancelled or replaced file. The timeout is armed before the request so a missing answer
     * restarts keep-alive. When the wait strategy is used up, startKeepAliveTimerJob has already
     * failed the file and nothing more happens.
     */
    private void waitKeepAliveResult(
            final InnerCloudFile innerCloudFile,
            final KeepAliveRetryStrategy retryStrategy,
            final KeepAliveWaitStrategy waitStrategy
    ) {
        if (!isSameFile(mCurrentInnerCloudFile, innerCloudFile)) {
            LogUtils.d(TAG, FILTER_TAG + "file is no longer being prepared: " + innerCloudFile);
            return;
        }
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(
                WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            String msg = "WebSocketManager is null or is not connect";
            LogUtils.d(TAG, FILTER_TAG + msg);
            nextStepPost(() -> failSocketNotReadyKeepAlive(innerCloudFile));
            return;
        }
        boolean strategyOverLimit = !startKeepAliveTimerJob(innerCloudFile,
                retryStrategy, waitStrategy);
        if (strategyOverLimit) {
            return;
        }
        releaseKeepAliveObserver();
        mWebSocketManager.addObserver(
                WebSocketManager.WebSocketType.TYPE_ACCESS, createKeepAliveObserver());
        nextStepPost(() -> requestKeepAliveNow(innerCloudFile, retryStrategy, waitStrategy));
    }

    private void failSocketNotReadyKeepAlive(InnerCloudFile innerCloudFile) {
        onDownloadFail(innerCloudFile, 1001, "web-socket is not ready");
    }

    private void requestKeepAliveNow(InnerCloudFile innerCloudFile,
                                     KeepAliveRetryStrategy retryStrategy, KeepAliveWaitStrategy waitStrategy) {
        toRequestKeepAlive(innerCloudFile, retryStrategy, waitStrategy);
    }

    /**
     * Stops and fails the task with 1004 if playback stopped. A different current file drops this
     * request; a null current file does not. The request time and file are recorded so
     * handleKeepAliveResponse can reject answers to earlier requests. The result is handed back to
     * the handler thread.
     */
    private void toRequestKeepAlive(
            final InnerCloudFile innerCloudFile,
            final KeepAliveRetryStrategy retryStrategy,
            final KeepAliveWaitStrategy waitStrategy
    ) {
        if (mHmcpRequest == null || mHmcpRequest.isStopPlay) {
            String msg = "mHmcpRequest is null or mHmcpRequest.isStopPlay is true";
            LogUtils.d(TAG, FILTER_TAG + "request keep alive, " + msg);
            CountlyUtil.recordEvent("12630", msg);
            cancelKeepAliveTimerJob();
            releaseKeepAliveObserver();
            keepAliveResponseValidation = null;
            nextStepPost(() -> failNetworkStatus());
            return;
        }

        final boolean sameFile = isSameFile(mCurrentInnerCloudFile, innerCloudFile);
        if (mCurrentInnerCloudFile != null && !sameFile) {
            String msg = "before request keep alive, the file is check failed: " + innerCloudFile;
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            return;
        }
        String msg = "before request keep alive, check file is same";
        LogUtils.d(TAG, FILTER_TAG + msg);

        final long time = innerCloudFile.cloudFile.getDownloadTime();
        msg = "time: " + time + ", strategy: " + retryStrategy + "; " + waitStrategy;
        LogUtils.d(TAG, FILTER_TAG + "request keep alive, " + msg);
        CountlyUtil.recordEvent("12634", msg);
        if (keepAliveResponseValidation != null) {
            keepAliveResponseValidation = null;
        }
        keepAliveResponseValidation = new KeepAliveResponseValidation();
        final long timeStamp = System.currentTimeMillis();
        keepAliveResponseValidation.setRequestTime(timeStamp);
        keepAliveResponseValidation.setCloudFile(innerCloudFile.cloudFile);
        // The listener may be called on another thread; it only posts the result, so state is
        // examined on the handler thread.
        mHmcpRequest.requestStartForceKeepAlive(mCid, time, new OnForceKeepAliveListener() {
            @Override
            public void onKeepAlive(boolean success, String message) {
                LogUtils.d(TAG, FILTER_TAG + "success:" + success +
                        "; message:" + message);
                nextStepPost(() -> handleKeepAliveResult(
                        timeStamp, success, message, innerCloudFile, retryStrategy, waitStrategy));
            }

            private void handleKeepAliveResult(
                    long timeStamp,
                    boolean success,
                    String message,
                    final InnerCloudFile innerCloudFile,
                    final KeepAliveRetryStrategy retryStrategy,
                    final KeepAliveWaitStrategy waitStrategy
            ) {
                handleKeepAliveResponse(timeStamp, success, message,
                        innerCloudFile, retryStrategy, waitStrategy);
            }
        });
    }

    private void failNetworkStatus() {
        onDownloadFail(1004, "Network status error");
    }

    /**
     * Fire-and-forget: the response is only logged and recorded, and nothing waits for it.
     */
    private void stopKeepAlive() {
        if (mHmcpRequest == null) {
            String msg = "stop keep alive error: mHmcpRequest is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordErrorEvent(msg);
            return;
        }
        LogUtils.d(TAG, FILTER_TAG + "request stop download keep alive");
        CountlyUtil.recordEvent("12635", "request");
        mHmcpRequest.requestStopForceKeepAlive(mCid, new OnForceKeepAliveListener() {
            @Override
            public void onKeepAlive(boolean success, String message) {
                CountlyUtil.recordEvent("12635",
                        "response: " + success);
                LogUtils.d(TAG, FILTER_TAG + "request stop download keep alive response: " +
                        "success=" + success + "; message=" + message);
            }
        });
    }

    /**
     * Answers without a matching validation record (older request or abandoned keep-alive) are
     * ignored. Success only logs; the flow continues from onStartKeepAlive or the keep-alive
     * timer. Failure retries after the retry strategy's interval, or fails the file with 1004 once
     * that interval is -1.
     */
    private void handleKeepAliveResponse(
            long requestTimeStamp,
            boolean success,
            String message,
            final InnerCloudFile innerCloudFile,
            final KeepAliveRetryStrategy retryStrategy,
            final KeepAliveWaitStrategy waitStrategy) {
        if (keepAliveResponseValidation == null) {
            LogUtils.d(TAG, FILTER_TAG + "a invalid keep alive response");
            return;
        }
        boolean isValid = keepAliveResponseValidation.checkResponseValidity(
                requestTimeStamp, innerCloudFile.cloudFile);
        if (!isValid) {
            LogUtils.d(TAG, FILTER_TAG + "a invalid keep alive response");
            return;
        }
        CountlyUtil.recordEvent("12634", "response: " + success);
        if (success) {
            LogUtils.d(TAG, FILTER_TAG + "request download keep alive success"
                    + ", request time-stamp: " + requestTimeStamp);
        } else {
            final long retryInterval = retryStrategy.getInterval();
            if (retryInterval != -1) {
                String msg = "request keep alive fail and retry; cause: " + message +
                        "; retry interval: " + retryInterval + " ms";
                LogUtils.d(TAG, FILTER_TAG + msg);
                //cancel last keep alive observer and job
                nextStepPost(() -> cancelKeepAliveAndObserver());
                //retry result strategy
                nextStepPost(() -> retryKeepAlive(innerCloudFile, retryStrategy),
                        retryInterval, TOKEN_START_KEEP_ALIVE_RETRY);
            } else {
                LogUtils.d(TAG, FILTER_TAG + "request download keep alive retry over limit");
                cancelKeepAliveTimerJob();
                releaseKeepAliveObserver();
                nextStepPost(() -> failKeepAliveTimeout(innerCloudFile));
            }
        }
    }

    private void cancelKeepAliveAndObserver() {
        cancelKeepAliveTimerJob();
        releaseKeepAliveObserver();
    }

    /**
     * Keeps the same retry strategy so its limit covers the whole series of failed requests, but
     * starts a fresh wait strategy.
     */
    private void retryKeepAlive(InnerCloudFile innerCloudFile, KeepAliveRetryStrategy retryStrategy) {
        startKeepAlive(innerCloudFile, retryStrategy,
                new KeepAliveWaitStrategy(mConfig));
    }

    private void failKeepAliveTimeout(InnerCloudFile innerCloudFile) {
        onDownloadFail(innerCloudFile, 1004, "Network request timeout");
    }

    /**
     * The keep-alive timer job is the source of the file and wait strategy, and it is cancelled
     * here. Success records the file in the map and starts the download. Failure retries with a
     * fresh retry strategy while the wait strategy is still valid, otherwise fails the file with
     * 1004. With no timer job, keep-alive is stopped and the next file is scheduled.
     */
    private void handleStartKeepAliveOperationMessage(final boolean success) {
        InnerCloudFile fileInJob = null;
        KeepAliveWaitStrategy waitStrategy = null;
        if (mKeepAliveTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "get file from keep alive timer job");
            fileInJob = mKeepAliveTimerJob.getInnerCloudFile();
            waitStrategy = mKeepAliveTimerJob.getStrategy();
            cancelKeepAliveTimerJob();
        }
        //如果文件对象和strategy都不为空
        if (fileInJob != null && waitStrategy != null) {
            final InnerCloudFile finalFileInJob = fileInJob;
            final KeepAliveWaitStrategy finalWaitStrategy = waitStrategy;
            if (!success) {
                if (waitStrategy.isValid()) {
                    nextStepPost(() -> retryKeepAliveWithWait(finalFileInJob, finalWaitStrategy));
                } else {
                    String msg = "wait strategy invalid when op 41 is false";
                    LogUtils.d(TAG, FILTER_TAG + msg);
                    CountlyUtil.recordEvent("12630", msg);
                    nextStepPost(() -> failKeepAliveNetwork(finalFileInJob));
                }
                return;
            }
            nextStepPost(() -> insertMapNow(finalFileInJob));
            return;
        } else {
            //1. timer job 没读取到，或者已经释放
            final String msg = fileInJob == null ? "file is null when start keep alive response"
                    : "strategy is null when start keep alive response";
            CountlyUtil.recordEvent("12630", msg);
            LogUtils.d(TAG, FILTER_TAG + msg);
            stopKeepAlive();
            nextStepPost(() -> scheduleTask());
        }
    }

    private void failKeepAliveNetwork(InnerCloudFile finalFileInJob) {
        onDownloadFail(finalFileInJob, 1004, "Network error");
    }

    private void retryKeepAliveWithWait(InnerCloudFile finalFileInJob, KeepAliveWaitStrategy finalWaitStrategy) {
        //retry
        startKeepAlive(finalFileInJob, new KeepAliveRetryStrategy(mConfig), finalWaitStrategy);
    }

    private void insertMapNow(InnerCloudFile finalFileInJob) {
        //start download job
        insertDownloadMap(finalFileInJob);
    }

    /**
     * @param innerCloudFile target download cloud file
     * @param retryStrategy  retry strategy
     * @param waitStrategy   keep alive wait strategy
     * @return return true timer can start or false
     */
    private boolean startKeepAliveTimerJob(
            final InnerCloudFile innerCloudFile,
            final KeepAliveRetryStrategy retryStrategy,
            final KeepAliveWaitStrategy waitStrategy) {
        // A leftover timer is cancelled and its runnable removed before arming a new one, so only
        // one timeout is ever pending.
        if (mKeepAliveTimerJob != null) {
            InnerCloudFile fileInJob = mKeepAliveTimerJob.getInnerCloudFile();
            mKeepAliveTimerJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mKeepAliveTimerJob);
            }
            mKeepAliveTimerJob = null;
            //一般不会进入，如果进入，则代表释放不完全
            String msg = "has a keep alive timer when wait keep alive result, file: " + fileInJob;
            LogUtils.e(TAG, FILTER_TAG + msg);
            CountlyUtil.recordErrorEvent(msg);
        }

        // An interval of -1 means the wait strategy is used up: the validation record is dropped,
        // the file fails with 1004, and false is returned so the caller skips the request.
        long time = waitStrategy.getInterval();
        String msg = "to start keep alive timer, timeout=" + time + "; file=" + innerCloudFile;
        LogUtils.d(TAG, FILTER_TAG + msg);
        //strategy overlimit
        if (time == -1) {
            msg = "keep alive result strategy over limit: " + waitStrategy;
            LogUtils.e(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            keepAliveResponseValidation = null;
            onDownloadFail(innerCloudFile, 1004, "Keep alive over limit");
            return false;
        }

        // On timeout the job reports back on the handler thread, which cancels this timer and
        // restarts keep-alive with the same retry strategy and the wait strategy passed back by
        // the job.
        mKeepAliveTimerJob = new KeepAliveTimerJob(innerCloudFile, new KeepAliveTimerJob.KeepAliveTimerCallback() {

            @Override
            public void onTimeOut(InnerCloudFile innerCloudFile, KeepAliveWaitStrategy strategy) {
                String msg = "start keep alive time out, strategy: " + strategy;
                LogUtils.d(TAG, FILTER_TAG + msg);
                CountlyUtil.recordEvent("12637", msg);
                nextStepPost(() -> startKeepAliveAfterTimeOut(innerCloudFile, retryStrategy, strategy));
            }

            private void startKeepAliveAfterTimeOut(
                    final InnerCloudFile innerCloudFile,
                    final KeepAliveRetryStrategy retryStrategy,
                    final KeepAliveWaitStrategy strategy) {
                cancelKeepAliveTimerJob();
                startKeepAlive(innerCloudFile, retryStrategy, strategy);
            }
        });
        mKeepAliveTimerJob.setStrategy(waitStrategy);
        // Posted with the wait strategy's interval as the delay, so the job only runs if no result
        // cancels it first.
        nextStepPost(mKeepAliveTimerJob, time);
        return true;
    }

    private void cancelKeepAliveTimerJob() {
        if (mKeepAliveTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel keep alive timer job");
            mKeepAliveTimerJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mKeepAliveTimerJob);
            }
            mKeepAliveTimerJob = null;
        }
    }

    private void startMoveFileJob(InnerCloudFile innerCloudFile) {
        // The move job reports through onMovedSuccess or onMovedFail, whose handling is posted
        // back onto the handler.
        mMoveFileJob = new MoveFileJob(mCid, innerCloudFile, this);
        nextStepPost(mMoveFileJob);
    }

    private void cancelMoveFileJob() {
        if (mMoveFileJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel move file job");
            mMoveFileJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mMoveFileJob);
            }
            mMoveFileJob = null;
        }
    }

    /**
     * Gives the scan job the file currently downloading, or null. On completion the job is cleared
     * before results reach the main thread, so a new scan can start. An empty temp path reports an
     * empty list.
     */
    private void startScanFileJob(String cid, SearchCallback callback) {
        InnerCloudFile downloadingFile = null;
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            downloadingFile = mDownloadJob.getFile();
        }
        LogUtils.d(TAG, FILTER_TAG + "start scan file job");
        mScanFileJob = new ScanFileJob(downloadingFile, new ScanFileJob.ScanFileJobCallback() {

            @Override
            public void onDone(List<CloudFile> files) {
                cancelScanFileJob();
                dispatchMainThread(() -> {
                    if (callback != null) {
                        callback.onSearched(files);
                    }
                });
            }
        });
        final String path = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH;
        if (TextUtils.isEmpty(path)) {
            String msg = "scan file exception, cause tmp folder is null";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);

            dispatchMainThread(() -> {
                if (callback != null) {
                    callback.onSearched(new ArrayList<CloudFile>());
                }
            });
            return;
        }
        mScanFileJob.setCid(cid);
        mScanFileJob.setScanPath(path);
        nextStepPost(mScanFileJob);
    }

    private void cancelScanFileJob() {
        if (mScanFileJob != null) {
            mScanFileJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mScanFileJob);
            }
            mScanFileJob = null;
        }
    }

    /**
     * The query answer must arrive within 5000 ms; otherwise QueryTimerJob reports through
     * onQueryTimeOut.
     */
    private void startQueryTimerJob() {
        cancelQueryTimerJob();
        String msg = "start query timer; time=" + 5000;
        LogUtils.d(TAG, FILTER_TAG + msg);
        mQueryTimerJob = new QueryTimerJob(this);
        nextStepPost(mQueryTimerJob, 5000);
    }

    private void cancelQueryTimerJob() {
        if (mQueryTimerJob != null) {
            String msg = "cancel query timer";
            LogUtils.d(TAG, FILTER_TAG + msg);
            mQueryTimerJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mQueryTimerJob);
            }
            mQueryTimerJob = null;
        }
    }

    /**
     * Keeps the observer in a field; while it is non-null, internalQueryFiles refuses new queries.
     */
    private WebSocketObserver createQueryObserver() {
        mQueryObserver = new QueryObserver(this);
        return mQueryObserver;
    }

    /**
     * Unregisters from the ws-server socket before releasing the observer.
     */
    private void releaseQueryObserver() {
        if (mQueryObserver != null) {
            String msg = "release query observer";
            LogUtils.d(TAG, FILTER_TAG + msg);
            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(
                        WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mQueryObserver);
            }
            mQueryObserver.release();
            mQueryObserver = null;
        }
    }

    private WebSocketObserver createKeepAliveObserver() {
        mKeepAliveObserver = new KeepAliveObserver(this);
        return mKeepAliveObserver;
    }

    private void releaseKeepAliveObserver() {
        if (mKeepAliveObserver != null) {
            LogUtils.d(TAG, FILTER_TAG + "release keep alive observer");
            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(
                        WebSocketManager.WebSocketType.TYPE_ACCESS, mKeepAliveObserver);
            }
            mKeepAliveObserver.release();
            mKeepAliveObserver = null;
        }
    }

    /**
     * When the access socket opens, three steps are posted in order: cancel the timeout, release
     * this observer, then run the waiting step. Close events are ignored, and the timeout covers a
     * socket that never opens.
     */
    private WebSocketObserver createAccessOpenObserver(Runnable runnable) {
        String msg = "create access link open observer";
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630",msg);

        mAccessOpenObserver = new WebSocketOpenObserver(new WebSocketOpenObserver.WebSocketStateCallback() {
            @Override
            public void onOpen() {
                String msg = "access is open and task continue";
                LogUtils.d(TAG, FILTER_TAG + msg);
                CountlyUtil.recordEvent("12630", msg);
                nextStepPost(() -> cancelOpenTimer());
                nextStepPost(() -> releaseOpenObserver());
                nextStepPost(runnable);
            }

            private void cancelOpenTimer() {
                cancelAccessOpenTimerJob();
            }

            private void releaseOpenObserver() {
                releaseAccessOpenObserver();
            }

            @Override
            public void onClose() {
            }
        });
        return mAccessOpenObserver;
    }

    private void releaseAccessOpenObserver() {
        if (mAccessOpenObserver != null) {
            String msg = "release access open observer";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(
                        WebSocketManager.WebSocketType.TYPE_ACCESS, mAccessOpenObserver);
            }
            mAccessOpenObserver.release();
            mAccessOpenObserver = null;
        }
    }

    /**
     * On timeout, the observer and timer are released in posted steps. If the socket is connected
     * after all, the waiting step runs; otherwise the whole task fails with 1001 through an extra
     * posted step.
     */
    private void startAccessOpenTimerJob(Runnable runnable) {
        String msg = "start access open timer-out job, delay: 5000";
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);

        WebSocketOpenTimerJob.WebSocketOpenTimerCallback callback
                = new WebSocketOpenTimerJob.WebSocketOpenTimerCallback() {
            @Override
            public void onTimeOut() {
                nextStepPost(() -> releaseObserverOnTimeOut());
                nextStepPost(() -> cancelTimerOnTimeOut());
                if (mWebSocketManager == null ||
                        !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                    String msg = "wait access open time out";
                    LogUtils.d(TAG, FILTER_TAG + msg);
                    CountlyUtil.recordEvent("12630", msg);
                    nextStepPost(() -> failAccessOnTimeOut());
                } else {
                    String msg = "wait access` open time out, but access is connected and task continue";
                    LogUtils.d(TAG, FILTER_TAG + msg);
                    nextStepPost(runnable);
                }
            }

            private void releaseObserverOnTimeOut() {
                releaseAccessOpenObserver();
            }

            private void cancelTimerOnTimeOut() {
                cancelAccessOpenTimerJob();
            }

            private void failAccessOnTimeOut() {
                nextStepPost(() -> failSocketNotReadyOnTimeOut());
            }

            private void failSocketNotReadyOnTimeOut() {
                onDownloadFail(1001, "web-socket is not ready");
            }
        };

        mAccessOpenTimerJob = new WebSocketOpenTimerJob(callback);
        nextStepPost(mAccessOpenTimerJob, 5000);
    }

    private void cancelAccessOpenTimerJob() {
        if (mAccessOpenTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel access open timer job");
            mAccessOpenTimerJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mAccessOpenTimerJob);
            }
            mAccessOpenTimerJob = null;
        }
    }

    /**
     * Same pattern as the access observer, but for the ws-server socket used by queries.
     */
    private WebSocketObserver createWsServerOpenObserver(Runnable runnable) {
        String msg = "create ws-server open observer";
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);
        mWsServerOpenObserver = new WebSocketOpenObserver(
                new WebSocketOpenObserver.WebSocketStateCallback() {

                    @Override
                    public void onOpen() {
                        String msg = "ws-server is open and continue";
                        LogUtils.d(TAG, FILTER_TAG + msg);
                        CountlyUtil.recordEvent("12630", msg);
                        nextStepPost(() -> cancelWsServerTimer());
                        nextStepPost(() -> releaseWsServerObserver());
                        nextStepPost(runnable);
                    }

                    @Override
                    public void onClose() {
                    }

                    private void cancelWsServerTimer() {
                        cancelWsServerOpenTimerJob();
                    }

                    private void releaseWsServerObserver() {
                        releaseWsServerOpenObserver();
                    }
                });
        return mWsServerOpenObserver;
    }

    private void releaseWsServerOpenObserver() {
        if (mWsServerOpenObserver != null) {
            String msg = "release ws-server open observer";
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(
                        WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                        mWsServerOpenObserver);
            }
            mWsServerOpenObserver.release();
            mWsServerOpenObserver = null;
        }
    }

    /**
     * On timeout, a ws-server socket that is still down fails the query with 1004 on the main
     * thread; a connected one lets the waiting query step run.
     */
    private void startWsServerOpenTimerJob(final Runnable runnable) {
        String msg = "start ws-server open timer-out job, delay: 5000";
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);
        mWsServerOpenTimerJob = new WebSocketOpenTimerJob(
                new WebSocketOpenTimerJob.WebSocketOpenTimerCallback() {
                    @Override
                    public void onTimeOut() {
                        nextStepPost(() -> releaseObserverOnTimeOut());
                        nextStepPost(() -> cancelTimerOnTimeOut());
                        if (mWebSocketManager == null ||
                                !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
                            String msg = "query cloud file error: wait ws-server open time out";
                            LogUtils.d(TAG, FILTER_TAG + msg);
                            CountlyUtil.recordEvent("12647", "fail; " + msg);
                            dispatchMainThread(() -> notifyQueryTimeOutFail());
                        } else {
                            String msg = "wait ws-server` open time out, but ws-server is connected and task continue";
                            LogUtils.d(TAG, FILTER_TAG + msg);
                            nextStepPost(runnable);
                        }
                    }

                    private void releaseObserverOnTimeOut() {
                        releaseWsServerOpenObserver();
                    }

                    private void cancelTimerOnTimeOut() {
                        cancelWsServerOpenTimerJob();
                    }

                    private void notifyQueryTimeOutFail() {
                        if (mQueryCallback != null) {
                            mQueryCallback.onQueryFail(1004, "web-socket is not active");
                        }
                    }
                });
        nextStepPost(mWsServerOpenTimerJob, 5000);
    }

    private void cancelWsServerOpenTimerJob() {
        if (mWsServerOpenTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel ws-server open timer job");
            mWsServerOpenTimerJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mWsServerOpenTimerJob);
            }
            mWsServerOpenTimerJob = null;
        }
    }

    private void failTaskError() {
        onDownloadFail(1006, "Download task error");
    }

    /**
     * Used when a step cannot be posted: the failure report goes to the main thread, and scan and
     * query jobs are released here.
     */
    private void handleExceptionStata(String message) {
        dispatchMainThread(() -> failTaskError());
        releaseTask();
        LogUtils.d(TAG, FILTER_TAG + "download task is exception stata: " + message);
        CountlyUtil.recordEvent("12630", message);
    }

    /**
     * Posted after one check interval. onProgressCheck posts the same job again while the download
     * is active, which makes the check periodic until it is cancelled.
     */
    private void startProgressChecker() {
        cancelProgressChecker();
        String msg = "start file download progress checker, interval: "
                + mConfig.progressCheckInterval;
        LogUtils.d(TAG, FILTER_TAG + msg);
        mCheckDownloadProgressJob = new CheckDownloadProgressJob(mConfig, this);
        nextStepPost(mCheckDownloadProgressJob, mConfig.progressCheckInterval);
    }

    private void cancelProgressChecker() {
        if (mCheckDownloadProgressJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel progress check job");
            mCheckDownloadProgressJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mCheckDownloadProgressJob);
            }
            mCheckDownloadProgressJob = null;
        }
    }

    /**
     * Only one retry can be pending: any earlier one is cancelled before the new job is posted
     * with the given delay.
     */
    private void startDownloadRetryJob(final InnerCloudFile innerCloudFile, long delay) {
        cancelDownloadRetryJob();
        final String startMsg = "start download retry job, file=" + innerCloudFile + ", delay=" + delay;
        CountlyUtil.recordEvent("12630", startMsg);
        LogUtils.d(TAG, FILTER_TAG + startMsg);
        mDownloadRetryJob = new DownloadRetryJob(innerCloudFile, retryFile -> retryDownload(retryFile));
        nextStepPost(mDownloadRetryJob, delay);
    }

    /**
     * time to retry to download file
     */
    private void retryDownload(InnerCloudFile retryFile) {
        String msg = "to retry download retry, file=" + retryFile;
        LogUtils.d(TAG, FILTER_TAG + msg);

        //hand up 的时候，转移到 hand up data 中
        if (mHangUpData != null) {
            msg = "the task is hang up, don`t to download retry";
            LogUtils.d(TAG, FILTER_TAG + msg);

            if (mHangUpData.mHangUpFiles.isEmpty()) {
                mHangUpData.mHangUpFiles.add(retryFile.cloudFile);
                msg = "no file in hang up task, add retry file into hang up task";
                LogUtils.d(TAG, FILTER_TAG + msg);
            } else {
                boolean hasSameFile = false;
                for (CloudFile cloudFile : mHangUpData.mHangUpFiles) {
                    String hangUpFileName = cloudFile.getCloudPath() + cloudFile.getName();
                    String retryFileName = retryFile.cloudFile.getCloudPath() + retryFile.cloudFile.getName();
                    if (hangUpFileName.equals(retryFileName)) {
                        hasSameFile = true;
                    }
                }

                if (!hasSameFile) {
                    msg = "retry file is not in hang up task list, add retry file into hang up task";
                    LogUtils.d(TAG, FILTER_TAG + msg);
                    mHangUpData.mHangUpFiles.add(retryFile.cloudFile);
                }
            }
            cancelDownloadRetryJob();
            return;
        }

        mCurrentInnerCloudFile = retryFile;
        nextStepPost(() -> checkBreakPointRetry(retryFile));
    }

    private void checkBreakPointRetry(InnerCloudFile retryFile) {
        checkBreakPoint(retryFile);
    }

    private void cancelDownloadRetryJob() {
        if (mDownloadRetryJob == null) {
            return;
        }

        String msg = "cancel download retry job";
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);

        mDownloadRetryJob.cancel();
        if (mDownloadHandler != null) {
            mDownloadHandler.removeCallbacks(mDownloadRetryJob);
        }
        mDownloadRetryJob = null;
    }

    /**
     * Two files are the same when both wrappers and their CloudFiles are non-null and the
     * CloudFiles have equal toString output; any null gives false.
     */
    private boolean isSameFile(final InnerCloudFile file1, final InnerCloudFile file2) {
        if (file1 == null || file2 == null) {
            return false;
        }

        CloudFile cloudFile1 = file1.cloudFile;
        CloudFile cloudFile2 = file2.cloudFile;
        if (cloudFile1 == null || cloudFile2 == null) {
            return false;
        }

        return cloudFile1.toString().equals(cloudFile2.toString());
    }

    /**
     * 下一步操作，务必放到此方法中回调
     */
    private void nextStepPost(Runnable runnable) {
        if (runnable == null || mDownloadHandler == null) {
            handleExceptionStata("download handler is null when post runnable");
            return;
        }
        mDownloadHandler.post(runnable);
    }

    private void nextStepPost(Runnable runnable, long delay) {
        if (runnable == null || mDownloadHandler == null) {
            handleExceptionStata("download handler is null when post runnable");
            return;
        }
        mDownloadHandler.postDelayed(runnable, delay);
    }

    /**
     * 下一步操作,务必放到此方法中回调
     */
    private void nextStepPost(Runnable runnable, long delay, String token) {
        if (runnable == null || mDownloadHandler == null) {
            handleExceptionStata("download handler is null when post runnable");
            return;
        }
        mDownloadHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delay);
    }

    /**
     * remove message in download handler
     *
     * @param token associated with message
     */
    private void removeMessage(String token) {
        // Removes every runnable and message posted with this token; a missing handler means
        // nothing can be pending.
        if (mDownloadHandler == null) {
            return;
        }
        LogUtils.d(TAG, FILTER_TAG + "remove job token: " + token);
        mDownloadHandler.removeCallbacksAndMessages(token);
    }

    /**
     * App callbacks run on the main looper; a null runnable or handler is only logged.
     */
    private void dispatchMainThread(Runnable runnable) {
        if (runnable == null) {
            LogUtils.d(TAG, FILTER_TAG + "dispatchMainThread fail, cause: runnable is null");
            return;
        }
        if (mainHandler == null) {
            LogUtils.d(TAG, FILTER_TAG + "dispatchMainThread fail, cause: mainHandler is null");
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * Called when the transfer starts; it also starts the progress checker that detects a stalled
     * download.
     */
    @Override
    public void onDownload(final InnerCloudFile innerCloudFile) {
        startProgressChecker();
        dispatchMainThread(() -> notifyDownloadCallback(innerCloudFile));
    }

    private void notifyDownloadCallback(final InnerCloudFile innerCloudFile) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onDownload(innerCloudFile.cloudFile);
    }

    /**
     * The steps run in order on the handler: keep-alive stops, the checker and job are cleared,
     * then the temp file is moved.
     */
    @Override
    public void onDownloaded(final InnerCloudFile innerCloudFile) {
        nextStepPost(() -> stopKeepAlive());
        nextStepPost(() -> cancelProgressChecker());
        nextStepPost(() -> cancelDownloadJob());
        nextStepPost(() -> startMoveFile(innerCloudFile));
    }

    private void startMoveFile(InnerCloudFile innerCloudFile) {
        startMoveFileJob(innerCloudFile);
    }

    @Override
    public void onProgress(final InnerCloudFile file, final long fileSize, final long downloadSize) {
        dispatchMainThread(() -> notifyProgress(file, fileSize, downloadSize));
    }

    private void notifyProgress(InnerCloudFile file, long fileSize, long downloadSize) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onProgress(file.cloudFile, fileSize, downloadSize);
    }

    /**
     * Fails one file and keeps the task going. The current file is cleared and the app is told.
     * Then the job is cancelled, keep-alive stopped, temp file and map entry deleted, and the next
     * file scheduled, each as its own posted step.
     */
    @Override
    public void onDownloadFail(final InnerCloudFile file, final int errorCode,
                               final String message) {
        LogUtils.d(TAG, FILTER_TAG + " download " + file.cloudFile.getName() + " fail: " + message);
        mCurrentInnerCloudFile = null;
        dispatchMainThread(() -> notifyFileFail(file, errorCode, message));
        nextStepPost(() -> cancelDownloadOnFail());
        nextStepPost(() -> stopKeepAlive());
        nextStepPost(() -> deleteTmpOnFail(file));
        nextStepPost(() -> scheduleTask());
    }

    private void notifyFileFail(InnerCloudFile file, int errorCode, String message) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onDownloadFail(file.cloudFile, errorCode, message);
        return;
    }

    private void cancelDownloadOnFail() {
        cancelProgressChecker();
        if (mDownloadJob != null) {
            mDownloadJob.cancel();
            mDownloadJob = null;
        }
    }

    private void deleteTmpOnFail(InnerCloudFile file) {
        deleteTmpFile(file);
    }

    /**
     * Fails the whole task: download state is released at once and onFail reaches the app on the
     * main thread.
     */
    @Override
    public void onDownloadFail(final int errorCode, final String message) {
        LogUtils.d(TAG, FILTER_TAG + " download task fail: " + message);
        mCurrentInnerCloudFile = null;
        releaseDownload();
        dispatchMainThread(() -> notifyTaskFail(errorCode, message));
    }

    private void notifyTaskFail(int errorCode, String message) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onFail(mDownloadMode, errorCode, message);
    }

    /**
     * The mode is copied first because releaseDownload clears it before the posted notification
     * runs.
     */
    @Override
    public void onDownloadFinish() {
        LogUtils.d(TAG, FILTER_TAG + "download task finish, DownloadMode: " + mDownloadMode);
        final DownloadMode tDownloadMode = mDownloadMode;
        dispatchMainThread(() -> notifyFinish(tDownloadMode));
        releaseDownload();
    }

    private void notifyFinish(DownloadMode tDownloadMode) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onFinish(tDownloadMode);
    }

    /**
     * 移动文件成功,删除映射数据,通知,下一个
     */
    @Override
    public void onMovedSuccess(final InnerCloudFile innerCloudFile) {
        // The map entry is deleted only after a successful move, because until then the temp file
        // may still be needed to resume.
        LogUtils.d(TAG, FILTER_TAG + "move temp file success");
        nextStepPost(() -> cancelMoveFileJob());
        nextStepPost(() -> deleteMapAfterMove(innerCloudFile));
        dispatchMainThread(() -> notifyDownloaded(innerCloudFile));
        nextStepPost(() -> scheduleAfterMove());
    }

    private void deleteMapAfterMove(InnerCloudFile innerCloudFile) {
        deleteDownloadMap(innerCloudFile);
    }

    private void notifyDownloaded(InnerCloudFile innerCloudFile) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onDownloaded(innerCloudFile.cloudFile);
    }

    private void scheduleAfterMove() {
        //schedule task
        scheduleTask();
    }

    /**
     * 移动文件失败,通知,下一个
     */
    @Override
    public void onMovedFail(final InnerCloudFile innerCloudFile, final int errorCode, String message) {
        LogUtils.e(TAG, FILTER_TAG + "move temp file fail: " + message);
        CountlyUtil.recordEvent("12630", message);
        nextStepPost(() -> cancelMoveFileJob());
        String msg = "I/O error";
        dispatchMainThread(() -> notifyMoveFail(innerCloudFile, errorCode, msg));
        nextStepPost(() -> scheduleAfterMoveFail());
    }

    private void notifyMoveFail(InnerCloudFile innerCloudFile, int errorCode, String msg) {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onDownloadFail(innerCloudFile.cloudFile, errorCode, msg);
        return;
    }

    private void scheduleAfterMoveFail() {
        scheduleTask();
    }

    /**
     * Only tells the app that a task is already running; the given files are not queued.
     */
    @Override
    public void onRunning(List<CloudFile> files) {
        dispatchMainThread(() -> notifyDownloading());
    }

    private void notifyDownloading() {
        if (mCallbackToApp == null) {
            return;
        }
        mCallbackToApp.onDownloading();
    }

    /**
     * Called when progress stops moving: the job is cancelled and the file fails with 1004, which
     * deletes its temp data and moves on.
     */
    @Override
    public void onProgressFreeze() {
        LogUtils.d(TAG, FILTER_TAG + "file download progress freeze");
        final InnerCloudFile innerCloudFile = mDownloadJob.getFile();
        mDownloadJob.cancel();
        nextStepPost(() -> failProgressFreeze(innerCloudFile));
    }

    private void failProgressFreeze(InnerCloudFile innerCloudFile) {
        onDownloadFail(innerCloudFile, 1004, "Network error");
    }

    /**
     * Returns the job's progress and posts the checker again while a download is active. Otherwise
     * it returns -1 and does not post again, which ends the periodic check.
     */
    @Override
    public long onProgressCheck() {
        long progress = -1;
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            progress = mDownloadJob.getProgress();
            nextStepPost(mCheckDownloadProgressJob, mConfig.progressCheckInterval);
        }

        return progress;
    }

    /**
     * The app hears the result first; the timer and observer are cleared in a later handler step.
     */
    @Override
    public void onQuerySuccess(final List<CloudFile> files) {
        dispatchMainThread(() -> notifyQuerySuccess(files));
        nextStepPost(() -> finishQuery());
    }

    private void notifyQuerySuccess(List files) {
        if (mQueryCallback != null) {
            mQueryCallback.onQuery(files);
        }
    }

    private void finishQuery() {
        cancelQueryTimerJob();
        releaseQueryObserver();
    }

    @Override
    public void onQueryFail(final int errorCode, final String message) {
        dispatchMainThread(() -> notifyQueryFail(errorCode, message));
        nextStepPost(() -> failQueryCleanup());
    }

    private void notifyQueryFail(int errorCode, String message) {
        if (mQueryCallback != null) {
            mQueryCallback.onQueryFail(errorCode, message);
        }
    }

    private void failQueryCleanup() {
        cancelQueryTimerJob();
        releaseQueryObserver();
    }

    /**
     * Delivers 1004 "Query time out" to the stored callback and clears the timer and observer
     * right away, so a new query can be accepted.
     */
    @Override
    public void onQueryTimeOut() {
        dispatchMainThread(() -> failQueryTimeout());
        cancelQueryTimerJob();
        releaseQueryObserver();
    }

    private void failQueryTimeout() {
        if (mQueryCallback != null) {
            mQueryCallback.onQueryFail(1004, "Query time out");
        }
    }

    /**
     * The observer is released at once so a second start result cannot be handled; the result
     * itself is processed in a posted step.
     */
    @Override
    public void onStartKeepAlive(boolean success) {
        LogUtils.d(TAG, FILTER_TAG + "start keep alive result: " + success);
        releaseKeepAliveObserver();
        nextStepPost(() -> handleStartKeepAlive(success));
    }

    private void handleStartKeepAlive(boolean success) {
        handleStartKeepAliveOperationMessage(success);
    }

    @Override
    public void onStopKeepAlive(boolean success) {//do nothing
    }

    /**
     * Ignored once the DownloadJob has been cleared, e.g. after a cancel. Otherwise progress
     * checking and the job stop and a delayed retry job takes over the file.
     */
    @Override
    public void onRetry(InnerCloudFile innerCloudFile, long retryDelay) {
        if (mDownloadJob == null) {
            return;
        }
        CountlyUtil.recordEvent("12630",
                "download retry, file=" + innerCloudFile + ", delay=" + retryDelay);
        cancelProgressChecker();
        cancelDownloadJob();
        startDownloadRetryJob(innerCloudFile, retryDelay);
    }

    /**
     * A plain Handler bound to the task thread's looper; it adds no message handling, so only
     * posted runnables run on it.
     */
    public class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }
    }
}
