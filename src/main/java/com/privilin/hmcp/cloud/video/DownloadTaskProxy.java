/*
 * Wraps a DownloadTask behind the same IDownloadTask interface and adds guards, logging and
 * Countly events around each call. Callers first configure the proxy through setCid,
 * setHmcpRequest, setUrl, setConfig and setWebSocketManager. The cid and request are also kept
 * here because execute checks them before any work starts. Operations such as execute,
 * cancelDownload, updateFiles, getWorkingFiles and scanFile check their input and answer the
 * caller's callback directly when a check fails. Otherwise they delegate to the inner task, most
 * with a wrapping callback that logs the result, records an event and forwards it. The checks made
 * here tolerate null callbacks.
 */
package com.privilin.hmcp.cloud.video;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskProxy implements IDownloadTask {

    public static final String TAG = DownloadTaskProxy.class.getSimpleName();

    /**
     * Prefixed to every log message in this class, so the whole download flow can be filtered from
     * the log by one string.
     */
    public static final String FILTER_TAG = "download-file: ";

    // 错误码
    public static final int ERROR_CODE_ILLEGAL_SERVICE_STATA = 1001;
    /**
     * These codes reach callers through the callbacks' errorCode arguments.
     * ERROR_CODE_ILLEGAL_ARGUMENT is used both for bad input and for a missing cid in execute.
     */
    public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 1002;
    public static final int ERROR_CODE_IO = 1003;
    public static final int ERROR_CODE_NETWORK = 1004;
    public static final int ERROR_CODE_NOT_ENOUGH_DISK = 1005;
    public static final int ERROR_CODE_OTHER = 1006;

    /**
     * 闲置状态
     */
    public static final int IDLE = 0;

    /**
     * This is the application context rather than the caller's, so holding it does not keep an
     * Activity alive. It is used for the storage permission check.
     */
    private Context mContext;

    /**
     * Set by setHmcpRequest and cleared by release. execute refuses to start while it is null or
     * while its session has stopped playing.
     */
    private HmcpRequest mHmcpRequest;

    /**
     * A copy of the cid passed to setCid, which is also forwarded to the inner task. execute and
     * getWorkingFiles fail while it is null or empty.
     */
    private String cid;

    /**
     * The inner task that does the actual work. It is created once in the constructor and never
     * replaced, so every delegated call reaches the same instance.
     */
    private IDownloadTask mDownloadTask;


    /**
     * 构造器
     *
     * @param context app context
     */
    public DownloadTaskProxy(Context context) {
        mContext = context.getApplicationContext();
        mDownloadTask = new DownloadTask(mContext);
    }

    @Override
    public void execute(List<CloudFile> fileList, DownloadMode mode, DownloadLifeCycleCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "start to download");
        // The event records the mode as requested, before it is defaulted below, so a null mode is
        // recorded as mode=null.
        CountlyUtil.recordEvent("12631", "mode=" + mode);
        // 检测 storage 权限
        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            // Permission is checked first, so a caller without WRITE_EXTERNAL_STORAGE is told only
            // that, even when no session exists.
            if (callback != null) {
                callback.onPermissionNotGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return;
        }

        // 判断是否处于游戏状态中
        if (TextUtils.isEmpty(cid)) {
            String errorMsg = "cid is null";
            LogUtils.d(TAG, FILTER_TAG + errorMsg);
            CountlyUtil.recordEvent("12630", errorMsg);
            if (callback != null) {
                // A missing cid is reported with ERROR_CODE_ILLEGAL_ARGUMENT, while the
                // stopped-session case below uses ERROR_CODE_ILLEGAL_SERVICE_STATA. Both carry the
                // message Not in service.
                callback.onFail(null, DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, "Not in service");
            }
            return;
        }

        // 判断当前会话是否是合法的
        if (mHmcpRequest == null || ((HmcpRequestManager) mHmcpRequest).isStopPlay) {
            // The cast requires the request to be an HmcpRequestManager, whose isStopPlay field
            // marks a session that has ended. The message names which of the two conditions
            // failed.
            String errorMsg = mHmcpRequest == null ? "mHmcpRequest is null" : "mHmcpRequest.isStopPlay is true";
            LogUtils.d(TAG, FILTER_TAG + errorMsg);
            CountlyUtil.recordEvent("12630", errorMsg);
            if (callback != null) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_SERVICE_STATA, "Not in service");
            }
            return;
        }

        // 当下载任务运行中，不再执行
        if (isRunning()) {
            String errorMsg = "Download task already running";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
            if (callback != null) {
                // A second execute while a task is running does not queue its files. The caller
                // only gets onDownloading, and the new list is dropped.
                callback.onDownloading();
            }
            return;
        }

        if (mode == null) {
            // Defaulting happens after the running check, so it only affects a task that is about
            // to start.
            mode = DownloadMode.NORMAL;
        }

        if (fileList == null || fileList.isEmpty()) {
            String errorMsg = "Download file list is null or length is 0";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
            if (callback != null) {
                callback.onFail(null, DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, "File list is null");
            }
            return;
        }

        // Only HTTP files are passed on. Each file with another protocol gets its own
        // onDownloadFail while the rest still download. For example, with three files of which one
        // uses another protocol, that one fails and two go to the inner task.
        List<CloudFile> newFileList = new ArrayList<>();
        String errorMsg;
        for (CloudFile file : fileList) {
            if (file.getOperationMode() == CloudFileProtocol.HTTP) {
                newFileList.add(file);
            } else {
                errorMsg = "The file operation mode: " + file.getOperationMode() + " is not support";
                LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
                if (callback != null) {
                    callback.onDownloadFail(file, DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, errorMsg);
                }
            }
        }
        if (newFileList.isEmpty()) {
            errorMsg = "Download task is finish";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
            if (callback != null) {
                // Reached when every file was rejected above. The caller receives the per-file
                // failures first, followed by onFinish with null.
                callback.onFinish(null);
            }
            return;
        }

        // The caller's callback is passed straight through, unlike in the other operations, so
        // progress and results are not logged by this class.
        mDownloadTask.execute(newFileList, mode, callback);
    }

    @Override
    public void cancelDownload(CloudFile file, CancelCallback callback) {
        // With no running task nothing is cancelled, yet the caller still gets onCanceled. The
        // list holds the given file, or is empty when the file is null.
        if (mDownloadTask == null || !mDownloadTask.isRunning()) {
            String errorMsg = "download task is not running, nothing to cancel";
            LogUtils.d(TAG, FILTER_TAG + errorMsg);
            if (callback != null) {
                List<CloudFile> canceledFile = new ArrayList<>();
                if (file != null) {
                    canceledFile.add(file);
                }
                callback.onCanceled(canceledFile);
            }
            return;
        }

        String logMsg = "cancel video download";
        // A null file means the whole task is cancelled; a non-null file names a single download.
        if (file == null) {
            logMsg += " task";
        } else {
            logMsg = " file=" + file;
        }
        LogUtils.d(TAG, FILTER_TAG + logMsg);
        CountlyUtil.recordEvent("12642", logMsg);

        if (file != null) {
            // A single file is checked before the inner task sees it: it must use HTTP and have a
            // non-empty name, otherwise onCancelFail is sent with ERROR_CODE_ILLEGAL_ARGUMENT.
            if (file.getOperationMode() != CloudFileProtocol.HTTP) {
                logMsg = file.getOperationMode() + " is not support";
                LogUtils.d(TAG, FILTER_TAG + "cancel fail: " + logMsg);
                if (callback != null) {
                    callback.onCancelFail(file, ERROR_CODE_ILLEGAL_ARGUMENT, logMsg);
                }
                return;
            }
            if (TextUtils.isEmpty(file.getName())) {
                logMsg = "name is null";
                LogUtils.d(TAG, FILTER_TAG + "cancel fail: " + logMsg);
                if (callback != null) {
                    callback.onCancelFail(file, ERROR_CODE_ILLEGAL_ARGUMENT, logMsg);
                }
                return;
            }
        }

        // 取消下载文件
        mDownloadTask.cancelDownload(file, new CancelCallback() {
            @Override
            public void onCanceled(List<CloudFile> fileList) {
                // The cancelled files are joined only for the log. The caller receives the inner
                // task's list unchanged.
                StringBuffer stringBuffer = new StringBuffer();
                for (CloudFile file : fileList) {
                    stringBuffer.append(file).append(", ");
                }
                String logMsg = "cancel success: ";
                LogUtils.d(TAG, FILTER_TAG + logMsg + stringBuffer);
                CountlyUtil.recordEvent("12643", "cancel success");
                if (callback != null) {
                    callback.onCanceled(fileList);
                }
            }

            @Override
            public void onCancelFail(CloudFile file, int errorCode, String message) {
                // Failures are recorded under the same event as successes, then forwarded with the
                // inner task's error code and message.
                String logMsg = "cancel fail, file=" + file + "; message=" + message;
                LogUtils.d(TAG, FILTER_TAG + logMsg);
                CountlyUtil.recordEvent("12643", logMsg);
                if (callback != null) {
                    callback.onCancelFail(file, errorCode, message);
                }
            }
        });
    }

    @Override
    public void updateFiles(CloudOperation operation, final List<CloudFile> fileList, final UpdateCallback callback) {
        String logMsg = "update video download files";
        LogUtils.d(TAG, FILTER_TAG + logMsg);
        CountlyUtil.recordEvent("12644");

        // Only CloudOperation.DOWNLOAD is accepted. Any other value, null included, fails with
        // ERROR_CODE_ILLEGAL_ARGUMENT, and the operation is named in the message.
        if (operation != CloudOperation.DOWNLOAD) {
            if (callback != null) {
                callback.onUpdateFail(ERROR_CODE_ILLEGAL_ARGUMENT, operation + " is not support");
            }
            return;
        }

        if (fileList == null || fileList.isEmpty()) {
            if (callback != null) {
                callback.onUpdateFail(ERROR_CODE_ILLEGAL_ARGUMENT, "Update file list is null or length is 0");
            }
            return;
        }

        // Unlike execute, no cid or session check runs here before delegating.
        mDownloadTask.updateFiles(operation, fileList, new UpdateCallback() {
            @Override
            public void onUpdated(List<CloudFile> list) {
                // Each file is wrapped in braces so that the entries stay apart in the log line.
                StringBuffer stringBuffer = new StringBuffer();
                for (CloudFile file : list) {
                    stringBuffer.append(" {").append(file).append("} ");
                }
                String logMsg = "list updated: " + stringBuffer;
                LogUtils.d(TAG, FILTER_TAG + logMsg);
                CountlyUtil.recordEvent("12645", "success; " + stringBuffer);
                if (callback != null) {
                    callback.onUpdated(list);
                }
            }

            @Override
            public void onUpdateFail(int errorCode, String message) {
                String logMsg = "list updated fail: " + errorCode + "-" + message;
                LogUtils.d(TAG, FILTER_TAG + logMsg);
                CountlyUtil.recordEvent("12645", "fail; message=" + message);
                if (callback != null) {
                    callback.onUpdateFail(errorCode, message);
                }
            }
        });
    }

    @Override
    public void queryFiles(final QueryCallback callback) {
        String logMsg = "query video files";
        LogUtils.d(TAG, FILTER_TAG + logMsg);
        CountlyUtil.recordEvent("12646");

        // No checks run before delegating, so the query goes straight to the inner task.
        mDownloadTask.queryFiles(new QueryCallback() {
            @Override
            public void onQuery(List<CloudFile> fileList) {
                StringBuffer stringBuffer = new StringBuffer();
                for (CloudFile file : fileList) {
                    stringBuffer.append(" {").append(file).append("} ");
                }
                LogUtils.d(TAG, FILTER_TAG + "query video files result: " + stringBuffer);
                CountlyUtil.recordEvent("12647", "success; " + stringBuffer.toString());
                if (callback != null) {
                    callback.onQuery(fileList);
                }
            }

            @Override
            public void onQueryFail(int errorCode, String message) {
                String logMsg = errorCode + "-" + message;
                LogUtils.d(TAG, FILTER_TAG + "query video files result: " + logMsg);
                // A failed query is recorded with a false; prefix, where the other operations use
                // fail;.
                CountlyUtil.recordEvent("12647", "false; " + logMsg);
                if (callback != null) {
                    callback.onQueryFail(errorCode, message);
                }
            }
        });
    }

    @Override
    public void getWorkingFiles(CloudOperation operation, final WorkingFileCallback callback) {
        String logMsg = "get files in video download";
        LogUtils.d(TAG, FILTER_TAG + logMsg);
        CountlyUtil.recordEvent("12648");

        if (operation != CloudOperation.DOWNLOAD) {
            logMsg = operation + " is not support";
            LogUtils.d(TAG, FILTER_TAG + logMsg);
            if (callback != null) {
                callback.onWorkingFail(ERROR_CODE_ILLEGAL_ARGUMENT, logMsg);
            }
            return;
        }

        // Uses the cid stored by setCid and reports a missing one as a service-state error rather
        // than an argument error.
        if (TextUtils.isEmpty(cid)) {
            if (callback != null) {
                callback.onWorkingFail(ERROR_CODE_ILLEGAL_SERVICE_STATA, "Cid is null");
            }
            return;
        }

        mDownloadTask.getWorkingFiles(operation, new WorkingFileCallback() {
            @Override
            public void onWorking(List<CloudFile> fileList) {
                String stringBuffer;
                // An empty list still counts as a success and is logged with a fixed text instead
                // of an empty string.
                if (fileList.isEmpty()) {
                    stringBuffer = "on file is working";
                } else {
                    StringBuffer strBuf = new StringBuffer();
                    for (CloudFile file : fileList) {
                        strBuf.append(" {").append(file).append("} ");
                    }
                    stringBuffer = strBuf.toString();
                }
                LogUtils.d(TAG, FILTER_TAG + "working files: " + stringBuffer);
                CountlyUtil.recordEvent("12649", "success; " + stringBuffer);
                if (callback != null) {
                    callback.onWorking(fileList);
                }
            }

            @Override
            public void onWorkingFail(int errorCode, String message) {
                String logMsg = "get files in video download fail: message=" + message;
                LogUtils.d(TAG, FILTER_TAG + logMsg);
                CountlyUtil.recordEvent("12649", "fail; " + logMsg);
                if (callback != null) {
                    callback.onWorkingFail(errorCode, message);
                }
            }
        });
    }

    @Override
    public void scanFile(String cid, SearchCallback callback) {
        // Checks the cid argument, not the field set by setCid, so a scan can target a cid other
        // than the one configured.
        if (TextUtils.isEmpty(cid)) {
            String errorMsg = "Scan file fail cause: cid is null";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
            CountlyUtil.recordEvent("12630", errorMsg);
            if (null != callback) {
                callback.onSearchFail(DownloadTaskProxy.ERROR_CODE_ILLEGAL_SERVICE_STATA, "Cid is null");
            }
            return;
        }

        mDownloadTask.scanFile(cid, new SearchCallback() {
            @Override
            public void onSearched(List<CloudFile> fileList) {
                // The result is forwarded before it is logged. With a null callback, the log line
                // and the event are skipped as well.
                if (callback != null) {
                    callback.onSearched(fileList);
                    StringBuffer sb = new StringBuffer();
                    for (CloudFile file : fileList) {
                        sb.append(file).append("; ");
                    }
                    // An empty result leaves the buffer empty, so the log reads no file.
                    String errorMsg = "search result: " +
                            (TextUtils.isEmpty(sb.toString()) ? "no file" : sb.toString());
                    LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
                    CountlyUtil.recordEvent("12651", "success; " + errorMsg);
                }
            }

            @Override
            public void onSearchFail(int errorCode, String message) {
                String errorMsg = "Scan file fail cause: " + errorCode + "-" + message;
                LogUtils.d(TAG, FILTER_TAG + " " + errorMsg);
                CountlyUtil.recordEvent("12651", "fail; " + errorMsg);
                if (callback != null) {
                    callback.onSearchFail(errorCode, message);
                }
            }
        });
    }

    @Override
    public void keepAliveTimeUp() {
        mDownloadTask.keepAliveTimeUp();
    }

    /**
     * 设置 url 地址
     *
     * @param url url
     */
    @Override
    public void setUrl(String url) {
        mDownloadTask.setUrl(url);
    }

    /**
     * 设置 cid
     *
     * @param cid 游戏云端标识符
     */
    @Override
    public void setCid(String cid) {
        // Stored here as well as in the inner task, because execute and getWorkingFiles read it
        // directly.
        this.cid = cid;
        mDownloadTask.setCid(cid);
    }

    /**
     * 设置请求的一些参数
     *
     * @param config 下载配置
     */
    @Override
    public void setConfig(DownloadConfig config) {
        mDownloadTask.setConfig(config);
    }

    @Override
    public void setHmcpRequest(HmcpRequest request) {
        // Kept here for the session check in execute, and also handed to the inner task.
        mHmcpRequest = request;
        mDownloadTask.setHmcpRequest(request);
    }

    @Override
    public void setWebSocketManager(IWebSocket webSocketManager) {
        mDownloadTask.setWebSocketManager(webSocketManager);
    }

    @Override
    public boolean isRunning() {
        // Reflects only the inner task's state. execute relies on it to refuse a second start.
        return mDownloadTask.isRunning();
    }

    @Override
    public void pauseTask() {
        LogUtils.d(TAG, FILTER_TAG + "pause task");
        mDownloadTask.pauseTask();
    }

    @Override
    public boolean continueTask() {
        LogUtils.d(TAG, FILTER_TAG + "continue task");
        return mDownloadTask.continueTask();
    }

    @Override
    public void getTransferData(TransferDataCallback listener) {
        // A null listener returns at once without reaching the inner task.
        if (null == listener) {
            return;
        }
        mDownloadTask.getTransferData(listener);
    }

    @Override
    public DownloadMode getMode() {
        return mDownloadTask.getMode();
    }

    @Override
    public boolean checkHangUpData() {
        return mDownloadTask.checkHangUpData();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cancelling with a null file and null callback stops the whole task before references are
        // dropped; when nothing is running it is a no-op. mDownloadTask is kept, so the proxy can
        // still be used afterwards, but execute fails until setHmcpRequest is called again. The
        // application context is kept for the permission check, as the task keeps it too.
        cancelDownload(null, null);
        mHmcpRequest = null;
    }
}
